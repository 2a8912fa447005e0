/*
 * Exercises the reservations list (MyReserveFragment) and booking a service. The first test reads
 * the four seeded states, shows a refusal reason, starts an online payment, finishes one
 * reservation and comments on another, checking the stored bill and reservation rows. The second
 * test opens a shop's goods list, finds the car-wash product and books it through
 * NewServiceReserve. It first checks that the date is required, then picks tomorrow at 09:30. It
 * then checks both the stored reservation and the new fifth row in the list.
 */
package com.minelin.cfb.order;

import static com.minelin.cfb.order.FlowAOrdersTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
import com.minelin.cfb.activity.GoodsListActivityNew;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.NewServiceReserve;
import com.minelin.cfb.activity.PayNewWebActivity;
import com.minelin.cfb.fragment.MyReserveFragment;

import cn.com.honor.cy.bean.ProductBean;
import cn.dorbebex.cy.bean.dto.MerchantBean;

import java.util.Calendar;

/** 我的预约 (MyReserveFragment): states, refusal reason, paying online, finishing and commenting; booking (NewServiceReserve). */
@RunWith(RobolectricTestRunner.class)
public class ReservationsTest {

	@After
	public void tearDown() {
		TestBackend.stop();
		System.clearProperty("backend.route");
	}

	/**
	 * Unlike FlowAOrdersTest.row, this overload takes a plain ListView and shifts nothing past
	 * header rows.
	 */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	static JsonObject reservation(String id) {
		return TestBackend.server.getStore().find("reservations", "id", id);
	}

