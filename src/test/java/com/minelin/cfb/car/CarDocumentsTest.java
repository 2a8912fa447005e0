/*
 * Exercises the car-documents screen opened from the side menu. It covers the plate query with its
 * province prefix, car type and captcha, the licence-points query on the second tab, and the
 * captcha refusals. The static helpers are reused by the other car tests. start opens the main
 * screen, and menu opens an entry and returns the content fragment. type, pick and prefix fill
 * fields, and pause waits out the double-tap guard. captcha waits for a new row in the backend's
 * captchas table and returns that row's code.
 */
package com.minelin.cfb.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MainSlidingActivity;

/** Car documents (车证信息): captcha, inspection/insurance dates by plate, licence points. */
@RunWith(RobolectricTestRunner.class)
public class CarDocumentsTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void datesByPlateAndPointsByLicence() throws Exception {
		MainSlidingActivity main = start();
		// Counted before the screen opens, so captcha waits for the row this screen requests
		// rather than an older one.
		int before = captchas().size();
		View v = menu(main, "layout_czxx").getView();
		View car = v.findViewById(R.id.login_layout);
		// the province prefix: a row past the first two
		((TextView) car.findViewById(R.id.TextView07)).setText("京");
		// A different prefix is set first, so the check below proves that the popup choice
		// replaced it.
		prefix(car, 8);
		assertEquals("黑", ((TextView) car.findViewById(R.id.TextView07)).getText().toString());
		// Typed in lower case; the expected result line shows the plate upper-cased after the
		// chosen prefix.
		type(car, R.id.cphm, "a12345");
		type(car, R.id.cjhm, "123456");
		pick(car, R.id.cx, 0);
		// The code is read from the backend store, so the test types exactly the code that was
		// drawn.
		String code = captcha(car, before);
		type(car, R.id.edt_yzm, code);
		v.findViewById(R.id.chezheng_search).performClick();
		TextView result = (TextView) car.findViewById(R.id.search_result);
		// Polled because the answer arrives asynchronously; empty text means it hasn't come yet.
		AppDriver.runUntil("dates", () -> result.getText().length() > 0);
		assertEquals("黑A12345 车型 小型汽车\n年检有效截止期 2027-05-31 保险有效截止期 2027-03-15", result.getText().toString());

		View lic = v.findViewById(R.id.register_layout);
		// Counted again because switching to the licence tab requests a fresh captcha.
		before = captchas().size();
		v.findViewById(R.id.radio1).performClick();
		code = captcha(lic, before);
		type(lic, R.id.jszhm, "230101198001011234");
		type(lic, R.id.jszdabh, "230100112233");
		type(lic, R.id.edt_yzm, code);
		// Without this wait, the second search tap falls inside the screen's double-tap guard.
		pause();
		v.findViewById(R.id.chezheng_search).performClick();
		TextView points = (TextView) lic.findViewById(R.id.search_result);
		AppDriver.runUntil("points", () -> points.getText().length() > 0);
		assertEquals("张三: 驾驶证 230101198001011234\n累计积分 3 有效期 2030-06-30", points.getText().toString());
	}

	@Test
	public void shortOrWrongCaptchaIsRefused() throws Exception {
		MainSlidingActivity main = start();
		View v = menu(main, "layout_czxx").getView();
		View car = v.findViewById(R.id.login_layout);
		String code = captcha(car, 0);
		type(car, R.id.cphm, "A12345");
		type(car, R.id.cjhm, "123456");
		pick(car, R.id.cx, 0);
		// A three-character code is refused at once: the toast is there right after the tap, with
		// no waiting.
		type(car, R.id.edt_yzm, "123");
		v.findViewById(R.id.chezheng_search).performClick();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		pause();
		// Picks a five-digit code that always differs from the drawn one, so the query is refused
		// and the result stays empty.
		type(car, R.id.edt_yzm, code.equals("00000") ? "11111" : "00000");
		ShadowToast.reset();
		v.findViewById(R.id.chezheng_search).performClick();
		// The toast was reset just before, so the wait ends only on the refusal from this tap.
		AppDriver.runUntil("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码已过期或无返回信息", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) car.findViewById(R.id.search_result)).getText().toString());
	}

	// ---- helpers shared by this area's tests ----------------------------------------------------------------

	static MainSlidingActivity start() throws Exception {
		MainSlidingActivity a = AppDriver.startMain();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return a;
	}

	/** Opens a side-menu entry; returns the fragment now in the content frame. */
	static Fragment menu(MainSlidingActivity main, String idName) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		main.getSlidingMenu().showMenu();
		// Idling lets the menu open before the tap, and again afterwards so the fragment
		// transaction commits before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName())).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** Taps a click-to-pick field and picks a row of the dialog it opens. */
	static void pick(View root, int id, int row) {
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView l = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		// With a null view, the row is chosen by position, and the same number is passed as its
		// id.
		l.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Past the screen's double-tap guard. */
	static void pause() throws InterruptedException {
		// Sleeps in real time and then advances the main looper by a second, so time has passed on
		// both clocks.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** Picks a row of the province-prefix popup opened from the root's TextView07. */
	static void prefix(View root, int row) {
		root.findViewById(R.id.TextView07).performClick();
		ListView pop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_view);
		// The prefix list fills asynchronously, so the wait needs more than row entries before
		// clicking that row.
		AppDriver.runUntil("prefixes", () -> pop.getAdapter() != null && pop.getAdapter().getCount() > row);
		pop.performItemClick(null, row, row);
	}

	static JsonArray captchas() {
		return TestBackend.server.getStore().table("captchas");
	}

	/** Waits for a new captcha shown in the screen's image; returns the code the stand-in drew. */
	static String captcha(View root, int before) {
		ImageView iv = (ImageView) root.findViewById(R.id.iv_yzm);
		AppDriver.runUntil("captcha", () -> captchas().size() > before && iv.getDrawable() != null);
		shadowOf(Looper.getMainLooper()).idle();
		// The newest row of the captchas table is the one just drawn, and its code is what the
		// image shows.
		return captchas().get(captchas().size() - 1).getAsJsonObject().get("code").getAsString();
	}
}
