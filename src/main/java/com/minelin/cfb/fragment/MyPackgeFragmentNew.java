/*
 * Shows the signed-in member's shopping cart as an expandable list, with one group per shop and
 * one child per product, and lets the user select, delete, change quantities and check out. Each
 * server exchange first runs NotificationService.preProccess and then sends a JSON CommPacket
 * whose svcCont holds a Gson-encoded bean; the reply arrives later as a broadcast that MyReceiver
 * handles. The cart list, the adapter and the selection flags on each ShoppingCartResult and
 * ProductBean are shared by all of these paths, and the adapter's notifyDataSetChanged resyncs the
 * select-all box and the total after each change. The receiver is registered in onCreateView,
 * before the first cart request from onResume, and unregistered in onDestroy.
 */
package com.minelin.cfb.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.honor.cy.bean.AreaBook;
import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.ProductBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.dto.MerchantBean;
import cn.dorbebex.cy.bean.entity.Order;
import cn.dorbebex.cy.bean.entity.OrderItem;
import cn.dorbebex.cy.bean.entity.OrderParent;
import cn.dorbebex.cy.bean.entity.RemoveProductParam;
import cn.dorbebex.cy.bean.entity.RespPriceCheckingBuy;
import cn.dorbebex.cy.bean.entity.ShoppingCartParam;
import cn.dorbebex.cy.bean.entity.ShoppingCartResult;
import cn.dorbebex.cy.bean.order.OrderItemBean;
import cn.dorbebex.cy.bean.order.OrderManagerBean;
import cn.dorbebex.cy.bean.order.OrderProductBean;
import cn.dorbebex.cy.bean.order.OrderSetBean;
import cn.dorbebex.cy.bean.order.ShippingBean;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.AddressListActivity;
import com.minelin.cfb.activity.BGoodsDetailsActivity;
import com.minelin.cfb.activity.GoodsDetailsActivity;
import com.minelin.cfb.activity.GoodsListActivity;
import com.minelin.cfb.activity.GoodsListActivityNew;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.activity.PayWebActivity;
import com.minelin.cfb.activity.SureOrderActivity;
import com.minelin.cfb.callback.CountChangedListener;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.model.OrderHistoryAddress;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.util.Tools;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述 购物车
 */

public class MyPackgeFragmentNew extends SherlockFragment {
	/**
	 * Log tag for the refresh, end-of-list and onPause messages.
	 */
	public static final String tag = MyPackgeFragmentNew.class.getSimpleName();

	/**
	 * Progress dialog for a pending delete or quantity update; the update and remove replies
	 * dismiss it on success. The field name matches the android.app.Dialog type: in expressions
	 * such as Dialog.dismiss() the simple name means this field, while in the declaration inside
	 * showCustomAlertDialog it still means the type.
	 */
	private ProgressDialog Dialog;

	/**
	 * Replaced by a new adapter on each non-empty cart reply and null before the first one, so the
	 * callers that notify it check for null first.
	 */
	private MyExpandableListAdapter mAdapter;
	private PullToRefreshExpandableListView mPullToRefreshListView = null;
	/**
	 * Current cart, one entry per shop. It is null until the first FindBuyShoppingCart reply,
	 * replaced by each reply, and cleared in place on pull-to-refresh. The adapter is built from
	 * this same list object, so selection changes made through the adapter show up here too.
	 */
	private List<ShoppingCartResult> shopingcart_list = null;
	private View rootView = null;
	private ExpandableListView list;
	private View shopping_layout;
	/**
	 * Shown exactly when the cart is empty; the home-button handler reads isShown on it to decide
	 * whether to ask before leaving edit mode.
	 */
	private TextView tv_no_data;
	private View load_layout;
	private Button btn_balance;
	private TextView tv_money;
	private TextView tv_distribution_money;
	// 是否全选
	private CheckBox cb_all;
	// 是否删除
	private Boolean isDel = false;
	int all_count = 0;
	// 总价格
	double money = 0.0;
	// 当改变购物车列表数量时调用接口
	CountChangedListener countChangedListener = null;
	// 快速加载图片
	ImageLoader specitalImageLoader = null;
	// 设置图片异步加载参数
	DisplayImageOptions options = null;

	// 是否可编辑
	private boolean isCanEdit = false;
	// 传值对象
	OrderSetBean mOrderSetBean = null;
	// 传值对象
	private List<OrderManagerBean> mOrderManager_list = null;

	/**
	 * Bottom popup holding the receipt form built by showPopupWindow; the view fields after it
	 * belong to that popup and stay null until it has been inflated.
	 */
	private PopupWindow mPopWindow = null;
	private TextView et_address;
	private TextView et_name;
	private TextView et_number;
	private EditText et_remark;
	private TextView bt_next;
	private TextView bt_cancel;
	/**
	 * Delivery-mode radio buttons: a click on daodianziqu sets str_productFlag to "1" and a click
	 * on wuliupeis sets it to "0".
	 */
	private RadioButton daodianziqu;
	private RadioButton wuliupeis;
	private TextView tv_s_price;
	private TextView tv_y_price;
	private TextView tv_zj_price;
	private TextView tv_yh_price;
	private TextView tv_price;
	private ImageView tuan;
	private TextView tv_tishi;
	/**
	 * Built by the balance button from the selected shops with placeholder shipping, then sent for
	 * ComValidation.
	 */
	OrderSetBean checkoutOrderSet;

	// 配送方式
	private String str_productFlag;
	/**
	 * Only receives the total amount from a successful price-check reply.
	 */
	Order order = new Order();
	OrderParent orderparent;
	private LinearLayout ll_price;
	private RelativeLayout rl_goods_receipt;
	Gson gson;
	/**
	 * Parent order submitted by addOrderForm. The successful price-check reply stores its total
	 * here, so the total is set only after a BuyerPriceChecking reply with status "1";
	 * pricechecking uses its own local OrderParent with the same name.
	 */
	OrderParent mOrderParent = new OrderParent();
	private View ll_money_info;
	private String jump = null;
	/**
	 * Makes the next onResume skip the cart reload once. onActivityResult sets it and onResume
	 * clears it again.
	 */
	private Boolean norefresh = false;
	private ImageView addadr;

	// 收货地址
	private OrderHistoryAddress oAddress;
	// 收货地址实体对象
	private ShippingBean shippingBean;

	@SuppressLint("UseSparseArrays")
	private Map<Integer, TextView> tempMap = new HashMap<Integer, TextView>();

