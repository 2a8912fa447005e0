/*
 * Shows one merchant's product and runs its buy-now and add-to-cart flows over the app's server
 * messaging. onCreate reads the product and merchant from the launching intent, asks for the
 * product detail and registers MyReceiver. Each server call first goes through
 * NotificationService.preProccess, whose done callback sends a JSON CommPacket under a request
 * name; the replies come back later as broadcasts that MyReceiver sorts by action. The detail
 * reply fills mProductdetail, which the buy-now and cart handlers then read, so those buttons
 * depend on that reply having arrived. Quantities come from showCustomAlertDialog through a
 * RespCallback, and buy-now ends in a ComValidation request whose reply opens the order
 * confirmation screen.
 */
package com.minelin.cfb.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.AddStorageBean;
import cn.com.honor.cy.bean.AreaBook;
import cn.com.honor.cy.bean.ConfigBean;
import cn.com.honor.cy.bean.ProductBean;
import cn.com.honor.cy.bean.ReqProductdetail;
import cn.com.honor.cy.bean.dto.CommodityReviewBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.dto.MerchantBean;
import cn.dorbebex.cy.bean.entity.Order;
import cn.dorbebex.cy.bean.entity.OrderItem;
import cn.dorbebex.cy.bean.entity.OrderParent;
import cn.dorbebex.cy.bean.entity.RespPriceCheckingBuy;
import cn.dorbebex.cy.bean.entity.ShoppingCartParam;
import cn.dorbebex.cy.bean.entity.ShoppingCartResult;
import cn.dorbebex.cy.bean.entity.Specification;
import cn.dorbebex.cy.bean.entity.SpecificationValue;
import cn.dorbebex.cy.bean.order.OrderItemBean;
import cn.dorbebex.cy.bean.order.OrderManagerBean;
import cn.dorbebex.cy.bean.order.OrderSetBean;
import cn.dorbebex.cy.bean.order.ShippingBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minelin.cfb.R;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.widget.MListView;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.util.TagUtil;
import com.minelin.cfb.xmpp.util.Tools;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity state is shared between click handlers, preProccess callbacks and MyReceiver; the
 * receiver runs on the main thread, so these fields are read and written there.
 */
public class BGoodsDetailsActivity extends BaseFlingRightActivity {
	public static final String tag = BGoodsDetailsActivity.class
			.getSimpleName();
	/**
	 * Bundle key under which onSaveInstanceState stores the pager's current page.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	TextView proShortDesc;
	TextView nowPrice;
	TextView oldPrice;
	TextView proName;
	TextView phone;
	TextView guige;
	TextView yhpj;
	TextView radio0;
	TextView shop_name;
	Button Bt_add_shop;
	Button enter_shop_car;
	Button buy_now;
	LinearLayout ll_edit;
	LinearLayout ll_price;
	private CheckCommentsAdapter check_adapter;
	private List<CommodityReviewBean> goods_list = null;
	private MListView mlistview;
	private WebSettings webSettings;
	RadioButton wuliupeis;
	RadioButton daodianziqu;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private RadioButton radioButton4;
	RadioGroup radioGroup;
	ImageView addadr;
	TextView tv_s_price;
	TextView tv_y_price;
	TextView tv_price;
	TextView tv_yh_price;
	TextView tv_zj_price;
	ImageView tuan;
	TextView edt_num1;
	RelativeLayout rl_plus;
	RelativeLayout rl_minus_sign;
	TextView bt_cancel;
	TextView bt_next;
	RelativeLayout rl_goods_paramter;
	TextView et_address;
	/**
	 * Delivery choice sent as the order's distribution: a tap on daodianziqu sets "1" and a tap on
	 * wuliupeis sets "0". isFeliveryInfo rejects an empty value, and the price-check reply hides
	 * the freight line when it is "1".
	 */
	private String str_productFlag;
	TextView et_name;
	TextView et_number;
	TextView tv_address;
	TextView tv_name;
	TextView tv_number;
	TextView tv_p_name;
	TextView tv_kucun;
	TextView tv_price1;
	TextView shangpinmingcheng;
	TextView tv2;
	ImageView iv_pic2;
	/**
	 * Product passed in the intent; its product id is the key for the first detail request and for
	 * the popup's cart request.
	 */
	ProductBean mProductBean;
	ReqProductdetail mReqProductdetail;
	/**
	 * Detail returned by the GetProductdetailsSpecification reply. It stays null until a
	 * successful reply, and buy-now, add-to-cart and listOrder all read it.
	 */
	AddStorageBean mProductdetail;
	/**
	 * Product id chosen on SpecificationListActivity (request 214); a non-null id reloads the
	 * details for that product.
	 */
	String prd_id;
	List<Specification> list1;
	List<SpecificationValue> list2;
	ViewPager pager;
	private View mView;
	private View customView;
	private ProgressDialog mDialog;
	/**
	 * Specification groups from the detail reply; bindData replaces this list and passes it
	 * serialized to SpecificationListActivity.
	 */
	private List<List<Specification>> specificationValues;
	Specification sf;
	/**
	 * Delivery address used by listOrder. It is set from the address-query reply or from the
	 * address picker result (request 10007), and listOrder needs it to be non-null.
	 */
	private AreaBook ab;
	private WebView mWebView;
	public static Integer RADIO = 1;
	private PullToRefreshScrollView mPullToRefreshScrollView;// 大容器
	private ScrollView mScrollView;
	private TextView pageCountTextView = null;
	private View loadingView = null;
	private View rootView = null;
	private int pageIndex = 1;
	private int pageSize = 200;
    private ImageView imageView = null;

	ImageLoader specitalImageLoader = null;
	/**
	 * Single-element URL array, so the page counter reads "1/1"; its length is the total shown by
	 * setIntentValue and MyPageChangeListener.
	 */
	final String[] imageUrls = {""};

	/**
	 * Display options built once in initImageLoaderOptions and shared by every displayImage call
	 * in this class, including the adapters.
	 */
	DisplayImageOptions options = null;

	/** 公司 **/
	private MerchantBean mCompanyBean = null;

	/**
	 * Goods-parameter popup created by showPopupWindow; the order replies dismiss it when it
	 * exists.
	 */
	private PopupWindow mPopWindow = null;
	/**
	 * Set to true by onActivityResult when a result is cancelled or the address picker returns
	 * "true" for "norefresh".
	 */
	private Boolean norefresh = false;
	/**
	 * Order container for addOrderForm. The price-check reply stores the total price here, so a
	 * submit needs a successful price check first. pricechecking builds its own local OrderParent
	 * and does not touch this one.
	 */
	OrderParent mOrderParent = new OrderParent();
	private List<ShoppingCartResult> shopingcart_list = null;
	/**
	 * Receives the total amount from a successful price-check reply.
	 */
	Order order = new Order();
	/**
	 * Null until startReceiver registers it; the null check there stops a second registration.
	 */
	private MyReceiver receiver = null;
	/** True from this screen's own ComValidation until it is paused: the cart's replies are not for it. */
	private boolean isContinue = false;
	/**
	 * Read by showPopupWindow and the popup's next button. "not" hides the address fields and
	 * makes next add to cart; "now" makes next run the delivery checks and pricing; any other
	 * value, null included, makes next do nothing.
	 */
	private String buy_now_or_not;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The inflated root is kept so the popup can be anchored to it with showAtLocation.
		rootView = LayoutInflater.from(this).inflate(R.layout.goods_details_new,
				null);
		setContentView(rootView);
		specificationValues = new ArrayList<List<Specification>>();
		getSupportActionBar().setTitle("商品详情");

