/*
 * Runs a home screen for one merchant, taken from the cached login or binding result: an
 * announcement, a rotating ad gallery, a paged product list with a category filter, and a cart bar
 * with a running total. Each server call goes through NotificationService.preProccess. Its success
 * callback sends a JSON CommPacket through the XMPP manager, and its failure callback shows a
 * toast. MyReceiver updates the screen from broadcasts whose action names match those requests.
 * isContinue is true between onStart and onPause; it gates most replies and the ad rotation that a
 * background thread drives.
 */
package com.minelin.cfb.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.ProductBean;
import cn.com.honor.cy.bean.ReqRroductBean;
import cn.com.honor.cy.bean.ShopBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.dto.ClassificationDto;
import cn.dorbebex.cy.bean.dto.MerchantBean;
import cn.dorbebex.cy.bean.dto.ReqClassiDto;
import cn.dorbebex.cy.bean.dto.ShopDto;
import cn.dorbebex.cy.bean.entity.Ad;
import cn.dorbebex.cy.bean.entity.AdList;
import cn.dorbebex.cy.bean.entity.AdPosition;
import cn.dorbebex.cy.bean.entity.ShoppingCartParam;

import com.actionbarsherlock.app.SherlockFragment;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.AboutADActivity;
import com.minelin.cfb.activity.BGoodsDetailsActivity;
import com.minelin.cfb.activity.GoodsListActivityNew;
import com.minelin.cfb.activity.LocationSettingActivity;
import com.minelin.cfb.activity.LoginRegisterActivity;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.activity.NewMyPackageActivity;
import com.minelin.cfb.activity.NewServiceReserve;
import com.minelin.cfb.activity.ShopDetailsNewActivity;
import com.minelin.cfb.activity.YCGoodActivity;
import com.minelin.cfb.adapter.NewPopItemAdapter2;
import com.minelin.cfb.callback.CountChangedListener;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.widget.AlwaysMarqueeTextView;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.util.NetworkReceiver;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description: 商品列表-客户端首页
 */
public class NewAboutShopFragment extends SherlockFragment implements CountChangedListener {

    boolean flag;
    
    /** 日志标签 */
    public static final String tag = NewAboutShopFragment.class.getSimpleName();

    /**
     * Root of the inflated goods list layout; bindViews and initPullRefreshListView look up every
     * child view through it, so it must be inflated before either runs.
     */
    private View rootView;

    /**
     * Merchant the screen is about. onCreate takes it from the cached login or binding result,
     * getProductList reloads it from the same cache before each list request, and a
     * GetMerchantInfo reply replaces it with the server's copy. Cart, reservation, detail and ad
     * requests all read its shop id.
     */
    MerchantBean mCompanyBean;

    /**
     * Request body for the product list; preProccessDone in getProductList rebuilds it each time,
     * so values from an earlier request never carry over.
     */
    ReqRroductBean mReqRroductBean;

    private Gson gson;

    private ProgressDialog mDialog;

    private View customView;
    private TextView locationTextView;
    private LocationClient mLocClient;

    /**
     * 购物车里所需要总价formatTotal2Price
     */
    double zongjia = 0.0;

    /**
     * Index of the ad the gallery should show next. The background ad thread advances it in
     * whatOptionText and posts it as the message's what value to viewTopADHandler, which runs on
     * the main thread.
     */
    AtomicInteger whatTopAD = new AtomicInteger(0);