	private Boolean isContent;
	/** True from this fragment's own ComValidation until its reply or a pause: other screens' replies are not for it. */
	private boolean isContinue = false;
	/**
	 * Handler created on the thread that constructs the fragment. The only message it acts on has
	 * what 1192227, which the exit-edit-mode confirmation posts, and it redraws the rows in normal
	 * mode.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1192227:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Reloads the cart on each resume while logged in. The exception is the single resume that
	 * follows an onActivityResult which set norefresh. A reload builds a new adapter, which marks
	 * every item selected again, so skipping it keeps the current selections.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isContent = true;
		if (!norefresh) {
			if (MyApplication.getInstance().isLoginSuccess()) {
				getFindShoppingCart(MyApplication.getInstance().getCacheBean()
						.getLoginResult().getMemberResult().getUserId());
			}
		} else {
			norefresh = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are bound before init, because init attaches listeners to cb_all, btn_balance and
		// the list.
		rootView = inflater.inflate(R.layout.my_package_new, container, false);
		ll_money_info = (LinearLayout) rootView.findViewById(R.id.ll_money_info);
		load_layout = (RelativeLayout) rootView.findViewById(R.id.loading_view);
		tv_money = (TextView) rootView.findViewById(R.id.tv_money);
		tv_distribution_money = (TextView) rootView
				.findViewById(R.id.tv_distribution_money);
		shippingBean = new ShippingBean();
		// Picks between two screen families using the "sp" preferences. "A" hides the delivery-fee
		// text and "B" shows it; any other value, including the empty default, leaves it as the
		// layout set it. The same value later chooses which goods-list and goods-detail activities
		// open.
		String AorB = getActivity().getSharedPreferences("sp", 0).getString(
				"ChooseWhichOne", "");
		choose = AorB;
		if (choose.equals("A")) {
			tv_distribution_money.setVisibility(View.GONE);
		} else if (choose.equals("B")) {
			tv_distribution_money.setVisibility(View.VISIBLE);
		}

		btn_balance = (Button) rootView.findViewById(R.id.btn_balance);
		cb_all = (CheckBox) rootView.findViewById(R.id.cb_all);
		tv_no_data = (TextView) rootView.findViewById(R.id.tv_no_data);
		shopping_layout = (RelativeLayout) rootView
				.findViewById(R.id.shopping_layout);

		shippingBean = new ShippingBean();
		init();

		// Registers the reply receiver before onResume sends the first cart request; startReceiver
		// does nothing when this instance already holds a receiver.
		startReceiver();
		return rootView;
	}

	/**
	 * Runs before onCreateView, so the loader and display options used by the child rows exist
	 * before any cart data arrives; setHasOptionsMenu enables onCreateOptionsMenu.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		getSherlockActivity().setTitle(R.string.title_my_packge);
		getSherlockActivity().getSupportActionBar()
				.setDisplayShowCustomEnabled(false);

		specitalImageLoader = ImageLoader.getInstance();
		// 初始化图片加载参数
		initImageLoaderOptions();

	}

	private void init() {
		initPullToRefreshExpandableListView();
		initEvent();
	}

	// 初始化图片加载参数
	private void initImageLoaderOptions() {
		// The stub, empty-URI and failure cases all show the same no_product_s drawable. Images
		// are cached in memory and on disc, and RGB_565 decoding stores two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_product_s) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.no_product_s) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.no_product_s) // 设置图片加载或解码过程中发生错误显示的图片
				.resetViewBeforeLoading()
				// 设置图片在下载前是否重置，复位
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.displayer(new FadeInBitmapDisplayer(300))
				// 是否图片加载好后渐入的动画时间
				.displayer(new SimpleBitmapDisplayer())
				.build(); // 构建完成
	}

	/**
	 * Replaces the whole menu with one item whose action view is a toggle that switches edit mode.
	 * Turning it on hides the money bar and makes btn_balance the delete button; turning it off
	 * restores checkout. The item is kept in menuItem so the cart reply can hide it when the cart
	 * is empty and the home handler can reach the toggle.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.shopping_cart_menu, null);
		ToggleButton capture_btn = (ToggleButton) v
				.findViewById(R.id.tbt_button);
		capture_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// isCanEdit is read by getChildView to swap each row between the quantity
						// editor and the plain layout, and by showBalance to leave the total text
						// untouched; the notify redraws every row in the new mode.
						isCanEdit = isChecked;
						if (isCanEdit) {
							ll_money_info.setVisibility(View.GONE);
							btn_balance.setText("删  除");
							isDel = true;
						} else {
							ll_money_info.setVisibility(View.VISIBLE);
							btn_balance.setText("下一步");
							isDel = false;
						}
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				});

		menuItem = menu.add(Menu.NONE, Menu.FIRST + 1000, Menu.NONE, "");
		menuItem.setActionView(v);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);
	}

	private MenuItem menuItem = null;

	/**
	 * Flips isCanEdit first, so the branches test the new value. A true result means the screen
	 * was not in edit mode, and the activity closes. A false result with a non-empty cart asks for
	 * confirmation before leaving edit mode; with an empty cart the activity closes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			isCanEdit = !isCanEdit;
			if (!isCanEdit) {
				if (!tv_no_data.isShown()) {
					MTool.showAlertDialog(getActivity(), "提示", "确认退出编辑模式",
							new RespCallback() {

								@Override
								public void onFinished(Object object) {
									// On confirmation it unchecks the toggle. That fires the
									// toggle's own listener, which applies the same normal-mode
									// settings as the lines that follow.
									ToggleButton capture_btn = (ToggleButton) menuItem
											.getActionView()
											.findViewById(R.id.tbt_button);
									capture_btn.setChecked(false);

									// 操作底部操作菜单界面
									ll_money_info.setVisibility(View.VISIBLE);
									btn_balance.setText("下一步");
									isDel = false;
									isCanEdit = false;
									// The redraw is posted through handler, so it runs after this
									// dialog callback has returned.
									Message m = new Message();
									m.what = 1192227;
									handler.sendMessage(m);
								}
							});
				} else {
					getActivity().finish();
				}
			}else{
				getActivity().finish();
			}

			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Binds the pull-to-refresh list. Only pulling from the top is enabled, so a refresh always
	 * reloads the whole cart.
	 */
	private void initPullToRefreshExpandableListView() {
		mPullToRefreshListView = (PullToRefreshExpandableListView) rootView
				.findViewById(android.R.id.list);
		list = mPullToRefreshListView.getRefreshableView();

		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						Log.d(tag, ":::: onRefresh");

						// Clearing the shared list in place also empties the adapter, which holds
						// the same object. The notify then shows tv_no_data and hides the menu
						// item until the reply repopulates the list.
						if (Mode.PULL_FROM_START == refreshView
								.getCurrentMode()) {
							if (shopingcart_list != null) {
								shopingcart_list.clear();
							}
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
							if (MyApplication.getInstance().isLoginSuccess()) {
								getFindShoppingCart(MyApplication.getInstance()
										.getCacheBean().getLoginResult()
										.getMemberResult().getUserId());
							}
						}
					}
				});

		// 滚动到最后一条回调
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						Log.v(tag, "End of List!");
					}
				});

		// 子栏目点击跳转
		list.setOnGroupClickListener(new OnGroupClickListener() {

			// Returning true consumes the group click, so ExpandableListView does not collapse or
			// expand the group. Groups stay as they were expanded after each reload, and the tap
			// opens that shop's goods list instead.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				ShoppingCartResult myPackgeBean = mAdapter
						.getGroup(groupPosition);
				MerchantBean companyBean = new MerchantBean();
				companyBean.setShopId(myPackgeBean.getShopId());
				// The group's affe value is passed on as the merchant's delivery fee.
				companyBean.setDeliveryFee(myPackgeBean.getAffe());
				companyBean.setName(myPackgeBean.getShopName());
				Intent intent = null;
				if (choose.equals("A")) {
					intent = new Intent(getActivity(),
							GoodsListActivity.class);
				} else if (choose.equals("B")) {
					intent = new Intent(getActivity(),
							GoodsListActivityNew.class);
				}
				intent.putExtra("intent_obj", companyBean);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
				return true;
			}
		});

	}

/**
 * Read from preferences in onCreateView; the click handlers only create an intent when it is "A"
 * or "B".
 */
