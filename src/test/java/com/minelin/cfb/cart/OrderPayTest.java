/*
 * Robolectric tests for paying the seeded unpaid order 5101 of 60.00, both online and with the
 * stored-value coins, against a balance of 114.50. openPay opens the payment screen; openCoins
 * goes on to the coin screen; payCoins and confirm fill in and submit the form. balance reads the
 * wallet from the backend store. The backend is stopped after each test.
 */
package com.minelin.cfb.cart;

import static com.minelin.cfb.cart.Member.row;
import static com.minelin.cfb.cart.Member.started;
import static com.minelin.cfb.cart.Member.str;
import static com.minelin.cfb.cart.Member.text;
import static com.minelin.cfb.cart.Member.toast;
import static com.minelin.cfb.cart.Member.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.CartHandlers;
import backend.WalletHandlers;

import com.google.gson.Gson;
import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.CZBPayActivity;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.OrderPayActivity;
import com.minelin.cfb.activity.PayWebActivity;

import cn.dorbebex.cy.bean.order.OrderManagerBean;

@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	/** The seeded unpaid order 5101 (60.00) in OrderPayActivity, as the order list's pay button opens it. */
	static Activity openPay() throws Exception {
		Member.start();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class);
		// The order passed in is built with Gson from the store's own row, under the extra key the
		// order list uses.
		i.putExtra("OrderManagerBean", new Gson().fromJson(row("orders", "id", "5101"), OrderManagerBean.class));
		Activity pay = AppDriver.open(i);
		// An empty balance text means the balance reply has not arrived yet.
		AppDriver.runUntil("balance", () -> text(pay.getWindow().getDecorView(), R.id.tv_czbye).length() > 0);
		return pay;
	}

	static void confirm() {
		// Toasts are cleared first, so toast() afterwards sees only what this confirmation causes.
		// The button pressed is the positive button of the latest dialog.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void payingOnlineLeavesTheOrderUnpaidUntilTheBillingMarksItPaid() throws Exception {
		Activity pay = openPay();
		View root = pay.getWindow().getDecorView();
		assertEquals("可用储值币余额:114.50", text(root, R.id.tv_czbye));
		assertEquals("应付金额：60.0元", text(root, R.id.tv_money));
		// Submitting before any payment method is chosen only shows a toast.
		root.findViewById(R.id.new_btn_balance).performClick();
		assertEquals("请选择支付方式", toast());

		root.findViewById(R.id.iv_zfbtu).performClick();
		root.findViewById(R.id.new_btn_balance).performClick();
		confirm();
		AppDriver.runUntil("payment page", () -> shadowOf(pay.getApplication()).peekNextStartedActivity() != null);
		Intent web = started();
		assertEquals(PayWebActivity.class.getName(), web.getComponent().getClassName());
		// The price extra is "60", while the payment page formats it as ￥60.00.
		assertEquals("60", web.getStringExtra("intentPrice"));
		assertEquals("￥60.00", text(AppDriver.open(web).getWindow().getDecorView(), R.id.pay_amount));
		assertTrue(pay.isFinishing());
		// Order status is "15" while the online payment is pending. markPaid turns it into "2" and
		// returns false for an order that is already paid.
		assertEquals("15", str("orders", "5101", "orderStatus"));

		assertTrue(CartHandlers.markPaid(TestBackend.server.getStore(), web.getStringExtra("ddbh")));
		assertEquals("2", str("orders", "5101", "orderStatus"));
		assertFalse(CartHandlers.markPaid(TestBackend.server.getStore(), web.getStringExtra("ddbh")));
	}

	/** OrderPayActivity -> CZBPayActivity as the coin row opens it (for a result). */
	static Activity openCoins(Activity pay) throws Exception {
		pay.findViewById(R.id.czb_pay).performClick();
		// The coin screen is started for a result, so its intent is taken from the for-result
		// record.
		Intent i = shadowOf(pay).getNextStartedActivityForResult().intent;
		started();
		Activity coins = AppDriver.open(i);
		assertEquals(CZBPayActivity.class, coins.getClass());
		AppDriver.runUntil("coins", () -> !"0".equals(text(coins.getWindow().getDecorView(), R.id.chuzhibi))); // the layout shows 0 until the reply
		return coins;
	}

	static String balance() {
		// setScale(2) turns 114.5 into "114.50". A balance with more than two decimals would throw
		// ArithmeticException.
		return WalletHandlers.balance(TestBackend.server.getStore(), Member.ID).setScale(2).toPlainString();
	}

	static void payCoins(View root, String amount, String password) {
		type(root, R.id.et_jine, amount);
		type(root, R.id.et_password, password);
		ShadowToast.reset();
		// Toasts are cleared before the tap, so a check afterwards sees only this attempt.
		root.findViewById(R.id.textView7).performClick();
	}

	@Test
	public void payingWithCoinsChecksAmountAndPasswordThenPaysAndGivesAPickupCode() throws Exception {
		Activity coins = openCoins(openPay());
		View root = coins.getWindow().getDecorView();
		assertEquals("114.50", text(root, R.id.chuzhibi));
		payCoins(root, "50", "123456");
		// An amount of 50 against the 60 due is refused at once, with no dialog.
		assertEquals("金额不一致", toast());
		assertEquals(View.GONE, root.findViewById(R.id.loading_view).getVisibility()); // the screen is not left blocked

		// The wrong password is refused only after confirmation, and the balance stays at 114.50.
		payCoins(root, "60", "111111");
		confirm();
		AppDriver.runUntil("refusal", () -> toast() != null);
		assertEquals("支付密码输入错误", toast());
		assertEquals("114.50", balance());
		assertEquals(View.GONE, root.findViewById(R.id.loading_view).getVisibility());

		payCoins(root, "60", "123456");
		confirm();
		AppDriver.runUntil("my orders", () -> shadowOf(coins.getApplication()).peekNextStartedActivity() != null);
		Intent orders = started();
		assertEquals(MainSlidingActivity.class.getName(), orders.getComponent().getClassName());
		// The successful payment opens MainSlidingActivity with MainJump 25. It takes 60 from the
		// balance (114.50 − 60 = 54.50), marks the order "2" and stores a six-digit code.
		assertEquals(25, orders.getIntExtra("MainJump", 0));
		assertEquals("54.50", balance());
		assertEquals("2", str("orders", "5101", "orderStatus"));
		assertTrue(str("orders", "5101", "verificationCode").matches("\\d{6}"));
	}

	@Test
	public void coinsRefuseAShortBalanceAndALockedAccount() throws Exception {
		Activity pay = openPay();
		// The transaction is added before openCoins, so the coin screen loads a balance that
		// already includes it.
		WalletHandlers.addTransaction(TestBackend.server.getStore(), Member.ID, "2", new BigDecimal("54.51"));
		View root = openCoins(pay).getWindow().getDecorView();
		payCoins(root, "60", "123456");
		confirm();
		AppDriver.runUntil("refusal", () -> toast() != null);
		assertEquals("余额不足", toast());
		assertEquals("15", str("orders", "5101", "orderStatus"));

		// The store row is changed directly. Reopening the pay screen with a copy of its intent
		// then shows the lock text and disables the coin row.
		row("walletAccounts", "memberId", Member.ID).addProperty("isLock", 1);
		Intent again = new Intent(pay.getIntent());
		View locked = AppDriver.open(again).getWindow().getDecorView();
		AppDriver.runUntil("lock", () -> "锁定状态".equals(text(locked, R.id.tv_czbye)));
		assertFalse(locked.findViewById(R.id.czb_pay).isEnabled());
	}
}
