/*
 * Drives the traffic-violation query end to end under Robolectric, against the in-process
 * TestBackend. The query form on the main screen is filled through CarDocumentsTest's helpers, and
 * the result screen is opened from the start it records. A row added straight to the backend's
 * violations table is then picked up by the result screen's re-query dialog. Each captcha is read
 * by counting the captchas issued so far, then asking for the one issued after that count. When
 * the result screen finishes and the main screen resumes, accepting its dialog opens an editor
 * filled from the query.
 */
package com.minelin.cfb.car;

import static com.minelin.cfb.car.CarDocumentsTest.captcha;
import static com.minelin.cfb.car.CarDocumentsTest.captchas;
import static com.minelin.cfb.car.CarDocumentsTest.menu;
import static com.minelin.cfb.car.CarDocumentsTest.pick;
import static com.minelin.cfb.car.CarDocumentsTest.start;
import static com.minelin.cfb.car.CarDocumentsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.violation.ViolationResultActivity;

/** Traffic violations of a typed plate, the result screen and its re-query. */
@RunWith(RobolectricTestRunner.class)
public class ViolationTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void typedPlateShowsViolationsAndRequeryShowsNewOnes() throws Exception {
		MainSlidingActivity main = start();
		// Counted before the form is used, so captcha(v, before) returns the code issued for this
		// form and not an earlier one.
		int before = captchas().size();
		View v = menu(main, "layout_wzcx").getView();
		String code = captcha(v, before);
		type(v, R.id.edt_cph, "123456");
		pick(v, R.id.rl_hplx, 0);
		type(v, R.id.edt_cx, "轿车");
		type(v, R.id.edt_yzm, code);
		shadowOf(main).clickMenuItem(1001);
		assertEquals("请输入车牌号码", ShadowToast.getTextOfLatestToast());

		// Entry 8 plus the typed "a12345" is shown on the result screen as 黑A12345, with the
		// letter in upper case.
		CarDocumentsTest.prefix(v, 8);
		type(v, R.id.edt_cphm, "a12345");
		shadowOf(main).clickMenuItem(1001);
		// Only peeked, so the start is still pending for AppDriver.next() below.
		AppDriver.runUntil("result screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main); // as Android does under a new screen
		Activity r = AppDriver.next();
		assertEquals(ViolationResultActivity.class, r.getClass());
		assertEquals("黑A12345", text(r, R.id.tv_cph));
		assertEquals("共2条违章", text(r, R.id.textView4));
		assertEquals(2, ((ListView) r.findViewById(R.id.lv_violation)).getAdapter().getCount());

		// the authority records a new violation; the re-query shows it, on this screen only
		JsonObject w = new JsonObject();
		for (String[] f : new String[][] {{"cphm", "黑A12345"}, {"wfsj", "2026-12-01 09:00"}, {"wfdd", "西大直街"},
				{"wfnr", "压线"}, {"je", "50"}, {"jf", "1"}, {"cx", "小型汽车"}}) {
			w.addProperty(f[0], f[1]);
		}
		// The add holds the store's monitor, so it can't interleave with other code that
		// synchronizes on the same store.
		synchronized (TestBackend.server.getStore()) {
			TestBackend.server.getStore().table("violations").add(w);
		}
		// Counted again because the captcha dialog of the re-query issues a new captcha.
		before = captchas().size();
		r.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rl_find).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog yzm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		code = captcha(yzm.getWindow().getDecorView(), before);
		type(yzm.getWindow().getDecorView(), R.id.edt_yzm, code);
		yzm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The reply is asynchronous, so the wait is on the heading: 3 is the seeded 2 plus the row
		// just added.
		AppDriver.runUntil("re-query", () -> text(r, R.id.textView4).equals("共3条违章"));
		// Removing the new row's fine of 50 and 1 point from these totals leaves 300 yuan and 6
		// points for the two seeded rows.
		assertEquals("共3条违章，罚款350元，扣7分", text(r, R.id.textView2));
		assertEquals(3, ((ListView) r.findViewById(R.id.lv_violation)).getAdapter().getCount());
		// The re-query refreshes this same screen, so no activity may have been started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// back on the query screen: the offer to save the queried car
		r.finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity e = AppDriver.next();
		// The editor keeps the plate in lower case as typed, puts the 123456 from edt_cph into
		// cjhm, and shows 小型汽车 as the car type rather than the typed 轿车.
		assertEquals("黑 a12345 123456 小型汽车", text(e, R.id.TextView07) + " " + text(e, R.id.cphm) + " " + text(e, R.id.cjhm)
				+ " " + text(e, R.id.cx));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
