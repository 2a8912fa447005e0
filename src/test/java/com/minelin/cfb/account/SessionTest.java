/*
 * Tests what outlives a session: the saved login prefs that let the next start log in by itself,
 * and the conflict that a second XMPP client of the same member triggers. The second client is a
 * raw socket that writes a stream header and a jabber:iq:auth set straight to the backend's port.
 */
package com.minelin.cfb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.AlertConflictActivity;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.XMPPManager;

/** A member's session: auto-login on the next start, forced offline by a second client. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@After
	public void tearDown() {
		LoginRegisterTest.endProcess();
	}

	@Test
	public void nextStartLogsTheMemberInAutomatically() throws Exception {
		LoginRegisterTest.startMain();
		AppDriver.login("13800000000", "abc123");
		LoginRegisterTest.endProcess(); // only the prefs stay
		// Clears the cached login so the next start must log in from the prefs alone.
		MyApplication.getInstance().getCacheBean().setLoginResult(null);
		MainSlidingActivity main = LoginRegisterTest.startMain();
		// runUntil keeps the looper and its clock moving until the automatic login has succeeded.
		AppDriver.runUntil("auto-login", () -> MyApplication.getInstance().isLoginSuccess());
		main.getSlidingMenu().showMenu();
		LoginRegisterTest.idle();
		assertEquals("13800000000", ((TextView) main.findViewById(R.id.user_tv1)).getText().toString());
		// The menu header shows the member's name and points, and the first tab shows the member's
		// shop.
		assertEquals("积分:100", ((TextView) main.findViewById(R.id.user_tv2)).getText().toString());
		TextView shopTab = (TextView) main.findViewById(R.id.rb_1);
		assertEquals(View.VISIBLE, shopTab.getVisibility());
		assertEquals("南山店", shopTab.getText().toString());
	}

	@Test
	public void secondClientOfTheSameMemberForcesTheFirstOffline() throws Exception {
		LoginRegisterTest.startMain();
		AppDriver.login("13800000000", "abc123");
		try (Socket other = new Socket("127.0.0.1", TestBackend.server.getPort())) {
			OutputStream out = other.getOutputStream();
			// Authenticates the same member under resource phone2. The effect reaches the first
			// client, which opens the conflict screen.
			out.write(("<stream:stream to='coffee.logic.coffeeapp' xmlns='jabber:client' "
					+ "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'><iq type='set' id='a1'>"
					+ "<query xmlns='jabber:iq:auth'><username>13800000000</username><password>abc123</password>"
					+ "<resource>phone2</resource></query></iq>").getBytes(StandardCharsets.UTF_8));
			out.flush();
			Activity alert = AppDriver.next();
			assertTrue(alert instanceof AlertConflictActivity);
			XMPPManager xmpp = NotificationService.getmXMPPManager();
			// The client that was forced off has fallen back to the guest account and is no longer
			// logged in.
			assertTrue(xmpp.isGuestAccount(xmpp.getUsername()));
			assertFalse(MyApplication.getInstance().isLoginSuccess());
			alert.findViewById(R.id.button_confirm).performClick();
			// Confirming the alert starts the main screen again.
			Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(MainSlidingActivity.class.getName(), back.getComponent().getClassName());
		}
	}
}
