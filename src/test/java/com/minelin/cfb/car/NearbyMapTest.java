/*
 * Checks the nearby-merchants map. With the merchant table narrowed, the map must show two
 * markers. Tapping a marker shows its info window and a toast, and the window's button computes a
 * route. Choosing the second type in the title popup leaves one marker. markers finds the MapView
 * children tagged with a Marker, names reads each marker's CompanyBean extra, and field reads a
 * private field by reflection.
 */
package com.minelin.cfb.car;

import static com.minelin.cfb.car.CarDocumentsTest.menu;
import static com.minelin.cfb.car.CarDocumentsTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.honor.cy.bean.CompanyBean;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.fragment.HomeRightAkeyServiceFragment;

/** Merchants near the located position on the map, by type, a marker's window and a route. */
@RunWith(RobolectricTestRunner.class)
public class NearbyMapTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void nearbyMerchantsByTypeWithInfoWindowAndRoute() throws Exception {
		MainSlidingActivity main = start();
		TestBackend.keepOnly("merchants", "shopId", "2101"); // the map shows this area's merchants
		menu(main, "layout_fjsj");
		// The menu entry starts this class, and the map view is looked up on it.
		HomeRightAkeyServiceFragment h = (HomeRightAkeyServiceFragment) AppDriver.next();
		MapView map = (MapView) h.findViewById(R.id.bmapView);
		AppDriver.runUntil("markers", () -> markers(map).size() == 2);
		assertEquals("[快洁洗车, 诚信汽修]", names(map).toString()); // the far one is left out

		// Reset so the toast read below comes from the marker tap.
		ShadowToast.reset();
		markers(map).get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("快洁洗车", ((TextView) map.findViewById(R.id.textcache)).getText().toString());
		assertEquals("周末八折", ShadowToast.getTextOfLatestToast());
		map.findViewById(R.id.popright).performClick();
		// The route is visible only as a private field, read by reflection; non-null means it has
		// been computed.
		AppDriver.runUntil("route", () -> field(h, "route") != null);

		h.getSupportActionBar().getCustomView().findViewById(R.id.tv_title_right).performClick();
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_view);
		AppDriver.runUntil("types", () -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
		types.performItemClick(null, 1, 1);
		// Polled because the type change reloads the markers asynchronously; one repair shop must
		// remain.
		AppDriver.runUntil("repair shops", () -> markers(map).size() == 1);
		assertEquals("[诚信汽修]", names(map).toString());
	}

	static List<View> markers(MapView map) {
		List<View> l = new ArrayList<View>();
		for (int i = 0; i < map.getChildCount(); i++) {
			// Only children tagged with a Marker count, so other children of the map are skipped.
			if (map.getChildAt(i).getTag() instanceof Marker) {
				l.add(map.getChildAt(i));
			}
		}
		return l;
	}

	static List<String> names(MapView map) {
		List<String> l = new ArrayList<String>();
		for (View v : markers(map)) {
			// A marker without a CompanyBean extra would throw here and fail the test.
			l.add(((CompanyBean) ((Marker) v.getTag()).getExtraInfo().get("CompanyBean")).getName());
		}
		return l;
	}

	static Object field(Object o, String name) {
		try {
			// getDeclaredField searches only the runtime class itself, not its superclasses.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// Reflection failures become assertion errors, so a missing field fails the test and
			// callers need no checked exception.
			throw new AssertionError(e);
		}
	}
}
