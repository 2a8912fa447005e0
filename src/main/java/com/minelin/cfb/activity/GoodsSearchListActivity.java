/*
 * Shows a searchable, pageable product list fetched over an XMPP request and broadcast round trip,
 * and lets a logged-in user add items to a server-side cart. Searches start from the search
 * button, a sort radio button, a pull gesture or the keyword/sort_id intent extras, and reach
 * getProductList, which waits for NotificationService.preProccess and then sends a paged
 * ReqRroductBean. The reply arrives later as a broadcast handled by MyReceiver, which appends the
 * page to mProductBeanList, indexes it in map by product id, advances pageNo and overlays
 * quantities from the local cart database. pageNo, keyword, classId and mOrderValue are shared
 * state read by every request, so a new search must reset pageNo to 1 and clear the list and map
 * first. Adding to the cart runs through showCustomAlertDialog, AddBuyShoppingCart and the
 * receiver's cart branch, which plays an icon animation toward the cart label.
 */
package com.minelin.cfb.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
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
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.dto.MerchantBean;
import cn.dorbebex.cy.bean.entity.ProductCategoryBean;
import cn.dorbebex.cy.bean.entity.ShoppingCartParam;

import com.actionbarsherlock.view.Menu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minelin.cfb.R;
import com.minelin.cfb.adapter.ErJiFenLeiExpAdapter;
import com.minelin.cfb.callback.CountChangedListener;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.model.MyPackgeBean;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.util.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索所有商品
 */
public class GoodsSearchListActivity extends BaseFlingRightActivity implements CountChangedListener {

	public static final String tag = GoodsSearchListActivity.class.getSimpleName();

	/**
	 * Stays null until the first non-empty page arrives. Later pages reuse it and only call
	 * notifyDataSetChanged, so it and mProductBeanList must keep sharing one list instance.
	 */
	private SampleAdapter adapter = null;
	/**
	 * Backing list of the adapter. It is assigned only when still null; after that it is cleared
	 * in place for new searches and extended with addAll, so the adapter keeps seeing the same
	 * instance.
	 */
	private List<ProductBean> mProductBeanList = null;
	/**
	 * Popup created by showPopupWindow; the child-click and all-products handlers dismiss it
	 * before starting a new request.
	 */
	private PopupWindow mPopWindow = null;

	/**
	 * Points at this activity itself (set in onCreate); btnclick reports added quantities through
	 * it to onCountPlus.
	 */
	CountChangedListener countChangedListener = null;

	/**
	 * Full-screen loader, shown only for a page-1 request and hidden by the product-list reply or
	 * by a preprocess failure.
	 */
	private View loadingView = null;

	/**
	 * Cart bar. A click opens the cart screen or, when not logged in, the login screen;
	 * onCountPlus switches its background.
	 */
	private View bottomView = null;
	private LayoutInflater inflater;

	private ImageView addToCartImageAnimView = null;

	ImageLoader specitalImageLoader = null;

	DisplayImageOptions options = null;

	private String intentTag = null;

	private View allProductLayoutView = null;
	private ImageView downImageView = null;

	// 所有商品
	public static final String ALL_PRODUCTS = "所有商品";
	
	private ExpandableListView popExpandableListView ;
	
	private RadioButton radioButton1, radioButton2, radioButton3;
	private TextView cartIconTextView;
	private EditText searchEditText;
	private View searchView;
	
	/**
	 * The three sort keys sent through ReqRroductBean.setOrder; each radio button stores one of
	 * them in mOrderValue before searching.
	 */
	public static final String RADIO_A = "sales";
	public static final String RADIO_B = "price";
	public static final String RADIO_C = "jl";
	
	private String mOrderValue = RADIO_A;//默认组选择项为销量
	
	//查询参数
	private String classId=null;
	/**
	 * Last submitted search text. Pull-to-refresh checks the edit box for emptiness but sends this
	 * stored value, so text typed without pressing search is used only once executeSearch copies
	 * it here.
	 */
	private String keyword=null; 
	private Animation animationBottom = null;
	
	//上拉刷新
	private PullToRefreshListView mPullToRefreshListView = null;
	//页数
	private int pageNo=1;
	//条数
	private int pageSize=20;
	/**
	 * Lists filled by bindPopWindowAdapterTestData1 with generated groups and per-group child
	 * lists for the popup's ExpandableListView.
	 */
	private List<ProductCategoryBean> listProductCategoryBean1 = null;
	private List<ProductCategoryBean> listProductCategoryBean2 = null;
	

	private List<List<ProductCategoryBean>> listListProductCategoryBean = null;
	private ProductCategoryBean mProductCategoryBean1 = null;
	private ProductCategoryBean mProductCategoryBean2 = null;

	boolean flag;
	
	/**
	 * isContent is set before super.onResume so that broadcast replies are processed only while
	 * the activity is in the foreground.
	 */
	@Override
	public void onResume() {
		Log.i(tag, "onResume");
		isContent = true;
		super.onResume();
	}

