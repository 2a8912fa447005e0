/*
 * Tests the nearby-merchant lists of both flows and holds the static helpers the other shop tests
 * share. start() sets the backend route, launches the app, trims the merchant seed data and walks
 * through to the main screen. The helpers read list rows through the adapter, reach private fields
 * by reflection to open filter popups and fire pull-to-refresh, and read bean names through
 * getName. The tests check row order and distance text, that only open shops launch, filtering and
 * sorting through the popups, the end-of-pages toast, and that picking a new place on the location
 * screen reloads the list.
 */
package com.minelin.cfb.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.honor.cy.bean.CompanyBean;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MainSlidingActivity;

/** Browse the merchants near the user, filter them and open a shop (flows B and A). */
@RunWith(RobolectricTestRunner.class)
public class MerchantListTest {

	@After
	public void tearDown() {
		TestBackend.stop();
		System.clearProperty("backend.route");
	}

	/** Launches the app on a route and follows its start to the main screen. */
	static MainSlidingActivity start(String route) throws Exception {
		// Set before launch so the app starts on this route; every tearDown in these tests clears
		// it again.
		System.setProperty("backend.route", route);
		AppDriver.launch();
		TestBackend.keepOnly("merchants", "shopId", "24"); // the three shops of this area's seed data
		MainSlidingActivity a = AppDriver.toMain();
		// Drops the intents queued while reaching the main screen, so later getNextStartedActivity
		// calls return only what the test triggers.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return a;
	}

