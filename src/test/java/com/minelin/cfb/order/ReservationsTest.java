package com.minelin.cfb.order;

import static com.minelin.cfb.order.FlowAOrdersTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.PayNewWebActivity;
import com.minelin.cfb.fragment.MyReserveFragment;

/** 我的预约 (MyReserveFragment): states, refusal reason, paying online, finishing and commenting. */
@RunWith(RobolectricTestRunner.class)
public class ReservationsTest {

	@After
	public void tearDown() {
		TestBackend.stop();
		System.clearProperty("backend.route");
	}

	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	static JsonObject reservation(String id) {
		return TestBackend.server.getStore().find("reservations", "id", id);
	}

	@Test
	public void statesReasonPayFinishAndComment() throws Exception {
		MainSlidingActivity main = loggedIn("B");
		Fragment f = menu(main, R.id.layout_wdyy);
		assertTrue(f instanceof MyReserveFragment);
		ListView lv = (ListView) f.getView().findViewById(R.id.list);
		AppDriver.runUntil("4 reservations", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		String states = "";
		for (int i = 0; i < 4; i++) {
			states += text(row(lv, i), R.id.order_status) + "|";
		}
		assertEquals("等待商家接单|商家已接受订单|已拒绝订单|预约订单已完成|", states);

		row(lv, 2).findViewById(R.id.bt_reason).performClick();
		assertEquals("拒单原因： 当天已约满", text(ShadowDialog.getLatestDialog().findViewById(R.id.text), R.id.text));

		row(lv, 1).findViewById(R.id.btn_pay).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.runUntil("payment page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PayNewWebActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("R8002/30", pay.getStringExtra("ddbh") + "/" + pay.getStringExtra("intentPrice"));
		JsonObject bill = (JsonObject) TestBackend.server.getStore().table("reservationBills").get(0);
		assertTrue(pay.getStringExtra("url").endsWith("sn=" + bill.get("sn").getAsString()));
		assertFalse(bill.get("paid").getAsBoolean());

		row(lv, 1).findViewById(R.id.btn_fwwc).performClick();
		awaitToast("成功");
		assertEquals("5", reservation("8002").get("state").getAsString());

		row(lv, 3).findViewById(R.id.btn_txpl).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.button_confirm).performClick(); // an empty comment
		awaitToast("请输入评论");
		((EditText) d.findViewById(R.id.edit_text)).setText("服务很好");
		d.findViewById(R.id.button_confirm).performClick();
		AppDriver.runUntil("comment saved", () -> "服务很好".equals(reservation("8004").get("comments").getAsString()));
		AppDriver.runUntil("reloaded", () -> row(lv, 3).findViewById(R.id.btn_txpl).getVisibility() == View.GONE);
	}
}
