/*
 * Shows one shop's products in a pull-to-refresh scroll view, along with a category strip, a
 * rotating ad gallery, the shop's rating and announcement, and add-to-cart and reserve actions.
 * Each server call goes through NotificationService.preProccess. Its success callback sends a JSON
 * CommPacket through the XMPP manager, and the replies come back as broadcasts that MyReceiver
 * matches by action and applies to the views. Pull-down, search and category clicks reset the
 * paging state (pageNo, classId, keyword) and the shared mProductBeanList, and each non-empty
 * product reply advances it. A background thread steps an ad index and posts it to a Handler that
 * moves the gallery. initPullRefreshScrollView must run before bindViews, because bindViews uses
 * mScrollView.
 */
package com.minelin.cfb.activity;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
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

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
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
import com.minelin.cfb.adapter.FenLeiAdapter;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.widget.AlwaysMarqueeTextView;
import com.minelin.cfb.widget.ClearEditText;
import com.minelin.cfb.widget.MListView;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;
import com.minelin.cfb.xmpp.util.Tools;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GoodsListActivity extends BaseFlingRightActivity {
	/**
	 * Log tag used by the lifecycle methods, the refresh listener and the animation listener.
	 */
	public static final String tag = GoodsListActivity.class.getSimpleName();
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private ScrollView mScrollView;
	/**
	 * The list the product adapter shows. SampleAdapter keeps this same reference, so clearing or
	 * appending here and then calling notifyDataSetChanged updates the rows.
	 */
	private LinkedList<ProductBean> mProductBeanList = null;
	private MListView mlistview;
	private LayoutInflater inflater;
	private SampleAdapter adapter = null;
	/**
	 * Number of ads in the gallery. While it is 0, the Handler does not move the gallery and
	 * whatOptionText does not advance the index. Each ad or find-by-ids reply sets it back to 0.
	 */
	int showcount = 0;
	private View loadingView = null;
	private View bottomView = null;
	private ImageView addToCartImageAnimView = null;
	ImageLoader specitalImageLoader = null;
	DisplayImageOptions options = null;
	/**
	 * True between onResume and onPause. It gates both the ad rotation and every broadcast branch,
	 * so replies that arrive while the activity is paused are dropped.
	 */
	private boolean isContinue = true;
	/**
	 * Read by the ad loop thread and cleared in onDestroy on the main thread, hence volatile; the
	 * loop exits on its next check after it is cleared.
	 */
	private volatile boolean isAdLoopRunning = true;
	/**
	 * Next page to request, starting at 1. It grows by one after each non-empty product reply and
	 * returns to 1 on pull-down, search and category clicks.
	 */
	private int pageNo = 1;
	private int pageSize = 20;
	private ImageView iv;
	private ViewGroup anim_mask_layout;
	private TextView check_orders;
	private TextView ratingBarTextView, cartIconTextView;
	RatingBar ratingBar;
	private TextView shop_details;
	private View mView;
	/**
	 * Product passed in through the "productbean" extra. The product reply handler pins it at the
	 * top of the list.
	 */
	ProductBean finalPB = null;
	private Animation animationBottom = null;
	private LinearLayout image_layout;
	private LinearLayout list_layout;
	private LinearLayout shop_desc_layout;
	private MenuItem menuItem = null;
	/**
	 * Current category and search filters, which pull-up reuses to load the next page of the same
	 * query.
	 */
	private String classId = null;
	private String keyword = null;
	Gallery gallery_sc;
	AlwaysMarqueeTextView shop_desc;
	private MyReceiver receiver = null;
	/**
	 * Index of the ad to show next. The loop thread posts it as the message code and
	 * whatOptionText advances it.
	 */
	AtomicInteger whatTopAD = new AtomicInteger(0);
	ReqRroductBean mReqRroductBean;
	ShopBean shopBean;
	CompanyBean mCompanyBean;
	CompanyBean aCompanyBean;
	View rl_ad;
	ImageView iv_cancel;
	/**
	 * Created on the main thread, so it handles messages there; msg.what carries the gallery
	 * position to select.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler viewTopADHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (showcount > 0) { // 有广告时才切换
				gallery_sc.setSelection(msg.what); // 实现图片切换
			}
			super.handleMessage(msg);
		}

	};
	List<List<ProductCategoryBean>> childList;
	List<ProductCategoryBean> groupList, listLevel2;

	/**
	 * Caches the row's subviews on convertView's tag so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView desc;
		TextView plus;
		TextView goodsCount;
		TextView name;
		TextView now_price;
		TextView reserve;
		TextView stock;
		ImageView imageView1;
		View rView;
	}

	Gallery classification;
	private ProgressDialog mDialog;

	/**
	 * Reads the shop and the optional pinned product from the intent, then starts the company,
	 * product, category and ad requests and registers the receiver for their replies.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list_activity);
		gson = new Gson();
		specitalImageLoader = ImageLoader.getInstance();
		initImageLoaderOptions();
		initPullRefreshScrollView();
		bindViews();
		bindListeners();
		mProductBeanList = new LinkedList<ProductBean>();
		mReqRroductBean = new ReqRroductBean();
		shopBean = new ShopBean();

		// An exception in this block, for example when the extras are absent, is caught and
		// logged, and the product and category requests below still run.
		try {
			mCompanyBean = (CompanyBean) getIntent().getSerializableExtra("intent_obj");
			finalPB = (ProductBean) getIntent().getSerializableExtra("productbean");
			shopBean.setShopId(mCompanyBean.getShopId());
			shopBean.setShopName(mCompanyBean.getName());
			// The reply arrives as get_company_list_back_action and fills the rating and the
			// announcement.
			getCompanyListFromServer(shopBean);// 获取商家信息

			if (mCompanyBean == null || TextUtils.isEmpty(mCompanyBean.getShopId())) {
				toastShort("\u6682\u65e0\u53d1\u5e03\u5546\u54c1");
				finish();
			}
			// 设置ActionBar标题
			getSupportActionBar().setTitle(mCompanyBean.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// First page with no category or keyword filter; pageNo is 1 at this point.
		getProductList(null, null);
		getAllCategory();
		if (mCompanyBean != null) {
			showAd();
		}
		// The receiver is only registered once and is removed in onDestroy.
		startReceiver();

	}

	/**
	 * Mode.BOTH enables pull-from-start (reload) and pull-from-end (next page).
	 * getLoadingLayoutProxy(false, true) sets the bottom labels and (true, false) sets the top
	 * ones.
	 */
	private void initPullRefreshScrollView() {
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mPullToRefreshScrollView);
		mPullToRefreshScrollView.setMode(Mode.BOTH);
		mPullToRefreshScrollView.getLoadingLayoutProxy(false, true).setPullLabel("\u4e0a\u62c9\u52a0\u8f7d...");
		mPullToRefreshScrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel("\u6b63\u5728\u52a0\u8f7d...");
		mPullToRefreshScrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("\u677e\u5f00\u52a0\u8f7d\u66f4\u591a...");
		mPullToRefreshScrollView.getLoadingLayoutProxy(true, false).setPullLabel("\u4e0b\u62c9\u5237\u65b0...");
		mPullToRefreshScrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel("\u6b63\u5728\u52a0\u8f7d...");
		mPullToRefreshScrollView.getLoadingLayoutProxy(true, false).setReleaseLabel("\u677e\u5f00\u5237\u65b0\u8bf7\u6c42...");
		mPullToRefreshScrollView.setMode(Mode.BOTH);
		mPullToRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				Log.d(tag, ":::: onRefresh");
				// Load more: asks for page pageNo with the current filters. pageNo was already
				// advanced by the last successful reply.
				if (Mode.PULL_FROM_END == refreshView.getCurrentMode()) {
					getProductList(classId, keyword);

				}
				// Reload: clears the filters and the list, refreshes the adapter so the rows empty
				// at once, and repeats the loads done in onCreate.
				if (Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
					pageNo = 1;
					if(mProductBeanList!=null){
					mProductBeanList.clear();}
					if(adapter!=null){
					adapter.notifyDataSetChanged();}
					classId = null;
					keyword = null;
					mReqRroductBean = new ReqRroductBean();
					shopBean = new ShopBean();
					try {
						mCompanyBean = (CompanyBean) getIntent().getSerializableExtra("intent_obj");
						shopBean.setShopId(mCompanyBean.getShopId());
						shopBean.setShopName(mCompanyBean.getName());
						getCompanyListFromServer(shopBean);// 获取商家信息
						// 设置ActionBar标题
						getSupportActionBar().setTitle(mCompanyBean.getName());
					} catch (Exception e) {
						e.printStackTrace();
					}
					getProductList(null, null);
					getAllCategory();
					if (mCompanyBean != null) {
						showAd();
					}
				}

			}
		});
		// bindViews uses this scroll view, so it has to be set before bindViews runs.
		mScrollView = mPullToRefreshScrollView.getRefreshableView();

	}

	private void bindViews() {
		// Progress dialog shown while an add-to-cart request is pending; the cart reply branch
		// dismisses it on success.
		mDialog = new ProgressDialog(this); // 初始化进度框
		// 设置标题
		mDialog.setTitle("\u8bf7\u7b49\u5f85");
		// 设置提示内容
		mDialog.setMessage("\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7b49\u5f85...");
		// 设置大数字常量进度条，默认对话框风格
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(true);
		mlistview = (MListView) findViewById(R.id.mlistview);
		image_layout = (LinearLayout) findViewById(R.id.image_layout);
		shop_desc_layout = (LinearLayout) findViewById(R.id.shop_desc_layout);
		// The image area starts hidden.
		image_layout.setVisibility(View.GONE);
		loadingView = findViewById(R.id.loading_view);
		bottomView = findViewById(R.id.bottom_layout);
		cartIconTextView = (TextView) findViewById(R.id.tv_price);
		shop_details = (TextView) findViewById(R.id.shop_details);
		check_orders = (TextView) findViewById(R.id.check_orders);
		gallery_sc = (Gallery) findViewById(R.id.gallery_sc);
		classification = (Gallery) findViewById(R.id.classification);
		rl_ad = findViewById(R.id.rl_ad);
		iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ratingBarTextView = (TextView) findViewById(R.id.ratingBarTextView);
		shop_desc = (AlwaysMarqueeTextView) findViewById(R.id.shop_desc);
		// Asks the scroll view to bring the shop description area into view.
		mScrollView.requestChildFocus(shop_desc_layout, null);
		// 非锁屏且页面可见时，每隔一段时间轮播广告
		new Thread(new Runnable() {
			@Override
			public void run() {
				KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

				while (isAdLoopRunning) {
					try {
						// True while the lock screen is up, which pauses rotation without stopping
						// the thread.
						boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode();
						if (!flag) {
							if (isContinue) {
								viewTopADHandler.sendEmptyMessage(whatTopAD.get());
								whatOptionText();
							}
						}
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}).start();
		// Cart bar. A logged-out user is sent to login. Otherwise it opens the cart screen for
		// this shop, passing the shop as a MerchantBean, with CLEAR_TOP so an existing instance is
		// reused.
		bottomView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MyApplication.getInstance().isLoginSuccess()) {
					Toast.makeText(getApplicationContext(), R.string.un_login, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(GoodsListActivity.this, LoginRegisterActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
					return;
				} else {

					Intent intent = new Intent(GoodsListActivity.this, NewMyPackageActivity.class);
					MerchantBean bean = new MerchantBean();
					bean.setName(mCompanyBean.getName());
					bean.setShopId(mCompanyBean.getShopId());
					intent.putExtra("intent_companybean", bean);
					intent.putExtra("jump", "jump");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
					return;

				}
			}
		});

	}

	/**
	 * Display options shared by the product rows. no_image covers the loading, empty-URI and
	 * failure cases, and RGB_565 keeps bitmaps at 2 bytes per pixel.
	 */
	private void initImageLoaderOptions() {
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.no_image) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.no_image) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.no_image) // 设置图片加载或解码过程中发生错误显示的图片
				.resetViewBeforeLoading().cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)) // 淡入显示，时长300毫秒

				.displayer(new SimpleBitmapDisplayer()) // 普通显示，替换上面的淡入显示
				.build(); // 构建完成
	}

	/**
	 * Adds a collapsible search action whose view holds the text field and the search button.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		inflater = LayoutInflater.from(this);
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.goods_list_search_layout, null);
		ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		final ClearEditText et = (ClearEditText) ll.findViewById(R.id.et);
		iv = (ImageView) ll.findViewById(R.id.search);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button stays disabled until a product reply or a server error re-enables it,
				// which blocks a second search while one is in flight.
				iv.setClickable(false);
				String str = et.getText().toString();
				MTool.closeKeyboard(GoodsListActivity.this, et.getWindowToken());
				// A non-empty query restarts from page 1 with the keyword. An empty one shows a
				// toast and re-enables the button without a request.
				if (!TextUtils.isEmpty(str)) {
					pageNo = 1;
					if(mProductBeanList!=null){
					mProductBeanList.clear();}
					keyword = str;
					if(adapter!=null){
					adapter.notifyDataSetChanged();}
					getProductList(null, keyword);
				} else {
					toastShort("\u8bf7\u8f93\u5165\u60a8\u8981\u67e5\u8be2\u7684\u5546\u54c1");
					iv.setClickable(true);
				}
			}
		});
		menu.add("\u641c\u7d22").setIcon(R.drawable.search_icon_white)
				.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						// Expanding the search box clears the old text and keyword, so a later
						// pull-up is not filtered by a stale query.
						et.setText("");
						keyword = null;
						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {

						MTool.closeKeyboard(GoodsListActivity.this, et.getWindowToken());
						return true;
					}
				}).setActionView(ll)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Renders ProductBean rows from the list passed in, which is the activity's mProductBeanList,
	 * and wires each row's buttons.
	 */
	class SampleAdapter extends BaseAdapter// android.widget.BaseAdapter
	{
		private LayoutInflater inflater;
		List<ProductBean> mProductBean;
		private Context ctx;

		public SampleAdapter(Context ctx, List<ProductBean> mCompanyBeanList) {
			this.ctx = ctx;
			// Keeps the caller's list reference rather than a copy, so changes made by the
			// activity show after notifyDataSetChanged.
			mProductBean = mCompanyBeanList;
			inflater = LayoutInflater.from(ctx);
		}

		public void clear() {
			if (mProductBean != null) {
				mProductBean.clear();
			}
		}

		@Override
		public int getCount() {
			return mProductBean.size();
		}

		@Override
		public Object getItem(int position) {
			return mProductBean.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id.
			return position;
		}

		/**
		 * Recycles convertView through ViewHolder and rebinds every field and listener for the
		 * product at this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.goods_list_item, null);
				holder = new ViewHolder();
				holder.rView = convertView.findViewById(R.id.root_layout);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.stock = (TextView) convertView.findViewById(R.id.stock);
				holder.now_price = (TextView) convertView.findViewById(R.id.now_price);// 市场价
				holder.reserve = (TextView) convertView.findViewById(R.id.reserve);// 预定
																					// 预约
				holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.plus = (TextView) convertView.findViewById(R.id.image_plus);
				holder.goodsCount = (TextView) convertView.findViewById(R.id.goods_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ProductBean cr = mProductBean.get(position);
			if (cr != null) {

				if (!TextUtils.isEmpty(cr.getImage())) {
					ImageLoader.getInstance().displayImage(cr.getImage(), holder.imageView1, options);
				} else {
					// An empty URI makes the image loader show no_image through
					// showImageForEmptyUri, which also replaces any image left in a recycled row.
					ImageLoader.getInstance().displayImage("", holder.imageView1, options);
				}
				holder.desc.setText("\u7d2f\u8ba1\u9500\u552e:" + cr.getSales());
				holder.name.setText(cr.getName());
				// A null or empty stock is shown as 0.
				if (Tools.isEmptyOrNull(cr.getStock())) {
					holder.stock.setText("\u5e93\u5b58\u91cf:0");
				} else {
					holder.stock.setText("\u5e93\u5b58\u91cf:" + cr.getStock());
				}
				// pOrS "1" and "2" pick the two reserve labels. Any other value leaves the label
				// as it was.
				if ("1".equals(cr.getpOrS())) {
					holder.reserve.setText("\u9884\u5b9a");
				} else if ("2".equals(cr.getpOrS())) {
					holder.reserve.setText("\u9884\u7ea6");
				}
				// Cost is shown struck through as the old price and price as the current one, both
				// formatted by MTool.doubleFormat.
				holder.now_price.setText("\uffe5" + MTool.doubleFormat("" + cr.getCost()));
				holder.now_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
				holder.goodsCount.setText("\uffe5" + MTool.doubleFormat("" + cr.getPrice()));
				holder.plus.setEnabled(true);
				try {
					// Empty num or stock count as 0. With num "3" and stock "3", num >= count, so
					// the add button is disabled and reserve is hidden. With stock "5" both are
					// active. If both are empty, 0 >= 0 marks the item out of stock. Non-numeric
					// text throws and is logged, leaving the state set just above.
					int num = Integer.valueOf(TextUtils.isEmpty(cr.getNum()) ? "0" : cr.getNum());
					int count = Integer.valueOf(TextUtils.isEmpty(cr.getStock()) ? "0" : cr.getStock());
					if (num >= count) {
						holder.plus.setText("\u5e93\u5b58\u4e0d\u8db3");
						holder.plus.setEnabled(false);
						holder.reserve.setVisibility(View.GONE);
					} else {
						holder.plus.setText("\u52a0\u5165\u8d2d\u7269\u8f66");
						holder.plus.setEnabled(true);
						holder.reserve.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				holder.reserve.setEnabled(true);
				// Reserve needs login, then opens ServiceReserve with this product and the shop.
				holder.reserve.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!MyApplication.getInstance().isLoginSuccess()) {
							Toast.makeText(ctx, R.string.un_login, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ctx, LoginRegisterActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.translate_from_left_to_right_a,
									R.anim.translate_from_left_to_right_b);
							return;
						} else {
							Intent intent = new Intent(ctx, ServiceReserve.class);
							// 传递商品
							intent.putExtra("aProductBean", cr);
							// 传递商家
							intent.putExtra("aCompanyBean", mCompanyBean);
							startActivity(intent);
							overridePendingTransition(R.anim.translate_from_left_to_right_a,
									R.anim.translate_from_left_to_right_b);
						}
					}
				});
				// Add to cart needs login. The clicked view is kept in mView so the cart reply can
				// start the flying-icon animation from its position.
				holder.plus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!MyApplication.getInstance().isLoginSuccess()) {
							Toast.makeText(ctx, R.string.un_login, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ctx, LoginRegisterActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.translate_from_left_to_right_a,
									R.anim.translate_from_left_to_right_b);
							return;

						} else {
							mView = v;
							// The callback receives the quantity text from the dialog and builds
							// the cart request from the logged-in user id, the shop id and this
							// product.
							showCustomAlertDialog(ctx, cr, new RespCallback() {

								@Override
								public void onFinished(Object object) {

									mDialog.show();
									ShoppingCartParam scp = new ShoppingCartParam();
									scp.setUserId(MyApplication.getInstance().getCacheBean().getLoginResult()
											.getMemberResult().getUserId());
									scp.setShopId(mCompanyBean.getShopId());
									scp.setProductId(cr.getProductId());
									// Integer.valueOf parses the dialog text, which the dialog's
									// minus button never lets fall below 1.
									scp.setNum(Integer.valueOf(object.toString()));
									CommPacket aCommPacket = new CommPacket();
									aCommPacket.setSvcCont(gson.toJson(scp));

									String jsonString = gson.toJson(aCommPacket);
									addShoppingCart(jsonString);
								}
							});
						}
					}
				});
				// Tapping the row opens the product details with the product and the shop as a
				// MerchantBean.
				holder.rView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ctx, GoodsDetailsActivity.class);
						intent.putExtra("intent_obj_GoodsDetails", cr);
						MerchantBean merchantBean = new MerchantBean();
						merchantBean.setShopId(mCompanyBean.getShopId());
						merchantBean.setName(mCompanyBean.getName());
						intent.putExtra("intent_company", merchantBean);
						startActivity(intent);
						overridePendingTransition(R.anim.translate_from_left_to_right_a,
								R.anim.translate_from_left_to_right_b);
					}
				});

			}
			return convertView;
		}
	}

	/**
	 * Shop details gets both the CompanyBean and a freshly built ShopBean, while the comments
	 * screen gets the shopBean field set in onCreate or on reload.
	 */
	private void bindListeners() {

		shop_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShopBean shopBean = new ShopBean();
				shopBean.setShopId(mCompanyBean.getShopId());
				shopBean.setShopName(mCompanyBean.getName());
				Intent intent = new Intent(GoodsListActivity.this, ShopDetailsActivity.class);
				// 传递商家
				intent.putExtra("intent_obj_companybean", mCompanyBean);
				// 传递商品对象
				intent.putExtra("intent_obj_ShopDetails", shopBean);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			}
		});
		check_orders.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(GoodsListActivity.this, ReadcCommentsActivity.class);
				intent.putExtra("intent_obj_ReadcComments", shopBean);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			}
		});
	}

	@Override
	public void onResume() {
		Log.i(tag, "onResume");
		// Re-enables ad rotation and broadcast handling.
		this.isContinue = true;
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		// Pauses ad rotation, and the receiver ignores replies until onResume.
		this.isContinue = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Lets the loop thread finish after its current sleep, then unregisters the receiver.
		isAdLoopRunning = false;
		stopReceiver();
		super.onDestroy();
	}

	private Gson gson;

	// 商品接口
	private void getProductList(final String classId, final String keyword) {
		// The full loading view is only shown for the first page; later pages rely on the pull
		// indicator.
		if (pageNo <= 1) {
			loadingView.setVisibility(View.VISIBLE);
		}
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				// The request is rebuilt inside the callback, so it uses pageNo as it is when the
				// connection is ready, with the shop id read again from the intent.
				mReqRroductBean = new ReqRroductBean();
				try {
					mCompanyBean = (CompanyBean) getIntent().getSerializableExtra("intent_obj");
					mReqRroductBean.setCompanyId(mCompanyBean.getShopId());
					mReqRroductBean.setPageNo(pageNo);
					mReqRroductBean.setPageSize(pageSize);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Null filters are left out of the request.
				if (keyword != null) {
					mReqRroductBean.setKeyword(keyword);
				}
				if (classId != null) {
					mReqRroductBean.setClassId(classId);
				}
				CommPacket commPacket = new CommPacket();
				String jsonSvcCont = new Gson().toJson(mReqRroductBean);
				commPacket.setSvcCont(jsonSvcCont);
				String jsonString = new Gson().toJson(commPacket);
				NotificationService.getmXMPPManager().requestServerData(jsonString,
						"GetProductListSpecification");
			}

			@Override
			public void preProccessFailed(int failType) {
				// 101 and 102 map to the network and XMPP login messages; other codes show
				// nothing.
				switch (failType) {
				case 101:
					Toast.makeText(GoodsListActivity.this.getApplicationContext(), R.string.network_conn_failed,
							Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(GoodsListActivity.this.getApplicationContext(), R.string.xmpp_login_failed,
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Any failure hides the loading view and ends the pull, so the indicator does not
				// spin forever.
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				mPullToRefreshScrollView.onRefreshComplete();
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/**
	 * Sends an empty body for QueryRecommendList; the reply is handled under
	 * QUERYRECOMMENDLIST_BACK_ACTION.
	 */
	private void queryRecommendList() {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().requestServerData("", "QueryRecommendList");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(GoodsListActivity.this, R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(GoodsListActivity.this, R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	// 分类
	private void getAllCategory() {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				CommPacket aCommPacket = new CommPacket();
				// The service content is the raw shop id rather than a JSON object.
				aCommPacket.setSvcCont(mCompanyBean.getShopId());
				String jsonString = new Gson().toJson(aCommPacket);
				NotificationService.getmXMPPManager().requestServerData(jsonString, "FindSecondCategory");
			}

			@Override
			public void preProccessFailed(int failType) {
				try {
					switch (failType) {
					case 101:
						// 当前网络不可用，请检查网络设置。
						Toast.makeText(GoodsListActivity.this, R.string.network_conn_failed, Toast.LENGTH_SHORT)
								.show();
						break;
					case 102:
						Toast.makeText(GoodsListActivity.this, R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/**
	 * Handles every reply broadcast this screen registers for. Each branch checks the action, then
	 * isContinue, then ResultCode "1" and the packet's isSuccess "1". The whole body is in one
	 * try, so a malformed reply is logged and dropped.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			gson = new Gson();
			try {
				if ("com.minelin.cfb.GET_PRODUCT_LIST_SPECIFICATION_BACK_ACTION".equals(intent.getAction())) {
					if (isContinue) {
						// Any product reply ends the loading view and the pull, whatever its
						// result.
						loadingView.setVisibility(View.GONE);
						mPullToRefreshScrollView.onRefreshComplete();
						String code = intent.getStringExtra("ResultCode");
						if ("1".equals(code)) {
							if (intent.getSerializableExtra("GET_PRODUCT_LIST_SPECIFICATION_RESPONSE_MODEL") != null) {
								CommPacket aCommPacket = gson.fromJson(
										intent.getStringExtra("GET_PRODUCT_LIST_SPECIFICATION_RESPONSE_MODEL"),
										CommPacket.class);
								if ("1".equals(aCommPacket.getIsSuccess())) {
									// 解析对象
									List<ProductBean> model = gson.fromJson(aCommPacket.getSvcCont(),
											new TypeToken<List<ProductBean>>() {
											}.getType());
									// Non-empty page: the pinned product moves to the front, the
									// rest are appended, and pageNo advances.
									if (null != model && model.size() > 0) {
										iv.setClickable(true);
										if (mProductBeanList != null) {
											if (finalPB != null) {
												// Removes the pinned product first so a reload does
												// not leave it in the list twice.
												if (mProductBeanList.contains(finalPB)) // 判断此向量是否包含指定的元素。
												{
													mProductBeanList.remove(finalPB);
												}
												// Scans backwards so remove(i) does not shift
												// entries not yet visited. With model [A, B, C] and
												// a pinned id matching B, finalPB becomes the
												// server's B and the model becomes [A, C], giving
												// [B, A, C] after addFirst and addAll.
												for (int i = model.size() - 1; i >= 0; i--) {
													ProductBean p = model.get(i);
													if (p != null && p.getProductId().equals(finalPB.getProductId())) {
														finalPB = p;
														model.remove(i);
													}
												}
												mProductBeanList.addFirst(finalPB);
											}
											mProductBeanList.addAll(model);
											// The first page creates and binds the adapter; later
											// pages only notify it.
											if (adapter != null) {
												adapter.notifyDataSetChanged();
											} else {
												bindAdapterData(mProductBeanList);
											}
											pageNo++;
										} else {
											if (finalPB != null) {
												if (mProductBeanList != null) {
													if (mProductBeanList.contains(finalPB)) {
														mProductBeanList.remove(finalPB);
													}
												}
												for (int i = model.size() - 1; i >= 0; i--) {
													ProductBean p = model.get(i);
													if (p != null && p.getProductId().equals(finalPB.getProductId())) {
														finalPB = p;
														model.remove(i);
													}
												}
												mProductBeanList.addFirst(finalPB);
											}
											mProductBeanList.addAll(model);
											bindAdapterData(mProductBeanList);
											pageNo++;
										}
									} else {
										// Empty or failed page: a later page shows one toast,
										// while an empty first page shows another and re-enables
										// search.
										if (pageNo > 1) {
											Toast.makeText(GoodsListActivity.this, "\u5df2\u52a0\u8f7d\u5230\u5e95\u90e8", Toast.LENGTH_SHORT).show();
										} else {
											iv.setClickable(true);
											Toast.makeText(GoodsListActivity.this, "\u6682\u65e0\u5546\u54c1", Toast.LENGTH_SHORT).show();
										}
									}
								} else {
									if (pageNo > 1) {
										Toast.makeText(GoodsListActivity.this, "\u5df2\u52a0\u8f7d\u5230\u5e95\u90e8", Toast.LENGTH_SHORT).show();
									} else {
										iv.setClickable(true);
										Toast.makeText(GoodsListActivity.this, "\u6682\u65e0\u5546\u54c1", Toast.LENGTH_SHORT).show();
									}
								}
							}
						} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
							iv.setClickable(true);
							Toast.makeText(GoodsListActivity.this,
									getString(R.string.server_response_code_error), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}

				if ("com.minelin.cfb.FINDSECONDCATEGORY_BACK_ACTION".equals(intent.getAction())) {
					if (isContinue) {
						String code = intent.getStringExtra("ResultCode");
						if ("1".equals(code)) {
							String data = intent.getStringExtra("FINDSECONDCATEGORY_RESPONSE_MODEL");
							CommPacket commPacket = gson.fromJson(data, CommPacket.class);
							if ("1".equals(commPacket.getIsSuccess())) {
								List<ProductCategoryBean> model = gson.fromJson(commPacket.getSvcCont(),
										new TypeToken<List<ProductCategoryBean>>() {
										}.getType());
								// Builds the category strip. A leading entry with an empty classId
								// comes first, followed by each category whose num is not "0".
								Log.e(tag, "   \u5206\u7c7b\u63a5\u53e3\u8fd4\u56de" + model.get(0).getClassId());
								if (null != model && model.size() > 0) {
									final List<ProductCategoryBean> allcategory = new ArrayList<ProductCategoryBean>();
									ProductCategoryBean pcb = new ProductCategoryBean();
									pcb.setTypeName("\u5168\u90e8");
									pcb.setClassId("");
									allcategory.add(pcb);
									for (int i = 0; i < model.size(); i++) {
										if (!model.get(i).getNum().equals("0")) {
											allcategory.add(model.get(i));
										}
									}
									// The strip is only shown when it has more than two entries.
									// Server nums "4", "0", "2" give 3 entries and show it, while
									// "4", "0" give 2 and do not.
									if (null != allcategory && allcategory.size() > 2) {
										FenLeiAdapter fa = new FenLeiAdapter(GoodsListActivity.this, allcategory);
										classification.setAdapter(fa);
										classification.setSelection(0);
										classification
												.setOnItemClickListener(new AdapterView.OnItemClickListener() {

													@Override
													public void onItemClick(AdapterView<?> parent, View view,
															int position, long id) {
														// Picking a category drops the pinned product,
														// empties the list and loads page 1 for that
														// classId. The leading entry passes an empty,
														// non-null classId.
														if (finalPB != null) {
															finalPB = null;
														}
														pageNo = 1;
														if(mProductBeanList!=null){
														mProductBeanList.clear();
														}
														if(adapter!=null){
														adapter.notifyDataSetChanged();
														}
														classId = allcategory.get(position).getClassId();
														getProductList(classId, null);
													}
												});
									}
								}
							}
						}
					}
				}
				if ("com.minelin.cfb.QUERYRECOMMENDLIST_BACK_ACTION".equals(intent.getAction())) {
					if (isContinue) {
						String code = intent.getStringExtra("ResultCode");
						if ("1".equals(code)) {
							// The reply body is read from the QUERYCARINFOLIST_RESPONSE_MODEL
							// extra.
							String responseString = intent.getStringExtra("QUERYCARINFOLIST_RESPONSE_MODEL");
							CommPacket commPacket = gson.fromJson(responseString, CommPacket.class);
							if ("1".equals(commPacket.getIsSuccess())) {
								List<ProductBean> model = gson.fromJson(commPacket.getSvcCont(),
										new TypeToken<List<ProductBean>>() {
										}.getType());
								if (null != model) {
									int lenth = model.size();
								}
							} else {
								Toast.makeText(getApplicationContext(), "\u66f4\u65b0\u5931\u8d25", Toast.LENGTH_SHORT).show();
							}
						} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
							Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				// Company reply: the score fills the rating, and the announcement goes to the
				// marquee text.
				if ("com.minelin.cfb.get_company_list_back_action".equals(intent.getAction())) {
					if (isContinue) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						String code = intent.getStringExtra("ResultCode");
						if ("1".equals(code)) {
							if (intent.getSerializableExtra("get_company_list_response_model") != null) {
								aCompanyBean = (CompanyBean) intent
										.getSerializableExtra("get_company_list_response_model");
								if (aCompanyBean != null) {
									if (aCompanyBean.getScore() != null) {
										double score = aCompanyBean.getScore();
										// The bar shows half the score, so a score of 8.0 gives 4
										// stars with "8.0" as text. A null score shows 0.
										ratingBar.setRating((float) score / 2);
										ratingBarTextView.setText(score + "");
									} else {
										ratingBar.setRating((float) 0.0);
										ratingBarTextView.setText("0.0");
									}
									try {
										// Copies the announcement field into mCompanyBean, which
										// is later passed to the reserve and shop-details screens.
										mCompanyBean.setCpannouncement(aCompanyBean.getCpannouncement());
										if (aCompanyBean != null
												&& !TextUtils.isEmpty(aCompanyBean.getAnnouncement())) {
											shop_desc.setText(aCompanyBean.getAnnouncement());
										} else {
											shop_desc.setText("\u8be5\u5546\u5bb6\u6682\u65e0\u516c\u544a");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

						} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
							Toast.makeText(GoodsListActivity.this, getString(R.string.server_response_code_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				if ("com.minelin.cfb.SHOWAD_BACK_ACTION".equals(intent.getAction())) {
					if (isContinue) {
						// Stops rotation until a valid ad list arrives.
						showcount = 0;
						String code = intent.getStringExtra("ResultCode");
						if ("1".equals(code)) {
							String data = intent.getStringExtra("SHOWAD_RESPONSE_MODEL");
							if (!TextUtils.isEmpty(data)) {
								CommPacket commPacket = gson.fromJson(data, CommPacket.class);

								if ("1".equals(commPacket.getIsSuccess())) {
									AdList adList = gson.fromJson(commPacket.getSvcCont(), AdList.class);
									if (null != adList && adList.getListAd() != null && adList.getListAd().size() > 0) {
										if ((Ad) adList.getListAd().get(0) != null) {
											// Only lists whose status is "QMT" are shown, the same
											// description showAd sends.
											if ("QMT".equals(adList.getStatus())) {
												if (null != adList && adList.getListAd() != null
														&& adList.getListAd().size() > 0) {
													if (rl_ad.getVisibility() == View.GONE) {
														rl_ad.setVisibility(View.VISIBLE);
													}
													// Lets rotation run through all the ads; the close
													// button only hides the ad area.
													showcount = adList.getListAd().size();
													NoticeAdapter na = new NoticeAdapter(GoodsListActivity.this,
															R.layout.fragment_notice_item, adList.getListAd());
													gallery_sc.setAdapter(na);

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

					}
				}
				// Single-product ad reply: reopens this screen for the first product's shop with
				// that product pinned, then finishes the current one.
				if ("com.minelin.cfb.FINDPRODUCTLISTBYIDS_BACK_ACTION".equals(intent.getAction())) {
					if (isContinue) {
						showcount = 0;
						String code = intent.getStringExtra("ResultCode");
						if ("1".equals(code)) {
							String data = intent.getStringExtra("FINDPRODUCTLISTBYIDS_RESPONSE_MODEL");
							if (!TextUtils.isEmpty(data)) {
								CommPacket commPacket = gson.fromJson(data, CommPacket.class);
								if ("1".equals(commPacket.getIsSuccess())) {
									List<ProductBean> listProductBean = gson.fromJson(commPacket.getSvcCont(),
											new TypeToken<List<ProductBean>>() {
											}.getType());
									if (null != listProductBean && listProductBean.size() > 0) {
										CompanyBean cb = new CompanyBean();
										cb.setShopId(listProductBean.get(0).getCompanyId());
										cb.setName(listProductBean.get(0).getCompanyName());
										// 跳转到商品列表
										Intent i_goodlist = new Intent(GoodsListActivity.this, GoodsListActivity.class);
										// 传递商家
										i_goodlist.putExtra("intent_obj", cb);
										i_goodlist.putExtra("productbean", listProductBean.get(0));
										startActivity(i_goodlist);
										finish();
									}
								}
							}
						}
					}
				}
				// Cart reply: on success it dismisses the progress dialog and flies an icon from
				// the clicked button toward the cart bar.
				if ("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION".equals(intent.getAction())) {
					if (isContinue) {
						loadingView.setVisibility(View.GONE);
						String code = intent.getStringExtra("ResultCode");
						if ("1".equals(code)) {
							String data = intent.getStringExtra("ADDBUYSHOPPINGCART_BEAN");
							if (!TextUtils.isEmpty(data)) {
								CommPacket resultPacket = gson.fromJson(data, CommPacket.class);
								if ("1".equals(resultPacket.getIsSuccess())) {
									mDialog.dismiss();// 关闭ProgressDialog
									// 初始时的坐标
									int[] start_location = new int[2];

									// mView was stored by the add button handler before the dialog
									// opened.
									mView.getLocationInWindow(start_location);
									ImageView addToCartImageAnimView = new ImageView(GoodsListActivity.this);
									addToCartImageAnimView.setImageResource(R.drawable.sign);// 设置动画图标
									setAnim(addToCartImageAnimView, start_location);// 开始执行动画

									toastShort("\u6dfb\u52a0\u8d2d\u7269\u8f66\u6210\u529f");
								} else {
									toastShort("\u6dfb\u52a0\u8d2d\u7269\u8f66\u5931\u8d25,\u8bf7\u91cd\u65b0\u6dfb\u52a0");
								}
							} else {
								toastShort("\u6dfb\u52a0\u8d2d\u7269\u8f66\u5931\u8d25,\u8bf7\u91cd\u65b0\u6dfb\u52a0");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the adapter over the shared list and resizes the ListView to its rows, since it sits
	 * inside a ScrollView.
	 */
	private void bindAdapterData(List<ProductBean> mProductBeanList) {
		try {
			adapter = new SampleAdapter(this, mProductBeanList);
			mlistview.setAdapter(adapter);
			// 在ScrollView中按子项重新计算ListView的高度
			MTool.setListViewHeightBasedOnChildren(mlistview);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers MyReceiver once for the reply actions. Passing TagUtil.REPLY_BROADCAST_PERMISSION
	 * limits delivery to senders holding that permission.
	 */
	protected void startReceiver() {
		if (this.receiver == null) {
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
				this.receiver = new MyReceiver();
				registerReceiver(this.receiver, localIntentFilter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unregisters the receiver; an exception from unregistering is logged.
	 */
	protected void stopReceiver() {
		if (this.receiver != null) {
			try {
				unregisterReceiver(this.receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks for the shop's details with the passed bean and the XMPP token; the reply is handled
	 * under get_company_list_back_action.
	 */
	private void getCompanyListFromServer(final ShopBean bean) {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				ShopBean shopBean = new ShopBean();
				shopBean.setShopId(mCompanyBean.getShopId());
				NotificationService.getmXMPPManager().getCompanyList(bean, XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(GoodsListActivity.this.getApplicationContext(), R.string.network_conn_failed,
							Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(GoodsListActivity.this.getApplicationContext(), R.string.xmpp_login_failed,
							Toast.LENGTH_SHORT).show();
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

	/**
	 * Sends the already serialized cart packet as AddBuyShoppingCart; the reply arrives as
	 * ADDBUYSHOPPINGCART_BACK_ACTION.
	 */
	private void addShoppingCart(final String content) {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().requestServerData(content, "AddBuyShoppingCart");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(GoodsListActivity.this.getApplicationContext(), R.string.network_conn_failed,
							Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(GoodsListActivity.this.getApplicationContext(), R.string.xmpp_login_failed,
							Toast.LENGTH_SHORT).show();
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

	/**
	 * Adds a full-screen transparent layer to the window's decor view so the icon can fly over all
	 * content. Each call adds a new layer.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Places the view at the given window coordinates through its left and top margins; vg is not
	 * used.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {

		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);

		return view;
	}

	/**
	 * Flies v from start_location toward the cart bar over 300 ms.
	 */
	private void setAnim(final View v, int[] start_location) {
		try {
			anim_mask_layout = null;
			anim_mask_layout = createAnimLayout();
			anim_mask_layout.addView(v);// 把动画小球添加到动画层
			final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
			int[] end_location = new int[2];// 存储动画结束位置的X，Y坐标
			cartIconTextView.getLocationInWindow(end_location);// 获取最后一个的坐标，也就是购物车的位置

			// 计算位移
			int endX = 0 - start_location[0] + 40;
			int endY = end_location[1] - start_location[1];

			// X moves linearly while Y accelerates, so the combined path curves downward.
			TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
			translateAnimationX.setInterpolator(new LinearInterpolator());
			translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
			translateAnimationX.setFillAfter(true);

			TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
			translateAnimationY.setInterpolator(new AccelerateInterpolator());
			translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
			translateAnimationX.setFillAfter(true);

			// AnimationSet类,该类继承自Animation,此动画会保持X轴和Y轴位移的动画轨迹
			AnimationSet set = new AnimationSet(false);
			set.setFillAfter(false);
			set.addAnimation(translateAnimationY);
			set.addAnimation(translateAnimationX);
			set.setDuration(300);// 动画的时间

			view.startAnimation(set);
			set.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					v.setVisibility(View.VISIBLE);
					Log.i(tag, "onAnimationStart...");
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hides the icon once it arrives.
					v.setVisibility(View.GONE);
					Log.i(tag, "onAnimationEnd...");
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gallery adapter for ads. A click acts on the ad's jump value: 0 opens the ad page, and 1
	 * opens one or more products.
	 */
	public class NoticeAdapter extends ArrayAdapter<Ad> {

		private LayoutInflater layoutInflater;
		private int mResourceId;
		DisplayImageOptions options;
		List<Ad> mCompanyBeanList;
		private Context context;

		@Override
		public void clear() {
			if (mCompanyBeanList != null) {
				mCompanyBeanList.clear();
			}
			super.clear();
		}

		public NoticeAdapter(Context context, int textViewResourceId, List<Ad> mCompanyBeanList) {
			super(context, textViewResourceId, mCompanyBeanList);
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mResourceId = textViewResourceId;
			this.mCompanyBeanList = mCompanyBeanList;
			// A separate loading placeholder from the product rows' options.
			options = new DisplayImageOptions.Builder().cacheInMemory().showStubImage(R.drawable.jiazai).build();
			this.context = context;
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);
			}
			ImageView iv_ad = (ImageView) convertView.findViewById(R.id.iv_ad);
			final Ad cb = mCompanyBeanList.get(position);
			if (cb != null) {
				if (!TextUtils.isEmpty(cb.getPath())) {
					ImageLoader.getInstance().displayImage(cb.getPath(), iv_ad, options);
					iv_ad.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Jump 0 with a URL opens AboutADActivity with this ad.
							if (cb.getJump() == 0) {
								if (!TextUtils.isEmpty(cb.getUrl())) {
									Intent intent = new Intent(GoodsListActivity.this, AboutADActivity.class);
									// 传递广告
									intent.putExtra("intent_obj", (Serializable) getItem(position));
									startActivity(intent);
									overridePendingTransition(R.anim.translate_from_left_to_right_a,
											R.anim.translate_from_left_to_right_b);
								}
							} else if (cb.getJump() == 1) {
								if (null != cb.getProductId()) {
									// Jump 1 splits the comma-separated ids. "12,34" gives two ids
									// and opens YCGoodActivity with the ad, while a single id is
									// looked up through findProductListByIds.
									String[] productIds = cb.getProductId().split(",");
									if (productIds.length > 1) {
										Intent intent = new Intent(GoodsListActivity.this, YCGoodActivity.class);
										intent.putExtra("intent_obj_AD", cb);
										startActivity(intent);
										overridePendingTransition(R.anim.translate_from_left_to_right_a,
												R.anim.translate_from_left_to_right_b);
									} else if (productIds.length == 1) {
										findProductListByIds(productIds);
									}
								}
							}
						}
					});
				}
			}
			return convertView;
		}
	}

	/**
	 * Runs on the loop thread and wraps the index around showcount. With 3 ads, index 2 goes to 3,
	 * which exceeds 2, so it is cut back to 0. It then sleeps a further 2 seconds.
	 */
	private void whatOptionText() {
		if (showcount > 0) {
			whatTopAD.incrementAndGet();// 自增
			if (whatTopAD.get() > showcount - 1) {
				whatTopAD.getAndAdd(-1 * showcount);
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Requests the shop's ads with description "QMT"; the reply is handled under
	 * SHOWAD_BACK_ACTION.
	 */
	private void showAd() {
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				CommPacket commPacket = new CommPacket();
				AdPosition ap = new AdPosition();
				ap.setDescription("QMT");
				ap.setCompanyId(mCompanyBean.getShopId());
				commPacket.setSvcCont(gson.toJson(ap));
				NotificationService.getmXMPPManager().requestServerData(gson.toJson(commPacket), "ShowAd");
			}

			@Override
			public void preProccessFailed(int failType) {
				try {
					switch (failType) {
					case 101:
						Toast.makeText(GoodsListActivity.this, R.string.network_conn_failed, Toast.LENGTH_SHORT)
								.show();
						break;
					case 102:
						Toast.makeText(GoodsListActivity.this, R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);

	}

	/**
	 * Sends the ids as a JSON array; the reply, handled under FINDPRODUCTLISTBYIDS_BACK_ACTION,
	 * reopens this screen for that product.
	 */
	private void findProductListByIds(final String[] productIds) {
		final List<String> list = new ArrayList<String>();
		for (int i = 0; i < productIds.length; i++) {
			list.add(productIds[i]);
		}
		final CommPacket aCommPacket = new CommPacket();
		aCommPacket.setSvcCont(gson.toJson(list));
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().requestServerData(gson.toJson(aCommPacket),
						"FindProductListByIds");
			}

			@Override
			public void preProccessFailed(int failType) {
				try {
					switch (failType) {
					case 101:
						Toast.makeText(GoodsListActivity.this, R.string.network_conn_failed, Toast.LENGTH_SHORT)
								.show();
						break;
					case 102:
						Toast.makeText(GoodsListActivity.this, R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
						break;
					}
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/**
	 * Quantity dialog starting at 1. Confirm passes the raw text to the callback, and cancel just
	 * closes it.
	 */
	public void showCustomAlertDialog(final Context context, final ProductBean sb, final RespCallback callback) {
		try {
			LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = factory.inflate(R.layout.editviewdialog, null);
			final EditText edt_num = (EditText) dialogView.findViewById(R.id.edt_num);
			RelativeLayout rl_minus_sign = (RelativeLayout) dialogView.findViewById(R.id.rl_minus_sign);
			RelativeLayout rl_plus = (RelativeLayout) dialogView.findViewById(R.id.rl_plus);
			Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
			Button btnSure = (Button) dialogView.findViewById(R.id.btnSure);
			edt_num.setText(String.valueOf(1));

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
			dialog.setContentView(dialogView);
			dialog.show();

			// 减号
			rl_minus_sign.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					String numText = edt_num.getText().toString().trim();
					// Minus floors at 1. "3" becomes 2, while "1" becomes 0 and is shown as 1.
					// Empty text counts as 0, so it also shows 1.
					int count = TextUtils.isEmpty(numText) ? 0 : Integer.valueOf(numText).intValue();
					count--;
					if (count <= 1) {
						edt_num.setText(String.valueOf(1));
					} else {
						edt_num.setText(String.valueOf(count));
					}
				}
			});

			// 加号
			rl_plus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					String numText = edt_num.getText().toString().trim();
					// Plus treats empty text as 0, so it becomes 1.
					int count = TextUtils.isEmpty(numText) ? 0 : Integer.valueOf(numText).intValue();
					count++;
					edt_num.setText(String.valueOf(count));

				}
			});
			// 取消
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (dialog != null) {
						MTool.closeKeyboard(context, edt_num.getWindowToken());
						dialog.dismiss();

					}
				}
			});
			// 确定
			btnSure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					try {
						// The keyboard is closed and the dialog dismissed before the callback,
						// which then shows the progress dialog and sends the cart request.
						MTool.closeKeyboard(context, edt_num.getWindowToken());
						if (dialog != null) {
							dialog.dismiss();
						}
						if (callback != null) {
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

}
