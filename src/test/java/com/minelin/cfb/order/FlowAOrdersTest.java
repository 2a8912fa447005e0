/*
 * Exercises flow A's order list and supplies the static helpers that the other tests in this area
 * import. Every test starts with loggedIn, which sets the backend route property, launches the
 * app, trims the seeded orders, reaches the main screen and logs in, in that order. menu opens a
 * side-menu entry and returns the content fragment. rows, row, text and order then poll the list,
 * build row views and read what the backend stored. tearDown stops the backend and clears the
 * route property, so each test starts from a fresh backend.
 */
package com.minelin.cfb.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.fragment.ANewOrderFragment;

/** Flow A's 我的订单 (ANewOrderFragment); the helpers here serve this area's other tests too. */
@RunWith(RobolectricTestRunner.class)
public class FlowAOrdersTest {

	@After
	public void tearDown() {
		// Stop the backend first and then clear the route property, so neither the server nor the
		// route carries over into the next test in the same JVM.
		TestBackend.stop();
		System.clearProperty("backend.route");
	}

	/** Starts the app on a route, logs the seeded member in, and returns the main screen. */
	static MainSlidingActivity loggedIn(String route) throws Exception {
		// The route is set before AppDriver.launch. Every class that uses this helper clears it
		// again in its own tearDown.
		System.setProperty("backend.route", route);
		AppDriver.launch();
		TestBackend.keepOnly("orders", "id", "50"); // this area's seeded orders
		MainSlidingActivity a = AppDriver.toMain();
		AppDriver.login("13800000000", "abc123");
		return a;
	}

	/** Clicks a side-menu entry and returns the content fragment. */
	static Fragment menu(MainSlidingActivity main, int id) {
		main.getSlidingMenu().showMenu();
		// The click waits until the entry is actually on screen, because the menu is not shown as
		// soon as showMenu returns.
		AppDriver.runUntil("menu", () -> main.findViewById(id).isShown());
		main.findViewById(id).performClick();
		// Draining the main looper runs the work posted by the click, such as the fragment change,
		// before the content frame is read. Without it, the previous fragment could be returned.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static ListView list(Fragment f) {
		View v = f.getView().findViewById(android.R.id.list);
		// The list is either a plain ListView or a pull-to-refresh wrapper. The wrapper is
		// unwrapped so that callers always get the ListView that owns the adapter and the header
		// and footer counts.
		return v instanceof ListView ? (ListView) v : ((com.handmark.pulltorefresh.library.PullToRefreshListView) v).getRefreshableView();
	}

	/** The order list's adapter (header rows excluded) once it holds n rows. */
	static ListAdapter rows(Fragment f, int n) {
		ListView list = list(f);
		// The adapter's count includes header and footer rows, so they are subtracted. For
		// example, one header, two orders and one footer give a count of 4, and 4 - 1 - 1 = 2. The
		// wait ends only when the count equals n exactly.
		AppDriver.runUntil(n + " rows", () -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n);
		return list.getAdapter();
	}

	/** Row i (after the headers) as the list shows it. */
	static View row(Fragment f, int i) {
		ListView list = list(f);
		// A null convertView makes the adapter inflate a new row from its current data, with the
		// position shifted past the headers. A test therefore fetches the row again after the list
		// changes.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static JsonObject order(String id) {
		// Reads the backend's stored order, so a test can check what a request actually changed.
		return TestBackend.server.getStore().find("orders", "id", id);
	}

