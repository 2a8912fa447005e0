/*
 * Drives two screens on the main activity: the side-menu category list and the home tab. The
 * category test waits for the two groups to load, expands the second one and clicks its first
 * child to check which goods search it starts. The home test first seeds two goods rows into the
 * backend, waits until the tile grid, ad list and hot-goods grid are all filled, and then clicks
 * each one, checking the intent it starts. It ends by checking that a blank search only shows a
 * toast. started() takes each launched intent off the shadow application's queue, so every click's
 * intent is read exactly once.
 */
package com.minelin.cfb.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.honor.cy.bean.ProductBean;
import cn.dorbebex.cy.bean.entity.Ad;

import com.google.gson.JsonParser;

import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MainSlidingActivity;

/** Jobs 6 and 7: the category list and the home page (tiles, ads, search). */
@RunWith(RobolectricTestRunner.class)
public class HomeAndCategoryTest {

	@After
	public void tearDown() {
		TestBackend.stop();
		System.clearProperty("backend.route");
	}

	/**
	 * Each call removes the intent it returns from the queue and returns null once the queue is
	 * empty; the last assertion relies on that.
	 */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aCategoryFromTheSideMenuOpensItsGoods() throws Exception {
		MainSlidingActivity main = MerchantListTest.start("A");
		main.getSlidingMenu().showMenu();
		main.findViewById(R.id.layout_syfl).performClick();
		// Idling commits the fragment switch so content() returns the category fragment.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = (ExpandableListView) MerchantListTest.content(main).getView()
				.findViewById(R.id.expandableListView);
		// The adapter is null until the categories reply arrives, so it is checked before counting
		// groups.
		AppDriver.runUntil("categories", () -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		// Children appear in the flat positions only for expanded groups; without this, position 2
		// would not be a child of group 1.
		list.expandGroup(1);
		list.performItemClick(null, 2, 0); // group 0, group 1, its first child
		Intent goods = started();
		assertEquals("com.minelin.cfb.activity.GoodsSearchListActivity", goods.getComponent().getClassName());
		assertEquals("3201", goods.getStringExtra("sort_id"));
	}

	@Test
	public void homePageShowsTilesAndAdsAndChecksTheSearchBox() throws Exception {
		MainSlidingActivity main = MerchantListTest.start("B");
		// Each pair is a product id followed by the id of the shop that sells it.
		for (String[] g : new String[][] {{"5001", "2402"}, {"5002", "2403"}}) { // the second one's shop is closed
			// The JSON is built by concatenation, which works here only because the ids hold no
			// quotes or backslashes.
			TestBackend.server.getStore().table("goods").add(JsonParser.parseString("{\"productId\":\"" + g[0]
					+ "\",\"companyId\":\"" + g[1] + "\",\"name\":\"脚垫\",\"price\":99.0}"));
		}
		main.findViewById(R.id.rb_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment home = MerchantListTest.content(main);
		GridView tiles = (GridView) home.getView().findViewById(R.id.gv_8);
		ListView ads = (ListView) home.getView().findViewById(R.id.lv_listview);
		GridView hot = (GridView) home.getView().findViewById(R.id.gv_gridview);
		// The three views are filled by separate replies, so the wait holds until all three counts
		// match; the hot grid shows only one of the two seeded goods.
		AppDriver.runUntil("tiles and ads", () -> tiles.getAdapter() != null && tiles.getAdapter().getCount() == 3
				&& ads.getAdapter() != null && ads.getAdapter().getCount() == 1
				&& hot.getAdapter() != null && hot.getAdapter().getCount() == 1);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			// Passing a null convertView makes the adapter inflate a new tile, which is read
			// without touching the grid's layout.
			names.add(((TextView) tiles.getAdapter().getView(i, null, tiles).findViewById(R.id.tv_name)).getText().toString());
		}
		assertEquals(List.of("洗车", "打蜡", "脚垫"), names);
		assertEquals(View.VISIBLE, home.getView().findViewById(R.id.layout).getVisibility());

		// Position 1 is the second tile, 打蜡, whose category id 3102 the next assertion expects.
		tiles.performItemClick(null, 1, 1);
		Intent goods = started();
		assertEquals("com.minelin.cfb.activity.NewGoodsSearchListActivity", goods.getComponent().getClassName());
		assertEquals("3102", goods.getStringExtra("sort_id"));

		hot.performItemClick(null, 0, 0);
		Intent product = started();
		assertEquals("com.minelin.cfb.activity.BGoodsDetailsActivity", product.getComponent().getClassName());
		assertEquals("5001", ((ProductBean) product.getSerializableExtra("intent_obj_GoodsDetails")).getProductId());

		ads.performItemClick(null, 0, 0);
		Intent page = started();
		assertEquals("com.minelin.cfb.activity.AboutADActivity", page.getComponent().getClassName());
		assertEquals("http://127.0.0.1/ad/list.html", ((Ad) page.getSerializableExtra("intent_obj")).getUrl());

		// Clears earlier toasts so the assertion below sees only the one raised by the search.
		ShadowToast.reset();
		((EditText) home.getView().findViewById(R.id.cet_edit)).setText("  ");
		home.getView().findViewById(R.id.search_btn).performClick();
		assertEquals("请填写搜索内容", ShadowToast.getTextOfLatestToast());
		// A null result means the rejected search started no activity.
		assertEquals(null, started());
	}
}
