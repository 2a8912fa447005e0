/*
 * Tests the account screens against the backend. Each test logs the seed member 13800000000 in and
 * opens the account screen through the side menu. It then drives a form and checks both the app's
 * cached state and the backend's store. The helpers come from LoginRegisterTest, and tearDown
 * stops the service and backend so each test starts on a new server. Toast texts signal that a
 * server reply has arrived.
 */
package com.minelin.cfb.account;

import static com.minelin.cfb.account.LoginRegisterTest.code;
import static com.minelin.cfb.account.LoginRegisterTest.idle;
import static com.minelin.cfb.account.LoginRegisterTest.type;
import static com.minelin.cfb.account.LoginRegisterTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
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
import com.minelin.cfb.activity.ChangePasswordActivity;
import com.minelin.cfb.activity.ChangePoneNumberActivity;
import com.minelin.cfb.activity.ForgetPasswordActivity;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyAccountActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.XMPPManager;
import com.minelin.cfb.xmpp.util.TagUtil;

import backend.Store;

/** My account (MyAccountActivity/Fragment): details, passwords, mobile, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

	/**
	 * Kept so that tests can reopen the side menu after the account screen is up.
	 */
	private MainSlidingActivity main;

	@After
	public void tearDown() {
		LoginRegisterTest.endProcess();
	}

	/** Logs the seed member in and opens 用户基本信息 from 个人中心 in the side menu. */
	private MyAccountActivity openMyAccount() throws Exception {
		main = LoginRegisterTest.startMain();
		AppDriver.login("13800000000", "abc123");
		main.getSlidingMenu().showMenu();
		// Opens the personal-centre fragment. idle lets the fragment transaction commit before its
		// view is looked up.
		main.findViewById(R.id.layout_yhsz).performClick();
		idle();
		main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.editUser_view)
				.performClick();
		// The fragment's button starts MyAccountActivity, and next() creates it from the started
		// intent.
		return (MyAccountActivity) AppDriver.next();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void myAccountShowsTheCachedMemberAndTakesTheServerConfig() throws Exception {
		MyAccountActivity a = openMyAccount();
		View root = a.getWindow().getDecorView();
		// The account fields show the cached login values, including the password.
		assertEquals("13800000000", text(root, R.id.username));
		assertEquals("abc123", text(root, R.id.password));
		assertEquals("13800000000", text(root, R.id.mobile));
		// Requests the config with the current token. The test then waits until the PIC_BASE_URL
		// static takes the backend's value.
		NotificationService.getmXMPPManager().getConfig(XMPPManager.getToken());
		AppDriver.runUntil("config", () -> "http://127.0.0.1/pic/".equals(TagUtil.PIC_BASE_URL));
		assertEquals("http://127.0.0.1/upload/", TagUtil.UPLOAD_URL);
		// The side menu's layout_8 entry shows a fragment with the same cached username and
		// password.
		main.getSlidingMenu().showMenu();
		main.findViewById(R.id.layout_8).performClick();
		idle();
		View f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		assertEquals("13800000000", text(f, R.id.username));
		assertEquals("abc123", text(f, R.id.password));
	}

	@Test
	public void logOutGoesBackToAGuest() throws Exception {
		MyAccountActivity a = openMyAccount();
		// Waits past the screens' double-tap guard before the log-out tap.
		LoginRegisterTest.pause();
		a.findViewById(R.id.register).performClick();
		waitToast("退出成功");
		XMPPManager xmpp = NotificationService.getmXMPPManager();
		assertTrue(xmpp.isGuestAccount(xmpp.getUsername()));
		assertFalse(MyApplication.getInstance().isLoginSuccess());
		assertEquals("", xmpp.getmLoginSharedPreferences().getString("userName", ""));
		// Logging out starts the main screen again.
		assertTrue(AppDriver.next() instanceof MainSlidingActivity);
	}

	@Test
	public void changedAndThenResetPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		MyAccountActivity account = openMyAccount();
		account.findViewById(R.id.changePassword).performClick();
		ChangePasswordActivity c = (ChangePasswordActivity) AppDriver.next();
		View root = c.getWindow().getDecorView();
		type(root, R.id.oldPassword, "abc123");
		type(root, R.id.newPassword, "new1234");
		type(root, R.id.newPassword2, "new1234");
		// The code must be requested before the reset. code() reads the code the backend stored
		// for that mobile.
		c.findViewById(R.id.get_yzm).performClick();
		waitToast("验证码已发送至您的号码");
		type(root, R.id.yzm, code("13800000000"));
		c.findViewById(R.id.reset_password).performClick();
		waitToast("密码重置成功");
		Store store = TestBackend.server.getStore();
		assertTrue(store.authenticate("13800000000", "new1234"));
		// The app's XMPP password follows the change, so later relogins use the new one.
		assertEquals("new1234", NotificationService.getmXMPPManager().getPassword());

		ForgetPasswordActivity r = (ForgetPasswordActivity) AppDriver
				.open(new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class));
		root = r.getWindow().getDecorView();
		type(root, R.id.phone, "13800000000");
		type(root, R.id.r_password, "abc");
		type(root, R.id.confirm_password, "abc");
		r.findViewById(R.id.get_validate_code).performClick();
		// A three-character password is refused locally with the length toast, before any code is
		// sent.
		assertTrue(ShadowToast.showedToast("请输入6至10位密码"));
		type(root, R.id.r_password, "reset123");
		type(root, R.id.confirm_password, "reset123");
		r.findViewById(R.id.get_validate_code).performClick();
		waitToast("验证码已发送至您的号码");
		type(root, R.id.validate_code, code("13800000000"));
		r.findViewById(R.id.reset_password).performClick();
		waitToast("修改密码成功");
		assertTrue(store.authenticate("13800000000", "reset123"));
		// After the reset only the latest password works, and both earlier ones are rejected.
		assertFalse(store.authenticate("13800000000", "new1234"));
		assertFalse(store.authenticate("13800000000", "abc123"));
	}

	@Test
	public void changeMobileNeedsTheCodeSentToTheOldOne() throws Exception {
		MyAccountActivity account = openMyAccount();
		account.findViewById(R.id.changeMobile).performClick();
		ChangePoneNumberActivity c = (ChangePoneNumberActivity) AppDriver.next();
		View root = c.getWindow().getDecorView();
		type(root, R.id.phone, "13900000009");
		c.findViewById(R.id.get_validate_code).performClick();
		waitToast("验证码已发送至您的号码");
		c.findViewById(R.id.change_number).performClick();
		assertTrue(ShadowToast.showedToast("请输入验证码"));
		// Picks a code certain to differ from the stored one: 999999, unless that happens to be
		// the real code, in which case 000000.
		type(root, R.id.validate_code, "999999".equals(code("13800000000")) ? "000000" : "999999");
		c.findViewById(R.id.change_number).performClick();
		waitToast("验证码不正确或已过期");
		// A new code is requested after the failed attempt, and the newly stored code is then
		// typed.
		c.findViewById(R.id.get_validate_code).performClick();
		waitToast("验证码已发送至您的号码");
		type(root, R.id.validate_code, code("13800000000"));
		c.findViewById(R.id.change_number).performClick();
		waitToast("手机号修改成功");
		assertEquals("13900000009", TestBackend.server.getStore().member("13800000000").mobile);
		assertEquals("13900000009", MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getMobile());
		// The successful change removes the code stored under the old mobile.
		assertNull(TestBackend.server.getStore().find("accountSmsCodes", "mobile", "13800000000"));
	}
}
