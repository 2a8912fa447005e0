/*
 * Checks the route-B start. A first launch shows the guide, and skipping it opens the sliding main
 * screen with its bottom tab group visible and stores route "B". After the backend is stopped, a
 * relaunch skips the guide and finishes the launcher.
 */
package com.minelin.cfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.utils.MSharePrefsUtils;

@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void firstRunShowsGuideThenMainScreenAndLaterRunsGoStraightThere() throws Exception {
		// The route is passed as a system property, and the finally block clears it so later tests
		// in the same JVM start without it.
		System.setProperty("backend.route", "B");
		try {
			AppDriver.launch();
			Activity guide = AppDriver.next();
			assertTrue(guide instanceof GuideActivity);
			guide.findViewById(R.id.guide_skip).performClick();
			Activity main = AppDriver.next();
			assertTrue(main instanceof MainSlidingActivity);
			Context app = RuntimeEnvironment.getApplication();
			assertFalse(MSharePrefsUtils.getBooleanPrefs(MainActivity.PREFS_IS_FIRST_GUIDE, app, true));
			assertEquals("B", app.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("ChooseWhichOne", ""));
			assertEquals(View.VISIBLE, main.findViewById(R.id.home_radioGroup).getVisibility());

			// Stopped before relaunching so the second launch brings up its own backend. The guide
			// flag stored above must now send it straight to the main screen.
			TestBackend.stop();
			Activity again = AppDriver.launch();
			assertTrue(AppDriver.next() instanceof MainSlidingActivity);
			assertTrue(again.isFinishing());
		} finally {
			System.clearProperty("backend.route");
		}
	}
}