	/** The position of the shop's 精致洗车 in its goods list, or -1. */
	static int wash(ListView gl) {
		// The null check makes the search return -1 while the goods are still loading, so the
		// caller can poll it.
		for (int i = 0; gl.getAdapter() != null && i < gl.getAdapter().getCount(); i++) {
			Object item = gl.getAdapter().getItem(i);
			if (item instanceof ProductBean && "精致洗车".equals(((ProductBean) item).getName())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void statesReasonPayFinishAndComment() throws Exception {
		MainSlidingActivity main = loggedIn("B");
		Fragment f = menu(main, R.id.layout_wdyy);
		assertTrue(f instanceof MyReserveFragment);
		ListView lv = (ListView) f.getView().findViewById(R.id.list);
		// The reservation list is a plain ListView with no wrapper, so its adapter count is the
		// row count.
		AppDriver.runUntil("4 reservations", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		String states = "";
		for (int i = 0; i < 4; i++) {
			states += text(row(lv, i), R.id.order_status) + "|";
		}
		// The rows hold one reservation each of the waiting, accepted, refused and finished
		// states, in that order.
		assertEquals("等待商家接单|商家已接受订单|已拒绝订单|预约订单已完成|", states);

		row(lv, 2).findViewById(R.id.bt_reason).performClick();
		assertEquals("拒单原因： 当天已约满", text(ShadowDialog.getLatestDialog().findViewById(R.id.text), R.id.text));

		row(lv, 1).findViewById(R.id.btn_pay).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peekNextStartedActivity leaves the intent in place, so the following
		// getNextStartedActivity can still read it.
		AppDriver.runUntil("payment page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PayNewWebActivity.class.getName(), pay.getComponent().getClassName());
		// The payment page receives number R8002 and price 30. Its url ends with the sn of the
		// first stored bill, which is still unpaid.
		assertEquals("R8002/30", pay.getStringExtra("ddbh") + "/" + pay.getStringExtra("intentPrice"));
		JsonObject bill = (JsonObject) TestBackend.server.getStore().table("reservationBills").get(0);
		assertTrue(pay.getStringExtra("url").endsWith("sn=" + bill.get("sn").getAsString()));
		assertFalse(bill.get("paid").getAsBoolean());

		row(lv, 1).findViewById(R.id.btn_fwwc).performClick();
		awaitToast("成功");
		// Finishing the service stores state "5" for reservation 8002.
		assertEquals("5", reservation("8002").get("state").getAsString());

		row(lv, 3).findViewById(R.id.btn_txpl).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.button_confirm).performClick(); // an empty comment
		awaitToast("请输入评论");
		((EditText) d.findViewById(R.id.edit_text)).setText("服务很好");
		d.findViewById(R.id.button_confirm).performClick();
		AppDriver.runUntil("comment saved", () -> "服务很好".equals(reservation("8004").get("comments").getAsString()));
		// The list reloads after the comment, and the comment button is then hidden for that row.
		AppDriver.runUntil("reloaded", () -> row(lv, 3).findViewById(R.id.btn_txpl).getVisibility() == View.GONE);
	}

	@Test
	public void bookAServiceFromTheShopsGoodsList() throws Exception {
		MainSlidingActivity main = loggedIn("B");
		MerchantBean shop = new MerchantBean();
		shop.setShopId("2002");
		shop.setName("示例汽车服务店");
		Activity goods = AppDriver.open(new Intent(main, GoodsListActivityNew.class).putExtra("intent_obj", shop));
		ListView gl = ((com.handmark.pulltorefresh.library.PullToRefreshListView) goods.findViewById(android.R.id.list))
				.getRefreshableView();
		// The goods arrive after the activity opens, so the test polls for the car wash's
		// position.
		AppDriver.runUntil("the car wash", () -> wash(gl) >= 0);
		row(gl, wash(gl)).findViewById(R.id.image_yud).performClick();
		Activity a = AppDriver.next();
		assertTrue(a instanceof NewServiceReserve);

		// Submitting without a date is refused with a prompt.
		a.findViewById(R.id.rs_submit).performClick(); // no date yet
		awaitToast("请选择预约日期");
		Calendar day = Calendar.getInstance();
		// Adding a day rolls over month and year ends, so on the last day of a month the result is
		// the 1st of the next month.
		day.add(Calendar.DAY_OF_MONTH, 1);
		a.findViewById(R.id.rs_date).performClick();
		DatePickerDialog dd = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog uses the same zero-based month as Calendar, so the month passes through
		// unchanged.
		dd.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting until the date dialog is closed makes the next getLatestDialog return the time
		// picker, not the date picker.
		AppDriver.runUntil("the date", () -> !dd.isShowing());
		a.findViewById(R.id.rs_time).performClick();
		TimePickerDialog td = (TimePickerDialog) ShadowDialog.getLatestDialog();
		td.updateTime(9, 30);
		td.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// %tF formats the day as year-month-day with dashes, the form in which the screen and the
		// store are compared.
		String date = String.format("%tF", day);
		assertEquals(date + " 09:30", text(a.getWindow().getDecorView(), R.id.rs_date) + " "
				+ text(a.getWindow().getDecorView(), R.id.rs_time));
		((EditText) a.findViewById(R.id.rs_contacts)).setText("王先生");
		((EditText) a.findViewById(R.id.rs_phone)).setText("13800000000");
		a.findViewById(R.id.rs_submit).performClick();
		awaitToast("预约成功，请等待商家接单");
		assertTrue(a.isFinishing());

		// Index 4 is the row added after the four seeded reservations.
		JsonObject r = (JsonObject) TestBackend.server.getStore().table("reservations").get(4);
		// The booking is stored for member 1001 and product 3103 with state "1", together with the
		// chosen date, time and contact details.
		assertEquals("1001|3103|1|" + date + "|09:30|王先生|13800000000", r.get("member_id").getAsString() + "|"
				+ r.get("product_id").getAsString() + "|" + r.get("state").getAsString() + "|" + r.get("shopDate").getAsString()
				+ "|" + r.get("shopTime").getAsString() + "|" + r.get("contacts").getAsString() + "|" + r.get("phone").getAsString());

		Fragment f = menu(main, R.id.layout_wdyy);
		ListView lv = (ListView) f.getView().findViewById(R.id.list);
		// Reopening the menu reloads the list, and the new booking appears as the fifth row.
		AppDriver.runUntil("5 reservations", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);
		View mine = row(lv, 4);
		assertEquals("示例汽车服务店|精致洗车|" + date + " 09:30|等待商家接单", text(mine, R.id.shop_name) + "|"
				+ text(mine, R.id.service_name) + "|" + text(mine, R.id.yy_time) + "|" + text(mine, R.id.order_status));
	}
}
