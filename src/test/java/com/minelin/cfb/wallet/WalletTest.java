/*
 * Drives the app's stored-value account screens under Robolectric against the TestBackend server,
 * and reaches into that server's Store through WalletHandlers. It uses the store to change the
 * member's account, bill, SMS codes and prepaid cards, and to read back the balance. Every test
 * begins with openCentre, which starts the main screen, logs in member 1001 and opens the personal
 * centre. reopenCentre navigates there again and waits until the balance text matches, which is
 * how a change made straight in the store is seen on screen. Store access is locked, as the
 * server's handlers lock it from their own connection threads.
 */
package com.minelin.cfb.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.WalletHandlers;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.LookBillActivity;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.NewPayWebActivity;
import com.minelin.cfb.activity.RechargeActivity;

/** The stored-value account: personal centre, bill, pay password, recharge, prepaid card. Member 1001 logged in. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * The main screen from openCentre. The helpers that reopen the centre or open a sub-screen go
	 * through it, so it is null until openCentre has run.
	 */
	MainSlidingActivity main;
	/**
	 * The backend's data, which the server's connection threads also use. Every access below is
	 * inside synchronized (store).
	 */
	Store store;

	@After
	public void tearDown() {
		// Stops the backend after every test, whether the test passed or failed.
		TestBackend.stop();
	}

	@Test
	public void personalCentreShowsPointsBalanceAndAccountState() throws Exception {
		openCentre();
		assertEquals("13800000000", text(main, R.id.username_textview));
		assertEquals("积分:100", text(main, R.id.number_textview));
		assertEquals("余额：114.50", text(main, R.id.balance_view));
		assertEquals("储值账户第一次登陆，请修改密码，初始密码为123456", text(main, R.id.tv_message));
		// While the account is in its first-login state, the recharge entry is disabled.
		assertFalse(main.findViewById(R.id.recharge_view).isEnabled());

		// Marks the account as past first login but locked, straight in the store. The centre then
		// shows 锁定状态 in the balance view instead of an amount, which is the text reopenCentre
		// waits for.
		account().addProperty("state", 1);
		account().addProperty("isLock", 1);
		reopenCentre("锁定状态");
		assertEquals("储值账户为锁定状态", text(main, R.id.tv_message));
		assertFalse(main.findViewById(R.id.recharge_card_view).isEnabled());

		// Once unlocked, with state still 1, the amount returns, the message is hidden and
		// recharge is enabled.
		account().addProperty("isLock", 0);
		reopenCentre("余额：114.50");
		assertEquals(View.GONE, main.findViewById(R.id.tv_message).getVisibility());
		assertTrue(main.findViewById(R.id.recharge_view).isEnabled());
	}

	@Test
	public void billPagesTenNewestFirstAndSaysWhenEmpty() throws Exception {
		openCentre();
		synchronized (store) {
			// Empties the transactions table, so the first load has nothing to show and the
			// indexes used below start at zero.
			store.table("walletTransactions").asList().clear(); // the member has no bill yet
		}
		LookBillActivity bill = (LookBillActivity) openFrom(R.id.lookbill_view);
		AppDriver.runUntil("empty bill", () -> "没有流水账单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, bill.findViewById(R.id.tv_no_data1).getVisibility());

		synchronized (store) {
			for (int i = 1; i <= 12; i++) {
				// Adds twelve entries with amounts 1 to 12. Every fourth one (4, 8, 12) gets type
				// "2", shown as 消费; the rest get type "1", shown as 存入.
				WalletHandlers.addTransaction(store, "1001", i % 4 == 0 ? "2" : "1", BigDecimal.valueOf(i));
				// Relies on addTransaction appending to the cleared table, so entry i sits at
				// index i - 1. Its createDate rises with i, so entry 12 is the newest.
				store.table("walletTransactions").get(i - 1).getAsJsonObject().addProperty("createDate", "2026-12-" + (10 + i));
			}
		}
		ListView list = ((PullToRefreshListView) bill.findViewById(android.R.id.list)).getRefreshableView();
		// Pulling down reloads the bill. The first page holds 10 rows, newest first, so row 0 is
		// entry 12 (a 消费 of 12.0) and row 1 is entry 11.
		pull(bill, 1);
		AppDriver.runUntil("first page", () -> count(list) == 10);
		assertEquals("2026-12-22 消费 ￥12.0 13800000000", row(list, 0));
		assertEquals("2026-12-21 存入 ￥11.0 13800000000", row(list, 1));
		// Pulling up at the end of the list loads the next page: the 2 remaining entries, ending
		// with entry 1 at row 11.
		pull(bill, -1);
		AppDriver.runUntil("second page", () -> count(list) == 12);
		assertEquals("2026-12-11 存入 ￥1.0 13800000000", row(list, 11));
		// A third pull finds no more entries and only shows the end-of-list toast.
		pull(bill, -1);
		AppDriver.runUntil("end", () -> "已加载到底部".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void changePayPasswordWithOldOneThenSetANewOneBySms() throws Exception {
		openCentre();
		Activity edit = openFrom(R.id.editPassword_view);
		// Requests the SMS code first, so smsCode() below finds one in the store.
		click(edit.findViewById(R.id.new_get_yzm));
		AppDriver.runUntil("code sent", () -> "验证码已发送至您的号码".equals(ShadowToast.getTextOfLatestToast()));
		type(edit, R.id.et_password_old, "111111");
		type(edit, R.id.et_password, "654321");
		type(edit, R.id.et_repassword, "654322");
		type(edit, R.id.et_yzm, smsCode());
		// New passwords that differ are refused with any toast. Only when they match are the old
		// password and the code checked.
		assertEquals("两次密码不一致", clickForToast(edit.findViewById(R.id.btn_sure), null));
		type(edit, R.id.et_repassword, "654321");
		// With matching new passwords, the wrong old password 111111 is refused.
		assertEquals("原密码错误", clickForToast(edit.findViewById(R.id.btn_sure), "原密码错误"));
		type(edit, R.id.et_password_old, "123456");
		// 123456 is the initial password named in the first-login message. Success finishes the
		// screen, stores the new password and sets state to 1, ending the first-login state.
		assertEquals("密码重置成功", clickForToast(edit.findViewById(R.id.btn_sure), "密码重置成功"));
		assertTrue(edit.isFinishing());
		assertEquals("654321", account().get("payPassword").getAsString());
		assertEquals(1, account().get("state").getAsInt());

		Activity find = openFrom(R.id.findPassword_view);
		type(find, R.id.et_password_find, "777888");
		type(find, R.id.et_repassword_find, "777888");
		// With no code typed, the reset is refused before a code has even been requested.
		assertEquals("请输入验证码", clickForToast(find.findViewById(R.id.btn_sure_find), null));
		click(find.findViewById(R.id.new_get_yzm_find));
		AppDriver.runUntil("code sent", () -> "验证码已发送至您的号码".equals(ShadowToast.getTextOfLatestToast()));
		// Picks a code that surely differs from the one sent: 000001 when the sent code is 000000,
		// else 000000.
		type(find, R.id.et_yzm_find, "000000".equals(smsCode()) ? "000001" : "000000");
		assertEquals("验证码不正确或已过期", clickForToast(find.findViewById(R.id.btn_sure_find), "验证码不正确或已过期"));
		type(find, R.id.et_yzm_find, smsCode());
		assertEquals("修改密码成功", clickForToast(find.findViewById(R.id.btn_sure_find), "修改密码成功"));
		assertEquals("777888", account().get("payPassword").getAsString());
	}

	@Test
	public void rechargeOpensUnpaidBillingAndOnlyAPaidOneCountsInBalanceAndBill() throws Exception {
		openCentre();
		// state 1 takes the account out of its first-login state, which is what enables the
		// recharge entry (see the first test).
		account().addProperty("state", 1);
		reopenCentre("余额：114.50");
		RechargeActivity recharge = (RechargeActivity) openFrom(R.id.recharge_view);
		AppDriver.runUntil("balance", () -> "114.50".equals(text(recharge, R.id.chuzhibi)));
		View confirm = recharge.findViewById(R.id.confirm_view);
		// The checks come in order: no amount, then an amount not above 0, then no payment method.
		assertEquals("请填写金额", clickForToast(confirm, null));
		type(recharge, R.id.recharge_money_et, "0");
		assertEquals("充值金额需大于0", clickForToast(confirm, null));
		type(recharge, R.id.recharge_money_et, "20.555");
		// The field keeps two decimals, so 20.555 is cut to 20.55.
		assertEquals("20.55", text(recharge, R.id.recharge_money_et));
		assertEquals("请选择支付方式", clickForToast(confirm, null));
		click(recharge.findViewById(R.id.zhifubao_view));
		click(confirm);
		NewPayWebActivity pay = (NewPayWebActivity) AppDriver.next();
		String sn = text(pay, R.id.pay_sn);
		assertEquals("￥20.55", text(pay, R.id.pay_amount));
		JsonObject r = store.find("walletRecharges", "sn", sn);
		assertFalse(r.get("paid").getAsBoolean());
		// An unpaid recharge record now exists, but the balance is unchanged.
		assertEquals("114.50", balance());

		// Paying counts once. The second call for the same sn returns false, and the balance rises
		// only once: 114.50 + 20.55 = 135.05.
		assertTrue(WalletHandlers.payRecharge(store, sn));
		assertFalse(WalletHandlers.payRecharge(store, sn));
		assertEquals("135.05", balance());
		reopenCentre("余额：135.05");
		ListView list = ((PullToRefreshListView) openFrom(R.id.lookbill_view).findViewById(android.R.id.list))
				.getRefreshableView();
		AppDriver.runUntil("bill", () -> count(list) == 4);
		// The paid recharge is the newest bill row, a 存入 of 20.55.
		assertTrue(row(list, 0), row(list, 0).endsWith("存入 ￥20.55 13800000000"));
	}

	@Test
	public void prepaidCardAddsItsValueOnceAndUsedOrUnknownCardsFail() throws Exception {
		openCentre();
		account().addProperty("state", 1);
		reopenCentre("余额：114.50");
		assertEquals("密码不能为空", card(""));
		AlertDialog empty = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// An empty password is refused with a toast, and the dialog stays open.
		assertTrue(empty.getWindow().getDecorView().isAttachedToWindow()); // stays open for the password
		click(empty.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(empty.getWindow().getDecorView().isAttachedToWindow());
		// Card 88880002 adds 50, taking the balance from 114.50 to 164.50.
		assertEquals("充值成功", card("88880002"));
		AppDriver.runUntil("new balance", () -> "余额：164.50".equals(text(main, R.id.balance_view)));
		assertTrue(store.find("prepaidCards", "password", "88880002").get("used").getAsBoolean());
		// A used card and an unknown password both fail without changing the balance.
		assertEquals("该充值卡已被使用", card("88880002"));
		assertEquals("充值卡密码错误", card("12345"));
		assertEquals("164.50", balance());
	}

	// ---- helpers: the member logged in through LoginRegisterActivity, the screens ----------

	/** Main screen, member 1001 logged in, side menu 用户设置. */
	private void openCentre() throws Exception {
		main = AppDriver.startMain();
		store = TestBackend.server.getStore();
		// Member 1001 is the one whose username is 13800000000. AppDriver logs in with its stored
		// username and password.
		Store.Member m = store.member("13800000000");
		AppDriver.login(m.username, m.password);
		reopenCentre("余额：114.50");
	}

	private void reopenCentre(String balance) {
		// Drops activities already recorded as started, so the record holds only those that the
		// following clicks start.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		main.getSlidingMenu().showMenu();
		click(main.findViewById(R.id.layout_yhsz));
		// The balance view can be absent while the centre loads, hence the null check. Both
		// balance and points must match before the wait ends.
		AppDriver.runUntil("personal centre " + balance, () -> main.findViewById(R.id.balance_view) != null
				&& balance.equals(text(main, R.id.balance_view)) && "积分:100".equals(text(main, R.id.number_textview)));
	}

	private Activity openFrom(int id) throws Exception {
		click(main.findViewById(id));
		return AppDriver.next();
	}

	private JsonObject account() {
		synchronized (store) {
			// Member 1001's wallet account record. The tests read it, and add properties to it to
			// change the account's state between screens.
			return WalletHandlers.account(store, "1001");
		}
	}

	private String balance() {
		synchronized (store) {
			// setScale(2) without a rounding mode pads 114.5 to "114.50". It throws
			// ArithmeticException if the balance has more than two nonzero decimals.
			return WalletHandlers.balance(store, "1001").setScale(2).toPlainString();
		}
	}

	private String smsCode() {
		synchronized (store) {
			// find gives null when no code was sent to this mobile, and .get then throws, so a
			// code must have been requested first.
			return store.find("accountSmsCodes", "mobile", "13800000000").get("code").getAsString();
		}
	}

	/** The prepaid-card dialog: types the card password, 确认, and returns the toast. */
	private String card(String password) {
		click(main.findViewById(R.id.recharge_card_view));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_card_password)).setText(password);
		// Any toast is accepted, so success and each refusal come back alike for the caller to
		// compare.
		return clickForToast(dialog.getButton(DialogInterface.BUTTON_POSITIVE), null);
	}

	/** Clicks and waits for a toast (the expected one when a server reply brings it). */
	private static String clickForToast(View v, String expected) {
		// Clears the previous toast, so a toast left over from an earlier step can't end the wait.
		ShadowToast.reset();
		click(v);
		// With expected null, the first toast ends the wait. Otherwise, other toasts are passed
		// over until that text appears.
		AppDriver.runUntil("toast " + expected, () -> ShadowToast.getTextOfLatestToast() != null
				&& (expected == null || expected.equals(ShadowToast.getTextOfLatestToast())));
		return ShadowToast.getTextOfLatestToast();
	}

	private static void click(View v) {
		// performClick runs the listener even on a disabled view, so this assertion keeps the
		// tests from clicking what a user couldn't.
		assertTrue("enabled", v.isEnabled());
		v.performClick();
		// Runs the work that the click posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The bill's rows (the list adds the pull header and footer around them). */
	private static int count(ListView list) {
		// Returns -1 while no adapter is set, so a wait for a row count can't pass early.
		// Unwrapping the HeaderViewListAdapter leaves out the pull header and footer.
		return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String row(ListView list, int position) {
		// Builds a fresh row view with no view to reuse, and joins its time, type, amount and user
		// name with spaces.
		View v = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
		return text(v, R.id.tv_time) + " " + text(v, R.id.tv_type) + " " + text(v, R.id.tv_money) + " " + text(v, R.id.tv_username);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A finger on the bill list: 1 pulls down (refresh); -1 scrolls to the end, then pulls up (next page). */
	private static void pull(LookBillActivity bill, int direction) {
		PullToRefreshListView v = (PullToRefreshListView) bill.findViewById(android.R.id.list);
		// Waits for any earlier load to finish, so the pull starts on an idle list.
		AppDriver.runUntil("list idle", () -> !v.isRefreshing());
		if (direction < 0) {
			// For -1, a long upward drag of 2000 pixels first scrolls to the end, and the drag of
			// -400 then pulls up past it. For 1, only the downward drag of 400 runs.
			drag(v, -2000);
		}
		drag(v, direction * 400);
	}

	private static void drag(View v, int dy) {
		// One finger gesture from the view's centre: a down, then 20 moves 20 ms apart, each
		// covering dy / 20 (20 pixels for dy = 400), then an up at y + dy 420 ms after the down.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Runs the main looper for one second of simulated time, so delayed work started by the
		// gesture can run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}
}
