/*
 * Shows one shop's storefront: its rating and announcement, a rotating ad strip, a category strip
 * and a paged product list with add-to-cart and reservation actions. Every server call goes
 * through NotificationService.preProccess with a PreProccessListener whose preProccessDone sends a
 * JSON request over the XMPP manager. Each reply comes back as a broadcast that MyReceiver turns
 * into view updates; MyReceiver is registered in onCreate and removed in onDestroy. The shop comes
 * from the login or binding result cached in MyApplication and is held in mCompanyBean, which most
 * requests and clicks read. Paging state (pageNo, classId) is shared by the pull-to-refresh
 * listener, the category click handler and the product-list reply. isContinue, set by onResume and
 * onPause, gates both reply handling and the ad rotation thread.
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
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.ProductBean;
import cn.com.honor.cy.bean.ReqRroductBean;
import cn.com.honor.cy.bean.ShopBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.dto.MerchantBean;
import cn.dorbebex.cy.bean.entity.Ad;
import cn.dorbebex.cy.bean.entity.AdList;
import cn.dorbebex.cy.bean.entity.AdPosition;
import cn.dorbebex.cy.bean.entity.ProductCategoryBean;
import cn.dorbebex.cy.bean.entity.ShoppingCartParam;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.AboutADActivity;
import com.minelin.cfb.activity.GoodsDetailsActivity;
import com.minelin.cfb.activity.GoodsListActivity;
import com.minelin.cfb.activity.LoginRegisterActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.activity.NewMyPackageActivity;
import com.minelin.cfb.activity.ReadcCommentsActivity;
import com.minelin.cfb.activity.ServiceReserve;
import com.minelin.cfb.activity.ShopDetailsActivity;
import com.minelin.cfb.activity.YCGoodActivity;
import com.minelin.cfb.adapter.FenLeiAdapter;
import com.minelin.cfb.callback.CountChangedListener;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.widget.AlwaysMarqueeTextView;
import com.minelin.cfb.widget.MListView;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AboutShopFragment extends SherlockFragment {
	public static final String tag = AboutShopFragment.class.getSimpleName();
	
	private View rootView = null;
	
	/**
	 * Product list adapter, created when the first non-empty page arrives. It is handed the same
	 * list object held in mProductBeanList, so appending to or clearing that list changes the rows
	 * it shows.
	 */
	private SampleAdapter adapter = null; 
	
	private MListView mlistview;
	
	/**
	 * Products gathered across loaded pages. It is null until the first non-empty page arrives,
	 * and it is cleared in place rather than replaced when loading restarts from page one.
	 */
	private List<ProductBean> mProductBeanList = null;
	
	/**
	 * Request body for the company info call and the extra passed to the comments screen. It is
	 * rebuilt from mCompanyBean in onCreateView and on pull-down refresh.
	 */
	ShopBean shopBean ;
	ReqRroductBean mReqRroductBean;
	/**
	 * Shop whose storefront is shown, taken from the cached login result or, failing that, the
	 * binding result. Most requests and click handlers read its shop id and name.
	 */
	CompanyBean mCompanyBean;
	
	/**
	 * Number of ads in gallery_sc. At zero the rotation neither advances the index nor changes the
	 * selection. It is zeroed when an ad reply or a product-by-id reply arrives, and set to the
	 * list size only for a valid ad list.
	 */
	int showcount = 0;
	
	CountChangedListener countChangedListener = null;
	
	private View loadingView = null;
	private View bottomView = null;
	
	ImageLoader specitalImageLoader = null;
	DisplayImageOptions options = null;
	
	private ImageView downImageView = null;
	
	/**
	 * True from onResume until onPause. While it is false, broadcast replies are ignored and the
	 * ad strip does not advance.
	 */
	private boolean isContinue = true;
	
	/**
	 * Ad rotation thread of the current view. Cleared in onDestroyView, which ends its loop.
	 */
	private volatile Thread adRotationThread = null;
	
	/**
	 * Next page to request, starting at 1. It advances only when a reply brings at least one
	 * product, so after an empty page the next pull asks for the same page again.
	 */
	private int pageNo = 1;
	private int pageSize = 20;
	
	/**
	 * Category filter reused by pull-up loads. A category click sets it and a pull-down refresh
	 * clears it to null.
	 */
	private String classId = null;
	private String keyword = null;
	
	private Gson gson ;
	private MyReceiver receiver = null;
	
	private ProgressDialog mDialog;
	/**
	 * Company info from the last GetCompanyList reply; it feeds the rating bar and the
	 * announcement.
	 */
	CompanyBean aCompanyBean;
	
	Gallery classification ;
	ImageView iv_cancel;
	
	private PullToRefreshScrollView mPullToRefreshScrollView;
	
	private ScrollView mScrollView;
	
	private LinearLayout image_layout;
	
	private TextView shop_details;
	private TextView check_orders;
	
	private LinearLayout shop_desc_layout;
	
	AlwaysMarqueeTextView shop_desc;
	
	Gallery gallery_sc;
	
	View rl_ad ;
	
	RatingBar ratingBar;
	
	private TextView ratingBarTextView;
	
	private TextView cartIconTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "onCreate...");
		setHasOptionsMenu(true); 
		
	    getSherlockActivity().setTitle("首页");
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
		
		gson = new Gson();
		
		// Registering here instead of in onCreateView keeps the receiver alive from creation to
		// onDestroy, across view rebuilds. isContinue is what keeps replies from being applied
		// while the fragment is paused.
		startReceiver();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    Log.i(tag, "onCreateView...");
	    rootView = inflater.inflate(R.layout.goods_list_activity, null);
	    
        // The order of these calls matters. initPullRefreshScrollView sets mScrollView, which
        // bindViews uses, and initImageLoaderOptions builds the options that the product adapter
        // later reads.
        initImageLoaderOptions();
        
        initPullRefreshScrollView();
	    
	    bindViews();
	    
		bindListeners();
	    
		specitalImageLoader = ImageLoader.getInstance();
	    
		mReqRroductBean = new ReqRroductBean();
		shopBean = new ShopBean();
		
		try {
			// If neither login nor binding succeeded, mCompanyBean keeps its earlier value. When
			// that value is null, getShopId throws and the catch skips the company, category and
			// ad requests, leaving only the product request below.
			if(MyApplication.getInstance().isLoginSuccess()){
				mCompanyBean = MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean();
			}else if(MyApplication.getInstance().isBangdingSuccess()){
				mCompanyBean = MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean();
			}
			
			shopBean.setShopId(mCompanyBean.getShopId());
			shopBean.setShopName(mCompanyBean.getName());
			
			getCompanyListFromServer(gson.toJson(shopBean));
			
			getAllCategory();
			
			if(mCompanyBean != null){
				showAd();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	    // This call sits outside the try, so the first product page is requested even when the
	    // shop setup above fails. On a first view pageNo is 1, so the full loading view is shown.
	    getProductList(null, null);
	    
	    return rootView;
	}
	
	/**
	 * Labels both pull directions and routes each refresh by direction. Pulling from the end loads
	 * the next page with the current filter; pulling from the start resets paging and fetches
	 * everything again.
	 */
	private void initPullRefreshScrollView() {
		
		mPullToRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.mPullToRefreshScrollView);
		
		// -- 设置刷新的模式
		mPullToRefreshScrollView.setMode(Mode.BOTH);
		// 设置刷新时的提示文本 (上拉加载)
		mPullToRefreshScrollView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载...");
		// The two flags choose which loading layout the labels go to: (false, true) is the end or
		// pull-up layout, and (true, false) is the start or pull-down layout.
		mPullToRefreshScrollView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		mPullToRefreshScrollView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("松开加载更多...");
		// 设置刷新时的提示文本 (下拉刷新)
		mPullToRefreshScrollView.getLoadingLayoutProxy(true, false)
				.setPullLabel("下拉刷新...");
		mPullToRefreshScrollView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在加载...");
		mPullToRefreshScrollView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("松开刷新请求...");
		// -- 设置刷新的模式
		mPullToRefreshScrollView.setMode(Mode.BOTH);
		// 添加监听器
		mPullToRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						Log.d(tag, ":::: onRefresh");
						
						// 上拉加载下一页
						if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView
								.getCurrentMode()) {
							// Passes the current classId so a category chosen earlier keeps
							// filtering later pages. pageNo already points at the next page
							// because the last non-empty reply advanced it.
							getProductList(classId, keyword);
						}
						// 下拉从第一页重新加载
						if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView
								.getCurrentMode()) {
							// Restarts at page one with no category. Clearing the list and then
							// notifying empties the rows at once, because the adapter holds this
							// same list.
							pageNo = 1;
							classId = null;
							if (mProductBeanList != null)
								mProductBeanList.clear();

							if (adapter != null)
								adapter.notifyDataSetChanged();
							
							mReqRroductBean = new ReqRroductBean();
							shopBean = new ShopBean();
							// The shop-level requests are repeated only when a shop is known; the
							// product request below runs either way.
							if (mCompanyBean != null) {
							
								shopBean.setShopId(mCompanyBean.getShopId());
								shopBean.setShopName(mCompanyBean.getName());
							
								getCompanyListFromServer(gson.toJson(shopBean));
							
								getAllCategory();
							
								showAd();
							}
							
							getProductList(null, null);
						}
					}
				});
		// mScrollView must be set here before bindViews runs, because bindViews calls
		// requestChildFocus on it.
		mScrollView = mPullToRefreshScrollView.getRefreshableView();
		
	}
	
	/**
	 * Looks up the views, prepares the shared progress dialog, starts the ad rotation thread and
	 * wires the bottom bar click. If rootView is null, all of this is skipped.
	 */
	private void bindViews() {
		if(rootView != null){
			
			// mDialog is shown when an add-to-cart quantity is confirmed. It is dismissed by the
			// add-to-cart reply or by the failure callback.
			mDialog = new ProgressDialog(getActivity());
			mDialog.setTitle("请等待");
			mDialog.setMessage("加载中，请等待...");
			// 设置此进度对话框不确定程度
			mDialog.setIndeterminate(true);
			// 设置此进度对话框是否可被取消。
			mDialog.setCancelable(true);
			
			mlistview =  (MListView)rootView.findViewById(R.id.mlistview);
			
			image_layout = (LinearLayout)rootView.findViewById(R.id.image_layout);
			shop_desc_layout  = (LinearLayout)rootView.findViewById(R.id.shop_desc_layout);
			image_layout.setVisibility(View.GONE);
			
			loadingView = (View) rootView.findViewById(R.id.loading_view);
			bottomView  = (View) rootView.findViewById(R.id.bottom_layout);
			
			downImageView = (ImageView)rootView.findViewById(R.id.down_arrow);
			
			cartIconTextView = (TextView) rootView.findViewById(R.id.tv_price);
			
			shop_details = (TextView) rootView.findViewById(R.id.shop_details);
			check_orders = (TextView) rootView.findViewById(R.id.check_orders);
			
			gallery_sc =(Gallery)rootView.findViewById(R.id.gallery_sc);
			
			classification = (Gallery)rootView.findViewById(R.id.classification);
			
			rl_ad = (View) rootView.findViewById(R.id.rl_ad);
			
			iv_cancel = (ImageView)rootView.findViewById(R.id.iv_cancel);
			
			ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
			ratingBarTextView = (TextView) rootView.findViewById(R.id.ratingBarTextView);
			
			shop_desc = (AlwaysMarqueeTextView) rootView.findViewById(R.id.shop_desc);
			
			mScrollView.requestChildFocus(shop_desc_layout, null);
			
			// 自动滚动广告
			adRotationThread = new Thread (new Runnable(){
				// Runs on a background thread until onDestroyView clears adRotationThread. The lock
				// screen check and isContinue only decide whether a tick posts anything.
				public void run() {
					KeyguardManager mKeyguardManager = (KeyguardManager) getSherlockActivity().getSystemService(Context.KEYGUARD_SERVICE);
					boolean flag;               
					while(adRotationThread == Thread.currentThread()){
						try {
							flag = mKeyguardManager.inKeyguardRestrictedInputMode();
							if (!flag && isContinue){
								// Handing the index to viewTopADHandler moves the setSelection
								// call off this thread and onto the handler's looper.
								viewTopADHandler.sendEmptyMessage(whatTopAD.get());
								whatOptionText();
							}
							Thread.sleep(2000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			adRotationThread.start();
			
			// A logged-in user goes to the package screen for this shop, with
			// FLAG_ACTIVITY_CLEAR_TOP finishing any screens above an existing instance. Otherwise
			// the not-logged-in toast is shown. The same toast appears when building the intent
			// throws, for example with mCompanyBean null.
			bottomView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						
						if(MyApplication.getInstance().isLoginSuccess()){
							Intent intent = new Intent(getSherlockActivity(), NewMyPackageActivity.class);
							MerchantBean bean = new MerchantBean();
							bean.setName(mCompanyBean.getName());
							bean.setShopId(mCompanyBean.getShopId());
							intent.putExtra("intent_companybean",bean);
							intent.putExtra("jump","jump");
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							getSherlockActivity().
							overridePendingTransition(R.anim.translate_from_left_to_right_a,
									R.anim.translate_from_left_to_right_b);
							
						}else {
							Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * The no-argument constructor binds this handler to the looper of the thread that constructs
	 * the fragment, and messages are handled there one at a time. The index is applied only while
	 * ads are loaded, since showcount can drop to zero between posting and handling.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler viewTopADHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (showcount > 0) {
				int k = msg.what;
				gallery_sc.setSelection(k);
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Index of the ad to show next. The rotation thread advances it, and its value is posted as
	 * the message code.
	 */
	AtomicInteger whatTopAD = new AtomicInteger(0);
	/**
	 * Advances the index and then pauses another 2 s; it does nothing while no ads are loaded. The
	 * index wraps by subtracting showcount: with 3 ads it runs 0, 1, 2, and then 3 becomes 0.
	 */
	private void whatOptionText(){
		if(showcount>0){
			whatTopAD.incrementAndGet();
			if(whatTopAD.get()>showcount-1){
				whatTopAD.getAndAdd(-1 * showcount);
			}
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Loading, empty-URI and failure cases all show no_image. Images are cached in memory and on
	 * disk, and RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
	 */
	private void initImageLoaderOptions() {
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.no_image)
		.showImageForEmptyUri(R.drawable.no_image)
		.showImageOnFail(R.drawable.no_image)
		.resetViewBeforeLoading() 
		.cacheInMemory()
		.cacheOnDisc() 
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.displayer(new SimpleBitmapDisplayer()) 
		.build(); 
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
	}
	
	/**
	 * Builds a new adapter over the given list and has MTool set the list view's height from its
	 * rows. The product reply calls this only for the first non-empty page or when no adapter
	 * exists yet; later pages use notifyDataSetChanged.
	 */
	private void bindAdapterData(List<ProductBean> mProductBeanList){
		try {
			adapter = new SampleAdapter(getActivity(), mProductBeanList);
			
			mlistview.setAdapter(adapter);
			
			MTool.setListViewHeightBasedOnChildren(mlistview); 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Overlay layer for the current add-to-cart animation; each setAnim call replaces it with a
	 * new layer.
	 */
	private ViewGroup anim_mask_layout;//动画层
	/**
	 * 创建动画层 
	 * @return
	 */
	private ViewGroup createAnimLayout() {
		// Adds a full-window transparent LinearLayout to the window's decor view. The animated
		// view can then travel across the whole window, drawn above the fragment's own layout.
		ViewGroup rootView = (ViewGroup) getSherlockActivity().getWindow().getDecorView(); 
		LinearLayout animLayout = new LinearLayout(getSherlockActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}
	/**
	 * 将需要做动画的view添加到动画层
	 * @param vg
	 * @param view
	 * @param location
	 * @return
	 */
	private View addViewToAnimLayout(ViewGroup vg, View view,int[] location){
		// Places the view in the overlay by using its window coordinates as the left and top
		// margins, so it starts where the tapped button is.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
	/**
	 * 设置动画
	 * @param v
	 * @param start_location
	 */
	private void setAnim(final View v, int[] start_location) {
		try {
			anim_mask_layout = null;
			anim_mask_layout = createAnimLayout();
			anim_mask_layout.addView(v);// 把动画小球添加到动画层
			final View view = addViewToAnimLayout(anim_mask_layout, v,start_location);
			int[] end_location = new int[2];// 存储动画结束位置的XY坐标
			cartIconTextView.getLocationInWindow(end_location);
            // The view flies to x = 40 in the layer rather than to the cart icon's x, and to the
            // cart icon's y. For example, starting at (600, 900) with the icon at y 1700 gives
            // deltas of (-560, 800).
            int endX = 0 - start_location[0] +40;// 动画位移的X坐标
            int endY = end_location[1] - start_location[1];// 动画位移的y坐标

            // X moves linearly while Y accelerates, so the combined path curves downward toward
            // the cart.
            TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
            translateAnimationX.setInterpolator(new LinearInterpolator());
            translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
            translateAnimationX.setFillAfter(true);

            TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
            translateAnimationY.setInterpolator(new AccelerateInterpolator());
            translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
            translateAnimationX.setFillAfter(true);

            // Passing false lets each child keep its own interpolator instead of sharing the
            // set's. setDuration on the set then gives both children 300 ms.
            AnimationSet set = new AnimationSet(false);

            set.setFillAfter(false);
            set.addAnimation(translateAnimationY);
            set.addAnimation(translateAnimationX);
            set.setDuration(300);// 动画的执行时间
            view.startAnimation(set);
            set.setAnimationListener(new Animation.AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation) {
                    	// The view is shown when the motion starts and hidden when it ends,
                    	// because with fillAfter false on the set it would otherwise snap back to
                    	// where it started.
                    	v.setVisibility(View.VISIBLE);
                    	Log.i(tag,"onAnimationStart...");
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    	v.setVisibility(View.GONE);
                    	Log.i(tag,"onAnimationEnd...");
                    }
                });
		} catch (Exception e) {
			e.printStackTrace();
		}
        
	}
	
	/**
	 * 填添设置事件
	 */
	private void bindListeners() {
		// The shop details screen gets both the full company bean and a ShopBean built from it.
		// The comments screen gets the shopBean field built in onCreateView.
		shop_details.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShopBean shopBean = new ShopBean();
				shopBean.setShopId(mCompanyBean.getShopId());
				shopBean.setShopName(mCompanyBean.getName());
				Intent intent = new Intent(getSherlockActivity(), ShopDetailsActivity.class);
				intent.putExtra("intent_obj_companybean", mCompanyBean);
				intent.putExtra("intent_obj_ShopDetails", shopBean);
				startActivity(intent);
				getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			}
		});
		
		check_orders.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getSherlockActivity(), ReadcCommentsActivity.class);
				intent.putExtra("intent_obj_ReadcComments", shopBean);
				startActivity(intent);
				getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			}
		});
		
	}

	@Override
	public void onResume() {
		Log.i(tag, "onResume");
		// Resuming turns reply handling and ad rotation back on; onPause turns both off.
		isContinue = true;
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		isContinue = false;
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		// Clearing the field fails the rotation loop's identity check, so the thread ends after
		// its current sleeps, within about 4 s.
		adRotationThread = null;
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Unregisters the receiver added in onCreate.
		stopReceiver();
		super.onDestroy();
	}
	
	/**
	 * 获取商品列表
	 * @param classId
	 * @param keyword
	 */
	private void getProductList(final String classId, final String keyword){
		// The full loading view is shown only for the first page; later pages rely on the pull-up
		// indicator.
		if(pageNo <=1){ 
			loadingView.setVisibility(View.VISIBLE);
		}
			PreProccessListener mPreProccessListener = new PreProccessListener() {
				
				@Override
				public void preProccessDone() {
					// The request is built once preprocessing finishes, so it uses pageNo as it
					// stands at that moment. The classId and keyword parameters shadow the fields
					// of the same name. If mCompanyBean is null, the catch leaves company id, page
					// number and page size all unset.
					mReqRroductBean = new ReqRroductBean();
					try {
						mReqRroductBean.setCompanyId(mCompanyBean.getShopId());
						mReqRroductBean.setPageNo(pageNo);
						mReqRroductBean.setPageSize(pageSize);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Null filters are left out of the request. An empty classId, as from the
					// first category entry, is still sent.
					if(keyword != null){
						mReqRroductBean.setKeyword(keyword);
					}
					if(classId != null){
						mReqRroductBean.setClassId(classId);
					}
					// The request is wrapped twice: the bean becomes the JSON service content of a
					// CommPacket, and the packet itself is serialized again as the message.
					CommPacket commPacket = new CommPacket();
					String jsonSvcCont = new Gson().toJson(mReqRroductBean);
					commPacket.setSvcCont(jsonSvcCont);
					String jsonString = new Gson().toJson(commPacket);
					
					NotificationService.getmXMPPManager().requestServerData(jsonString, "GetProductListSpecification");
				}
				
				@Override
				public void preProccessFailed(int failType) {
					// Code 101 shows the network-connection message and 102 the XMPP-login
					// message. Any other code shows nothing but still ends the loading state
					// below.
					switch(failType){
					case 101:
						Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
						break;
					case 102:
						Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
						break;
					}
					// Both the loading view and the refresh indicator are cleared so a failed pull
					// does not stay in the refreshing state.
					if(loadingView!=null)
					loadingView.setVisibility(View.GONE);
					if(mPullToRefreshScrollView != null)
					mPullToRefreshScrollView.onRefreshComplete();
				}
			};
			mPreProccessListener.requestType = 0;
			NotificationService.preProccess(
					getSherlockActivity(),
					mPreProccessListener);
	}
	
	
	/**
	 * 获取推荐产品
	 */
	private void queryRecommendList(){
		// Asks for recommended products with an empty payload; the reply arrives as
		// QUERYRECOMMENDLIST_BACK_ACTION.
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				
				NotificationService.getmXMPPManager().requestServerData("", "QueryRecommendList");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch(failType){
				case 101:
					Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				}
				
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(
				getSherlockActivity(),
				mPreProccessListener);
	
	}
	
	
	
	/**
	 * 获取分类列表
	 */
	private void getAllCategory(){
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				
				// The shop id string itself is the service content here, not a JSON object.
				CommPacket  aCommPacket = new CommPacket();
				aCommPacket.setSvcCont(mCompanyBean.getShopId());
					String	jsons =gson.toJson(aCommPacket);
					NotificationService.getmXMPPManager().requestServerData(jsons, "FindSecondCategory");
			}

			@Override
			public void preProccessFailed(int failType) {
				// The try blocks keep a failure to show the toast, for example when no activity is
				// attached, from escaping this callback.
				switch(failType){
				case 101:
					try {
						Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 102:
					try {
						Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(
				getSherlockActivity(),
				mPreProccessListener);
	}
	/**
	 * 按公司id查公司基本
	 * @param str
	 */
	private void getCompanyListFromServer(final String str){
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				// str is already the JSON of a ShopBean and is sent as the whole message, with no
				// CommPacket wrapper.
				NotificationService.getmXMPPManager().requestServerData(str, "GetCompanyList");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch(failType){
				case 101:
					Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				}
				// Only the loading view is hidden here; the pull indicator is left to the product
				// reply.
				if(loadingView != null){
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(
				getSherlockActivity(),
				mPreProccessListener);
	}
	/**
	 * 添加到购物车
	 */
	private void AddBuyShoppingCart(final String str){
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				// str is the serialized CommPacket built in the adapter's quantity callback. The
				// reply is handled under ADDBUYSHOPPINGCART_BACK_ACTION.
				NotificationService.getmXMPPManager().requestServerData(str, "AddBuyShoppingCart");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch(failType){
				case 101:
					Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getSherlockActivity().getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				}
				// Dismisses the progress dialog that was shown when the quantity was confirmed.
				if(mDialog != null){
					mDialog.dismiss();
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(
				getSherlockActivity(),
				mPreProccessListener);
	}
	
	
	/**
	 * 接收广播
	 */
	protected void startReceiver(){
		// Registers once per fragment; after that, receiver stays non-null.
		if(receiver == null){ 
			try {
			    IntentFilter localIntentFilter = new IntentFilter("com.minelin.cfb.GET_PRODUCT_LIST_BACK_ACTION");
			    localIntentFilter.addAction("com.minelin.cfb.GET_PRODUCT_LIST_SPECIFICATION_BACK_ACTION");
			    localIntentFilter.addAction("com.minelin.cfb.GET_PRODUCT_CATEGORY_BACK_ACTION");
			    localIntentFilter.addAction("com.minelin.cfb.GET_CATEGORY_BACK_ACTION");
			    localIntentFilter.addAction("com.minelin.cfb.FINDSECONDCATEGORY_BACK_ACTION");
			    localIntentFilter.addAction("com.minelin.cfb.QUERYRECOMMENDLIST_BACK_ACTION");
			    localIntentFilter.addAction("com.minelin.cfb.get_company_list_back_action");
			    localIntentFilter.addAction("com.minelin.cfb.GETADLIST_BACK_ACTION");
			    localIntentFilter.addAction("com.minelin.cfb.FINDPRODUCTLISTBYIDS_BACK_ACTION");
			    localIntentFilter.addAction("com.minelin.cfb.SHOWAD_BACK_ACTION");
			    localIntentFilter.addAction("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION");
			    
			    receiver = new MyReceiver();
			    // From Android 13 the receiver is registered as not exported, so only this app can
			    // deliver to it. On older versions, senders must hold
			    // TagUtil.REPLY_BROADCAST_PERMISSION.
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			    	getSherlockActivity().registerReceiver(receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
			    } else {
			    	getSherlockActivity().registerReceiver(receiver, localIntentFilter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 
	 * 取消广播接收 
	 * 
	 */ 
	protected void stopReceiver(){
		// Unregister errors, such as a receiver that was already removed, are caught and logged.
		if(receiver != null){
			try {
				getSherlockActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The add-to-cart button tapped last. The add-to-cart reply reads its window position as the
	 * animation's start, so it has to be set before the request is sent.
	 */
	private View mView;
	private int mGroupPosition =0;
	/**
	 * 接收广播
	 * 
	 */
	public class MyReceiver extends BroadcastReceiver {
		
		private Gson gson = null;
		
		/**
		 * Each action is matched in its own if block and applied only while isContinue is true, so
		 * a reply that arrives while paused is dropped rather than queued. An exception in any
		 * block is caught at the end, which also skips the remaining checks for that intent.
		 */
		@Override
		public void onReceive(Context arg0, Intent intent) {
			
			gson = new Gson();
			
			try {
				if("com.minelin.cfb.GET_PRODUCT_LIST_SPECIFICATION_BACK_ACTION".equals(intent.getAction()) && isContinue){
					// The loading view and pull indicator are cleared before parsing, so they end
					// even when the reply reports a failure.
					loadingView.setVisibility(View.GONE); 
					mPullToRefreshScrollView.onRefreshComplete();
					String code = intent.getStringExtra("ResultCode");
					
					CommPacket aCommPacket = gson.fromJson(intent.getStringExtra("GET_PRODUCT_LIST_SPECIFICATION_RESPONSE_MODEL"), CommPacket.class);
					if ("1".equals(aCommPacket.getIsSuccess())) {
						List<ProductBean> model=	gson.fromJson(aCommPacket.getSvcCont(), new TypeToken<List<ProductBean>>(){}.getType()); 
						// A non-empty page is appended to the shared list, or becomes the list
						// when none exists yet, and pageNo advances. For example, page 1 returning
						// 20 items sets pageNo to 2, and the next pull-up asks for page 2.
						if(model != null && model.size() > 0){
							if (mProductBeanList != null) {
								    
									mProductBeanList.addAll(model);
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}else {
										
										bindAdapterData(mProductBeanList);
									}
									pageNo++;

								}else{
									
									mProductBeanList = model;
									bindAdapterData(mProductBeanList);
									
									pageNo++;
								}
							}else{
								
								// An empty page shows the server-error toast for
								// SERVER_RESPONSE_ERROR. Otherwise the message depends on pageNo:
								// an empty first page reports no products, an empty later page
								// reports the end of the list, and pageNo is left unchanged.
								if("SERVER_RESPONSE_ERROR".equals(code)){
									Toast.makeText(getActivity(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
								}else{
									if(pageNo > 1){
										Toast.makeText(getActivity(), "已加载到底部", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(getActivity(), "商家暂无商品", Toast.LENGTH_SHORT).show();
									}
								}
							}						
					}
				}
				
				
										/*** 查询公司二级分类 ***/ 
				if("com.minelin.cfb.FINDSECONDCATEGORY_BACK_ACTION".equals(intent.getAction()) && isContinue){
					String code = intent.getStringExtra("ResultCode");
					if("1".equals(code)){
						
						String data = intent.getStringExtra("FINDSECONDCATEGORY_RESPONSE_MODEL"); 
						CommPacket commPacket = gson.fromJson(data,CommPacket.class);
						if ("1".equals(commPacket.getIsSuccess())) { 
							List<ProductCategoryBean> model =	gson.fromJson(commPacket.getSvcCont(),new TypeToken<List<ProductCategoryBean>>(){}.getType());
							Log.e(tag,"   分类接口返回"+model.get(0).getClassId());
							if(model != null && model.size() > 0){
								// Builds the strip with a first entry whose classId is empty, then
								// adds each category whose getNum value is not "0".
								List<ProductCategoryBean> allcategory = new ArrayList<ProductCategoryBean>();
								ProductCategoryBean pcb = new ProductCategoryBean();
								pcb.setTypeName("全部");
								pcb.setClassId("");
								allcategory.add(pcb);
								for(int i = 0 ;i<model.size();i++){
									if(!model.get(i).getNum().equals("0")){
										allcategory.add(model.get(i));	
									}	
								}
								// The strip is filled only when there are more than two entries,
								// that is, the first entry plus at least two non-empty categories.
								// Otherwise any earlier adapter stays in place.
								if(allcategory!=null && allcategory.size()>2){
								System.out.println("----------------------------------allcategory---"+allcategory.size());
								FenLeiAdapter fa = new FenLeiAdapter(getSherlockActivity(),(List<ProductCategoryBean>) allcategory);
								classification.setAdapter(fa);
								classification.setSelection(0);
								
								classification.setOnItemClickListener(new OnItemClickListener() 
								{
									@Override
									public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
										// Choosing a category restarts paging at page one in that
										// category. It also stores classId so pull-up loads stay
										// filtered. The listener captures allcategory, so
										// positions map to this reply's list.
										pageNo = 1;
										if (mProductBeanList != null)
											mProductBeanList.clear();

										if (adapter != null)
											adapter.notifyDataSetChanged();
										
										
										classId = allcategory.get(position).getClassId();
										
										getProductList(classId, null);
									}
								});
								}
							  }
						}
						
					}else if("SERVER_RESPONSE_ERROR".equals(code)){
					}
				}
				if("com.minelin.cfb.QUERYRECOMMENDLIST_BACK_ACTION".equals(intent.getAction()) && isContinue){
					String code = intent.getStringExtra("ResultCode");
					
					// A packet that is not successful shows an update-failed toast, and
					// SERVER_RESPONSE_ERROR in ResultCode shows the server-error toast.
					if("1".equals(code)){

						String responseString = intent.getStringExtra("QUERYCARINFOLIST_RESPONSE_MODEL"); 
						
						CommPacket commPacket = gson.fromJson(responseString,CommPacket.class);
						
						if ("1".equals(commPacket.getIsSuccess())) { 
							
							List<ProductBean> model =	gson.fromJson(commPacket.getSvcCont(),new TypeToken<List<ProductBean>>(){}.getType());
							if(model != null){
								int size = model.size();
							}
							
						}else {
							//更新失败
							Toast.makeText(getSherlockActivity().getApplicationContext(), "更新失败",Toast.LENGTH_SHORT).show();
						}
					}else if("SERVER_RESPONSE_ERROR".equals(code)){ //收到异常串码，提示
						Toast.makeText(getSherlockActivity().getApplicationContext(), getString(R.string.server_response_code_error),Toast.LENGTH_SHORT).show();
					}
				}
				
				
				/*******按公司ID查询公司基本信息接口*****/
				if("com.minelin.cfb.get_company_list_back_action".equals(intent.getAction()) && isContinue){
					
					if(loadingView !=null){
						loadingView.setVisibility(View.GONE);
					}
					String code = intent.getStringExtra("ResultCode");
					
					if("1".equals(code)){
						// This reply carries the CompanyBean as a serializable extra rather than
						// as JSON.
						if(intent.getSerializableExtra("get_company_list_response_model")!=null){
							aCompanyBean  = (CompanyBean) intent.getSerializableExtra("get_company_list_response_model");
							
							if(aCompanyBean!=null){
								if(aCompanyBean.getScore() != null){
									// For example, a score of 7.0 shows 3.5 stars and the text
									// "7.0"; a missing score shows 0 stars and "0.0".
									double score =aCompanyBean.getScore();
									// 评分换算为0到5
									ratingBar.setRating((float) score / 2);
									ratingBarTextView.setText(score + "");
								}else{
									ratingBar.setRating(0 );
									ratingBarTextView.setText("0.0");
								}
								
								try {
									// An empty or missing announcement shows placeholder text
									// instead.
									if(aCompanyBean!=null && !TextUtils.isEmpty(aCompanyBean.getAnnouncement())){
										shop_desc.setText(aCompanyBean.getAnnouncement());
									}else{
										shop_desc.setText("该商家暂无公告");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}else if("SERVER_RESPONSE_ERROR".equals(code)){ //收到异常串码，提示
						Toast.makeText(getActivity(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
				}
				
				/*******查询广告列表*****/
				if("com.minelin.cfb.SHOWAD_BACK_ACTION".equals(intent.getAction()) && isContinue){
					// showcount is zeroed first so the rotation stops moving the selection until a
					// valid list is installed.
					showcount=0;
					String code = intent.getStringExtra("ResultCode");
					if("1".equals(code)){
						gson= new Gson();
						AdList model;
						String data = intent.getStringExtra("SHOWAD_RESPONSE_MODEL");
						
						if(!TextUtils.isEmpty(data)){
							CommPacket commPacket = gson.fromJson(data, CommPacket.class);
							if ("1".equals(commPacket.getIsSuccess())) {
								model = gson.fromJson(commPacket.getSvcCont(), AdList.class);
								// The list is shown only when it is non-empty, its first entry is
								// non-null and the status matches the literal that showAd sends as
								// the ad position description.
								if(model.getListAd() != null && model.getListAd().size() > 0 && model.getListAd().get(0) != null){
									if("QMT".equals(model.getStatus())){
										if(model.getListAd() != null && model.getListAd().size() > 0){
											// Shows the ad strip again if the user closed it
											// earlier with iv_cancel.
											if(rl_ad.getVisibility() == View.GONE){
												rl_ad.setVisibility(View.VISIBLE);	
											}
											// Setting showcount lets the rotation run again over
											// this list's length.
											showcount = model.getListAd().size();
											NoticeAdapter na = new NoticeAdapter(getSherlockActivity(), R.layout.fragment_notice_item, model.getListAd());
											gallery_sc .setAdapter(na);

											iv_cancel.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													rl_ad.setVisibility(View.GONE);
												}
											});
										}	
								    }	
								}	    
							}
						}
					}
					
				}
				
				// Handles the single-product lookup started from an ad. It also zeroes showcount,
				// which stops the ad selection from changing until the next ad reply sets it
				// again.
				if("com.minelin.cfb.FINDPRODUCTLISTBYIDS_BACK_ACTION".equals(intent.getAction()) && isContinue){
					showcount=0;
					String code = intent.getStringExtra("ResultCode");
					if("1".equals(code)){
						Gson gson= new Gson();
						List<ProductBean> model;
						String data = intent.getStringExtra("FINDPRODUCTLISTBYIDS_RESPONSE_MODEL");
						
						if(!TextUtils.isEmpty(data)){
							CommPacket commPacket = gson.fromJson(data, CommPacket.class);
							if ("1".equals(commPacket.getIsSuccess())) {

								model = gson.fromJson(commPacket.getSvcCont(),new TypeToken<List<ProductBean>>(){}.getType());

								if(model != null && model.size() > 0){
									// Opens the goods list for the company of the first returned
									// product, with the company built from that product's company
									// id and name.
									CompanyBean cb = new CompanyBean();
									cb.setShopId(model.get(0).getCompanyId());
									cb.setName(model.get(0).getCompanyName());
									
									Intent i_goodlist = new Intent(getActivity(),GoodsListActivity.class);
									
									i_goodlist.putExtra("intent_obj", cb);
									i_goodlist.putExtra("productbean", model.get(0));	
									
									getSherlockActivity().startActivity(i_goodlist);
									
								}
							}
						}
					 
					}
				}
				
				if("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION".equals(intent.getAction()) && isContinue){
					String code = intent.getStringExtra("ResultCode");
					if("1".equals(code)){
						String data = intent.getStringExtra("ADDBUYSHOPPINGCART_BEAN");
						if(!TextUtils.isEmpty(data)){
							CommPacket commPacket = gson.fromJson(data, CommPacket.class);
							if ("1".equals(commPacket.getIsSuccess())) {
								// On success the progress dialog closes and an image flies from
								// the tapped button's window position toward the cart. A failed
								// packet or empty data shows the retry toast.
								mDialog.dismiss();
								
								 int[] start_location = new int[2];
							     mView.getLocationInWindow(start_location);
							     ImageView addToCartImageAnimView = new ImageView(getActivity());
							     addToCartImageAnimView.setImageResource(R.drawable.sign);
							     setAnim(addToCartImageAnimView, start_location);
								 Toast.makeText(getActivity(), "添加购物车成功", Toast.LENGTH_SHORT).show();
								 
							}else{
								Toast.makeText(getActivity(), "添加购物车失败,请重新添加", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(getActivity(), "添加购物车失败,请重新添加", Toast.LENGTH_SHORT).show();
						}
						
					}
						
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	} 
	
	/**
	 * 自定义广告
	 */
	public class NoticeAdapter extends ArrayAdapter<Ad> {
		List<Ad> mCompanyBeanList;
		private Context context;
		DisplayImageOptions options;
		
		private LayoutInflater layoutInflater; 
		private int mResourceId;
		
		/**
		 * Empties mCompanyBeanList, the list passed in by the ad reply, and then clears the
		 * ArrayAdapter.
		 */
		public void clear() {
			if (mCompanyBeanList != null) {
				mCompanyBeanList.clear();
			}
			super.clear();
		}

		public NoticeAdapter(Context context, int textViewResourceId,
				List<Ad> mCompanyBeanList) {
			super(context, textViewResourceId, mCompanyBeanList);

			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = textViewResourceId;
			
			this.mCompanyBeanList = mCompanyBeanList;
			// Ad images get their own options: memory cache only, with jiazai as the placeholder
			// while loading.
			options = new DisplayImageOptions.Builder().cacheInMemory().showStubImage(R.drawable.jiazai).build();
			this.context = context;
		}

		/**
		 * Inflates the ad row only when no view is reused, then loads the ad image and sets its
		 * click behaviour.
		 */
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId,null);
			}
			
			
			ImageView iv_ad = (ImageView) convertView.findViewById(R.id.iv_ad);
			
			final Ad cb = mCompanyBeanList.get(position);
			
			// Rows with no ad, or with an empty path, get no image load and no click listener from
			// this call.
			if(cb != null && !TextUtils.isEmpty(cb.getPath())){
				
				ImageLoader.getInstance().displayImage(cb.getPath(),iv_ad,options);
				
				iv_ad.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// A getJump of 0 opens the ad page when a URL is set. A getJump of 1 opens
						// products: several comma-separated ids open YCGoodActivity with the whole
						// ad, while a single id is looked up first. For example, "12,34" gives two
						// ids, and "12" gives one and calls findProductListByIds. Other values do
						// nothing.
						if(cb.getJump() == 0){
							if(!TextUtils.isEmpty(cb.getUrl())){
								Intent intent = new Intent(getSherlockActivity(),AboutADActivity.class);
								intent.putExtra("intent_obj",(Serializable) getItem(position));
								startActivity(intent);
								getSherlockActivity().overridePendingTransition(
										R.anim.translate_from_left_to_right_a,
										R.anim.translate_from_left_to_right_b);
								
							}
						}else if(cb.getJump() == 1){
							if(cb.getProductId() != null){
								
								String[] productIds = cb.getProductId().split(",");
								if(productIds.length > 1){
									
									Intent intent = new Intent(getSherlockActivity(),YCGoodActivity.class);
									intent.putExtra("intent_obj_AD",cb);
									startActivity(intent);
									getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
													R.anim.translate_from_left_to_right_b);
									
								}else if(productIds.length == 1){
									findProductListByIds(productIds);
								}								
							}	
						}	
					}
				});	
			}	
			return convertView;
		  }
	   }
	
	
	/**
	 * 按商品ID找商品信息集合
	 * @param productIds
	 */
	private void findProductListByIds(String[] productIds){
		 // Copies the ids into a list so Gson writes them as a JSON array, which becomes the
		 // service content.
		 List<String> list = new ArrayList<String>();
		 for(int i = 0; i < productIds.length; i++){
				list.add(productIds[i]);
			}
		
		// The packet is built once before preprocessing and serialized again when the request is
		// sent.
		final CommPacket  aCommPacket = new CommPacket();
		aCommPacket.setSvcCont(gson.toJson(list));
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().requestServerData(gson.toJson(aCommPacket), "FindProductListByIds");
			}

			@Override
			public void preProccessFailed(int failType) {
				try {
					switch(failType){
					case 101:
						Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
						break;
					case 102:
						Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
						break;
					}
					if(loadingView != null){
						loadingView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(
				getSherlockActivity(),
				mPreProccessListener);
	}
	
	/**
	 * 查询广告列表
	 */
	private void showAd(){
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			
			@Override
			public void preProccessDone() {
				CommPacket commPacket = new CommPacket();  
				
				// The ad position is identified by a fixed description literal and the shop id.
				// The ad reply's status is checked against the same literal.
				AdPosition ap = new AdPosition();
				ap.setDescription("QMT");
				ap.setCompanyId(mCompanyBean.getShopId());
				commPacket.setSvcCont(gson.toJson(ap));
				
				NotificationService.getmXMPPManager().requestServerData(gson.toJson(commPacket), "ShowAd"); 
			}
			
			@Override
			public void preProccessFailed(int failType) {
				switch(failType){
				case 101:
					try {
						Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 102:
					try {
						Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
			
		};
		mPreProccessListener.requestType = 0; 
		NotificationService.preProccess(getSherlockActivity(), mPreProccessListener);
	}
	
	
	
	/**
	 * 自定义购物车对话框
	 * @param context
	 * @param sb
	 * @param callback
	 */
	public void showCustomAlertDialog(final Context context,final ProductBean sb,
			final RespCallback callback) { 
		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.editviewdialog, null);
		    final EditText edt_num = (EditText)view.findViewById(R.id.edt_num);
		   
		    RelativeLayout rl_minus_sign = (RelativeLayout)view.findViewById(R.id.rl_minus_sign);
		    RelativeLayout rl_plus = (RelativeLayout)view.findViewById(R.id.rl_plus);
		    
		    Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
			Button btnSure = (Button) view.findViewById(R.id.btnSure);
			
			edt_num.setText(String.valueOf(1));
			
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.show();
            
            rl_minus_sign.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String text = edt_num.getText().toString().trim();
					// The minus button never goes below 1: "3" becomes 2, while "1" or an empty
					// field becomes 1.
					int count = TextUtils.isEmpty(text) ? 0 : Integer.valueOf(text);
					--count;
					if(count<=1){
						edt_num.setText(String.valueOf(1));
					}else{
						edt_num.setText(String.valueOf(count));
					}
				}
			});
            
           rl_plus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String text = edt_num.getText().toString().trim();
					// The plus button treats an empty field as 0, so it becomes 1, and "5" becomes
					// 6. This handler sets no upper limit.
					int count = TextUtils.isEmpty(text) ? 0 : Integer.valueOf(text);
					++count;
					
					edt_num.setText(String.valueOf(count));
				}

			});
            
            btnCancel.setOnClickListener(new OnClickListener() {
            	
            	@Override
            	public void onClick(View v) {
            		if (dialog != null) {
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
            				// The callback gets the raw text, and the caller converts it with
            				// Integer.valueOf. An empty or non-numeric entry therefore throws
            				// inside this try, and no cart request is sent.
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
	/**
	 * List adapter over the shared product list. getCount reads the list's size on every call, so
	 * rows added to mProductBeanList appear after notifyDataSetChanged.
	 */
	class SampleAdapter extends BaseAdapter {
        private Context ctx;
        private LayoutInflater inflater;
        List<ProductBean> mProductBean;
        
     
        public SampleAdapter(Context ctx,List<ProductBean> mCompanyBeanList) {
            this.ctx = ctx;
            this.mProductBean = mCompanyBeanList;
            inflater = LayoutInflater.from(ctx);
        }
        public void clear() {
			if (mProductBean != null) {
				mProductBean.clear();
			}
		}

        public int getCount() {
            return mProductBean.size();
        }

        public Object getItem(int position) {
            return mProductBean.get(position);
        }

        /**
         * Rows have no stable ids, so the position serves as the id.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
    		// Rows are reused: view lookups run once per inflated row and are kept in a ViewHolder
    		// through setTag.
    		if (convertView == null) {
    			convertView = inflater.inflate(R.layout.goods_list_item, null); 
    			holder = new ViewHolder();
    			holder.rView = convertView.findViewById(R.id.root_layout);
    			holder.name = (TextView) convertView.findViewById(R.id.name); 
    			
    			holder.desc = (TextView) convertView.findViewById(R.id.desc);
    			holder.stock = (TextView) convertView.findViewById(R.id.stock);
    			holder.now_price = (TextView) convertView.findViewById(R.id.now_price);
    			holder.reserve = (TextView) convertView.findViewById(R.id.reserve);
    			holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
    			holder.plus = (TextView) convertView.findViewById(R.id.image_plus);
    			
    			holder.goodsCount = (TextView) convertView.findViewById(R.id.goods_count);
    			
    			convertView.setTag(holder); 
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}
    		
    		final ProductBean cr = mProductBean.get(position);
    		if(cr != null){
    			// A path that is empty or ends in "null" is loaded as an empty URI. The options
    			// map that to no_image, so a reused row does not keep an old picture.
    			if (!TextUtils.isEmpty(cr.getImage()) && specitalImageLoader != null && !cr.getImage().endsWith("null")) {
					specitalImageLoader.displayImage(cr.getImage(),holder.imageView1,options);
				}else {
					specitalImageLoader.displayImage("", holder.imageView1,options);
				}
    			
    			holder.desc.setText("累计销售:"+ cr.getSales());
    			holder.name.setText(cr.getName());
    			holder.stock.setText("库存量:"+ cr.getStock());
    			// Only "1" and "2" change the reserve label; any other value keeps the text the
    			// row already had.
    			if("1".equals(cr.getpOrS())){
    				holder.reserve.setText("预定");
    			}else if("2".equals(cr.getpOrS())){
    				holder.reserve.setText("预约");
    			}
    			
    			// now_price shows getCost struck through, and goodsCount shows getPrice; both are
    			// formatted by MTool.doubleFormat.
    			holder.now_price.setText("￥"+ MTool.doubleFormat(""+cr.getCost()));
    			holder.now_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中间添加横线
    			holder.goodsCount.setText("￥"+ MTool.doubleFormat(""+cr.getPrice()));
    			
    			holder.plus.setEnabled(true);
    			
    			try {
    				// Empty getNum and getStock values count as 0. When getNum is at least the
    				// stock, the add button is disabled and relabelled and the reserve button is
    				// hidden. For example, getNum "3" with stock "3" disables it, while an empty
    				// getNum with stock "5" enables it. A parse failure is caught and leaves the
    				// button enabled as set above.
    				String pType = TextUtils.isEmpty(cr.getNum())?"0":cr.getNum();
    				int num = Integer.valueOf(pType);
    				
    				String km = TextUtils.isEmpty(cr.getStock())?"0":cr.getStock();
    				int count = Integer.valueOf(km);
    				if(num >= count){
    					holder.plus.setBackgroundResource(R.drawable.ku_cun);
    					holder.plus.setText("库存不足");
    					holder.plus.setEnabled(false);
    					holder.reserve.setVisibility(View.GONE);
    				}else{
    					holder.plus.setBackgroundResource(R.drawable.blue_side_box);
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
						// Reserving needs a login; without one, the login screen opens after the
						// toast.
						if(!MyApplication.getInstance().isLoginSuccess()){
							Toast.makeText(getSherlockActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(getSherlockActivity(), LoginRegisterActivity.class);
							startActivity(intent);
							getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
									R.anim.translate_from_left_to_right_b);
						}else{
							Intent intent1 = new Intent(getSherlockActivity(), ServiceReserve.class);
							intent1.putExtra("aProductBean", cr);
							intent1.putExtra("aCompanyBean", mCompanyBean);
							startActivity(intent1);
							getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
									R.anim.translate_from_left_to_right_b);
						}
					}
				});
    			
    			holder.plus.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!MyApplication.getInstance().isLoginSuccess()){
							Toast.makeText(getSherlockActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(getSherlockActivity(), LoginRegisterActivity.class);
							startActivity(intent);
							getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
									R.anim.translate_from_left_to_right_b);
						}else{
							// mView is recorded before the dialog opens, so the add-to-cart reply
							// can start its animation from this button.
							mView = v;
							showCustomAlertDialog(ctx, cr, new RespCallback() {
								
								@Override
								public void onFinished(Object object) {
									mDialog.show();
									
									// The cart request names the logged-in user, this shop, the
									// product and the confirmed quantity.
									ShoppingCartParam scp = new ShoppingCartParam();
									scp.setUserId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
									scp.setShopId(mCompanyBean.getShopId());
									scp.setProductId(cr.getProductId());
									scp.setNum(Integer.valueOf(object.toString()));
									
									CommPacket aCommPacket = new CommPacket();
									aCommPacket.setSvcCont(gson.toJson(scp));
									String	jsons =gson.toJson(aCommPacket);
									AddBuyShoppingCart(jsons);
								}
							});
						}
					}
				});
    			
    			// Tapping the row opens product details with the product and a MerchantBean for
    			// the shop.
    			holder.rView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getSherlockActivity(), GoodsDetailsActivity.class);
						MerchantBean bean = new MerchantBean();
						bean.setName(mCompanyBean.getName());
						bean.setShopId(mCompanyBean.getShopId());
						    intent.putExtra("intent_obj_GoodsDetails", cr);
						    intent.putExtra("intent_company", bean);
						    startActivity(intent);
						    getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
									R.anim.translate_from_left_to_right_b);
					}
				});
    		
    		}
            return convertView;
        }
        /**
         * Holds a row's child views so getView can skip findViewById on reused rows.
         */
        private class ViewHolder {
        	TextView name;
        	TextView desc;
        	TextView stock;
        	TextView now_price;
        	TextView reserve;
        	ImageView imageView1;
        	TextView plus;
        	TextView goodsCount;
        	View rView;
    	}
    }
}