private String choose;

	private void initEvent() {

		// This is a click listener, not a checked-change listener, so the setChecked calls that
		// changeAllState makes on every adapter notify do not loop back into selectAll.
		cb_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectAll(cb_all.isChecked());
			}
		});

		btn_balance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isDel) {
					// Checkout path. Nothing happens until a cart has been loaded.
					if (shopingcart_list == null) return;
					checkoutOrderSet = new OrderSetBean();
					// data() also stores its result in mOrderManager_list.
					mOrderManager_list = data();
					checkoutOrderSet.setOrderList(mOrderManager_list);
					// Counts shops whose group flag is off; checkout stops when every shop is off.
					// A shop's flag follows its products through changeSelectedGoodsState, so one
					// checked product keeps its shop on. Example: three shops flagged true, false,
					// false give count 2, which is not 3, so checkout goes on. An empty list gives
					// 0 == 0 and shows the toast.
					int count = 0;
					for (int i = 0; i < shopingcart_list.size(); i++) {
						if (!shopingcart_list.get(i).isSelect()) {
							count++;
						}

					}
					if (count == shopingcart_list.size()) {
						Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_SHORT)
								.show();
						return;
					}

					// ComValidation gets shipping with "无" in every field, because no address is
					// collected on this path.
					shippingBean.setAddress("无");
					shippingBean.setName1("无");
					shippingBean.setName2("无");
					shippingBean.setName3("无");
					shippingBean.setPhone("无");
					shippingBean.setConsignee("无");
					checkoutOrderSet.setShipping(shippingBean);

					// The loading overlay stays until preProccessFailed or the ComValidation reply
					// hides it.
					load_layout.setVisibility(View.VISIBLE);
					jiaGeYanSuan(checkoutOrderSet);
				} else {
					MTool.showAlertDialog(getActivity(), "温馨提示", "确定要删除选中项吗",
							new RespCallback() {

								@Override
								public void onFinished(Object object) {
									// Collects the product id of every checked product across all
									// shops. listProductBean builds a new list on each call; the
									// results match from call to call because nothing changes the
									// selection during the loop.
									if (getSelectedCount() > 0) {
										CommPacket commPacket = new CommPacket();
										List<String> productIds = new ArrayList<String>();
										for (int i = 0; i < listProductBean()
												.size(); i++) {
											productIds.add(listProductBean()
													.get(i).getProductId());
										}
										RemoveProductParam removeproductparam = new RemoveProductParam();
										removeproductparam
												.setUserId(MyApplication
														.getInstance()
														.getCacheBean()
														.getLoginResult()
														.getMemberResult()
														.getUserId());
										removeproductparam
												.setProductIds(productIds);
										// Cancelable, indeterminate progress dialog, kept in the
										// Dialog field for the REMOVESHOPPINGCART reply to
										// dismiss.
										Dialog = ProgressDialog
												.show(getActivity(),
														"请等待", "加载中，请等待...",
														true, true);
										commPacket
												.setSvcCont(new Gson()
														.toJson(removeproductparam));
										String jsonString = new Gson()
												.toJson(commPacket);
										RemoveProduct(jsonString);
									} else {
										Toast.makeText(getActivity(),
												"请选择您将要删除的商品",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
				}
			}
		});
	}

	/**
	 * Sends the selected orders to the server under ComValidation. isContinue is raised before
	 * preProccess, so the receiver accepts the ComValidation reply that follows this call. The
	 * orderSetBean parameter is read later, inside preProccessDone.
	 */
	private void jiaGeYanSuan(OrderSetBean orderSetBean) {
		isContinue = true;
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessFailed(int failType) {
				load_layout.setVisibility(View.GONE);
				// Code 101 shows the network_conn_failed text and 102 the xmpp_login_failed text;
				// any other code only hides the overlay.
				switch (failType) {
				case 101:
					Toast.makeText(getActivity(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getActivity(), R.string.xmpp_login_failed,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}

			// 网络连接成功，XMPP服务成功后回调此方法
			@Override
			public void preProccessDone() {
				CommPacket commPacket = new CommPacket();
				commPacket.setSvcCont(new Gson().toJson(orderSetBean));
				Log.e("-------", new Gson().toJson(commPacket));

				NotificationService.getmXMPPManager().requestServerData(
						new Gson().toJson(commPacket), "ComValidation");

			}
		};
		// Every request in this class sets requestType to 0 before calling preProccess.
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);

	}

	/**
	 * Builds one OrderManagerBean for each shop whose flag is set, with an OrderItemBean for each
	 * checked product in it. count sums the quantities of those products and is reset after each
	 * shop. Example: checked quantities 2 and 3 plus one unchecked item give productCount 5 and
	 * two items. Needs a loaded list; num, productId, shopId and the user id must parse as
	 * integers or Integer.valueOf throws.
	 */
	private List<OrderManagerBean> data() {
		mOrderManager_list = new ArrayList<OrderManagerBean>();
		int count = 0;
		for (int i = 0; i < shopingcart_list.size(); i++) {
			if (shopingcart_list.get(i).isSelect()) {
				List<OrderItemBean> mList = new ArrayList<OrderItemBean>();
				for (int j = 0; j < shopingcart_list.get(i).getProducts()
						.size(); j++) {
					if (shopingcart_list.get(i).getProducts().get(j)
							.isSelectForProduct()) {
						OrderItemBean mOrderItemBean = new OrderItemBean();
						mOrderItemBean
								.setFullName(shopingcart_list.get(i)
										.getProducts().get(j).getFull_name());
						mOrderItemBean
								.setPrice(BigDecimal.valueOf(shopingcart_list
										.get(i).getProducts().get(j).getPrice()));
						mOrderItemBean.setQuantity(Integer
								.valueOf(shopingcart_list.get(i).getProducts()
										.get(j).getNum()));
						mOrderItemBean.setProduct(Integer
								.valueOf(shopingcart_list.get(i).getProducts()
										.get(j).getProductId()));
						mOrderItemBean.setImageAddress(shopingcart_list.get(i)
								.getProducts().get(j).getImage());
						count = count
								+ Integer.valueOf(shopingcart_list.get(i)
										.getProducts().get(j).getNum());
						mList.add(mOrderItemBean);
					}

				}
				OrderManagerBean sm = new OrderManagerBean();
				sm.setMemberId(Integer.valueOf(MyApplication.getInstance()
						.getCacheBean().getLoginResult().getMemberResult()
						.getUserId()));
				// Order type, payment method and business id are fixed at "1", "1" and 1 for every
				// order built here.
				sm.setOrderType("1");
				sm.setCompanyName((shopingcart_list.get(i).getShopName()));
				sm.setPaymentMethod("1");
				sm.setCompanyId(Integer.valueOf(shopingcart_list.get(i)
						.getShopId()));
				sm.setProductCount(count);
				sm.setBusinessId(1);
				sm.setOrderItemList(mList);
				mOrderManager_list.add(sm);
				count = 0;

			}
		}
		return mOrderManager_list;
	}

	private void nextBtnClick() {
		if (getSelectedCount() > 0) {
			str_productFlag = "1";

			showPopupWindow();
		} else {
			Toast.makeText(getActivity(), "请选择您将要购买的商品", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 描述：获取被选中的商品数量
	 */
	private int getSelectedCount() {
		int count = 0;

		// Null shops, null or empty product lists and null products are skipped, so the count is 0
		// before the first load. It counts product rows, not quantities: two checked rows of
		// quantity 5 give 2.
		if (shopingcart_list != null && shopingcart_list.size() > 0) {
			for (ShoppingCartResult sr : shopingcart_list) {
				if (sr != null && sr.getProducts() != null
						&& sr.getProducts().size() > 0) {
					for (ProductBean p : sr.getProducts()) {
						if (p != null && p.isSelectForProduct()) {
							count++;
						}
					}
				}
			}
		}

		return count;
	}

	/**
	 * Same walk as getSelectedCount, but it returns the checked products themselves in shop order;
	 * the delete path sends their ids.
	 */
	private List<ProductBean> listProductBean() {
		List<ProductBean> aProductBeanList = new ArrayList<ProductBean>();
		if (shopingcart_list != null && shopingcart_list.size() > 0) {
			for (ShoppingCartResult sr : shopingcart_list) {
				if (sr != null && sr.getProducts() != null
						&& sr.getProducts().size() > 0) {
					for (ProductBean p : sr.getProducts()) {
						if (p != null && p.isSelectForProduct()) {
							aProductBeanList.add(p);
						}
					}
				}
			}
		}
		return aProductBeanList;
	}

	/**
	 * Inflates a new receipt form on each call, rebinds every popup view field to it, and shows it
	 * at the bottom of rootView. Self-pickup is checked by default. str_productFlag is changed
	 * only by the click listeners on the two mode buttons. Any exception while building the popup
	 * is printed and no popup appears.
	 */
	private void showPopupWindow() {
		View view;

		try {
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.goods_receipt, null);
			mPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, false);
			et_address = (TextView) view.findViewById(R.id.et_address);
			et_name = (TextView) view.findViewById(R.id.et_name);
			et_number = (TextView) view.findViewById(R.id.et_number);
			et_remark = (EditText) view.findViewById(R.id.et_remark);
			tv_tishi = (TextView) view.findViewById(R.id.tv_tishi);
			TextPaint tp = tv_tishi.getPaint();
			tp.setFakeBoldText(true);
			addadr = (ImageView) view.findViewById(R.id.addadr);
			daodianziqu = (RadioButton) view.findViewById(R.id.daodianziqu);
			wuliupeis = (RadioButton) view.findViewById(R.id.wuliupeis);
			tv_s_price = (TextView) view.findViewById(R.id.tv_s_price);
			tv_y_price = (TextView) view.findViewById(R.id.tv_y_price);
			tv_zj_price = (TextView) view.findViewById(R.id.tv_zj_price);
			tv_yh_price = (TextView) view.findViewById(R.id.tv_yh_price);
			tv_price = (TextView) view.findViewById(R.id.tv_price);
			tuan = (ImageView) view.findViewById(R.id.tuan);
			bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
			bt_next = (TextView) view.findViewById(R.id.bt_next);
			ll_price = (LinearLayout) view.findViewById(R.id.ll_price);
			rl_goods_receipt = (RelativeLayout) view
					.findViewById(R.id.rl_goods_receipt);
			// Must run after bt_cancel and bt_next are bound, since popListener attaches to them.
			popListener();
			// 默认选择到店自取
			daodianziqu.setChecked(true);

			if (daodianziqu != null) {
				daodianziqu.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						str_productFlag = "1";
					}
				});
			}

			addadr.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),
							AddressListActivity.class);
					i.putExtra("flag", "cart");
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Request code 10007 is what onActivityResult matches to write the chosen
					// address back into this form.
					startActivityForResult(i, 10007);
					getActivity().overridePendingTransition(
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
			}

			// With a background drawable and outside-touchable set, a tap outside the popup
			// dismisses it; focusable lets et_remark receive keyboard input.
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);
			mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Next works in two stages on the same button. While tv_price is empty it asks the server for
	 * a price check. A successful price-check reply fills tv_price and relabels the button, so the
	 * next tap asks for confirmation and submits the order.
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

				// isFeliveryInfo shows its own toast and returns false when a field is missing, so
				// nothing is sent in that case.
				if (isFeliveryInfo()) {
					if (!TextUtils.isEmpty(tv_price.getText().toString().trim())) {
						MTool.showAlertDialog(getActivity(), "温馨提示",
								"确认提交订单？", new RespCallback() {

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
		});
	}

	private void refreshListData() {

		shopingcart_list = new ArrayList<ShoppingCartResult>();

		if (shopingcart_list != null) {
			shopingcart_list.clear();
		}
		for (int i = 0; i < 2; i++) {
			ShoppingCartResult sb = new ShoppingCartResult();
			sb.setShopId(String.valueOf(i));
			sb.setShopName(String.valueOf("店铺名称" + i));
			sb.setSelect(true);
			List<ProductBean> tmp = new ArrayList<ProductBean>();
			for (int ii = 0; ii < 4; ii++) {
				ProductBean gb = new ProductBean();
				gb.setId(String.valueOf(i));
				gb.setProductId(String.valueOf(ii));
				gb.setName(String.valueOf("商品名称" + ii));
				gb.setPrice(15.0);
				gb.setNum(String.valueOf("1"));
				gb.setSelectForProduct(true);
				tmp.add(gb);
			}
			sb.setProducts(tmp);
			shopingcart_list.add(sb);
		}

		if (load_layout != null) {
			load_layout.setVisibility(View.GONE);
		}
		mAdapter = new MyExpandableListAdapter(getSherlockActivity(),
				shopingcart_list);
		list.setAdapter(mAdapter);
		list.setGroupIndicator(null);

		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			list.expandGroup(i);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows a quantity editor preloaded with the product's current num. Minus and plus step the
	 * text by one. Sure passes the text to callback only when it is 1 or more, after closing the
	 * keyboard and the dialog.
	 */
	public void showCustomAlertDialog(final Context context,
			final ProductBean ab, final RespCallback callback) {
		try {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View dialogView = mInflater.inflate(
					R.layout.editviewdialog, null);
			final EditText edt_num = (EditText) dialogView
					.findViewById(R.id.edt_num);
			RelativeLayout rl_minus_sign = (RelativeLayout) dialogView
					.findViewById(R.id.rl_minus_sign);
			RelativeLayout rl_plus = (RelativeLayout) dialogView
					.findViewById(R.id.rl_plus);
			Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
			Button btnSure = (Button) dialogView.findViewById(R.id.btnSure);

			edt_num.setText(ab.getNum());

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialogView);
			dialog.show();

			rl_minus_sign.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(edt_num.getText().toString())) {
						Toast.makeText(context, "购买数量不能为空", Toast.LENGTH_SHORT)
								.show();
					} else {

						int count = Integer.valueOf(edt_num.getText()
								.toString().trim());
						// Decrements first, then compares: from 1 the count would reach 0, so the
						// text goes back to 1 with a toast; from 3 it becomes 2. Only a result of
						// exactly 0 is refused.
						if (--count == 0) {
							edt_num.setText("1");
							Toast.makeText(context, "购买数量不能为零",
									Toast.LENGTH_SHORT).show();
						} else {
							edt_num.setText(String.valueOf(count));

						}
					}
				}
			});
			rl_plus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(edt_num.getText().toString())) {
						// Empty text is set to 1 instead of being incremented.
						edt_num.setText("1");
					} else {

						int count = Integer.valueOf(edt_num.getText()
								.toString().trim());

						edt_num.setText(String.valueOf(++count));
					}
				}
			});

			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null) {
						MTool.Close_Keyboard(context);
						dialog.dismiss();
					}

				}
			});
			btnSure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Empty input is reset to 1 with a toast and the dialog stays open. A value
					// below 1 shows a toast. Only 1 or more closes the dialog, and callback then
					// receives the raw text, not the parsed number.
					if (!TextUtils.isEmpty(edt_num.getText().toString().trim())) {
						if (Integer.valueOf(edt_num.getText().toString()
								.trim()) >= 1) {

							try {
								MTool.Close_Keyboard(context);
								if (dialog != null) {
									dialog.dismiss();
								}

								if (callback != null) {
									callback.onFinished(edt_num.getText()
											.toString());

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								Toast.makeText(getActivity(), "购买数量不能为零",
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						edt_num.setText("1");
						Toast.makeText(getActivity(), "购买数量不能为空",
								Toast.LENGTH_SHORT).show();
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		isContent = false;
		isContinue = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Pairs with startReceiver in onCreateView; if unregistering fails, the exception is
		// printed and ignored.
		stopReceiver();
		super.onDestroy();
	}

	// 修改全选按钮状态
	public void changeAllState(boolean state) {
		// cb_all is null only before onCreateView has bound it.
		if (cb_all != null) {
			cb_all.setChecked(state);
		}
	}

	/**
	 * 描述：全选按钮点击事件
	 */
	private void selectAll(boolean flag) {
		// Goes by cb_all's own state, which the click has already toggled, and gives that state to
		// every shop and every product. Each shop must have a non-null product list, since the
		// lists are iterated without a check.
		if (cb_all.isChecked()) {
			if (shopingcart_list != null && shopingcart_list.size() > 0) {
				for (ShoppingCartResult bean : shopingcart_list) {
					bean.setSelect(true);

					for (ProductBean gb : bean.getProducts()) {
						gb.setSelectForProduct(true);
					}
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		} else {
			if (shopingcart_list != null && shopingcart_list.size() > 0) {
				for (ShoppingCartResult bean : shopingcart_list) {
					bean.setSelect(false);

					for (ProductBean gb : bean.getProducts()) {
						gb.setSelectForProduct(false);
					}
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}

		}
		// Runs even for a null or empty list. showBalance then returns early when there is no
		// adapter, or sums to 0.
		showBalance();
	}

	public void showBalance() {
		// Recomputes from zero over every child the adapter exposes: price times integer num for
		// each checked product, rounded to cents after each addition. Example: 12.5 x 2 gives
		// 25.0, and adding 3.333 x 3 gives 34.999, which rounds to 35.0.
		money = 0.0;// 每次都需要重新计算
		if (mAdapter == null) return;
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			for (int j = 0; j < mAdapter.getChildrenCount(i); j++) {

				ProductBean gb = (ProductBean) mAdapter.getChild(i, j);
				if (gb != null) {
					if (gb.isSelectForProduct()) {
						money = money
								+ gb.getPrice()
								* Integer.valueOf(gb.getNum());
						money = Math.round(money * 100) / 100.0;
					}
				}

			}

		}

		// In edit mode the total is still computed but the text keeps its last value;
		// cart_all_money is a format string that takes the double total.
		if (!isCanEdit) {
			tv_money.setText(getString(R.string.cart_all_money, money));
		}
	}

	/**
	 * 描述：获取默认地址
	 */

	private void FindAdd() {
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getActivity(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getActivity(), R.string.xmpp_login_failed,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}

			// 网络连接成功，XMPP服务成功后回调此方法
			@Override
			public void preProccessDone() {
				CommPacket commPacket = new CommPacket();
				AreaBook ab = new AreaBook();
				ab.setMemberId(MyApplication.getInstance().getCacheBean()
						.getLoginResult().getMemberResult().getUserId());
				ab.setIsDefault(true);
				commPacket.setSvcCont(new Gson().toJson(ab));
				NotificationService.getmXMPPManager().requestServerData(
						new Gson().toJson(commPacket), "FindAddress");

			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);

	}

	/**
	 * Submits the parent order: the orders from listOrder, the member id, and str_productFlag as
	 * the distribution value. The JSON string is built before preProccess, so the request carries
	 * the cart state at tap time even if preProccess finishes later. The total price is whatever
	 * the last successful price check stored in mOrderParent.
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
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getActivity(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getActivity(), R.string.xlistview_footer_hint_ready,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}

			// 网络连接成功，XMPP服务成功后回调此方法
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "AddOrderParent");

			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);

	}

	/**
	 * Splits each shop's checked products by getpOrS. Products with "1" go into one order for that
	 * shop with psflag "1". Each product with "2" becomes its own single-item order with psflag
	 * "2". Products with an empty or other pOrS are left out. The single-item orders are appended
	 * after all shop orders. Example: checked A(1), B(2), C(1) give one order with A and C, then
	 * one order with B.
	 */
	private List<Order> listOrder() {
		List<Order> aOrderList = new ArrayList<Order>();
		List<Order> aOrderList1 = new ArrayList<Order>();
		if (shopingcart_list != null && shopingcart_list.size() > 0) {
			for (int i = 0; i < shopingcart_list.size(); i++) {
				Order aOrder = new Order();
				if (shopingcart_list.get(i) != null
						&& shopingcart_list.get(i).getProducts() != null
						&& shopingcart_list.get(i).getProducts().size() > 0) {
					// Reads selectedAddress for every shop that has products, so it must have been
					// set from the address picker first.
					aOrder.setMember(MyApplication.getInstance().getCacheBean()
							.getLoginResult().getMemberResult().getUserId());
					aOrder.setCompany_id(shopingcart_list.get(i).getShopId());
					aOrder.setArea(selectedAddress.getAreaId2());
					aOrder.setOrder_status("1");
					aOrder.setConsignee(selectedAddress.getName());
					aOrder.setPhone(selectedAddress.getPhone());
					// The address is the three name parts and the street text joined with no
					// separator; area_name uses the second part.
					aOrder.setAddress(selectedAddress.getName1()
							+ selectedAddress.getName2()
							+ selectedAddress.getName3()
							+ selectedAddress.getAddr());
					aOrder.setArea_name(selectedAddress.getName2());
					aOrder.setPsflag("1");

					List<OrderItem> aListOrderItem = new ArrayList<OrderItem>();
					for (ProductBean p : shopingcart_list.get(i).getProducts()) {
						if (p != null && p.isSelectForProduct()
								&& !TextUtils.isEmpty(p.getpOrS())) {
							if (p.getpOrS().equals("1")) {
								OrderItem aOrderItem = new OrderItem();
								aOrderItem.setQuantity(p.getNum());
								aOrderItem.setProduct(p.getProductId());
								aOrderItem.setPrice(String.valueOf(p.getPrice()));
								aOrderItem.setName(p.getName());
								aListOrderItem.add(aOrderItem);
							} else if (p.getpOrS().equals("2")) {
								Order o1 = new Order();
								o1.setMember(MyApplication.getInstance()
										.getCacheBean().getLoginResult()
										.getMemberResult().getUserId());
								o1.setCompany_id(shopingcart_list.get(i)
										.getShopId());
								o1.setArea(selectedAddress.getAreaId2());
								o1.setOrder_status("1");
								o1.setConsignee(selectedAddress.getName());
								o1.setPhone(selectedAddress.getPhone());
								o1.setAddress(selectedAddress.getName1()
										+ selectedAddress.getName2()
										+ selectedAddress.getName3()
										+ selectedAddress.getAddr());
								o1.setArea_name(selectedAddress.getName2());
								o1.setPsflag("2");
								List<OrderItem> aListOrderItem1 = new ArrayList<OrderItem>();
								OrderItem aOrderItem = new OrderItem();
								aOrderItem.setQuantity(p.getNum());
								aOrderItem.setProduct(p.getProductId());
								aOrderItem.setPrice(String.valueOf(p.getPrice()));
								aOrderItem.setName(p.getName());
								aListOrderItem1.add(aOrderItem);
								o1.setList(aListOrderItem1);
								aOrderList1.add(o1);
							}
						}
					}
					// setList is called only when the shop has at least one "1" item; the shop
					// order is then added only if its company id and list are both non-null.
					if (aListOrderItem.size() > 0) {
						aOrder.setList(aListOrderItem);
					}
				}

				if (aOrder.getCompany_id() != null && aOrder.getList() != null) {
					aOrderList.add(aOrder);
				}
			}
		}
		if (aOrderList1 != null && aOrderList1.size() > 0) {
			aOrderList.addAll(aOrderList1);
		}
		return aOrderList;
	}

	/**
	 * Sends the same payload as addOrderForm, but under BuyerPriceChecking and in a local
	 * OrderParent, so a check leaves the mOrderParent field alone; the reply then writes the
	 * checked total into that field.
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
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getActivity(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getActivity(),
							R.string.xlistview_footer_hint_ready, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}

			// 网络连接成功，XMPP服务成功后回调此方法
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "BuyerPriceChecking");

			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	/**
	 * The user id string itself is the svcCont here, not a JSON-encoded bean; the reply comes back
	 * as FINDBUYSHOPPINGCART_BACK_ACTION.
	 */
	private void getFindShoppingCart(final String str) {
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getActivity(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getActivity(),
							R.string.xlistview_footer_hint_ready, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}

			// 网络连接成功，XMPP服务成功后回调此方法
			@Override
			public void preProccessDone() {
				CommPacket aCommPacket = new CommPacket();
				aCommPacket.setSvcCont(str);
				String jsonString = new Gson().toJson(aCommPacket);
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "FindBuyShoppingCart");

			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	// 修改商品数量
	private void ModifyProductNumForShoppingCart(final String jsonString) {
		// Takes an already-encoded CommPacket from the quantity editor callback. The product's
		// local num was changed before this request, so the row shows the new quantity whatever
		// the reply says.
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getActivity(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getActivity(),
							R.string.xlistview_footer_hint_ready, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}

			// 网络连接成功，XMPP服务成功后回调此方法
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "UpdateShoppingCart");

			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	// 删除购物车中某项商品
	private void RemoveProduct(final String jsonString) {

		// On success the reply handler reloads the whole cart instead of removing rows locally.
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getActivity(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getActivity(),R.string.xlistview_footer_hint_ready, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}

			// 网络连接成功，XMPP服务成功后回调此方法
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "RemoveShoppingCart");

			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	/**
	 * Handles every reply action registered in startReceiver, and each block tests one action. A
	 * reply is parsed only when ResultCode is "1" and the bean extra is present; then the
	 * CommPacket's isSuccess must also be "1". A ResultCode of SERVER_RESPONSE_ERROR gets its own
	 * message. The presence test reads the extra as Serializable, which also finds a String, and
	 * the value is then read with getStringExtra. Any exception during handling is printed and
	 * dropped by the outer catch.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			Gson gson = new Gson();

			String code = "";
			code = intent.getStringExtra("ResultCode");
			try {
				if ("com.minelin.cfb.FINDBUYSHOPPINGCART_BACK_ACTION".equals(intent
						.getAction())) {
					if (load_layout != null) {
						load_layout.setVisibility(View.GONE);
					}
					// Stops the pull-to-refresh indicator on every cart reply, whether it
					// succeeded or failed.
					mPullToRefreshListView.onRefreshComplete();

					if (!"1".equals(code)
							|| intent.getSerializableExtra("FINDBUYSHOPPINGCART_BEAN") == null) {
						if ("SERVER_RESPONSE_ERROR".equals(code)) {
							Toast.makeText(
									getActivity(),
									getString(R.string.server_response_code_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(),
									getString(R.string.server_response_error),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						{
							String data = intent
									.getStringExtra("FINDBUYSHOPPINGCART_BEAN");

							if (!TextUtils.isEmpty(data)) {
								CommPacket commPacket = gson.fromJson(data,
										CommPacket.class);
								if ("1".equals(commPacket.getIsSuccess())) {
									// The new list goes to a new adapter, whose constructor marks
									// every shop and product selected. Each reload therefore
									// resets the selection to all checked and drops the stock
									// markings the previous adapter held.
									shopingcart_list = gson
											.fromJson(
													commPacket.getSvcCont(),
													new TypeToken<List<ShoppingCartResult>>() {
													}.getType());
									if (shopingcart_list != null
											&& shopingcart_list.size() > 0) {
										if (menuItem != null) {
											menuItem.setVisible(true);
										}
										shopping_layout.setVisibility(View.VISIBLE);
										tv_no_data.setVisibility(View.GONE);
										mAdapter = new MyExpandableListAdapter(
												getSherlockActivity(),
												shopingcart_list);
										list.setAdapter(mAdapter);
										// Without a group indicator and with group clicks
										// consumed, expanding every group here is what makes the
										// products visible.
										list.setGroupIndicator(null);

										for (int i = 0; i < mAdapter
												.getGroupCount(); i++) {
											list.expandGroup(i);
										}
										mAdapter.notifyDataSetChanged();
									} else {
										// The empty-cart state hides the list and the edit toggle.
										shopping_layout.setVisibility(View.GONE);
										tv_no_data.setVisibility(View.VISIBLE);
										if (menuItem != null) {
											menuItem.setVisible(false);
										}

									}
								}
							} else {
								Toast.makeText(getActivity(),
										"-------------", Toast.LENGTH_SHORT)
										.show();
							}

						}
					}
				}

				// Status "1" fills the popup's price lines and locks the form. "08" closes the
				// popup and hands the returned items to the adapter. "06", "09" and "11" show
				// their own messages, and any other status shows a generic error.
				if ("com.minelin.cfb.BUYERPRICECHECKING_BACK_ACTION"
						.equals(intent.getAction())) {
					if (load_layout != null) {
						load_layout.setVisibility(View.GONE);
					}
					if (!"1".equals(code)
							|| intent.getSerializableExtra("BUYERPRICECHECKING_BEAN") == null) {
						if ("SERVER_RESPONSE_ERROR".equals(code)) {
							Toast.makeText(
									getActivity(),
									getString(R.string.server_response_code_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(),
									getString(R.string.server_response_error),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						{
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
											tv_s_price
													.setText("商    品: ￥"
															+ respPriceCheckingBuy
															.getProducdtPrice());
											// With self-pickup ("1") the postage line is hidden;
											// otherwise it shows the returned postage.
											if ("1".equals(str_productFlag)) {
												tv_y_price.setVisibility(View.GONE);
											} else {
												tv_y_price.setText("运    费: ￥"
														+ respPriceCheckingBuy
																.getPostage());
											}

											tuan.setVisibility(View.GONE);
											tv_price.setText("应    付: ￥"
													+ respPriceCheckingBuy
															.getPrice());
											order.setTotal_amount(respPriceCheckingBuy
													.getPrice() + "");
											// Filling tv_price and relabelling the button is what
											// makes the next bt_next tap submit the order instead
											// of checking the price again; the form inputs are
											// disabled so the checked order cannot be edited.
											bt_next.setText("提交订单");
											// 置灰以前输入的信息
											et_address.setEnabled(false);
											et_name.setEnabled(false);
											daodianziqu.setEnabled(false);
											addadr.setVisibility(View.GONE);
											wuliupeis.setEnabled(false);
											et_number.setEnabled(false);
											et_remark.setEnabled(false);
											mOrderParent
													.setTotal_price(respPriceCheckingBuy
															.getPrice());

										} else if ("08".equals(respPriceCheckingBuy
												.getStatus())) {
											if (mPopWindow != null) {
												mPopWindow.dismiss();
											}
											// The adapter's type becomes "08", so getChildView
											// gives the listed products the red_box background
											// without the stock prompt, which needs type "2".
											mAdapter.setProList(
													respPriceCheckingBuy
															.getStatus(),
													respPriceCheckingBuy
															.getList());
											mAdapter.notifyDataSetChanged();
										} else if("06".equals(respPriceCheckingBuy
												.getStatus())||"09".equals(respPriceCheckingBuy
														.getStatus())){
											Toast.makeText(getActivity(), "验证失败，请刷新购物车！", Toast.LENGTH_SHORT).show();

										}else if("11".equals(respPriceCheckingBuy
														.getStatus())){
											Toast.makeText(getActivity(), "对不起，您选择的地区暂不支持物流配送", Toast.LENGTH_SHORT).show();

										}else {
											Toast.makeText(getActivity(), "系统服务异常",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							} else {
								Toast.makeText(getActivity(),
										"-------------", Toast.LENGTH_SHORT)
										.show();
							}

						}
					}
				}

				// On success it dismisses the progress dialog and redraws; the new quantity was
				// already written to the product before the request.
				if ("com.minelin.cfb.UPDATESHOPPINGCART_BACK_ACTION".equals(intent
						.getAction())) {
					if (load_layout != null) {
						load_layout.setVisibility(View.GONE);
					}
					if (!"1".equals(code)
							|| intent.getSerializableExtra("UPDATESHOPPINGCART_BEAN") == null) {
						if ("SERVER_RESPONSE_ERROR".equals(code)) {
							Toast.makeText(
									getActivity(),
									getString(R.string.server_response_code_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(),
									getString(R.string.server_response_error),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						{
							String data = intent
									.getStringExtra("UPDATESHOPPINGCART_BEAN");

							if (!TextUtils.isEmpty(data)) {

								CommPacket commPacket = gson.fromJson(data,
										CommPacket.class);
								if ("1".equals(commPacket.getIsSuccess())) {
									if (Dialog != null) {
										Dialog.dismiss();
									}
									mAdapter.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(getActivity(),
										"-------------", Toast.LENGTH_SHORT)
										.show();
							}

						}
					}
				}

				// This branch does not hide the overlay first. On success it dismisses the
				// progress dialog and requests a fresh cart with the overlay shown, and the cart
				// reply hides it again.
				if ("com.minelin.cfb.REMOVESHOPPINGCART_BACK_ACTION".equals(intent
						.getAction())) {

					if (!"1".equals(code)
							|| intent.getSerializableExtra("REMOVESHOPPINGCART_BEAN") == null) {
						if ("SERVER_RESPONSE_ERROR".equals(code)) {
							Toast.makeText(
									getActivity(),
									getString(R.string.server_response_code_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(),
									getString(R.string.server_response_error),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						{
							String data = intent
									.getStringExtra("REMOVESHOPPINGCART_BEAN");

							if (!TextUtils.isEmpty(data)) {

								CommPacket commPacket = gson.fromJson(data,
										CommPacket.class);
								if ("1".equals(commPacket.getIsSuccess())) {
									if (Dialog != null) {
										Dialog.dismiss();
									}

									getFindShoppingCart(MyApplication
											.getInstance().getCacheBean()
											.getLoginResult().getMemberResult()
											.getUserId());
									load_layout.setVisibility(View.VISIBLE);
								}
							} else {
								Toast.makeText(getActivity(),
										"-------------", Toast.LENGTH_SHORT)
										.show();
							}

						}
					}
				}

				// This branch checks only ResultCode, not whether the bean extra is present.
				// Status "1" switches the main content to OrderNewFragment when the host is
				// MainSlidingActivity, opens the payment page with the order sn as ddbh and the
				// price as intentPrice, and hides the receipt form. Statuses "08", "06", "09" and
				// "11" close the popup; "08" also marks the returned items.
				if ("com.minelin.cfb.ADDORDERPARENT_BACK_ACTION".equals(intent
						.getAction())) {
					if (load_layout != null) {
						load_layout.setVisibility(View.GONE);
					}
					if (!"1".equals(code)) {
						if ("SERVER_RESPONSE_ERROR".equals(code)) {
							Toast.makeText(
									getActivity(),
									getString(R.string.server_response_code_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(),
									getString(R.string.server_response_error),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						{
							String data = intent
									.getStringExtra("ADDORDERPARENT_BEAN");

							if (!TextUtils.isEmpty(data)) {

								CommPacket commPacket = gson.fromJson(data,
										CommPacket.class);
								if ("1".equals(commPacket.getIsSuccess())) {
									RespPriceCheckingBuy respPriceCheckingBuy = gson
											.fromJson(commPacket.getSvcCont(),
													RespPriceCheckingBuy.class);
									if ("1".equals(respPriceCheckingBuy
											.getStatus())) {
										switchFragment(new OrderNewFragment());
										Intent intent1 = new Intent(
												getActivity(),
												PayWebActivity.class);
										intent1.putExtra("ddbh",
												respPriceCheckingBuy.getSn());
										intent1.putExtra("intentPrice",
												String.valueOf(respPriceCheckingBuy
														.getPrice()));
										startActivity(intent1);

										rl_goods_receipt
												.setVisibility(View.GONE);
									} else if ("08".equals(respPriceCheckingBuy
											.getStatus())) {
										if (mPopWindow != null) {
											mPopWindow.dismiss();
										}
										mAdapter.setProList(
												respPriceCheckingBuy
														.getStatus(),
												respPriceCheckingBuy.getList());
										mAdapter.notifyDataSetChanged();
									} else if("06".equals(respPriceCheckingBuy
											.getStatus())||"09".equals(respPriceCheckingBuy
													.getStatus())){

										if (mPopWindow != null) {
											mPopWindow.dismiss();
										}

									} else if("11".equals(respPriceCheckingBuy
											.getStatus())){
										if (mPopWindow != null) {
											mPopWindow.dismiss();
											Toast.makeText(getActivity(), "对不起，您选择的地区暂不支持物流配送", Toast.LENGTH_SHORT).show();
										}
										// Status "11" always shows this toast, and shows the
										// delivery-area message as well only when the popup
										// exists.
										Toast.makeText(getActivity(), "请联系卖家", Toast.LENGTH_SHORT).show();

									}
										else {
										Toast.makeText(getActivity(),
												"服务异常！", Toast.LENGTH_SHORT)
												.show();
									}

								} else {
									Toast.makeText(getActivity(),
											"订单生成失败！", Toast.LENGTH_SHORT)
											.show();

								}
							}

						}
					}

				}
				// isSuccess "1" with no error code opens SureOrderActivity with the returned
				// OrderSetBean. isSuccess "0" with error code "2" marks one product with its
				// stock. Error code "4" shows a toast, but only when totalPage is present.
				if ("com.minelin.cfb.ComValidation_back_action".equals(intent.getAction()) && isContinue) {
					isContinue = false;
					load_layout.setVisibility(View.GONE);

					if (!"1".equals(code)
							|| intent.getSerializableExtra("ComValidation_bean") == null) {
						if ("SERVER_RESPONSE_ERROR".equals(code)) {
							Toast.makeText(
									getActivity(),
									getString(R.string.server_response_code_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(),
									getString(R.string.server_response_error),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						{

							String data = intent
									.getStringExtra("ComValidation_bean");
							Log.e("pppppp", data);
							if (!TextUtils.isEmpty(data)) {

								CommPacket commPacket = gson.fromJson(data,
										CommPacket.class);
								if ("1".equals(commPacket.getIsSuccess())) {
									// A success packet that carries any error code is ignored with
									// no message.
									if (commPacket.getErrorCode() == null) {

										mOrderSetBean = gson.fromJson(
												commPacket.getSvcCont(),
												OrderSetBean.class);
										Log.e("2222", commPacket.getSvcCont());
										if (mOrderSetBean != null) {
											Intent intent1 = new Intent(
													getActivity(),
													// 进入确认订单界面
													SureOrderActivity.class);
											intent1.putExtra(
													"intent_ojb_mOrderSetBean",
													mOrderSetBean);

											startActivity(intent1);
										} else {
											Toast.makeText(getActivity(),
													"+++++++",
													Toast.LENGTH_SHORT).show();
										}
									}
								} else if ("0".equals(commPacket.getIsSuccess())) {
									// A "0" packet without an error code throws here, and the
									// outer catch drops it with nothing shown.
									if (commPacket.getErrorCode().equals("2")) {
										load_layout.setVisibility(View.GONE);
										OrderProductBean orderProductBean = gson
												.fromJson(
														commPacket.getSvcCont(),
														OrderProductBean.class);
										// The reply carries one OrderProductBean, wrapped in a
										// one-item list. setOrderList with type "2" makes
										// getChildView show that product's stock in its prompt.
										// Example: id 57 with stock 3 marks the row whose
										// productId is "57" until its num reads "3".
										List<OrderProductBean> mOrderProductBeans = new ArrayList<OrderProductBean>();
										if (mOrderProductBeans != null) {
											mOrderProductBeans
													.add(orderProductBean);
											mAdapter.setOrderList(
													"2",
													mOrderProductBeans);
											mAdapter.notifyDataSetChanged();
										}
									} else if (commPacket.getErrorCode()
											.equals("4")) {
										load_layout.setVisibility(View.GONE);
										if (commPacket.getTotalPage() != null) {
											Toast.makeText(getActivity(),
													"商品价格低于起送费",
													Toast.LENGTH_SHORT).show();
										}
									}
								}

							} else {
								Toast.makeText(getActivity(),
										"-------------", Toast.LENGTH_SHORT)
										.show();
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
	 * Groups are shops and children their products, read live from the list passed in; group and
	 * child ids are their positions. idList and numlist hold the product ids marked by the last
	 * price-check or validation reply and the number to show for each, and type records which of
	 * the two filled them. notifyDataSetChanged is overridden so each redraw also resyncs
	 * cart-level state.
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {
		LayoutInflater layoutInflater;
		private Context mContext;
		/**
		 * Number of selected shops, recounted on each notify while the list is non-empty.
		 */
		private int select_count;
		/**
		 * Same name as the fragment's field; both refer to the list object the adapter was built
		 * from.
		 */
		private List<ShoppingCartResult> shopingcart_list;

		MyExpandableListAdapter(Context context,
				List<ShoppingCartResult> shopingcart_list) {
			this.shopingcart_list = shopingcart_list;
			mContext = context;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			/**
			 * 默认选中全部商品
			 */
			proList = new ArrayList<OrderItem>();
			idList = new ArrayList<String>();
			// Marks everything selected at construction. Each shop must have a non-null product
			// list, since it is walked without a check.
			for (int i = 0; i < shopingcart_list.size(); i++) {
				shopingcart_list.get(i).setSelect(true);
				for (int j = 0; j < shopingcart_list.get(i).getProducts()
						.size(); j++) {
					shopingcart_list.get(i).getProducts().get(j)
							.setSelectForProduct(true);
				}
			}

		}

		private List<OrderProductBean> orderProductBeans;
		private List<String> idList;
		private List<OrderItem> proList;
		private Map<String, String> numlist = new HashMap<String, String>();
		private String type = null;

		public List<OrderItem> getProList() {
			return proList;
		}

		/**
		 * Takes the marked set from an OrderItem list: the id is getProduct and the number shown
		 * is getQuantity.
		 */
		public void setProList(String type, List<OrderItem> list) {
			this.type = type;
			this.proList = list;
			GetList();
		}

		private void GetList() {
			// Both lookups are cleared first, so each reply replaces the earlier markings; a null
			// or empty list clears all of them.
			idList.clear();
			numlist.clear();
			if (proList != null && proList.size() > 0) {
				for (OrderItem productExistsBean : proList) {
					idList.add(productExistsBean.getProduct());
					numlist.put(productExistsBean.getProduct(),
							productExistsBean.getQuantity());
				}
			}
		}

		/**
		 * Takes the marked set from OrderProductBeans: the id is getId as a string and the number
		 * shown is getStock.
		 */
		public void setOrderList(String type, List<OrderProductBean> list) {
			this.type = type;
			this.orderProductBeans = list;
			orderProductList();
		}

		private void orderProductList() {
			idList.clear();
			numlist.clear();
			if (orderProductBeans != null && orderProductBeans.size() > 0) {
				for (OrderProductBean productExistsBean : orderProductBeans) {
					idList.add(String.valueOf(productExistsBean.getId()));
					numlist.put(String.valueOf(productExistsBean.getId()),
							String.valueOf(productExistsBean.getStock()));
				}
			}
		}

		@Override
		public ProductBean getChild(int groupPosition, int childPosition) {
			return shopingcart_list.get(groupPosition).getProducts()
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return shopingcart_list.get(groupPosition).getProducts().size();
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = (LinearLayout) layoutInflater.inflate(
						R.layout.my_package_item1, null);
				holder = new ViewHolder();
				holder.favoriteItemLayout = convertView
						.findViewById(R.id.favorite_item_layout);
				holder.ll_layout = convertView.findViewById(R.id.ll_layout);
				holder.goods_check = (CheckBox) convertView
						.findViewById(R.id.goods_check);
				holder.ll_edit = (LinearLayout) convertView
						.findViewById(R.id.ll_edit);
				holder.imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.shuliang = (TextView) convertView
						.findViewById(R.id.shuliang);
				holder.goods_name = (TextView) convertView
						.findViewById(R.id.goods_name);
				holder.now_price = (TextView) convertView
						.findViewById(R.id.now_price);
				holder.edt_num = (TextView) convertView
						.findViewById(R.id.edt_num);
				holder.change_prompt = (TextView) convertView
						.findViewById(R.id.change_prompt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 标记库存不足的商品
			if (idList != null
					&& idList.size() > 0
					&& idList.contains(getChild(groupPosition, childPosition)
							.getProductId())
					&& numlist.get(getChild(groupPosition, childPosition)
							.getProductId()) != null) {
				// Only a validation reply (type "2") adds the stock prompt text; any marked
				// product gets the red_box background whatever the type.
				if ("2".equals(type)) {
					holder.change_prompt.setVisibility(View.VISIBLE);
					holder.change_prompt.setText("商品最大库存为:"
							+ numlist.get(getChild(groupPosition, childPosition)
									.getProductId()) + "!请修改");

				}
				holder.favoriteItemLayout
						.setBackgroundResource(R.drawable.red_box);
			}

			// Edit mode swaps the plain layout for the quantity editor showing num; the plain
			// layout's shuliang text is filled in both modes.
			if (isCanEdit) {
				holder.ll_edit.setVisibility(View.VISIBLE);
				holder.ll_layout.setVisibility(View.GONE);
				holder.edt_num.setText(getChild(groupPosition, childPosition)
						.getNum());
			} else {
				holder.ll_layout.setVisibility(View.VISIBLE);
				holder.ll_edit.setVisibility(View.GONE);
			}
			holder.goods_name.setText(getChild(groupPosition, childPosition)
					.getFull_name());
			holder.now_price.setText("￥"
					+ getChild(groupPosition, childPosition).getPrice());
			holder.shuliang.setText("X"
					+ getChild(groupPosition, childPosition).getNum());

			// Removes the marking once the row's num equals the number stored for it. The
			// comparison is on strings: a stored "3" matches num "3" but not "03".
			if (numlist.get(getChild(groupPosition, childPosition)
					.getProductId()) != null
					&& numlist.get(
							getChild(groupPosition, childPosition)
									.getProductId()).equals(
							getChild(groupPosition, childPosition).getNum())) {
				holder.change_prompt.setVisibility(View.GONE);
				holder.favoriteItemLayout
						.setBackgroundResource(android.R.color.transparent);
			}
			// URLs that are empty or end in "null" are not passed to the loader.
			if (!TextUtils.isEmpty(getChild(groupPosition, childPosition)
					.getImage())
					&& specitalImageLoader != null
					&& !getChild(groupPosition, childPosition).getImage()
							.endsWith("null")) {
				specitalImageLoader.displayImage(
						getChild(groupPosition, childPosition).getImage(),
						holder.imageView1, options);
			}

			holder.goods_check.setChecked(getChild(groupPosition, childPosition)
					.isSelectForProduct());

			// A click listener, so the setChecked call above, made while binding, does not change
			// the model.
			holder.goods_check.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					changeSelectedGoodsState(groupPosition, childPosition,
							cb.isChecked());
				}
			});

			holder.ll_edit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					showCustomAlertDialog(
							mContext,
							getChild(groupPosition, childPosition),
							new RespCallback() {

								@Override
								public void onFinished(Object object) {
									CommPacket commPacket = new CommPacket();

									// The product's num is overwritten before the request, and the
									// progress dialog goes into the fragment's Dialog field for
									// the update reply to dismiss.
									getChild(groupPosition, childPosition)
											.setNum((String) object);

									ShoppingCartParam ub = new ShoppingCartParam();
									ub.setUserId(MyApplication.getInstance()
											.getCacheBean().getLoginResult()
											.getMemberResult().getUserId());

									ub.setProductId(getChild(groupPosition,
											childPosition).getProductId());
									ub.setNum(Integer
											.valueOf((String) object));
									Dialog = ProgressDialog.show(
											getActivity(), "", "请等待...", true,
											true);
									commPacket.setSvcCont(new Gson()
											.toJson(ub));
									String jsonString = new Gson()
											.toJson(commPacket);
									ModifyProductNumForShoppingCart(jsonString);
								}
							});

				}
			});

			// 跳到商品详情
			holder.favoriteItemLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = null;
					if (choose.equals("A")) {
						intent = new Intent(getActivity(),
								GoodsDetailsActivity.class);
					} else if (choose.equals("B")) {
						intent = new Intent(getActivity(),
								BGoodsDetailsActivity.class);
					}
					try {
						// The shop is passed as a MerchantBean typed as CompanyBean, with id, name
						// and phone from the group.
						CompanyBean mCompanyBean = new MerchantBean();
						mCompanyBean.setShopId(getGroup(groupPosition)
								.getShopId());
						mCompanyBean.setName(getGroup(groupPosition)
								.getShopName());
						mCompanyBean.setTel(getGroup(groupPosition).getMobile());

						intent.putExtra("intent_obj_GoodsDetails",
								getChild(groupPosition, childPosition));
						intent.putExtra("intent_company", mCompanyBean);
					} catch (Exception e) {
						e.printStackTrace();
					}

					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
				}
			});

			return convertView;
		}

		@Override
		public ShoppingCartResult getGroup(int groupPosition) {
			return shopingcart_list.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return shopingcart_list.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// The holder is set as the tag at the end of binding, which is where a recycled view
			// reads it back from. Group 0 hides its view_layout.
			GroupViewHolder groupholder = null;

			if (convertView == null) {
				convertView = (LinearLayout) layoutInflater.inflate(
						R.layout.my_package_item0, null);
				groupholder = new GroupViewHolder();
				groupholder.view_layout = convertView
						.findViewById(R.id.view_layout);
				groupholder.store_check = (CheckBox) convertView
						.findViewById(R.id.store_check);
				groupholder.shopping_name = (TextView) convertView
						.findViewById(R.id.shopping_name);
			} else {
				groupholder = (GroupViewHolder) convertView.getTag();
			}

			if (groupPosition == 0) {
				groupholder.view_layout.setVisibility(View.GONE);
			}
			groupholder.store_check.setChecked(getGroup(groupPosition)
					.isSelect());
			groupholder.store_check.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					changeSelectedShopState(groupPosition, cb.isChecked());
				}
			});
			groupholder.shopping_name.setText(shopingcart_list
					.get(groupPosition).getShopName());
			convertView.setTag(groupholder);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public void notifyDataSetChanged() {
			if (shopingcart_list != null && shopingcart_list.size() > 0) {
				select_count = 0;
				for (ShoppingCartResult sr : shopingcart_list) {
					if (sr.isSelect()) {
						select_count++;
					}
				}
			}
			super.notifyDataSetChanged();
			if (shopingcart_list != null && shopingcart_list.size() > 0) {
				if (select_count == shopingcart_list.size()) {
					changeAllState(true);
				} else {
					changeAllState(false);
				}
			} else {
				if (menuItem != null) {
					menuItem.setVisible(false);
				}
				shopping_layout.setVisibility(View.GONE);
				tv_no_data.setVisibility(View.VISIBLE);
			}
			showBalance();
		}

		// 商家全选
		private void changeSelectedShopState(int groupPosition, boolean shopstate) {
			// Gives the shop and all of its products the checkbox's new state.
			if (shopingcart_list.get(groupPosition) != null) {
				ShoppingCartResult sb = (ShoppingCartResult) shopingcart_list
						.get(groupPosition);
				sb.setSelect(shopstate);
				for (int i = 0; i < sb.getProducts().size(); i++) {
					sb.getProducts().get(i).setSelectForProduct(shopstate);
				}
				notifyDataSetChanged();
			}

		}

		// 单选
		private void changeSelectedGoodsState(int groupPosition,
				int childPosition, boolean b) {
			// After one product changes, the shop flag is recomputed: it turns off only when every
			// product in it is unchecked, and on otherwise. Example: four products with three
			// unchecked give count 3, which is not 4, so the shop stays selected.
			int count = 0;
			getChild(groupPosition, childPosition).setSelectForProduct(b);

			for (int i = 0; i < getChildrenCount(groupPosition); i++) {
				if (!getChild(groupPosition, i).isSelectForProduct()) {
					count++;
				}

			}

			if (count == getChildrenCount(groupPosition)) {

				getGroup(groupPosition).setSelect(false);
			} else {
				getGroup(groupPosition).setSelect(true);
			}
			notifyDataSetChanged();
		}

		public void remove(int groupPosition, int childPosition) {
			if (shopingcart_list.get(groupPosition).isSelect()) {
				shopingcart_list.remove(groupPosition);
			} else {
				shopingcart_list.get(groupPosition).getProducts()
						.remove(childPosition);
			}
			this.notifyDataSetChanged();
		}

	}

	/**
	 * Row views looked up once per inflated child row and stored as the row's tag.
	 */
	private static class ViewHolder {
		View favoriteItemLayout;
		View ll_layout;
		CheckBox goods_check;
		ImageView imageView1;
		TextView goods_name;
		TextView tv_spec;
		TextView now_price;
		TextView shuliang;
		TextView change_prompt;
		LinearLayout ll_edit;
		TextView edt_num;
	}

	private static class GroupViewHolder {
		CheckBox store_check;
		TextView shopping_name;
		View view_layout;
	}

	// 判断是否填写了联系方式等
	private boolean isFeliveryInfo() {
		// Returns true only when the address, delivery mode, name and an 11-character phone are
		// all present. The first missing item gives one toast and false. Any exception, such as
		// from popup views that were never bound, gives a generic toast and false.
		boolean flag = false;
		try {

			if (TextUtils.isEmpty(et_address.getText())) {
				Toast.makeText(getActivity(), "请添加派送信息", Toast.LENGTH_SHORT)
						.show();
			} else if (Tools.isEmptyOrNull(str_productFlag)) {
				Toast.makeText(getActivity(), "请选择配送方式", Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(et_name.getText().toString())) {
				Toast.makeText(getActivity(), "请添加派送信息", Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(et_number.getText())
					|| et_number.getText().length() != 11) {
				Toast.makeText(getActivity(), "请添加派送信息", Toast.LENGTH_SHORT)
						.show();
			} else {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "请确认您的信息", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	/**
	 * Set only from the address picker's result; listOrder reads it.
	 */
	private AreaBook selectedAddress;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A non-OK result also sets norefresh, so cancelling the picker skips the next reload as
		// well. For request 10007 the chosen AreaBook fills the popup's address, name and phone
		// fields; on an OK result norefresh is set only when the extra reads "true".
		if (resultCode == getActivity().RESULT_OK) {

			if (requestCode == 10007) {

				Bundle bd = data.getExtras();
				selectedAddress = (AreaBook) bd.get("addressCart");
				String str = bd.getString("norefresh");
				if ("true".equals(str)) {
					norefresh = true;
				}

				et_address.setText(selectedAddress
						.getName1()
						+ selectedAddress.getName2()
						+ selectedAddress.getName3()
						+ selectedAddress.getAddr());
				et_name.setText(selectedAddress.getName());
				et_number.setText(selectedAddress.getPhone());

			}

		} else {
			norefresh = true;
		}
	}

	private void switchFragment(Fragment fragment) {
		// Does nothing when the fragment is detached or the host is not MainSlidingActivity.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainSlidingActivity) {
			MainSlidingActivity mActivity = (MainSlidingActivity) getActivity();
			mActivity.switchContent(fragment);
		}
	}

	protected void startReceiver() {
		// Registers MyReceiver for eight reply actions and requires senders to hold
		// TagUtil.REPLY_BROADCAST_PERMISSION. With no scheduler handler, onReceive runs on the
		// main thread, so it can update views directly. The null check keeps the same instance
		// from registering twice.
		if (receiver == null) {
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter
					.addAction("com.minelin.cfb.FINDBUYSHOPPINGCART_BACK_ACTION");
			localIntentFilter.addAction("com.minelin.cfb.UPDATESHOPPINGCART_BACK_ACTION");
			localIntentFilter.addAction("com.minelin.cfb.REMOVESHOPPINGCART_BACK_ACTION");
			localIntentFilter.addAction("com.minelin.cfb.BUYERPRICECHECKING_BACK_ACTION");
			localIntentFilter.addAction("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION");
			localIntentFilter.addAction("com.cheyou.addareabookquery.back.action");
			localIntentFilter.addAction("com.minelin.cfb.ADDORDERPARENT_BACK_ACTION");// 创建父订单
			localIntentFilter.addAction("com.minelin.cfb.ComValidation_back_action");
			receiver = new MyReceiver();
			getActivity().registerReceiver(receiver, localIntentFilter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
		}
	}

	protected void stopReceiver() {
		if (receiver != null) {
			try {
				getActivity().unregisterReceiver(
						(android.content.BroadcastReceiver) receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private MyReceiver receiver = null;

}
