/*
 * Opens the shop detail and review screens directly with a built intent instead of navigating to
 * them, so setUp starts the backend and its service itself and no route is involved. intent() puts
 * one ShopBean under both the details and the reviews extra key, so one helper serves every
 * screen. The tests check the old details page with its reviews, the review list page, the new
 * details page and its no-phone toast, and that both details pages close with a toast when the
 * shop id is empty.
 */
package com.minelin.cfb.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.ShopBean;

import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.ReadcCommentsActivity;
import com.minelin.cfb.activity.ShopDetailsActivity;
import com.minelin.cfb.activity.ShopDetailsNewActivity;

/** A shop's details (flows A and B) and its reviews. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailsTest {

	@Before
	public void setUp() throws Exception {
		// Started for every test because these tests never call AppDriver.launch.
		TestBackend.start();
		TestBackend.startService();
	}

	@After
	public void tearDown() {
		// No route property is set here, so only the backend is stopped.
		TestBackend.stop();
	}

	/** The intent the shop pages build: extra intent_obj_ShopDetails (and the page's own extras). */
	static Intent intent(Class<?> screen, String shopId, String shopName) {
		ShopBean shop = new ShopBean();
		shop.setShopId(shopId);
		shop.setShopName(shopName);
		// The same bean goes under both keys, so whichever key a screen reads, it finds the shop.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("intent_obj_ShopDetails", shop)
				.putExtra("intent_obj_ReadcComments", shop);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static List<String> reviews(ListView lv) {
		List<String> out = new ArrayList<String>();
		// A null adapter gives an empty list, so runUntil can poll before the reviews load.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_content)).getText().toString());
		}
		return out;
	}

	@Test
	public void shopDetailsShowTheShopAndItsReviewsOnBothPages() throws Exception {
		CompanyBean company = new CompanyBean();
		company.setShopId("2401");
		// The old details page also takes a CompanyBean under its own key.
		Activity a = AppDriver.open(intent(ShopDetailsActivity.class, "2401", "顺安汽车美容店")
				.putExtra("intent_obj_companybean", company));
		ListView lv = (ListView) a.findViewById(R.id.lv);
		// The shop fields and the reviews come in separate replies, so the wait needs both.
		AppDriver.runUntil("shop and reviews", () -> text(a, R.id.name).length() > 0 && reviews(lv).size() == 2);
		assertEquals("顺安汽车美容店", text(a, R.id.name));
		assertEquals("洗车八折", text(a, R.id.shop_desc));
		assertEquals("东长安街1号", text(a, R.id.shop_address1));
		assertEquals("08:00 - 20:00", text(a, R.id.open_time));
		assertEquals(List.of("洗得很干净", "排队有点久"), reviews(lv));

		Activity comments = AppDriver.open(intent(ReadcCommentsActivity.class, "2401", "顺安汽车美容店"));
		ListView all = (ListView) comments.findViewById(R.id.ll);
		AppDriver.runUntil("reviews", () -> reviews(all).size() == 2);
		assertEquals("洗得很干净", reviews(all).get(0));
	}

	@Test
	public void newShopDetailsShowTheMerchantAndSayWhenItHasNoPhone() throws Exception {
		Activity a = AppDriver.open(intent(ShopDetailsNewActivity.class, "2402", "路路通汽配城"));
		AppDriver.runUntil("merchant", () -> text(a, R.id.name).length() > 0);
		assertEquals("路路通汽配城", text(a, R.id.name));
		assertEquals("该商家暂无公告", text(a, R.id.shop_desc));
		assertEquals("朝阳门内大街8号", text(a, R.id.shop_address12));

		a.findViewById(R.id.shop_phone).performClick();
		// The phone tap first asks for confirmation; only the positive button leads to the
		// no-phone toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for any toast and then checks its text, so a wrong message fails as a mismatch
		// instead of a timeout.
		AppDriver.runUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("暂无商家电话", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopPagesWithoutAShopSaySoAndClose() throws Exception {
		for (Class<?> screen : new Class<?>[] {ShopDetailsActivity.class, ShopDetailsNewActivity.class}) {
			// Reset on each pass so the first screen's toast cannot satisfy the second screen's
			// check.
			ShadowToast.reset();
			Activity a = AppDriver.open(intent(screen, "", ""));
			assertEquals("暂无介绍", ShadowToast.getTextOfLatestToast());
			// The page is already finishing as soon as it opens, so the empty shop closed it
			// during start-up.
			assertTrue(a.isFinishing());
		}
	}
}
