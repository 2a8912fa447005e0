/*
 * Exercises the old-orders list (OrderSearchFragment) and its detail screen through one shared
 * list fragment and the detail currently shown. tab switches tabs only after any pending load has
 * finished, and waits for a given row count. open closes the previous detail and reselects the tab
 * so that it reloads, then opens a row and waits for its products. The tests cancel, finish and
 * review one order, then refund another, file a complaint and read a reply. Every result is
 * checked both as a toast and as the stored oldOrders row.
 */
package com.minelin.cfb.order;

import static com.minelin.cfb.order.FlowAOrdersTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.OrderDetialsActivity;
import com.minelin.cfb.activity.UserComplaintDetialsActivity;
import com.minelin.cfb.activity.UserComplaintInputActivity;
import com.minelin.cfb.fragment.OrderSearchFragment;

/** 我的订单 (OrderSearchFragment, old orders) and OrderDetialsActivity: cancel, finish, review, refund, complain. */
@RunWith(RobolectricTestRunner.class)
public class OldOrdersTest {

	/**
	 * The tests set this list before calling tab or open.
	 */
	Fragment list;
	/**
	 * Holds the detail opened last, so that open can destroy it before opening the next one.
	 */
	Activity shown;

	@After
	public void tearDown() {
		TestBackend.stop();
		System.clearProperty("backend.route");
	}

	static JsonObject old(String id) {
		return TestBackend.server.getStore().find("oldOrders", "orderId", id);
	}

	/**
	 * The latest dialog is cast to AlertDialog, so calling this while another kind of dialog is on
	 * top fails with a ClassCastException.
	 */
	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Taps a tab once the list has settled (a late reply of another tab would add to it) and waits for its rows. */
	void tab(int tab, int rows) {
		// A reply for the previous tab that arrives after the switch would add rows to the new
		// tab, so the switch waits until the loading view is gone.
		AppDriver.runUntil("list settled", () -> list.getView().findViewById(R.id.loading_view).getVisibility() == View.GONE);
		((RadioButton) list.getView().findViewById(new int[] {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3}[tab]))
				.setChecked(true);
		// A negative row count means only waiting for loading to end, which is how open uses tab
		// 3.
		AppDriver.runUntil(rows + " rows", () -> rows < 0 ? list.getView().findViewById(R.id.loading_view).getVisibility() == View.GONE
				: list(list).getAdapter() != null && list(list).getAdapter().getCount() - list(list).getHeaderViewsCount()
						- list(list).getFooterViewsCount() == rows);
	}

	/** Opens row `row` of tab `tab` (tapped afresh, which reloads it); the detail shown before has ended. */
	Activity open(int tab, int rows, int row) throws Exception {
		if (shown != null) {
			InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(shown);
			// Switching to tab 3 first makes the later setChecked on the wanted tab a real change.
			// Rechecking an already checked radio button fires nothing, so it would not reload.
			tab(3, -1);
		}
		tab(tab, rows);
		row(list, row).findViewById(R.id.root_layout).performClick();
		Activity d = shown = AppDriver.next();
		assertTrue(d instanceof OrderDetialsActivity);
		android.widget.ListView goods = (android.widget.ListView) d.findViewById(R.id.goodlv);
		// Every detail opened here has two products. The goods list reaching 2 entries is
		// therefore the sign that the detail has loaded.
		AppDriver.runUntil("products", () -> goods.getAdapter() != null && goods.getAdapter().getCount() == 2);
		return d;
	}

