/*
 * Checks the violation-alert switch from start to finish. The app starts as a logged-in member on
 * the user settings page chosen through MainJump; the test opens the alert screen and taps the
 * toggle. It then checks the toggle's drawable, the cached member status and the backend's
 * alertSwitches row.
 */
package com.minelin.cfb.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.honor.cy.bean.MemberResult;

import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.AlertMsgSettingActivity;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.fragment.UserSettingFragment;

/** The violation-alert switch, from the old user settings page to the server's store. */
@RunWith(RobolectricTestRunner.class)
public class AlertSettingsTest {

	@Before
	public void setUp() {
		// Every test here runs on flow A; tearDown stops the backend the helpers started.
		System.setProperty("backend.route", "A");
	}

	@After
	public void tearDown() {
		TestBackend.stop();
		System.clearProperty("backend.route");
	}

	@Test
	public void aMemberWithTheCarServiceTurnsTheAlertOnAndTheServerKeepsIt() throws Exception {
		InfoJobsTest.mainAsMember(); // the login reply's cards: the member has the car-service business
		// The static flag and the MainJump extra carry the same value.
		MyApplication.HOME_LEFT_FLAG = 16;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainSlidingActivity.class)
				.putExtra("MainJump", MyApplication.HOME_LEFT_FLAG); // onCreate takes its page from MainJump
		MainSlidingActivity main = (MainSlidingActivity) AppDriver.open(intent);
		// Drops the intents queued during startup, so AppDriver.next returns the alert screen.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		assertTrue(InfoJobsTest.content(main) instanceof UserSettingFragment);

		InfoJobsTest.content(main).getView().findViewById(R.id.usetting_wztx).performClick();
		AlertMsgSettingActivity alerts = (AlertMsgSettingActivity) AppDriver.next();
		View toggle = alerts.findViewById(R.id.textView1);
		// The toggle starts off; its state is read from the drawable its background was made from.
		assertEquals(R.drawable.my_check_box_off, shadowOf(toggle.getBackground()).getCreatedFromResId());
		toggle.performClick();
		// The loading view going away marks the server's reply as handled.
		AppDriver.runUntil("switch reply", () -> alerts.findViewById(R.id.loading_view).getVisibility() == View.GONE);

		assertEquals(R.drawable.my_check_box_on, shadowOf(toggle.getBackground()).getCreatedFromResId());
		MemberResult me = MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult();
		// The cached login result and the server row (member 1001) must both hold status "1".
		assertEquals("1", me.getStatus());
		assertEquals("1", TestBackend.server.getStore().find("alertSwitches", "member", "1001").get("status").getAsString());
	}
}
