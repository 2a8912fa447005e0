/*
 * Covers a logged-in member's saved cars on two screens. On the car-documents screen, picking one
 * of the member's cars fills the plate fields. A new car is then typed and saved through
 * CarInfoEditActivity with licence details, and its store row must carry the member id and the
 * chosen prefix. On the violation screen, tapping a car asks for a captcha and opens the result
 * screen. A long-press there opens the edit screen, whose save updates the car's row.
 */
package com.minelin.cfb.car;

import static com.minelin.cfb.car.CarDocumentsTest.captcha;
import static com.minelin.cfb.car.CarDocumentsTest.captchas;
import static com.minelin.cfb.car.CarDocumentsTest.menu;
import static com.minelin.cfb.car.CarDocumentsTest.pick;
import static com.minelin.cfb.car.CarDocumentsTest.prefix;
import static com.minelin.cfb.car.CarDocumentsTest.start;
import static com.minelin.cfb.car.CarDocumentsTest.type;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.CarInfoEditActivity;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.violation.ViolationEditActivity;
import com.minelin.cfb.violation.ViolationResultActivity;

/** A member's cars: save a queried car, query and edit one of my cars. */
@RunWith(RobolectricTestRunner.class)
public class MyCarsTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void memberSavesATypedCarWithLicence() throws Exception {
		MainSlidingActivity main = start();
		AppDriver.login("13800000000", "abc123");
		View v = menu(main, "layout_czxx").getView();
		View car = v.findViewById(R.id.login_layout);
		ListView mine = (ListView) car.findViewById(R.id.list_view);
		// The member's two cars arrive asynchronously.
		AppDriver.runUntil("my cars", () -> mine.getAdapter() != null && mine.getAdapter().getCount() == 2);
		mine.performItemClick(null, 1, 1);
		// Prefix, plate, frame number and car type are filled together, but not immediately, so
		// the wait polls two of them first.
		AppDriver.runUntil("picked car", () -> text(car, R.id.TextView07).equals("京") && text(car, R.id.cphm).equals("B67890"));
		assertEquals("654321 大型汽车", text(car, R.id.cjhm) + " " + text(car, R.id.cx));
		// Prefix row 7 replaces the picked car's prefix, and the lower-case plate is expected
		// upper-cased in the stored licence number.
		prefix(car, 7);
		type(car, R.id.cphm, "c11111");
		type(car, R.id.cjhm, "111111");
		pick(car, R.id.cx, 0);
		v.findViewById(R.id.chezheng_baocun1).performClick();
		Activity e = AppDriver.next();
		assertEquals(CarInfoEditActivity.class, e.getClass());
		View ev = e.getWindow().getDecorView();
		e.findViewById(R.id.mbtn).performClick();
		// Saving without a licence number is refused by a toast. After the fields are filled, the
		// save needs the confirmation dialog's positive button.
		assertEquals("请输入驾驶证号码", ShadowToast.getTextOfLatestToast());
		type(ev, R.id.jszhm, "220101199001011111");
		type(ev, R.id.jszdabh, "220100445566");
		pick(ev, R.id.jszlx, 4);
		e.findViewById(R.id.mbtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.runUntil("saved", () -> e.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JsonObject saved = TestBackend.server.getStore().find("cars", "licenseNumber", "吉C11111");
		// Owner, frame number, car type and licence number are joined into one string so a single
		// assertion covers the whole saved row.
		assertEquals("1001 111111 小型汽车 220101199001011111", saved.get("memberId").getAsString() + " "
				+ saved.get("vehicleFrameNO").getAsString() + " " + saved.get("vehicleType").getAsString() + " "
				+ saved.get("drivingLicenceNumber").getAsString());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void memberQueriesOneOfHisCarsAndEditsAnother() throws Exception {
		MainSlidingActivity main = start();
		AppDriver.login("13800000000", "abc123");
		View v = menu(main, "layout_wzcx").getView();
		ListView list = (ListView) v.findViewById(R.id.listView1);
		// Three rows, because a header sits above the two cars, so position 1 is the first car.
		AppDriver.runUntil("my cars", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // + header
		int before = captchas().size();
		list.performItemClick(null, 1, 1);
		AppDriver.runUntil("captcha dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog yzm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The captcha sits in the dialog, so the helper searches the dialog's own view for the
		// image.
		String code = captcha(yzm.getWindow().getDecorView(), before);
		type(yzm.getWindow().getDecorView(), R.id.edt_yzm, code);
		yzm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.runUntil("result screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		// The main activity is paused by hand while the result screen shows and resumed after it
		// finishes, matching a real switch between screens.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		Activity r = AppDriver.next();
		assertEquals(ViolationResultActivity.class, r.getClass());
		assertEquals("共2条违章", ViolationTest.text(r, R.id.textView4));
		r.finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);

		ShadowAlertDialog.reset();
		// A long-press at position 2 picks the second car. The first item of the operations dialog
		// opens the edit screen.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		AppDriver.runUntil("operations", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().performItemClick(null, 0, 0);
		Activity e = AppDriver.next();
		assertEquals(ViolationEditActivity.class, e.getClass());
		View ev = e.getWindow().getDecorView();
		// An empty frame number is refused by a toast. The new frame number is then saved through
		// the confirmation dialog.
		type(ev, R.id.edt_cph, "");
		e.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入车架号", ShadowToast.getTextOfLatestToast());
		type(ev, R.id.edt_cph, "654322");
		pick(ev, R.id.rl_hplx, 0);
		type(ev, R.id.edt_cx, "客车");
		e.findViewById(R.id.btn_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.runUntil("saved", () -> e.isFinishing());
		JsonObject c = TestBackend.server.getStore().find("cars", "id", "7002");
		// The plate and vehicleType are expected to stay as they were; only the frame number takes
		// the new value.
		assertEquals("京B67890 654322 小型汽车", c.get("licenseNumber").getAsString() + " "
				+ c.get("vehicleFrameNO").getAsString() + " " + c.get("vehicleType").getAsString());
	}
}
