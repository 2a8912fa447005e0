/*
 * Robolectric tests of the start screen. One follows a first run through the guide, the main
 * screen and the mask, then a second, warm start. The other sets the server's version and checks
 * the forced and optional update dialogs and the downloaded package. Every test ends with
 * LoginRegisterTest.endProcess.
 */
package com.minelin.cfb.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.InputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.GuideActivity;
import com.minelin.cfb.activity.MainActivity;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MaskActivity;
import com.minelin.cfb.utils.MSharePrefsUtils;

import backend.Store;

/** The start (MainActivity): guest login, version, route, first-run screens, warm start, update offer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		// JUnit runs this after each test, even when an assertion has failed.
		LoginRegisterTest.endProcess();
	}

	@Test
	public void firstRunOnRouteAShowsGuideAndMaskAndAWarmStartGoesOn() throws Exception {
		AppDriver.launch();
		Activity guide = AppDriver.next();
		assertTrue(guide instanceof GuideActivity);
		guide.findViewById(R.id.guide_skip).performClick();
		assertTrue(AppDriver.next() instanceof MainSlidingActivity);
		Activity mask = AppDriver.next();
		assertTrue(mask instanceof MaskActivity);
		mask.findViewById(R.id.bt_jump).performClick();
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(mask.isFinishing());
		// After the mask's jump button, the first-run flag reads false, even with true as its
		// default, and route "A" is stored.
		assertFalse(MSharePrefsUtils.getBooleanPrefs("prefs_is_first_rigister", app, true));
		assertEquals("A", app.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("ChooseWhichOne", ""));

		// The second start goes straight to MainSlidingActivity and finishes itself, with no
		// guide, no mask and nothing started after.
		Activity warm = Robolectric.buildActivity(MainActivity.class).setup().get(); // XMPP still logged in
		assertTrue(AppDriver.next() instanceof MainSlidingActivity);
		assertTrue(warm.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void newerVersionOffersTheUpdateAndAForcedOneStopsThere() throws Exception {
		AlertDialog offer = launchWithServerVersion("1");
		assertTrue(offer.isShowing());
		assertEquals("最新版本：2.0\n此版本需要更新后才能继续使用", shadowOf(offer).getMessage().toString());
		// With the forced update, three seconds of idling start no activity, so the start does not
		// continue past the dialog.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Each launchWithServerVersion starts a new backend, so the first launch is ended before
		// the second.
		LoginRegisterTest.endProcess();

		offer = launchWithServerVersion("0");
		assertEquals("最新版本：2.0", shadowOf(offer).getMessage().toString());
		// With an optional update, the start goes on to the guide while the dialog is shown.
		assertTrue(AppDriver.next() instanceof GuideActivity);
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		// Starts are taken off the queue until an ACTION_VIEW appears. The one-element array
		// carries it out of the lambda.
		AppDriver.runUntil("install intent", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0); // the installer may read it
		// The package is read through the intent's content address and must equal the server's
		// file byte for byte.
		try (InputStream apk = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install[0].getData())) {
			assertArrayEquals(TestBackend.server.updateFile(), apk.readAllBytes());
		}
	}

	/** Starts as AppDriver.launch does, with the server announcing version 2.0; waits for the update dialog. */
	private static AlertDialog launchWithServerVersion(String ifUpdate) throws Exception {
		Store store = TestBackend.start().getStore();
		// 2.0 has to compare as newer than the test build's versionName for the dialog to appear.
		store.version().verCode = "2.0";
		store.version().ifUpdate = ifUpdate;
		// Both are reset so that the latest dialog and the started activities come only from this
		// launch.
		ShadowAlertDialog.reset();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Robolectric.buildActivity(MainActivity.class).setup();
		TestBackend.startService();
		AppDriver.runUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
