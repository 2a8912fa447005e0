/*
 * Follows checkout from the cart to SureOrderActivity and on to order creation. It then asserts
 * what the backend store holds: the new order's status, member, total, shipping and items, the
 * emptied cart rows and the reduced stock. cartNext opens the cart fragment from the side menu,
 * presses the next button, and asserts exactly one order screen was started. After an order it is
 * called again, to check that a cart screen still alive in the task doesn't add a second start.
 * The last test walks the refusals: a guest cart, an over-stock quantity, a total under the shop
 * minimum and no address. Store rows are changed directly between reloads forced with
 * pause().resume().
 */
package com.minelin.cfb.cart;

import static com.minelin.cfb.cart.Member.row;
import static com.minelin.cfb.cart.Member.started;
import static com.minelin.cfb.cart.Member.str;
import static com.minelin.cfb.cart.Member.text;
import static com.minelin.cfb.cart.Member.toast;
import static com.minelin.cfb.cart.Member.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.NewMyPackageActivity;
import com.minelin.cfb.activity.SureOrderActivity;
import com.minelin.cfb.fragment.MyPackgeFragmentNew;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	/**
	 * Consumes the next start, checks its target class and opens it through AppDriver. If nothing
	 * was started it fails with NullPointerException.
	 */
	static Activity next(Class<?> expected) throws Exception {
		Intent i = started();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return AppDriver.open(i);
	}

	@Test
	public void checkoutFromTheSideMenuCartCreatesAnUnpaidOrderForThePickedAddress() throws Exception {
		MainSlidingActivity main = Member.startApp();
		Activity sure = cartNext(main, 2);
		View s = sure.getWindow().getDecorView();
		// The two cart rows together, 230.00.
		assertEquals("￥230.00", text(s, R.id.tv_money));
		AppDriver.runUntil("default address", () -> text(s, R.id.new_address).contains("体育西路1号"));
		assertEquals("地址：广东省广州市天河区体育西路1号", text(s, R.id.new_address));

		// pick the other address from the list
		s.findViewById(R.id.new_ll_address).performClick();
		// The address list is started for a result, so its intent is read from the activity's own
		// shadow.
		ShadowActivity.IntentForResult pick = shadowOf(sure).getNextStartedActivityForResult();
		assertEquals("cart", pick.intent.getStringExtra("flag"));
		Activity list = AppDriver.open(pick.intent);
		// Takes one application-level start, so the later peek for the order-created start isn't
		// met early.
		started();
		ListView lv = (ListView) list.findViewById(R.id.adressListView);
		AppDriver.runUntil("address list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// The list's result code and intent are handed to the order screen by hand through
		// receiveResult; this is what changes the receiver to the picked row 1.
		shadowOf(sure).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("联系人 李四", text(s, R.id.new_receive_name));

		s.findViewById(R.id.btn_balance).performClick(); // 确定
		AppDriver.runUntil("order created", () -> shadowOf(main.getApplication()).peekNextStartedActivity() != null);
		Intent orders = started();
		assertEquals(MainSlidingActivity.class.getName(), orders.getComponent().getClassName());
		// Order creation starts the main activity with MainJump 25.
		assertEquals(25, orders.getIntExtra("MainJump", 0));

		JsonObject order = null;
		// Skips the seeded 5101 and accepts only orders with a shipping object; if several match,
		// the last wins.
		for (JsonElement e : TestBackend.server.getStore().table("orders")) {
			if (!"5101".equals(e.getAsJsonObject().get("id").getAsString()) && e.getAsJsonObject().has("shipping")) {
				order = e.getAsJsonObject();
			}
		}
		assertEquals("15", order.get("orderStatus").getAsString());
		assertEquals(Member.ID, order.get("memberId").getAsString());
		// The total equals the 230.00 of both cart rows, and both rows became order items below.
		assertEquals(230, order.get("totalAmount").getAsInt());
		assertEquals("李四/广东省广州市越秀区", order.getAsJsonObject("shipping").get("consignee").getAsString() + "/"
				+ order.getAsJsonObject("shipping").get("area").getAsString());
		assertEquals(2, order.getAsJsonArray("orderItemList").size());
		// The cart rows that were ordered are gone from the store.
		assertNull(row("carts", "productId", "3001"));
		assertNull(row("carts", "productId", "3002"));
		assertEquals("8", str("goods", "3001", "stock"));

		// ordering again from the main screen the order opened, with the first one's cart still alive under it
		TestBackend.server.getStore().table("carts").add(com.google.gson.JsonParser.parseString(
				"{userId:'1001',shopId:'2001',productId:'3003',num:'3'}"));
		// cartNext's final assertNull is the check that only one order screen opens while the
		// first cart is still alive.
		cartNext((MainSlidingActivity) AppDriver.open(orders), 1);
	}

	@Test
	public void afterOrderingFromTheCartScreenTheSideMenuCartOpensOneOrderScreen() throws Exception {
		Member.start();
		ActivityController<NewMyPackageActivity> cart = CartTest.openCart(); // stays in the task under the order
		CartTest.waitRows(cart.get(), 2);
		cart.get().findViewById(R.id.btn_balance).performClick(); // 下一步
		AppDriver.runUntil("validated", () -> shadowOf(cart.get().getApplication()).peekNextStartedActivity() != null);
		Activity sure = next(SureOrderActivity.class);
		// Pause and stop leave the cart alive but in the background, under the order screen.
		cart.pause().stop();
		AppDriver.runUntil("default address", () -> text(sure.getWindow().getDecorView(), R.id.new_address).contains("体育西路1号"));
		sure.findViewById(R.id.btn_balance).performClick(); // 确定
		AppDriver.runUntil("order created", () -> shadowOf(sure.getApplication()).peekNextStartedActivity() != null);
		Intent main = started();
		assertEquals(MainSlidingActivity.class.getName(), main.getComponent().getClassName());
		TestBackend.server.getStore().table("carts").add(com.google.gson.JsonParser.parseString(
				"{userId:'1001',shopId:'2001',productId:'3003',num:'3'}"));
		cartNext((MainSlidingActivity) AppDriver.open(main), 1);
	}

	/** Opens 我的购物车 from the side menu, presses 下一步 once and returns the one order screen it opens. */
	static Activity cartNext(MainSlidingActivity main, int rows) throws Exception {
		main.getSlidingMenu().showMenu();
		// The fragment replaces content_frame asynchronously, hence the wait on its class.
		main.findViewById(R.id.layout_2).performClick();
		AppDriver.runUntil("cart fragment", () -> main.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame) instanceof MyPackgeFragmentNew);
		View root = main.getWindow().getDecorView();
		AppDriver.runUntil("cart rows", () -> views(root, R.id.goods_name).size() == rows);
		// The first shown btn_balance is used; findViewById would return the first match whether
		// it is shown or not.
		views(root, R.id.btn_balance).get(0).performClick(); // 下一步
		AppDriver.runUntil("validated", () -> shadowOf(main.getApplication()).peekNextStartedActivity() != null);
		Activity sure = next(SureOrderActivity.class);
		// The same press must not have started anything else.
		assertNull(started());
		return sure;
	}

	/** Before the cart loads, over the stock, under the shop's minimum, and no address to send to. */
	@Test
	public void checkoutChecksStockMinimumAndAddress() throws Exception {
		TestBackend.start();
		TestBackend.startService();
		Activity guestCart = CartTest.openCart().get(); // nothing loads for a guest: 下一步 and select-all do nothing
		guestCart.findViewById(R.id.btn_balance).performClick();
		guestCart.findViewById(R.id.cb_all).performClick();
		assertNull(started());

		AppDriver.login(Member.NAME, Member.PASSWORD);
		JsonObject washing = row("carts", "productId", "3002");
		washing.addProperty("num", "6"); // stock 5
		ActivityController<NewMyPackageActivity> c = CartTest.openCart();
		View root = c.get().getWindow().getDecorView();
		CartTest.waitRows(c.get(), 2);
		root.findViewById(R.id.btn_balance).performClick();
		AppDriver.runUntil("stock prompt", () -> views(root, R.id.change_prompt).size() == 1);
		// The prompt shows the stock of 5 on the single row that exceeds it.
		assertEquals("商品最大库存为:5!请修改", ((TextView) views(root, R.id.change_prompt).get(0)).getText());

		// With 3001 gone and the other row turned into product 3003, the cart holds one row of 1 x
		// 8.00, under the minimum of 20.
		TestBackend.server.getStore().table("carts").remove(row("carts", "productId", "3001"));
		washing.addProperty("productId", "3003"); // 1 x 8.00, under the shop's minimum 20
		washing.addProperty("num", "1");
		c.pause().resume();
		CartTest.waitRows(c.get(), 1);
		root.findViewById(R.id.btn_balance).performClick();
		AppDriver.runUntil("minimum toast", () -> toast() != null);
		assertEquals("商品价格低于起送费", toast());

		// 3 x 8.00 = 24.00 clears the minimum of 20, so the order screen opens. Both addresses are
		// removed so it has none to send to.
		washing.addProperty("num", "3");
		TestBackend.server.getStore().table("addresses").remove(row("addresses", "id", "4001"));
		TestBackend.server.getStore().table("addresses").remove(row("addresses", "id", "4002"));
		c.pause().resume();
		AppDriver.runUntil("reloaded", () -> text(root, R.id.tv_money).contains("24.00"));
		root.findViewById(R.id.btn_balance).performClick();
		AppDriver.runUntil("validated", () -> shadowOf(c.get().getApplication()).peekNextStartedActivity() != null);
		Activity sure = next(SureOrderActivity.class);
		int seeded = TestBackend.server.getStore().table("orders").size();
		sure.findViewById(R.id.btn_balance).performClick();
		assertEquals("请输入收货地址", toast());
		// The refusal creates no order; the table keeps its seeded size.
		assertEquals(seeded, TestBackend.server.getStore().table("orders").size());
	}
}
