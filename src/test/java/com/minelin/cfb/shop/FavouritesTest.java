/*
 * Starts the app on route B, logs the seeded member in and opens the favourites screen from the
 * side menu, then checks the two saved shops, that tapping one launches its goods list, and that
 * deleting one after confirming drops it from both the list and the backend. It relies on
 * MerchantListTest's static helpers to start the app and read list rows, and on AppDriver.runUntil
 * to wait for replies that arrive asynchronously.
 */
package com.minelin.cfb.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dorbebex.cy.bean.dto.MerchantBean;

import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MainSlidingActivity;

/** A member's favourite shops (side menu 我的收藏夹). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@After
	public void tearDown() {
		// Runs after every test, so a failed test still leaves no backend running and no route set
		// for the next one.
		TestBackend.stop();
		System.clearProperty("backend.route");
	}

	@Test
	public void aMemberSeesOpensAndDeletesFavouriteShops() throws Exception {
		MainSlidingActivity main = MerchantListTest.start("B");
		AppDriver.login("13800000000", "abc123");
		main.getSlidingMenu().showMenu();
		main.findViewById(R.id.layout_4).performClick();
		// The menu click queues a fragment switch; idling the main looper commits it before
		// content() looks the fragment up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((ListFragment) MerchantListTest.content(main)).getListView();
		// The adapter fills only when the reply arrives, so the test polls for two rows instead of
		// reading at once.
		AppDriver.runUntil("favourites", () -> MerchantListTest.rows(list).size() == 2);
		assertEquals(List.of("路路通汽配城", "顺安汽车美容店"), MerchantListTest.names(list));

		MerchantListTest.rows(list).get(0).findViewById(R.id.root_layout).performClick();
		Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.minelin.cfb.activity.GoodsListActivityNew", shop.getComponent().getClassName());
		assertEquals("2402", ((MerchantBean) shop.getSerializableExtra("intent_obj")).getShopId());

		MerchantListTest.rows(list).get(1).findViewById(R.id.DeleteSp).performClick();
		// The delete request is sent only after the positive button of the confirm dialog is
		// pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.runUntil("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("路路通汽配城"), MerchantListTest.names(list));
		// Checks the server side as well: of the two stored favourites, one remains.
		assertEquals(1, TestBackend.server.getStore().table("favourites").size());
	}
}