	@Test
	public void cancelAnUnpaidOrderFinishAndReviewAnother() throws Exception {
		list = menu(loggedIn("A"), R.id.layout_3);
		assertTrue(list instanceof OrderSearchFragment);
		// Tab 0 holds one unpaid order, 7001, whose detail offers pay and cancel.
		Activity d = open(0, 1, 0);
		assertEquals("我要支付|取消订单", text(d.getWindow().getDecorView(), R.id.option_1) + "|"
				+ text(d.getWindow().getDecorView(), R.id.option_2));
		d.findViewById(R.id.option_2).performClick();
		confirm();
		awaitToast("订单取消成功");
		// A confirmed cancel stores status "4" for the order.
		assertEquals("4", old("7001").get("status").getAsString());

		d = open(1, 2, 1);
		d.findViewById(R.id.option_1).performClick(); // 完成订单
		confirm();
		awaitToast("完成订单成功");
		// After finishing, the same button turns into 评价, the review button.
		assertEquals("评价", text(d.getWindow().getDecorView(), R.id.option_1));
		d.findViewById(R.id.option_1).performClick();
		Dialog review = ShadowDialog.getLatestDialog();
		((EditText) review.findViewById(R.id.edit_text)).setText("很满意");
		review.findViewById(R.id.button_confirm).performClick(); // no stars chosen
		awaitToast("请选择评分");
		((RatingBar) review.findViewById(R.id.rating_bar)).setRating(4);
		review.findViewById(R.id.button_confirm).performClick();
		awaitToast("评论成功");
		// The newest review is the last entry of storeReviews.
		JsonObject ev = (JsonObject) TestBackend.server.getStore().table("storeReviews").get(TestBackend.server.getStore().table("storeReviews").size() - 1);
		// The 4 stars are stored as shopScore 8.0 for shop 2001.
		assertEquals("7003/8.0/很满意/2001", ev.get("orderId").getAsString() + "/" + ev.get("shopScore").getAsString()
				+ "/" + ev.get("content").getAsString() + "/" + ev.get("shopId").getAsString());
		assertEquals("0", old("7003").get("bs").getAsString());
	}

	@Test
	public void refundThenComplainAndReadTheReply() throws Exception {
		list = menu(loggedIn("A"), R.id.layout_3);
		Activity d = open(1, 2, 0);
		d.findViewById(R.id.option_1).performClick(); // 申请退款
		Dialog reason = ShadowDialog.getLatestDialog();
		((EditText) reason.findViewById(R.id.edit_text)).setText("不需要了");
		reason.findViewById(R.id.button_confirm).performClick();
		awaitToast("申请退款成功，请等待处理.");
		// The refund reason is stored in the order's content field. The complaint below overwrites
		// that field with its own content.
		assertEquals("1/不需要了", old("7002").get("refundStatus").getAsString() + "/" + old("7002").get("content").getAsString());

		d.findViewById(R.id.option_2).performClick(); // 投诉
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The complaint screen is started by an intent, so it is opened explicitly from the
		// captured intent.
		Activity c = AppDriver.open(in);
		assertTrue(c instanceof UserComplaintInputActivity);
		((EditText) c.findViewById(R.id.ts_title)).setText("服务态度差");
		c.findViewById(R.id.ts_submit).performClick(); // no content
		awaitToast("请输入投诉内容");
		((EditText) c.findViewById(R.id.ts_content)).setText("洗车时划伤了车漆");
		c.findViewById(R.id.ts_submit).performClick();
		// A successful submit finishes the complaint screen, and the test waits for that before
		// reading the store.
		AppDriver.runUntil("complaint sent", c::isFinishing);
		assertEquals("1/服务态度差/洗车时划伤了车漆", old("7002").get("ts").getAsString() + "/"
				+ old("7002").get("title").getAsString() + "/" + old("7002").get("content").getAsString());

		// The reply is written straight into the store. Reopening the order then shows the
		// complaint row.
		old("7002").addProperty("replyReason", "已联系车主处理"); // the merchant's answer
		d = open(1, 2, 0);
		assertEquals(View.VISIBLE, d.findViewById(R.id.tousu_layout).getVisibility());
		d.findViewById(R.id.tousu_layout).performClick();
		Activity detail = AppDriver.next();
		assertTrue(detail instanceof UserComplaintDetialsActivity);
		assertEquals("服务态度差|洗车时划伤了车漆|已联系车主处理", text(detail.getWindow().getDecorView(), R.id.tsbt) + "|"
				+ text(detail.getWindow().getDecorView(), R.id.neirong) + "|" + text(detail.getWindow().getDecorView(), R.id.repley));
	}
}