		// Progress dialog shown by the buy-now callback and dismissed only by the ComValidation
		// reply handler.
		mDialog = new ProgressDialog(this);
		mDialog.setTitle("请等待");
		mDialog.setMessage("加载中，请等待...");
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(true);

		// Must run before proName.setText below and before initPullRefreshScrollView, because it
		// assigns the view fields they use.
		bindViews();
		Log.e("eeeeeeee", "________________________________");
		initPullRefreshScrollView();
		mReqProductdetail = new ReqProductdetail();
		try {
			mProductBean = (ProductBean) getIntent().getSerializableExtra(
					"intent_obj_GoodsDetails");
			mCompanyBean = (MerchantBean) getIntent().getSerializableExtra(
					"intent_company");
			// Both extras are required, and so are a product id and a shop id. Without them the
			// screen toasts, finishes and returns, so no request is sent and no receiver is
			// registered.
			if (mProductBean == null
					|| TextUtils.isEmpty(mProductBean.getProductId())
					|| mCompanyBean == null
					|| TextUtils.isEmpty(mCompanyBean.getShopId())) {
				toastShort("暂无商品详情");
				finish();
				return;
			}
			proName.setText(mCompanyBean.getName());
			mReqProductdetail.setCommodityId(mProductBean.getProductId());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The loader is fetched here, before any reply can reach bindData, which displays the big
		// image with it.
		specitalImageLoader = ImageLoader.getInstance();
		initImageLoaderOptions();

		pageCountTextView = (TextView) findViewById(R.id.image_position_tv);
		// Sends the first detail request with the intent's product id; the result arrives later as
		// a broadcast handled in MyReceiver.
		getGoodsDetails(mProductBean.getProductId());
		startReceiver();
	}

