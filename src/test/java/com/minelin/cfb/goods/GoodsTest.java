/*
 * Drives the goods screens (a shop's list, search, and details) through Robolectric against the
 * test backend, on flow A or B. Each test first calls start(route), which sets the route property,
 * starts the backend and its service, and writes the route into prefs; tearDown stops the backend
 * and clears the property. The helpers read product rows from lists, wait for toasts, fill in the
 * quantity dialog, and look up cart lines in the backend's store. The tests check both what the
 * screens show and what the server keeps.
 */
package com.minelin.cfb.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.GoodsDetailsActivity;
import com.minelin.cfb.activity.GoodsListActivity;
import com.minelin.cfb.activity.GoodsListActivityNew;
import com.minelin.cfb.activity.GoodsSearchListActivity;
import com.minelin.cfb.activity.NewGoodsSearchListActivity;
import com.minelin.cfb.activity.BGoodsDetailsActivity;
import com.minelin.cfb.activity.SpecificationListActivity;
import com.minelin.cfb.activity.SureOrderActivity;
import com.minelin.cfb.activity.TextDetailActivity;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.util.TagUtil;

import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.ProductBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.dto.MerchantBean;
import cn.dorbebex.cy.bean.order.OrderItemBean;
import cn.dorbebex.cy.bean.order.OrderSetBean;

/** The goods jobs through their screens against the backend stand-in, on flow A and flow B. */
@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner.class)
public class GoodsTest {

	/**
	 * The toast shown after a successful add to the cart; waitToast polls for it.
	 */
	static final String ADDED = "添加购物车成功";

	@Before
	public void setUp() throws Exception {
		// ShadowToast keeps its history statically, so a toast from a previous test could
		// otherwise satisfy waitToast.
		ShadowToast.reset();
	}

	@After
	public void tearDown() {
		// Runs after every test, pass or fail, because each test starts its own backend through
		// start.
		TestBackend.stop();
		// Clears the route so it does not carry into a later test class that reads the property
		// without setting it.
		System.clearProperty("backend.route");
	}

	/** Backend on the given flow, the service with a guest session, the flow in prefs as MainActivity keeps it. */
	static void start(String route) throws Exception {
		System.setProperty("backend.route", route);
		TestBackend.start();
		TestBackend.startService();
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the route is in prefs before the first screen opens.
		app.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString("ChooseWhichOne", route).commit();
		// Drops queued start intents from startup, so later getNextStartedActivity calls see only
		// the intents the test's own taps started.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/**
	 * Shop id 2002 matches the companyId set by product(), and the flow B details test looks up
	 * the merchant row under the same id.
	 */
	static MerchantBean shop() {
		MerchantBean b = new MerchantBean();
		b.setShopId("2002");
		b.setName("示例汽车服务店");
		b.setTel("0755-88880001");
		return b;
	}

	/**
	 * Each product belongs to shop 2002, so product(id) pairs with shop() in the details intents.
	 */
	static ProductBean product(String id) {
		ProductBean p = new ProductBean();
		p.setProductId(id);
		p.setCompanyId("2002");
		return p;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The screen's list; a pull-to-refresh list gives its inner ListView. */
	static ListView list(Activity a, int id) {
		// A plain list is cast directly; a PullToRefreshListView wraps the real list, so its
		// refreshable view is returned instead.
		View v = a.findViewById(id);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** Opens a shop's goods (A) with its options menu (the search action) made right after onCreate, as a device
	 * shows it before the first reply arrives. */
	static Activity openShopA(Intent i) {
		// Stops after create() so the options menu can be built before start and resume run.
		ActivityController<GoodsListActivity> c = Robolectric.buildActivity(GoodsListActivity.class, i).create();
		// The RoboMenu only receives the items; what matters is the activity's side effects when
		// it builds the menu at this point.
		c.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(c.get()));
		// postCreate(null) finishes creation with no saved state, then the lifecycle runs up to a
		// visible window.
		return c.start().postCreate(null).resume().visible().get();
	}

	/** The pos-th row after the list's headers (a pull-to-refresh list has one). */
	static View row(ListView list, int pos) {
		// Adapter positions count the header rows, so pos 0 on a list with one header becomes
		// adapter position 1. A null convertView makes the adapter build a fresh row.
		return list.getAdapter().getView(pos + list.getHeaderViewsCount(), null, list);
	}

	/** The name shown in each row of the list. */
	static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// The null check returns an empty list while the adapter is unset, which lets runUntil
		// keep polling instead of throwing.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Only product items are read, so header and footer rows are skipped.
			if (a.getItem(i) instanceof ProductBean) {
				View r = a.getView(i, null, list); // the price: goods_count in A's rows, now_price (the price) in B's
				// The regex strips a trailing dot followed by zeros: "￥268.0" becomes "￥268",
				// while "30.50" would stay as it is.
				out.add(text(r, R.id.name) + "/" + text(r, r.findViewById(R.id.goods_count) != null ? R.id.goods_count : R.id.now_price)
						.replaceAll("\\.0+$", ""));
			}
		}
		return out;
	}

