/*
 * Shows a paged product list for one shop, found by the search box or a category id, and lets a
 * logged-in user put items into the server-side cart. Requests go out through
 * NotificationService.preProccess and requestServerData. Replies come back as broadcasts to
 * MyReceiver, which appends pages to mProductBeanList, refreshes SampleAdapter and advances
 * pageNo. The add-to-cart path runs from the item button to the quantity dialog, then
 * AddBuyShoppingCart, then the cart broadcast, which plays a fly-to-cart animation from the button
 * saved in mView. The receiver is registered in onCreate before the first request and unregistered
 * in onDestroy.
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
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 大商品列表
 */
public class NewGoodsSearchListActivity extends BaseFlingRightActivity implements
		CountChangedListener {

	/**
	 * Log tag, taken from the simple name of GoodsSearchListActivity rather than this class.
	 */
	public static final String tag = GoodsSearchListActivity.class
			.getSimpleName();
	/**
	 * The add-to-cart button last tapped. The cart reply handler reads its window position as the
	 * animation start, so it must be set before AddBuyShoppingCart is called.
	 */
	private View mView;// 加入购物车的View
	private TextView cartIconTextView;// 购物车图标
	private SampleAdapter adapter = null;
	/**
	 * Backing list of the adapter. SampleAdapter is built on this same instance, so clearing or
	 * appending here and then calling notifyDataSetChanged changes what the list shows.
	 */
	private LinkedList<ProductBean> mProductBeanList = null;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	boolean flag;
	private ProgressDialog mDialog;
	private EditText searchEditText;
	private View searchView;
	private boolean isContinue = true;
	ProductBean finalPB = null;
	private PopupWindow mPopWindow = null;
	private ExpandableListView popExpandableListView;
	private ErJiFenLeiExpAdapter expAdapter;
	List<ProductCategoryBean> listProductCategoryBean;
	List<ProductCategoryBean> groupList;// 大商品类表
	List<List<ProductCategoryBean>> childList;// 二级商品类表
	private View expandablelistview_loading_view;
	CountChangedListener countChangedListener = null;
	private View loadingView = null;
	private View bottomView = null;// 底部购物车栏
	/**
	 * Current sort key sent as the request's order. It is one of RADIO_A, RADIO_B or RADIO_C and
	 * starts as RADIO_A.
	 */
	private String mOrderValue = "sales";// 排序方式
	public static final String RADIO_A = "sales";
	public static final String RADIO_B = "price";
	public static final String RADIO_C = "jl";
	public static final String ALL_PRODUCTS = "所有商品";
	private ImageView addToCartImageAnimView = null;// 飞翔移动图标
	ImageLoader specitalImageLoader = null;
	DisplayImageOptions options = null;
	MerchantBean mCompanyBean;
	private String intentTag = null;
	/**
	 * Cleared together with mProductBeanList whenever a new search or top refresh starts.
	 */
	private Map<String, ProductBean> map;
	private View allProductLayoutView = null;
	private ImageView downImageView = null;
	ReqRroductBean mReqRroductBean;// 商品列表请求实体
	private String classId = null;// 二级分类ID;
	private String keyword = null;// 搜索字符串
	private Animation animationBottom = null;// 加入购物车动画效果

	private PullToRefreshListView mPullToRefreshListView = null;// 分页listview
	/**
	 * Next page number to request. It is reset to 0 for a new search and increases by one after
	 * each reply that adds rows. Values 0 and 1 both count as a first load for the loading view
	 * and the empty-result messages.
	 */
	private int pageNo = 0;// 请求第几页
	private int pageSize = 20;// 请求页面大小

	private List<ProductCategoryBean> listProductCategoryBean1 = null;
	private List<ProductCategoryBean> listProductCategoryBean2 = null;
	// 二级菜单集合
	private List<List<ProductCategoryBean>> listListProductCategoryBean = null;
	private ProductCategoryBean mProductCategoryBean1 = null;
	private ProductCategoryBean mProductCategoryBean2 = null;

	/**
	 * Kept so startReceiver registers at most once and stopReceiver knows whether there is
	 * anything to unregister.
	 */
	private MyReceiver receiver = null;// 广播接收者

	private int mGroupPosition = 0;
	/**
	 * Running total of prices added through onCountPlus. It selects the bottom bar background.
	 */
	double zongjia = 0;//添加商品后的总价

	/**
	 * Shared Gson instance, assigned in the add-to-cart callback and in the product-list reply.
	 * The cart reply handler parses with it, so it must already be assigned when that broadcast
	 * arrives.
	 */
	private Gson gson;// Gson对象

	private ImageView iv;
	private LayoutInflater inflater;
	private ViewGroup anim_mask_layout;// 动画层
	/**
	 * True between onResume and onPause. The category and cart reply branches act only while it is
	 * true, so replies that arrive while paused are dropped.
	 */
	private Boolean isContent; // 是否出于当前界面

	/**
	 * Marks the screen active before the base class resumes.
	 */
	@Override
	public void onResume() {
		Log.i(tag, "onResume");
		isContent = true;
		super.onResume();
	}

	/**
	 * Clears the active flag so background broadcasts stop touching the category and cart UI.
	 */
	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		isContent = false;
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every findViewById below depends on this layout being set first.
		setContentView(R.layout.goods_search_list_activity);
		MyApplication.HOME_LEFT_FLAG = 0;
		// Read but not used further in this class.
		intentTag = getIntent().getStringExtra("activity_enter_flag");
		countChangedListener = this;

		getSupportActionBar().setTitle("搜索所有商品");
		mReqRroductBean = new ReqRroductBean();
		// 上个页面传过来的对象
		try {
			// Product handed over by the previous screen. The list reply handler pins it to the
			// top of the list. A wrong extra type is caught, and finalPB stays null.
			finalPB = (ProductBean) getIntent().getSerializableExtra(
					"productbean");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must exist before any refresh or search calls map.clear().
		map = new HashMap<String, ProductBean>();
		// 初始化IamgeLoader对象
		specitalImageLoader = ImageLoader.getInstance();
		// 初始化图片默认加载处理
		initImageLoaderOptions();

		// Modal spinner shown while an add-to-cart request is in flight. It is dismissed by the
		// cart reply or by a preprocess failure.
		mDialog = new ProgressDialog(this);
		mDialog.setTitle("请等待");
		mDialog.setMessage("加载中，请等待...");
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(true);

		loadingView = findViewById(R.id.loading_view);
		bottomView = findViewById(R.id.bottom_layout);// 底部购物车栏
		downImageView = (ImageView) findViewById(R.id.down_arrow);
		cartIconTextView = (TextView) findViewById(R.id.tv_price);// 购物车图标
		radioButton1 = (RadioButton) findViewById(R.id.radio0);
		radioButton2 = (RadioButton) findViewById(R.id.radio1);
		radioButton3 = (RadioButton) findViewById(R.id.radio2);

		searchEditText = (EditText) findViewById(R.id.search_et);
		searchView = findViewById(R.id.search_btn);
		// Listeners are bound after all views are looked up, because they reference the radio
		// buttons, search box and search button.
		bindListeners();
		// 下拉刷新
		initPullRefreshListView();

		// Created before any reply can arrive, since the receiver appends to it.
		mProductBeanList = new LinkedList<ProductBean>();
		// 注册广播接收者
		startReceiver();
		// Order matters here: the receiver is registered first so the reply to this request cannot
		// be missed. A "keyword" extra starts a keyword search and echoes the word into the search
		// box.
		if (getIntent().getStringExtra("keyword") != null) {
			keyword = getIntent().getStringExtra("keyword");
			getProductList(mOrderValue, keyword, null);
			searchEditText.setText(keyword);

		}
		// A "sort_id" extra starts a category search. When both extras are present, two requests
		// are sent and both replies append to the same list.
		if (getIntent().getStringExtra("sort_id") != null) {
			classId = getIntent().getStringExtra("sort_id");
			getProductList(mOrderValue, null, classId);
		}
		inflater = getLayoutInflater();
		
		// The bottom cart bar sends guests to login. Logged-in users go to NewMyPackageActivity
		// with the shop from the last product request, and CLEAR_TOP reuses an existing instance.
		bottomView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The login state comes from the application singleton, checked on every tap.
				if (!MyApplication.getInstance().isLoginSuccess()) {
					Toast.makeText(getApplicationContext(),
							R.string.un_login, Toast.LENGTH_SHORT).show();
					Intent i = new Intent(NewGoodsSearchListActivity.this,
							LoginRegisterActivity.class);
					startActivity(i);
					overridePendingTransition(
							R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);

				}else{
					Intent i = new Intent(NewGoodsSearchListActivity.this,
							NewMyPackageActivity.class);
					i.putExtra("intent_companybean", mCompanyBean);
					i.putExtra("jump", "jump");
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					overridePendingTransition(
							R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
				}

			}
		});

	}

	private void initImageLoaderOptions() {

		// Failed, empty and in-progress images all show the same placeholder. Memory and disc
		// caching are both on, and RGB_565 halves bitmap memory compared with ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_product_s) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.no_product_s) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.no_product_s) // 设置图片加载或解码过程中发生错误显示的图片s
				.resetViewBeforeLoading() // default设置图片在加载前是否重置、复位
				.cacheInMemory()// 设置下载的图片是否缓存在内存中
				.cacheOnDisc()// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY) // default缩放类型
				.bitmapConfig(Bitmap.Config.RGB_565)// default设置图片的解码类型
				.displayer(new FadeInBitmapDisplayer(300))// 是否图片加载好后渐入的动画时间
				.displayer(new SimpleBitmapDisplayer())// 直接显示图片，覆盖上面的渐入效果

				.build();// 构建完成
	}

	private void startAnimToBottom() {
	}

	private void stopAnimToBottom() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 下拉刷新,分页
	 */
	private void initPullRefreshListView() {
		// The refreshable list uses the platform list id inside the layout.
		mPullToRefreshListView = (PullToRefreshListView) findViewById(android.R.id.list);
		// 设置模式为两端刷新
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// Pulling from the top reloads from page 0. Pulling from the bottom asks for the next
		// page, using the current pageNo.
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						Log.d(tag, ":::: onRefresh");
						// The edit text only decides whether a search is allowed. The request
						// itself uses the keyword field from the last executed search, so
						// unsubmitted text in the box is not sent.
						String searchKeyWord = searchEditText.getText()
								.toString();
						// At least one of keyword or category id must be non-empty. Otherwise the
						// refresh spinner is stopped right away and the user is prompted.
						if ((searchKeyWord != null && !TextUtils
								.isEmpty(searchKeyWord))
								|| ((classId != null) && !TextUtils
										.isEmpty(classId))) {

							if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView
									.getCurrentMode()) {
								// The list is emptied and redrawn before the request, so old rows
								// vanish while page 0 loads.
								pageNo = 0;
								if (mProductBeanList != null) {
									mProductBeanList.clear();
									map.clear();

								}
								if (adapter != null) {
									adapter.notifyDataSetChanged();

								}
								getProductList(mOrderValue, keyword, classId);
							} else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView
									.getCurrentMode()) {
								// pageNo was already advanced by the last successful reply, so
								// this fetches the following page.
								getProductList(mOrderValue, keyword, classId);
							}
						} else {
							// onRefreshComplete must be called even without a request; otherwise
							// the pull header keeps spinning.
							loadingView.setVisibility(View.GONE);
							mPullToRefreshListView.onRefreshComplete();
							toastShort("请输入您要查询的商品");
						}
					}
				});

		// 设置滑动到底部监听
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						Log.v(tag, "End of List!");

					}
				});

	}

	// 将获取到的列表数据绑定到adapter上展示到界面
	private void bindAdapterData(List<ProductBean> list) {
		// Called only when no adapter exists yet. The adapter wraps the given list itself, so
		// later changes to it need only notifyDataSetChanged.
		try {
			adapter = new SampleAdapter(this, R.layout.goods_list_item_new,
					list);
			mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each sort button stores its key and reruns the search from page 0. The search button
	 * disables itself and turns gray until a reply or an error re-enables it.
	 */
	private void bindListeners() {

		// 销量
		radioButton1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sort by sales.
				mOrderValue = RADIO_A;
				executeSearch(mOrderValue);
			}
		});

		// 价格
		radioButton2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mOrderValue = RADIO_B;
				executeSearch(mOrderValue);
			}
		});

		// 距离
		radioButton3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mOrderValue = RADIO_C;
				executeSearch(mOrderValue);
			}
		});

		// 搜索
		searchView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled before searching to block repeat taps. executeSearch, a failed
				// preprocess or the list reply turn it back on.
				searchView.setBackgroundResource(R.color.gray_black);
				searchView.setClickable(false);

				executeSearch(mOrderValue);
			}
		});

	}

	/**
	 * 执行搜索功能
	 * 
	 * @param orderValue
	 */
	private void executeSearch(String orderValue) {
		// Hides the keyboard first so results are not covered.
		String searchKeyWord = searchEditText.getText().toString();
		// The check below accepts the keyword alone, the category id alone, or both together.
		MTool.closeKeyboard(this, searchEditText.getWindowToken());

		// 支持根据关键字和classId两个查询参数共存
		if ((searchKeyWord == null || TextUtils.isEmpty(searchKeyWord))
				&& ((classId == null) || TextUtils.isEmpty(classId))) {
			toastShort("请输入您要查询的商品");
			// Validation failed, so the button disabled by the tap is restored.
			searchView.setClickable(true);
			searchView.setBackgroundResource(R.drawable.selector_btn_blue);

		} else {
			// A new search always restarts from page 0 and drops old rows and the map. Only then
			// does the submitted text become the keyword used by later pull refreshes.
			pageNo = 0;
			if (mProductBeanList != null) {
				mProductBeanList.clear();
				map.clear();
			}
			keyword = searchKeyWord;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// The result arrives asynchronously as a GET_PRODUCT_LIST_SPECIFICATION broadcast.
			getProductList(orderValue, keyword, classId);
		}
	}

	/**
	 * 展开popwindow
	 */
	private void showPopupWindow() {
		try {

			View view = LayoutInflater.from(this).inflate(
					R.layout.pop_window_type_exp, null);
			mPopWindow = new PopupWindow(view, radioButton1.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popExpandableListView = (ExpandableListView) view
					.findViewById(R.id.elv);
			expandablelistview_loading_view = view
					.findViewById(R.id.expandablelistview_loading_view);

			allProductLayoutView = view.findViewById(R.id.all_products_layout);
			allProductLayoutView.setVisibility(View.GONE);
			mPopWindow.setBackgroundDrawable(new BitmapDrawable()); // 注意：背景颜色一定要设置，否则Back键无法响应
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);

			mPopWindow.showAsDropDown(radioButton1);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	private void bindPopWindowAdapterTestData1() {
		listProductCategoryBean1 = new ArrayList<ProductCategoryBean>();
		listListProductCategoryBean = new ArrayList<List<ProductCategoryBean>>();
		try {

			for (int i = 1; i < 8; i++) {
				mProductCategoryBean1 = new ProductCategoryBean();
				mProductCategoryBean1.setClassId(i + "");
				mProductCategoryBean1.setTypeName("商品分类" + i);
				listProductCategoryBean1.add(mProductCategoryBean1);

				listProductCategoryBean2 = new ArrayList<ProductCategoryBean>();
				listListProductCategoryBean.add(listProductCategoryBean2);
			}

			if (listListProductCategoryBean != null
					&& listProductCategoryBean1 != null) {
				expAdapter = new ErJiFenLeiExpAdapter(this,
						listProductCategoryBean1, listListProductCategoryBean);
				popExpandableListView.setAdapter(expAdapter);
			}

			popExpandableListView
					.setOnGroupClickListener(new OnGroupClickListener() {

						@Override
						public boolean onGroupClick(
								ExpandableListView parent, View v,
								int groupPosition, long id) {

							listProductCategoryBean2 = new ArrayList<ProductCategoryBean>();
							for (int i = 1; i <= groupPosition; i++) {
								mProductCategoryBean2 = new ProductCategoryBean();
								mProductCategoryBean2.setClassId(i + "");
								mProductCategoryBean2.setTypeName("商品分类"
										+ i);
								listProductCategoryBean2
										.add(mProductCategoryBean2);
							}
							listListProductCategoryBean.set(groupPosition,
									listProductCategoryBean2);

							return false;
						}
					});

			popExpandableListView
					.setOnChildClickListener(new OnChildClickListener() {

						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {

							// 关闭弹窗
							if (mPopWindow != null)
								mPopWindow.dismiss();
							// 分类名
							radioButton1
									.setText(listListProductCategoryBean.get(
											groupPosition).get(childPosition)
											.getTypeName());
							// 更新商品列表
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}

							return false;
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分类
	 * 
	 * @param classId
	 */
	private List<ProductCategoryBean> fengLei(String classId) {
		mReqRroductBean.setClassId(listProductCategoryBean.get(0).getClassId());

		return listProductCategoryBean;
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered before the activity is destroyed, so no broadcast reaches
		// views that no longer exist.
		Log.i(tag, "onDestroy...");
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * 列表项
	 */
	public class SampleAdapter extends ArrayAdapter<ProductBean> {

		/**
		 * Cached inflater used when a row is created, not recycled.
		 */
		private LayoutInflater layoutInflater;
		private Context ctx;
		private int mResourceId;
		/**
		 * Same list the activity passed in, which is mProductBeanList when built by
		 * bindAdapterData.
		 */
		List<ProductBean> objects;

		public SampleAdapter(Context context, int textViewResourceId,
				List<ProductBean> objects) {

			super(context, textViewResourceId, objects);
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			this.mResourceId = textViewResourceId;
			this.objects = objects;
			this.ctx = context;
		}

		/**
		 * Recycles rows through a ViewHolder stored as the view tag. It fills the image, sales,
		 * name and price, and attaches new add-to-cart and open-details listeners on every bind,
		 * so a recycled row always acts on its current position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// The holder is created only with a freshly inflated row. Recycled rows reuse the
			// holder from their tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);

				holder = new ViewHolder();
				holder.rView = (View) convertView.findViewById(R.id.root_layout);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.now_price = (TextView) convertView
						.findViewById(R.id.now_price);
				holder.reserve = (TextView) convertView
						.findViewById(R.id.image_yud);
				holder.imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.plus = (TextView) convertView
						.findViewById(R.id.image_plus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Captured as final so the listeners below act on this row's product even after the
			// row view is reused.
			final ProductBean productBean = objects.get(position);
			// A URL that is empty or ends with the text "null" is treated as missing. Loading with
			// an empty URI shows the placeholder set by showImageForEmptyUri.
			if (!TextUtils.isEmpty(getItem(position).getImage())
					&& specitalImageLoader != null
					&& !getItem(position).getImage().endsWith("null")) {
				specitalImageLoader.displayImage(getItem(position).getImage(),
						holder.imageView1, options);
			} else {
				specitalImageLoader.displayImage("", holder.imageView1, options);
			}

			holder.desc.setText("销量:" + productBean.getSales());
			holder.name.setText(productBean.getName());
			// The price is turned into text and then formatted by MTool.doubleFormat before the
			// currency sign is added.
			holder.now_price.setText("￥" + MTool.doubleFormat(productBean.getPrice()+""));
			holder.plus.setEnabled(true);
			holder.reserve.setVisibility(View.GONE);
			// Empty num or stock count as "0". With num "3" and stock "2", 3 >= 2, so the label is
			// set. A non-numeric value throws NumberFormatException, which is caught and leaves
			// the row as it is.
			try {
				String selected = TextUtils.isEmpty(productBean.getNum()) ? "0"
						: productBean.getNum();
				String sum = TextUtils.isEmpty(productBean.getStock()) ? "0"
						: productBean.getStock();

				int sel = Integer.valueOf(selected);
				int sum_ = Integer.valueOf(sum);

				if (sel >= sum_) {
					holder.plus.setText("加入购物车");
					holder.plus.setEnabled(true);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			// 加入购物车
			holder.plus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// 防止未登录
					if (!MyApplication.getInstance().isLoginSuccess()) {
						Toast.makeText(NewGoodsSearchListActivity.this,R.string.un_login, Toast.LENGTH_SHORT).show();
						Intent i = new Intent(
								NewGoodsSearchListActivity.this,
								LoginRegisterActivity.class);
						startActivity(i);
						overridePendingTransition(
								R.anim.translate_from_left_to_right_a,
								R.anim.translate_from_left_to_right_b);
					} else {
						// Remember the tapped button for the success animation, which runs later
						// in the cart reply handler.
						mView = v;
						// The dialog collects a quantity. Its callback receives the confirmed
						// number as a string and only runs after the dialog validated it as at
						// least 1.
						showCustomAlertDialog(ctx, productBean,
										new RespCallback() {

											@Override
											public void onFinished(Object object) {

												// Assigned here so the cart reply handler can parse
												// with the same field.
												gson = new Gson();
												mDialog.show();

												// The cart request needs the logged-in user's id,
												// the product's shop id, the product id and the
												// chosen quantity.
												ShoppingCartParam scp = new ShoppingCartParam();
												scp.setUserId(MyApplication
														.getInstance()
														.getCacheBean()
														.getLoginResult()
														.getMemberResult()
														.getUserId());
												scp.setShopId(productBean
														.getCompanyId());
												scp.setProductId(productBean
														.getProductId());
												// object is the dialog's text, for example "2",
												// which becomes num 2.
												scp.setNum(Integer
														.valueOf(object
																.toString()));

												// The parameters go in as JSON inside svcCont, and
												// the whole packet is serialized again as the
												// request body.
												CommPacket commParam = new CommPacket();
												commParam.setSvcCont(gson
														.toJson(scp));
												String requestJson = gson
														.toJson(commParam);
												AddBuyShoppingCart(requestJson);
											}
										});
					}
				}
			});
			
			// Tapping the row body opens the details screen. It passes the product and a
			// MerchantBean built from the product's own company id and name.
			holder.rView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 跳转到商品页
					Intent i = new Intent(
							NewGoodsSearchListActivity.this,
							BGoodsDetailsActivity.class);
					// The product is sent as a Serializable extra, so ProductBean must stay
					// serializable.
					i.putExtra("intent_obj_GoodsDetails",
							(Serializable) getItem(position));
					try {
						// This local variable hides the activity's mCompanyBean field, so the
						// field is left unchanged.
						MerchantBean mCompanyBean=new MerchantBean();
						mCompanyBean.setShopId(getItem(position).getCompanyId());
						mCompanyBean.setName(getItem(position).getCompanyName());
						mCompanyBean.setDeliveryFee("0");
						i.putExtra("intent_company",
								mCompanyBean);
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivity(i);
					overridePendingTransition(
							R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
				}
			});

			return convertView;
		}

		/**
		 * 加入购物车并播放动画
		 * 
		 * @param currentProductBean
		 * @param position
		 * @param v
		 */
		private void btnclick(ProductBean currentProductBean, int position,
				View v) {

			int productCountInDB = MyApplication.getInstance()
					.getMasterDBService().queryProductById(currentProductBean);
			try {

				if (productCountInDB <= 0) {
					currentProductBean.setNum("1");
					// 商户信息
					MerchantBean company = new MerchantBean();
					company.setShopId(currentProductBean.getCompanyId());
					company.setName(currentProductBean.getCompanyName());
					company.setDeliveryFee("0");
					// 保存商品到数据库
					MyApplication
							.getInstance()
							.getMasterDBService()
							.insertaProduct2(company, currentProductBean);

				} else {
					currentProductBean.setNum(productCountInDB + 1 + "");
					MyApplication.getInstance().getMasterDBService()
							.updateProductById(currentProductBean);
				}

				if (countChangedListener != null) {
					countChangedListener.onCountPlus(getItem(position), 1);
				}
				Log.d(tag, "++++加入购物车");
				int[] start_location = new int[2];
				v.getLocationInWindow(start_location);
				addToCartImageAnimView = new ImageView(
						NewGoodsSearchListActivity.this);
				addToCartImageAnimView.setImageResource(R.drawable.sign);

				setAnim(addToCartImageAnimView, start_location);

			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();

		}

		/**
		 * Child views of one row, looked up once per inflated row.
		 */
		private class ViewHolder {

			public TextView desc;
			public TextView name;
			public TextView now_price;
			public TextView plus;
			public TextView reserve;
			public View rView;
			public ImageView imageView1;

		}

	}

	/**
	 * 请求服务器，获取商品列表数据
	 * 
	 * @param orderValue
	 * @param keyword
	 * @param classId
	 */
	private void getProductList(final String orderValue, final String keyword,
			final String classId) {

		// With pageNo 0 or 1 the full loading view covers the list. Later pages rely on the pull
		// footer instead.
		if (pageNo <= 1)
			loadingView.setVisibility(View.VISIBLE);
		// preProccessDone sends the request once the connection is ready. preProccessFailed undoes
		// the UI waiting state.
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			public void preProccessDone() {

				// 加载商品列表
				mReqRroductBean = new ReqRroductBean();
				// A fresh request bean on every call, so fields from an earlier request never
				// carry over.
				try {
					// Page number and size are set first, so they stay in the request even if
					// reading the shop extra below fails.
					mReqRroductBean.setPageNo(pageNo);
					mReqRroductBean.setPageSize(pageSize);
					// 加载指定商家

					mCompanyBean = (MerchantBean) getIntent()
							.getSerializableExtra("intent_obj");
					// The shop comes from the "intent_obj" extra and is also kept in mCompanyBean
					// for the bottom cart bar. With no such extra, the null dereference is caught
					// and the request goes out without a company id.
					mReqRroductBean.setCompanyId(mCompanyBean.getShopId());

				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("111", pageNo+"");
				// 关键字
				if (keyword != null) {
					// Null filters are left out, so a call with (null, null, null) asks for the
					// shop's products with no keyword, order or category.
					mReqRroductBean.setKeyword(keyword);
				}
				// 排序方式
				if (orderValue != null) {
					mReqRroductBean.setOrder(orderValue);
				}

				// 分类ID
				if (classId != null) {
					mReqRroductBean.setClassId(classId);
				}

				CommPacket commParam = new CommPacket();
				// Two-level JSON: the request bean becomes the packet's svcCont string, and then
				// the packet itself is serialized.
				String svcContent = new Gson().toJson(mReqRroductBean);
				commParam.setSvcCont(svcContent);
				String requestJson = new Gson().toJson(commParam);
				// The reply is handled by the receiver branch for
				// GET_PRODUCT_LIST_SPECIFICATION_BACK_ACTION.
				NotificationService.getmXMPPManager().requestServerData(
						requestJson, "GetProductListSpecification");
			}

			public void preProccessFailed(int type) {

				// Type 101 shows the network failure message and 102 the XMPP login failure
				// message. Other types show no toast but still reset the UI below.
				switch (type) {

				case 101:
					Toast.makeText(getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;

				case 102:
					Toast.makeText(getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
				// Re-enables the search button so the user can retry.
				searchView.setClickable(true);
				searchView.setBackgroundResource(R.drawable.selector_btn_blue);
			}

		};

		// Set before preProccess, which receives this listener.
		mPreProccessListener.requestType = 0;
		NotificationService
				.preProccess(NewGoodsSearchListActivity.this, mPreProccessListener);

	}

	/**
	 * 加入购物车
	 * 
	 * @param requestJson
	 */
	private void AddBuyShoppingCart(final String requestJson) {

		// Same preprocess pattern as getProductList, but the already built JSON is sent to
		// "AddBuyShoppingCart".
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			public void preProccessDone() {

				NotificationService.getmXMPPManager().requestServerData(
						requestJson, "AddBuyShoppingCart");
			}

			public void preProccessFailed(int type) {

				switch (type) {

				case 101:
					Toast.makeText(getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;

				case 102:
					Toast.makeText(getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}

				// Only the progress dialog is reset here. The mView saved for the animation is
				// left as it is.
				if (mDialog != null)
					mDialog.dismiss();
			}

		};

		mPreProccessListener.requestType = 0;
		NotificationService
				.preProccess(NewGoodsSearchListActivity.this, mPreProccessListener);
	}

	private void getProductCategory(String parentClassId) {
	}

	private void getCategory() {
	}

	/**
	 * 注册广播接收者
	 */
	protected void startReceiver() {

		// The null check makes repeat calls register nothing more.
		if (receiver == null) {

			try {

				// One receiver handles all five reply actions and branches on the action string.
				IntentFilter filter = new IntentFilter(
						"com.minelin.cfb.GET_PRODUCT_LIST_BACK_ACTION");
				filter.addAction("com.minelin.cfb.GET_PRODUCT_CATEGORY_BACK_ACTION");
				filter.addAction("com.minelin.cfb.GET_CATEGORY_BACK_ACTION");
				filter.addAction("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION");
				filter.addAction("com.minelin.cfb.GET_PRODUCT_LIST_SPECIFICATION_BACK_ACTION");

				receiver = new MyReceiver();
				registerReceiver(receiver, filter);

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * 注销广播接收者
	 */
	protected void stopReceiver() {

		if (receiver != null) {

			try {

				// An unregister failure is printed, not rethrown, so onDestroy still reaches
				// super.onDestroy.
				unregisterReceiver(receiver);

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * 广播接收者
	 */
	public class MyReceiver extends BroadcastReceiver {

		/**
		 * Dispatches on the intent action. The whole body is wrapped in one try, so a bad payload
		 * in any branch is printed and the rest of that broadcast is skipped.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				String resultCode = "";

				// 获取商品列表返回
				if ("com.minelin.cfb.GET_PRODUCT_LIST_SPECIFICATION_BACK_ACTION"
						.equals(intent.getAction())) {

					// The loading view and the pull spinner are stopped for any reply, successful
					// or not.
					if (isContinue) {
						loadingView.setVisibility(View.GONE);
						// 停止刷新
						mPullToRefreshListView.onRefreshComplete();
						resultCode = intent.getStringExtra("ResultCode");
						// Reassigns the shared Gson instance that the cart branch also uses.
						gson = new Gson();
						// 请求服务器结果
						if ("1".equals(resultCode)) {
							// The extra is checked with getSerializableExtra but read as a string.
							// A String is Serializable, so a string payload passes the check.
							if (intent
									.getSerializableExtra("GET_PRODUCT_LIST_SPECIFICATION_RESPONSE_MODEL") != null) {
								// The outer packet says whether the call succeeded. Its svcCont
								// holds the product array as a JSON string.
								CommPacket result = gson.fromJson(
										intent.getStringExtra(
												"GET_PRODUCT_LIST_SPECIFICATION_RESPONSE_MODEL"),
										CommPacket.class);
								if ("1".equals(result.getIsSuccess())) {
									// The TypeToken keeps the element type, so Gson builds
									// ProductBean objects rather than maps.
									List<ProductBean> lst = gson.fromJson(
											result.getSvcCont(),
											new TypeToken<List<ProductBean>>() {
											}.getType());
									// A non-empty page re-enables the search button. Its rows are
									// then merged into the list.
									if (lst != null && lst.size() > 0) {
										// 列表数据不为空
										searchView.setClickable(true);
										searchView.setBackgroundResource(R.drawable.selector_btn_blue);
										if (mProductBeanList != null) {

											// 过滤重复数据，用服务器返回的最新数据替换旧数据，并放到最顶端
											if (finalPB != null) {
												// 如果当前列表中已存在该商品，移除旧数据
										
												if (mProductBeanList
														.contains(finalPB)) {
													// LinkedList.remove uses equals, so the earlier copy
													// of the pinned product is dropped before it is
													// added again at the top.
													mProductBeanList
															.remove(finalPB);
												}

												// 判断当前已经提前准备好的商品是否存在于服务器请求回来的当页商品数据列表中
												for (int i = lst.size() - 1; i >= 0; i--) {
													// Walks the page backwards so lst.remove(i) does not
													// shift unvisited indexes. A server row with the
													// pinned product's id replaces finalPB and leaves
													// the page. With finalPB id A and page [B, A, C],
													// finalPB becomes the server's A and the page
													// becomes [B, C].
													ProductBean pb = lst.get(i);
													if (pb != null
															&& pb.getProductId()
																	.equals(finalPB
																			.getProductId())) {
														finalPB = pb;
														lst.remove(i);
													}
												}

												// 将最新的对象放到列表的顶部
												mProductBeanList.addFirst(finalPB);

											}

											// Result for that example: [A, earlier rows..., B, C].
											// This runs for every page, so the pinned product
											// always ends up first.
											mProductBeanList.addAll(lst);

											// Later pages reuse the adapter, which already wraps
											// this list. The first page creates it.
											if (adapter != null) {
												adapter.notifyDataSetChanged();

											} else {
												bindAdapterData(mProductBeanList);
											}
											// Advances only after rows were appended, so a failed
											// or empty reply leaves the next page number as it
											// was.
											pageNo = pageNo + 1;

										} else {

											// 过滤重复数据，用服务器返回的最新数据替换旧数据，并放到最顶端
											if (finalPB != null) {
												// 如果当前列表中已存在该商品，移除旧数据
												if (mProductBeanList != null
														&& mProductBeanList
																.contains(finalPB)) {
													mProductBeanList
															.remove(finalPB);
												}

												// 判断当前已经提前准备好的商品是否存在于服务器请求回来的当页商品数据列表中
												for (int i = lst.size() - 1; i >= 0; i--) {
													ProductBean pb = lst.get(i);
													if (pb != null
															&& pb.getProductId()
																	.equals(finalPB
																			.getProductId())) {
														finalPB = pb;
														lst.remove(i);
													}
												}

												// 将最新的对象放到列表的顶部
												mProductBeanList.addFirst(finalPB);

											}

											mProductBeanList.addAll(lst);

											// 列表数据为空直接邦定数据
											bindAdapterData(mProductBeanList);
											pageNo = pageNo + 1;
										}

									} else {
										// An empty page after at least two loaded pages means the
										// end was reached. Otherwise it is treated as no results,
										// and the search button is re-enabled.
										if (pageNo > 1) {
											Toast.makeText(
													NewGoodsSearchListActivity.this,
													"已加载到底部",
													Toast.LENGTH_SHORT).show();
										} else {
											searchView.setClickable(true);
											searchView.setBackgroundResource(R.drawable.selector_btn_blue);
											Toast.makeText(
													NewGoodsSearchListActivity.this,
													"暂无商品",
													Toast.LENGTH_SHORT).show();
										}
									}
								} else if ("SERVER_RESPONSE_ERROR"
										.equals(resultCode)) {

									Toast.makeText(
											NewGoodsSearchListActivity.this,
											getString(R.string.server_response_code_error),
											Toast.LENGTH_SHORT).show();

								} else {
									// The same end-of-list or no-results handling as above, used
									// when the packet's isSuccess is not "1".
									if (pageNo > 1) {
										Toast.makeText(
												NewGoodsSearchListActivity.this,
												"已加载到底部",
												Toast.LENGTH_SHORT).show();
									} else {
										searchView.setClickable(true);
										searchView.setBackgroundResource(R.drawable.selector_btn_blue);
										Toast.makeText(
												NewGoodsSearchListActivity.this,
												"暂无商品", Toast.LENGTH_SHORT)
												.show();
									}
								}
							}
						} else if ("SERVER_RESPONSE_ERROR".equals(resultCode)) {
							// A transport-level server error also re-enables the search button.
							searchView.setClickable(true);
							searchView.setBackgroundResource(R.drawable.selector_btn_blue);
							Toast.makeText(
									NewGoodsSearchListActivity.this,
									getString(R.string.server_response_code_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				}

				// 获取二级商品分类返回
				if ("com.minelin.cfb.GET_PRODUCT_CATEGORY_BACK_ACTION"
						.equals(intent.getAction())) {
					// Second-level categories for the group saved in mGroupPosition. The child
					// click listener is replaced so picks use the loaded childList.
					if (isContent) {
						expandablelistview_loading_view.setVisibility(View.GONE);
						// The category list arrives as a Serializable list extra, not as JSON.
						resultCode = intent.getStringExtra("ResultCode");
						if ("1".equals(resultCode)) {
							if (intent
									.getSerializableExtra("GET_PRODUCT_CATEGORY_RESPONSE_MODEL") != null) {
								List<ProductCategoryBean> list = (List<ProductCategoryBean>) intent
										.getSerializableExtra("GET_PRODUCT_CATEGORY_RESPONSE_MODEL");
								if (list != null && list.size() > 0) {
									// Fills the slot prepared for that group in the category
									// branch. childList must already hold an entry at
									// mGroupPosition.
									childList
											.set(mGroupPosition, list);
									if (expAdapter != null) {
										expAdapter.notifyDataSetChanged();
									}

									// Picking a child dismisses the popup, shows the category
									// name, stores its id in classId, clears the rows and requests
									// a new list.
									popExpandableListView
											.setOnChildClickListener(new OnChildClickListener() {

												@Override
												public boolean onChildClick(
														ExpandableListView parent,
														View v,
														int groupPosition,
														int childPosition,
														long id) {

													// 关闭弹窗
													if (mPopWindow != null)
														mPopWindow.dismiss();
													// 分类名
													radioButton1
															.setText(childList
																	.get(groupPosition)
																	.get(childPosition)
																	.getTypeName());
													// 分类ID
													classId = childList
															.get(groupPosition)
															.get(childPosition)
															.getClassId();
													// The map and pageNo are left as they are here.
													if (mProductBeanList != null)
														mProductBeanList
																.clear();
													// 更新商品列表
													if (adapter != null) {
														adapter.notifyDataSetChanged();
													}
													// 更新商品列表
													getProductList(
															mOrderValue,
															classId, null);

													return false;
												}
											});
								} else {
									Toast.makeText(
											getApplicationContext(),
											"未加载到数据",
											Toast.LENGTH_SHORT).show();
								}
							}

						} else if ("SERVER_RESPONSE_ERROR"
								.equals(resultCode)) {
							if (loadingView != null)
								loadingView.setVisibility(View.GONE);

							Toast.makeText(
									getApplicationContext(),
									getString(R.string.server_response_code_error),
									Toast.LENGTH_SHORT).show();

						}
					}

				}

				// 加入购物车返回
				if ("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION"
						.equals(intent.getAction())) {
					// Cart replies are handled only while the screen is in front. The progress
					// dialog is dismissed first, whatever the result.
					if (isContent) {
						// 请求服务器结果
						String resultCode_ = intent
								.getStringExtra("ResultCode");
						mDialog.dismiss();

						if ("1".equals(resultCode_)) {
							// The cart result is a JSON CommPacket string. It is parsed with the
							// gson field assigned in the dialog callback.
							String params = intent
									.getStringExtra("ADDBUYSHOPPINGCART_BEAN");
							if (!TextUtils.isEmpty(params)) {

								// An empty params string skips parsing and shows the failure
								// toast.
								CommPacket result = gson.fromJson(params,
										CommPacket.class);
								if ("1".equals(result.getIsSuccess())) {
									mDialog.dismiss();
									int[] start_location = new int[2];
									// On success, the icon flies from the tapped button's current
									// window position to the cart icon.
									mView.getLocationInWindow(start_location);
									ImageView addToCartImageAnimView = new ImageView(
											NewGoodsSearchListActivity.this);
									addToCartImageAnimView
											.setImageResource(R.drawable.sign);

									setAnim(addToCartImageAnimView,
											start_location);
									Toast.makeText(NewGoodsSearchListActivity.this,
											"添加购物车成功",
											Toast.LENGTH_SHORT).show();

								} else {
									Toast.makeText(NewGoodsSearchListActivity.this,
											"添加购物车失败,请重新添加",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(NewGoodsSearchListActivity.this,
										"添加购物车失败,请重新添加",
										Toast.LENGTH_SHORT).show();
							}

						}
					}
				}

				// 获取商品分类返回
				if ("com.minelin.cfb.GET_CATEGORY_BACK_ACTION".equals(intent
						.getAction())) {
					// Top-level categories rebuild the popup list: one group per category, each
					// with an empty child list to be filled later.
					if (isContent) {
						expandablelistview_loading_view.setVisibility(View.GONE);
						resultCode = intent.getStringExtra("ResultCode");

						if ("1".equals(resultCode)) {
							if (intent
									.getSerializableExtra("GET_CATEGORY_RESPONSE_MODEL") != null) {

								List<ProductCategoryBean> list = (List<ProductCategoryBean>) intent
										.getSerializableExtra("GET_CATEGORY_RESPONSE_MODEL");
								if (list != null && list.size() > 0) {

									// 初始化全部商品布局
									if (allProductLayoutView != null) {
										// The "all products" row appears only after categories
										// loaded. Tapping it clears the rows and requests the
										// shop's full list with no filters.
										allProductLayoutView
												.setVisibility(View.VISIBLE);
										allProductLayoutView
												.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(
															View v) {
														try {
															// 关闭弹窗
															if (mPopWindow != null)
																mPopWindow
																		.dismiss();

															// 更新商品列表
															if (mProductBeanList != null) {
																mProductBeanList
																		.clear();
																// Resetting to 1 still counts as a first load, so
																// the loading view shows for the following request.
																pageNo = 1;
																if (adapter != null) {
																	adapter.notifyDataSetChanged();
																}
															}
															// 分类名
															radioButton1
																	.setText("所有商品");
															// 更新商品列表
															getProductList(
																	null,
																	null, null);

														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});
									}

									// groupList and childList must stay the same length. The child
									// branch indexes childList by group position.
									groupList = list;
									// Every group gets an empty child list at the same index, so
									// set(mGroupPosition, ...) in the child branch cannot go out
									// of range.
									childList = new ArrayList<List<ProductCategoryBean>>();
									for (int i = 0; i < groupList.size(); i++) {
										childList
												.add(
														i,
														new ArrayList<ProductCategoryBean>());
									}

									expAdapter = new ErJiFenLeiExpAdapter(
											NewGoodsSearchListActivity.this, groupList,
											childList);

									popExpandableListView.setAdapter(expAdapter);

									popExpandableListView
											.setOnGroupClickListener(new OnGroupClickListener() {

												@Override
												public boolean onGroupClick(
														ExpandableListView parent,
														View v,
														int groupPosition, long id) {
													// Records which group was opened, so the child reply
													// knows which slot to fill.
													mGroupPosition = groupPosition;
													String classId = groupList
															.get(groupPosition)
															.getClassId();
													// Resets paging before the category lookup.
													pageNo = 0;
													getProductCategory(classId);

													return false;
												}
											});
								}
							}

						} else if ("SERVER_RESPONSE_ERROR"
								.equals(resultCode)) {
							if (loadingView != null)
								loadingView.setVisibility(View.GONE);

							Toast.makeText(
									getApplicationContext(),
									getString(R.string.server_response_code_error),
									Toast.LENGTH_SHORT).show();

						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 当前加入订单的商品
	 */
	@Override
	public void onCountPlus(Object object, int currentCount) {

		// Adds the product's price to the running total and picks the bottom bar style. A positive
		// total gets the orange background; zero or less gets the dark one. A non-ProductBean
		// argument throws ClassCastException, which is caught.
		try {
			ProductBean pb = (ProductBean) object;
			// 总价钱
			zongjia += pb.getPrice();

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
	public void onCountMinus(Object object, int currentCount) {
	}

	// 往布局中添加动画View的方法
	private ViewGroup createAnimLayout() {
		// The overlay is added to the window's decor view, so the flying icon can pass over every
		// other view.
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		// The overlay gets Integer.MAX_VALUE as its id.
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		// A new overlay is added on every setAnim call and never removed in this class.
		rootView.addView(animLayout);
		return animLayout;
	}

	// 这里其实就是要把组件原来的xy左边拿到，再加载至当前新添加的动画view中去。
	private View addViewToAnimLayout(ViewGroup vg, View view,
			int[] location) {
		// location holds window coordinates. The overlay fills the decor view, so using them as
		// left and top margins puts the view at the same screen spot.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);

		return view;
	}

	// 设置插值器并启动动画，动画结束后隐藏动画View
	private void setAnim(final View v, int[] start_location) {
		try {
			// Builds the overlay, places the icon at the start point, and runs the icon's X and Y
			// moves together for 300 ms, hiding the icon when they end.
			anim_mask_layout = null;
			// The view is added before its layout params are set. addViewToAnimLayout then sets
			// them to the start position.
			anim_mask_layout = createAnimLayout();
			anim_mask_layout.addView(v);
			final View view = addViewToAnimLayout(anim_mask_layout, v,
					start_location);

			int[] end_location = new int[2];
			// Only the cart icon's Y is used. X is fixed relative to the screen's left edge.
			cartIconTextView.getLocationInWindow(end_location);// 这里是终点。

			int endX;
			// Ends 40 px from the window's left edge. With the button at x=500, endX is -460.
			endX = 0 - start_location[0] + 40;

			// With the button at y=800 and the cart icon at y=1700, the icon moves down 900 px.
			int endY = end_location[1] - start_location[1];
			// 动画
			TranslateAnimation translateAnimationX = new TranslateAnimation(
					0, endX, 0, 0);
			translateAnimationX
					.setInterpolator(new LinearInterpolator());
			translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
			translateAnimationX.setFillAfter(true);

			TranslateAnimation translateAnimationY = new TranslateAnimation(
					0, 0, 0, endY);
			translateAnimationY
					.setInterpolator(new AccelerateInterpolator());
			translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
			translateAnimationX.setFillAfter(true);

			// false means each child keeps its own interpolator. X moves linearly while Y
			// accelerates, which bends the path into a curve.
			AnimationSet set = new AnimationSet(false);

			set.setFillAfter(false);
			set.addAnimation(translateAnimationY);
			set.addAnimation(translateAnimationX);
			// The set's duration applies to both children.
			set.setDuration(300);// 动画的执行时间
			view.startAnimation(set);
			// 动画监听事件
			set.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					// Visibility is controlled by the listener: shown at start, hidden at end.
					v.setVisibility(View.VISIBLE);
					Log.i(tag, "onAnimationStart...");
				}

				public void onAnimationRepeat(Animation animation) {
				}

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
	 * 自定义一个带edittext的弹出提示框
	 */
	public void showCustomAlertDialog(final Context context,
			final ProductBean productBean, final RespCallback callback) {

		// Quantity picker. The field starts at 1, the minus and plus buttons edit it, cancel
		// closes the dialog, and confirm passes the text to callback only when it is at least 1.
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 加载自定义的弹出框布局
			View apdialog = inflater
					.inflate(R.layout.editviewdialog, null);
			final EditText edt_num = (EditText) apdialog
					.findViewById(R.id.edt_num);// 数量

			RelativeLayout rl_minus_sign = (RelativeLayout) apdialog
					.findViewById(R.id.rl_minus_sign);// 减号
			RelativeLayout rl_plus = (RelativeLayout) apdialog
					.findViewById(R.id.rl_plus);// 加号

			final Button btnCancel = (Button) apdialog
					.findViewById(R.id.btnCancel);// 取消
			final Button btnSure = (Button) apdialog
					.findViewById(R.id.btnSure);// 确定

			// Always starts at 1, whatever quantity the product had before.
			edt_num.setText(String.valueOf(1));

			// Created with the passed context, which must be an activity context to show a dialog.
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(apdialog);
			dialog.show();

			// 减号
			rl_minus_sign.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Empty text only shows a toast. Otherwise the number goes down by one, and
					// reaching 0 puts "1" back with a warning. From "3" the field shows "2".
					if (TextUtils.isEmpty(edt_num.getText().toString())) {
						
						Toast.makeText(context, "购买数量不能为空", Toast.LENGTH_SHORT).show();
						
					}else{
						int number = Integer.valueOf(edt_num.getText().toString()
								.trim());
						number--;
						if (number == 0) {
							edt_num.setText("1");
							Toast.makeText(context, "购买数量不能为零", Toast.LENGTH_SHORT).show();
						}else {
							edt_num.setText(String.valueOf(number));
						}
						
						// The bean's num gets the decremented number, including 0 when the field
						// showed 1.
						productBean.setNum(String
									.valueOf(number));
					}
				}
					
			});

			// 加号
			rl_plus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Empty text becomes "1". Otherwise the number goes up by one with no upper
					// limit. Unlike minus, the bean's num is not changed here.
					if (TextUtils.isEmpty(edt_num.getText().toString())) {
						edt_num.setText("1");
						
					}else{
						int number = Integer.valueOf(edt_num.getText().toString()
								.trim());
						number++;
						edt_num.setText(String.valueOf(number));
					}
					
				}
			});

			// 取消
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (dialog != null) {
						MTool.Close_Keyboard(context);
						dialog.dismiss();
					}

				}
			});

			// 确定
			btnSure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Three outcomes: empty text is reset to "1" with a toast, a value below 1
					// such as "0" only warns, and 1 or more closes the dialog and calls back.
					if (!TextUtils.isEmpty(edt_num.getText().toString()
							.trim())) {

						// Text that is not a number throws NumberFormatException here, outside any
						// try in this listener.
						if (Integer.valueOf(
								edt_num.getText().toString().trim()) >= 1) {

							try {
								MTool.Close_Keyboard(context);
								if (dialog != null) {
									dialog.dismiss();
								}

								// The keyboard is closed and the dialog dismissed before the
								// callback, which then shows the progress dialog and sends the
								// request.
								if (callback != null) {
									callback.onFinished(edt_num.getText()
											.toString());
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							try {
								Toast.makeText(NewGoodsSearchListActivity.this, "购买数量不能为零",
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						// An empty confirm restores the default of 1 so the next tap can go
						// through.
						edt_num.setText("1");
						Toast.makeText(NewGoodsSearchListActivity.this, "购买数量不能为空",
								Toast.LENGTH_SHORT).show();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
