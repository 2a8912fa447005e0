/*
 * Tests the shop tab for a bound guest and for a logged-in member on both routes. shopTab() stores
 * the reply a scan would leave in prefs, so the app starts bound to shop 2401. memberShopTab()
 * logs the seeded member in instead, so the tab shows that member's merchant and its goods.
 * addTwoAndReserve() puts two of one product in the cart through the quantity dialog, then books
 * another product for tomorrow at 10:00. row() then reads the backend tables to check what was
 * stored. Flow A and flow B show different fragments and reserve screens, which the tests tell
 * apart by class name.
 */
package com.minelin.cfb.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.com.honor.cy.bean.ShopBean;

import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.utils.MSharePrefsUtils;

/** The shop tab (flows A and B): the shop, its ads, its details; a member's goods, add to cart, reserve. */
@RunWith(RobolectricTestRunner.class)
public class ShopHomeTest {

	@After
	public void tearDown() {
		TestBackend.stop();
		System.clearProperty("backend.route");
	}

	/** Binds the guest to shop 2401 as CaptureActivity leaves it (the FindCompanyProductByVCode reply in prefs),
	 * starts the app on the route and opens the shop tab. */
	static Fragment shopTab(String route) throws Exception {
		// The outer JSON carries svcCont as a string holding escaped JSON; the triple-escaped
		// quotes in the source become plain backslash-quotes in the stored text. It is stored
		// before start so the app starts already bound.
		MSharePrefsUtils.storePrefs("sweep_company_result", "{\"isSuccess\":\"1\",\"svcCont\":"
				+ "\"{\\\"type\\\":\\\"1\\\",\\\"companyBean\\\":{\\\"shopId\\\":\\\"2401\\\",\\\"name\\\":\\\"顺安汽车美容店\\\",\\\"simname\\\":\\\"顺安\\\"}}\"}",
				RuntimeEnvironment.getApplication());
		MainSlidingActivity main = MerchantListTest.start(route);
		// rb_1 is the shop tab, shown once the guest is bound; idling commits its fragment.
		main.findViewById(R.id.rb_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return MerchantListTest.content(main);
	}

	@Test
	public void flowAShopHomeShowsTheShopAndOpensItsDetailsAndReviews() throws Exception {
		Fragment home = shopTab("A");
		assertEquals("AboutShopFragment", home.getClass().getSimpleName());
		TextView rating = (TextView) home.getView().findViewById(R.id.ratingBarTextView);
		// The rating text is set from the shop reply, so it is used as the signal that the shop
		// has loaded.
		AppDriver.runUntil("the shop", () -> "7.0".equals(rating.getText().toString()));
		assertEquals("洗车八折", ((TextView) home.getView().findViewById(R.id.shop_desc)).getText().toString());

		home.getView().findViewById(R.id.shop_details).performClick();
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.minelin.cfb.activity.ShopDetailsActivity", details.getComponent().getClassName());
		assertEquals("2401", ((ShopBean) details.getSerializableExtra("intent_obj_ShopDetails")).getShopId());
		home.getView().findViewById(R.id.check_orders).performClick();
		// Each getNextStartedActivity call takes one intent off the queue, so the second click's
		// intent is read apart from the first one.
		Intent reviews = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.minelin.cfb.activity.ReadcCommentsActivity", reviews.getComponent().getClassName());
	}

	@Test
	public void theBoundShopsHomeShowsItsTermsAndOpensItsDetails() throws Exception {
		Fragment home = shopTab("B");
		assertEquals("NewAboutShopFragment", home.getClass().getSimpleName());
		TextView terms = (TextView) home.getView().findViewById(R.id.btn_buy);
		// The wait checks only the suffix; the full text is then asserted, so a wrong amount fails
		// clearly.
		AppDriver.runUntil("merchant terms", () -> terms.getText().toString().endsWith("元起送"));
		assertEquals("20.00元起送", terms.getText().toString());
		android.widget.Gallery ads = (android.widget.Gallery) home.getView().findViewById(R.id.gallery_sc2);
		AppDriver.runUntil("the shop's ads", () -> ads.getAdapter() != null && ads.getAdapter().getCount() == 1);
		assertEquals(android.view.View.VISIBLE, home.getView().findViewById(R.id.rl_ad2).getVisibility());

		// On this fragment, radio11 opens the new details screen for the bound shop.
		home.getView().findViewById(R.id.radio11).performClick();
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.minelin.cfb.activity.ShopDetailsNewActivity", details.getComponent().getClassName());
		assertEquals("2401", ((ShopBean) details.getSerializableExtra("intent_obj_ShopDetails")).getShopId());
	}

	/** Starts the app on the route, logs the seeded member in on the login screen and opens the shop tab: the
	 * member's merchant, 2002 (goods 3101-3103). */
	static Fragment memberShopTab(String route) throws Exception {
		System.setProperty("backend.route", route);
		// Unlike MerchantListTest.start, the merchant seed data is not trimmed here.
		AppDriver.launch();
		MainSlidingActivity a = AppDriver.toMain();
		AppDriver.login("13800000000", "abc123");
		a.findViewById(R.id.rb_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Drops the intents queued by the start and the login, so the test sees only those it
		// triggers.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return MerchantListTest.content(a);
	}

	/** Adds two of the row's product through the quantity dialog, then books the row's product for tomorrow 10:00
	 * on the reserve screen it opens; returns that screen's class name. */
	static String addTwoAndReserve(View row, View reserveRow, int reserve) throws Exception {
		row.findViewById(R.id.image_plus).performClick();
		// The plus click opens the quantity dialog, taken as the latest dialog shown.
		Dialog q = ShadowDialog.getLatestDialog();
		((TextView) q.findViewById(R.id.edt_num)).setText("2");
		q.findViewById(R.id.btnSure).performClick();
		AppDriver.runUntil("added", () -> ShadowToast.showedToast("添加购物车成功"));

		reserveRow.findViewById(reserve).performClick();
		Activity r = AppDriver.next();
		// Submitting before a date is picked checks the validation toast, which is expected to
		// show at once.
		r.findViewById(R.id.rs_submit).performClick();
		assertEquals("请选择预约日期", ShadowToast.getTextOfLatestToast());
		Calendar c = Calendar.getInstance();
		// Calendar rolls the month and year over, so 31 January becomes 1 February; its zero-based
		// month matches what updateDate expects.
		c.add(Calendar.DAY_OF_MONTH, 1);
		r.findViewById(R.id.rs_date).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the picker's callback update the screen before the time is picked.
		shadowOf(Looper.getMainLooper()).idle();
		r.findViewById(R.id.rs_time).performClick();
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 10 and 0 are the 24-hour hour and minute, stored as 10:00.
		t.updateTime(10, 0);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		r.findViewById(R.id.rs_submit).performClick();
		AppDriver.runUntil("reserved", () -> ShadowToast.showedToast("预约成功，请等待商家接单"));
		assertEquals(true, r.isFinishing());
		// The simple name is returned so each flow can check which reserve screen it used.
		return r.getClass().getSimpleName();
	}

	static JsonObject row(String table, String field, String value) {
		return TestBackend.server.getStore().find(table, field, value);
	}

	@Test
	public void flowAMemberSeesTheGoodsAddsToCartAndReserves() throws Exception {
		Fragment home = memberShopTab("A");
		ListView list = (ListView) home.getView().findViewById(R.id.mlistview);
		AppDriver.runUntil("the goods", () -> MerchantListTest.rows(list).size() == 3);
		List<View> rows = MerchantListTest.rows(list);
		// Two rows share a name, so the whole list is compared as one string.
		assertEquals("[全合成机油 5W-30, 全合成机油 5W-30, 精致洗车]", MerchantListTest.names(list).toString());
		assertEquals("库存量:3", MerchantListTest.text(rows.get(1), R.id.stock));
		assertEquals("预约", MerchantListTest.text(rows.get(2), R.id.reserve));

		// Row 1 (product 3102) is added to the cart and row 2 (product 3103) is reserved.
		assertEquals("ServiceReserve", addTwoAndReserve(rows.get(1), rows.get(2), R.id.reserve));
		assertEquals("2", row("carts", "productId", "3102").get("num").getAsString());
		JsonObject r = row("reservations", "product_id", "3103");
		// Member, time and state are joined into one string, so a single check covers all three,
		// as in 1001/10:00/1.
		assertEquals("1001/10:00/1", r.get("member_id").getAsString() + "/" + r.get("shopTime").getAsString() + "/"
				+ r.get("state").getAsString());
	}

	@Test
	public void flowBMemberSeesTheGoodsAddsToCartAndReserves() throws Exception {
		Fragment home = memberShopTab("B");
		ListView list = ((PullToRefreshListView) home.getView().findViewById(android.R.id.list)).getRefreshableView();
		AppDriver.runUntil("the goods", () -> MerchantListTest.rows(list).size() == 3);
		List<View> rows = MerchantListTest.rows(list);
		assertEquals("[全合成机油 5W-30, 全合成机油 5W-30, 精致洗车]", MerchantListTest.names(list).toString());
		assertEquals("预约", MerchantListTest.text(rows.get(2), R.id.image_yud));

		// Flow B adds row 0, product 3101, instead of row 1.
		assertEquals("NewServiceReserve", addTwoAndReserve(rows.get(0), rows.get(2), R.id.image_yud));
		assertEquals("2", row("carts", "productId", "3101").get("num").getAsString());
		assertEquals("1001", row("reservations", "product_id", "3103").get("member_id").getAsString());

		// the shop's single-product ad opens that product's goods list
		android.widget.Gallery ads = (android.widget.Gallery) home.getView().findViewById(R.id.gallery_sc2);
		AppDriver.runUntil("the shop's ad", () -> ads.getAdapter() != null && ads.getAdapter().getCount() == 1);
		// Drops intents left over from the reservation, so the next activity opened is the one the
		// ad click starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The click goes to the image inside the ad view the adapter builds, not to the gallery
		// item.
		ads.getAdapter().getView(0, null, ads).findViewById(R.id.iv_ad).performClick();
		Activity goods = AppDriver.next();
		assertEquals("GoodsListActivityNew", goods.getClass().getSimpleName());
		assertEquals("3103", ((cn.com.honor.cy.bean.ProductBean) goods.getIntent().getSerializableExtra("productbean")).getProductId());
	}
}