    /**
     * Runs on the main thread, because the Handler is created there, and moves the ad gallery to
     * the posted index; it does nothing while showcount is 0, i.e. before an ad list has arrived
     * or after a reply reset it.
     */
    @SuppressLint("HandlerLeak")
    private final Handler viewTopADHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (showcount > 0) {
                gallery_sc2.setSelection(msg.what);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 显示加载框
     */
    private View loadingView = null;
    /**
     * 底部点击栏
     */
    private View bottomView = null;
    private TextView cartIconTextView;
    private TextView tv_org_price;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    ImageLoader specitalImageLoader = null;

    DisplayImageOptions options = null;

    private String intentTag = null;
    /**
     * Set to true in onStart and false in onPause. While false, the ad thread stops posting, and
     * the receiver ignores product list, ad, add-to-cart and find-by-ids replies.
     */
    private boolean isContinue = true;

    /**
     * Category filter of the current list. It is null until a category is picked in the popup;
     * pull-to-refresh in either direction reuses it, so paging stays inside the chosen category.
     */
    private String classId = null;
    private String keyword = null;
    /**
     * Page to request next. It is reset to 0 on pull-down and on a category change, and the
     * receiver adds one after each non-empty page. Example: after two pages have arrived it is 2,
     * so a pull-up asks for page 2 of size 20.
     */
    private int pageNo = 0;
    private int pageSize = 20;

    /**
     * Number of ads bound to the gallery. It is 0 until an ad reply with items arrives, and ad and
     * find-by-ids replies reset it to 0 first. Both the handler and whatOptionText skip all work
     * while it is 0.
     */
    int showcount = 0;
    /**
     * Adapter of the category popup. It is built when a SearchCategoryList reply arrives; the
     * popup's item click reads the chosen category's name and id from it.
     */
    private NewPopItemAdapter2 popItemAdapter = null;
    public static final String ALL_PRODUCTS = "所有商品";

    private Gallery gallery_sc2;
    AlwaysMarqueeTextView shop_desc;
    RelativeLayout rl_ad2;
    ImageView iv_cancel2;

    private Animation animationBottom = null;

    /**
     * Sets the pull-to-refresh list's layout height to the message's what value, in pixels, and
     * re-applies the params so the list is laid out again.
     */
    @SuppressLint("HandlerLeak")
    private Handler listViewChangeHeightHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ViewGroup.LayoutParams params = mPullToRefreshListView.getLayoutParams();
            params.height = msg.what;
            mPullToRefreshListView.setLayoutParams(params);
            super.handleMessage(msg);
        }
    };

    /**
     * Single receiver instance; startReceiver registers it only while this is null, and
     * stopReceiver unregisters it.
     */
    private MyReceiver receiver = null;

    /** 商家信息 */
    MerchantBean aCompanyBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resolves the merchant and the pinned product from the application cache first, because
        // onCreateView uses both for the announcement, the delivery fee and the first list
        // request.
        super.onCreate(savedInstanceState);
        Log.i(tag, "onCreate...");
        setHasOptionsMenu(true);

        getSherlockActivity().setTitle("首页");
        
        getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);

        gson = new Gson();

        ShopBean shopBean = new ShopBean();

        // 从缓存中获取登陆对象
        try {
            // A logged-in user's merchant wins over a binding result. With only a binding, a
            // non-null CompanyBean in the sweep result replaces the merchant with a fresh
            // MerchantBean that holds just its shop id, name and announcement.
            if (MyApplication.getInstance().isLoginSuccess()) {
                mCompanyBean = MyApplication.getInstance().getCacheBean().getLoginResult().getMerchantBean();
            }
            else if (MyApplication.getInstance().isBangdingSuccess()) {
                mCompanyBean = MyApplication.getInstance().getCacheBean().getSweepResult().getMerchantBean();

                if (null != MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean()) {
                    this.mCompanyBean = new MerchantBean();
                    this.mCompanyBean.setShopId(MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean().getShopId());
                    this.mCompanyBean.setName(MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean().getName());
                    this.mCompanyBean.setAnnouncement(MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean()
                            .getAnnouncement());
                }
            }
            
            // finalPB is the product the list keeps pinned at the top. The receiver moves it to
            // the head of every page it merges.
            if (MyApplication.getInstance().isLoginSuccess()) {
                finalPB = MyApplication.getInstance().getCacheBean().getLoginResult().getFinalPB();
            }
            else if (MyApplication.getInstance().isBangdingSuccess()) {
                finalPB = MyApplication.getInstance().getCacheBean().getSweepResult().getFinalPB();
            }

            // If neither login nor binding succeeded, mCompanyBean is null. These calls then
            // throw, the catch below prints the trace, and the title stays "首页".
            shopBean.setShopId(mCompanyBean.getShopId());
            shopBean.setShopName(mCompanyBean.getName());
            getSherlockActivity().setTitle(mCompanyBean.getAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Swaps the action bar title for a custom view with a location label and icon. Custom
        // display is switched off above and back on here once the view is attached.
        LayoutInflater inflater = (LayoutInflater) getSherlockActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        customView = inflater.inflate(R.layout.location_action_view_layout, null);
        
        listBeans = new ArrayList<MerchantBean>();
        getSherlockActivity().getSupportActionBar().setCustomView(customView);
        getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
        
        locationTextView = (TextView)customView.findViewById(R.id.title);
        View tView  = customView.findViewById(R.id.location_tv);
        View iView = customView.findViewById(R.id.location_iv);
        // Shows the placeholder "位置" until resetUesrLocationText or a location result writes a
        // street.
        if (TextUtils.isEmpty(locationTextView.getText())) {
        	locationTextView.setText("位置");
        }
        
        // One listener serves both the location label and its icon. It opens the location settings
        // screen with request code 1001, and FLAG_ACTIVITY_CLEAR_TOP clears activities above an
        // existing instance of that screen.
        OnClickListener mLoctionOnClickListener = new OnClickListener() {
        	public void onClick(View v) {
		    	Intent intent = new Intent(getSherlockActivity(), LocationSettingActivity.class);
		        // 清空掉之前的所有Activity
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        
		        startActivityForResult(intent, 1001);
		        getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
        	}
		};
        
        tView.setOnClickListener(mLoctionOnClickListener);
        iView.setOnClickListener(mLoctionOnClickListener);
        
        // Tapping the title text toggles the sliding menu instead, but only when the host activity
        // is a MainSlidingActivity; any other host ignores the tap.
        locationTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (null != NewAboutShopFragment.this.getSherlockActivity() 
							&& NewAboutShopFragment.this.getSherlockActivity() instanceof MainSlidingActivity) {
						MainSlidingActivity mActivity = (MainSlidingActivity) NewAboutShopFragment.this.getActivity(); 
						mActivity.toggle();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        
        // Hands the title view and the shared LocationClient over from the application object, so
        // both hold the same objects.
        MyApplication.getInstance().mLocationResult = locationTextView;
        mLocClient = MyApplication.getInstance().mLocationClient;

        resetUesrLocationText();
        
        startReceiver(); 
        
        // Starts a location request only when the cache holds no user location or its street is
        // empty; otherwise the cached street shown by resetUesrLocationText is kept.
        if (null == MyApplication.getInstance().getCacheBean() 
        		|| null == MyApplication.getInstance().getCacheBean().getUserLocation()
        		|| TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getUserLocation().getStreet())) {
        	autoGetLocation();
        }
        
        // Second call is a no-op: startReceiver returns at once when receiver is already set by
        // the call above.
        startReceiver();
       
    }

    /**
     * Needs network access, checked first; without it only a failure toast is shown. The options
     * ask for high accuracy, bd09ll coordinates, an address and the device direction. The client
     * is started if needed before requestLocation, since a request on a stopped client is not
     * sent.
     */
    private void autoGetLocation() {
        if (NetworkReceiver.checkNetwork(getSherlockActivity())) {

            Toast.makeText(getSherlockActivity(), "请求位置中", Toast.LENGTH_SHORT).show();
        	// 更新位置信息
            LocationClientOption option = new LocationClientOption();
            
            // 设置定位模式
            option.setLocationMode(LocationMode.Hight_Accuracy);
            
            // 返回的定位结果是百度经纬度，默认值gcj02
            option.setCoorType("bd09ll");
            
            // 需要地址信息
            option.setIsNeedAddress(true);
            
            // 需要定位方向
            option.setNeedDeviceDirect(true);
            
            mLocClient.setLocOption(option);
            
            if (!mLocClient.isStarted()) {
            	mLocClient.start();
            }
            
            if (mLocClient != null && mLocClient.isStarted()) {
                mLocClient.requestLocation();
            }
            else
                Log.d("LocSDK3", "locClient is null or not started");
        } else {
            Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Copies the cached street into the title, but only when it is non-empty and does not contain
     * "error". Any other case leaves the current text; a null cache is guarded, and other
     * exceptions are printed.
     */
    private void resetUesrLocationText() { 
		try {
			if (null != MyApplication.getInstance().getCacheBean() 
				        		&& null != MyApplication.getInstance().getCacheBean().getUserLocation()
				        		&& !TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getUserLocation().getStreet())
				        		&& !(MyApplication.getInstance().getCacheBean().getUserLocation().getStreet().contains("error"))) {
				locationTextView.setText(MyApplication.getInstance().getCacheBean().getUserLocation().getStreet());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Order matters. Image options and the list view must exist before bindViews and bindListeners
     * use them, and mProductBeanList must exist before the first list request's reply is merged.
     * The fragment registers itself as its own count listener.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.goods_list_activity_new, null);
        countChangedListener = (CountChangedListener) this;

        initImageLoaderOptions();
        initPullRefreshListView();

        bindViews();
        bindListeners();

        mProductBeanList = new LinkedList<ProductBean>();
        mReqRroductBean = new ReqRroductBean();

        // 如果有公告则填充上去
        if (null != this.mCompanyBean && !TextUtils.isEmpty(this.mCompanyBean.getAnnouncement())) {
            this.shop_desc.setVisibility(View.VISIBLE);
            this.shop_desc.setText(this.mCompanyBean.getAnnouncement());
        } else {
            this.shop_desc.setText("该商家暂无公告");
        }
        // Delivery fee label, e.g. a fee of "20" becomes "￥" plus the formatted fee plus "元起送". A
        // GetMerchantInfo reply later rewrites it from the server's merchant.
        if (null != this.mCompanyBean && !TextUtils.isEmpty(this.mCompanyBean.getDeliveryFee())) {
            this.submitTextView.setText("￥" + MTool.doubleFormat(this.mCompanyBean.getDeliveryFee()) + "元起送");
        }

        // Merchant details are fetched only when a merchant is known. The first product page is
        // requested either way, with no category and no keyword.
        if (null != mCompanyBean) {
            shopDto = new ShopDto();
            shopDto.setShopId(mCompanyBean.getShopId());
            getCompnayListFromServer(shopDto);
        }
        
        // 获取商品列表
        this.getProductList(null, null);
        

        return rootView;
    }

    /**
     * bindViews:(绑定控件). <br/>
     */
    private void bindViews() {
        // Builds the map and progress dialog together with the views so every member bindListeners
        // and the receiver touch exists once the root view is inflated. The dialog is shown on
        // add-to-cart and dismissed by the reply or a failed preprocess.
        if (rootView != null) {
            map = new HashMap<String, ProductBean>();

            mDialog = new ProgressDialog(getActivity());
            mDialog.setTitle("请等待");
            mDialog.setMessage("加载中，请等待...");
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(true);

            specitalImageLoader = ImageLoader.getInstance();

            loadingView = rootView.findViewById(R.id.loading_view);
            bottomView = rootView.findViewById(R.id.bottom_layout);
            cartIconTextView = (TextView) rootView.findViewById(R.id.tv_price);
            tv_org_price = (TextView) rootView.findViewById(R.id.tv_org_price);

            radioButton1 = (RadioButton) rootView.findViewById(R.id.radio00);
            radioButton2 = (RadioButton) rootView.findViewById(R.id.radio11);
            submitTextView = (TextView) rootView.findViewById(R.id.btn_buy);
            shop_desc = (AlwaysMarqueeTextView) rootView.findViewById(R.id.shop_desc);
            gallery_sc2 = (Gallery) rootView.findViewById(R.id.gallery_sc2);
            rl_ad2 = (RelativeLayout) rootView.findViewById(R.id.rl_ad2);
            iv_cancel2 = (ImageView) rootView.findViewById(R.id.iv_cancel2);

            bottomView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The cart bar needs a logged-in user. Otherwise it opens the login screen;
                    // when logged in, it opens the cart for this merchant with its id, name and
                    // bean. The "jump" extra is passed to the cart screen, and CLEAR_TOP reuses an
                    // existing cart activity.
                    if (!MyApplication.getInstance().isLoginSuccess()) {
                        Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.un_login, Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(getSherlockActivity().getApplicationContext(), LoginRegisterActivity.class);
                        startActivity(intent);
                        getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);

                    } else {
                        Intent intent = new Intent(getSherlockActivity().getApplicationContext(), NewMyPackageActivity.class);
                        intent.putExtra("shopID", mCompanyBean.getShopId());
                        intent.putExtra("shopname", mCompanyBean.getName());
                        intent.putExtra("intent_companybean", mCompanyBean);
                        intent.putExtra("jump", "jump");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
                    }
                }
            });

        }

    }

    /**
     * The same no_product_s drawable is used while loading, for an empty URL and on failure. The
     * adapter relies on the empty-URL case when a product has no image. RGB_565 stores two bytes
     * per pixel instead of four, halving bitmap memory for list thumbnails.
     */
    private void initImageLoaderOptions() {
        // 图片加载选项
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.no_product_s).showImageForEmptyUri(R.drawable.no_product_s)
                .showImageOnFail(R.drawable.no_product_s).resetViewBeforeLoading().cacheInMemory().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300))
                .displayer(new SimpleBitmapDisplayer())

                .build();
    }

    private void startAnimToBottom() {
    }

    private void stopAnimToBottom() {
    }

    /** PULL TO REFRESH LIST VIEW */
    private PullToRefreshListView mPullToRefreshListView = null;

    private TextView submitTextView = null;

    /** 产品列表VO */
    private LinkedList<ProductBean> mProductBeanList = null;

    /**
     * Mode.BOTH allows pull-down to reload and pull-up to fetch the next page. The receiver calls
     * onRefreshComplete when a product list reply arrives.
     */
    private void initPullRefreshListView() {
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(android.R.id.list);

        mPullToRefreshListView.setMode(Mode.BOTH);

        mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(tag, ":::: onRefresh");

                // Pull-down discards all pages: pageNo goes back to 0 and the list and map are
                // cleared before the adapter is told, so old rows vanish before the first page is
                // requested again with the same category and keyword.
                if (Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
                    pageNo = 0;
                    if (mProductBeanList != null) {
                        mProductBeanList.clear();
                        map.clear();
                    }

                    if (null != adapter)
                        adapter.notifyDataSetChanged();

                    getProductList(classId, keyword);

                } else if (Mode.PULL_FROM_END == refreshView.getCurrentMode()) {
                    getProductList(classId, keyword);
                }

            }
        });

        // Add an end-of-list listener
        mPullToRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                Log.v(tag, "End of List!");
            }
        });
    }

    /** 车的显示页面的适配器 */
    private SampleAdapter adapter = null;

    /**
     * The adapter keeps a reference to the passed list rather than a copy, so later addAll calls
     * on mProductBeanList show up after notifyDataSetChanged without rebuilding the adapter.
     */
    private void bindAdapterData(List<ProductBean> mProductBeanList) {
        try {
            adapter = new SampleAdapter(getSherlockActivity().getApplicationContext(), mProductBeanList);
            mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Map<String, ProductBean> map;

    private Thread adThread;

    /** PopupWindow */
    private PopupWindow mPopWindow = null;

    private ListView popListView1;

    private View popLoadingView;

    CountChangedListener countChangedListener = null;
    
    ProductBean finalPB = null;
    
    private void bindListeners() {

        // The category button opens the popup first, with its loading view visible, and then
        // requests the first-level categories that will fill it.
        radioButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();

                // 取得对应商家的所有商品分类
                getProductCategory();
            }
        });

        // Opens the shop details screen with a ShopBean carrying only the current merchant's id
        // and name.
        radioButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ShopBean shopBean = new ShopBean();
                shopBean.setShopId(mCompanyBean.getShopId());
                shopBean.setShopName(mCompanyBean.getName());
                Intent intent = new Intent(NewAboutShopFragment.this.getSherlockActivity().getApplicationContext(), ShopDetailsNewActivity.class);
                intent.putExtra("intent_obj_ShopDetails", shopBean);
                startActivity(intent);
                getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
            }
        });

        // 在新线程中启动计数器 每2秒切换一次图片
        adThread = new Thread(new Runnable() {

            // Background ad rotation. Every pass, while the screen is on and unlocked and the
            // fragment is between onStart and onPause, it posts the current index to the main
            // thread and advances it. Interrupting the thread ends the loop, whether the interrupt
            // arrives during a sleep here or during the one in whatOptionText.
            @Override
            public void run() {
                KeyguardManager mKeyguardManager = (KeyguardManager) getSherlockActivity().getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
                boolean flag;
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        // flag为true则手机处于睡眠状态，为false则手机处于唤醒状态
                        flag = mKeyguardManager.inKeyguardRestrictedInputMode();
                        // 当手机处于唤醒状态，执行广告切换
                        if (!flag && isContinue) {

                            viewTopADHandler.sendEmptyMessage(whatTopAD.get());
                            whatOptionText();
                        }

                        // Together with the two-second sleep inside whatOptionText, each rotation
                        // step takes about four seconds when ads are present, and two seconds of
                        // polling when they are not.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        });
        adThread.start();

    }

    /**
     * showPopupWindow:(显示窗口). <br/>
     */
    private void showPopupWindow() {
        // The popup is as wide as the category button and wraps its content height. A fresh window
        // and list are created on each open, and popListView1 is later filled by the
        // SearchCategoryList reply.
        try {
            // 获取自定义布局文件的视图
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window_type, null);

            mPopWindow = new PopupWindow(view, radioButton1.getWidth(), LayoutParams.WRAP_CONTENT, false);
            
            popListView1 = (ListView) view.findViewById(R.id.list_view);
            popLoadingView = view.findViewById(R.id.loading_view);
            popLoadingView.setVisibility(View.VISIBLE);

            // A background drawable is set because PopupWindow only dismisses on outside touches
            // when it has one; with it, setOutsideTouchable and setFocusable let a tap outside or
            // the back key close it.
            mPopWindow.setBackgroundDrawable(new BitmapDrawable());

            mPopWindow.setOutsideTouchable(true);

            mPopWindow.setFocusable(true);

            // 设置pop出现的位置,在控件radioButton1下方
            mPopWindow.showAsDropDown(radioButton1);

            popListView1.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (null != mPopWindow) {
                        mPopWindow.dismiss();
                    }

                    // Choosing a category relabels the button, resets paging and clears the shown
                    // products. It then requests page 0 of that category with no keyword; a later
                    // pull-to-refresh reuses the stored classId.
                    radioButton1.setText(popItemAdapter.getItem(position).getName());

                    pageNo = 0;
                    if (mProductBeanList != null) {
                        mProductBeanList.clear();
                        map.clear();
                    }

                    // 切换产品类别需重置数据
                    if (null != adapter) {
                    	adapter.notifyDataSetChanged();
                    }

                    try {
                        classId = popItemAdapter.getItem(position).getId();
                        getProductList(classId, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        Log.i(tag, "onResume");

        // Restarts the announcement marquee and re-applies the announcement, since mCompanyBean
        // may have changed while the screen was away.
        this.shop_desc.startScroll();

        if (null != this.mCompanyBean && !TextUtils.isEmpty(this.mCompanyBean.getAnnouncement())) {
            this.shop_desc.setVisibility(View.VISIBLE);
            this.shop_desc.setText(this.mCompanyBean.getAnnouncement());
        }

        try {
        	
        	// Reads the cart total for this merchant from the local database asynchronously. A
        	// positive total colors the cart bar orange and shows the amount; zero shows "0" on
        	// the dark style. A null result leaves the bar unchanged.
        	MyApplication.getInstance().getMasterDBService().getTotalPriceInCart2(mCompanyBean, new RespCallback() {

				@Override
				public void onFinished(Object object) {
					if (object != null) {
                        zongjia = (Double) object;
                        if (zongjia > 0) {
                            tv_org_price.setText(MTool.doubleFormat(zongjia + ""));
                            bottomView.setBackgroundResource(R.drawable.selector_btn_orange_dark);
                            startAnimToBottom();
                        } else {
                            tv_org_price.setText(MTool.doubleFormat("0"));
                            bottomView.setBackgroundResource(R.drawable.selector_btn_dark);
                            stopAnimToBottom();
                        }
                    }
				}
			});
        	
            // Refreshes rows so stock and cart state changed on other screens are redrawn.
            if (null != adapter) {
            	adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Requests ads before reopening the gate. The reply can only be handled after isContinue
        // is set true, because ad replies are ignored while it is false.
        this.SearchTopAD();

        isContinue = true;
    }

    @Override
    public void onPause() {
        Log.i(tag, "onPause");

        // Closes the gate for the ad thread and for gated receiver branches while the fragment is
        // not in the foreground.
        isContinue = false;

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stops the ad rotation thread; its loop exits on the next interrupt check or interrupted
        // sleep. bindListeners starts a new thread when the view is created again.
        if (null != adThread) {
            adThread.interrupt();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i(tag, "onDestroy...");
        // Unregisters the receiver in onDestroy, mirroring its registration in onCreate, so
        // broadcasts stop reaching a destroyed fragment.
        this.stopReceiver();
        super.onDestroy();
    }

    /**
     * The packet built here is never sent; the only request made is showAd, and only when a
     * merchant is known.
     */
    private void SearchTopAD() {
        List<String> list = new ArrayList<String>();
        Gson gson = new Gson();
        list.add("QMG");
        CommPacket commPacket = new CommPacket();
        commPacket.setSvcCont(gson.toJson(list));
        if (mCompanyBean != null) {
            showAd();
        }
    }

    /**
     * showAd:(发送广播). <br/>
     */
    private void showAd() {
        // Once preprocessing succeeds, asks for the ads of this merchant's AdPosition with
        // description "QMT". The SHOWAD branch of the receiver later accepts only lists whose
        // status is "QMT". Failure code 101 shows the network toast, 102 the XMPP login toast, and
        // other codes are silent.
        PreProccessListener mPreProccessListener = new PreProccessListener() {
            @Override
            public void preProccessDone() {
                CommPacket commPacket = new CommPacket();
                AdPosition ap = new AdPosition();
                ap.setDescription("QMT");
                ap.setCompanyId(mCompanyBean.getShopId());
                commPacket.setSvcCont(new Gson().toJson(ap));
                NotificationService.getmXMPPManager().requestServerData(new Gson().toJson(commPacket), "ShowAd");
            }

            @Override
            public void preProccessFailed(int failType) {
                try {
                    switch (failType) {
                    case 101:
                        Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // Every request in this class uses request type 0 before handing the listener to
        // NotificationService.preProccess.
        mPreProccessListener.requestType = (Integer) (0x00);
        NotificationService.preProccess(getSherlockActivity().getApplicationContext(), mPreProccessListener);
    }

    /**
     * 取对应商家的信息
     */
    private void getCompnayListFromServer(final ShopDto bean) {
        // The loading view stays visible until the GetMerchantInfo reply arrives or preprocessing
        // fails; both paths hide it.
        if (null != loadingView) {
            loadingView.setVisibility(View.VISIBLE);
        }
        PreProccessListener mPreProccessListener = new PreProccessListener() {
            @Override
            public void preProccessDone() {
				Gson gson = new Gson();
				CommPacket commPacket = new CommPacket();
				commPacket.setSvcCont(gson.toJson(bean));
				NotificationService.getmXMPPManager().requestServerData(gson.toJson(commPacket), "GetMerchantInfo");
            }

            @Override
            public void preProccessFailed(int failType) {
                switch (failType) {
                case 101:
                    Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                    break;
                case 102:
                    Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }

                if (null != loadingView) {
                    loadingView.setVisibility(View.GONE);
                }

            }
        };

        mPreProccessListener.requestType = (Integer) (0x00);
        NotificationService.preProccess(getSherlockActivity().getApplicationContext(), mPreProccessListener);
    }
    
    /**
     * 取对应商家的所有商品
     */
    private void getProductList(final String classId, final String keyword) {
        // The spinner shows only for pageNo 0 and 1, so later pages load without covering the
        // list. Example: the third pull-up has pageNo 2 and shows no spinner.
        if (pageNo <= 1) {
            loadingView.setVisibility(View.VISIBLE);
        }

        PreProccessListener mPreProccessListener = new PreProccessListener() {
            @Override
            public void preProccessDone() {
                // Re-resolves the merchant from the cache just before building the request. This
                // replaces any merchant set by a GetMerchantInfo reply, and a sweep-result copy
                // here carries only id and name, with no announcement.
                mReqRroductBean = new ReqRroductBean();

                try {
                    // 从缓存中获取登陆对象
                    if (MyApplication.getInstance().isLoginSuccess()) {
                        mCompanyBean = MyApplication.getInstance().getCacheBean().getLoginResult().getMerchantBean();
                    }
                    else if (MyApplication.getInstance().isBangdingSuccess()) {
                        mCompanyBean = MyApplication.getInstance().getCacheBean().getSweepResult().getMerchantBean();

                        if (null != MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean()) {
                            mCompanyBean = new MerchantBean();
                            mCompanyBean.setShopId(MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean().getShopId());
                            mCompanyBean.setName(MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean().getName());
                        }
                    }

                    // If the cache yields no merchant, this throws. The catch prints it, and the
                    // request is still sent without a company id or paging fields.
                    mReqRroductBean.setCompanyId(mCompanyBean.getShopId());
                    mReqRroductBean.setPageNo(pageNo);
                    mReqRroductBean.setPageSize(pageSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Keyword and category are added only when non-null, so a null argument means no
                // filter rather than an empty one.
                if (null != keyword) {
                    mReqRroductBean.setKeyword(keyword);
                }

                if (null != classId) {
                    mReqRroductBean.setClassId(classId);
                }

                CommPacket commPacket = new CommPacket();
                String jsonSvcCont = new Gson().toJson(mReqRroductBean);
                commPacket.setSvcCont(jsonSvcCont);

                String jsonString = new Gson().toJson(commPacket);

                NotificationService.getmXMPPManager().requestServerData(jsonString, "GetProductListSpecification");
            }

            @Override
            public void preProccessFailed(int failType) {
                switch (failType) {
                case 101:
                    Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                    break;
                case 102:
                    Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }

                if (null != loadingView) {
                    loadingView.setVisibility(View.GONE);
                }

            }
        };

        mPreProccessListener.requestType = (Integer) (0x00);
        NotificationService.preProccess(getSherlockActivity().getApplicationContext(), mPreProccessListener);
    }

    /**
     * 添加购物车
     * 
     * @param str
     */
    private void addShoppingCart(final String str) {
        // The argument is already the serialized CommPacket, built in the adapter's add-to-cart
        // callback. A failed preprocess closes the progress dialog opened there and hides the
        // loading view.
        PreProccessListener mPreProccessListener = new PreProccessListener() {

            @Override
            public void preProccessDone() {

                NotificationService.getmXMPPManager().requestServerData(str, "AddBuyShoppingCart");

            }

            @Override
            public void preProccessFailed(int failType) {
                switch (failType) {
                case 101:
                    Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                    break;
                case 102:
                    Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }

                if (null != mDialog) {
                    mDialog.dismiss();
                }

                if (null != loadingView) {
                    loadingView.setVisibility(View.GONE);
                }

            }
        };

        mPreProccessListener.requestType = (Integer) (0x00);
        NotificationService.preProccess(getSherlockActivity().getApplicationContext(), mPreProccessListener);
    }

    /**
     * 取得对应商家的一级商品分类
     */
    private void getProductCategory() {
        // Asks for level-1 categories of the current shop. The body is serialized with the shared
        // gson field and the packet with a fresh Gson; both produce the same JSON. A failed
        // preprocess closes the popup that was opened with its spinner.
        PreProccessListener mPreProccessListener = new PreProccessListener() {
            @Override
            public void preProccessDone() {
                CommPacket aCommPacket = new CommPacket();
                ReqClassiDto rcd = new ReqClassiDto();
                rcd.setLevel("1");
                rcd.setShopId(mCompanyBean.getShopId());
                aCommPacket.setSvcCont(gson.toJson(rcd));
                String jsonString = new Gson().toJson(aCommPacket);
                NotificationService.getmXMPPManager().requestServerData(jsonString, "SearchCategoryList");
            }

            @Override
            public void preProccessFailed(int failType) {
                try {
                    switch (failType) {
                    case 101:
                        Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                    }

                    if (null != mPopWindow) {
                        mPopWindow.dismiss();
                    }

                    if (null != loadingView) {
                        loadingView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        mPreProccessListener.requestType = (Integer) (0x00);
        NotificationService.preProccess(getSherlockActivity().getApplicationContext(), mPreProccessListener);
    }

    /** 车的显示页面的适配器 */
    public class SampleAdapter extends BaseAdapter {

        private Context ctx;

        private LayoutInflater inflater;

        List<ProductBean> mProductBean;

        /**
         * Keeps the given list by reference; the fragment appends pages to that same list and only
         * calls notifyDataSetChanged.
         */
        public SampleAdapter(Context ctx, List<ProductBean> mCompanyBeanList) {
            this.ctx = ctx;
            mProductBean = mCompanyBeanList;

            // LayoutInflater类是代码实现找到view层的方法
            inflater = LayoutInflater.from(ctx);
        }

        public void clear() {
            if (null != mProductBean) {
                mProductBean.clear();
            }
        }

        @Override
        public int getCount() {// 所有可用item的总数
            // Count and items read straight from the shared list, so it must only be changed on
            // the main thread before notifyDataSetChanged.
            return mProductBean.size();
        }

        @Override
        public Object getItem(int position) {
            return mProductBean.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	// Standard holder pattern: a new row is inflated only when no recycled view is given.
        	// Its child views are cached in the tag so scrolling skips findViewById.
        	final ViewHolder holder;
            
            // itemView 为当前列表项的view对象
            if (convertView == null) {
            	// 用LayoutInflater类找到view层,然后赋给新建的view对象
                convertView = inflater.inflate(R.layout.goods_list_item_new, null);
                holder = new ViewHolder();
                // 开始扫描item.xml中 的控件id，将控件绑定给view对象
                holder.rView = convertView.findViewById(R.id.root_layout);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);
                holder.now_price = (TextView) convertView.findViewById(R.id.now_price);
                holder.reserve = (TextView) convertView.findViewById(R.id.image_yud);
            
                holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.plus = (TextView) convertView.findViewById(R.id.image_plus);

                // 给转换后的view对象设置标记，可任意字符类型
                convertView.setTag(holder);
            } else {
                // 将上次保存的加载过的 view 对象取出来给重用 convertView
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field and listener is re-bound on each call, because a recycled row may still
            // show another product. A null item leaves the recycled row as it was.
            final ProductBean cr = mProductBean.get(position);
            if (null != cr) {
            	// An empty image URL is still passed to the loader, as "", so the options'
            	// empty-URI placeholder replaces any picture left on a recycled row.
            	if (!TextUtils.isEmpty(cr.getImage())) {
                    ImageLoader.getInstance().displayImage(cr.getImage(), holder.imageView1, options);
            	} else {
            		ImageLoader.getInstance().displayImage("", holder.imageView1, options);
            	}
                
            	holder.desc.setText("销量:" + cr.getSales());
                holder.name.setText(cr.getName());
                if ("1".equals(cr.getpOrS())) {
                    holder.reserve.setText("预定");
                } else if ("2".equals(cr.getpOrS())) {
                    holder.reserve.setText("预约");
                }
                holder.now_price.setText("￥" + MTool.doubleFormat(cr.getPrice()+""));
                holder.plus.setEnabled(true);
                
                try {
                    // Empty quantity or stock counts as 0, and the row is out of stock when the
                    // quantity reaches the stock. Example: num "3" and stock "3" shows "库存不足",
                    // disables the button and hides the reserve label; num "1" and stock "5"
                    // enables adding. Non-numeric text throws and leaves the button enabled from
                    // above.
                    int num = Integer.valueOf(TextUtils.isEmpty(cr.getNum()) ? "0" : cr.getNum());
                    int count = Integer.valueOf(TextUtils.isEmpty(cr.getStock()) ? "0" : cr.getStock());
                    if (num >= count) {
                        holder.plus.setText("库存不足");
                        holder.plus.setEnabled(false);
                        holder.reserve.setVisibility(View.GONE);
                    }
                    else {
                        holder.plus.setText("加入购物车");
                        holder.plus.setEnabled(true);

                        holder.reserve.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder.reserve.setEnabled(true);
                holder.reserve.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reserving needs a login. When logged in, the reservation screen gets
                        // this row's product and the current merchant.
                        if (!MyApplication.getInstance().isLoginSuccess()) {
                            Toast.makeText(ctx, R.string.un_login, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(ctx, LoginRegisterActivity.class);
                            startActivity(intent);
                            getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);

                        } else {
                            Intent intent = new Intent(ctx, NewServiceReserve.class);
                            intent.putExtra("aProductBean", cr);
                            intent.putExtra("aCompanyBean", mCompanyBean);
                            startActivity(intent);
                            getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
                        }
                    }
                });

                holder.plus.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!MyApplication.getInstance().isLoginSuccess()) {
                            Toast.makeText(ctx, R.string.un_login, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(ctx, LoginRegisterActivity.class);
                            startActivity(intent);
                            getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
                        } else {
                            // The tapped button is remembered as the start point of the
                            // fly-to-cart animation, which the ADDBUYSHOPPINGCART reply plays.
                            mView = v;

                            // The quantity dialog returns its text through onFinished. The
                            // callback shows the progress dialog and builds the cart entry from
                            // the logged-in user id, the merchant's shop id, this product and the
                            // parsed quantity, then sends it through addShoppingCart.
                            showCustomAlertDialog(getSherlockActivity(), cr, new RespCallback() {
                                @Override
                                public void onFinished(final Object object) {
                                    mDialog.show();

                                    ShoppingCartParam scp = new ShoppingCartParam();
                                    scp.setUserId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
                                    scp.setShopId(mCompanyBean.getShopId());
                                    scp.setProductId(cr.getProductId());
                                    scp.setNum(Integer.valueOf(object.toString()));

                                    CommPacket aCommPacket = new CommPacket();
                                    aCommPacket.setSvcCont(gson.toJson(scp));

                                    String jsonString = gson.toJson(aCommPacket);

                                    // 启动后台业务逻辑
                                    addShoppingCart(jsonString);
                                }
                            });

                        }

                    }
                });
                
                // Tapping anywhere else on the row opens the product details with this product and
                // the current merchant, with no login check.
                holder.rView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ctx, BGoodsDetailsActivity.class);
						intent.putExtra("intent_obj_GoodsDetails", cr);
                        intent.putExtra("intent_company",mCompanyBean);
                        startActivity(intent);
                        getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
					}
				});
                

            }

            // 返回转换后view对象
            return convertView;

        }

        /** 辅助的类，防止加载List的时候的图片抖动 */
        private class ViewHolder {
            TextView name;
            TextView desc;
            TextView now_price;
            TextView reserve;
            TextView plus;
            ImageView imageView1;
            View rView;
        }
    }

    // 记录单击事件中的view，作为加入购物车动画的起点
    private View mView;

    /** 动画层 */
    private ViewGroup anim_mask_layout;// 动画层

    /** 广播接收器 */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The branches are separate ifs keyed on the action. Any exception in one, for example
            // from a malformed packet, is printed by the single catch at the end and skips the
            // rest of that broadcast.
            try {
                String code = null;
                String responseString = null;
                CommPacket commPacket = null;
                
                if ("com.minelin.cfb.GET_PRODUCT_LIST_SPECIFICATION_BACK_ACTION".equals(intent.getAction())) {
                    if (isContinue) {
                        // The spinner and the pull-to-refresh indicator are reset before the
                        // result is checked, so they stop even when the page is empty or failed.
                        loadingView.setVisibility(View.GONE);
                        mPullToRefreshListView.onRefreshComplete();

                        code = intent.getStringExtra("ResultCode");
                        gson = new Gson();
                        if ("1".equals(code) && null != intent.getSerializableExtra("GET_PRODUCT_LIST_SPECIFICATION_RESPONSE_MODEL")) {
                            CommPacket aCommPacket = gson.fromJson(intent.getStringExtra("GET_PRODUCT_LIST_SPECIFICATION_RESPONSE_MODEL"),
                                    CommPacket.class);
                            if ("1".equals(aCommPacket.getIsSuccess())) {

                                List<ProductBean> model = gson.fromJson(aCommPacket.getSvcCont(), new TypeToken<List<ProductBean>>() {
                                }.getType());

                                // Merges a non-empty page while keeping finalPB pinned first.
                                // Example: finalPB has id A and the page is [B, A, C]. The old A
                                // is removed from the list, the page's A replaces finalPB and
                                // leaves the page, A is put at the head, then B and C are
                                // appended, giving [A, B, C]. pageNo then advances by one.
                                if (model != null && model.size() > 0) {
                                    if (null != mProductBeanList) {
                                    	if (null != finalPB) {
                                        	if (mProductBeanList.contains(finalPB)) {
                                        		mProductBeanList.remove(finalPB);
                                        	}
                                        	
                                        	// Walks the page backwards so model.remove(i) does not
                                        	// shift the indices still to be visited.
                                        	for (int i = model.size() - 1; i >= 0; i--) {
    											ProductBean p = model.get(i);

    											if (null != p && p.getProductId().equals(finalPB.getProductId())) {
    												finalPB = p;

    												model.remove(i);
    											}
    										}
                                        	
                                        	mProductBeanList.addFirst(finalPB);
                                        }
                                    	
                                        mProductBeanList.addAll(model);

                                        if (null != adapter) {
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            // The first non-empty page creates and binds the
                                            // adapter; later pages only notify it.
                                            bindAdapterData(mProductBeanList);
                                        }
                                        pageNo = pageNo + 1;
                                    } else {
                                    	if (null != finalPB) {
                                        	
                                        	if ( null != mProductBeanList) {
                                        		if (mProductBeanList.contains(finalPB)) {
                                            		mProductBeanList.remove(finalPB);
                                            	}
                                        	}
                                        	
                                        	for (int i = model.size() - 1; i >= 0; i--) {
    											ProductBean p = model.get(i);

    											if (null != p && p.getProductId().equals(finalPB.getProductId())) {
    												finalPB = p;

    												model.remove(i);
    											}
    										}
                                        	
                                        	mProductBeanList.addFirst(finalPB);
                                        }
                                    	
                                        mProductBeanList.addAll(model);
                                        bindAdapterData(mProductBeanList);
                                        pageNo = pageNo + 1;
                                    }
                                } else {
                                    // An empty page means the end of the list once pageNo is above
                                    // 1, and otherwise that the shop has no goods. Example: an
                                    // empty reply at pageNo 0 or 1 shows "暂无商品", at pageNo 2
                                    // "已加载到底部".
                                    if (pageNo > 1) {
                                        Toast.makeText(getSherlockActivity().getApplicationContext(), "已加载到底部", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getSherlockActivity().getApplicationContext(), "暂无商品", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            } else if ("SERVER_RESPONSE_ERROR".equals(code)) {
                                Toast.makeText(getSherlockActivity().getApplicationContext(),
                                        getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
                            } else {
                                // A packet whose success flag is not "1" ends here with the
                                // no-goods toast.
                                Toast.makeText(getSherlockActivity().getApplicationContext(), "暂无商品", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }

                // 广告
                if ("com.minelin.cfb.SHOWAD_BACK_ACTION".equals(intent.getAction())) {
                    if (isContinue) {
                        Log.e("gj", "广告==" + intent.getAction());
                        // showcount drops to 0 first, so the ad thread and handler stop using the
                        // old gallery until a valid list is bound. If this reply has no valid ads,
                        // rotation stays off.
                        showcount = 0;
                        code = intent.getStringExtra("ResultCode");
                        if ("1".equals(code)) {
                            responseString = intent.getStringExtra("SHOWAD_RESPONSE_MODEL");
                            if (!TextUtils.isEmpty(responseString)) {
                                commPacket = gson.fromJson(responseString, CommPacket.class);
                                if ("1".equals(commPacket.getIsSuccess())) {
                                    AdList adList = gson.fromJson(commPacket.getSvcCont(), AdList.class);
                                    // Ads are shown only when the list is non-empty, its first
                                    // entry is non-null and its status is "QMT", the same
                                    // description showAd requested. The banner is then made
                                    // visible and showcount set to the ad count.
                                    if (null != adList.getListAd() && adList.getListAd().size() > 0
                                            && (Ad) adList.getListAd().get(0) != null && "QMT".equals(adList.getStatus())) {
                                        if (adList.getListAd() != null && adList.getListAd().size() > 0) {
                                            if (rl_ad2.getVisibility() == View.GONE) {
                                                rl_ad2.setVisibility(View.VISIBLE);
                                            }
                                            showcount = adList.getListAd().size();

                                            NoticeAdapter na = new NoticeAdapter(getSherlockActivity().getApplicationContext(),
                                                    R.layout.fragment_notice_item, adList.getListAd());

                                            gallery_sc2.setAdapter(na);

                                            // The close icon only hides the banner. The rotation
                                            // thread keeps advancing the index while showcount is
                                            // above 0.
                                            iv_cancel2.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    rl_ad2.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }

                }

                // ADDBUYSHOPPINGCART
                if ("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION".equals(intent.getAction())) {
                    if (isContinue) {
                        // The spinner is hidden for any reply. The progress dialog is dismissed
                        // only on success, before the animation starts from the remembered tap
                        // position.
                        loadingView.setVisibility(View.GONE);
                        code = intent.getStringExtra("ResultCode");
                        if ("1".equals(code)) {
                            responseString = intent.getStringExtra("ADDBUYSHOPPINGCART_BEAN");
                            if (!TextUtils.isEmpty(responseString)) {
                                commPacket = gson.fromJson(responseString, CommPacket.class);
                                if ("1".equals(commPacket.getIsSuccess())) {
                                    mDialog.dismiss();

                                    // getLocationInWindow fills the array with the tapped view's x
                                    // and y in window coordinates, which setAnim uses as the
                                    // animation's start point.
                                    int[] start_location = new int[2];
                                    mView.getLocationInWindow(start_location);// 获取点击商品图片的在屏幕的X，Y坐标（起点坐标）

                                    ImageView addToCartImageAnimView = new ImageView(getSherlockActivity().getApplicationContext());
                                    addToCartImageAnimView.setImageResource(R.drawable.sign);

                                    setAnim(addToCartImageAnimView, start_location);
                                    Toast.makeText(getActivity().getApplicationContext(), "添加购物车成功", Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(), "添加购物车失败,请重新添加", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), "添加购物车失败,请重新添加", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }

                // Not gated by isContinue, so a merchant reply arriving while paused still
                // replaces mCompanyBean and rewrites the delivery fee label.
                if ("com.minelin.cfb.GetMerchantInfo_back_action".equals(intent.getAction())) {
                    if (null != loadingView) {
                        loadingView.setVisibility(View.GONE);
                    }

                    code = intent.getStringExtra("ResultCode");
                    gson = new Gson();
                    if ("1".equals(code) && null != intent.getSerializableExtra("GetMerchantInfo_bean")) {
                    	responseString = (String) intent.getSerializableExtra("GetMerchantInfo_bean");
                    	commPacket = gson.fromJson(responseString, CommPacket.class);

                        if (commPacket.getIsSuccess().equals("1")) {

                            // The server's merchant replaces the cached one here. The next
                            // getProductList request reloads it from the cache again.
                            mCompanyBean = gson.fromJson(commPacket.getSvcCont(), MerchantBean.class);

                            submitTextView.setText(MTool.doubleFormat(mCompanyBean.getDeliveryFee()) + "元起送");
                        }
                    } else if ("SERVER_RESPONSE_ERROR".equals(code)) {
                        if (null != loadingView) {
                            loadingView.setVisibility(View.GONE);
                        }

                        Toast.makeText(getSherlockActivity().getApplicationContext(), getString(R.string.server_response_code_error),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getSherlockActivity().getApplicationContext(), getString(R.string.server_response_code_error),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                // Reply to a single-product ad tap. showcount is reset to 0, which stops ad
                // rotation until another ad reply arrives. The goods list screen then opens with
                // the first product and a MerchantBean built from that product's company id and
                // name.
                if ("com.minelin.cfb.FINDPRODUCTLISTBYIDS_BACK_ACTION".equals(intent.getAction())) {

                    if (isContinue) {
                        showcount = 0;

                        code = intent.getStringExtra("ResultCode");
                        if ("1".equals(code)) {
                            Gson gson = new Gson();
                            responseString = intent.getStringExtra("FINDPRODUCTLISTBYIDS_RESPONSE_MODEL");
                            if (!TextUtils.isEmpty(responseString)) {
                                commPacket = gson.fromJson(responseString, CommPacket.class);
                                if ("1".equals(commPacket.getIsSuccess())) {

                                    List<ProductBean> listProductBean = gson.fromJson(commPacket.getSvcCont(),
                                            new TypeToken<List<ProductBean>>() {
                                            }.getType());
                                    if (listProductBean != null && listProductBean.size() > 0) {
                                        // The assignment compiles only because MerchantBean is a
                                        // CompanyBean subtype; only the shop id and name are
                                        // filled.
                                        CompanyBean cb = new MerchantBean();
                                        cb.setShopId(listProductBean.get(0).getCompanyId());
                                        cb.setName(listProductBean.get(0).getCompanyName());

                                        Intent i_goodlist = new Intent(getSherlockActivity().getApplicationContext(), GoodsListActivityNew.class);
                                        i_goodlist.putExtra("intent_obj", cb);
                                        i_goodlist.putExtra("productbean", listProductBean.get(0));
                                        getSherlockActivity().startActivity(i_goodlist);
                                    }
                                }
                            }
                        }
                    }

                }

                // SearchCategoryList
                if ("com.minelin.cfb.SearchCategoryList_back_action".equals(intent.getAction())) {

                    // Not gated by isContinue. A successful, non-empty reply fills the popup list
                    // and hides its spinner; an empty list shows "请求超时".
                    code = intent.getStringExtra("ResultCode");
                    if ("1".equals(code) && null != intent.getSerializableExtra("SearchCategoryList_bean")) {
                        responseString = intent.getStringExtra("SearchCategoryList_bean");
                        commPacket = gson.fromJson(responseString, CommPacket.class);

                        List<ClassificationDto> model = gson.fromJson(commPacket.getSvcCont(), new TypeToken<List<ClassificationDto>>() {
                        }.getType());

                        if (model != null && model.size() > 0) {
                            popItemAdapter = new NewPopItemAdapter2(getSherlockActivity().getApplicationContext(), model);
                            popListView1.setAdapter(popItemAdapter);

                            if (null != popLoadingView) {
                                popLoadingView.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(getSherlockActivity().getApplicationContext().getApplicationContext(), "请求超时", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("SERVER_RESPONSE_ERROR".equals(code)) {
                        if (null != loadingView) {
                            loadingView.setVisibility(View.GONE);
                        }

                        Toast.makeText(getSherlockActivity().getApplicationContext().getApplicationContext(),
                                getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Registers through the application context with a broadcast permission, so only senders
     * holding TagUtil.REPLY_BROADCAST_PERMISSION reach this receiver. Registration stays until
     * stopReceiver runs in onDestroy.
     */
    protected void startReceiver() {
        if (null == receiver) {
            try {
                final IntentFilter localIntentFilter = new IntentFilter();
                localIntentFilter.addAction("com.minelin.cfb.GET_PRODUCT_LIST_BACK_ACTION");
                localIntentFilter.addAction("com.minelin.cfb.SearchCategoryList_back_action");
                localIntentFilter.addAction("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION");
                localIntentFilter.addAction("com.minelin.cfb.GET_PRODUCT_LIST_SPECIFICATION_BACK_ACTION");
                localIntentFilter.addAction("com.minelin.cfb.SHOWAD_BACK_ACTION");
                localIntentFilter.addAction("com.minelin.cfb.get_company_list_back_action");
                localIntentFilter.addAction("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION");
                localIntentFilter.addAction("com.minelin.cfb.FINDPRODUCTLISTBYIDS_BACK_ACTION");
                localIntentFilter.addAction("com.minelin.cfb.GetMerchantInfo_back_action");

                receiver = new MyReceiver();
                getSherlockActivity().getApplicationContext().registerReceiver(receiver, localIntentFilter, TagUtil.REPLY_BROADCAST_PERMISSION, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unregisters from the same application context used for registration; an exception, such as
     * for a receiver that is not registered, is caught and printed.
     */
    protected void stopReceiver() {
        if (null != receiver) {
            try {
                getSherlockActivity().getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCountPlus(Object object, int count) {
        try {
            ProductBean mProductBean = (ProductBean) object;

            zongjia = zongjia + mProductBean.getPrice();

            // 更新购物车信息
            tv_org_price.setText(MTool.doubleFormat(zongjia + ""));

            // 更新底部UI
            if (zongjia > 0) {
                bottomView.setBackgroundResource(R.drawable.selector_btn_orange_dark);
                startAnimToBottom();
            } else {
                bottomView.setBackgroundResource(R.drawable.selector_btn_dark);
                stopAnimToBottom();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCountMinus(Object object, int count) {
    }

    /***
     * 动画效果
     * 
     * @param v
     * @param start_location
     */
    private void setAnim(final View v, int[] start_location) {
        // Flies a small icon from the tapped add button toward the cart price view. The icon is
        // added to a new transparent layer over the window, and its layout params are set to start
        // at the tap point.
        try {
            anim_mask_layout = null;
            anim_mask_layout = createAnimLayout();
            anim_mask_layout.addView(v);// 把动画小球添加到动画层
            final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
            int[] end_location = new int[2]; // 存储动画结束位置的X，Y坐标
            cartIconTextView.getLocationInWindow(end_location); // 购物车图片的坐标

            // 计算位移
            int endX = 0 - start_location[0] + 40; // 动画移动到商品购物车的X轴位移
            int endY = end_location[1] - start_location[1];// 动画移动到商品购物车的Y轴位移

            TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
            translateAnimationX.setInterpolator(new LinearInterpolator());
            translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
            translateAnimationX.setFillAfter(true);

            // The y part speeds up while the x part moves evenly, so the icon follows a falling
            // curve rather than a straight line.
            TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
            translateAnimationY.setInterpolator(new AccelerateInterpolator());
            translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
            translateAnimationX.setFillAfter(true);

            // AnimationSet(false) lets each child keep its own interpolator. The 300 ms duration
            // set on the set applies to both moves, and fillAfter false means the end listener
            // must hide the icon.
            AnimationSet set = new AnimationSet(false);
            set.setFillAfter(false);
            set.addAnimation(translateAnimationY);
            set.addAnimation(translateAnimationX);
            set.setDuration(300);// 动画的执行时间
            view.startAnimation(set);
            // 动画监听事件
            set.setAnimationListener(new AnimationListener() {
                // 动画的开始
                @Override
                public void onAnimationStart(Animation animation) {
                    v.setVisibility(View.VISIBLE);
                    Log.i(tag, "onAnimationStart...");
                }

                // 动画的结束
                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setVisibility(View.GONE);
                    Log.i(tag, "onAnimationEnd...");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** 创建动画层 */
    private ViewGroup createAnimLayout() {
        // Adds a full-window, transparent LinearLayout to the decor view so the flying icon can be
        // placed anywhere on screen, above the fragment's own layout. Each call adds another
        // layer.
        ViewGroup rootView = (ViewGroup) getSherlockActivity().getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(getSherlockActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Places the view using margins equal to the start coordinates. Because both are window
     * coordinates and the layer fills the decor view, the icon appears over the tapped button.
     */
    private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
        int x = location[0];
        int y = location[1];

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Runs on the ad thread. It advances the index and wraps it by subtracting showcount once it
     * passes the last ad. Example: with 3 ads, 2 becomes 3, then 0. The extra sleep re-sets the
     * interrupt flag if interrupted, so the caller's loop sees it and ends.
     */
    private void whatOptionText() {
        if (showcount > 0) {
            whatTopAD.incrementAndGet();
            if (whatTopAD.get() > showcount - 1) {
                whatTopAD.getAndAdd(showcount * -1);
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * 广告列表适配器
     */
    public class NoticeAdapter extends ArrayAdapter<Ad> {

        private Context context;
        private LayoutInflater layoutInflater;
        List<Ad> mCompanyBeanList;
        DisplayImageOptions options;
        private int mResourceId;


        /**
         * Empties the list handed to the constructor before the superclass clear.
         */
        @Override
        public void clear() {
            if (null != mCompanyBeanList) {
                mCompanyBeanList.clear();
            }
            super.clear();
        }

        /**
         * 构造函数
         * 
         * @param context
         * @param textViewResourceId
         * @param mCompanyBeanList
         */
        public NoticeAdapter(Context context, int textViewResourceId, List<Ad> mCompanyBeanList) {

            // The same ad list backs the ArrayAdapter and mCompanyBeanList, so getItem and the
            // field return the same entries. These options cache ads in memory and show the jiazai
            // drawable while loading.
            super(context, textViewResourceId, mCompanyBeanList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mResourceId = textViewResourceId;
            this.mCompanyBeanList = mCompanyBeanList;
            options = new DisplayImageOptions.Builder().cacheInMemory().showStubImage(R.drawable.jiazai).build();
            this.context = context;
        }

        @SuppressLint("ResourceAsColor")
        public View getView(int position, View convertView, ViewGroup parent) {

            // Only the image view is read from the row, so recycled rows need no holder. An ad
            // with no path keeps the picture and listener of the row's previous use.
            if (convertView == null) {

                convertView = layoutInflater.inflate(mResourceId, null);

            }
            ImageView iv_ad = (ImageView) convertView.findViewById(R.id.iv_ad);

            final Ad cb = (Ad) mCompanyBeanList.get(position);
            if (null != cb && !TextUtils.isEmpty(cb.getPath())) {
                ImageLoader.getInstance().displayImage(cb.getPath(), iv_ad, options);
                iv_ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Jump 0 opens the ad page screen only when a URL is present. Jump 1
                        // splits the product ids on commas: "p1,p2" gives two ids and opens the
                        // multi-product screen, while "p1" gives one and requests that product,
                        // whose reply the receiver's find-by-ids branch opens.
                        if (cb.getJump() == 0) {
                            if (!TextUtils.isEmpty(cb.getUrl())) {
                                Intent intent = new Intent(NewAboutShopFragment.this.getSherlockActivity().getApplicationContext(), AboutADActivity.class);
                                intent.putExtra("intent_obj", (Serializable) getItem(position));

                                startActivity(intent);
                                getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
                            }
                        } else if (cb.getJump() == 1 && cb.getProductId() != null) {
                            String[] productIds = cb.getProductId().split(",");

                            if (productIds.length > 1) {
                                Intent intent = new Intent(getSherlockActivity().getApplicationContext(), YCGoodActivity.class);
                                intent.putExtra("intent_obj_AD", cb);
                                startActivity(intent);
                                getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
                            } else if (productIds.length == 1) {
                                findProductListByIds(productIds);
                            }
                        }
                    }
                });
            }

            /** 返回转换后view对象 */
            return convertView;
        }

    }

    /**
     * Sends the ids as a JSON array string inside the packet. A failed preprocess closes any
     * category popup and hides the loading view.
     */
    private void findProductListByIds(final String[] productIds) {
        PreProccessListener mPreProccessListener = new PreProccessListener() {

            @Override
            public void preProccessDone() {

                CommPacket commPacket = new CommPacket();
                Gson gson = new Gson();
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < productIds.length; i++) {
                    list.add(productIds[i]);
                }

                commPacket.setSvcCont(gson.toJson(list));
                NotificationService.getmXMPPManager().requestServerData(gson.toJson(commPacket), "FindProductListByIds");
            }

            @Override
            public void preProccessFailed(int failType) {
                try {
                    switch (failType) {
                    case 101:
                        Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                    }

                    if (null != mPopWindow) {
                        mPopWindow.dismiss();
                    }

                    if (null != loadingView) {
                        loadingView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        mPreProccessListener.requestType = (Integer) (0x00);
        NotificationService.preProccess(getSherlockActivity().getApplicationContext(), mPreProccessListener);
    }

    /**
     * Showed the custom dialog for cart
     * @param context
     * @param sb
     * @param callback
     */
    public void showCustomAlertDialog(final Context context, final ProductBean sb, final RespCallback callback) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View editviewdialog = layoutInflater.inflate(R.layout.editviewdialog, null);

            final EditText edt_num = (EditText) editviewdialog.findViewById(R.id.edt_num);
            RelativeLayout rl_minus_sign = (RelativeLayout) editviewdialog.findViewById(R.id.rl_minus_sign);
            RelativeLayout rl_plus = (RelativeLayout) editviewdialog.findViewById(R.id.rl_plus);
            Button btnCancel = (Button) editviewdialog.findViewById(R.id.btnCancel);
            Button btnSure = (Button) editviewdialog.findViewById(R.id.btnSure);

            // The quantity starts at 1 each time the dialog opens. The dialog has no title and
            // shows right away; the buttons act on the text field.
            edt_num.setText(String.valueOf(1));

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(editviewdialog);
            dialog.show();

            /**
             * 减
             */
            rl_minus_sign.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decrements but never below 1. Example: "3" becomes 2, while "1" and an empty
                    // field both end at 1.
                    String text = edt_num.getText().toString().trim();
                    int count = TextUtils.isEmpty(text) ? 0 : Integer.valueOf(text);
                    count--;
                    if (count <= 1) {
                        edt_num.setText(String.valueOf(1));
                    } else {
                        edt_num.setText(String.valueOf(count));
                    }
                }
            });

            /**
             * 加
             */
            rl_plus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Increments with no upper bound: an empty field becomes 1 and "5" becomes 6.
                    // The stock check happens only in the list row, not here.
                    String text = edt_num.getText().toString().trim();
                    int count = TextUtils.isEmpty(text) ? 0 : Integer.valueOf(text);
                    count++;
                    edt_num.setText(String.valueOf(count));
                }
            });

            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        // The keyboard is closed before dismissing, while the edit field still has
                        // a window token.
                        MTool.closeKeyboard(context, edt_num.getWindowToken());
                        dialog.dismiss();
                    }
                }
            });

            btnSure.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        MTool.closeKeyboard(context, edt_num.getWindowToken());

                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        if (callback != null) {
                            // Passes the raw text, not a number. The add-to-cart callback parses
                            // it with Integer.valueOf; any exception it throws is caught and
                            // printed here.
                            callback.onFinished(edt_num.getText().toString());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private List<MerchantBean> listBeans = null;

	private ShopDto shopDto;

	private LayoutInflater inflater;

	private ImageView iv;

	private int mGroupPosition = 0;
	
}
