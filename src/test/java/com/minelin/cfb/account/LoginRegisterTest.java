/*
 * Tests registering from the side menu and logging in from LoginRegisterActivity. It also holds
 * the steps the other account tests share: launching to the main screen, typing into fields,
 * waiting for a toast, pausing past the double-tap guard and reading SMS codes from the backend's
 * store. Each toast wait resets the toast record after it matches, so the next wait only sees
 * toasts shown after that match.
 */
package com.minelin.cfb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.LoginRegisterActivity;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.fragment.LoginRegisterFragment;
import com.minelin.cfb.utils.MSharePrefsUtils;
import com.minelin.cfb.xmpp.NotificationService;

import backend.Store;

/** Register (side-menu form) and log in (LoginRegisterActivity) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

	@After
	public void tearDown() {
		LoginRegisterTest.endProcess();
	}

	@Test
	public void registerFromTheSideMenuLogsInAsTheNewMember() throws Exception {
		MainSlidingActivity main = startMain();
		main.getSlidingMenu().showMenu();
		main.findViewById(R.id.layout_1).performClick();
		idle();
		View f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LoginRegisterFragment);
		// pick waits for the area list to load from the server before choosing an entry.
		pick(f, R.id.province, "广东省");
		pick(f, R.id.city, "深圳市");
		type(f, R.id.r_username, "lisi");
		type(f, R.id.r_password, "pass1234");
		type(f, R.id.confirm_password, "pass1235");
		type(f, R.id.phone, "13900000001");
		type(f, R.id.tjm, "A2001");
		((android.widget.CheckBox) f.findViewById(R.id.check)).setChecked(true);
		// The mismatched confirm password stops the code request with a local toast.
		f.findViewById(R.id.get_validate_code).performClick();
		assertTrue(ShadowToast.showedToast("密码不一致"));
		type(f, R.id.confirm_password, "pass1234");
		f.findViewById(R.id.get_validate_code).performClick();
		waitToast("验证码已发送至您的号码");
		// A wrong code is tried first, to see the server reject the registration.
		type(f, R.id.validate_code, "000000");
		f.findViewById(R.id.register).performClick();
		waitToast("无效的验证码");
		type(f, R.id.validate_code, code("13900000001"));
		// Waits past the 2.5 s guard, since the register button was tapped moments ago.
		pause();
		f.findViewById(R.id.register).performClick();
		waitToast("登录成功");
		// The member is stored under the user name with the given mobile, and XMPP is now logged
		// in as that name.
		Store.Member m = TestBackend.server.getStore().member("lisi");
		assertEquals("13900000001", m.mobile);
		assertEquals("lisi", NotificationService.getmXMPPManager().getUsername());
		assertEquals("天河店", MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getSimname());
	}

	@Test
	public void loginWithMobileAndPasswordRelogsXmppAsTheMember() throws Exception {
		startMain();
		LoginRegisterActivity a = (LoginRegisterActivity) AppDriver
				.open(new Intent(RuntimeEnvironment.getApplication(), LoginRegisterActivity.class));
		a.findViewById(R.id.radio0).performClick();
		type(a.getWindow().getDecorView(), R.id.username, "13800000000");
		type(a.getWindow().getDecorView(), R.id.password, "abc124");
		a.findViewById(R.id.login).performClick();
		waitToast("账号和密码错误，请重新输入。");
		// A failed login leaves XMPP on the guest account.
		assertTrue(NotificationService.getmXMPPManager().isGuestAccount(NotificationService.getmXMPPManager().getUsername()));
		((android.widget.CheckBox) a.findViewById(R.id.auto_login)).setChecked(false);
		login(a, "13800000000", "abc123");
		assertTrue(a.isFinishing());
		// Unticking auto-login before logging in is saved to the prefs as false.
		assertFalse(MSharePrefsUtils.getBooleanPrefs("prefs_is_auto_login", a, true));
		assertEquals("13800000000", NotificationService.getmXMPPManager().getUsername());
		assertEquals("车服宝南山店", MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getName());
		assertEquals("1001", MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
	}

	// ---- steps shared by the account tests ----

	/** Ends the app's XMPP service (as the process would) and the backend, so no session outlives the test. */
	static void endProcess() {
		// Stopping the backend destroys the service first, which ends the XMPP session along with
		// it.
		TestBackend.stop();
	}

	/** Launches the app and skips the first-run screens up to the main screen. */
	static MainSlidingActivity startMain() throws Exception {
		return AppDriver.startMain();
	}

	/** Logs in through LoginRegisterActivity (opened as the goods screens do) and waits for "登录成功". */
	static void login(LoginRegisterActivity a, String name, String password) throws Exception {
		type(a.getWindow().getDecorView(), R.id.username, name);
		type(a.getWindow().getDecorView(), R.id.password, password);
		// Clears older toasts so the wait matches only this login's reply.
		ShadowToast.reset();
		pause();
		a.findViewById(R.id.login).performClick();
		waitToast("登录成功");
	}

	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** A user's pause (the screens ignore a second tap within 2.5 s). */
	static void pause() {
		// The looper clock moves 3 s so that delayed messages run. The sleep that follows covers
		// the 2.5 s window in real time as well.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		try {
			Thread.sleep(2600); // the guard reads the wall clock
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitToast(String text) {
		AppDriver.runUntil("toast " + text, () -> ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	/** The code the SMS gateway stand-in sent to this mobile. */
	static String code(String mobile) {
		// Throws a NullPointerException when no code was stored for the mobile, because find
		// returns null in that case.
		return TestBackend.server.getStore().find("accountSmsCodes", "mobile", mobile).get("code").getAsString();
	}

	/** Taps the area field and picks the named entry from its pop-up list once the server's areas are in. */
	private static void pick(View root, int id, String name) {
		root.findViewById(id).performClick();
		// The tap shows a popup whose list fills only once the areas arrive, so the adapter is
		// awaited.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) pop.getContentView().findViewById(R.id.list_view);
		AppDriver.runUntil("areas", () -> list.getAdapter() != null);
		// Every entry with the name is clicked. The checks that follow require the field to show
		// the name and the popup to have closed.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((cn.dorbebex.cy.bean.entity.AreaInfo) list.getAdapter().getItem(i)).getName())) {
				list.performItemClick(null, i, i);
			}
		}
		assertEquals(name, ((TextView) root.findViewById(id)).getText().toString());
		assertFalse(pop.isShowing());
	}
}
