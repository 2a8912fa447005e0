/*
 * Taps every side-menu entry and bottom tab as a guest and compares what each opens with a table,
 * once per route. MENU and TABS hold the rows shared by both routes, and each test adds its
 * route-specific rows. checkAll sets the route property and starts the main screen. click then
 * turns each tap into one string: "hidden", "activity X", "toast …" or "fragment X". tearDown
 * clears both the backend and the route property.
 */
package com.minelin.cfb.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	/**
	 * The expected result for entries that need a login: a toast, with no screen change.
	 */
	static final String GATED = "toast 您还未登录，请先登录";

	/** Side-menu entry -> what a guest sees; the entries that differ between the flows come last. */
	static final String[][] MENU = {{"layout_1", "fragment LoginRegisterFragment"}, {"layout_2", GATED},
			{"layout_3", "fragment OrderSearchFragment"}, {"layout_4", GATED}, {"layout_5", "fragment NewMarketListFragment"},
			{"layout_6", "fragment MessageNotificationFragment"}, {"layout_7", "fragment MessageNotificationFragment"},
			{"layout_8", GATED}, {"layout_9", "fragment MessageNotificationFragment"}, {"layout_10", "fragment AboutUsFragment"},
			{"layout_fjsj", "activity HomeRightAkeyServiceFragment"}, {"layout_ncfw", "activity CheWuGuanJiaActivity"},
			{"layout_czxx", "fragment CheZhengInfoFragment"}, {"layout_wzcx", "fragment ViolationCarQueryFragment"},
			{"layout_yhsz", GATED}, {"layout_cwgj", "activity CheWuGuanJiaActivity"}, {"layout_address", GATED},
			{"layout_new_order", GATED}, {"layout_wdyy", GATED}, {"layout_syfl", "fragment SortFragment"},
			{"layout_yhtg", GATED}, {"layout_scan_code", "activity CaptureActivity"}};

	/** Bottom tabs -> what a guest sees (the merchant tab rb_1 shows only when logged in or bound by QR). */
	static final String[][] TABS = {{"rb_1", "hidden"}, {"rb_3", "fragment HomeFragment"},
			{"rb_4", "fragment WebViewFragment"}};

	@After
	public void tearDown() {
		TestBackend.stop();
		System.clearProperty("backend.route");
	}

	@Test
	public void menuAndTabsOpenTheirScreensInFlowA() throws Exception {
		checkAll("A", new String[][] {{"layout_wdbx", GATED}, {"layout_dp", "fragment MarketListFragment"},
				{"rb_2", "fragment MarketListFragment"}});
	}

	@Test
	public void menuAndTabsOpenTheirScreensInFlowB() throws Exception {
		checkAll("B", new String[][] {{"layout_wdbx", "hidden"}, {"layout_dp", "fragment NewMarketListFragment"},
				{"rb_2", "fragment NewMarketListFragment"}});
	}

	private void checkAll(String route, String[][] flowEntries) throws Exception {
		System.setProperty("backend.route", route);
		MainSlidingActivity main = start();
		// the tabs first: some screens opened from the menu hide the tab bar
		for (boolean tabs : new boolean[] {true, false}) {
			for (String[][] list : new String[][][] {TABS, MENU, flowEntries}) {
				for (String[] e : list) {
					// Each pass keeps only tab rows (ids starting with "rb_") or only menu rows. A
					// tab is tapped with the content showing and a menu entry with the menu open.
					if (e[0].startsWith("rb_") != tabs) {
						continue;
					}
					if (tabs) {
						main.getSlidingMenu().showContent();
					} else {
						main.getSlidingMenu().showMenu();
					}
					// One second of looper time lets the menu slide and any pending transaction
					// settle before the tap.
					shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
					// The entry id is the assertion message, so a failure names the entry that
					// misbehaved.
					assertEquals(e[0], e[1], click(main, e[0]));
				}
			}
		}
	}

	static MainSlidingActivity start() throws Exception {
		MainSlidingActivity a = AppDriver.startMain();
		// Forgets the activities started during startup, so click sees only intents its own tap
		// caused.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return a;
	}

	static String click(MainSlidingActivity main, String idName) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Resolves the id name at run time. An unknown name gives 0, findViewById returns null,
		// and the entry reads as "hidden".
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		View v = main.findViewById(id);
		if (v == null || !v.isShown()) {
			return "hidden";
		}
		// The fragment before the tap tells a toast-only answer apart from a navigation that also
		// showed a toast.
		Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ShadowToast.reset();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started != null) {
			// Drops everything up to the last dot, so "a.b.CaptureActivity" becomes
			// "CaptureActivity".
			return "activity " + started.getComponent().getClassName().replaceAll(".*\\.", "");
		}
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// A toast counts only when the content fragment is unchanged. Toasts were reset before the
		// tap, so an older one cannot match.
		if (f == before && ShadowToast.getTextOfLatestToast() != null) {
			return "toast " + ShadowToast.getTextOfLatestToast();
		}
		// An empty content frame reads as "fragment null".
		return "fragment " + (f == null ? null : f.getClass().getSimpleName());
	}
}
