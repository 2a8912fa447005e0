/*
 * Follows location choice from the merchant list's title: a place search, the saved history, and
 * locating the device. The title tap starts a location activity for a result. The test reads the
 * chosen UserLocation from MyApplication's cache bean, then hands RESULT_OK back to the main
 * activity with receiveResult so the title refreshes. Each later title tap opens a new activity
 * whose content depends on what the earlier steps stored.
 */
package com.minelin.cfb.car;

import static com.minelin.cfb.car.CarDocumentsTest.menu;
import static com.minelin.cfb.car.CarDocumentsTest.start;
import static com.minelin.cfb.car.CarDocumentsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.model.UserLocation;

/** Choose a location for the merchant list: a searched place, then a history address. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void searchedPlaceReloadsTheListAndIsKeptInHistory() throws Exception {
		MainSlidingActivity main = start();
		Fragment list = menu(main, "layout_dp");
		TextView where = (TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.title);
		where.performClick();
		// The requesting intent is kept so that the result delivered later matches this request.
		Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
		Activity l = AppDriver.next();
		type(l.getWindow().getDecorView(), R.id.city, "北京");
		l.findViewById(R.id.search).performClick();
		// A city alone is refused, because the search key is still empty.
		assertEquals("请输入正确的位置", ShadowToast.getTextOfLatestToast());
		type(l.getWindow().getDecorView(), R.id.searchkey, "王府井");
		l.findViewById(R.id.search).performClick();
		ListView pop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_view);
		// The place popup fills asynchronously, and exactly one match is expected.
		AppDriver.runUntil("places", () -> pop.getAdapter() != null && pop.getAdapter().getCount() == 1);
		pop.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
		UserLocation at = MyApplication.getInstance().getCacheBean().getUserLocation();
		assertEquals("王府井 39.9146,116.4108", at.getStreet() + " " + at.getLatitude() + "," + at.getLontitude());
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("王府井", where.getText().toString());

		// the history: reuse, then delete
		where.performClick();
		Activity again = AppDriver.next();
		ListView lv = (ListView) again.findViewById(R.id.lv);
		AppDriver.runUntil("history", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		// The cached location is cleared first, so the check below proves that the history tap
		// sets it again.
		MyApplication.getInstance().getCacheBean().setUserLocation(null);
		lv.performItemClick(null, 0, 0);
		assertEquals("王府井", MyApplication.getInstance().getCacheBean().getUserLocation().getStreet());
		// A long-press and the dialog's positive button remove the entry, leaving the adapter
		// empty.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getAdapter().getCount());

		// locate me: the location stand-in's position
		where.performClick();
		// This third title tap opens a Sherlock activity whose action bar holds the locate button.
		com.actionbarsherlock.app.SherlockActivity g = (com.actionbarsherlock.app.SherlockActivity) AppDriver.next();
		g.getSupportActionBar().getCustomView().findViewById(R.id.location_tv).performClick();
		// Locating finishes the activity, which is what the wait polls for; the city and street
		// then come from the located position.
		AppDriver.runUntil("located", () -> g.isFinishing());
		assertTrue(ShadowToast.showedToast("定位成功"));
		assertEquals("北京市 东长安街", MyApplication.getInstance().getCacheBean().getUserLocation().getCity() + " "
				+ MyApplication.getInstance().getCacheBean().getUserLocation().getStreet());
	}
}
