/*
 * Exercises flow B, where every order appears in a single list of six rows regardless of its
 * status. A finished order's row opens NewOrderDetailsActivity, and its review button opens
 * NewAddCommentActivity to rate the shop. The test checks the statuses and detail text, then
 * checks that a shop rating is refused until all three bars are set. It ends by reading the stored
 * review and the order's comment flag from the backend.
 */
package com.minelin.cfb.order;

import static com.minelin.cfb.order.FlowAOrdersTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.RatingBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;
import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.NewAddCommentActivity;
import com.minelin.cfb.activity.NewOrderDetailsActivity;
import com.minelin.cfb.fragment.NewOrderFragment;

/** Flow B's 我的订单 (NewOrderFragment): every order in one list, the detail's B form and NewAddCommentActivity. */
@RunWith(RobolectricTestRunner.class)
public class FlowBOrdersTest {

	@After
	public void tearDown() {
		TestBackend.stop();
		System.clearProperty("backend.route");
	}

	@Test
	public void listOpensDetailAndRatesTheShopOfAFinishedOrder() throws Exception {
		Fragment f = menu(loggedIn("B"), R.id.layout_new_order);
		assertTrue(f instanceof NewOrderFragment);
		rows(f, 6);
		// Rows 2 and 3 hold a paid and a finished order, each showing its order number and status
		// text.
		assertEquals("A5003|已支付", text(row(f, 2), R.id.ture_order_number) + "|" + text(row(f, 2), R.id.evaluate));
		assertEquals("A5004|已完成", text(row(f, 3), R.id.ture_order_number) + "|" + text(row(f, 3), R.id.evaluate));
		row(f, 3).findViewById(R.id.root_layout).performClick();
		Activity d = AppDriver.next();
		assertTrue(d instanceof NewOrderDetailsActivity);
		// The detail fills its status only after loading, so the wait ends when it reads 已完成.
		AppDriver.runUntil("detail", () -> "已完成".equals(text(d.getWindow().getDecorView(), R.id.order_status)));
		assertEquals("订单金额(含配送费)：", text(d.getWindow().getDecorView(), R.id.head_c));
		d.findViewById(R.id.look_evaluation).performClick();
		Activity c = AppDriver.next();
		assertTrue(c instanceof NewAddCommentActivity);
		((RatingBar) c.findViewById(R.id.rating_bar1)).setRating(5);
		c.findViewById(R.id.bt_shop_submit).performClick();
		// With only the first bar set, submitting shows the prompt toast and stores no review, as
		// the next line checks.
		awaitToast("请选择评分后，提交");
		assertNull(TestBackend.server.getStore().find("businessReviews", "ex_order_id", "5004"));
		((RatingBar) c.findViewById(R.id.rating_bar2)).setRating(4);
		((RatingBar) c.findViewById(R.id.rating_bar3)).setRating(4);
		c.findViewById(R.id.bt_shop_submit).performClick();
		awaitToast("评价成功");
		assertTrue(c.isFinishing());
		JsonObject r = TestBackend.server.getStore().find("businessReviews", "ex_order_id", "5004");
		// Stars are stored at twice their value: 5 becomes 10 and 4 becomes 8. The member is 1001.
		assertEquals("10/8/8/1001", r.get("service_attitude") + "/" + r.get("quality_of_service") + "/"
				+ r.get("satisfaction") + "/" + r.get("member").getAsString());
		assertEquals("1", order("5004").get("comment").getAsString());
	}
}
