/*
 * Checks the app's push service against TestBackend. The application starts NotificationService,
 * which logs in over XMPP as a guest and passes the server's version and route replies on as
 * broadcasts. preProccess reports 102 for a server that refuses connections and 101 when there is
 * no active network. Server choices are passed as system properties set before the service starts.
 */
package com.minelin.cfb.xmpp;

import static com.minelin.cfb.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dorbebex.cy.bean.comm.CommPacket;

import com.google.gson.Gson;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.update.Version;
import com.minelin.cfb.utils.MSharePrefsUtils;
import com.minelin.cfb.xmpp.util.TagUtil;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void startLogsInAsGuestAndAnswersVersionAndRoute() throws Exception {
		TestBackend.start();
		// Set before the service starts, since the route reply below is expected to carry B. The
		// finally block clears it for later tests.
		System.setProperty("backend.route", "B");
		try {
			Application app = RuntimeEnvironment.getApplication();
			assertTrue(app instanceof MyApplication);
			// Robolectric only records the start request that the application made;
			// TestBackend.startService below runs the service.
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());

			// Records broadcasts of these three actions as they arrive; the waits below count
			// them.
			final List<Intent> got = TestBackend.record(TagUtil.ACTION_XMPP_LOGIN_SUCCESS,
					"com.minelin.cfb.GET_VERSION_BACK_ACTION", "com.minelin.cfb.GetRouteSkip_back_action");
			TestBackend.startService();
			idleUntil("login", () -> got.size() >= 1);
			assertEquals(TagUtil.ACTION_XMPP_LOGIN_SUCCESS, got.get(0).getAction());
			String guest = MSharePrefsUtils.getStringPrefs("prefs_xmpp_guest_username", app);
			// The guest name kept in the preferences is the one the XMPP connection logged in
			// with.
			assertTrue(guest, guest.startsWith("CYS"));
			assertEquals(guest, NotificationService.getmXMPPManager().getUsername());

			// what MainActivity sends on the login broadcast
			NotificationService.getmXMPPManager().getVersion("3", XMPPManager.getToken());
			NotificationService.getmXMPPManager().requestServerData(new Gson().toJson(""), "GetRouteSkip");
			// Waits for three intents: the login, plus one reply for each request.
			idleUntil("replies", () -> got.size() >= 3);
			Intent version = find(got, "com.minelin.cfb.GET_VERSION_BACK_ACTION");
			assertEquals("1", version.getStringExtra("ResultCode"));
			Version v = (Version) version.getSerializableExtra("GET_VERSION_RESPONSE_MODEL");
			assertEquals(TestBackend.server.getStore().version().verCode, v.getVerCode());
			Intent route = find(got, "com.minelin.cfb.GetRouteSkip_back_action");
			// The reply's svcCont is itself JSON text inside a string.
			CommPacket packet = new Gson().fromJson(route.getStringExtra("GetRouteSkip_bean"), CommPacket.class);
			assertEquals("1", packet.getIsSuccess());
			assertEquals("{\"route\":\"B\"}", packet.getSvcCont());
		} finally {
			System.clearProperty("backend.route");
		}
	}

	@Test
	public void unreachableServerFails102AndNoNetworkFails101() throws Exception {
		// Binds any free port and closes it again, so a connection to that port is refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		System.setProperty(XMPPManager.PROPERTY_HOST, "127.0.0.1");
		System.setProperty(XMPPManager.PROPERTY_PORT, String.valueOf(port));
		Context app = RuntimeEnvironment.getApplication();
		TestBackend.startService();
		// An array so that the anonymous listener can write to it. 0 means not called yet, and -1
		// means done.
		final int[] failed = {0};
		PreProccessListener listener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				failed[0] = -1;
			}

			@Override
			public void preProccessFailed(int failType) {
				failed[0] = failType;
			}
		};
		listener.requestType = 0;
		NotificationService.preProccess(app, listener);
		idleUntil("failure", () -> failed[0] != 0);
		assertEquals(102, failed[0]);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the same call fails with 101.
		shadowOf(cm).setActiveNetworkInfo(null);
		failed[0] = 0;
		NotificationService.preProccess(app, listener);
		idleUntil("no network", () -> failed[0] != 0);
		assertEquals(101, failed[0]);
	}

	private static Intent find(List<Intent> got, String action) {
		// Iterates over a copy, so an intent recorded meanwhile doesn't disturb the loop.
		for (Intent i : new ArrayList<Intent>(got)) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		throw new AssertionError("no " + action);
	}
}
