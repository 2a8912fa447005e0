/*
 * Shows the logged-in user's shopping cart as shop groups with product rows, lets the user select,
 * edit and delete items, and runs a two-step checkout that first prices the selection and then
 * submits an order. Each server call is a Gson-encoded CommPacket, sent through
 * NotificationService's XMPP manager from a PreProccessListener's preProccessDone callback.
 * Replies arrive as broadcasts that MyReceiver sorts by action and applies to shopingcart_list,
 * the adapter and the checkout popup. Selection flags live on the shared ShoppingCartResult and
 * ProductBean objects, and every adapter refresh re-derives the select-all box and the total in
 * tv_money. Edit mode, toggled from the action bar, swaps rows to a quantity editor and turns the
 * bottom button from next-step into delete.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import cn.com.honor.cy.bean.OrderBean;
import cn.com.honor.cy.bean.ProductBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.entity.Order;
import cn.dorbebex.cy.bean.entity.OrderItem;
import cn.dorbebex.cy.bean.entity.OrderParent;
import cn.dorbebex.cy.bean.entity.RemoveProductParam;
import cn.dorbebex.cy.bean.entity.RespPriceCheckingBuy;
import cn.dorbebex.cy.bean.entity.ShoppingCartParam;
import cn.dorbebex.cy.bean.entity.ShoppingCartResult;

import com.actionbarsherlock.view.Menu;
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
import com.minelin.cfb.callback.CountChangedListener;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.model.OrderHistoryAddress;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.util.Tools;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyNewPackageActivity extends BaseFlingRightActivity {
	
	public static final String tag = MyNewPackageActivity.class.getSimpleName();
	
	/**
	 * Pull-to-refresh wrapper around the ExpandableListView held in list; the receiver stops its
	 * indicator when a cart reply arrives.
	 */
	private PullToRefreshExpandableListView mPullToRefreshListView = null;
	
	/**
	 * Cart contents from the last successful FindBuyShoppingCart reply, one entry per shop. The
	 * adapter reads the same list object, so selection changes made through either side are seen
	 * by both. A reload replaces the object, and the adapter is rebuilt on it.
	 */
	private List<ShoppingCartResult> shopingcart_list = null;
	private View load_layout ;
	private Button btn_balance;
	private TextView tv_no_data , tv_money , tv_zj_price , tv_yh_price , tv_y_price , tv_s_price , tv_price;
	private CheckBox cb_all;
	private ExpandableListView list;
	private View ll_money_info , shopping_layout;
	private View rootView = null;
	private RadioButton daodianziqu, wuliupeis;
	private LinearLayout ll_price;
	private RelativeLayout rl_goods_receipt;
	private ImageView addadr;
	private ImageView tuan;
	/**
	 * True while the bottom button acts as delete; it follows the edit toggle, and btn_balance's
	 * click handler branches on it.
	 */
	private Boolean isDel = false;
	/**
	 * Progress dialog for quantity-update and delete requests; the receiver dismisses it only when
	 * the reply reports success.
	 */
	private ProgressDialog Dialog;
	int all_count = 0;
	/**
	 * Running total of the selected items, rebuilt from zero on each showBalance call.
	 */
	double money = 0;
	CountChangedListener countChangedListener = null;
	ImageLoader specitalImageLoader = null;
	DisplayImageOptions options = null;
	private CompanyBean intentCompanyBean = null;
	/**
	 * Edit-mode flag. getChildView reads it to show the quantity editor instead of the normal row,
	 * and showBalance leaves tv_money unchanged while it is set.
	 */
	private boolean isCanEdit = false;
	private PopupWindow mPopWindow = null;
	private TextView et_address , et_name , et_number, tv_tishi ;
	private EditText et_remark;
	/**
	 * Delivery choice sent as the order's distribution. It is "1" when the popup opens or the
	 * daodianziqu radio is clicked, and "0" when wuliupeis is clicked. A "1" also hides the
	 * postage line after price checking.
	 */
	private String str_productFlag;
	/**
	 * Order header for the final submission. The price-check reply stores the total price here
	 * before addOrderForm adds the items, so a submission carries the total only after a
	 * successful price check.
	 */
	OrderParent mOrderParent = new OrderParent();
	/**
	 * Receives the checked total amount, as text, from the price-check reply.
	 */
	Order order = new Order();
	OrderBean mOrderBean ;
	/**
	 * Value of the ChooseWhichOne preference. onCreate reads it before initControl uses it to show
	 * or hide tv_distribution_money.
	 */
	private String choose;
	/**
	 * True between onResume and onPause.
	 */
	private Boolean isContent;
	/**
	 * One-shot flag that makes the next onResume skip the cart reload. onActivityResult sets it,
	 * and that onResume clears it.
	 */
	private Boolean norefresh= false;
	
	private OrderHistoryAddress oAddress;
	/**
	 * Delivery address that listOrder copies into every order. It is filled from the
	 * default-address reply or from the address picker, and it must be set before pricing or
	 * submitting.
	 */
	private AreaBook ab;
	private MyReceiver receiver = null;
	
	// refreshes the list after leaving edit mode
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the message posted after the edit-mode confirmation carries this what value.
			// The adapter can be null if no cart reply has arrived yet.
			if (msg.what == 0x123123 && mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key release is consumed here after BACK_TAG is reset, so no key-up reaches the
		// default handling.
		MyApplication.BACK_TAG = -1;
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Clearing the menu first keeps repeated menu creation from stacking copies of the edit
		// toggle.
		menu.clear();
		View v = LayoutInflater.from(MyNewPackageActivity.this).inflate(
				R.layout.shopping_cart_menu, null);

		ToggleButton capture_btn = (ToggleButton)v.findViewById(R.id.tbt_button);
		// The toggle is the way into edit mode. Checking it hides the money bar and relabels the
		// bottom button as delete; unchecking restores next-step. The adapter refresh then redraws
		// each row in the matching mode.
		capture_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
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
				if(mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
		});

		// The item is kept in menuItem so the receiver and adapter can hide it for an empty cart,
		// and the home handler can reach the toggle inside its action view.
		menuItem = menu.add(Menu.NONE, 1001, 0, "");
		menuItem.setActionView(v);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	private MenuItem menuItem = null;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
	    case android.R.id.home:
			// Home flips isCanEdit first, so a false result means edit mode was on. With a
			// non-empty cart the user confirms leaving edit mode, and the callback unchecks the
			// toggle and restores the bottom bar. With an empty cart, or when edit mode was off,
			// the activity finishes.
			isCanEdit = !isCanEdit;
			if(!isCanEdit){
				if(!tv_no_data.isShown()){
					MTool.showAlertDialog(MyNewPackageActivity.this, "提示", "确认退出编辑模式", new RespCallback() {

						@Override
						public void onFinished(Object object) {
							ToggleButton capture_btn = (ToggleButton) menuItem.getActionView().findViewById(R.id.tbt_button);
							capture_btn.setChecked(false);
							
							ll_money_info.setVisibility(View.VISIBLE);

							btn_balance.setText("下一步");
							isDel = false;

							isCanEdit = false;
							// The redraw is posted through the handler, so it runs on a later turn
							// of the main loop after the dialog callback has returned.
							Message m = new Message();
							m.what = 0x123123;
							handler.sendMessage(m);
						}
					});
				}else{
					finish();
				}
			}else{
				finish();
			}
			
	        break;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
		
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first back press (repeat count 0) is handled. A screen opened with a jump extra
		// closes; otherwise the user returns to the shop's goods list. The key is consumed in both
		// cases.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			if(jump != null){
				this.finish();
			}else{
				jump2GoodsList();
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
	}

	
	private void jump2GoodsList(){
		
		// CLEAR_TOP brings back an existing GoodsListActivity in the task instead of stacking a
		// new one. The shop bean that opened the cart is passed back as intent_obj.
		Intent intent = new Intent(MyNewPackageActivity.this, GoodsListActivity.class);
		intent.putExtra("intent_obj", this.intentCompanyBean);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.translate_from_left_to_right_a,
				R.anim.translate_from_left_to_right_b);
		finish();
	}
	
	/**
	 * Non-null only when the launching intent carried a jump extra; onKeyDown uses it to choose
	 * between finishing and returning to the goods list.
	 */
	private String jump = null;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        getSupportActionBar().setTitle("购物车");
	        
	        rootView = LayoutInflater.from(MyNewPackageActivity.this).inflate(R.layout.my_package_new, null);
	        setContentView(rootView);
	        
	        
	        mOrderBean = new OrderBean();
	        if(getIntent().getStringExtra("jump")!=null){
	        	jump = getIntent().getStringExtra("jump");
	        }
	        // Shop that opened the cart, kept so that back navigation can reopen its goods list.
	        this.intentCompanyBean = (CompanyBean)getIntent().getSerializableExtra("intent_companybean");
	        
	        // Registers this screen in the application's shared activity set, if that set exists.
	        if (MyApplication.setActivities != null) {
				MyApplication.setActivities.add(this);
			}
	        
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        getSupportActionBar().setHomeButtonEnabled(true);
	        // The action bar icon depends on the API level: below 11 it uses holder_m, from 11 on
	        // holder_s.
	        if (Build.VERSION.SDK_INT < 11 ) {
	        	getSupportActionBar().setIcon(R.drawable.holder_m);
	        } else {
	        	getSupportActionBar().setIcon(R.drawable.holder_s);
			}
	        // The receiver is registered before any request can be sent, so the reply to the
	        // reload started in onResume is not missed.
	        startReceiver();
	        
			// A missing preference yields an empty string rather than null, so the equals checks
			// in initControl cannot throw. It has to be read before init().
			String AorB = getSharedPreferences("sp", Context.MODE_PRIVATE).getString("ChooseWhichOne","");
			choose = AorB;
			
	        init();
	}
	 
	 
	private void init() {
		initControl();
		initEvent();
	}

	private void initControl() {
		ll_money_info = findViewById(R.id.ll_money_info);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_distribution_money = (TextView) findViewById(R.id.tv_distribution_money);
		
		// Only "A" and "B" change visibility; any other value keeps the layout's default.
		if (choose.equals("A")) {
			tv_distribution_money.setVisibility(View.GONE);
		}else if(choose.equals("B")){
			tv_distribution_money.setVisibility(View.VISIBLE);
		}
		
		cb_all = (CheckBox) findViewById(R.id.cb_all);
		btn_balance = (Button) findViewById(R.id.btn_balance);
		load_layout = findViewById(R.id.loading_view);
		tv_money = (TextView) findViewById(R.id.tv_money);
		
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		shopping_layout = findViewById(R.id.shopping_layout);
		specitalImageLoader = ImageLoader.getInstance();
		initImageLoaderOptions();
		initPullToRefreshExpandableListView();
	}
	
	private void initPullToRefreshExpandableListView() {
		mPullToRefreshListView = (PullToRefreshExpandableListView)findViewById(android.R.id.list); 
		list = mPullToRefreshListView.getRefreshableView();
		
		
		// Only pull-from-start is enabled, so each refresh is a full reload; the end-of-list
		// listener only logs.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				Log.d(tag, ":::: onRefresh");
				if (Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
					
					// The old list is cleared in place, and the adapter shares that object. The
					// request is sent only for a logged-in user, and its reply rebuilds the list.
					if(shopingcart_list!=null){
						shopingcart_list.clear();
					}
					if (MyApplication.getInstance().isLoginSuccess()) {
						getFindShoppingCart(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
					}
					
				} 
				
			}
		});
		
		mPullToRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				Log.v(tag, "End of List!");
			}
		});
		
		// Tapping a shop header opens that shop's goods list with a CompanyBean built from the
		// group. Returning true consumes the click, so groups do not collapse and stay expanded as
		// set after loading.
		list.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				ShoppingCartResult myPackgeBean = mAdapter.getGroup(groupPosition);
				CompanyBean companyBean = new CompanyBean();
				companyBean.setShopId(myPackgeBean.getShopId());
				companyBean.setAffe(myPackgeBean.getAffe());
				companyBean.setName(myPackgeBean.getShopName());
				Intent intent = new Intent(MyNewPackageActivity.this, GoodsListActivity.class);
				intent.putExtra("intent_obj", companyBean);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
				return true;
			}
		});
	}
	
	private void initImageLoaderOptions() {
		
		// The stub image, the empty-URI image and the failure image are all the same no_product_s
		// drawable. Images are cached in memory and on disc and decoded as RGB_565 at exact scale.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.no_product_s)				// 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.no_product_s)		// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.no_product_s)			// 设置图片加载或解码过程中发生错误显示的图片	
		.resetViewBeforeLoading()
		.cacheInMemory()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300)) // 图片加载好后渐入的动画时间
		.displayer(new SimpleBitmapDisplayer())
		.build();

	}
	
	private void initEvent() {
		
		// A click listener fires after the checkbox has toggled itself, so selectAll sees the new
		// state.
		cb_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectAll(cb_all.isChecked());
			}
		});
		
		
		btn_balance.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delete path asks for confirmation, then checks the selection count inside
				// the callback. The ids of all selected products across all shops are sent, and
				// MyReceiver handles the removal reply.
				if (isDel) {
					MTool.showAlertDialog(MyNewPackageActivity.this,
							"温馨提示", "确定要删除选中项吗",
							new RespCallback() {
								@Override
								public void onFinished(Object object) {
									if (getSelectedCount() > 0) {
										CommPacket commPacket = new CommPacket();
										List<String> productIds = new ArrayList<String>();
										
										for (int i = 0; i < listProductBean().size(); i++) {
											productIds.add(listProductBean().get(i).getProductId());
										}
										RemoveProductParam removeproductparam = new RemoveProductParam();
										removeproductparam.setUserId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
										removeproductparam.setProductIds(productIds);
										// The dialog is cancelable and is dismissed by the
										// receiver only when removal succeeds.
										Dialog = ProgressDialog.show(MyNewPackageActivity.this, "请等待", "加载中，请等待...", true, true);
										commPacket.setSvcCont(new Gson().toJson(removeproductparam));
										String jsonString = new Gson().toJson(commPacket);
										RemoveProduct(jsonString);
									} else {
										Toast.makeText(
												MyNewPackageActivity.this,
												"请选择您将要删除的商品",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
				} else {
					// Opening the popup and requesting the default address happen together. The
					// address reply fills the popup's address, name and phone fields when it
					// arrives.
					nextBtnClick();
					FindAdd();
				}

			}
		});
	}
	
	private void nextBtnClick() {
		// The delivery flag is reset to "1" on each attempt, matching the daodianziqu radio that
		// showPopupWindow checks by default.
		if(getSelectedCount() > 0){

				str_productFlag = "1";
				showPopupWindow();

		}else {
			Toast.makeText(this, "请选择您将要购买的商品", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Counts selected products across all shops, skipping null shops, empty product lists and null
	 * products. Example: two shops with 3 and 2 products, of which 2 and 1 are ticked, gives 3.
	 * Shop flags are not counted.
	 */
	private int getSelectedCount() {
		int count = 0;
		if (shopingcart_list != null && shopingcart_list.size() > 0) {
			for (ShoppingCartResult sr : shopingcart_list) {
				if (sr != null && sr.getProducts() != null && sr.getProducts().size() > 0) {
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
	 * Same traversal as getSelectedCount, but it returns the selected ProductBean objects
	 * themselves, in shop order and then product order.
	 */
	private List<ProductBean> listProductBean(){
		List<ProductBean> aProductBeanList = new ArrayList<ProductBean>();
		if (shopingcart_list != null && shopingcart_list.size() > 0) {
			for (ShoppingCartResult sr : shopingcart_list) {
				if (sr != null && sr.getProducts() != null && sr.getProducts().size() > 0) {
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
	
	private TextView bt_cancel, bt_next,tv_distribution_money;

	@SuppressWarnings("deprecation")
	private void showPopupWindow() {
		
		try {
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.goods_receipt, null);
			mPopWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, false);
			et_address = (TextView) view.findViewById(R.id.et_address);
			et_name = (TextView) view.findViewById(R.id.et_name);
			et_number = (TextView) view.findViewById(R.id.et_number);
			et_remark = (EditText) view.findViewById(R.id.et_remark);
			tv_tishi = (TextView) view.findViewById(R.id.tv_tishi);
			tv_tishi.getPaint().setFakeBoldText(true);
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
			rl_goods_receipt = (RelativeLayout) view.findViewById(R.id.rl_goods_receipt);

			// popListener needs bt_cancel and bt_next, so it runs only after those lookups.
			popListener();

			// Checked by default to match the "1" set in nextBtnClick.
			daodianziqu.setChecked(true);

			if (daodianziqu != null)
				daodianziqu.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						str_productFlag = "1";
					}
				});
			// The chosen address comes back through onActivityResult under request code 10007.
			addadr.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
						Intent i = new Intent(MyNewPackageActivity.this, AddressListActivity.class);
						i.putExtra("flag", "cart");
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(i, 10007);
						overridePendingTransition(R.anim.translate_from_left_to_right_a,
								R.anim.translate_from_left_to_right_b);
				}
			});
			
			if (wuliupeis != null)
				wuliupeis.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						str_productFlag = "0";
					}
				});

			// A background drawable is set so that touches outside the popup can dismiss it.
			// Focusable lets the remark field take keyboard input.
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);
			mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		
		} catch (Exception e) {
			// A failure while building the popup is only logged, and the popup is not shown
			// because showAtLocation comes last.
			e.printStackTrace();
		}
	}

	/**
	 * bt_next drives a two-step checkout keyed on tv_price, and both steps first require
	 * isFeliveryInfo to pass. While tv_price is empty, a press sends BuyerPriceChecking; a status
	 * "1" reply fills tv_price, relabels the button and locks the inputs. The next press finds
	 * tv_price filled, asks for confirmation and submits the order.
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
				if (isFeliveryInfo()) {
					if (!TextUtils.isEmpty(tv_price.getText().toString().trim())) {
						MTool.showAlertDialog(MyNewPackageActivity.this, "温馨提示", "确认提交订单？",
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
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
		isContent = true;
		
		if(!norefresh){
			
			if (MyApplication.getInstance().isLoginSuccess()) {
				getFindShoppingCart(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
			}
			
			}else{
			norefresh = false;
		}
		
	}
	
	private void refreshListData() {

		// Builds 2 shops with 4 products each, every product priced 15.0 with quantity 1 and
		// selected, and binds them the same way a cart reply is bound. With all 8 selected, the
		// total is 8 × 15.0 = 120.0.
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
				gb.setNum(String.valueOf( 1));
				gb.setSelectForProduct( true);
				tmp.add(gb);
			}
			sb.setProducts(tmp);
			shopingcart_list.add(sb);
		}
		if (load_layout != null)
			load_layout.setVisibility(View.GONE);
		
		mAdapter = new MyExpandableListAdapter( this, shopingcart_list);
		list.setAdapter(mAdapter);
		list.setGroupIndicator(null);
		
		for(int i=0 ; i < mAdapter.getGroupCount(); i++) {
			list.expandGroup(i);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Groups are shops and children are their products, read from the shared list. The adapter
	 * also keeps the item list from a status "08" reply, indexed by product id, to mark rows. Its
	 * notifyDataSetChanged override re-derives the select-all box and the total after every
	 * change.
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater layoutInflater ;
		private MyNewPackageActivity mContext ;
		private int select_count ;
		private List<ShoppingCartResult> shopingcart_list;
		/**
		 * Maps product id to quantity from the last setProList call; getChildView compares it with
		 * each row's num text.
		 */
		private Map<String, String> numlist = new HashMap<String, String>();
		private List<OrderItem> proList;
		private List<String> idList;
		/**
		 * Status code passed to setProList; only "08" shows the prompt text.
		 */
		private String type = null;
		
		MyExpandableListAdapter(MyNewPackageActivity context, List<ShoppingCartResult> shopingcart_list) {
			this.shopingcart_list = shopingcart_list;
			this.mContext = context ;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			proList = new ArrayList<OrderItem>();
			idList = new ArrayList<String>();
			// Each time an adapter is built, which happens on every successful cart load, every
			// shop and product starts selected. This loop expects each shop to have a non-null
			// product list.
			for(int i = 0 ; i < shopingcart_list.size() ; i++){

				shopingcart_list.get(i).setSelect(true);
				for(int j = 0 ; j < shopingcart_list.get(i).getProducts().size() ; j++)
				{
					shopingcart_list.get(i).getProducts().get(j).setSelectForProduct(true);
				}
			}
		}

		public List<OrderItem> getProList() {
			return proList;
		}

		/**
		 * Stores the status and the returned items, then rebuilds the lookups that getChildView
		 * uses; callers refresh afterwards.
		 */
		public void setProList(String type, List<OrderItem> list) {
			this.type = type;
			this.proList = list;
			GetList();
		}

		/**
		 * Rebuilds idList and numlist from proList. A null or empty list clears both, and a
		 * repeated product id keeps its last quantity in numlist.
		 */
		private void GetList() {
			idList.clear();
			numlist.clear();
			if(proList != null && proList.size() > 0){
				for (OrderItem productExistsBean : proList) {
					idList.add(productExistsBean.getProduct());
					numlist.put(productExistsBean.getProduct(), productExistsBean.getQuantity());
				}
			}
			
		}

		public ProductBean getChild(int groupPosition, int childPosition) {

			return shopingcart_list.get(groupPosition).getProducts().get(childPosition);
		}

		/**
		 * Child ids are positions inside the group.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return shopingcart_list.get(groupPosition).getProducts().size();
		}

		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			if (convertView == null) {
				convertView = (LinearLayout) layoutInflater.inflate(R.layout.my_package_item1, null);
				holder = new ViewHolder();
				
				holder.favoriteItemLayout = convertView.findViewById(R.id.favorite_item_layout);
				holder.ll_layout = convertView.findViewById(R.id.ll_layout);
				holder.goods_check = (CheckBox)convertView.findViewById(R.id.goods_check);
				holder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
				holder.imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
				holder.shuliang=(TextView)convertView.findViewById(R.id.shuliang);
				
				holder.goods_name= (TextView)convertView.findViewById(R.id.goods_name);
				holder.now_price= (TextView)convertView.findViewById(R.id.now_price);
				holder.edt_num = (TextView) convertView.findViewById(R.id.edt_num);
				holder.change_prompt = (TextView) convertView.findViewById(R.id.change_prompt);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A row whose product appears in the returned list gets the red box. When type is "08"
			// it also shows a prompt with the quantity from numlist.
			if (idList != null && idList.size() > 0) {
				if (idList.contains(getChild(groupPosition, childPosition).getProductId()) && numlist.get(getChild(groupPosition, childPosition).getProductId()) != null) {
					if ("08".equals(type)) {
						holder.change_prompt.setVisibility(View.VISIBLE);
						holder.change_prompt.setText("商品最大库存为:"+numlist.get(getChild(groupPosition, childPosition).getProductId())+"!请修改");
					}
					holder.favoriteItemLayout.setBackgroundResource(R.drawable.red_box);
				}
			}
			
			
			// Edit mode shows the quantity editor in place of the normal row and fills it with the
			// current num.
			if (isCanEdit) {
				holder.ll_edit.setVisibility(View.VISIBLE);
				holder.ll_layout.setVisibility(View.GONE);
				holder.edt_num.setText(getChild(groupPosition, childPosition).getNum());
			} else {
				holder.ll_layout.setVisibility(View.VISIBLE);
				holder.ll_edit.setVisibility(View.GONE);
			}
			
			holder.goods_name.setText(getChild(groupPosition, childPosition).getFull_name());
			holder.now_price.setText("￥"+getChild(groupPosition, childPosition).getPrice());
			holder.shuliang.setText("X"+getChild(groupPosition, childPosition).getNum());
			
			// The mark is cleared once the row's num text equals the returned quantity as strings.
			// For example, numlist "5" and num "5" match, but "05" and "5" do not.
			if (numlist.get(getChild(groupPosition, childPosition).getProductId()) != null && numlist.get(getChild(groupPosition, childPosition).getProductId()).equals(getChild(groupPosition, childPosition).getNum())) {
				
				holder.change_prompt.setVisibility(View.GONE);
				holder.favoriteItemLayout.setBackgroundResource(android.R.color.transparent);
			}
			
			// Only non-empty image URLs that do not end with the text "null" are passed to the
			// loader.
			if (!TextUtils.isEmpty(getChild(groupPosition, childPosition).getImage()) && specitalImageLoader != null && 
					!getChild(groupPosition, childPosition).getImage().endsWith("null"))
				specitalImageLoader.displayImage(getChild(groupPosition, childPosition).getImage(), holder.imageView1, options);
			holder.goods_check.setChecked(getChild(groupPosition, childPosition).isSelectForProduct());
			// Listeners are created again on every bind so they capture this row's positions, not
			// those of the row the view was recycled from.
			holder.goods_check.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox)v;
					changeSelectedGoodsState(groupPosition, childPosition, cb.isChecked());
				}
			});
			
			holder.ll_edit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The chosen quantity is written to the local product before the server
					// answers, so the refresh after the update reply already totals with it.
					showCustomAlertDialog(mContext, getChild(groupPosition, childPosition), new RespCallback() {
						
						@Override
						public void onFinished(Object object) {
							CommPacket commPacket = new CommPacket();
							
							getChild(groupPosition, childPosition).setNum((String)object);
							ShoppingCartParam ub = new ShoppingCartParam();
							ub.setUserId( MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
							ub.setProductId( getChild(groupPosition, childPosition).getProductId());
							ub.setNum(Integer.valueOf((String)object));
							Dialog = ProgressDialog.show(MyNewPackageActivity.this, "", "请等待...", true, true);
							commPacket.setSvcCont(new Gson().toJson(ub));
							String jsonString = new Gson().toJson(commPacket);
							ModifyProductNumForShoppingCart(jsonString);
						}
					});
				}
			});
			holder.favoriteItemLayout.setOnClickListener(new OnClickListener(){
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyNewPackageActivity.this, GoodsDetailsActivity.class);
					try {
						// A MerchantBean is passed as the CompanyBean with shop id, name and phone
						// for the details screen. A failure while filling extras is logged, and
						// the screen opens anyway.
						CompanyBean mCompanyBean = new cn.dorbebex.cy.bean.dto.MerchantBean();
						mCompanyBean.setShopId(getGroup(groupPosition).getShopId());
						mCompanyBean.setName(getGroup(groupPosition).getShopName());
						mCompanyBean.setTel(getGroup(groupPosition).getMobile());
						intent.putExtra("intent_obj_GoodsDetails", getChild(groupPosition, childPosition));
						intent.putExtra("intent_company",mCompanyBean);
					} catch (Exception e) {
						e.printStackTrace();
					}
					MyNewPackageActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
				}
			});
			return convertView;
		}

		public ShoppingCartResult getGroup(int groupPosition) {
			return shopingcart_list.get(groupPosition);
		}

		public int getGroupCount() {
			return shopingcart_list.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			
			GroupViewHolder groupholder;
			if (convertView == null) {
				// Header rows show a shop checkbox and name; shop selection changes flow through
				// changeSelectedShopState.
				convertView = (LinearLayout) layoutInflater.inflate(R.layout.my_package_item0, null);
				groupholder = new GroupViewHolder();
				
				groupholder.view_layout = convertView.findViewById(R.id.view_layout);
				groupholder.store_check = (CheckBox)convertView.findViewById(R.id.store_check);
				
				groupholder.shopping_name = (TextView)convertView.findViewById(R.id.shopping_name);
			 
				
			} else {
				groupholder = (GroupViewHolder) convertView.getTag();
			}
			
			// The first shop hides its view_layout.
			if (groupPosition == 0) {
				groupholder.view_layout.setVisibility(View.GONE);
			}
			groupholder.store_check.setChecked(getGroup(groupPosition).isSelect());
			groupholder.store_check.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox)v;
					changeSelectedShopState(groupPosition, cb.isChecked());
				}
			});
			
			groupholder.shopping_name.setText(shopingcart_list.get(groupPosition).getShopName());
			// The holder is tagged at the end of every bind, which covers both new and recycled
			// views.
			convertView.setTag(groupholder);
			return convertView;
		}


		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Counts selected shops before the base refresh and checks the select-all box only when
		 * all of them are selected; for example, 3 shops with 2 selected unchecks it. An empty or
		 * null list instead hides the edit menu item and shows the empty-cart text. showBalance
		 * runs last so the total follows the new selection.
		 */
		@Override
		public void notifyDataSetChanged()
		{
			if(shopingcart_list!=null && shopingcart_list.size()>0){
				
				select_count = 0;
				for (ShoppingCartResult sr : shopingcart_list) {
					if(sr.isSelect()){
						select_count ++;
					}
				}
			}
			
			super.notifyDataSetChanged();
			if(shopingcart_list!=null&&shopingcart_list.size()>0){
				if (select_count == shopingcart_list.size()) {
					mContext.changeAllState(true);
				}else{
					mContext.changeAllState(false);
				}
			}else{
				if(menuItem != null){
					menuItem.setVisible(false);
				}
				shopping_layout.setVisibility(View.GONE);
				tv_no_data.setVisibility(View.VISIBLE);
			}
			
			showBalance();
		}
		
		/**
		 * Applies the shop checkbox to the shop and to each of its products, keeping both levels
		 * in step.
		 */
		private void changeSelectedShopState(int groupPosition, boolean shopstate) {
			
			if (shopingcart_list.get(groupPosition) != null)
			{
				ShoppingCartResult sb = shopingcart_list.get(groupPosition);
				
				sb.setSelect(shopstate);
				for (int i = 0; i < sb.getProducts().size(); i++) {
					sb.getProducts().get(i).setSelectForProduct(shopstate);
				}
				this.notifyDataSetChanged();
			}
		}
		
		/**
		 * count is the number of unselected products in the shop after the change, and the shop
		 * stays selected only when it is zero. Example: in a shop of 3, unticking one gives count
		 * 1 and the shop is unselected; ticking it again gives 0 and the shop is selected.
		 */
		private void changeSelectedGoodsState(int groupPosition, int childPosition, boolean b) {
			
			getChild(groupPosition, childPosition).setSelectForProduct(b);
			
			int count = 0;
			
			for (int i = 0; i < getChildrenCount(groupPosition); i++) {
				if(getChild(groupPosition, i).isSelectForProduct()){
					
				}else{
					count ++;
				}
			}
			
			if( count > 0 ){
				getGroup(groupPosition).setSelect(false);
			}else{
				getGroup(groupPosition).setSelect(true);
			}
			
			this.notifyDataSetChanged();
		}
		
		/**
		 * A selected shop is removed whole, and childPosition is then ignored; otherwise only that
		 * product is removed. The receiver calls it from the end of the lists so that earlier
		 * indices stay valid.
		 */
		public void remove(int groupPosition,int childPosition) {
			
			if(shopingcart_list.get(groupPosition).isSelect())
				shopingcart_list.remove(groupPosition);
			else
				shopingcart_list.get(groupPosition).getProducts().remove(childPosition);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * setChecked does not fire the click listener, so syncing the box here does not run selectAll
	 * again.
	 */
	public void changeAllState(boolean state) {
		
		if(cb_all != null){
			cb_all.setChecked(state);
		}
	}
	
	/**
	 * Copies cb_all's checked state to every shop and product. The adapter refresh then re-syncs
	 * cb_all and the total, and the trailing showBalance also runs when the list is empty and no
	 * refresh happens.
	 */
	private void selectAll(boolean flag) {
		if (cb_all.isChecked()) {
			if (shopingcart_list != null && shopingcart_list.size() > 0) {
				for (ShoppingCartResult bean : shopingcart_list) {
					bean.setSelect(true);
					for (ProductBean gb : bean.getProducts()) {
						gb.setSelectForProduct(true);
					}
				}
				if(mAdapter != null){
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
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		
		showBalance();
	}

	/**
	 * Sums price × num over selected products and rounds to two decimals after each addition. For
	 * example, 15.0 × 2 plus 0.1 × 3 adds 30.0 and 0.30000000000000004, which rounds to 30.3. num
	 * must parse as an integer. In edit mode the total is computed but not shown.
	 */
	public void showBalance() {
		if (mAdapter == null) return;
		
		money = 0;
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			for (int j = 0; j < mAdapter.getChildrenCount(i); j++) {
				ProductBean gb = mAdapter.getChild(i, j);
				if ((gb!=null)&&(gb.isSelectForProduct())) {
					money = money + Double.valueOf(gb.getPrice())
							* Integer.valueOf(gb.getNum());
					money = Math.round(money * 100) / 100.0;
				}
			}
		}
		
		
		if(!isCanEdit)
		tv_money.setText(getString(R.string.cart_all_money , money));
	}
	
	/**
	 * Cached views of a shop header row, stored as the row's tag.
	 */
	private static class GroupViewHolder {
		View view_layout;
		CheckBox store_check;
		TextView shopping_name;
	}
	
	/**
	 * ListView Item Tag
	 */
	private static class ViewHolder {
		
		/**
		 * Row container; it takes the stock-mark background and handles the tap that opens product
		 * details.
		 */
		View favoriteItemLayout;
		View ll_layout;
		CheckBox goods_check;
		ImageView imageView1;
		TextView goods_name;
		TextView now_price;
		LinearLayout ll_edit;
		TextView shuliang;
		TextView edt_num;
		TextView change_prompt;
	}
	
	/**
	 * Opens an untitled dialog to edit one product's quantity, prefilled with its num. Minus and
	 * plus step the value, and Sure passes the text to callback only when it parses to at least 1.
	 * Cancel closes the keyboard and the dialog without calling back.
	 */
	public void showCustomAlertDialog(final Context context,final ProductBean ab,
			final RespCallback callback) {

		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = inflater.inflate(R.layout.editviewdialog, null);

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
						Toast.makeText(context, "购买数量不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						int count = Integer.valueOf(edt_num.getText()
								.toString().trim());
						// Stepping below 1 resets the value: "1" minus one is 0, so the field
						// shows "1" again with a toast.
						count = count - 1;
						if (count == 0) {
							edt_num.setText("1");
			        		Toast.makeText(context, "购买数量不能为零", Toast.LENGTH_SHORT).show();
							
						}else {
							edt_num.setText(String.valueOf(count));
						}
					}
				}
			});
			rl_plus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(edt_num.getText().toString())) {
						// An empty field becomes "1" instead of being incremented.
						edt_num.setText("1");
					} else {
						int count = Integer.valueOf(edt_num.getText()
								.toString().trim());
						count = count + 1;
						edt_num.setText(String.valueOf(count));
					}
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
					// The check uses the trimmed text, while the callback receives the untrimmed
					// text.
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
								Toast.makeText(MyNewPackageActivity.this,
										"购买数量不能为零", Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						// An empty field on Sure is reset to "1" with a toast, and the dialog
						// stays open.
						edt_num.setText("1");
						Toast.makeText(MyNewPackageActivity.this, "购买数量不能为空",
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
		// Cleared here and set again in onResume.
		isContent = false;

		super.onPause();

	}
	
	private MyExpandableListAdapter mAdapter;
	
	/**
	 * Handles reply broadcasts by action. Each branch checks for ResultCode "1" and the reply
	 * extra, decodes the CommPacket, and acts only when isSuccess is "1". SERVER_RESPONSE_ERROR
	 * and other codes each show their own error string. Any exception, such as bad JSON or a popup
	 * view that was never bound, is caught once around all branches and only logged.
	 */
	public class MyReceiver extends BroadcastReceiver {

		public MyReceiver() {
			
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			
			Gson gson = new Gson();
			
			String code = intent.getStringExtra("ResultCode");
			try {
				
				if ("com.minelin.cfb.FINDBUYSHOPPINGCART_BACK_ACTION".equals(intent.getAction())) {
					if (load_layout != null)
						load_layout.setVisibility(View.GONE);
					
					// Stops the pull-to-refresh indicator whatever the outcome of the reply.
					mPullToRefreshListView.onRefreshComplete();
					
					if ("1".equals(code) && intent.getSerializableExtra("FINDBUYSHOPPINGCART_BEAN") != null) {
						
						String data = intent.getStringExtra("FINDBUYSHOPPINGCART_BEAN");
						if (!TextUtils.isEmpty(data)) {
							final CommPacket commPacket = gson.fromJson(data, CommPacket.class);
							if ("1".equals(commPacket.getIsSuccess())) {
								// The reply replaces the list object, so the adapter is rebuilt on
								// it instead of refreshed.
								shopingcart_list = gson.fromJson(commPacket.getSvcCont(), new TypeToken<List<ShoppingCartResult>>(){}.getType());
								
								if (shopingcart_list != null && shopingcart_list.size() > 0) {
									if(menuItem != null){
										menuItem.setVisible(true);
									}
									mAdapter = new MyExpandableListAdapter(MyNewPackageActivity.this, shopingcart_list);
									list.setAdapter(mAdapter);
									list.setGroupIndicator(null);
									// The group indicator is removed and every group is expanded,
									// so all products stay visible.
									for(int i=0 ; i < mAdapter.getGroupCount(); i++) {
										list.expandGroup(i);
									}
									mAdapter.notifyDataSetChanged();
								} else {
									shopping_layout.setVisibility(View.GONE);
									tv_no_data.setVisibility(View.VISIBLE);
									if(menuItem != null){
										menuItem.setVisible(false);
									}
								}
								
							}
							
						} else {
							Toast.makeText(MyNewPackageActivity.this, "-------------", Toast.LENGTH_SHORT).show();
						}
					}else if("SERVER_RESPONSE_ERROR".equals(code)){
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
					}
				}
				
				if("com.minelin.cfb.BUYERPRICECHECKING_BACK_ACTION".equals(intent.getAction())){
					if (load_layout != null)
						load_layout.setVisibility(View.GONE);
					if ("1".equals(code) && intent.getSerializableExtra("BUYERPRICECHECKING_BEAN") != null) {
						
						String data = intent.getStringExtra("BUYERPRICECHECKING_BEAN");
						if (!TextUtils.isEmpty(data)) {
							final CommPacket commPacket = gson.fromJson(data, CommPacket.class);
							if ("1".equals(commPacket.getIsSuccess())) {
								RespPriceCheckingBuy respPriceCheckingBuy = gson.fromJson(commPacket.getSvcCont(), RespPriceCheckingBuy.class);
								if (respPriceCheckingBuy != null) {
									// Status "1" shows the product price and the amount payable.
									// The postage line is hidden for delivery flag "1".
									if("1".equals(respPriceCheckingBuy.getStatus())) {
										ll_price.setVisibility(View.VISIBLE);
										tv_s_price.setText("商    品: ￥" + respPriceCheckingBuy.getProducdtPrice());
										if("1".equals(str_productFlag)){
											tv_y_price.setVisibility(View.GONE);
										}else{
											tv_y_price.setText("运    费: ￥" + respPriceCheckingBuy.getPostage());
										}
										
										tuan.setVisibility(View.GONE);
										tv_price.setText("应    付: ￥" + respPriceCheckingBuy.getPrice());
										// The priced total is stored on order and on mOrderParent;
										// the next bt_next press sees tv_price filled and submits.
										order.setTotal_amount(respPriceCheckingBuy.getPrice() + "");
										bt_next.setText("提交订单");
										// The delivery inputs and address picker are locked so
										// they cannot change between pricing and submission.
										et_address.setEnabled(false);
										et_name.setEnabled(false);
										daodianziqu.setEnabled(false);
										addadr.setVisibility(View.GONE);
										wuliupeis.setEnabled(false);
										et_number.setEnabled(false);
										et_remark.setEnabled(false);
										mOrderParent.setTotal_price(respPriceCheckingBuy.getPrice());
									}else if ("08".equals(respPriceCheckingBuy.getStatus())) {
										
										if (mPopWindow != null) {
											mPopWindow.dismiss();
										}
										// Status "08" closes the popup and hands the returned
										// items to the adapter, whose refresh marks the matching
										// rows.
										mAdapter.setProList(respPriceCheckingBuy.getStatus(), respPriceCheckingBuy.getList());
										mAdapter.notifyDataSetChanged();

									} else if ("06".equals(respPriceCheckingBuy.getStatus()) || "09".equals(respPriceCheckingBuy.getStatus())) {
										Toast.makeText(MyNewPackageActivity.this,"验证失败，请刷新购物车！", Toast.LENGTH_SHORT).show();
									} else if ("11".equals(respPriceCheckingBuy.getStatus())) {
										Toast.makeText(MyNewPackageActivity.this,"对不起，您选择的地区暂不支持物流配送", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(MyNewPackageActivity.this,"系统服务异常", Toast.LENGTH_SHORT).show();
									}
								}
							}
						}else {
							Toast.makeText(MyNewPackageActivity.this, "-------------", Toast.LENGTH_SHORT).show();
						}
					}else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
					}
				}
				
				//更改商品数量
				if("com.minelin.cfb.UPDATESHOPPINGCART_BACK_ACTION".equals(intent.getAction())){
					if (load_layout != null)
						load_layout.setVisibility(View.GONE);
					if ("1".equals(code) && intent.getSerializableExtra("UPDATESHOPPINGCART_BEAN") != null) {
						
						String data = intent.getStringExtra("UPDATESHOPPINGCART_BEAN");
						if (!TextUtils.isEmpty(data)) {
							final CommPacket commPacket = gson.fromJson(data, CommPacket.class);
							if ("1".equals(commPacket.getIsSuccess())) {
								if (Dialog != null) {
									Dialog.dismiss();
								}
								// The new num was already set locally, so this refresh only
								// recomputes the total.
								mAdapter.notifyDataSetChanged();
							}
						}else {
							Toast.makeText(MyNewPackageActivity.this, "-------------", Toast.LENGTH_SHORT).show();
						}
					}else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
					}
				}
				
				if("com.cheyou.addareabookquery.back.action".equals(intent.getAction())){
					
					if (load_layout != null)
						load_layout.setVisibility(View.GONE);
					
					if ("1".equals(code) && intent.getSerializableExtra("AreaBookQuery") != null) {
						
						String data = intent.getStringExtra("AreaBookQuery");
						if (!TextUtils.isEmpty(data)) {
							final CommPacket commPacket = gson.fromJson(data, CommPacket.class);
							if ("1".equals(commPacket.getIsSuccess())) {
								List<AreaBook> sblist = gson.fromJson(commPacket.getSvcCont(), new TypeToken<List<AreaBook>>(){}.getType());
								if(sblist!=null&&sblist.size()>0){
									// Only the first returned address is used. It becomes ab,
									// which listOrder copies into every order.
									ab = sblist.get(0);
									et_address.setText(ab.getName1() + ab.getName2() + ab.getName3() + ab.getAddr());
									et_name.setText(ab.getName());
									et_number.setText(ab.getPhone());
								}
							}
						}else {
							Toast.makeText(MyNewPackageActivity.this, "-------------", Toast.LENGTH_SHORT).show();
						}
					}else if("SERVER_RESPONSE_ERROR".equals(code)){
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
					}
				}
				
				//删除商品
				if("com.minelin.cfb.REMOVESHOPPINGCART_BACK_ACTION".equals(intent.getAction())){
					
					if ("1".equals(code) && intent.getSerializableExtra("REMOVESHOPPINGCART_BEAN") != null) {
						
						String data = intent.getStringExtra("REMOVESHOPPINGCART_BEAN");
						if (!TextUtils.isEmpty(data)) {
							final CommPacket commPacket = gson.fromJson(data, CommPacket.class);
							if ("1".equals(commPacket.getIsSuccess())) {
								if (Dialog != null) {
									Dialog.dismiss();
								}

								// Walks shops and products from the end so that removals do not
								// shift indices still to be visited. A selected shop goes whole
								// through remove(i, 0); otherwise each selected product is removed
								// on its own.
								if(shopingcart_list != null && shopingcart_list.size() > 0){
									for (int i = shopingcart_list.size() - 1; i >= 0; i--) {
										if(shopingcart_list.get(i) != null && shopingcart_list.get(i).isSelect()){
											mAdapter.remove(i , 0);
										}else{
											for (int j = shopingcart_list.get(i).getProducts().size() - 1; j >= 0; j--) {
												if(shopingcart_list.get(i).getProducts() != null && shopingcart_list.get(i).getProducts().get(j).isSelectForProduct()){
													mAdapter.remove(i, j);
												}
											}
										}
									}
								}
								
							}
						}else {
							Toast.makeText(MyNewPackageActivity.this, "-------------", Toast.LENGTH_SHORT).show();
						}
					}else if("SERVER_RESPONSE_ERROR".equals(code)){
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
					}
				}
				
				//提交订单
				if("com.minelin.cfb.ADDORDERPARENT_BACK_ACTION".equals(intent.getAction())){
					
					if (load_layout != null)
						load_layout.setVisibility(View.GONE);
					
					// Unlike the other branches, this one checks only the result code before
					// reading the reply.
					if ("1".equals(code)) {
						
						String data = intent.getStringExtra("ADDORDERPARENT_BEAN");
						if (!TextUtils.isEmpty(data)) {
							final CommPacket commPacket = gson.fromJson(data, CommPacket.class);
							if ("1".equals(commPacket.getIsSuccess())) {
								
								RespPriceCheckingBuy respPriceCheckingBuy = gson.fromJson(commPacket.getSvcCont(), RespPriceCheckingBuy.class);
								if ("1".equals(respPriceCheckingBuy.getStatus())) {
									
									// MainSlidingActivity is started first and PayWebActivity
									// second, so the payment page ends up on top, carrying the
									// order sn and price.
									Intent i = new Intent(MyNewPackageActivity.this,
											MainSlidingActivity.class);
									i.putExtra("MainJump", 25);
									MyNewPackageActivity.this.startActivity(i);
									overridePendingTransition(R.anim.translate_from_left_to_right_a,
											R.anim.translate_from_left_to_right_b);

									Intent intent1 = new Intent(
											MyNewPackageActivity.this,
											PayWebActivity.class);
									intent1.putExtra("ddbh", respPriceCheckingBuy.getSn());
									intent1.putExtra("intentPrice", String.valueOf(respPriceCheckingBuy.getPrice()));
									MyNewPackageActivity.this.startActivity(intent1);
									
									rl_goods_receipt.setVisibility(View.GONE);
								}else if("08".equals(respPriceCheckingBuy.getStatus())) {
									
									if (mPopWindow != null) {
										mPopWindow.dismiss();
									}
									mAdapter.setProList(respPriceCheckingBuy.getStatus(), respPriceCheckingBuy.getList());
									mAdapter.notifyDataSetChanged();

								}else if("06".equals(respPriceCheckingBuy.getStatus()) || "09".equals(respPriceCheckingBuy.getStatus())){
									
									if (mPopWindow != null) {
										mPopWindow.dismiss();
									}
								}
								else if("11".equals(respPriceCheckingBuy.getStatus())){
									
									if (mPopWindow != null) {
										mPopWindow.dismiss();
										Toast.makeText(MyNewPackageActivity.this,"对不起，您选择的地区暂不支持物流配送", Toast.LENGTH_SHORT).show();
									}
									Toast.makeText(MyNewPackageActivity.this,"请联系卖家", Toast.LENGTH_SHORT).show();
									
								}else {
									Toast.makeText(MyNewPackageActivity.this,"服务异常！", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(MyNewPackageActivity.this,"订单生成失败！", Toast.LENGTH_SHORT).show();
							}
						}
						
					}else if("SERVER_RESPONSE_ERROR".equals(code)){
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

	}
	
	/**
	 * Unlike the other requests, the user id itself is the svcCont rather than a JSON object. The
	 * request goes out from preProccessDone. preProccessFailed shows a toast for failure types 101
	 * and 102 and nothing for other types. The reply arrives as FINDBUYSHOPPINGCART_BACK_ACTION.
	 */
	private void getFindShoppingCart(final String s){
		
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			
			@Override
			public void preProccessDone() {
				
				CommPacket aCommPacket = new CommPacket();
				aCommPacket.setSvcCont(s);
				String jsonString = new Gson().toJson(aCommPacket);
				NotificationService.getmXMPPManager().requestServerData(jsonString, "FindBuyShoppingCart");
			}
			
			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(), R.string.xlistview_footer_hint_ready, Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getApplicationContext(), mPreProccessListener);
		
		 
	}
	
	/**
	 * jsonStr is already a complete CommPacket. The reply arrives as
	 * UPDATESHOPPINGCART_BACK_ACTION and dismisses the progress dialog.
	 */
	private void ModifyProductNumForShoppingCart(final String jsonStr){
		
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			
			@Override
			public void preProccessDone() {
				
				NotificationService.getmXMPPManager().requestServerData(jsonStr, "UpdateShoppingCart");
			}
			
			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(), R.string.xlistview_footer_hint_ready, Toast.LENGTH_SHORT).show();
					break;
					
				default:
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getApplicationContext(), mPreProccessListener);
		
	}
	
	/**
	 * Sends the prepared removal packet; MyReceiver removes the selected entries locally only
	 * after the REMOVESHOPPINGCART reply reports success.
	 */
	private void RemoveProduct(final String jsonStr){
			
			PreProccessListener mPreProccessListener = new PreProccessListener() {
				
				@Override
				public void preProccessDone() {
					
					NotificationService.getmXMPPManager().requestServerData(jsonStr, "RemoveShoppingCart");
				}
				
				@Override
				public void preProccessFailed(int failType) {
					switch (failType) {
					case 101:
						Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
						break;
					case 102:
						Toast.makeText(getApplicationContext(), R.string.xlistview_footer_hint_ready, Toast.LENGTH_SHORT).show();
						break;
						
					default:
						break;
					}
				}
			};
			mPreProccessListener.requestType = 0;
			NotificationService.preProccess(getApplicationContext(), mPreProccessListener);
			
		}
	
	/**
	 * Registers only once. The broadcastPermission argument limits delivery to senders that hold
	 * TagUtil.REPLY_BROADCAST_PERMISSION.
	 */
	protected void startReceiver() {
		
		if (receiver == null) {
			IntentFilter localIntentFilter = new IntentFilter();
			
			localIntentFilter.addAction("com.minelin.cfb.FINDBUYSHOPPINGCART_BACK_ACTION");
			localIntentFilter.addAction("com.minelin.cfb.UPDATESHOPPINGCART_BACK_ACTION");
			localIntentFilter.addAction("com.minelin.cfb.REMOVESHOPPINGCART_BACK_ACTION");
			localIntentFilter.addAction("com.minelin.cfb.BUYERPRICECHECKING_BACK_ACTION");
			localIntentFilter.addAction("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION");
			localIntentFilter.addAction("com.cheyou.addareabookquery.back.action");
			localIntentFilter.addAction("com.minelin.cfb.ADDORDERPARENT_BACK_ACTION");
					
			receiver = new MyReceiver();
			registerReceiver(receiver, localIntentFilter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
		}
	}
	
	/**
	 * Unregistering a receiver that is not registered throws, so the exception is caught and
	 * logged.
	 */
	protected void stopReceiver() {
		
		if (receiver != null) {
			try{
				unregisterReceiver(receiver);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Checks, in order, the address, the delivery flag, the name, and a phone number of exactly 11
	 * characters, and shows a toast for the first failure; a 10-character number fails. Returns
	 * true only when all checks pass, and any exception counts as a failure.
	 */
	private boolean isFeliveryInfo() {
		boolean contn = false;
		try {
			if (TextUtils.isEmpty(et_address.getText())) {
				Toast.makeText(this, "请添加派送信息", Toast.LENGTH_SHORT).show();
			} else if (Tools.isEmptyOrNull(str_productFlag)) {
				Toast.makeText(MyNewPackageActivity.this, "请选择配送方式", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(et_name.getText().toString())) {
				Toast.makeText(this, "请添加派送信息", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(et_number.getText()) || (!TextUtils.isEmpty(et_number.getText()) && et_number.getText().length() != 11)) {
				Toast.makeText(this, "请添加派送信息", Toast.LENGTH_SHORT).show();
			} else {
				contn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请确认您的信息", Toast.LENGTH_SHORT).show();
		}
		return contn;
	}

	/**
	 * Asks for the member's default address, an AreaBook with isDefault set. The reply arrives as
	 * the addareabookquery action and fills the popup. Its 102 toast uses xmpp_login_failed,
	 * unlike the other requests.
	 */
	private void FindAdd() {
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				CommPacket commPacket = new CommPacket();
				AreaBook ab = new AreaBook();
				ab.setMemberId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
				ab.setIsDefault(true);
				commPacket.setSvcCont(new Gson().toJson(ab));
				NotificationService.getmXMPPManager().requestServerData(new Gson().toJson(commPacket),"FindAddress");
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
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;

				default:
					break;
				}
			}
		};

		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}
	
	/**
	 * Fills the field mOrderParent, which already holds the total from the price check, with the
	 * orders from listOrder, the member id and the delivery flag. It then sends AddOrderParent,
	 * whose reply is ADDORDERPARENT_BACK_ACTION.
	 */
	private void addOrderForm() {
		
		mOrderParent.setList(listOrder());
		mOrderParent.setMember_id(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
		mOrderParent.setDistribution(str_productFlag);
		 	
		CommPacket commPacket = new CommPacket();
		
		String jsonSvcCont = new Gson().toJson(mOrderParent);
		commPacket.setSvcCont(jsonSvcCont);
		final String jsonString = new Gson().toJson(commPacket);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				
				NotificationService.getmXMPPManager().requestServerData(jsonString,"AddOrderParent");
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
							R.string.xlistview_footer_hint_ready, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}
		};

		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getApplicationContext(), mPreProccessListener);
	}
	
/**
 * Builds one order per shop for its selected products whose pOrS is "1" (psflag "1"), and a
 * separate single-item order for each selected product whose pOrS is "2" (psflag "2"). Every order
 * takes its address from ab, and products with empty pOrS are skipped. Example: a shop with p1
 * "1", p2 "2" and p3 "1" yields [p1, p3] and [p2]. Split orders follow the shop orders.
 */
private List<Order> listOrder(){
		
		List<Order> aOrderList = new ArrayList<Order>();
		List<Order> aOrderList1 = new ArrayList<Order>();
		if (shopingcart_list != null && shopingcart_list.size() > 0) {

			for (int i = 0; i < shopingcart_list.size(); i++) {
				
				Order aOrder = new Order();
				if (shopingcart_list.get(i) != null && shopingcart_list.get(i).getProducts() != null && shopingcart_list.get(i).getProducts().size() > 0) {
					
					aOrder.setMember(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
					aOrder.setCompany_id(shopingcart_list.get(i).getShopId());
					aOrder.setArea(ab.getAreaId2());
					aOrder.setOrder_status("1");
					aOrder.setConsignee(ab.getName());
					aOrder.setPhone(ab.getPhone());
					aOrder.setAddress(ab.getName1() + ab.getName2() + ab.getName3() + ab.getAddr());
					aOrder.setArea_name(ab.getName2());
					aOrder.setPsflag("1");
					List<OrderItem> aListOrderItem = new ArrayList<OrderItem>();
					for (ProductBean p : shopingcart_list.get(i).getProducts()) {
						if (p != null && p.isSelectForProduct() && !TextUtils.isEmpty(p.getpOrS())) {
							if(p.getpOrS().equals("1")){
								OrderItem aOrderItem = new OrderItem();
								aOrderItem.setQuantity(p.getNum());
								aOrderItem.setProduct(p.getProductId());
								aOrderItem.setPrice(p.getPrice() + "");
								aOrderItem.setName(p.getName());
								aListOrderItem.add(aOrderItem);
							}else if(p.getpOrS().equals("2")){
								Order o1 = new Order();
								o1.setMember(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
								o1.setCompany_id(shopingcart_list.get(i).getShopId());
								o1.setArea(ab.getAreaId2());
								o1.setOrder_status("1");
								o1.setConsignee(ab.getName());
								o1.setPhone(ab.getPhone());
								o1.setAddress(ab.getName1() + ab.getName2() + ab.getName3() + ab.getAddr());
								o1.setArea_name(ab.getName2());
								o1.setPsflag("2");
								List<OrderItem> aListOrderItem1 = new ArrayList<OrderItem>();
								OrderItem aOrderItem = new OrderItem();
								aOrderItem.setQuantity(p.getNum());
								aOrderItem.setProduct(p.getProductId());
								aOrderItem.setPrice(p.getPrice() + "");
								aOrderItem.setName(p.getName());
								aListOrderItem1.add(aOrderItem);
								o1.setList(aListOrderItem1);
								aOrderList1.add(o1);
							}
						}
					}
					// A shop order gets a list only when it has at least one "1" item, and the
					// check below keeps an order only if it has a company id and a list.
					if(aListOrderItem.size()>0)
					aOrder.setList(aListOrderItem);
				}
				if(aOrder.getCompany_id()!=null&&aOrder.getList()!=null){
					aOrderList.add(aOrder);
				}
			}
		}
		if(aOrderList1!=null&&aOrderList1.size()>0){
			aOrderList.addAll(aOrderList1);
		}
		return aOrderList;
	}
	
	private void pricechecking() {
		
		// Same payload as addOrderForm, but built in a local OrderParent and sent as
		// BuyerPriceChecking. A status "1" reply then sets the total on the field mOrderParent.
		OrderParent mOrderParent = new OrderParent();
		mOrderParent.setList(listOrder());
		mOrderParent.setMember_id(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
		mOrderParent.setDistribution(str_productFlag);
		CommPacket commPacket = new CommPacket();
		
		String jsonSvcCont = new Gson().toJson(mOrderParent);
		commPacket.setSvcCont(jsonSvcCont);
		final String jsonString = new Gson().toJson(commPacket);
		
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				
				NotificationService.getmXMPPManager().requestServerData(jsonString,"BuyerPriceChecking");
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
							R.string.xlistview_footer_hint_ready, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}
		};

		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getApplicationContext(), mPreProccessListener);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		
		// For the address picker, a RESULT_OK reply supplies the AreaBook under addressCart and
		// fills the popup; norefresh is set only when the result says "true". Any non-OK result
		// also sets norefresh, so returning without a choice does not reload and reselect the
		// cart.
		if (resultCode == RESULT_OK) {

			if (requestCode == 10007) {
				
				Bundle bd = data.getExtras();
				ab = (AreaBook) bd.get("addressCart");
				String str = bd.getString("norefresh");
				if("true".equals(str)){
					norefresh = true;
				}
					et_address.setText(ab.getName1() + ab.getName2() + ab.getName3() +  ab.getAddr());
					et_name.setText(ab.getName());
					et_number.setText(ab.getPhone());
					
			}
		} else {
			norefresh = true;
		}
	}
	
}
