/*
 * Runs the app's start as a program rather than as a check. It launches, follows each started
 * screen to the main screen and prints each one, clicking the guide's skip button when it appears.
 * It then waits, prints the main screen again with the backend's route, and stops the backend.
 */
package com.minelin.cfb;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.minelin.cfb.activity.GuideActivity;
import com.minelin.cfb.activity.MainSlidingActivity;

/**
 * The start command (README): the backend stand-in and the launcher under Robolectric. Follows the app's own start
 * (guest login, version, route, guide on first run, then the main screen) and prints each screen it reaches.
 * Not a test: run it with mvn test -Dtest=StartApp [-Dbackend.route=B].
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity screen = AppDriver.launch();
		System.out.println("== " + AppDriver.describe(screen));
		while (!(screen instanceof MainSlidingActivity)) {
			screen = AppDriver.next();
			System.out.println("== " + AppDriver.describe(screen));
			if (screen instanceof GuideActivity) {
				screen.findViewById(R.id.guide_skip).performClick();
			}
		}
		// let the main screen load its content (the nearby merchants) before showing it again
		long until = System.currentTimeMillis() + 3000;
		// The condition only checks the clock, so this keeps the looper running for three seconds
		// of wall time.
		AppDriver.runUntil("the main screen's content", () -> System.currentTimeMillis() > until);
		System.out.println("== " + AppDriver.describe(screen));
		System.out.println("== route " + TestBackend.server.getStore().route());
		TestBackend.stop();
	}
}