	static Fragment content(MainSlidingActivity main) {
		// content_frame holds whichever tab is current; after a tab click, callers idle the main
		// looper first, or they get the old fragment.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The rows a list shows (header and footer rows left out). */
	static List<View> rows(ListView list) {
		ListAdapter ad = list.getAdapter();
		List<View> out = new ArrayList<View>();
		// The adapter count includes header and footer rows, so with 1 header, 1 footer and a
		// count of 5 only indices 1 to 3 are read; a null adapter yields an empty list, so
		// runUntil can poll before loading ends.
		for (int i = list.getHeaderViewsCount(); ad != null && i < ad.getCount() - list.getFooterViewsCount(); i++) {
			// A null convertView inflates a fresh row on each call, so callers call rows() again
			// after the data changes instead of keeping old views.
			out.add(ad.getView(i, null, list));
		}
		return out;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (View r : rows(list)) {
			out.add(text(r, R.id.name));
		}
		return out;
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the runtime class itself, so the field must be declared
		// on the concrete fragment or activity, not on a superclass.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Opens the popup behind a radio button, waits for its choices and picks the named one. */
	static void pick(Fragment f, int radio, String choice) throws Exception {
		f.getView().findViewById(radio).performClick();
		// The popup is read after the click because the click is what shows it; it is kept in a
		// private field with no getter.
		PopupWindow pop = (PopupWindow) field(f, "mPopWindow");
		ListView list = (ListView) pop.getContentView().findViewById(R.id.list_view);
		AppDriver.runUntil("popup choices", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Choices are matched by getName through reflection, so any bean type in the popup
			// works.
			if (choice.equals(name(list.getAdapter().getItem(i)))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// An unknown choice fails the test instead of leaving the filter unchanged.
		throw new AssertionError("no choice " + choice);
	}

	/** Releases a pull on a pull-to-refresh view as a finger would (in its current mode). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static void pull(View ptr) throws Exception {
		// The listener field is declared on PullToRefreshBase, so it is looked up there, not on
		// the view's own subclass.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) f.get(ptr)).onRefresh((PullToRefreshBase) ptr);
	}

	static String name(Object bean) throws Exception {
		// getMethod finds only public methods, inherited ones included, and throws if the bean has
		// no getName.
		return (String) bean.getClass().getMethod("getName").invoke(bean);
	}

	@Test
	public void flowBListsNearestFirstFiltersByClassAndOpensOnlyOpenShops() throws Exception {
		MainSlidingActivity main = start("B");
		Fragment f = content(main);
		ListView list = ((PullToRefreshListView) f.getView().findViewById(android.R.id.list)).getRefreshableView();
		AppDriver.runUntil("merchants", () -> rows(list).size() == 3);
		assertEquals(List.of("顺安汽车美容店", "夜猫子修车铺", "路路通汽配城"), names(list));
		View first = rows(list).get(0);
		assertEquals("距离0.26公里", text(first, R.id.distance));

		// a closed shop does nothing; an open one opens its goods list
		rows(list).get(1).performClick();
		// Row 1 is the closed shop; null means its click started nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		rows(list).get(0).performClick();
		Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.minelin.cfb.activity.GoodsListActivityNew", shop.getComponent().getClassName());
		assertEquals("2401", ((CompanyBean) shop.getSerializableExtra("intent_obj")).getShopId());

		pick(f, R.id.radio0, "汽车配件");
		// The filter reloads the list, so the test waits for the new row count of 2.
		AppDriver.runUntil("filtered merchants", () -> rows(list).size() == 2);
		assertEquals(List.of("夜猫子修车铺", "路路通汽配城"), names(list));
	}

	@Test
	public void flowASortsByRatingAndSaysWhenThePagesRunOut() throws Exception {
		MainSlidingActivity main = start("A");
		main.findViewById(R.id.rb_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment f = content(main);
		assertEquals("MarketListFragment", f.getClass().getSimpleName());
		ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.plistview)).getRefreshableView();
		AppDriver.runUntil("merchants", () -> rows(list).size() == 3);
		// Flow A's list writes the distance with km, while flow B's writes 公里.
		assertEquals("距离0.26km", text(rows(list).get(0), R.id.n_distance));

		pick(f, R.id.radio0, "评分最高");
		// Sorting keeps three rows, so the wait is on the new first row, not on the count.
		AppDriver.runUntil("sorted merchants", () -> names(list).indexOf("路路通汽配城") == 0);
		assertEquals(List.of("路路通汽配城", "夜猫子修车铺", "顺安汽车美容店"), names(list));

		// pulling up past the last page says so and keeps the rows
		ShadowToast.reset();
		pull(f.getView().findViewById(R.id.mPullToRefreshScrollView));
		AppDriver.runUntil("end toast", () -> "已加载到底部".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, rows(list).size());
	}

	@Test
	public void choosingAnotherPlaceReloadsTheListFromThere() throws Exception {
		MainSlidingActivity main = start("B");
		Fragment f = content(main);
		ListView list = ((PullToRefreshListView) f.getView().findViewById(android.R.id.list)).getRefreshableView();
		AppDriver.runUntil("merchants", () -> rows(list).size() == 3);

		System.setProperty("baidu.location.lat", "39.9300"); // the place search answers around here
		System.setProperty("baidu.location.lng", "116.4200");
		// try/finally clears the coordinates even if a step fails, since tearDown clears only the
		// route.
		try {
			main.getSupportActionBar().getCustomView().findViewById(R.id.location_tv).performClick();
			// The location tap starts the place screen for a result; the request is kept to route
			// the result back.
			org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
			Activity place = AppDriver.open(req.intent);
			((android.widget.EditText) place.findViewById(R.id.city)).setText("北京市");
			((android.widget.EditText) place.findViewById(R.id.searchkey)).setText("朝阳门");
			place.findViewById(R.id.search).performClick();
			ListView found = (ListView) field(place, "popListView");
			AppDriver.runUntil("places", () -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
			found.performItemClick(null, 0, 0);
			assertTrue(place.isFinishing());
			// Robolectric does not return the result on its own, so the place screen's result code
			// is handed back to main here, with no data.
			shadowOf(main).receiveResult(req.intent, shadowOf(place).getResultCode(), null);
		} finally {
			System.clearProperty("baidu.location.lat");
			System.clearProperty("baidu.location.lng");
		}
		// The reload keeps three rows but puts 路路通汽配城 first, which shows the list was fetched for
		// the new place.
		AppDriver.runUntil("reloaded", () -> rows(list).size() == 3 && names(list).get(0).equals("路路通汽配城"));
	}
}
