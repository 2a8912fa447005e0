/*
 * Covers the move-car menu entry for a logged-in member and for a guest. The member gets a list
 * fragment of bindings and edits one binding's forwarding number. The new number must reach both
 * the backend store's moveCars row and the cached login result. The guest gets a separate page
 * instead. While it opens, TestBackend records one intent carrying ResultCode "1", and the page's
 * button dials a hotline.
 */
package com.minelin.cfb.car;

import static com.minelin.cfb.car.CarDocumentsTest.menu;
import static com.minelin.cfb.car.CarDocumentsTest.start;
import static com.minelin.cfb.car.CarDocumentsTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyApplication;

/** Move-car bindings and their forwarding number; the car-service page for others. */
@RunWith(RobolectricTestRunner.class)
public class MoveCarTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void memberChangesForwardingNumberOfABinding() throws Exception {
		MainSlidingActivity main = start();
		AppDriver.login("13800000000", "abc123");
		ListFragment f = (ListFragment) menu(main, "layout_ncfw");
		// Both bindings load asynchronously, so the adapter is read only after the wait.
		AppDriver.runUntil("bindings", () -> f.getListAdapter() != null && f.getListAdapter().getCount() == 2);
		ListAdapter a = f.getListAdapter();
		// Rows are built straight from the adapter with no convert view, so their text can be read
		// without laying out the list.
		View row = a.getView(0, null, f.getListView());
		assertEquals("黑A12345", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
		assertEquals("转接号码：13900000000", ((TextView) a.getView(1, null, f.getListView()).findViewById(R.id.textView2)).getText().toString());
		row.findViewById(R.id.operation).performClick();
		Activity e = AppDriver.next();
		// Ten digits are refused by a toast and the screen stays open; the eleven-digit number
		// below is saved.
		type(e.getWindow().getDecorView(), R.id.redirection_number, "1391111222");
		e.findViewById(R.id.save).performClick();
		assertEquals("请输入正确的号码", ShadowToast.getTextOfLatestToast());
		type(e.getWindow().getDecorView(), R.id.redirection_number, "13911112222");
		e.findViewById(R.id.save).performClick();
		AppDriver.runUntil("saved", () -> e.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13911112222", TestBackend.server.getStore().find("moveCars", "id", "7201").get("mobile").getAsString());
		// The edit must also update the first card of the cached login result, not only the
		// backend row.
		assertEquals("13911112222", MyApplication.getInstance().getCacheBean().getLoginResult().getCardlist().get(0).getMobile());
	}

	@Test
	public void othersSeeTheCarServicePageAndCallItsHotline() throws Exception {
		MainSlidingActivity main = start();
		// Recording starts before the menu tap, so the intent sent while the page opens is caught.
		List<Intent> got = TestBackend.record("com.minelin.cfb.Activitylist_BACK_ACTION");
		menu(main, "layout_ncfw");
		Activity p = AppDriver.next();
		AppDriver.runUntil("activities", () -> got.size() == 1);
		assertEquals("1", got.get(0).getStringExtra("ResultCode"));
		p.findViewById(R.id.mbtn).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
