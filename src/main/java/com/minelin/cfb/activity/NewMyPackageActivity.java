/*
 * Shows the signed-in user's shopping cart as an expandable list, with one group per shop and one
 * child row per product, and lets the user select, change the quantity of or delete products and
 * start checkout. Every server call follows one path: a PreProccessListener is passed to
 * NotificationService.preProccess, its preProccessDone sends a JSON CommPacket through the XMPP
 * manager under a request name, and the reply later arrives as a broadcast that MyReceiver
 * dispatches by action. The activity and MyExpandableListAdapter share one list of
 * ShoppingCartResult objects, and the select flags in that list drive the total, the select-all
 * box and what is sent on checkout. The adapter's notifyDataSetChanged is the hub that recounts
 * selections, syncs the select-all box, swaps in the empty view and recomputes the total. Checkout
 * sends ComValidation first and acts on its reply only while isContinue is set; the price-check
 * and order-submit requests then fill and reuse the delivery form.
 */
package com.minelin.cfb.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.honor.cy.bean.AreaBook;
import cn.com.honor.cy.bean.OrderBean;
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

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewMyPackageActivity extends  BaseFlingRightActivity {
    /**
     * Log tag used by the lifecycle and refresh logging, equal to the class's simple name.
     */
    public final static String tag = NewMyPackageActivity.class.getSimpleName();

    /**
     * Pull-to-refresh wrapper; list is the ExpandableListView inside it, and every adapter is
     * attached to that inner view.
     */
    private PullToRefreshExpandableListView mPullToRefreshListView = null;
    private ExpandableListView list;
    /**
     * Cart as last parsed from a FindBuyShoppingCart reply. The same object is handed to the
     * adapter, so flags set by either side are seen by both. It stays null until the first reply,
     * and the checkout click returns early while it is null.
     */
    private List<ShoppingCartResult> shopingcart_list = null;
    /**
     * Progress dialog shown while a delete or a quantity change is pending; the remove and update
     * reply branches dismiss it when the reply reports success.
     */
    private ProgressDialog Dialog;
    /**
     * Per-shop order list that data() rebuilds on each checkout click before it is placed into
     * orderSet.
     */
    private List<OrderManagerBean> mOrderManager_list = null;

    /**
     * OrderSetBean parsed from a successful ComValidation reply and passed on to
     * SureOrderActivity.
     */
    OrderSetBean mOrderSetBean = null;
    private View rootView = null;
    /**
     * When true, the bottom button deletes the selected products instead of starting checkout. The
     * edit toggle and the exit-edit confirmation set it together with isCanEdit.
     */
    private Boolean isDel = false;
    private MyExpandableListAdapter mAdapter;
    int all_count = 0;
    /**
     * Total of the selected products, recomputed from zero by each showBalance call and then
     * formatted into tv_money.
     */
    double money = 0.0;
    CountChangedListener countChangedListener = null;
    /**
     * Shared image loader used by getChildView; options holds the display settings built in
     * initImageLoaderOptions.
     */
    ImageLoader specitalImageLoader = null;
    DisplayImageOptions options = null;
    /**
     * Shop read from the "intent_companybean" extra; jump2GoodsList sends it back to the goods
     * list when leaving with Back.
     */
    private MerchantBean intentCompanyBean = null;
    /**
     * Edit mode. While it is true, rows show the quantity editor instead of the count, and
     * showBalance leaves the money text unchanged because the money row is hidden.
     */
    private boolean isCanEdit = false;

    private ImageView addadr;
    private TextView tv_s_price, tv_y_price, tv_yh_price, tv_zj_price;
    /**
     * Built by the checkout click and reused when an address-book reply runs validation again, so
     * that reply relies on a checkout having set it first.
     */
    OrderSetBean orderSet;
    private View ll_money_info;
    private TextView tv_money, tv_distribution_money, et_name, et_number, et_address, tv_price;
    private CheckBox cb_all;
    private PopupWindow mPopWindow = null;
    private Button btn_balance;
	private TextView tv_no_data;
	private View shopping_layout;
	private View load_layout;
    /**
     * Parent order that addOrderForm sends; a successful price-check reply stores the confirmed
     * total price on it.
     */
    OrderParent mOrderParent = new OrderParent();
    /**
     * Receives the total amount from a successful price-check reply.
     */
    Order order = new Order();
    private RelativeLayout rl_goods_receipt;
    private ImageView tuan;
    private EditText et_remark;
    private ShippingBean shippingBean;
    private RadioButton daodianziqu;
    private RadioButton wuliupeis;
    OrderBean mOrderBean;
    /**
     * Delivery mode sent as the distribution value of price checks and orders. isFeliveryInfo
     * rejects an empty value, and when it is "1" the price reply's postage line is hidden.
     */
    private String str_productFlag;
    /**
     * Address taken from an address-book reply. listOrder reads it for every order it builds, so
     * it must be set before a price check or an order submission.
     */
    private AreaBook selectedArea;
    private LinearLayout ll_price;
    /**
     * Value stored under "ChooseWhichOne" in the "sp" preferences. "A" and "B" pick which goods
     * list and detail screens open and whether the distribution money line shows; any other value
     * matches neither branch.
     */
    private String choose;
    private TextView bt_cancel;
    private TextView bt_next;
    private Gson gson;
    /**
     * Non-null when the launching intent carried a "jump" extra; Back then just closes this screen
     * instead of opening a goods list.
     */
    private String jump = null;
    /**
     * One-shot flag: when it is true, the next onResume skips the cart reload and clears it.
     */
    private Boolean norefresh = false;
    private TextView tv_tishi;
    /**
     * True between onResume and onPause.
     */
    private Boolean isContent;
    /** True from this screen's own ComValidation until its reply or a pause: other screens' replies are not for it. */
    private boolean isContinue = false;
    private OrderHistoryAddress oAddress;

    /**
     * Consumes every key-up event after setting MyApplication.BACK_TAG to -1. Returning true stops
     * the default key-up handling; Back itself is handled in onKeyDown, which runs on the key-down
     * event.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        MyApplication.BACK_TAG = -1;
        return true;
    }

     /**
      * Handler on the main thread. Message 1192227 redraws the adapter, and the adapter's
      * notifyDataSetChanged also recounts selections and the total. The exit-edit confirmation
      * posts this message instead of calling the adapter directly.
      */
     private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 1192227:
					if(mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
    /**
     * Action item holding the edit toggle. It is hidden while the cart is empty, and the
     * home-button handler reads its action view to uncheck the toggle.
     */
    private MenuItem menuItem = null;
    /**
     * Inflates a ToggleButton as the action view, so the edit switch sits in the action bar.
     * Checking it enters edit mode: the money row is hidden, the bottom button becomes delete with
     * isDel set, and the adapter redraws to show quantity editors. Unchecking restores the money
     * row and the checkout button. The toggle's own listener does all the work, so item 1001 needs
     * no case in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        View v = LayoutInflater.from(NewMyPackageActivity.this).inflate(R.layout.shopping_cart_menu, null);
        ToggleButton capture_btn = (ToggleButton) v.findViewById(R.id.tbt_button);
        capture_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCanEdit = isChecked;
                if(isCanEdit) {
                    ll_money_info.setVisibility(View.GONE);
                    btn_balance.setText("删  除");
                    isDel = true;
                } else {
                    ll_money_info.setVisibility(View.VISIBLE);
                    btn_balance.setText("下一步");
                    isDel = false;
                }
                // The redraw swaps each row between the count line and the quantity editor,
                // depending on isCanEdit.
                if(mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        });
        menuItem = menu.add(0, 1001, 0, "");
        menuItem.setActionView(v);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the home button is handled here. isCanEdit is flipped first, so the branch where it is
     * now false is the case where the screen was in edit mode. There, a visible empty-cart text
     * closes the screen; otherwise a confirmation resets the toggle, the money row, the button
     * text and both flags, then redraws through the handler. When the screen was not in edit mode,
     * home closes it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                isCanEdit = !isCanEdit;
                if(!isCanEdit) {
                    if(tv_no_data.isShown()) {
                        finish();
                    } else {

                        MTool.showAlertDialog(this, "提示", "确认退出编辑模式", new RespCallback() {
                            @Override
                            public void onFinished(Object object) {
                                ToggleButton capture_btn = (ToggleButton) menuItem.getActionView().findViewById(R.id.tbt_button);
                                capture_btn.setChecked(false);
                                ll_money_info.setVisibility(View.VISIBLE);
                                btn_balance.setText("下一步");
                                isDel = false;
                                isCanEdit = false;
                                Message m = new Message();
                                m.what = 1192227;
                                handler.sendMessage(m);


                            }
                        });

                    }
                } else {
                    finish();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    /**
     * Only the first Back event (repeat count 0) is consumed: with a jump extra the screen just
     * finishes, otherwise jump2GoodsList reopens the shop's goods list. Repeats while Back is
     * held, and all other keys, go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (jump != null) {
                finish();
            } else {
                jump2GoodsList();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens GoodsListActivity for choose "A" or GoodsListActivityNew for "B", passing the shop
     * from the launching intent. FLAG_ACTIVITY_CLEAR_TOP removes any activities that sit above an
     * existing instance of the target in the task. This screen then finishes with a left-to-right
     * slide.
     */
    private void jump2GoodsList() {
        Intent intent = null;
        if (choose.equals("A")) {
            intent = new Intent(NewMyPackageActivity.this, GoodsListActivity.class);
        } else if (choose.equals("B")) {
            intent = new Intent(NewMyPackageActivity.this, GoodsListActivityNew.class);
        }
        intent.putExtra("intent_obj", intentCompanyBean);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
        this.finish();
    }

    /**
     * The order of steps matters. The receiver is registered before any request is sent, and the
     * first request is sent in onResume. choose is read from preferences before init, because
     * initControl branches on it. An absent preference gives an empty string, which matches
     * neither "A" nor "B". The screen is added to MyApplication.setActivities only when that
     * collection exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().setTitle("购物车");
        rootView = LayoutInflater.from(NewMyPackageActivity.this).inflate(R.layout.my_package_new, null);
        this.setContentView(rootView);
        mOrderBean = new OrderBean();
        if (getIntent().getStringExtra("jump") != null) {
            jump = getIntent().getStringExtra("jump");
        }
        intentCompanyBean = (MerchantBean) getIntent().getSerializableExtra("intent_companybean");
        if(MyApplication.setActivities!=null){
            MyApplication.setActivities.add(this);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Below API level 11 the action bar uses the holder_m icon, and from level 11 on it uses
        // holder_s.
        if (Build.VERSION.SDK_INT < 11)
            getSupportActionBar().setIcon(R.drawable.holder_m);
        else
            getSupportActionBar().setIcon(R.drawable.holder_s);
        startReceiver();
        gson = new Gson();
        shippingBean = new ShippingBean();
        SharedPreferences sharedata = getSharedPreferences("sp", 0);
        String AorB = sharedata.getString("ChooseWhichOne", "");
        choose = AorB;
        init();
    }

    /**
     * Views are bound before listeners are attached, because initEvent uses cb_all and btn_balance
     * from initControl.
     */
    private void init() {
        initControl();
        initEvent();

    }

    /**
     * Binds the bottom bar and the empty and loading views, and shows the distribution money line
     * only in mode "B". The image options are prepared before the list is set up, so rows bound
     * later can use them.
     */
    private void initControl() {

        ll_money_info = findViewById(R.id.ll_money_info);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_distribution_money = (TextView) findViewById(R.id.tv_distribution_money);
        if (choose.equals("A")) {
            tv_distribution_money.setVisibility(View.GONE);
        } else if (choose.equals("B")) {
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
        mPullToRefreshListView = (PullToRefreshExpandableListView) findViewById(android.R.id.list);
        list = mPullToRefreshListView.getRefreshableView();
        // Only pulling down from the top triggers a refresh.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                Log.d(tag, ":::: onRefresh");
                // Clears the same list object the adapter holds before reloading and redraws it.
                // When not logged in nothing is requested and the refresh completes at once.
                if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
                    if (shopingcart_list != null)
                        shopingcart_list.clear();
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    if (MyApplication.getInstance().isLoginSuccess()) {
                        getFindShoppingCart(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult()
                                .getUserId());
                    } else {
                        mPullToRefreshListView.onRefreshComplete();
                    }
                }
            }
        });
        // Add an end-of-list listener
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Log.v(tag, "End of List!");
            }
        });
        // Tapping a shop header opens that shop's goods list, with a MerchantBean built from the
        // group's shop id and name. Returning true marks the click as handled, so the tap neither
        // collapses nor expands the group, and groups keep the expanded state they get after
        // loading.
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                ShoppingCartResult myPackgeBean = mAdapter.getGroup(groupPosition);
                MerchantBean companyBean = new MerchantBean();
                companyBean.setShopId(myPackgeBean.getShopId());
                companyBean.setName(myPackgeBean.getShopName());
                Intent intent = new Intent(NewMyPackageActivity.this, GoodsListActivityNew.class);
                intent.putExtra("intent_obj", companyBean);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
                return true;
            }
        });
    }

    /**
     * Rows show the no_product_s drawable while loading, for an empty URI and when loading fails.
     * Images are cached in memory and on disk, scaled exactly to the view and decoded as RGB_565,
     * which uses two bytes per pixel.
     */
    private void initImageLoaderOptions() {
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.no_product_s)
                .showImageForEmptyUri(R.drawable.no_product_s).showImageOnFail(R.drawable.no_product_s)
                .resetViewBeforeLoading().cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300))
                .displayer(new SimpleBitmapDisplayer()).build();
    }

    /**
     * cb_all uses a click listener rather than a checked-change listener, so changeAllState can
     * set it from code without triggering selectAll.
     */
    private void initEvent() {

        cb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll(cb_all.isChecked());
            }
        });
        // The same button starts checkout or deletes the selected products, depending on isDel.
        btn_balance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isDel) {
                    if (shopingcart_list == null) return;
                    // data() gives one OrderManagerBean per selected shop, holding only that
                    // shop's selected products.
                    orderSet = new OrderSetBean();
                    mOrderManager_list = data();
                    orderSet.setOrderList(mOrderManager_list);
                    int count = 0;
                    // count counts unselected shops, so the checkout stops only when no shop is
                    // selected.
                    for (int i = 0; i < shopingcart_list.size(); i++) {
                        if (!shopingcart_list.get(i).isSelect()) {
                            count++;
                        }
                    }
                    // Example: with three shops of which two are unselected, count is 2, not 3, so
                    // checkout goes on.
                    if (count == shopingcart_list.size()) {
                        Toast.makeText(NewMyPackageActivity.this, "请选择商品", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Validation is sent first with placeholder shipping values in every field. An
                    // address-book reply can later fill in real values and send validation again
                    // with the same orderSet.
                    shippingBean.setAddress("无");
                    shippingBean.setName1("无");
                    shippingBean.setName2("无");
                    shippingBean.setName3("无");
                    shippingBean.setPhone("无");
                    shippingBean.setConsignee("无");
                    orderSet.setShipping(shippingBean);
                    // jiaGeYanSuan raises isContinue before sending, so its ComValidation reply is
                    // accepted; the loading overlay stays until a reply branch or a row bind hides
                    // it.
                    jiaGeYanSuan(orderSet);
                    load_layout.setVisibility(View.VISIBLE);
                } else {
                    // Delete mode asks for confirmation, then sends the ids of every selected
                    // product in a single RemoveShoppingCart request. A successful reply reloads
                    // the whole cart.
                    MTool.showAlertDialog(NewMyPackageActivity.this, "温馨提示", "确定要删除选中项吗", new RespCallback() {

                        @Override
                        public void onFinished(Object object) {
                            // Counts selected products across all shops; with none selected, the
                            // user is asked to pick products first and nothing is sent.
                            if (getSelectedCount() > 0) {
                                CommPacket commPacket = new CommPacket();
                                List<String> productIds = new ArrayList<String>();
                                for (int i = 0; i < listProductBean().size(); i++) {
                                    productIds.add(listProductBean().get(i).getProductId());
                                }
                                RemoveProductParam removeproductparam = new RemoveProductParam();
                                removeproductparam.setUserId(MyApplication.getInstance().getCacheBean().getLoginResult()
                                        .getMemberResult().getUserId());
                                removeproductparam.setProductIds(productIds);
                                // Stored in the Dialog field and cancelable; the remove reply
                                // dismisses it on success.
                                Dialog = ProgressDialog.show(NewMyPackageActivity.this, "请等待", "加载中，请等待...", true, true);

                                // The parameters are serialized to JSON and stored as a string
                                // inside the CommPacket, which is then serialized again. Every
                                // request in this screen uses this double wrapping.
                                commPacket.setSvcCont(new Gson().toJson(removeproductparam));
                                String jsonString = new Gson().toJson(commPacket);
                                RemoveProduct(jsonString);
                            } else {
                                Toast.makeText(NewMyPackageActivity.this, "请选择您将要删除的商品", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Sends the OrderSetBean as a ComValidation request. isContinue is raised before preprocessing
     * starts, so the matching broadcast is accepted; the first reply or onPause clears it. Failure
     * type 101 shows the network_conn_failed text and 102 the xmpp_login_failed text; any other
     * type shows nothing.
     */
    private void jiaGeYanSuan(final OrderSetBean orderSetBean) {
        isContinue = true;
        PreProccessListener mPreProccessListener = new PreProccessListener() {

            @Override
            public void preProccessDone() {
                CommPacket commPacket = new CommPacket();
                commPacket.setSvcCont(new Gson().toJson(orderSetBean));
                Log.e("-------", new Gson().toJson(commPacket));
                NotificationService.getmXMPPManager().requestServerData(new Gson().toJson(commPacket), "ComValidation");
            }

            @Override
            public void preProccessFailed(int failType) {
                switch (failType) {
                    case 101:
                        Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(this, mPreProccessListener);

    }

    /**
     * Walks the shops in list order. Each selected shop yields one OrderManagerBean with only its
     * selected products, so a selected shop with nothing selected gets an empty item list.
     * Quantity, product id, member id and shop id are parsed with Integer.valueOf, so a
     * non-numeric value throws NumberFormatException into the click handler. count sums quantities
     * per shop: items with quantities "2" and "3" give productCount 5, and count is reset before
     * the next shop.
     */
    private List<OrderManagerBean> data() {
        mOrderManager_list = new ArrayList<OrderManagerBean>();
        int count = 0;
        for (int i = 0; i < shopingcart_list.size(); i++) {
            if (shopingcart_list.get(i).isSelect()) {
                List<OrderItemBean> mList = new ArrayList<OrderItemBean>();
                for (int j = 0; j < shopingcart_list.get(i).getProducts().size(); j++) {
                    if (shopingcart_list.get(i).getProducts().get(j).isSelectForProduct()) {
                        OrderItemBean mOrderItemBean = new OrderItemBean();
                        mOrderItemBean.setFullName(shopingcart_list.get(i).getProducts().get(j).getFull_name());
                        // BigDecimal.valueOf(double) goes through the double's shortest decimal
                        // string, so 15.0 becomes 15.0 rather than its full binary expansion.
                        mOrderItemBean.setPrice(BigDecimal.valueOf(shopingcart_list.get(i).getProducts().get(j).getPrice()
                                .doubleValue()));
                        mOrderItemBean.setQuantity(Integer.valueOf(shopingcart_list.get(i).getProducts().get(j).getNum()));
                        mOrderItemBean.setProduct(Integer.valueOf(shopingcart_list.get(i).getProducts().get(j).getProductId()));
                        mOrderItemBean.setImageAddress(shopingcart_list.get(i).getProducts().get(j).getImage());
                        count = count + Integer.valueOf(shopingcart_list.get(i).getProducts().get(j).getNum());

                        mList.add(mOrderItemBean);
                    }
                }
                OrderManagerBean managerBean = new OrderManagerBean();
                managerBean.setMemberId(Integer.valueOf(MyApplication.getInstance().getCacheBean().getLoginResult()
                        .getMemberResult().getUserId()));
                // Order type "0" and business id 1 are the same for every shop.
                managerBean.setOrderType("0");
                managerBean.setCompanyName(shopingcart_list.get(i).getShopName());
                managerBean.setCompanyId(Integer.valueOf(shopingcart_list.get(i).getShopId()));
                managerBean.setProductCount(count);
                managerBean.setBusinessId(1);
                managerBean.setOrderItemList(mList);
                mOrderManager_list.add(managerBean);
                count = 0;
            }

        }
        return mOrderManager_list;
    }

    /**
     * Counts selected products across all shops, skipping null shops, null or empty product lists
     * and null products; a null or empty cart gives 0. Shop-level select flags are not consulted.
     */
    private int getSelectedCount() {
        int count = 0;
        if (shopingcart_list != null && shopingcart_list.size() > 0) {
            for (ShoppingCartResult sr : shopingcart_list) {
                if (sr != null) {
                    if (sr.getProducts() != null && sr.getProducts().size() > 0) {
                        for (ProductBean p : sr.getProducts()) {
                            if (p != null) {
                                if (p.isSelectForProduct())
                                    count++;
                            }
                        }
                    }
                }
            }
        }

        return count;
    }

    /**
     * Same walk as getSelectedCount, but collects the selected products themselves, in shop order
     * and then product order.
     */
    private List<ProductBean> listProductBean() {
        List<ProductBean> aProductBeanList = new ArrayList<ProductBean>();
        if (shopingcart_list != null && shopingcart_list.size() > 0) {
            for (ShoppingCartResult sr : shopingcart_list) {
                if (sr != null) {
                    if (sr.getProducts() != null && sr.getProducts().size() > 0) {
                        for (ProductBean p : sr.getProducts()) {
                            if (p != null) {
                                if (p.isSelectForProduct())
                                    aProductBeanList.add(p);
                            }
                        }
                    }
                }
            }
        }
        return aProductBeanList;
    }



    /**
     * Wires the cancel and next buttons of the delivery popup; bt_cancel and bt_next must be bound
     * before this is called. Next works in two steps once isFeliveryInfo passes. While tv_price is
     * empty it sends a price check, and a successful reply fills tv_price. Once tv_price is
     * filled, a confirmation submits the order through addOrderForm.
     */
    private void popListener() {

        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
            }
        });
        bt_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isFeliveryInfo()) {
                    if (!TextUtils.isEmpty(tv_price.getText().toString().trim())) {
                        MTool.showAlertDialog(NewMyPackageActivity.this, "温馨提示", "确认提交订单？", new RespCallback() {

                            @Override
                            public void onFinished(Object object) {
                                // 提交订单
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

    /**
     * Reloads the cart on every resume for a signed-in user, so returning from the detail or order
     * screens shows current data. norefresh suppresses exactly one reload and is cleared here.
     */
    @Override
    public void onResume() {
        super.onResume();
        isContent = true;
        if (!norefresh) {
            if (MyApplication.getInstance().isLoginSuccess()) {
                getFindShoppingCart(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult()
                        .getUserId());
            }
        } else {
            norefresh = false;
        }

    }

    /**
     * Fills the list with generated data instead of a server reply: two shops with ids "0" and
     * "1", each holding four products at 15.0 with quantity "1", all selected. After the adapter
     * is set and both groups are expanded, the redraw's showBalance gives 8 × 15.0 = 120.0.
     */
    private void refreshListData() {
        shopingcart_list = new ArrayList<ShoppingCartResult>();
        if (shopingcart_list != null)
            shopingcart_list.clear();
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
                gb.setNum(String.valueOf(1));
                gb.setSelectForProduct(true);
                tmp.add(gb);
            }
            sb.setProducts(tmp);
            shopingcart_list.add(sb);
        }
        if (load_layout != null) {
            load_layout.setVisibility(View.GONE);
        }
        mAdapter = new MyExpandableListAdapter(NewMyPackageActivity.this, shopingcart_list);
        list.setAdapter(mAdapter);
        list.setGroupIndicator(null);
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            list.expandGroup(i);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Caches a product row's views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        View favoriteItemLayout;
        View ll_layout;
        CheckBox goods_check;
         LinearLayout ll_edit;
        ImageView imageView1;

         TextView shuliang;
        TextView goods_name;
        TextView now_price;
        TextView edt_num;
        TextView change_prompt;
    }

    /**
     * Same caching for shop header rows; getGroupView stores it as the tag after binding.
     */
    private static class GroupViewHolder {
        CheckBox store_check;
        TextView shopping_name;
        View view_layout;
    }

    /**
     * Adapter.
     */
    private class MyExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * The same list object the activity holds. The adapter reads and changes its select flags
         * directly.
         */
        private List<ShoppingCartResult> shopingcart_list;
        /**
         * The owning activity, used for changeAllState after each redraw and for the quantity
         * dialog.
         */
        private NewMyPackageActivity mContext;
        LayoutInflater layoutInflater;
        /**
         * Number of selected shops, recomputed in notifyDataSetChanged and compared there with the
         * shop count.
         */
        private int select_count;
        /**
         * Product ids flagged by a server reply; getChildView checks each row against them to
         * decide on highlighting.
         */
        private List<String> idList;

        private List<OrderItem> proList;
        /**
         * Maps a flagged product id to a quantity string: the OrderItem quantity after a price
         * check, or the stock after a validation error. A row whose own quantity equals this value
         * is drawn without the highlight.
         */
        private Map<String, String> numlist = new HashMap<String, String>();
        /**
         * Status that produced the current flags; only "2" shows the stock prompt on flagged rows.
         */
        private String type = null;

        /**
         * Marks every shop and product selected, writing into the shared list, so each freshly
         * loaded cart starts fully selected whatever flags came in the reply. Every shop needs a
         * non-null product list, or the inner loop throws.
         */
        MyExpandableListAdapter(NewMyPackageActivity context, List<ShoppingCartResult> shopingcart_list) {
            this.shopingcart_list = shopingcart_list;
            this.mContext = context;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            proList = new ArrayList<OrderItem>();
            idList = new ArrayList<String>();
            for (int i = 0; i < shopingcart_list.size(); i++) {
                shopingcart_list.get(i).setSelect(true);
                for (int j = 0; j < shopingcart_list.get(i).getProducts().size(); j++) {
                    shopingcart_list.get(i).getProducts().get(j).setSelectForProduct(true);
                }
            }
        }

        public List<OrderItem> getProList() {
            return proList;
        }

        /**
         * Replaces the flags with those from a price-check or order reply; GetList rebuilds idList
         * and numlist from them. Callers redraw afterwards.
         */
        public void setProList(String type, List<OrderItem> list) {
            this.type = type;
            this.proList = list;
            GetList();
        }

        /**
         * Both lookups are cleared first, so a null or empty list removes every flag. A product id
         * that appears twice is added to idList twice, and numlist keeps the later quantity.
         */
        private void GetList() {
            idList.clear();
            numlist.clear();
            if (proList != null && proList.size() > 0) {
                for (OrderItem productExistsBean : proList) {
                    idList.add(productExistsBean.getProduct());
                    numlist.put(productExistsBean.getProduct(), productExistsBean.getQuantity());
                }
            }
        }

        private List<OrderProductBean> orderProductBeans;

        /**
         * Same as setProList, for validation errors: the lookups are keyed by the numeric id as a
         * string and hold the stock as text.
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
                    // The stock is stored as text, so getChildView can compare it with the row's
                    // quantity string.
                    numlist.put(String.valueOf(productExistsBean.getId()), String.valueOf(productExistsBean.getStock()));
                }
            }
        }

        @Override
        public ProductBean getChild(int groupPosition, int childPosition) {
            return shopingcart_list.get(groupPosition).getProducts().get(childPosition);
        }

        /**
         * Ids are the positions within the group.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return shopingcart_list.get(groupPosition).getProducts().size();
        }

        /**
         * Binds one product row, reusing the cached holder when the view is recycled. Flagged rows
         * get a red box, plus a stock prompt when type is "2". A row whose quantity equals its
         * flagged value is cleared back to a transparent background with no prompt. The checkbox,
         * the quantity editor and the row itself each get fresh listeners that capture this row's
         * group and child positions.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = (LinearLayout) layoutInflater.inflate(R.layout.my_package_item1, null);
                holder = new ViewHolder();
                holder.favoriteItemLayout = convertView.findViewById(R.id.favorite_item_layout);
                holder.ll_layout = convertView.findViewById(R.id.ll_layout);
                holder.goods_check = (CheckBox) convertView.findViewById(R.id.goods_check);
                holder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
                holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.shuliang = (TextView) convertView.findViewById(R.id.shuliang);
                holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
                holder.now_price = (TextView) convertView.findViewById(R.id.now_price);
                holder.edt_num = (TextView) convertView.findViewById(R.id.edt_num);
                holder.change_prompt = (TextView) convertView.findViewById(R.id.change_prompt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Binding any product row hides the loading overlay.
            if (load_layout != null) {
                load_layout.setVisibility(View.GONE);
            }
            // Example: numlist maps "12" to "5" and type is "2". Product "12" with quantity "7"
            // gets the red box and a prompt that shows 5. With quantity "5", the check further
            // down clears the highlight.
            if (idList != null && idList.size() > 0 && idList.contains(getChild(groupPosition, childPosition).getProductId())) {
                if (numlist.get(getChild(groupPosition, childPosition).getProductId()) != null) {
                    if ("2".equals(type)) {
                        holder.change_prompt.setVisibility(View.VISIBLE);
                        holder.change_prompt.setText("商品最大库存为:"
                                + numlist.get(getChild(groupPosition, childPosition).getProductId()) + "!请修改");

                    }
                    holder.favoriteItemLayout.setBackgroundResource(R.drawable.red_box);

                }
            }

            // Edit mode swaps the count line for the quantity editor and shows the current
            // quantity in it.
            if(isCanEdit){
                holder.ll_edit.setVisibility(View.VISIBLE);
                holder.ll_layout.setVisibility(View.GONE);
                holder.edt_num.setText(getChild(groupPosition, childPosition).getNum());
            }else{
                holder.ll_layout.setVisibility(View.VISIBLE);
                holder.ll_edit.setVisibility(View.GONE);
            }
            holder.goods_name.setText(getChild(groupPosition, childPosition).getFull_name());
            holder.now_price.setText("￥" + getChild(groupPosition, childPosition).getPrice());
            holder.shuliang.setText("X"+getChild(groupPosition, childPosition).getNum());

            if (numlist.get(getChild(groupPosition, childPosition).getProductId()) != null) {
                if (numlist.get(getChild(groupPosition, childPosition).getProductId()).equals(
                        getChild(groupPosition, childPosition).getNum())) {
                    holder.change_prompt.setVisibility(View.GONE);
                    holder.favoriteItemLayout.setBackgroundResource(android.R.color.transparent);

                }
            }
            // An image loads only when a loader exists and the URL is non-empty and does not end
            // with the text "null"; otherwise the row keeps whatever its image view already shows.
            if (!TextUtils.isEmpty(getChild(groupPosition, childPosition).getImage())) {
                if (specitalImageLoader != null) {
                    if (!getChild(groupPosition, childPosition).getImage().endsWith("null")) {
                        specitalImageLoader.displayImage(getChild(groupPosition, childPosition).getImage(),
                                holder.imageView1, options);
                    }
                }
            }
            // The checkbox is set from the model on every bind. Its click listener writes the
            // user's choice back and recomputes the shop flag.
            holder.goods_check.setChecked(getChild(groupPosition, childPosition).isSelectForProduct());

            holder.goods_check.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    changeSelectedGoodsState(groupPosition, childPosition, cb.isChecked());

                }

            });
            // Opens the quantity dialog. The chosen value is written into the product before the
            // UpdateShoppingCart request is sent, so the reply's redraw already shows it and
            // recomputes the total. The dialog text is parsed with Integer.valueOf for the
            // request.
            holder.ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCustomAlertDialog(mContext, getChild(groupPosition, childPosition), new RespCallback() {

                        @Override
                        public void onFinished(Object object) {
                            CommPacket commPacket = new CommPacket();
                            getChild(groupPosition, childPosition).setNum((String) object);
                            ShoppingCartParam ub = new ShoppingCartParam();
                            ub.setUserId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult()
                                    .getUserId());
                            ub.setProductId(getChild(groupPosition, childPosition).getProductId());
                            ub.setNum(Integer.valueOf((String) object));
                            Dialog = ProgressDialog.show(NewMyPackageActivity.this, "", "请等待...", true, true);

                            commPacket.setSvcCont(new Gson().toJson(ub));
                            String jsonString = new Gson().toJson(commPacket);
                            ModifyProductNumForShoppingCart(jsonString);
                        }
                    });
                }
            });

            // Opens GoodsDetailsActivity for choose "A" or BGoodsDetailsActivity for "B", passing
            // the product and a MerchantBean with the shop's id, name and mobile. Exceptions while
            // filling the extras are printed, and startActivity runs anyway.
            holder.favoriteItemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = null;
                    if (choose.equals("A")) {
                        intent = new Intent(NewMyPackageActivity.this, GoodsDetailsActivity.class);
                    } else if (choose.equals("B")) {
                        intent = new Intent(NewMyPackageActivity.this, BGoodsDetailsActivity.class);
                    }
                    try {
                        MerchantBean mCompanyBean = new MerchantBean();
                        mCompanyBean.setShopId(getGroup(groupPosition).getShopId());
                        mCompanyBean.setName(getGroup(groupPosition).getShopName());
                        mCompanyBean.setTel(getGroup(groupPosition).getMobile());
                        intent.putExtra("intent_obj_GoodsDetails", getChild(groupPosition, childPosition));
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

        /**
         * Binds a shop header. Only group 0 hides view_layout. New headers get a fresh holder, and
         * recycled ones read it back from the tag set at the end of this method.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            GroupViewHolder groupholder = null;
            if (convertView == null) {
                convertView = (LinearLayout) layoutInflater.inflate(R.layout.my_package_item0, null);
                groupholder = new GroupViewHolder();
                groupholder.view_layout = convertView.findViewById(R.id.view_layout);
                groupholder.store_check = (CheckBox) convertView.findViewById(R.id.store_check);
                groupholder.shopping_name = (TextView) convertView.findViewById(R.id.shopping_name);
            } else {
                groupholder = (GroupViewHolder) convertView.getTag();
            }
            if (groupPosition == 0) {
                groupholder.view_layout.setVisibility(View.GONE);
            }

            // The shop checkbox shows the model flag, and its click listener applies the new state
            // to every product of the shop.
            groupholder.store_check.setChecked(getGroup(groupPosition).isSelect());

            groupholder.store_check.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    changeSelectedShopState(groupPosition, cb.isChecked());
                }
            });

            groupholder.shopping_name.setText(shopingcart_list.get(groupPosition).getShopName());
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

        /**
         * Every redraw goes through here. The count of selected shops is taken before the base
         * notification, then the select-all box is checked only when every shop is selected.
         * Example: three shops with two selected give 2 ≠ 3, so the box is cleared. A null or
         * empty list hides the edit item and the cart layout and shows the empty text. showBalance
         * then recomputes the total, so any selection change updates the money line.
         */
        @Override
        public void notifyDataSetChanged() {
            if (shopingcart_list != null && shopingcart_list.size() > 0) {
                select_count = 0;
                for (ShoppingCartResult sr : shopingcart_list) {
                    if (sr.isSelect())
                        select_count++;
                }
            }
            super.notifyDataSetChanged();

            if (shopingcart_list != null && shopingcart_list.size() > 0) {
                if (select_count == shopingcart_list.size()) {
                    mContext.changeAllState(true);
                } else {
                    mContext.changeAllState(false);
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

        /**
         * Applies the shop checkbox to the shop and to every product in it, then redraws, which
         * also updates the select-all box and the total.
         */
        private void changeSelectedShopState(int groupPosition, boolean shopstate) {
            if (shopingcart_list.get(groupPosition) != null) {
                ShoppingCartResult sb = shopingcart_list.get(groupPosition);
                sb.setSelect(shopstate);
                for (int i = 0; i < sb.getProducts().size(); i++) {
                    sb.getProducts().get(i).setSelectForProduct(shopstate);
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Sets one product, then counts the shop's unselected products. The shop becomes
         * unselected only when all of them are unselected; a single selected product keeps it
         * selected. Example: three products with two unchecked give 2 ≠ 3, so the shop stays
         * selected.
         */
        private void changeSelectedGoodsState(int groupPosition, int childPosition, boolean b) {
            getChild(groupPosition, childPosition).setSelectForProduct(b);
            int count = 0;
            for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                if (!getChild(groupPosition, i).isSelectForProduct()) count++;
            }

            if (count == getChildrenCount(groupPosition)) {
                getGroup(groupPosition).setSelect(false);
            } else {
                getGroup(groupPosition).setSelect(true);
            }

            notifyDataSetChanged();
        }

        /**
         * Removes the whole shop when it is selected, otherwise only the given product, then
         * redraws.
         */
        public void remove(int groupPosition, int childPosition) {
            if (shopingcart_list.get(groupPosition).isSelect())
                shopingcart_list.remove(groupPosition);
            else
                shopingcart_list.get(groupPosition).getProducts().remove(childPosition);

            notifyDataSetChanged();
        }
    }

    /**
     * Dialog for editing the purchase quantity of a product.
     *
     * @param context
     * @param ab
     * @param callback receives the entered quantity
     */

    public void showCustomAlertDialog(final Context context, final ProductBean ab, final RespCallback callback) {

        // Builds a title-less dialog preloaded with the product's quantity; the minus and plus
        // areas step the value, and the callback receives it only when the value is at least 1.
        // Exceptions during setup are caught and printed.
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.editviewdialog, null);
            final EditText edt_num = (EditText) dialogView.findViewById(R.id.edt_num);
            RelativeLayout rl_minus_sign = (RelativeLayout) dialogView.findViewById(R.id.rl_minus_sign);
            RelativeLayout rl_plus = (RelativeLayout) dialogView.findViewById(R.id.rl_plus);
            Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
            Button btnSure = (Button) dialogView.findViewById(R.id.btnSure);
            edt_num.setText(ab.getNum());
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            dialog.show();
            // 减法
            rl_minus_sign.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(edt_num.getText().toString())) {
                        Toast.makeText(context, "购买数量不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // Example: "3" becomes "2". Going down from "1" reaches 0, which is reset
                        // to "1" with a warning, so this button never takes the field below 1.
                        int count = Integer.valueOf(edt_num.getText().toString().trim());
                        count--;
                        if (count == 0) {
                            edt_num.setText("1");
                            Toast.makeText(context, "购买数量不能为零", Toast.LENGTH_SHORT).show();
                        } else {
                            edt_num.setText(String.valueOf(count));
                        }
                    }
                }
            });
            // 加法
            rl_plus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Plus on an empty field starts at "1"; otherwise the field goes up by one.
                    if (TextUtils.isEmpty(edt_num.getText().toString())) {
                        edt_num.setText("1");
                    } else {
                        int count = Integer.valueOf(edt_num.getText().toString().trim());
                        count++;
                        edt_num.setText(String.valueOf(count));
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        // The keyboard is closed before the dialog is dismissed.
                        MTool.closeKeyboard(context, edt_num.getWindowToken());
                        dialog.dismiss();
                    }
                }
            });

            btnSure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(edt_num.getText().toString().trim())) {
                        // The trimmed text is parsed for the check, and the callback receives the
                        // field's text as it stands.
                        if (Integer.valueOf(edt_num.getText().toString().trim()) >= 1) {
                            try {
                                MTool.Close_Keyboard(context);
                                if (dialog != null)
                                    dialog.dismiss();
                                if (callback != null)
                                    callback.onFinished(edt_num.getText().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Toast.makeText(NewMyPackageActivity.this, "购买数量不能为零", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        // An empty field is reset to "1" with a warning, and the dialog stays
                        // open.
                        edt_num.setText("1");
                        Toast.makeText(NewMyPackageActivity.this, "购买数量不能为空", Toast.LENGTH_SHORT).show();

                    }
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Clearing isContinue drops any validation reply that arrives after the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        Log.i(tag, "onPause");
        isContent = false;
        isContinue = false;
        super.onPause();
    }

    /**
     * The adapter calls this after each redraw. Setting the checkbox from code does not fire its
     * click listener, so selectAll is not triggered.
     */
    public void changeAllState(boolean state) {
        if (cb_all != null) {
            cb_all.setChecked(state);
        }
    }

    /**
     * Reads the checkbox itself rather than flag; the two agree when the call comes from the
     * checkbox's click listener. Every shop and product is set to that state, and the adapter
     * redraws, which syncs the box and the total. showBalance then runs again, and with no adapter
     * it sets the total to 0.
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
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }

        } else {
            if (shopingcart_list != null && shopingcart_list.size() > 0) {
                for (ShoppingCartResult bean : shopingcart_list) {
                    bean.setSelect(false);
                    for (ProductBean gb : bean.getProducts()) {
                        gb.setSelectForProduct(false);
                    }
                }
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        }
        showBalance();
    }

    /**
     * Sums price × quantity over the selected products of every group, rounding to cents after
     * each addition. Example: 12.345 becomes Math.round(1234.5) = 1235, so 12.35. Products at 15.0
     * × "2" and 9.9 × "1" give 30.0, then 39.9. The quantity is parsed with Integer.valueOf, so a
     * non-numeric value throws. In edit mode the text is left as it was.
     */
    public void showBalance() {
        money = 0.00;
        for (int i = 0; mAdapter != null && i < mAdapter.getGroupCount(); i++) {
            for (int j = 0; j < mAdapter.getChildrenCount(i); j++) {
                ProductBean gb = mAdapter.getChild(i, j);
                if (gb != null) {
                    if (gb.isSelectForProduct()) {
                        money += Double.valueOf(gb.getPrice().doubleValue()) * Integer.valueOf(gb.getNum());
                        money = Math.round(money * 100) / 100.0;
                    }
                }
            }
        }
        if(!isCanEdit)
        tv_money.setText(getString(R.string.cart_all_money, money));
    }
    /*
        * 查询默认收货地址
        */
    private void FindAdd() {
        // Requests the member's default address by sending an AreaBook that holds only the member
        // id and the default flag, under the request name FindAddress.
        PreProccessListener mPreProccessListener = new PreProccessListener() {

            @Override
            public void preProccessDone() {
                CommPacket commPacket = new CommPacket();
                AreaBook ab = new AreaBook();
                ab.setMemberId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
                ab.setIsDefault(true);
                commPacket.setSvcCont(new Gson().toJson(ab));
                NotificationService.getmXMPPManager().requestServerData(new Gson().toJson(commPacket), "FindAddress");
            }

            @Override
            public void preProccessFailed(int failType) {
                switch (failType) {
                    case 101:
                        Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(NewMyPackageActivity.this, mPreProccessListener);

    }

    /**
     * Submits the order as AddOrderParent using the field mOrderParent, whose total price was
     * stored by the successful price check. Its order list, member id and distribution are rebuilt
     * from the current selection just before sending. The JSON is built before preprocessing
     * starts, so later selection changes do not alter a pending request.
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
                NotificationService.getmXMPPManager().requestServerData(jsonString, "AddOrderParent");
            }

            @Override
            public void preProccessFailed(int failType) {
                switch (failType) {
                    case 101:
                        Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        // Failure type 102 shows the xlistview_footer_hint_ready text here, as in
                        // the other cart requests below.
                        Toast.makeText(getApplicationContext(), R.string.xlistview_footer_hint_ready, Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(getApplicationContext(), mPreProccessListener);
    }

    /**
     * Builds one order per shop for its selected delivery items, plus one separate order for each
     * selected pick-up item. Example: a shop with selected A and B (pOrS "1") and C (pOrS "2")
     * gives a shop order with psflag "1" holding A and B, and an order with psflag "2" holding C.
     * All pick-up orders are appended after all shop orders. selectedArea is read for every shop
     * that has products.
     */
    private List<Order> listOrder() {
        List<Order> aOrderList = new ArrayList<Order>();
        List<Order> aOrderList1 = new ArrayList<Order>();

        if (shopingcart_list != null && shopingcart_list.size() > 0) {
            for (int i = 0; i < shopingcart_list.size(); i++) {

                Order aOrder = new Order();
                if (shopingcart_list.get(i) != null && shopingcart_list.get(i).getProducts() != null
                        && shopingcart_list.get(i).getProducts().size() > 0) {
                    // 用户编号
                    aOrder.setMember(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult()
                            .getUserId());
                    // 公司编号
                    aOrder.setCompany_id(shopingcart_list.get(i).getShopId());
                    // 地址编号
                    aOrder.setArea(selectedArea.getAreaId2());
                    // 订单状态
                    aOrder.setOrder_status("1");
                    // 联系人
                    aOrder.setConsignee(selectedArea.getName());
                    // 电话
                    aOrder.setPhone(selectedArea.getPhone());
                    // 地址
                    aOrder.setAddress(selectedArea.getName1() + selectedArea.getName2() + selectedArea.getName3()
                            + selectedArea.getAddr());
                    // 地区名称
                    aOrder.setArea_name(selectedArea.getName2());
                    // 配送方式
                    aOrder.setPsflag("1");
                    // Delivery items of this shop, those with pOrS "1", are gathered into the
                    // shop's own order.
                    List<OrderItem> aListOrderItem = new ArrayList<OrderItem>();
                    for (ProductBean p : shopingcart_list.get(i).getProducts()) {
                        if (p != null) {
                            // Unselected products and products with an empty pOrS end up in no
                            // order; values other than "1" and "2" are left out too.
                            if (p.isSelectForProduct() && !TextUtils.isEmpty(p.getpOrS())) {
                                if (p.getpOrS().equals("1")) {
                                    // 配送商品入列中
                                    OrderItem aOrderItem = new OrderItem();
                                    aOrderItem.setQuantity(p.getNum());
                                    aOrderItem.setProduct(p.getProductId());
                                    aOrderItem.setPrice(p.getPrice() + "");
                                    aOrderItem.setName(p.getName());
                                    aListOrderItem.add(aOrderItem);
                                } else if (p.getpOrS().equals("2")) {
                                    // 自取
                                    Order o1 = new Order();
                                    // 用户编号
                                    o1.setMember(MyApplication.getInstance().getCacheBean().getLoginResult()
                                            .getMemberResult().getUserId());
                                    // 公司编号
                                    o1.setCompany_id(shopingcart_list.get(i).getShopId());
                                    // 地址编号
                                    o1.setArea(selectedArea.getAreaId2());
                                    // 订单状态
                                    o1.setOrder_status("1");
                                    // 联系人
                                    o1.setConsignee(selectedArea.getName());
                                    // 电话
                                    o1.setPhone(selectedArea.getPhone());
                                    // 地址
                                    o1.setAddress(selectedArea.getName1() + selectedArea.getName2()
                                            + selectedArea.getName3() + selectedArea.getAddr());
                                    // 地区名称
                                    o1.setArea_name(selectedArea.getName2());
                                    // 配送方式
                                    o1.setPsflag("2");
                                    // Each pick-up item gets its own order with psflag "2" and a
                                    // single item, built with the same member, company and address
                                    // fields as the shop order.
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
                    }
                    // A shop with no delivery items leaves its order's list unset, so the check
                    // below leaves that shop order out even when the shop has pick-up items.
                    if (aListOrderItem.size() > 0)
                        aOrder.setList(aListOrderItem);
                }
                if (aOrder.getCompany_id() != null && aOrder.getList() != null)
                    aOrderList.add(aOrder);
            }
        }
        if (aOrderList1 != null && aOrderList1.size() > 0)
            aOrderList.addAll(aOrderList1);
        return aOrderList;
    }

    /**
     * 价格验签
     */
    private void pricechecking() {

        // A local OrderParent is built here, so the field that addOrderForm sends is not changed
        // by this call; the reply branch stores the confirmed total on the field.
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
                NotificationService.getmXMPPManager().requestServerData(jsonString, "BuyerPriceChecking");
            }

            @Override
            public void preProccessFailed(int failType) {
                switch (failType) {
                    case 101:
                        Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(getApplicationContext(), R.string.xlistview_footer_hint_ready, Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(getApplicationContext(), mPreProccessListener);
    }

    /**
     * 获取购物车
     */

    private void getFindShoppingCart(final String str) {
        // The user id string itself is the service content, not a JSON object. A failed preprocess
        // ends the pull-to-refresh spinner at once; for a sent request the reply branch ends it.
        PreProccessListener mPreProccessListener = new PreProccessListener() {

            @Override
            public void preProccessDone() {

                CommPacket aCommPacket = new CommPacket();
                aCommPacket.setSvcCont(str);
                String jsonString = new Gson().toJson(aCommPacket);
                NotificationService.getmXMPPManager().requestServerData(jsonString, "FindBuyShoppingCart");
            }

            @Override
            public void preProccessFailed(int failType) {
                mPullToRefreshListView.onRefreshComplete();
                switch (failType) {
                    case 101:
                        Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(getApplicationContext(), R.string.xlistview_footer_hint_ready, Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(getApplicationContext(), mPreProccessListener);

    }

    /**
     * 修改购物车商品数量
     */

    private void ModifyProductNumForShoppingCart(final String jsonString) {
        // Sends the prepared JSON as UpdateShoppingCart; the UPDATESHOPPINGCART reply dismisses
        // the progress dialog and redraws.
        PreProccessListener mPreProccessListener = new PreProccessListener() {

            @Override
            public void preProccessDone() {
                NotificationService.getmXMPPManager().requestServerData(jsonString, "UpdateShoppingCart");
            }

            @Override
            public void preProccessFailed(int failType) {
                switch (failType) {
                    case 101:
                        Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(getApplicationContext(), R.string.xlistview_footer_hint_ready, Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(getApplicationContext(), mPreProccessListener);
    }

    /**
     * 删除购物车中商品
     */

    private void RemoveProduct(final String jsonString) {
        // Sends the prepared JSON as RemoveShoppingCart; a successful reply reloads the cart.
        PreProccessListener mPreProccessListener = new PreProccessListener() {

            @Override
            public void preProccessDone() {
                NotificationService.getmXMPPManager().requestServerData(jsonString, "RemoveShoppingCart");
            }

            @Override
            public void preProccessFailed(int failType) {
                switch (failType) {
                    case 101:
                        Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(getApplicationContext(), R.string.xlistview_footer_hint_ready, Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(getApplicationContext(), mPreProccessListener);

    }

    /**
     * Registers the reply receiver once, guarded by the receiver field. On API 33 and above it is
     * registered as not exported, so other apps cannot send to it. Below that, senders must hold
     * TagUtil.REPLY_BROADCAST_PERMISSION. onCreate calls this, and onDestroy unregisters it.
     */
    protected void startReceiver() {
        if (receiver == null) {
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction("com.minelin.cfb.FINDBUYSHOPPINGCART_BACK_ACTION");
            localIntentFilter.addAction("com.minelin.cfb.UPDATESHOPPINGCART_BACK_ACTION");
            localIntentFilter.addAction("com.minelin.cfb.REMOVESHOPPINGCART_BACK_ACTION");
            localIntentFilter.addAction("com.minelin.cfb.BUYERPRICECHECKING_BACK_ACTION");
            localIntentFilter.addAction("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION");
            localIntentFilter.addAction("com.minelin.cfb.ADDORDERPARENT_BACK_ACTION");
            localIntentFilter.addAction("com.minelin.cfb.ComValidation_back_action");
            receiver = new MyReceiver();
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, localIntentFilter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
            }
        }
    }

    /**
     * Unregisters the receiver and prints any exception, such as the one Android throws for a
     * receiver that is not registered. The receiver field keeps its value.
     */
    protected void stopReceiver() {
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private MyReceiver receiver = null;

    public class MyReceiver extends BroadcastReceiver {

        /**
         * Handles every reply in one pass: each action has its own if, and the whole body sits in
         * one try, so a parse error or null reference is printed and the rest of the handling is
         * skipped. Replies share one shape. ResultCode "1" with a bean extra holding a JSON
         * CommPacket means a reply arrived, and isSuccess "1" inside it means success.
         * "SERVER_RESPONSE_ERROR" and any other code lead to two different error toasts.
         */
        @Override
        public void onReceive(Context arg0, Intent intent) {

            Gson gson = new Gson();
            String TAG = "ResultCode";
            String code = intent.getStringExtra(TAG);

            try {
                if ("com.minelin.cfb.FINDBUYSHOPPINGCART_BACK_ACTION".equals(intent.getAction())) {
                    if (load_layout != null) {
                        load_layout.setVisibility(View.GONE);
                    }
                    mPullToRefreshListView.onRefreshComplete();
                    // getSerializableExtra is only used to check that the extra exists; the value
                    // is then read as the JSON string.
                    if ("1".equals(code) && intent.getSerializableExtra("FINDBUYSHOPPINGCART_BEAN") != null) {
                        String data = intent.getStringExtra("FINDBUYSHOPPINGCART_BEAN");
                        if (!TextUtils.isEmpty(data)) {
                            CommPacket commPacket = gson.fromJson(data, CommPacket.class);
                            if ("1".equals(commPacket.getIsSuccess())) {
                                // The field is replaced by the newly parsed list, so the old
                                // adapter's data and its flags are dropped.
                                shopingcart_list = gson.fromJson(commPacket.getSvcCont(),
                                        new TypeToken<List<ShoppingCartResult>>() {
                                        }.getType());
                                if (shopingcart_list != null && shopingcart_list.size() > 0) {
                                    if (menuItem != null) {
                                        menuItem.setVisible(true);
                                    }
                                    shopping_layout.setVisibility(View.VISIBLE);
                                    tv_no_data.setVisibility(View.GONE);

                                    // The new adapter marks everything selected. Each group is
                                    // expanded here because group clicks are consumed and cannot
                                    // expand them.
                                    mAdapter = new MyExpandableListAdapter(NewMyPackageActivity.this, shopingcart_list);
                                    list.setAdapter(mAdapter);
                                    list.setGroupIndicator(null);
                                    for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                                        list.expandGroup(i);
                                    }
                                    // This redraw computes the select-all state and the total for
                                    // the new data.
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    shopping_layout.setVisibility(View.GONE);
                                    tv_no_data.setVisibility(View.VISIBLE);
                                    if (menuItem != null) {
                                        menuItem.setVisible(false);
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(NewMyPackageActivity.this, "-------------", Toast.LENGTH_SHORT).show();
                        }

                    } else if ("SERVER_RESPONSE_ERROR".equals(code)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.server_response_error),
                                Toast.LENGTH_SHORT).show();

                    }
                }

                if ("com.minelin.cfb.BUYERPRICECHECKING_BACK_ACTION".equals(intent.getAction())) {
                    if (load_layout != null) {
                        load_layout.setVisibility(View.GONE);
                    }
                    if ("1".equals(code) && intent.getSerializableExtra("BUYERPRICECHECKING_BEAN") != null) {
                        String data = intent.getStringExtra("BUYERPRICECHECKING_BEAN");
                        if (!TextUtils.isEmpty(data)) {
                            CommPacket commPacket = gson.fromJson(data, CommPacket.class);
                            if ("1".equals(commPacket.getIsSuccess())) {
                                RespPriceCheckingBuy respPriceCheckingBuy = gson.fromJson(commPacket.getSvcCont(),
                                        RespPriceCheckingBuy.class);
                                if (respPriceCheckingBuy != null) {

                                    // Status "1": the product price, the postage (unless
                                    // str_productFlag is "1") and the amount due are shown, and
                                    // bt_next switches to submitting. The address, name, phone and
                                    // remark fields, both delivery-mode buttons and the
                                    // add-address icon are then disabled or hidden.
                                    if ("1".equals(respPriceCheckingBuy.getStatus())) {
                                        ll_price.setVisibility(View.VISIBLE);
                                        // 商品
                                        tv_s_price.setText("商    品: ￥" + respPriceCheckingBuy.getProducdtPrice());
                                        // 运费
                                        if ("1".equals(str_productFlag)) {
                                            tv_y_price.setVisibility(View.GONE);
                                        } else {

                                            tv_y_price.setText("运    费: ￥" + respPriceCheckingBuy.getPostage());
                                        }
                                        tuan.setVisibility(View.GONE);
                                        tv_price.setText("应    付: ￥" + respPriceCheckingBuy.getPrice());// 金额
                                        order.setTotal_amount(respPriceCheckingBuy.getPrice() + "");// 金额
                                        bt_next.setText("提交订单");
                                        et_address.setEnabled(false);// 收货人地址
                                        et_name.setEnabled(false);// 收货人
                                        daodianziqu.setEnabled(false);// 到店自取
                                        addadr.setVisibility(View.GONE);
                                        wuliupeis.setEnabled(false);
                                        et_number.setEnabled(false);
                                        et_remark.setEnabled(false);
                                        // The confirmed total is stored on the field that
                                        // addOrderForm later sends.
                                        mOrderParent.setTotal_price(respPriceCheckingBuy.getPrice());

                                    } else if ("08".equals(respPriceCheckingBuy.getStatus())) {
                                        if (mPopWindow != null)
                                            mPopWindow.dismiss();
                                        // Status "08": the popup closes and the returned items are
                                        // flagged in the list. With type "08" rather than "2",
                                        // flagged rows get only the red box, with no stock prompt.
                                        mAdapter.setProList(respPriceCheckingBuy.getStatus(), respPriceCheckingBuy.getList());
                                        mAdapter.notifyDataSetChanged();
                                    } else if ("06".equals(respPriceCheckingBuy.getStatus())
                                            || "09".equals(respPriceCheckingBuy.getStatus())) {
                                        // Statuses "06" and "09" only ask the user to refresh the
                                        // cart; "11" and any other status also only show a
                                        // message.
                                        Toast.makeText(NewMyPackageActivity.this, "验证失败，请刷新购物车！", Toast.LENGTH_SHORT)
                                                .show();
                                    } else if ("11".equals(respPriceCheckingBuy.getStatus())) {
                                        Toast.makeText(NewMyPackageActivity.this, "对不起，您选择的地区暂不支持物流配送", Toast.LENGTH_SHORT)
                                                .show();
                                    } else {

                                        Toast.makeText(NewMyPackageActivity.this, "系统服务异常", Toast.LENGTH_SHORT).show();
                                    }

                                }

                            }
                        } else {
                            Toast.makeText(NewMyPackageActivity.this, "-------------", Toast.LENGTH_SHORT).show();
                        }

                    } else if ("SERVER_RESPONSE_ERROR".equals(code)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.server_response_error),
                                Toast.LENGTH_SHORT).show();

                    }
                }

                if ("com.minelin.cfb.UPDATESHOPPINGCART_BACK_ACTION".equals(intent.getAction())) {
                    if (load_layout != null) {
                        load_layout.setVisibility(View.GONE);
                    }
                    if ("1".equals(code) && intent.getSerializableExtra("UPDATESHOPPINGCART_BEAN") != null) {
                        String data = intent.getStringExtra("UPDATESHOPPINGCART_BEAN");
                        if (!TextUtils.isEmpty(data)) {
                            CommPacket commPacket = gson.fromJson(data, CommPacket.class);
                            if ("1".equals(commPacket.getIsSuccess())) {
                                // The quantity was already written locally before the request, so
                                // a success only dismisses the progress dialog and redraws to
                                // recompute the total.
                                if (Dialog != null) {
                                    Dialog.dismiss();
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(NewMyPackageActivity.this, "-------------", Toast.LENGTH_SHORT).show();
                        }

                    } else if ("SERVER_RESPONSE_ERROR".equals(code)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.server_response_error),
                                Toast.LENGTH_SHORT).show();

                    }
                }

                // An address-book reply copies the first returned address into shippingBean and
                // sends validation again with it. With no address, the placeholder values are put
                // back and validation still runs. Both paths reuse orderSet from the last checkout
                // click.
                if ("com.cheyou.addareabookquery.back.action".equals(intent.getAction())) {
                    if (load_layout != null) {
                        load_layout.setVisibility(View.GONE);
                    }
                    if ("1".equals(code) && intent.getSerializableExtra("AreaBookQuery") != null) {
                        String data = intent.getStringExtra("AreaBookQuery");
                        if (!TextUtils.isEmpty(data)) {
                            CommPacket commPacket = gson.fromJson(data, CommPacket.class);
                            if ("1".equals(commPacket.getIsSuccess())) {
                                List<AreaBook> sblist = gson.fromJson(commPacket.getSvcCont(),
                                        new TypeToken<List<AreaBook>>() {
                                        }.getType());
                                if (sblist != null && sblist.size() > 0) {
                                    // selectedArea is also what listOrder reads for the consignee,
                                    // phone and address of every order.
                                    selectedArea = sblist.get(0);
                                    shippingBean.setAddress(selectedArea.getAddr());
                                    shippingBean.setName1(selectedArea.getName1());
                                    shippingBean.setName2(selectedArea.getName2());
                                    shippingBean.setName3(selectedArea.getName3());
                                    shippingBean.setPhone(selectedArea.getPhone());
                                    shippingBean.setConsignee(selectedArea.getName());
                                    orderSet.setShipping(shippingBean);
                                    jiaGeYanSuan(orderSet);
                                } else {
                                    shippingBean.setAddress("无");
                                    shippingBean.setName1("无");
                                    shippingBean.setName2("无");
                                    shippingBean.setName3("无");
                                    shippingBean.setPhone("无");
                                    shippingBean.setConsignee("无");
                                    orderSet.setShipping(shippingBean);
                                    jiaGeYanSuan(orderSet);
                                    Log.e("www", "无");
                                }
                            }

                        } else {
                            Toast.makeText(NewMyPackageActivity.this, "-------------", Toast.LENGTH_SHORT).show();
                        }

                    } else if ("SERVER_RESPONSE_ERROR".equals(code)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        shippingBean.setAddress("123");
                        Toast.makeText(getApplicationContext(), getString(R.string.server_response_error),
                                Toast.LENGTH_SHORT).show();

                    }
                }

                if ("com.minelin.cfb.REMOVESHOPPINGCART_BACK_ACTION".equals(intent.getAction())) {
                    // A successful delete reloads the cart and shows the loading overlay, which
                    // the find reply hides again.
                    if ("1".equals(code) && intent.getSerializableExtra("REMOVESHOPPINGCART_BEAN") != null) {
                        String data = intent.getStringExtra("REMOVESHOPPINGCART_BEAN");
                        if (!TextUtils.isEmpty(data)) {
                            CommPacket commPacket = gson.fromJson(data, CommPacket.class);
                            if ("1".equals(commPacket.getIsSuccess())) {
                                if (Dialog != null) {
                                    Dialog.dismiss();
                                }
                                getFindShoppingCart(MyApplication.getInstance().getCacheBean().getLoginResult()
                                        .getMemberResult().getUserId());
                                load_layout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(NewMyPackageActivity.this, "-------------", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("SERVER_RESPONSE_ERROR".equals(code)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.server_response_error),
                                Toast.LENGTH_SHORT).show();

                    }
                }

                if ("com.minelin.cfb.ADDORDERPARENT_BACK_ACTION".equals(intent.getAction())) {
                    if (load_layout != null) {
                        load_layout.setVisibility(View.GONE);
                    }
                    // Only ResultCode "1" is checked here. A missing bean extra yields a null
                    // string, which TextUtils.isEmpty treats as empty, so nothing happens.
                    if ("1".equals(code)) {
                        String data = intent.getStringExtra("ADDORDERPARENT_BEAN");
                        if (!TextUtils.isEmpty(data)) {
                            CommPacket commPacket = gson.fromJson(data, CommPacket.class);
                            if ("1".equals(commPacket.getIsSuccess())) {
                                RespPriceCheckingBuy respPriceCheckingBuy = gson.fromJson(commPacket.getSvcCont(),
                                        RespPriceCheckingBuy.class);
                                // Status "1" opens SureOrderActivity with the whole cart as JSON
                                // and hides the receipt view.
                                if ("1".equals(respPriceCheckingBuy.getStatus())) {
                                    Intent intent1 = new Intent(NewMyPackageActivity.this, SureOrderActivity.class);
                                    intent1.putExtra("intent_ojb_listshoppingcartlist", gson.toJson(shopingcart_list));
                                    startActivity(intent1);
                                    rl_goods_receipt.setVisibility(View.GONE);
                                } else if ("08".equals(respPriceCheckingBuy.getStatus())) {
                                    if (mPopWindow != null)
                                        mPopWindow.dismiss();
                                    mAdapter.setProList(respPriceCheckingBuy.getStatus(), respPriceCheckingBuy.getList());
                                    mAdapter.notifyDataSetChanged();
                                } else if ("06".equals(respPriceCheckingBuy.getStatus())
                                        || "09".equals(respPriceCheckingBuy.getStatus())) {
                                    // Statuses "06" and "09" only close the popup.
                                    if (mPopWindow != null)
                                        mPopWindow.dismiss();
                                } else if ("11".equals(respPriceCheckingBuy.getStatus())) {
                                    // The delivery-area message shows only when the popup exists;
                                    // the request to contact the seller always shows.
                                    if (mPopWindow != null) {
                                        mPopWindow.dismiss();
                                        Toast.makeText(NewMyPackageActivity.this, "对不起，您选择的地区暂不支持物流配送", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                    Toast.makeText(NewMyPackageActivity.this, "请联系卖家", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(NewMyPackageActivity.this, "服务异常！", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(NewMyPackageActivity.this, "订单生成失败！", Toast.LENGTH_SHORT).show();

                            }
                        }
                    } else if ("SERVER_RESPONSE_ERROR".equals(code)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.server_response_error),
                                Toast.LENGTH_SHORT).show();

                    }
                }

                // Reply to this screen's own validation sent by jiaGeYanSuan. A success with no error code opens
                // SureOrderActivity with the returned OrderSetBean.
                if ("com.minelin.cfb.ComValidation_back_action".equals(intent.getAction()) && isContinue) {
                    // Cleared at once, so only the first matching reply is handled.
                    isContinue = false;
                    if ("1".equals(code) && intent.getSerializableExtra("ComValidation_bean") != null) {
                        String data = intent.getStringExtra("ComValidation_bean");
                        Log.e("pppppp", data);
                        if (!TextUtils.isEmpty(data)) {
                            CommPacket commPacket = gson.fromJson(data, CommPacket.class);
                            if ("1".equals(commPacket.getIsSuccess())) {
                                // A success that carries any error code is ignored.
                                if (commPacket.getErrorCode() == null) {
                                    mOrderSetBean = gson.fromJson(commPacket.getSvcCont(), OrderSetBean.class);
                                    Log.e("2222", commPacket.getSvcCont());
                                    if (mOrderSetBean != null) {
                                        Intent intent1 = new Intent(NewMyPackageActivity.this, SureOrderActivity.class);

                                        intent1.putExtra("intent_ojb_mOrderSetBean", mOrderSetBean);
                                        startActivity(intent1);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "+++++++", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else
                                // 验证错误
                                if ("0".equals(commPacket.getIsSuccess())) {
                                // 单品错误
                                if (commPacket.getErrorCode().equals("2")) {
                                    // Error code "2" returns a single product. It is wrapped in a
                                    // list and passed with type "2", so its row shows the stock
                                    // prompt until its quantity equals the returned stock.
                                    load_layout.setVisibility(View.GONE);
                                    OrderProductBean orderProductBean = gson.fromJson(commPacket.getSvcCont(), OrderProductBean.class);
                                    List<OrderProductBean> mOrderProductBeans = new ArrayList<>();
                                    if (mOrderProductBeans != null) {
                                        mOrderProductBeans.add(orderProductBean);
                                        mAdapter.setOrderList("2", mOrderProductBeans);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else if (commPacket.getErrorCode().equals("4")) {
                                    // Error code "4" hides the loading overlay and shows its
                                    // message only when totalPage is non-null.
                                    load_layout.setVisibility(View.GONE);
                                    if (commPacket.getTotalPage() != null) {
                                        Toast.makeText(NewMyPackageActivity.this, "商品价格低于起送费", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                        } else {
                            Toast.makeText(NewMyPackageActivity.this, "-------------", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("SERVER_RESPONSE_ERROR".equals(code)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.server_response_error),
                                Toast.LENGTH_SHORT).show();

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Checks the delivery form in order (address, delivery mode, name, phone) and stops at the
     * first failure with a toast. The phone field must hold exactly 11 characters, so a
     * 10-character entry fails. Any exception, such as from fields that were never bound, shows a
     * generic prompt and returns false.
     */
    private boolean isFeliveryInfo() {
        boolean flag = false;
        try {
            if (TextUtils.isEmpty(et_address.getText())) {
                Toast.makeText(NewMyPackageActivity.this, "请添加派送信息", Toast.LENGTH_SHORT).show();
            } else if (Tools.isEmptyOrNull(str_productFlag)) {
                Toast.makeText(NewMyPackageActivity.this, "请选择配送方式", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(et_name.getText().toString())) {
                Toast.makeText(NewMyPackageActivity.this, "请添加派送信息", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(et_number.getText()) || et_number.getText().length() != 11) {
                Toast.makeText(NewMyPackageActivity.this, "请添加派送信息", Toast.LENGTH_SHORT).show();
            } else {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(NewMyPackageActivity.this, "请确认您的信息", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * Unregisters the receiver that startReceiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
