/*
 * Exercises NewOrderDetailsActivity opened from flow A's paid tab, and how its buttons behave for
 * each order status. detail copies the lifecycle Android would apply: it destroys the previous
 * detail and resumes the list, clicks a row and then pauses the list. It then waits for the
 * expected status and clears the toasts. The shared fields keep the main screen, the list fragment
 * and the detail shown last across successive calls. The test signs and settles order 5005, then
 * refunds order 5006, and finally checks that the paused list showed no toast of its own.
 */
package com.minelin.cfb.order;

import static com.minelin.cfb.order.FlowAOrdersTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.NewOrderDetailsActivity;

/** NewOrderDetailsActivity (QueryOrderDetils) opened from flow A's 已付款 tab, and its buttons by status. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest {

	MainSlidingActivity main;
	Fragment list;
	Activity shown;

	@After
	public void tearDown() {
		TestBackend.stop();
		System.clearProperty("backend.route");
	}

	/** Taps row i of the paid tab; the list's screen pauses as Android pauses it under the detail. */
	Activity detail(int i, String status) throws Exception {
		if (shown != null) { // the finished detail goes as Android ends it, and the list comes back
			InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(shown);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		}
		row(list, i).findViewById(R.id.root_layout).performClick();
		// The list is paused after the click, because the click has to land on the resumed screen.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		Activity d = AppDriver.next();
		assertTrue(d instanceof NewOrderDetailsActivity);
		AppDriver.runUntil(status, () -> status.equals(text(d.getWindow().getDecorView(), R.id.order_status)));
		// Toasts are reset here, so each detail's toast count starts at zero once its status has
		// loaded.
		ShadowToast.reset();
		return shown = d;
	}

	@Test
	public void signThenPayCashAndRefundAPaidOrderShowingItsPickupCode() throws Exception {
		main = loggedIn("A");
		list = menu(main, R.id.layout_new_order);
		rows(list, 2);
		((RadioButton) list.getView().findViewById(R.id.radio1a)).setChecked(true);
		rows(list, 3);

		Activity d = detail(1, "待签收");
		assertEquals("￥400.00", text(d.getWindow().getDecorView(), R.id.order_money));
		d.findViewById(R.id.sign).performClick();
		awaitToast("请求成功");
		assertTrue(d.isFinishing());
		// Signing finishes the detail and stores status "17".
		assertEquals("17", order("5005").get("orderStatus").getAsString());

		d = detail(1, "已签收");
		d.findViewById(R.id.refuse).performClick(); // hidden for a signed order: the server refuses too
		awaitToast("操作失败，请稍后再试");
		assertEquals("17", order("5005").get("orderStatus").getAsString());
		d.findViewById(R.id.cash_settlement).performClick();
		awaitToast("请求成功");
		// Cash settlement stores status "3" and payment method "1".
		assertEquals("3", order("5005").get("orderStatus").getAsString());
		assertEquals("1", order("5005").get("paymentMethod").getAsString());

		d = detail(2, "已支付");
		View yzm = d.findViewById(R.id.tv_yzm);
		assertEquals(View.VISIBLE, yzm.getVisibility());
		// The paid order shows its pickup code in tv_yzm.
		assertEquals("验证码：8866", text(d.getWindow().getDecorView(), R.id.tv_yzm));
		d.findViewById(R.id.refund).performClick();
		awaitToast("操作成功");
		assertTrue(d.isFinishing());
		assertEquals("13", order("5006").get("orderStatus").getAsString());
		// The single toast is the refund's 操作成功, shown after the reset in detail.
		assertEquals(1, ShadowToast.shownToastCount()); // the paused list leaves the reply to the detail
	}
}