	/**
	 * Replies arriving while paused are ignored entirely, including hiding the loader and
	 * completing the pull-to-refresh.
	 */
	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		isContent = false;
		super.onPause();
	}

	private Gson gson;

	/**
	 * Read by every branch of MyReceiver after its action check; it stays null until the first
	 * onResume.
	 */
	private Boolean isContent;

	/**
	 * Maps product id to a bean from the loaded pages; the cart-quantity overlay uses it to find
	 * rows, and it is cleared together with mProductBeanList. A duplicate id in a later page
	 * replaces the earlier map entry, while both beans stay in the list.
	 */
	private Map<String, ProductBean> map;

	/**
	 * Order matters here: views are looked up before bindListeners and initPullRefreshListView use
	 * them, and the receiver is registered before the intent-driven requests go out so that their
	 * replies are caught. If both the keyword and sort_id extras are present, two requests are
	 * sent, both for page 1 because pageNo only advances when a reply arrives, and both replies
	 * are appended.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.goods_search_list_activity);

		MyApplication.HOME_LEFT_FLAG = 0;
		intentTag = getIntent().getStringExtra("activity_enter_flag");

		countChangedListener = (CountChangedListener) this;

		getSupportActionBar().setTitle("搜索所有商品");

		// Placeholder only; getProductList builds a fresh ReqRroductBean for every request.
		mReqRroductBean = new ReqRroductBean();

		// The company bean is handed to ServiceReserve from the row's reserve button; a failed
		// cast is caught and leaves it null.
		try {
			mCompanyBean = (CompanyBean) getIntent().getSerializableExtra("intent_obj");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		map = new HashMap<String, ProductBean>();

		specitalImageLoader = ImageLoader.getInstance();

		initImageLoaderOptions();

		// Shown by the add-to-cart callback and dismissed on a successful cart reply or on a
		// preprocess failure in AddBuyShoppingCart.
		mDialog = new ProgressDialog(this);
		mDialog.setTitle("请等待");
		mDialog.setMessage("加载中，请等待...");
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(true);

		loadingView = findViewById(R.id.loading_view);
		bottomView = findViewById(R.id.bottom_layout);

		downImageView = (ImageView) this.findViewById(R.id.down_arrow);
		
		cartIconTextView = (TextView) findViewById(R.id.tv_price);
		
		radioButton1 = (RadioButton) findViewById(R.id.radio0);
		radioButton2 = (RadioButton) findViewById(R.id.radio1);
		radioButton3 = (RadioButton) findViewById(R.id.radio2);
		searchEditText = (EditText) findViewById(R.id.search_et);
		searchView = findViewById(R.id.search_btn);
		
		bindListeners();

		initPullRefreshListView();
		
		startReceiver();
		
		// The box is filled after the request is sent; its text matters later, when refresh and
		// sort changes test it for emptiness.
		if(getIntent().getStringExtra("keyword")!=null){
			keyword=getIntent().getStringExtra("keyword");
			getProductList(mOrderValue, keyword, null);
			searchEditText.setText(keyword);
		}
		if(getIntent().getStringExtra("sort_id")!=null){
			classId=getIntent().getStringExtra("sort_id");
			getProductList(mOrderValue, null,classId);
		}
		inflater = getLayoutInflater();

		// An empty MerchantBean is passed as intent_companybean. CLEAR_TOP reuses an existing cart
		// activity already in the stack instead of stacking another one.
		bottomView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 未登录时先跳转到登录页
				if (!MyApplication.getInstance().isLoginSuccess()) {
					 Toast.makeText(getApplicationContext(), R.string.un_login, Toast.LENGTH_SHORT).show();
					 Intent intent = new Intent(GoodsSearchListActivity.this, LoginRegisterActivity.class);
					 startActivity(intent);
					 overridePendingTransition(R.anim.translate_from_left_to_right_a,
					 R.anim.translate_from_left_to_right_b);
				}
				else {
					Intent intent = new Intent(GoodsSearchListActivity.this, NewMyPackageActivity.class);
					MerchantBean bean = new MerchantBean();
					intent.putExtra("intent_companybean", bean);
					intent.putExtra("jump", "jump");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清空activity栈
					startActivity(intent);
					overridePendingTransition(R.anim.translate_from_left_to_right_a,
					R.anim.translate_from_left_to_right_b);
				}
			}
		});
		
	}

	/**
	 * no_image covers the loading stub, an empty URI and a failed load. Images are cached in
	 * memory and on disk and decoded as RGB_565, which uses two bytes per pixel instead of four.
	 */
	private void initImageLoaderOptions() {
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.no_image).showImageForEmptyUri(R.drawable.no_image)
				.showImageOnFail(R.drawable.no_image).resetViewBeforeLoading().cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * Both bodies are empty, so onCountPlus only changes the cart bar's background.
	 */
	private void startAnimToBottom() {
	}

	private void stopAnimToBottom() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 初始化listview的刷新
	 */
	private void initPullRefreshListView() {

		// Mode BOTH enables both gestures: pulling down (PULL_FROM_START) reloads from page 1, and
		// pulling up (PULL_FROM_END) requests the page that pageNo currently points to.
		mPullToRefreshListView = (PullToRefreshListView) this.findViewById(android.R.id.list);

		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.d(tag, ":::: onRefresh");
				
				// A refresh proceeds if either the edit box or classId is non-empty. On the empty
				// path onRefreshComplete must still be called, otherwise the list stays in its
				// refreshing state.
				String searchText=searchEditText.getText().toString();
				
				//查询参数有空时,不进行查询
				if ((searchText == null || TextUtils.isEmpty(searchText)) && (classId == null || TextUtils.isEmpty(classId))) {
					loadingView.setVisibility(View.GONE);
					mPullToRefreshListView.onRefreshComplete();
					toastShort("请输入您要查询的商品");
				}else {
					//下拉
					if(PullToRefreshBase.Mode.PULL_FROM_START==refreshView.getCurrentMode()){
						// Reset before the request because getProductList reads pageNo only later,
						// inside preProccessDone.
						pageNo=1;
						//直接走adapter的notifyDataSetChanged 清空为0 之前的数据应该先清空
						if(mProductBeanList!=null){
							// Cleared in place so the bound adapter sees an empty list at once.
							// The map is cleared too so that stale ids cannot match rows in the
							// quantity overlay.
							mProductBeanList.clear();
							map.clear();
						}
						if(adapter!=null)
						adapter.notifyDataSetChanged();
						getProductList(mOrderValue, keyword,classId);
					}
					//上拉
					else if(PullToRefreshBase.Mode.PULL_FROM_END==refreshView.getCurrentMode()){
						// Uses pageNo as already advanced by the last non-empty reply; after two
						// loaded pages it is 3.
						getProductList(mOrderValue, keyword,classId);
					} 
				}
			}
		});

		// Add an end-of-list listener
		mPullToRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			// Only logs; further pages are loaded by the pull-up gesture, not by reaching the last
			// row.
			@Override
			public void onLastItemVisible() {
				Log.v(tag, "End of List!");
			}
		});

	}

	/**
	 * 绑定商品列表数据
	 * */
	private void bindAdapterData(List<ProductBean> mProductBeanList) {

		try {
			// The adapter wraps the given list directly, so a later addAll on mProductBeanList
			// shows up after notifyDataSetChanged without rebinding.
			adapter = new SampleAdapter(this, R.layout.goods_list_item, mProductBeanList);
			
			mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
			
			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each sort button stores its key in mOrderValue, which later refreshes reuse, and then
	 * restarts the search from page 1 through executeSearch.
	 */
	private void bindListeners() {
		
		radioButton1.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View arg0) {
				mOrderValue = RADIO_A;
				executeSearch(mOrderValue);
				
			}
		});
		
		radioButton2.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View arg0) {
				mOrderValue = RADIO_B;
				executeSearch(mOrderValue);
			}
		});
		
		radioButton3.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View arg0) {
				mOrderValue = RADIO_C;
				executeSearch(mOrderValue);
			}
		});
		
		// The button stays disabled until a product-list reply path re-enables it, or until
		// executeSearch finds nothing to search and re-enables it at once.
		searchView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 查询期间禁用搜索按钮
				searchView.setBackgroundResource(R.color.gray_black);
				searchView.setClickable(false);
				executeSearch(mOrderValue);
			}
		});
		
	}
	
	/**
	 * Example: with "apple" typed and classId null, this clears the list and map, sets pageNo to 1
	 * and keyword to "apple", and requests page 1 in the current order.
	 */
	private void executeSearch(String orderValue){
		String searchText=searchEditText.getText().toString();
		MTool.closeKeyboard(GoodsSearchListActivity.this,
				searchEditText.getWindowToken());
		//查询参数有空时,不进行查询
		if ((searchText == null || TextUtils.isEmpty(searchText)) && (classId == null || TextUtils.isEmpty(classId))) {
			
			toastShort("请输入您要查询的商品");
			searchView.setClickable(true);
			searchView.setBackgroundResource(R.drawable.selector_btn_blue);
		}else {
			pageNo=1;
			//直接走adapter的notifyDataSetChanged 清空为0 之前的数据应该先清空
			if(mProductBeanList!=null){
				mProductBeanList.clear();
				map.clear();
			}
			// With a classId set and an empty box, keyword becomes an empty string, which
			// getProductList still passes to setKeyword because it only tests for null.
			keyword=searchText;
			if(adapter!=null)
			adapter.notifyDataSetChanged();
			getProductList(orderValue, keyword,classId);
			
		}
	}
	/**
	 * 选择分类PopupWindow，目前未使用
	 * */
	private void showPopupWindow(){
		try {
			View view = LayoutInflater.from(this).inflate(R.layout.pop_window_type_exp, null);
			
			mPopWindow = new PopupWindow(view, radioButton1.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popExpandableListView = (ExpandableListView) view.findViewById(R.id.elv);
			
			// The category branches of MyReceiver dereference this view and popExpandableListView.
			// They rely on this method having run; otherwise the exception is caught and that
			// broadcast is dropped.
			expandablelistview_loading_view = view.findViewById(R.id.expandablelistview_loading_view);
			
			allProductLayoutView = view.findViewById(R.id.all_products_layout);
			allProductLayoutView.setVisibility(View.GONE);
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());// 必须有背景
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);
			
			mPopWindow.showAsDropDown(radioButton1);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Builds seven groups with class ids "1" to "7", each with an empty child list. Children are
	 * created only when a group is clicked.
	 */
	private void bindPopWindowAdapterTestData1(){
		
		try {
			
			
			listProductCategoryBean1 = new ArrayList<ProductCategoryBean>();
			listListProductCategoryBean = new ArrayList<List<ProductCategoryBean>>();
			
			for (int i = 1; i < 8; i++) {
				
				// 初始化一级数据，二级数据先置空
				
				mProductCategoryBean1 = new ProductCategoryBean();
				
				mProductCategoryBean1.setClassId(""+i);
				mProductCategoryBean1.setTypeName("商品分类"+i);
				listProductCategoryBean1.add(mProductCategoryBean1);
				listProductCategoryBean2 = new ArrayList<ProductCategoryBean>();
				
				
				listListProductCategoryBean.add(listProductCategoryBean2);
			}
			
			if(listListProductCategoryBean != null && listProductCategoryBean1 != null){
				
				expAdapter = new ErJiFenLeiExpAdapter(GoodsSearchListActivity.this, listProductCategoryBean1, listListProductCategoryBean);
				popExpandableListView.setAdapter(expAdapter);
				
			}
			
			popExpandableListView.setOnGroupClickListener(new OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
						
					listProductCategoryBean2 = new ArrayList<ProductCategoryBean>();
					int flag = 1;
					// Group n gets n generated children with ids "1" to "n". For groupPosition 3
					// that is "1","2","3", while group 0 gets none.
					while(flag <= groupPosition){
						mProductCategoryBean2 = new ProductCategoryBean();
						mProductCategoryBean2.setClassId(""+flag);
						mProductCategoryBean2.setTypeName("商品分类"+flag);
						listProductCategoryBean2.add(mProductCategoryBean2);
						flag ++;
					}
					// Stored before returning false; false lets the ExpandableListView run its
					// default expand, which then reads this list.
					listListProductCategoryBean.set(groupPosition, listProductCategoryBean2);
					
					return false;
				}
			});
			
			popExpandableListView.setOnChildClickListener(new OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
						long id) {
					if (mPopWindow != null)
						mPopWindow.dismiss();
					// The clicked child's name replaces the label of the first sort button.
					radioButton1.setText(listListProductCategoryBean.get(groupPosition).get(childPosition).getTypeName());
					
					if(adapter!=null)
						adapter.notifyDataSetChanged();
					
					return false;
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the class id of the first entry of listProductCategoryBean into mReqRroductBean and
	 * returns the same list; a null or empty list throws.
	 */
	private List<ProductCategoryBean> fengLei(String name){
		
		mReqRroductBean.setClassId(listProductCategoryBean.get(0).getClassId());
		
		return listProductCategoryBean;
		
	}

	/**
	 * Rebuilt on every getProductList request, so values set on it elsewhere do not carry over to
	 * the next request.
	 */
	ReqRroductBean mReqRroductBean;

	CompanyBean mCompanyBean;

	private View expandablelistview_loading_view;

	private ProgressDialog mDialog;
	/**
	 * The add-to-cart button that last opened the quantity dialog; the cart reply reads its window
	 * location as the animation start.
	 */
	private View mView;

	// 级联二分类
	private ErJiFenLeiExpAdapter expAdapter;
	
	/**
	 * groupList and childList come from the GET_CATEGORY reply. Slot mGroupPosition of childList
	 * is then filled by a GET_PRODUCT_CATEGORY reply.
	 */
	List<ProductCategoryBean> listProductCategoryBean;
	List<ProductCategoryBean> groupList;
	List<List<ProductCategoryBean>> childList;
	List<ProductCategoryBean> listLevel2;
	
	/**
	 * Group last clicked in the category popup; it selects which childList slot receives the next
	 * category reply.
	 */
	private int mGroupPosition = 0;

	/**
	 * Non-null once registered; startReceiver checks it so that the receiver is not registered
	 * twice.
	 */
	private MyReceiver receiver = null;

	@Override
	public void onDestroy() {
		// Unregistered here so that no reply is delivered to a destroyed activity.
		Log.i(tag, "onDestroy...");
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * Runs on the main thread for every action in startReceiver's filter. Each branch tests both
	 * the action and isContent; an action with no branch, such as GET_PRODUCT_LIST_BACK_ACTION,
	 * falls through. Any exception ends the handling of that one broadcast.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			gson = new Gson();

			try {
				String code;
				//（商品列表）
				if ("com.minelin.cfb.GET_PRODUCT_LIST_SPECIFICATION_BACK_ACTION".equals(intent.getAction()) && isContent) {
					// The loader and refresh state are cleared before any parsing, so every
					// outcome of a product-list reply leaves the list interactive.
					loadingView.setVisibility(View.GONE);
					mPullToRefreshListView.onRefreshComplete();

					code = intent.getStringExtra("ResultCode");
					// ResultCode "1" with a payload means the transport succeeded. The payload is
					// a JSON CommPacket whose isSuccess and svcCont carry the server's own answer.
					if ("1".equals(code) && (intent.getSerializableExtra("GET_PRODUCT_LIST_SPECIFICATION_RESPONSE_MODEL") != null)) {

						CommPacket aCommPacket = gson.fromJson(
								intent.getStringExtra("GET_PRODUCT_LIST_SPECIFICATION_RESPONSE_MODEL"), CommPacket.class);

						if ("1".equals(aCommPacket.getIsSuccess())) {

							// svcCont is itself a JSON array of ProductBean; the TypeToken keeps
							// the generic element type for Gson.
							List<ProductBean> model = gson.fromJson(aCommPacket.getSvcCont(), new TypeToken<List<ProductBean>>() {
							}.getType());
							
							if(model!=null && model.size()>0) {
								// 查询成功，恢复搜索按钮
								searchView.setClickable(true);
								searchView.setBackgroundResource(R.drawable.selector_btn_blue);
								for (ProductBean productBean : model) {
									productBean.setCompanyId(productBean.getCompanyId());
									map.put(productBean.getProductId(), productBean);
								}
							
								
								// Both paths advance pageNo. For example, a first reply of 20
								// items becomes the list, binds the adapter and sets pageNo to 2,
								// and the next pull-up requests page 2.
								if(mProductBeanList!=null) {
									mProductBeanList.addAll(model);
									if(adapter!=null) 
									{
										adapter.notifyDataSetChanged();
									}
									pageNo++;
								}
								else {
									mProductBeanList=model;
									bindAdapterData(mProductBeanList);
									
									//添加下一页
									pageNo++;
								}
								
								// 用本地购物车中的数量更新列表
								MyApplication.getInstance().getMasterDBService().queryListProductBean(new RespCallback() {

									@Override
									public void onFinished(Object result) {
										
										List<MyPackgeBean> listMyPackgeBean = (List<MyPackgeBean>)result;
										
										if (listMyPackgeBean != null && listMyPackgeBean.size() > 0
												&& mProductBeanList != null && mProductBeanList.size() > 0) {
											for (int i = 0; i < listMyPackgeBean.size(); i++) {
												MyPackgeBean mBean = listMyPackgeBean.get(i);
												ProductBean pb = map.get(mBean.getProductId());
												int pos = mProductBeanList.indexOf(pb);
												if(pos>-1) {
													ProductBean pb1 = mProductBeanList.get(pos);
													if(pb1!=null) {
														pb1.setNum("" + mBean.getPorductCount());
													}
												}
											}
											if (adapter!= null) {
												adapter.notifyDataSetChanged();
											}
											else {
												bindAdapterData(mProductBeanList);
											}
										
										}
									}
								});
								
							} else {
								searchView.setClickable(true);
								searchView.setBackgroundResource(R.drawable.selector_btn_blue);
								// An empty page reads as the end of the list when earlier pages
								// exist (pageNo > 1), and as no results otherwise.
								Toast.makeText(getApplicationContext(), pageNo>1 ? "已加载到底部" : "未加载到数据", Toast.LENGTH_SHORT).show();
							}
						} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
							if (loadingView != null) {
								loadingView.setVisibility(View.GONE);
							}
							Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error),
									Toast.LENGTH_SHORT).show();
						}else {
							// When the server reports failure after earlier pages, only a toast is
							// shown; the search button is restored only on the page-1 path.
							if(pageNo>1) {
								Toast.makeText(getApplicationContext(), "已加载到底部", Toast.LENGTH_SHORT).show();
							}
							else {
								searchView.setClickable(true);
								searchView.setBackgroundResource(R.drawable.selector_btn_blue);
								Toast.makeText(getApplicationContext(), "未加载到数据", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						// Reached when the transport code is not "1" or the payload is missing.
						searchView.setClickable(true);
						searchView.setBackgroundResource(R.drawable.selector_btn_blue);
						if ("SERVER_RESPONSE_ERROR".equals(code)) {
							Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "未加载到数据", Toast.LENGTH_SHORT).show();
						}
					}
				}
				//（商品分类）
				if ("com.minelin.cfb.GET_PRODUCT_CATEGORY_BACK_ACTION".equals(intent.getAction()) && isContent) {

					// Fills childList at mGroupPosition with the returned subcategories and then
					// rebinds the child click. The click dismisses the popup, labels radioButton1,
					// stores classId and starts a new request.
					expandablelistview_loading_view.setVisibility(View.GONE);
					code = intent.getStringExtra("ResultCode");
					if ("1".equals(code) && (intent.getSerializableExtra("GET_PRODUCT_CATEGORY_RESPONSE_MODEL") != null)) {

						List<ProductCategoryBean> model = (List<ProductCategoryBean>) intent
								.getSerializableExtra("GET_PRODUCT_CATEGORY_RESPONSE_MODEL");
						if (model != null && model.size() > 0) {
							
							childList.set(mGroupPosition, model);
							
							if (expAdapter != null) {
								expAdapter.notifyDataSetChanged();
							}
							
							popExpandableListView.setOnChildClickListener(new OnChildClickListener() {

								@Override
								public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
										int childPosition, long id) {

									if (mPopWindow != null)
										mPopWindow.dismiss();
									radioButton1.setText(childList.get(groupPosition).get(childPosition).getTypeName());
									classId = childList.get(groupPosition).get(childPosition).getClassId();

									
									if(mProductBeanList!=null) {
										mProductBeanList.clear();
									}
									
									if(adapter!=null)
										adapter.notifyDataSetChanged();
									
									getProductList(mOrderValue, classId,null);
									

									return false;
								}
							});
							
							
						} else {

							Toast.makeText(getApplicationContext(), "未加载到数据", Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}

				}
				//（加入购物车）
				if ("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION".equals(intent.getAction()) && isContent) {
					// Only ResultCode "1" is acted on. A successful packet dismisses the progress
					// dialog and launches the sign icon from the clicked button's position toward
					// the cart label.
					code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						String data = intent.getStringExtra("ADDBUYSHOPPINGCART_BEAN");
						if(!TextUtils.isEmpty(data)) {
							CommPacket aCommPacket = gson.fromJson(data,CommPacket.class);
							if ("1".equals(aCommPacket.getIsSuccess())) {
								mDialog.dismiss();
								int[] start_location = new int[2];
								mView.getLocationInWindow(start_location);
								ImageView addToCartImageAnimView = new ImageView(GoodsSearchListActivity.this);
								addToCartImageAnimView.setImageResource(R.drawable.sign);
								setAnim(addToCartImageAnimView, start_location);
								Toast.makeText(GoodsSearchListActivity.this, "添加购物车成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(GoodsSearchListActivity.this, "添加购物车失败,请重新添加", Toast.LENGTH_SHORT).show();
							}
						}
						else {
							Toast.makeText(GoodsSearchListActivity.this, "添加购物车失败,请重新添加", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				//（分类）
				if ("com.minelin.cfb.GET_CATEGORY_BACK_ACTION".equals(intent.getAction()) && isContent) {

					// A category reply reveals the all-products row, builds one empty child list
					// per group, rebinds the popup adapter, and returns so that no later branch
					// runs for this broadcast.
					expandablelistview_loading_view.setVisibility(View.GONE);
					code = intent.getStringExtra("ResultCode");
					if ("1".equals(code) && (intent.getSerializableExtra("GET_CATEGORY_RESPONSE_MODEL") != null)) {

						List<ProductCategoryBean> model = (List<ProductCategoryBean>) intent
								.getSerializableExtra("GET_CATEGORY_RESPONSE_MODEL");
						if (model != null && model.size() > 0) {
							
							if(allProductLayoutView != null) {
								allProductLayoutView.setVisibility(View.VISIBLE);
								allProductLayoutView.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										try {
											
											if (mPopWindow != null)
												mPopWindow.dismiss();
											
											if(mProductBeanList!=null) {
												mProductBeanList.clear();
																							
												pageNo=1;
												
												if(adapter!=null)
												adapter.notifyDataSetChanged();
											}
											radioButton1.setText(ALL_PRODUCTS);
											
											// Requests with no order, keyword or class. pageNo was
											// reset above only when a list already existed.
											getProductList(null, null,null);
											
										}catch(Exception ex){
											ex.printStackTrace();
										}
									}
								});
							}

							groupList = model;
							childList = new ArrayList<List<ProductCategoryBean>>();
							// One empty slot per group, so that childList.set(mGroupPosition, ...)
							// has an index to replace; with 5 groups, indices 0 to 4 exist.
							for (int i = 0; i < groupList.size(); i++)
								childList.add(i, new ArrayList<ProductCategoryBean>());
							
							
							expAdapter = new ErJiFenLeiExpAdapter(GoodsSearchListActivity.this,
									groupList, childList);
							
							popExpandableListView.setAdapter(expAdapter);
							
							popExpandableListView.setOnGroupClickListener(new OnGroupClickListener() {

								@Override
								public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

									// Records the group for the next subcategory reply and resets
									// paging; returning false keeps the default expand behaviour.
									mGroupPosition = groupPosition;

									groupList.get(groupPosition).getClassId();
									
								    pageNo = 1;
									
									return false;
								}
							});
							
							return;
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 请求商品列表信息
	 */
	private void getProductList(final String orderValue,final String keyword,final String classId) {

		// Only a page-1 request shows the full-screen loader; later pages rely on the
		// pull-to-refresh footer.
		if(pageNo<=1)
		loadingView.setVisibility(View.VISIBLE);

		// The request is built inside preProccessDone, so pageNo, keyword, order and classId are
		// read when preprocessing finishes, not when this method is called.
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {

				// 获取商品列表
				mReqRroductBean = new ReqRroductBean();

				try {
					mReqRroductBean.setPageNo(pageNo);
					
					mReqRroductBean.setPageSize(pageSize);
				} catch (Exception e1) {
					e1.printStackTrace();
				} 
					
					// A null argument leaves that field as the freshly constructed ReqRroductBean
					// holds it.
					if(keyword!=null)
					mReqRroductBean.setKeyword(keyword);
					
					if(orderValue!=null)
					mReqRroductBean.setOrder(orderValue);
					
					if(classId!=null)
					mReqRroductBean.setClassId(classId);
					
					// The request is encoded twice: the bean becomes a JSON string in svcCont, and
					// the packet becomes JSON sent under the method name
					// GetProductListSpecification. The receiver's product-list branch parses the
					// matching CommPacket format.
					CommPacket commPacket = new CommPacket();
					String jsonSvcCont = new Gson().toJson(mReqRroductBean);
					commPacket.setSvcCont(jsonSvcCont);

					String jsonString = new Gson().toJson(commPacket);
					NotificationService.getmXMPPManager().requestServerData(jsonString, "GetProductListSpecification");

			}

			@Override
			public void preProccessFailed(int failType) {

				// failType 101 shows the network-connection string and 102 the XMPP-login string;
				// every fail type hides the loader.
				switch (failType) {

				case 101:
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;

				case 102:
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);

	}
	
	// 加入购物车
	private void AddBuyShoppingCart(final String jsonString) {

				// Sends the prebuilt cart JSON once preprocessing succeeds. On failure it
				// dismisses the progress dialog that the dialog callback had shown.
				PreProccessListener mPreProccessListener = new PreProccessListener() {

					@Override
					public void preProccessDone() {
						
							NotificationService.getmXMPPManager().requestServerData(jsonString, "AddBuyShoppingCart");

					}

					@Override
					public void preProccessFailed(int failType) {

						switch (failType) {

						case 101:
							Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT)
									.show();
							break;

						case 102:
							Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
									.show();
							break;

						default:
							break;
						}
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}
				};
				mPreProccessListener.requestType = 0;
				NotificationService.preProccess(this, mPreProccessListener);

	}

	/**
	 * 初始化广播
	 */
	protected void startReceiver() {
		// The filter lists every action the receiver may act on; registration errors are caught
		// and leave receiver null.
		if (receiver == null) {
			try {
				IntentFilter intentFilter = new IntentFilter("com.minelin.cfb.GET_PRODUCT_LIST_BACK_ACTION");
				// 产品规格
				intentFilter.addAction("com.minelin.cfb.GET_PRODUCT_LIST_SPECIFICATION_BACK_ACTION");
				intentFilter.addAction("com.minelin.cfb.GET_PRODUCT_CATEGORY_BACK_ACTION");
				intentFilter.addAction("com.minelin.cfb.GET_CATEGORY_BACK_ACTION");
				intentFilter.addAction("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION");
				receiver = new MyReceiver();
				registerReceiver(receiver, intentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 销毁广播
	 */
	protected void stopReceiver() {
		if (receiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered; it is caught here.
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Running sum of prices reported through onCountPlus; onCountMinus has an empty body, so
	 * nothing subtracts from it.
	 */
	double zongjia = 0;

	@Override
	public void onCountPlus(Object obj, int count) {
		try {
			ProductBean mProductBean = (ProductBean) obj;
			zongjia += mProductBean.getPrice();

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
	public void onCountMinus(Object obj, int count) {

	}

	private ViewGroup anim_mask_layout;// 动画层

	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// Adds a full-screen transparent LinearLayout to the window's decor view, giving the
		// animated icon a layer above all content. A new layer is added on every call.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**** 
	    * 设置View在动画层中的位置 
	    * @param vg 动画层 
	    * @param view 要移动的View 
	    * @param location 要移动View的坐标 
	    * @return 
	    */

	private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
		// The layer fills the decor view, so margins equal to the source's window coordinates
		// place the view where the source button was.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * 开始执行加入购物车动画
	 */

	private void setAnim(final View v, int[] start_location) {
		try {
			anim_mask_layout = null;
			anim_mask_layout = createAnimLayout();
			// The view is attached first and positioned afterwards; setLayoutParams triggers a
			// relayout, so the order still works.
			anim_mask_layout.addView(v);// 把动画小球添加到动画层
			final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
			int[] end_location = new int[2];// 用来存储图片移动的终点的坐标
			cartIconTextView.getLocationInWindow(end_location);// 用来存放动画的终点的坐标

			// The X target is absolute x = 40, not the cart's x. Example: start (600, 300) and
			// cart label at y 1700 give endX -560 and endY 1400, so the icon ends near (40, 1700).
			int endX = 0 - start_location[0] + 40;
			int endY = end_location[1] - start_location[1];

			TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
			translateAnimationX.setInterpolator(new LinearInterpolator());
			translateAnimationX.setRepeatCount(0);
			translateAnimationX.setFillAfter(true);
			TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
			translateAnimationY.setInterpolator(new AccelerateInterpolator());
			translateAnimationY.setRepeatCount(0);
			translateAnimationX.setFillAfter(true);
			// false lets each child keep its own interpolator: linear in X and accelerating in Y,
			// which traces a falling curve. The set's 300 ms duration is applied to both children.
			AnimationSet set = new AnimationSet(false);
			set.setFillAfter(false);

			set.addAnimation(translateAnimationY);
			set.addAnimation(translateAnimationX);
			set.setDuration(300);// 动画的执行时间
			// The listener set just after startAnimation still receives onAnimationStart, because
			// the animation begins on the next draw pass; the icon is hidden when the animation
			// ends.
			view.startAnimation(set);
			// 动画监听事件
			set.setAnimationListener(new AnimationListener() {
				// 动画的开始
				@Override
				public void onAnimationStart(Animation animation) {
					v.setVisibility(View.VISIBLE);
					Log.i(tag, "onAnimationStart...");
				}

				// 动画的重复
				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				// 动画的结束
				@Override
				public void onAnimationEnd(Animation animation) {
					v.setVisibility(View.GONE);
					Log.i(tag, "onAnimationEnd...");
				}
			});
		} catch (Exception e) {

			e.printStackTrace();
		}

	}


	/**
	 * 自定义购买数量输入框
	 */
	public void showCustomAlertDialog(final Context context, final ProductBean sb, final RespCallback callback) {
		// The quantity box starts at 1. Minus stops at 1, plus has no upper bound, and Sure passes
		// the validated text to callback.
		try {
			LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View dialogView = inflate.inflate(R.layout.editviewdialog, null);
			final EditText edt_num=(EditText)dialogView.findViewById(R.id.edt_num);
			// 加减按钮
			RelativeLayout rl_minus_sign=(RelativeLayout) dialogView.findViewById(R.id.rl_minus_sign);
			RelativeLayout rl_plus=(RelativeLayout) dialogView.findViewById(R.id.rl_plus);
			
			Button btnCancel=(Button) dialogView.findViewById(R.id.btnCancel);  
			Button btnSure=(Button) dialogView.findViewById(R.id.btnSure);
			edt_num.setText(String.valueOf(1));// 添加购物车默认数量为1
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 不带标题
			dialog.setContentView(dialogView);
			dialog.show();
			rl_minus_sign.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(edt_num.getText().toString())) {
						Toast.makeText(context, "购买数量不能为空", Toast.LENGTH_SHORT).show();
					}
					else {
						// "3" becomes 2. "1" becomes 0, which puts "1" back in the box with a
						// toast; sb.setNum receives the decremented count in both cases, so it
						// gets "0" there.
						int count = Integer.valueOf(edt_num.getText().toString().trim());
						if (--count == 0) {
							edt_num.setText("1");
							Toast.makeText(context, "购买数量不能为零", Toast.LENGTH_SHORT).show();
						}else {
							edt_num.setText(String.valueOf(count));
						}
						sb.setNum(String.valueOf(count));
					}
				}
			});
			rl_plus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//加法
					if (TextUtils.isEmpty(edt_num.getText().toString())) {
						edt_num.setText("1");
					}
					else {
						int count = Integer.valueOf(edt_num.getText().toString().trim());
						// "5" becomes "6"; an empty box becomes "1".
						edt_num.setText(String.valueOf(++count));
					}
				}
			});
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != dialog) {
						MTool.Close_Keyboard(context);//收起键盘
						dialog.dismiss();
					}
				}
			});
			btnSure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					//购买数量不能为空
					if ((TextUtils.isEmpty(edt_num.getText().toString().trim()))) {
						edt_num.setText("1");
						Toast.makeText(GoodsSearchListActivity.this, "购买数量不能为空", Toast.LENGTH_SHORT).show();
						return;
					}else {
						
						int num;
						try {
							num = Integer.valueOf(edt_num.getText().toString().trim());
						} catch (NumberFormatException e) {
							Toast.makeText(GoodsSearchListActivity.this, "购买数量无效", Toast.LENGTH_SHORT).show();
							return;
						}
						if (num >= 1) {
							try {
								MTool.Close_Keyboard(context);// 收起键盘
								if (null != dialog) {
									dialog.dismiss();
								}
								if (null != callback) {
									// The raw text is passed rather than num; the add-to-cart
									// callback parses it again with Integer.valueOf, which
									// succeeds because the value was checked above.
									callback.onFinished(edt_num.getText().toString());
								}
								
							} catch (Exception e) {
								
								e.printStackTrace();
							}
						}else {
							try {
								Toast.makeText(GoodsSearchListActivity.this, "购买数量不能为零", Toast.LENGTH_SHORT).show();
								return;
							} catch (Exception e) {
								
								e.printStackTrace();
							}
						}
					}
				}
			});
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * ArrayAdapter over the activity's shared product list, using a ViewHolder to reuse row views.
	 * objects is the same list the superclass reads for getItem, so both return the same bean for
	 * a position.
	 */
	public class SampleAdapter extends ArrayAdapter<ProductBean> {

		List<ProductBean> objects;

		private int mResourceId;

		private Context ctx;

		private LayoutInflater layoutInflater;

		public SampleAdapter(final Context context, final int textViewResourceId, final List<ProductBean> objects) {
			super(context, textViewResourceId, objects);

			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = textViewResourceId;

			this.objects = objects;

			ctx = context;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Only a fresh row is inflated and gets its holder; recycled rows reuse the views
			// cached in their tag.
			if (convertView == null) {

				convertView = layoutInflater.inflate(mResourceId, null);

				holder = new ViewHolder();

				holder.rView =  convertView.findViewById(R.id.root_layout);
				
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.now_price = (TextView) convertView.findViewById(R.id.now_price);
				holder.stock = (TextView) convertView.findViewById(R.id.stock);
				holder.reserve = (TextView) convertView.findViewById(R.id.reserve);

				holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);

				holder.plus = (TextView) convertView.findViewById(R.id.image_plus);// 加入购物车按钮

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ProductBean cr = objects.get(position);

			// Looked up on every bind instead of from the holder; it shows the selling price,
			// while now_price shows the struck-through cost.
			TextView goodsCount = (TextView) convertView.findViewById(R.id.goods_count);

			// A URL that is empty or ends with "null" is replaced by "" so that the no_image
			// placeholder shows and a recycled row drops its old picture.
			if (!TextUtils.isEmpty(getItem(position).getImage()) && specitalImageLoader != null && !getItem(position).getImage().endsWith("null")) {

				specitalImageLoader.displayImage(getItem(position).getImage(), holder.imageView1, options);

			} else {

				specitalImageLoader.displayImage("", holder.imageView1, options);
			}

			//库存量: 	累计销售:
			if(Tools.isEmptyOrNull(cr.getStock())) {
				holder.stock.setText("库存量:0");
			}else {
				holder.stock.setText("库存量:" + cr.getStock());
			}
			holder.desc.setText("累计销售:" + cr.getSales());
			
			holder.name.setText(cr.getName());
			
			// The reserve label is hidden on every row; its text and click target are still set
			// from pOrS.
			holder.reserve.setVisibility(View.GONE);
			
			if ("1".equals(cr.getpOrS())) {// 1 为预定
				holder.reserve.setText("预定");
			} else if ("2".equals(cr.getpOrS())) {
				holder.reserve.setText("预约");
			}
			
			
			holder.now_price.setText("￥" + MTool.doubleFormat("" + cr.getCost()));
			holder.now_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			goodsCount.setText("￥" + MTool.doubleFormat("" + cr.getPrice()));
			
			// 加入购物车
			holder.plus.setEnabled(true);
			try {
				// An empty num or stock counts as 0. num "3" with stock "3" shows the out-of-stock
				// text and disables the button; an empty stock disables it for any num.
				// Non-numeric values throw, the exception is caught, and the button keeps its
				// recycled text.
				int num = Integer.valueOf(TextUtils.isEmpty(cr.getNum()) ? "0" : cr.getNum());
				int count = Integer.valueOf(TextUtils.isEmpty(cr.getStock()) ? "0" : cr.getStock());
				if (num >= count) {
					holder.plus.setText("库存不足");
					holder.plus.setEnabled(false);
				} else {
					holder.plus.setText("加入购物车");
					holder.plus.setEnabled(true);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// A new listener is bound on each getView so that it captures this row's position and
			// bean.
			holder.plus.setOnClickListener(btnclickListener(position,cr));
			
			//预定
			holder.reserve.setEnabled(true);

			holder.reserve.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent intent = null;
				
						intent = new Intent(GoodsSearchListActivity.this, ServiceReserve.class);
					
					
					intent.putExtra("aProductBean", cr);
					intent.putExtra("aCompanyBean", mCompanyBean);
					startActivity(intent);
					overridePendingTransition(R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);

				}
			});
			holder.rView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the details screen with the product and a MerchantBean built from its
					// company id and name, with delivery fee "0".
					Intent intent = new Intent(GoodsSearchListActivity.this, GoodsDetailsActivity.class);
					intent.putExtra("intent_obj_GoodsDetails", (Serializable) getItem(position));
					try {
						MerchantBean mCompanyBean = new MerchantBean();
						mCompanyBean.setShopId(getItem(position).getCompanyId());
						mCompanyBean.setName(getItem(position).getCompanyName());
						//配送费
						mCompanyBean.setDeliveryFee("0");
						intent.putExtra("intent_company", mCompanyBean);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					startActivity(intent);
					overridePendingTransition(R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
					
				}
			});

			return convertView;
		}

		/**
		 * 加入购物车按钮事件
		 */
		private OnClickListener btnclickListener(final int position, final ProductBean cr) {
			// Users who are not logged in are sent to the login screen. Otherwise the button is
			// stored in mView for the cart animation and the quantity dialog opens. Its callback
			// shows the progress dialog, builds a ShoppingCartParam from the cached user id and
			// the product, wraps it in a CommPacket and sends it through AddBuyShoppingCart.
			return new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					// 未登录时先跳转到登录页
					if (!MyApplication.getInstance().isLoginSuccess()) {
						 Toast.makeText(GoodsSearchListActivity.this, R.string.un_login, Toast.LENGTH_SHORT).show();
						 Intent intent = new Intent(GoodsSearchListActivity.this, LoginRegisterActivity.class);
						 startActivity(intent);
						 overridePendingTransition(R.anim.translate_from_left_to_right_a,
						 R.anim.translate_from_left_to_right_b);
					}
					else {
						mView = v;
						showCustomAlertDialog(ctx, cr, new RespCallback() {
							
							@Override
							public void onFinished(Object result) {
								
								gson = new Gson();
								
								mDialog.show();

								ShoppingCartParam scp = new ShoppingCartParam();
								scp.setUserId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
								scp.setShopId(cr.getCompanyId());
								scp.setProductId(cr.getProductId());
								scp.setNum(Integer.valueOf(result.toString()));
								
								CommPacket aCommPacket = new CommPacket();
								aCommPacket.setSvcCont(gson.toJson(scp));

								final String jsonString = gson.toJson(aCommPacket);
								AddBuyShoppingCart(jsonString);
								
							}
						});
					}
				}
			};
		}

		/**
		 * 加入本地购物车数据库，目前未使用
		 */
		private void btnclick(ProductBean currentProductBean, int position, View v) {
			// Reads the product's count from the local cart database. A count of 0 or less inserts
			// the product with num "1"; otherwise num becomes count + 1 (2 gives "3") and the row
			// is updated.
			int productCountInDB = MyApplication.getInstance().getMasterDBService().queryProductById(currentProductBean);
			try {
				if (productCountInDB <= 0) {
					currentProductBean.setNum("1");
					MerchantBean mCompanyBean = new MerchantBean();
					mCompanyBean.setShopId(currentProductBean.getCompanyId());
					mCompanyBean.setName(currentProductBean.getCompanyName());
					mCompanyBean.setDeliveryFee("0");
					MyApplication.getInstance().getMasterDBService().insertaProduct2(mCompanyBean, currentProductBean);
				} else {
					currentProductBean.setNum("" + (productCountInDB + 1));
					MyApplication.getInstance().getMasterDBService().updateProductById(currentProductBean);
				}
				if (countChangedListener != null) {
					countChangedListener.onCountPlus(getItem(position), 1);
				}
				Log.d(tag, "++++加入购物车");
				int[] start_location = new int[2];
				v.getLocationInWindow(start_location);
				addToCartImageAnimView = new ImageView(GoodsSearchListActivity.this);
				addToCartImageAnimView.setImageResource(R.drawable.sign);
				setAnim(addToCartImageAnimView, start_location);
				// Once num reaches stock, the button gets the ku_cun background and is disabled,
				// for example at num 5 with stock 5.
				try {
					int num = Integer.valueOf(currentProductBean.getNum());
					int count = Integer.valueOf(currentProductBean.getStock());
					if (num >= count) {
						v.setBackgroundResource(R.drawable.ku_cun);
						v.setEnabled(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}

		/**
		 * Caches a row's child views so that getView avoids repeated findViewById calls on
		 * recycled rows.
		 */
		private class ViewHolder {
			
			public View rView;
			
			public TextView name;
			public TextView desc;
			public TextView now_price;
			public TextView stock;
			public TextView reserve;
			public ImageView imageView1;
			public TextView plus;
		}

	}


}
