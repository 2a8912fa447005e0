/*
 * Drives the app's activities under Robolectric the way Android would chain them. Each screen that
 * a step starts is taken from the application's started-activity queue and built through its full
 * lifecycle. runUntil advances the main looper's clock in 100 ms steps until a condition holds.
 * launch must run first: it starts the backend and clears leftover started intents, and next,
 * toMain and login all rely on that queue holding no stale entries. describe walks a screen's
 * visible views to give a one-line text summary.
 */
package com.minelin.cfb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.minelin.cfb.activity.GuideActivity;
import com.minelin.cfb.activity.LoginRegisterActivity;
import com.minelin.cfb.activity.MainActivity;
import com.minelin.cfb.activity.MainSlidingActivity;

/** Test helper: runs the app's screens as Android joins them, and reads what a screen shows. */
public final class AppDriver {

	/** Starts the backend, the welcome screen and the XMPP service, as a launch does. */
	public static Activity launch() throws Exception {
		TestBackend.start();
		// Drops intents left over from an earlier launch, so next() only sees screens that this
		// launch starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestBackend.startService();
		return main;
	}

	/** Launches the app and goes through its first-run screens (the guide is skipped) to the main screen. */
	public static MainSlidingActivity startMain() throws Exception {
		launch();
		return toMain();
	}

	/** Follows the launched app's first-run screens (the guide is skipped) to the main screen. */
	public static MainSlidingActivity toMain() throws Exception {
		Activity a;
		// Each pass waits for the next started screen, and the guide is passed with its skip
		// button. If a start never reaches the main screen, the loop fails through runUntil's
		// timeout.
		do {
			a = next();
			if (a instanceof GuideActivity) {
				a.findViewById(R.id.guide_skip).performClick();
			}
		} while (!(a instanceof MainSlidingActivity));
		shadowOf(Looper.getMainLooper()).idle();
		return (MainSlidingActivity) a;
	}

	/**
	 * Logs in on LoginRegisterActivity through the app's Login request, waits for "登录成功" and then destroys the
	 * finished screen as Android would.
	 */
	public static void login(String name, String password) throws Exception {
		ActivityController<LoginRegisterActivity> c = Robolectric.buildActivity(LoginRegisterActivity.class).setup();
		Activity a = c.get();
		((TextView) a.findViewById(R.id.username)).setText(name);
		((TextView) a.findViewById(R.id.password)).setText(password);
		a.findViewById(R.id.login).performClick();
		// Waits until the success toast has shown and the screen has called finish.
		runUntil("login", () -> ShadowToast.showedToast("登录成功") && a.isFinishing());
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowToast.reset();
		// Clears the toast record and any intents the login started, so later waits don't match
		// them.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Lets the app run (main looper and its clock) until the condition holds. */
	public static void runUntil(String what, BooleanSupplier condition) {
		// The limit is 45 s of wall time. Each pass advances the looper clock 100 ms, then sleeps
		// 20 ms so that work on other threads can post back.
		long end = System.currentTimeMillis() + 45000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next screen the app starts and creates it with the intent it was given. */
	public static Activity next() throws Exception {
		final Intent[] next = new Intent[1];
		// The one-slot array carries the intent out of the lambda, which can only capture
		// effectively final locals.
		runUntil("a started screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		return open(next[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The screen's class and the texts of its visible views. */
	public static String describe(Activity a) {
		StringBuilder sb = new StringBuilder(a.getClass().getSimpleName()).append(":");
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// A hidden view and its whole subtree are left out. Text that is blank after trimming is
		// skipped as well.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				sb.append(" [").append(t.toString().trim()).append("]");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb);
			}
		}
	}
}