    /**
     * The same no_image drawable serves as stub, empty-URI and failure image; bitmaps are cached
     * in memory and on disk and decoded as RGB_565 at the exact target size.
     */
    private void initImageLoaderOptions() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_image)
				.showImageForEmptyUri(R.drawable.no_image)
				.showImageOnFail(R.drawable.no_image).resetViewBeforeLoading()
				.cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.displayer(new SimpleBitmapDisplayer()).build();
	}

    /**
     * Sets the counter to "1/N"; with the one-element imageUrls it shows "1/1". If the counter
     * view is missing, the exception is caught and a toast is shown.
     */
    private void setIntentValue() {
		try {
			pageCountTextView.setText("1/" + imageUrls.length);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "暂无大图", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Finds the main layout's views, sets their starting visibility and attaches the click
	 * handlers. Every purchase button first checks the login state and sends a logged-out user to
	 * the login screen.
	 */
	private void bindViews() {
		loadingView = this.findViewById(R.id.loading_view);
		imageView = (ImageView) this.findViewById(R.id.image_view);
		nowPrice = (TextView) findViewById(R.id.now_price);
		oldPrice = (TextView) findViewById(R.id.old_price);
		proName = (TextView) findViewById(R.id.name);
		proShortDesc = (TextView) findViewById(R.id.desc);
		phone = (TextView) findViewById(R.id.phone);
		guige = (TextView) findViewById(R.id.guige);
		yhpj = (TextView) findViewById(R.id.yhpj);
		Bt_add_shop = (Button) findViewById(R.id.Bt_add_shop);
		enter_shop_car = (Button) findViewById(R.id.enter_shop_car);
		buy_now = (Button) findViewById(R.id.buy_now);

		mlistview = (MListView) findViewById(R.id.lv_listview);
		radio0 = (TextView) findViewById(R.id.radio0);
		radioButton2 = (RadioButton) findViewById(R.id.radio1);
		radioButton3 = (RadioButton) findViewById(R.id.radio2);
		radioButton4 = (RadioButton) findViewById(R.id.radio3);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// Starting state: review list shown, radio group and review label hidden.
		mlistview.setVisibility(View.VISIBLE);
		radioGroup.setVisibility(View.GONE);
		yhpj.setVisibility(View.GONE);

		// Tapping the merchant name opens that merchant's goods list with CLEAR_TOP and closes
		// this screen.
		proName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent();
				intent1.setClass(BGoodsDetailsActivity.this,
						GoodsListActivityNew.class);
				intent1.putExtra("intent_obj", mCompanyBean);
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent1);
				finish();
			}
		});
		
		// Opens the text detail screen for the same product bean that was passed in.
		radio0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BGoodsDetailsActivity.this,
						TextDetailActivity.class);
				intent.putExtra("intent_obj_GoodsDetails", mProductBean);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			}
		});

		// Buy-now: when logged in, a quantity dialog opens, and its callback builds an
		// OrderSetBean holding one order with one item and hands it to jiaGeYanSuan.
		buy_now.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MyApplication.getInstance().isLoginSuccess()) {
					Toast.makeText(getApplicationContext(), R.string.un_login,
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(BGoodsDetailsActivity.this,
							LoginRegisterActivity.class);
					startActivity(intent);
					overridePendingTransition(
							R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
				}else{					
				showCustomAlertDialog(BGoodsDetailsActivity.this, null,
						new RespCallback() {

							@Override
							public void onFinished(Object object) {
								// The dialog stays up until the ComValidation reply handler
								// dismisses it.
								BGoodsDetailsActivity.this.mDialog.show();
								OrderSetBean an = new OrderSetBean();
								List<OrderManagerBean> mOrderManager_list = new ArrayList<OrderManagerBean>();
								OrderManagerBean orderManagerBean = new OrderManagerBean();
								List<OrderItemBean> itemBeans = new ArrayList<OrderItemBean>();
								OrderItemBean mOrderItemBean = new OrderItemBean();
								// These reads need mProductdetail, which only a successful detail
								// reply sets.
								mOrderItemBean
										.setFullName(mProductdetail.getName());
								mOrderItemBean.setPrice(BigDecimal
										.valueOf(mProductdetail.getPrice()));
								// object is the quantity text the dialog already checked is at
								// least 1; for "3", both the item quantity and the order's product
								// count become 3.
								mOrderItemBean.setQuantity(Integer
										.valueOf(object.toString()));
								mOrderItemBean.setProduct(Integer
										.valueOf(mProductdetail.getBaseId()));

								mOrderItemBean.setImageAddress(mProductdetail
										.getBigimg());

								itemBeans.add(mOrderItemBean);
								// The member id is stored as text and parsed here; Integer.valueOf
								// throws NumberFormatException if it is not numeric.
								orderManagerBean
										.setMemberId(Integer.valueOf(MyApplication
												.getInstance().getCacheBean()
												.getLoginResult()
												.getMemberResult().getUserId()));
								orderManagerBean.setOrderType("1");
								orderManagerBean.setCompanyName(mCompanyBean.getName());
								orderManagerBean.setCompanyId(Integer.valueOf(mCompanyBean.getShopId()));
								orderManagerBean.setBusinessId(1);
								orderManagerBean.setOrderItemList(itemBeans);
								orderManagerBean.setProductCount(Integer
										.valueOf(object.toString()));
								mOrderManager_list.add(orderManagerBean);
								an.setOrderList(mOrderManager_list);						
								// Every shipping field gets the same placeholder text; this path
								// collects no address.
								ShippingBean shippingBean = new ShippingBean();
								shippingBean.setAddress("无");
								shippingBean.setName1("无");
								shippingBean.setName2("无");
								shippingBean.setName3("无");
								shippingBean.setPhone("无");
								shippingBean.setConsignee("无");	
								an.setShipping(shippingBean);
								jiaGeYanSuan(an);
							}
						});
				}
			}
		});

		// Add-to-cart: after the login check, the chosen quantity is sent with the detail's base
		// id as product id, not the intent's product id.
		Bt_add_shop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MyApplication.getInstance().isLoginSuccess()) {
					Toast.makeText(getApplicationContext(), R.string.un_login,
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(BGoodsDetailsActivity.this,
							LoginRegisterActivity.class);
					startActivity(intent);
					overridePendingTransition(
							R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
				} else {
					mView = v;
					ProductBean cr = mProductBean;
					showCustomAlertDialog(BGoodsDetailsActivity.this, cr,
							new RespCallback() {

								@Override
								public void onFinished(Object object) {
									Gson gson = new Gson();
									ShoppingCartParam scp = new ShoppingCartParam();
									scp.setUserId(MyApplication.getInstance()
											.getCacheBean().getLoginResult()
											.getMemberResult().getUserId());
									scp.setShopId(mCompanyBean.getShopId());
									scp.setProductId(mProductdetail
											.getBaseId());

									scp.setNum(Integer.valueOf(object.toString()));
									CommPacket aCommPacket = new CommPacket();
									// svcCont holds the parameter already serialized to JSON, and
									// the packet is serialized again, so the payload is a JSON
									// string inside JSON.
									aCommPacket.setSvcCont(gson.toJson(scp));
									String jsonString = gson
											.toJson(aCommPacket);
									addShoppingCart(jsonString);

								}
							});
				}
			}
		});

		// Opens the cart screen for this merchant, with the "jump" extra and CLEAR_TOP.
		enter_shop_car.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MyApplication.getInstance().isLoginSuccess()) {
					Toast.makeText(getApplicationContext(), R.string.un_login,
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(BGoodsDetailsActivity.this,
							LoginRegisterActivity.class);
					startActivity(intent);
					overridePendingTransition(
							R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
				} else {
					Intent intent = new Intent(BGoodsDetailsActivity.this,
							NewMyPackageActivity.class);
					intent.putExtra("intent_companybean", mCompanyBean);
					intent.putExtra("jump", "jump");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(
							R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
				}
			}
		});
	}

	/**
	 * Sends the buy-now order for server validation. isContinue is set before sending so
	 * MyReceiver accepts the ComValidation reply; onPause clears it again.
	 */
	private void jiaGeYanSuan(final OrderSetBean orderSetBean) {
		isContinue = true;
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				CommPacket commPacket = new CommPacket();
				commPacket
						.setSvcCont(new Gson().toJson(orderSetBean));
				NotificationService
						.getmXMPPManager()
						.requestServerData(
								new Gson().toJson(commPacket),
								"ComValidation");
			}

			@Override
			public void preProccessFailed(int failType) {
				// Failure type 101 shows the network toast and 102 the login-failed toast; any
				// other type is silent.
				switch (failType) {
				case 101:
					Toast.makeText(
							BGoodsDetailsActivity.this,
							R.string.network_conn_failed,
							Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(
							BGoodsDetailsActivity.this,
							R.string.xmpp_login_failed,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(
					BGoodsDetailsActivity.this,
				mPreProccessListener);
	}

	/**
	 * Sets labels for both pull directions and then switches the mode to DISABLED, so neither pull
	 * gesture is active and the refresh listener only logs.
	 */
	private void initPullRefreshScrollView() {
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mPullToRefreshScrollView);
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		//这里更改我们的scrollview上拉和下拉时的文字提示
		ILoadingLayout startLabels = mPullToRefreshScrollView
				.getLoadingLayoutProxy(false, true);
		startLabels.setPullLabel("上拉加载...");
		startLabels.setRefreshingLabel("正在加载...");// 刷新时
		startLabels.setReleaseLabel("松开加载更多...");

		ILoadingLayout endLabels = mPullToRefreshScrollView
				.getLoadingLayoutProxy(true, false);
		endLabels.setPullLabel("下拉刷新...");
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("松开刷新请求...");
		// 关闭上拉和下拉
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							final PullToRefreshBase<ScrollView> refreshView) {
						Log.d(tag, ":::: onRefresh");
					}
				});
		// The inner ScrollView that the pull-to-refresh wrapper hosts.
		mScrollView = mPullToRefreshScrollView.getRefreshableView();
	}



	/**
	 * Builds the goods-parameter popup: it rereads the intent extras, binds the popup views to
	 * fields, fills in price, stock, name and image, attaches listeners and shows the popup at the
	 * bottom of rootView. An exception anywhere is printed, and the popup is then not shown if the
	 * failure came before showAtLocation.
	 */
	private void showPopupWindow() {
		try {
			mProductBean = (ProductBean) getIntent().getSerializableExtra(
					"intent_obj_GoodsDetails");
			mCompanyBean = (MerchantBean) getIntent().getSerializableExtra(
					"intent_company");
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.goods_parameter, null);
			mPopWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,// 宽度
					LayoutParams.WRAP_CONTENT, false);

			et_address = (TextView) view.findViewById(R.id.et_address);
			et_name = (TextView) view.findViewById(R.id.et_name);
			et_number = (TextView) view.findViewById(R.id.et_number);
			tv_address = (TextView) view.findViewById(R.id.tv_address);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_number = (TextView) view.findViewById(R.id.tv_number);
			tv2 = ((TextView) view.findViewById(R.id.tv2));
			tv2.getPaint().setFakeBoldText(true);
			addadr = (ImageView) view.findViewById(R.id.addadr);
			iv_pic2 = ((ImageView) view.findViewById(R.id.iv_pic2));
			tv_price = (TextView) view.findViewById(R.id.tv_price);
			tv_price1 = (TextView) view.findViewById(R.id.tv_price1);
			tv_kucun = (TextView) view.findViewById(R.id.tv_kucun);
			tv_p_name = (TextView) view.findViewById(R.id.tv_p_name);
			daodianziqu = (RadioButton) view.findViewById(R.id.daodianziqu);
			wuliupeis = (RadioButton) view.findViewById(R.id.wuliupeis);
			edt_num1 = (TextView) view.findViewById(R.id.edt_num);
			tv_s_price = (TextView) view.findViewById(R.id.tv_s_price);
			tv_y_price = (TextView) view.findViewById(R.id.tv_y_price);
			tv_zj_price = (TextView) view.findViewById(R.id.tv_zj_price);
			tv_yh_price = (TextView) view.findViewById(R.id.tv_yh_price);
			tuan = (ImageView) view.findViewById(R.id.tuan);
			bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
			bt_next = (TextView) view.findViewById(R.id.bt_next);
			ll_price = (LinearLayout) view.findViewById(R.id.ll_price);
			rl_goods_paramter = (RelativeLayout) view
					.findViewById(R.id.rl_goods_paramter);
			ll_edit = (LinearLayout) view.findViewById(R.id.ll_edit);
			// Must follow the view lookups, because it attaches listeners to bt_cancel and
			// bt_next.
			popListener();
			// setChecked does not run the click listeners below, so str_productFlag keeps its
			// current value until the user taps an option.
			daodianziqu.setChecked(true);
			tv_price1
					.setText("￥"
							+ MTool.doubleFormat(mProductBean.getPrice() + ""));
			tv_kucun.setText("库存：" + mProductBean.getStock());
			tv_p_name.setText(mProductBean.getName());
			specitalImageLoader.displayImage(mProductBean.getImage(), iv_pic2,
					options);
			// For the cart path, the address, name and phone rows and the add-address icon are
			// hidden.
			if ("not".equals(buy_now_or_not)) {
				et_address.setVisibility(View.GONE);
				addadr.setVisibility(View.GONE);
				et_name.setVisibility(View.GONE);
				et_number.setVisibility(View.GONE);
				tv_address.setVisibility(View.GONE);
				tv_name.setVisibility(View.GONE);
				tv_number.setVisibility(View.GONE);
			}
			if (daodianziqu != null) {
				daodianziqu.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						str_productFlag = "1";
					}
				});
			}
			// Opens the address picker with request code 10007; onActivityResult puts the chosen
			// address into ab and the popup fields.
			addadr.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(BGoodsDetailsActivity.this,
							AddressListActivity.class);
					i.putExtra("flag", "cart");
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(i, 10007);
					overridePendingTransition(
							R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);

				}
			});
			if (wuliupeis != null) {

				wuliupeis.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						str_productFlag = "0";
					}
				});

				// The quantity row opens the same quantity dialog and writes the chosen number
				// into edt_num1, which listOrder and the cart path read.
				ll_edit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mView = v;
						ProductBean cr = mProductBean;
						showCustomAlertDialog(BGoodsDetailsActivity.this, cr,
								new RespCallback() {

									@Override
									public void onFinished(Object object) {
										edt_num1.setText(object.toString());
									}
								});
					}
				});

			}
			// A background drawable together with outside-touchable lets a touch outside the popup
			// dismiss it.
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);
			mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Cancel only dismisses the popup. Next either adds to cart or moves through the two-step buy:
	 * first a price check, then submission.
	 */
	private void popListener() {
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopWindow != null) {
					mPopWindow.dismiss();
				}
			}
		});
		bt_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cart path: uses the intent's product id and the popup quantity; "2" in edt_num1
				// becomes num 2.
				if ("not".equals(buy_now_or_not)) {
					Gson gson = new Gson();
					ShoppingCartParam scp = new ShoppingCartParam();
					scp.setUserId(MyApplication.getInstance().getCacheBean()
							.getLoginResult().getMemberResult().getUserId());
					scp.setShopId(mCompanyBean.getShopId());
					scp.setProductId(mProductBean.getProductId());

					scp.setNum(Integer.valueOf(edt_num1.getText().toString()
							.trim()));
					CommPacket aCommPacket = new CommPacket();
					aCommPacket.setSvcCont(gson.toJson(scp));
					String jsonString = gson.toJson(aCommPacket);
					addShoppingCart(jsonString);

				} else if ("now".equals(buy_now_or_not)) {
					if (isFeliveryInfo()) {
						if (!TextUtils.isEmpty(tv_price.getText().toString()
								.trim())) {
							MTool.showAlertDialog(BGoodsDetailsActivity.this,
									"温馨提示", "确认提交订单？",
									new RespCallback() {

										@Override
										public void onFinished(Object object) {
											addOrderForm();
										}
									});
						} else {
							pricechecking();
						}
					}
				}
			}
		});
	}

	/**
	 * Asks the server for the member's default address (isDefault true) under "FindAddress". The
	 * receiver's address-query branch takes the first record of a list reply into ab.
	 */
	private void FindAdd() {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				CommPacket commPacket = new CommPacket();
				AreaBook ab = new AreaBook();
				ab.setMemberId(MyApplication.getInstance().getCacheBean()
						.getLoginResult().getMemberResult().getUserId());
				ab.setIsDefault(true);
				commPacket.setSvcCont(new Gson().toJson(ab));
				NotificationService
						.getmXMPPManager()
						.requestServerData(
								new Gson().toJson(commPacket),
								"FindAddress");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(
							BGoodsDetailsActivity.this.getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(
							BGoodsDetailsActivity.this.getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(
				BGoodsDetailsActivity.this,
				mPreProccessListener);
	}

	/**
	 * Builds the order list from mCompanyBean, ab, mProductdetail and the popup quantity. It
	 * returns an empty list when mCompanyBean is null, and it needs ab and a non-null product
	 * flag.
	 */
	@SuppressWarnings("null")
	private List<Order> listOrder() {
		List<Order> aOrderList = new ArrayList<Order>();
		List<Order> aOrderList1 = new ArrayList<Order>();
		if (mCompanyBean != null) {
			Order aOrder = new Order();
			aOrder.setMember(MyApplication.getInstance().getCacheBean()
					.getLoginResult().getMemberResult().getUserId());
			aOrder.setCompany_id(mCompanyBean.getShopId());
			aOrder.setArea(ab.getAreaId2());
			aOrder.setOrder_status("1");
			aOrder.setConsignee(ab.getName());

			aOrder.setPhone(ab.getPhone());
			aOrder.setAddress(new StringBuilder().append(ab.getName1())
					.append(ab.getName2()).append(ab.getName3())
					.append(ab.getAddr()).toString());
			aOrder.setArea_name(ab.getName2());
			aOrder.setPsflag("1");
			List<OrderItem> aListOrderItem = new ArrayList<OrderItem>();

			// Flag "1" puts the item on aOrder with psflag "1". Flag "2" builds a separate order
			// o1 with psflag "2" and puts the item there. Any other flag adds no item.
			if (!TextUtils.isEmpty(mProductdetail.getProductFlag().toString())) {
				if (mProductdetail.getProductFlag().toString().equals("1")) {

					OrderItem aOrderItem = new OrderItem();
					aOrderItem.setQuantity(edt_num1.getText().toString().trim());
					aOrderItem.setProduct(mProductdetail.getBaseId());
					aOrderItem.setPrice(mProductdetail.getPrice() + "");
					aOrderItem.setName(mProductdetail.getHomeName());
					aListOrderItem.add(aOrderItem);
				} else if (mProductdetail.getProductFlag().toString()
						.equals("2")) {
					Order o1 = new Order();
					o1.setMember(MyApplication.getInstance().getCacheBean()
							.getLoginResult().getMemberResult().getUserId());
					o1.setCompany_id(mCompanyBean.getShopId());
					o1.setArea(ab.getAreaId2());
					o1.setOrder_status("1");
					o1.setConsignee(ab.getName());

					o1.setPhone(ab.getPhone());
					o1.setAddress(new StringBuilder().append(ab.getName1())
							.append(ab.getName2()).append(ab.getName3())
							.append(ab.getAddr()).toString());
					o1.setArea_name(ab.getName2());
					o1.setPsflag("2");
					List<OrderItem> aListOrderItem1 = new ArrayList<OrderItem>();

					OrderItem aOrderItem = new OrderItem();
					aOrderItem.setQuantity(edt_num1.getText().toString().trim());
					aOrderItem.setProduct(mProductdetail.getBaseId());
					aOrderItem.setPrice(mProductdetail.getPrice() + "");
					aOrderItem.setName(mProductdetail.getHomeName());
					aListOrderItem1.add(aOrderItem);
					o1.setList(aListOrderItem1);
					aOrderList1.add(o1);
					
				}
			}

			// aOrder gets a list only when the flag-"1" branch added an item; the check below then
			// keeps aOrder only if it has a company id and a list.
			if (aListOrderItem.size() > 0)
				aOrder.setList(aListOrderItem);
			if (aOrder.getCompany_id() != null && aOrder.getList() != null) {
				aOrderList.add(aOrder);
			}
		}
		// Appends the separate flag-"2" orders after aOrder, so flag "2" yields only o1.
		if (aOrderList1 != null && aOrderList1.size() > 0) {
			aOrderList.addAll(aOrderList1);
		}
		return aOrderList;
	}

	/**
	 * Serializes a fresh OrderParent at call time, holding the orders, member id and delivery
	 * flag, then sends it as "BuyerPriceChecking" once preProccess succeeds. Changes made after
	 * this call do not reach the request.
	 */
	private void pricechecking() {
		OrderParent mOrderParent = new OrderParent();
		mOrderParent.setList(listOrder());
		mOrderParent.setMember_id(MyApplication.getInstance().getCacheBean()
				.getLoginResult().getMemberResult().getUserId());
		mOrderParent.setDistribution(str_productFlag);
		CommPacket commPacket = new CommPacket();
		String jsonSvcCont = new Gson().toJson(mOrderParent);
		commPacket.setSvcCont(jsonSvcCont);
		final String jsonString = new Gson().toJson(commPacket);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "BuyerPriceChecking");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(),
							R.string.xlistview_footer_hint_ready,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getApplicationContext(),
				mPreProccessListener);

	}

	/**
	 * Sends the OrderParent field as "AddOrderParent". Its total price comes from the earlier
	 * successful price-check reply, and its list and member are refreshed here.
	 */
	private void addOrderForm() {
		mOrderParent.setList(listOrder());
		mOrderParent.setMember_id(MyApplication.getInstance().getCacheBean()
				.getLoginResult().getMemberResult().getUserId());
		mOrderParent.setDistribution(str_productFlag);
		CommPacket commPacket = new CommPacket();
		String jsonSvcCont = new Gson().toJson(mOrderParent);
		commPacket.setSvcCont(jsonSvcCont);
		final String jsonString = new Gson().toJson(commPacket);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService
						.getmXMPPManager()
						.requestServerData(jsonString,
								"AddOrderParent");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(),
							R.string.xlistview_footer_hint_ready,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getApplicationContext(),
				mPreProccessListener);
	}

	/**
	 * str must already be a serialized CommPacket; it is sent unchanged as "AddBuyShoppingCart". A
	 * preProccess failure hides the loading view.
	 */
	private void addShoppingCart(final String str) {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().requestServerData(str,
						"AddBuyShoppingCart");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(
							BGoodsDetailsActivity.this.getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(
							BGoodsDetailsActivity.this.getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(
				BGoodsDetailsActivity.this,
				mPreProccessListener);

	}

	/**
	 * Fills the top section from the detail reply. The specification text joins every value name
	 * of every group with a trailing space: groups [red, blue] and [L] give "red blue L ". No
	 * groups give the "no specification" text.
	 */
	private void bindData(final AddStorageBean productdetail) {
		try {
			StringBuffer sb = new StringBuffer();
			list1 = productdetail.getSpecifications();
			if (list1 != null && list1.size() > 0) {
				for (int i = 0; i < list1.size(); i++) {
					for (SpecificationValue specificationValue : list1.get(i)
							.getSpecificationValues()) {
						sb.append(specificationValue.getName());
						sb.append(" ");

					}
				}
				guige.setText(sb);
			} else {
				guige.setText("此商品暂无规格");
			}
			// A non-empty group list makes the specification row open SpecificationListActivity
			// with request code 214; an empty or null list disables the row.
			specificationValues = productdetail.getList();
			if (specificationValues != null && specificationValues.size() > 0) {
				guige.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent1 = new Intent();
						Bundle bundle = new Bundle();
						intent1.setClass(BGoodsDetailsActivity.this,
								SpecificationListActivity.class);
						// The cast satisfies putSerializable; it works because Gson builds lists
						// as ArrayList, which is Serializable.
						bundle.putSerializable("specificationValues",
								(Serializable) specificationValues);
						intent1.putExtras(bundle);
						startActivityForResult(intent1, 214);
						overridePendingTransition(
								R.anim.translate_from_left_to_right_a,
								R.anim.translate_from_left_to_right_b);
					}
				});

			} else {
				guige.setEnabled(false);
			}
			proShortDesc.setText(productdetail.getName());
			nowPrice.getPaint().setFakeBoldText(true);
			nowPrice.setText("￥"
					+ MTool.doubleFormat(productdetail.getPrice() + ""));
			// Shows the merchant's phone when it has one and the product bean exists; otherwise
			// the "no phone" text.
			if (mProductBean != null
					&& !TextUtils.isEmpty(mCompanyBean.getTel())) {
				phone.setText("电话：" + mCompanyBean.getTel());
			} else {
				phone.setText("暂无电话");
			}
			// 显示图片
			if (!TextUtils.isEmpty(productdetail.getBigimg())
					&& specitalImageLoader != null) {
				specitalImageLoader.displayImage(productdetail.getBigimg(),
						imageView, options);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		// Once paused, ComValidation replies are ignored until jiaGeYanSuan runs again.
		isContinue = false;
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the pager position is saved, and only when a pager exists.
		if (pager != null)
			outState.putInt(STATE_POSITION, pager.getCurrentItem());

	}

	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Unregisters MyReceiver before the activity goes away.
		stopReceiver();
		super.onDestroy();
	}


	/**
	 * Requests product detail with the bare id string as svcCont, not a JSON object. The loading
	 * view stays up until the reply arrives or preProccess fails. It runs from onCreate and again
	 * after a specification pick.
	 */
	private void getGoodsDetails(String string) {
		if (loadingView != null)
			loadingView.setVisibility(View.VISIBLE);
		CommPacket commPacket = new CommPacket();
		commPacket.setSvcCont(string);
		final String jsonString = new Gson().toJson(commPacket);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService
						.getmXMPPManager()
						.requestServerData(
								jsonString,
								"GetProductdetailsSpecification");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(
							BGoodsDetailsActivity.this.getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(
							BGoodsDetailsActivity.this.getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(BGoodsDetailsActivity.this,
				mPreProccessListener);

	}

	/**
	 * Registers one receiver for every reply this screen handles. The broadcast permission means
	 * only senders holding TagUtil.REPLY_BROADCAST_PERMISSION can deliver, and the null handler
	 * runs onReceive on the main thread.
	 */
	protected void startReceiver() {
		if (receiver == null) {
			IntentFilter localIntentFilter = new IntentFilter(
					"com.minelin.cfb.GET_PRODUCT_DETAILS_BACK_ACTION");
			localIntentFilter.addAction("com.minelin.cfb.GET_CONFIG_BACK_ACTION");
			localIntentFilter
					.addAction("com.minelin.cfb.GetProductdetailsSpecification_back_action");
			localIntentFilter.addAction("com.cheyou.addareabookquery.back.action");
			localIntentFilter.addAction("com.minelin.cfb.ADDORDERPARENT_BACK_ACTION");
			localIntentFilter.addAction("com.minelin.cfb.BUYERPRICECHECKING_BACK_ACTION");
			localIntentFilter.addAction("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION");
			localIntentFilter
					.addAction("com.minelin.cfb.SearchGoodsReviews_back_action");
			localIntentFilter
					.addAction("com.minelin.cfb.ComValidation_back_action");
			receiver = new MyReceiver();
			registerReceiver(receiver, localIntentFilter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
		}
	}

	/**
	 * Unregister errors, such as a receiver that is already unregistered, are printed and ignored.
	 */
	protected void stopReceiver() {
		if (receiver != null)
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Each reply action is tested in its own if, in sequence. ResultCode "1" means the transport
	 * worked; the named extra then holds a CommPacket JSON whose isSuccess "1" means the service
	 * worked, and its svcCont holds the payload JSON. Any exception in a branch is printed by the
	 * outer catch.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String code = null;
				// Detail reply: hides the loading view, parses the payload into mProductdetail and
				// binds it to the screen.
				if ("com.minelin.cfb.GetProductdetailsSpecification_back_action".equals(intent
						.getAction())) {
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
					Gson gson = new Gson();
					code = intent.getStringExtra("ResultCode");

					// The extra is checked through getSerializableExtra but read as a String,
					// which is Serializable.
					if ("1".equals(code)
							&& intent
									.getSerializableExtra("GetProductdetailsSpecification_bean") != null) {

						String data = intent
								.getStringExtra("GetProductdetailsSpecification_bean");
						if (!TextUtils.isEmpty(data)) {
							CommPacket commPacket = gson.fromJson(data,
									CommPacket.class);

							if ("1".equals(commPacket.getIsSuccess())) {
								mProductdetail = gson.fromJson(
										commPacket.getSvcCont(),
										AddStorageBean.class);
								bindData(mProductdetail);
							}

						}

					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null)
							loadingView.setVisibility(View.GONE);
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					} else {
						toastShort(getString(R.string.server_response_error));
					}
				}
				// Address reply: the first record becomes ab and fills the popup's address, name
				// and phone. Those fields exist only after showPopupWindow; before that, setText
				// throws, the outer catch absorbs it, and ab keeps the new record.
				if ("com.cheyou.addareabookquery.back.action"
						.equals(intent.getAction())) {
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
					Gson gson = new Gson();
					code = intent.getStringExtra("ResultCode");

					if ("1".equals(code)
							&& intent.getSerializableExtra("AreaBookQuery") != null) {

						String data = intent.getStringExtra("AreaBookQuery");
						if (!TextUtils.isEmpty(data)) {
							CommPacket commPacket = gson.fromJson(data,CommPacket.class);

							if ("1".equals(commPacket.getIsSuccess())) {
								List<AreaBook> sblist = gson.fromJson(commPacket.getSvcCont(),new TypeToken<List<AreaBook>>() {}.getType());
								if (sblist != null && sblist.size() > 0) {
									ab = sblist.get(0);
									et_address.setText(new StringBuilder().append(ab.getName1()).append(ab.getName2())
											.append(ab.getName3()).append(ab.getAddr()).toString());
									et_name.setText(ab.getName());
									et_number.setText(ab.getPhone());
								}
							}
						}else{
						   Toast.makeText(BGoodsDetailsActivity.this , "-------------",0).show();
						}

					}
					else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),getString(R.string.server_response_error),Toast.LENGTH_SHORT).show();
					}
				}

				// Config reply: entries 0, 1 and 2 set the picture, upload and text-detail base
				// addresses, and the whole list is cached.
				if ("com.minelin.cfb.GET_CONFIG_BACK_ACTION".equals(intent.getAction())) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}

					code = intent.getStringExtra("ResultCode");
					// 获取config成功
					if ("1".equals(code)) {
						List<ConfigBean> listConfigBeans = (List<ConfigBean>) intent
								.getSerializableExtra("GET_CONFIG_RESPONSE_MODEL");
						if (listConfigBeans != null
								&& listConfigBeans.size() > 0) {
							// With only two entries, get(2) throws after the first two addresses
							// are set, so the list is not cached; the inner catch keeps the other
							// branches running.
							try {
								TagUtil.PIC_BASE_URL = listConfigBeans.get(0).getServerAddr();// 获取图片基址
								TagUtil.UPLOAD_URL = listConfigBeans.get(1).getServerAddr();// 上传
								TagUtil.GOODS_DETAILS_URL = listConfigBeans.get(2).getServerAddr();// 文字详情
								MyApplication.getInstance().getCacheBean().setListConfigBeans(listConfigBeans);

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							Toast.makeText(
									getApplicationContext()
											.getApplicationContext(),
									"未知web服务地址", Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}

						Toast.makeText(
								getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}

				}

				// Order submission reply: status "1" opens the payment flow. "08" dismisses the
				// popup and shows the stock toast, "06" or "09" only dismiss it, "11" shows the
				// contact-seller toast, and any other status shows the service error toast.
				if ("com.minelin.cfb.ADDORDERPARENT_BACK_ACTION"
						.equals(intent.getAction())) {
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
					Gson gson = new Gson();
					code = intent.getStringExtra("ResultCode");

					if ("1".equals(code)) {

						String data = intent
								.getStringExtra("ADDORDERPARENT_BEAN");
						if (!TextUtils.isEmpty(data)) {
							CommPacket commPacket = gson.fromJson(data,
									CommPacket.class);
							if ("1".equals(commPacket.getIsSuccess())) {
								RespPriceCheckingBuy respPriceCheckingBuy = gson
										.fromJson(commPacket.getSvcCont(),
												RespPriceCheckingBuy.class);
								if ("1".equals(respPriceCheckingBuy.getStatus())) {
									// 成功
									Intent i = new Intent(
											BGoodsDetailsActivity.this,
											MainSlidingActivity.class);
									// The main screen is started first and the payment screen,
									// carrying the order number and price, second, so the payment
									// screen opens above it.
									i.putExtra("MainJump",
											25);
									startActivity(i);
									overridePendingTransition(
											R.anim.translate_from_left_to_right_a,
											R.anim.translate_from_left_to_right_b);
									Intent intent11 = new Intent(BGoodsDetailsActivity.this, PayWebActivity.class);
									intent11.putExtra("ddbh", respPriceCheckingBuy.getSn());
									intent11.putExtra("intentPrice", String.valueOf(respPriceCheckingBuy.getPrice()));
									startActivity(intent11);
									rl_goods_paramter.setVisibility(View.GONE);

								} else if ("08".equals(respPriceCheckingBuy
										.getStatus())) {
									// 库存不足
									if (mPopWindow != null) {
										mPopWindow.dismiss();
									}
									Toast.makeText(BGoodsDetailsActivity.this,
											"商品库存不足，请重新编辑！",
											Toast.LENGTH_SHORT).show();
								} else if ("06".equals(respPriceCheckingBuy
										.getStatus())
										|| "09".equals(respPriceCheckingBuy
												.getStatus())) {
									if (mPopWindow != null) {
										mPopWindow.dismiss();
									}
								} else if ("11".equals(respPriceCheckingBuy.getStatus())) {
									if (mPopWindow != null) {
										mPopWindow.dismiss();
										Toast.makeText(BGoodsDetailsActivity.this,
												"对不起，您选择的地区暂不支持物流配送",Toast.LENGTH_SHORT).show();
									}
									Toast.makeText(BGoodsDetailsActivity.this, "请联系卖家",Toast.LENGTH_SHORT).show();
								} else {
									// 系统异常
									Toast.makeText(BGoodsDetailsActivity.this,
											"服务异常！", Toast.LENGTH_SHORT).show();
								}
							} else {
								// 订单生成失败
								Toast.makeText(BGoodsDetailsActivity.this,
										"订单生成失败！", Toast.LENGTH_SHORT).show();
							}
						}

					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.server_response_error),
								Toast.LENGTH_SHORT).show();
					}
				}
				// Price-check reply: status "1" fills the price breakdown and sets tv_price, which
				// switches the next button to submission. It locks the address, delivery and
				// quantity inputs and stores the total for addOrderForm.
				if ("com.minelin.cfb.BUYERPRICECHECKING_BACK_ACTION"
						.equals(intent.getAction())) {
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
					Gson gson = new Gson();
					code = intent.getStringExtra("ResultCode");

					if ("1".equals(code)
							&& intent
									.getSerializableExtra("BUYERPRICECHECKING_BEAN") != null) {

						String data = intent
								.getStringExtra("BUYERPRICECHECKING_BEAN");
						if (!TextUtils.isEmpty(data)) {
							CommPacket commPacket = gson.fromJson(data,
									CommPacket.class);

							if ("1".equals(commPacket.getIsSuccess())) {
								RespPriceCheckingBuy respPriceCheckingBuy = gson
										.fromJson(commPacket.getSvcCont(),
												RespPriceCheckingBuy.class);
								if (respPriceCheckingBuy != null) {
									if ("1".equals(respPriceCheckingBuy
											.getStatus())) {
										ll_price.setVisibility(View.VISIBLE);
										tv_s_price.setText("商    品: ￥"
												+ respPriceCheckingBuy
														.getProducdtPrice());
										// Delivery flag "1" hides the freight line; any other flag
										// shows the returned postage.
										if ("1".equals(str_productFlag)) {
											tv_y_price.setVisibility(View.GONE);
										} else {
											tv_y_price.setText("运    费: ￥"
													+ respPriceCheckingBuy
															.getPostage());
										}

										tuan.setVisibility(View.GONE);
										tv_price
												.setText("应    付: ￥"
														+ respPriceCheckingBuy
																.getPrice());
										order.setTotal_amount(respPriceCheckingBuy
												.getPrice() + "");
										bt_next.setText("提交订单");
										et_address.setEnabled(false);
										et_name.setEnabled(false);
										daodianziqu.setEnabled(false);
										addadr.setVisibility(View.GONE);
										wuliupeis.setEnabled(false);
										ll_edit.setEnabled(false);
										et_number.setEnabled(false);

										mOrderParent
												.setTotal_price(respPriceCheckingBuy
														.getPrice());

									} else if ("08".equals(respPriceCheckingBuy
											.getStatus())) {
										// 库存不足
										if (mPopWindow != null) {
											mPopWindow.dismiss();
										}
										Toast.makeText(
												BGoodsDetailsActivity.this,
												"商品库存不足，请重新编辑！",
												Toast.LENGTH_SHORT).show();
									} else if ("06".equals(respPriceCheckingBuy
											.getStatus())
											|| "09"
													.equals(respPriceCheckingBuy
															.getStatus())) {
										Toast.makeText(
												BGoodsDetailsActivity.this,
												"验证失败，请刷新购物车！",
												Toast.LENGTH_SHORT).show();
									} else if ("11".equals(respPriceCheckingBuy
											.getStatus())) {
										Toast.makeText(
												BGoodsDetailsActivity.this,
												"对不起，您选择的地区暂不支持物流配送",
												Toast.LENGTH_SHORT).show();
									} else {
										// 系统异常
										Toast.makeText(
												BGoodsDetailsActivity.this,
												"系统服务异常",
												Toast.LENGTH_SHORT).show();
									}
								}
							}

						}else{
							Toast.makeText(BGoodsDetailsActivity.this , "-------------",0).show();
						}

					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.server_response_error),
								Toast.LENGTH_SHORT).show();
					}
				}

				// Cart reply: shows a success or failure toast based on the packet's isSuccess; a
				// ResultCode other than "1" shows nothing.
				if ("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION"
						.equals(intent.getAction())) {
					loadingView.setVisibility(View.GONE);
					Gson gson = new Gson();

					code = intent.getStringExtra("ResultCode");

					if ("1".equals(code)) {

						String data = intent
								.getStringExtra("ADDBUYSHOPPINGCART_BEAN");
						if (!TextUtils.isEmpty(data)) {
							CommPacket commPacket = gson.fromJson(data,
									CommPacket.class);
							if ("1".equals(commPacket.getIsSuccess())) {
								toastShort("添加购物车成功");
							} else {
								toastShort("添加购物车失败,请重新添加");
							}

						} else {
							toastShort("添加购物车失败,请重新添加");
						}

					}

				}
				// Handled only while isContinue is true, so a ComValidation reply sent for another
				// screen is skipped here.
				if ("com.minelin.cfb.ComValidation_back_action"
						.equals(intent.getAction()) && isContinue) {
					if (mDialog!=null) {
						mDialog.dismiss();
					}
					loadingView.setVisibility(View.GONE);
					code = intent.getStringExtra("ResultCode");

					if ("1".equals(code)
							&& intent
									.getSerializableExtra("ComValidation_bean") != null) {

						String data = intent
								.getStringExtra("ComValidation_bean");
						Log.e("pppppp", data);
						if (!TextUtils.isEmpty(data)) {
							Gson gson = new Gson();
							CommPacket commPacket = gson.fromJson(data,
									CommPacket.class);

							// Success with no error code opens the order confirmation screen with
							// the validated OrderSetBean; success with an error code only hides
							// the loading view.
							if ("1".equals(commPacket.getIsSuccess())) {
								if (commPacket.getErrorCode() == null) {
									OrderSetBean mOrderSetBean  = gson
											.fromJson(commPacket.getSvcCont(),
													 OrderSetBean.class);
									Log.e("2222", commPacket.getSvcCont());
									if (mOrderSetBean  != null) {
										Intent intent1 = new Intent(
												BGoodsDetailsActivity.this,
												SureOrderActivity.class);
										intent1.putExtra("intent_ojb_mOrderSetBean", mOrderSetBean);
										startActivity(intent1);
										
									} else {
										Toast.makeText(getApplicationContext(),
												"购买失败",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									loadingView.setVisibility(View.GONE);
								}

							} else if ("0".equals(commPacket.getIsSuccess())) {
								if (commPacket.getErrorCode().equals("2")) {
									loadingView.setVisibility(View.GONE);
									Toast.makeText(BGoodsDetailsActivity.this,
											"库存不足", Toast.LENGTH_SHORT).show();
								} else if (commPacket.getErrorCode().equals("4")) {
									loadingView.setVisibility(View.GONE);
									if (commPacket.getTotalPage()!=null) {
										Toast.makeText(BGoodsDetailsActivity.this, "商品价格低于起送费", Toast.LENGTH_SHORT).show();
									}
									
								}

							}

						}else{
							Toast.makeText(BGoodsDetailsActivity.this , "-------------",0).show();
						}

					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.server_response_error),
								Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Review list adapter over the list passed in. Each row's views are found once, kept in a
	 * ViewHolder on the row and reused when the row is recycled.
	 */
	class CheckCommentsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return prlist.size();
		}

		@Override
		public CommodityReviewBean getItem(int position) {
			return prlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 当前加载的评论列表
		private List<CommodityReviewBean> prlist;
		private Context ctx;
		private LayoutInflater inflater;

		public CheckCommentsAdapter(Context ctx,
				List<CommodityReviewBean> prlist) {
			this.ctx = ctx;// 指定上下文环境
			this.prlist = prlist;
			this.inflater = LayoutInflater.from(ctx);// 创建LayoutInflater对象
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {// 缓存convertView可加快显示速度
				convertView = inflater.inflate(R.layout.check_pl_item, null);
				holder = new ViewHolder();
				holder.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_pic);// 头像
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_details = (TextView) convertView
						.findViewById(R.id.tv_details);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CommodityReviewBean pr = prlist.get(position);
			if (pr != null) {
                // A missing avatar URL is passed as "" so the options show their empty-URI image;
                // a recycled row would otherwise keep the previous avatar.
                if (!TextUtils.isEmpty(pr.getAvatar_url()) && specitalImageLoader != null) {
                    specitalImageLoader.displayImage(pr.getAvatar_url(), holder.iv_pic,
                            options);
                } else {
                    specitalImageLoader.displayImage("", holder.iv_pic, options);
                }
                holder.tv_name.setText(pr.getUsername());
                holder.tv_date.setText(pr.getCreate_date());
                holder.tv_details.setText(pr.getContent());
            }
            return convertView;
        }

        /**
         * Views found once per inflated row and reused on recycling.
         */
        public final class ViewHolder {
            private ImageView iv_pic;//头像
            private TextView tv_name;// 回复者昵称
            public TextView tv_date;// 回复时间
            public TextView tv_details;// 评论详情
            public View rView;
        }

    }


    /**
     * One page per image URL. Each page is inflated, its image loaded with a spinner shown until
     * loading completes or fails, and the page view is added to the container and returned as its
     * key. isViewFromObject therefore compares the view with itself, and destroyItem removes it.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private String[] images;
        private LayoutInflater inflater;

        ImagePagerAdapter(String[] images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(final ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.goods_details_viewpager_item, view, false);
            assert imageLayout != null;
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image_view);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading_progress_bar);

            ImageLoader.getInstance().displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    // Maps the failure type to a log message; a type not listed leaves the message
                    // null, so the log reads "null".
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                        default:
                            break;
                    }
                    Log.w(tag, "onLoadingFailed : " + message);
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }
            });

            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null and ignoring restoreState means no adapter state survives recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    // 翻页时更新图片页码
    private final class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            try {
			pageCountTextView.setText(String.valueOf((position + 1)) + "/" + imageUrls.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Address pick (10007) stores the chosen AreaBook in ab and shows it in the popup; "true"
		// for "norefresh" sets that flag. A specification pick (214) reloads details for the
		// chosen product. Any non-OK result sets norefresh.
		if (resultCode == RESULT_OK) {
			if (requestCode == 10007) {
				Bundle bd = data.getExtras();
				ab = (AreaBook) bd.get("addressCart");
				String str = bd.getString("norefresh");
				if ("true".equals(str)) {
					norefresh = true;
				}
				et_address.setText(new StringBuilder().append(ab.getName1()).append(ab.getName2())
						.append(ab.getName3()).append(ab.getAddr()).toString());
				et_name.setText(ab.getName());
				et_number.setText(ab.getPhone());

			}
			
			if (requestCode == 214 ) {
				prd_id = (String) data.getExtras().get("productsId");
				Log.e("productsId-------------", prd_id);
				if (prd_id != null) {
					getGoodsDetails(prd_id);

				}

			}

		} else {
			norefresh = true;
		}
	}



	/**
	 * Checks, in order, the address, the delivery choice, the name, and a phone of exactly 11
	 * characters; the first failure shows its toast and returns false. A 10-digit phone fails the
	 * last check. Any exception, such as the popup not being built yet, returns false with a
	 * general toast.
	 */
	private boolean isFeliveryInfo() {
		boolean flag = false;
		try {
			if (TextUtils.isEmpty(et_address.getText())) {
				Toast.makeText(this, "请添加派送信息", Toast.LENGTH_SHORT).show();
			}else if (Tools.isEmptyOrNull(str_productFlag)) {
				Toast.makeText(this, "请选择配送方式", Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(et_name.getText().toString())) {
				Toast.makeText(this, "请添加派送信息", Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(et_number.getText())
					|| et_number.getText().length() != 11) {
				Toast.makeText(this, "请添加派送信息", Toast.LENGTH_SHORT).show();
			}
			else {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请确认您的信息", Toast.LENGTH_SHORT)
					.show();
		}
		return flag;
	}
	
	/**
	 * Quantity dialog starting at 1. Minus and plus adjust the number, and sure passes the text to
	 * callback only when it parses to at least 1. sb is not read by the dialog.
	 */
	public void showCustomAlertDialog(final Context context,
			ProductBean sb, final RespCallback callback) {
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = inflater.inflate(
					R.layout.editviewdialog, null);
			final EditText edt_num = (EditText) dialogView
					.findViewById(R.id.edt_num);
			final RelativeLayout rl_minus_sign = (RelativeLayout) dialogView
					.findViewById(R.id.rl_minus_sign);
			RelativeLayout rl_plus = (RelativeLayout) dialogView
					.findViewById(R.id.rl_plus);
			Button btnCancel = (Button) dialogView
					.findViewById(R.id.btnCancel);
			Button btnSure = (Button) dialogView
					.findViewById(R.id.btnSure);
			
			edt_num.setText(String.valueOf(1));

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialogView);
			dialog.show();

			rl_minus_sign.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(edt_num.getText()
							.toString())) {
						Toast.makeText(context, "购买数量不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						// "3" becomes 2; "1" gives 0, which resets the field to "1" with a toast,
						// so minus never goes below 1.
						int count = Integer.valueOf(edt_num
								.getText().toString().trim()) - 1;
						if (count == 0) {
							edt_num.setText("1");
							Toast.makeText(context,
									"购买数量不能为零", Toast.LENGTH_SHORT)
									.show();
						} else {
							edt_num.setText(String.valueOf(count));
						}
					}
				}
			});

			rl_plus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(edt_num.getText()
							.toString())) {
						// Plus on an empty field starts at "1" rather than parsing.
						edt_num.setText("1");
					} else {
						int count = Integer.valueOf(edt_num
								.getText().toString().trim()) + 1;
						edt_num.setText(String.valueOf(count));
					}
				}
			});

			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null) {
						MTool.closeKeyboard(context,
								edt_num.getWindowToken());
						dialog.dismiss();
					}
				}
			});

			btnSure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(edt_num.getText()
							.toString().trim())) {
						// "0" or a negative number shows the zero toast and keeps the dialog open;
						// an empty field is reset to "1" with a toast.
						if (Integer.valueOf(edt_num
								.getText().toString().trim()) >= 1) {
							try {
								MTool.Close_Keyboard(context);
								if (dialog != null) {
									dialog.dismiss();
								}
								// The callback receives the untrimmed text, for example "2", after
								// the keyboard is closed and the dialog dismissed.
								if (callback != null) {
									callback.onFinished(edt_num
											.getText()
											.toString());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								Toast.makeText(
										BGoodsDetailsActivity.this,
										"购买数量不能为零",
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						edt_num.setText("1");
						Toast.makeText(BGoodsDetailsActivity.this,
								"购买数量不能为空", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