	static void waitToast(String text) {
		// Polls until the latest toast matches exactly. The reset afterwards means a second wait
		// for the same text needs a new toast.
		AppDriver.runUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Types the quantity into the quantity dialog and confirms it. */
	static void quantity(String n) {
		// Takes the latest dialog, so this must run right after the tap that opened the quantity
		// dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edt_num)).setText(n);
		d.findViewById(R.id.btnSure).performClick();
	}

	static JsonObject cartLine(String productId) {
		// The scan runs while holding the store's monitor, as other tests do before touching the
		// store.
		synchronized (TestBackend.server.getStore()) {
			for (JsonElement e : TestBackend.server.getStore().table("carts")) {
				// Returns the first row whose productId matches. A miss returns null, so the
				// callers' get(...) would throw a NullPointerException.
				if (productId.equals(e.getAsJsonObject().get("productId").getAsString())) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	@Test
	public void shopGoodsFlowA_headerCategoriesAndAddToCart() throws Exception {
		start("A");
		AppDriver.login("13800000000", "abc123");
		// Flow A's shop screen takes a CompanyBean under intent_obj, while flow B's takes the
		// MerchantBean from shop().
		CompanyBean shop = new CompanyBean();
		shop.setShopId("2002");
		shop.setName("示例汽车服务店");
		Activity a = openShopA(intent(GoodsListActivity.class).putExtra("intent_obj", shop));
		ListView list = (ListView) a.findViewById(R.id.mlistview);
		// The wait is for the count alone; the next line checks the order and the prices.
		AppDriver.runUntil("the goods", () -> names(list).size() == 3);
		assertEquals("[全合成机油 5W-30/￥268, 全合成机油 5W-30/￥78, 精致洗车/￥30]", names(list).toString());
		// The rating text appearing marks the shop header reply as handled.
		AppDriver.runUntil("the shop header", () -> "8.0".equals(text(a.getWindow().getDecorView(), R.id.ratingBarTextView)));
		assertEquals("本店机油买二送一", text(a.getWindow().getDecorView(), R.id.shop_desc));
		// categories: 全部 plus those the shop sells (no 轮胎); picking one filters the list
		AdapterView<?> cats = (AdapterView<?>) a.findViewById(R.id.classification);
		AppDriver.runUntil("the categories", () -> cats.getAdapter() != null);
		// Three entries: "all" plus the two categories the shop sells.
		assertEquals(3, cats.getAdapter().getCount());
		// Position 2 is the third entry, which leaves only the car-wash product.
		cats.performItemClick(null, 2, 2);
		AppDriver.runUntil("the filtered goods", () -> names(list).size() == 1);
		assertEquals("[精致洗车/￥30]", names(list).toString());
		AppDriver.runUntil("the shop's ad", () -> a.findViewById(R.id.rl_ad).getVisibility() == View.VISIBLE);

		// After the filter, row 0 is product 3103, the one whose cart line is checked below.
		row(list, 0).findViewById(R.id.image_plus).performClick();
		EditText num = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_num);
		num.setText(""); // a cleared quantity counts up from 0
		// The plus button turns the empty field into 0 and then 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_plus).performClick();
		assertEquals("1", num.getText().toString());
		quantity("2");
		waitToast(ADDED);
		assertEquals(2, cartLine("3103").get("num").getAsInt());
		// The cart line is stored under member 1001, the account that logged in above.
		assertEquals("1001", cartLine("3103").get("userId").getAsString());

		// the shop's ad names one product: the shop's list opens again with that product on top
		AdapterView<?> ads = (AdapterView<?>) a.findViewById(R.id.gallery_sc);
		ads.getAdapter().getView(0, null, ads).findViewById(R.id.iv_ad).performClick();
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda store the captured intent while polling until one
		// appears.
		AppDriver.runUntil("the shop reopened", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		// The intent from the ad is opened the same way as the first shop screen, with its menu
		// built early.
		Activity pinned = openShopA(next[0]);
		ListView pl = (ListView) pinned.findViewById(R.id.mlistview);
		AppDriver.runUntil("the goods with the ad's on top", () -> names(pl).size() == 3);
		assertEquals("精致洗车/￥30", names(pl).get(0));
		// The first shop screen finishes itself when it reopens the shop for the ad.
		assertTrue(a.isFinishing());
	}

	@Test
	public void shopGoodsFlowB_minimumCategoryPopupAndPaging() throws Exception {
		start("B");
		// Flow B's shop screen takes the MerchantBean directly.
		Activity a = AppDriver.open(intent(GoodsListActivityNew.class).putExtra("intent_obj", shop()));
		ListView list = list(a, android.R.id.list);
		AppDriver.runUntil("the goods", () -> names(list).size() == 3);
		// The minimum-order text on the buy button marks the merchant reply as handled.
		AppDriver.runUntil("the merchant info", () -> text(a.getWindow().getDecorView(), R.id.btn_buy).endsWith("元起送"));
		a.findViewById(R.id.radio00).performClick();
		// The category popup's list is a private field, read by reflection through field().
		ListView pop = (ListView) field(a, "popListView1");
		AppDriver.runUntil("the categories", () -> pop.getAdapter() != null && pop.getAdapter().getCount() == 2);
		pop.performItemClick(null, 0, 0);
		AppDriver.runUntil("the filtered goods", () -> names(list).size() == 2);
		// The category tab shows the chosen category's name after the pick.
		assertEquals("机油", ((TextView) a.findViewById(R.id.radio00)).getText().toString());
	}

	@Test
	public void searchGoods_sortedEmptyKeywordAndNoMatchOnBothFlows() throws Exception {
		// Both flows run in one test. Each pass starts its own backend and stops it at the end of
		// the loop, before the next start.
		for (String route : new String[] {"A", "B"}) {
			start(route);
			Class<?> screen = "A".equals(route) ? GoodsSearchListActivity.class : NewGoodsSearchListActivity.class;
			Activity a = AppDriver.open(intent(screen));
			ListView list = list(a, android.R.id.list);
			View search = a.findViewById(R.id.search_btn);
			EditText et = (EditText) a.findViewById(R.id.search_et);
			// Searching with an empty keyword is refused by a toast.
			search.performClick();
			waitToast("请输入您要查询的商品");
			et.setText("全合成");
			// Picking the price sort runs the search with the typed keyword, with no search tap
			// needed. The hits come back cheapest first.
			a.findViewById(R.id.radio1).performClick(); // by price
			AppDriver.runUntil("the hits", () -> names(list).size() == 2);
			// The route is the assertion message, so a failure names the flow.
			assertEquals(route, "[全合成机油 5W-30/￥78, 全合成机油 5W-30/￥268]", names(list).toString());
			et.setText("精致");
			search.performClick();
			AppDriver.runUntil("the new hits", () -> names(list).size() == 1);
			// The search button is usable again once the reply has been handled.
			assertTrue(route, search.isClickable());
			row(list, 0).findViewById(R.id.image_plus).performClick(); // a guest adding to the cart logs in first
			waitToast("您还未登录，请先登录");
			// The package prefix is stripped, so only the class name is compared.
			assertEquals("LoginRegisterActivity", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
					.getComponent().getShortClassName().replaceAll(".*\\.", ""));
			et.setText("不存在的商品");
			search.performClick();
			// The two flows show different toasts when nothing matches.
			waitToast("A".equals(route) ? "未加载到数据" : "暂无商品");
			assertTrue(route, search.isClickable());
			// Stops this flow's backend so the next pass's start begins fresh.
			TestBackend.stop();
		}
	}

	@Test
	public void detailsSpecificationReviewsTextPageBuyNowAndCartFlowA() throws Exception {
		start("A");
		AppDriver.login("13800000000", "abc123");
		TagUtil.GOODS_DETAILS_URL = "";
		// setup() runs the whole lifecycle up to a visible screen.
		ActivityController<GoodsDetailsActivity> c = Robolectric.buildActivity(GoodsDetailsActivity.class,
				intent(GoodsDetailsActivity.class).putExtra("intent_obj_GoodsDetails", product("3101"))
						.putExtra("intent_company", shop())).setup();
		GoodsDetailsActivity d = c.get();
		View v = d.getWindow().getDecorView();
		// The price containing 268 marks the details reply as handled for product 3101.
		AppDriver.runUntil("the details", () -> text(v, R.id.now_price).contains("268"));
		assertEquals("全合成机油 5W-30", text(v, R.id.desc));
		// The specification text is padded, so it is trimmed before comparing.
		assertEquals("4L", text(v, R.id.guige).trim());
		assertEquals("电话：0755-88880001", text(v, R.id.phone));
		ListView reviews = (ListView) d.findViewById(R.id.lv_listview);
		AppDriver.runUntil("the reviews", () -> reviews.getAdapter() != null && reviews.getAdapter().getCount() == 1);
		assertEquals("机油很好，发动机安静多了", text(row(reviews, 0), R.id.tv_details));

		// the picture-and-text page gets its address from GetConfig
		d.findViewById(R.id.radio0).performClick();
		// next() returns the activity started by the previous tap.
		Activity t = AppDriver.next();
		assertTrue(t instanceof TextDetailActivity);
		android.webkit.WebView web = (android.webkit.WebView) t.findViewById(R.id.webView1);
		AppDriver.runUntil("the text page", () -> shadowOf(web).getLastLoadedUrl() != null);
		// The address is the one from GetConfig with the product id appended as the query.
		assertEquals("http://127.0.0.1/goods/detail?id=3101", shadowOf(web).getLastLoadedUrl());

		// choose the 1L specification
		d.findViewById(R.id.guige).performClick();
		Intent forResult = shadowOf(d).getNextStartedActivityForResult().intent;
		Activity s = AppDriver.open(forResult);
		assertTrue(s instanceof SpecificationListActivity);
		ListView specs = (ListView) s.findViewById(R.id.spe_list);
		assertEquals("1L", text(row(specs, 1), R.id.tv_name));
		// Row 1 is the 1L specification, shown as product 3102 in the order below.
		specs.performItemClick(row(specs, 1), 1, 1);
		// Hands the specification screen's result code and intent to the details screen, which is
		// how the choice reaches it here.
		shadowOf(d).receiveResult(forResult, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		AppDriver.runUntil("the 1L details", () -> text(v, R.id.now_price).contains("78"));
		// Clears the pending starts, so AppDriver.next below finds the order screen.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		// buy now: an empty quantity is refused, more than the stock is refused by the server
		d.findViewById(R.id.buy_now).performClick();
		quantity("");
		waitToast("购买数量不能为空");
		// The quantity dialog stays open after an empty entry, so it is closed before the next
		// try.
		ShadowDialog.getLatestDialog().dismiss();
		d.findViewById(R.id.buy_now).performClick();
		quantity("4");
		// Stock for 3102 is three, as the cart steps below show, so a quantity of four is refused.
		waitToast("库存不足");
		d.findViewById(R.id.buy_now).performClick();
		quantity("2");
		Activity order = AppDriver.next();
		assertTrue(order instanceof SureOrderActivity);
		OrderSetBean set = (OrderSetBean) order.getIntent().getSerializableExtra("intent_ojb_mOrderSetBean");
		OrderItemBean item = set.getOrderList().get(0).getOrderItemList().get(0);
		// The product id is read from the item's JSON form under the "product" key.
		assertEquals(3102, new Gson().toJsonTree(item).getAsJsonObject().get("product").getAsInt());
		assertEquals(78.0, item.getPrice().doubleValue(), 0.001);
		// The total is 2 × 78, which gives "156.0".
		assertEquals("156.0", set.getTotalAamount());

		// add the chosen specification to the cart
		d.findViewById(R.id.Bt_add_shop).performClick();
		quantity("3");
		waitToast(ADDED);
		// The cart now holds all three units of stock, so the next add fails.
		assertEquals(3, cartLine("3102").get("num").getAsInt());
		d.findViewById(R.id.Bt_add_shop).performClick();
		quantity("1");
		waitToast("添加购物车失败,请重新添加"); // no stock left for a fourth
	}

	@Test
	public void detailsFlowB_buyNowAndNoReplyWhileAnotherScreenValidates() throws Exception {
		start("B");
		AppDriver.login("13800000000", "abc123");
		ActivityController<BGoodsDetailsActivity> c = Robolectric.buildActivity(BGoodsDetailsActivity.class,
				intent(BGoodsDetailsActivity.class).putExtra("intent_obj_GoodsDetails", product("3103"))
						.putExtra("intent_company", shop())).setup();
		BGoodsDetailsActivity d = c.get();
		// Product 3103 is the 30 yuan car wash.
		AppDriver.runUntil("the details", () -> text(d.getWindow().getDecorView(), R.id.now_price).contains("30"));
		assertFalse(d.findViewById(R.id.guige).isEnabled()); // no specifications to choose
		synchronized (TestBackend.server.getStore()) {
			// Raising the merchant's affe to 50 makes one unit (30) too little to order, while two
			// units (60) pass, as the two tries below show.
			TestBackend.server.getStore().find("merchants", "shopId", "2002").addProperty("affe", "50");
		}
		d.findViewById(R.id.buy_now).performClick();
		quantity("1");
		waitToast("商品价格低于起送费");
		d.findViewById(R.id.buy_now).performClick();
		quantity("2");
		Activity order = AppDriver.next();
		assertTrue(order instanceof SureOrderActivity);
		assertEquals("60.0", ((OrderSetBean) order.getIntent().getSerializableExtra("intent_ojb_mOrderSetBean")).getTotalAamount());

		// the cart on top validates its own order: the paused details screen must not open a second order
		c.pause();
		CommPacket p = new CommPacket();
		p.setSvcCont(new Gson().toJson(order.getIntent().getSerializableExtra("intent_ojb_mOrderSetBean")));
		String json = new Gson().toJson(p);
		// Starts recording the validation reply broadcasts before the request is sent, so the
		// reply cannot be missed.
		List<Intent> replies = TestBackend.record("com.minelin.cfb.ComValidation_back_action");
		// Sends the same order through the XMPP manager, as another screen would.
		NotificationService.getmXMPPManager().requestServerData(json, "ComValidation");
		AppDriver.runUntil("the cart's validation", () -> replies.size() == 1);
		// The paused details screen ignores the reply, so no order screen starts.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the runtime class itself, not its
		// superclasses.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