	static void awaitToast(String text) {
		// Only the latest toast is compared, so a matching toast that was followed by another one
		// does not end the wait.
		AppDriver.runUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tabsListOrdersAndCancelMovesAnUnpaidOrderToTheCancelledTab() throws Exception {
		MainSlidingActivity main = loggedIn("A");
		Fragment f = menu(main, R.id.layout_new_order);
		assertTrue(f instanceof ANewOrderFragment);
		// Two unpaid orders are expected on the default tab before any row is read.
		rows(f, 2);
		View r = f.getView();
		assertEquals("待付款|已付款|已完成|已取消", text(r, R.id.radio0a) + "|" + text(r, R.id.radio1a) + "|"
				+ text(r, R.id.radio2a) + "|" + text(r, R.id.radio3a));
		View first = row(f, 0);
		assertEquals("A5001", text(first, R.id.ture_order_number_a));
		assertEquals("未支付", text(first, R.id.evaluate_a));
		row(f, 1).findViewById(R.id.pay_a).performClick();
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// read only once.
		Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// replaceAll drops everything up to the last dot, which leaves the simple class name next
		// to the order number carried in the bean extra.
		assertEquals("OrderPayActivity/A5002", pay.getComponent().getShortClassName().replaceAll(".*\\.", "") + "/"
				+ ((cn.dorbebex.cy.bean.order.OrderManagerBean) pay.getSerializableExtra("OrderManagerBean")).getOrderSn());
		first.findViewById(R.id.cancel_a).performClick();
		awaitToast("请求成功");
		rows(f, 1);
		// Cancelling removes the row (2 rows become 1), and the store now holds status "4" for
		// order 5001.
		assertEquals("4", order("5001").get("orderStatus").getAsString());
		((android.widget.RadioButton) r.findViewById(R.id.radio3a)).setChecked(true);
		// Rows on the cancelled tab use ture_order_number rather than the _a ids. The null check
		// lets the poll continue while the adapter still builds the old layout.
		AppDriver.runUntil("cancelled tab", () -> row(f, 0).findViewById(R.id.ture_order_number) != null
				&& text(row(f, 0), R.id.ture_order_number).equals("A5001"));
		assertEquals("已取消", text(row(f, 0), R.id.evaluate));
	}

	@Test
	public void refundOnPaidTabAndReviewFromFinishedTab() throws Exception {
		MainSlidingActivity main = loggedIn("A");
		Fragment f = menu(main, R.id.layout_new_order);
		rows(f, 2);
		((android.widget.RadioButton) f.getView().findViewById(R.id.radio1a)).setChecked(true);
		// The paid tab holds three orders. Refunding its first row sets order 5003 to "13" and
		// leaves two rows.
		rows(f, 3);
		row(f, 0).findViewById(R.id.tv_cancel_a).performClick();
		awaitToast("操作成功");
		assertEquals("13", order("5003").get("orderStatus").getAsString());
		rows(f, 2);
		((android.widget.RadioButton) f.getView().findViewById(R.id.radio2a)).setChecked(true);
		rows(f, 1);
		row(f, 0).findViewById(R.id.look_evaluation).performClick();
		Intent review = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The review screen receives the order bean under "intent_obj_orderbean", not
		// "OrderManagerBean".
		assertEquals("A5004", ((cn.dorbebex.cy.bean.order.OrderManagerBean) review
				.getSerializableExtra("intent_obj_orderbean")).getOrderSn());
	}

	@Test
	public void aTabShowsAPageOfTwentyOfTheMembersOwnOrders() throws Exception {
		MainSlidingActivity main = loggedIn("A");
		com.google.gson.JsonArray orders = TestBackend.server.getStore().table("orders");
		for (int i = 0; i < 21; i++) { // 19 more unpaid orders of the member, and 2 of someone else
			// The seeded first order is deep-copied so that the edits below leave the original row
			// unchanged. Ids start at 9000.
			JsonObject o = orders.get(0).getAsJsonObject().deepCopy();
			o.addProperty("id", 9000 + i);
			o.addProperty("orderSn", "P" + i);
			// With the 2 seeded unpaid orders, member 1001 now has 21. A page of 20 then holds
			// A5001, A5002 and P0 to P17, which puts P17 at row 19. P18 and the two orders of
			// member 1002 are left out.
			o.addProperty("memberId", i < 19 ? 1001 : 1002);
			orders.add(o);
		}
		Fragment f = menu(main, R.id.layout_new_order);
		rows(f, 20);
		assertEquals("A5001", text(row(f, 0), R.id.ture_order_number_a));
		assertEquals("P17", text(row(f, 19), R.id.ture_order_number_a));
	}
}
