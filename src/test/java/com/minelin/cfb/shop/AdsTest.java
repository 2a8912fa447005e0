/*
 * Exercises the ad strip on the merchant list, with two ads, each leading somewhere different when
 * tapped. The first ad starts AboutADActivity with its Ad, which carries the page url. The second
 * starts GoodsListActivityNew with the product's shop and the product, once that target has been
 * resolved. A product row is added to the backend before the list is shown so that this second tap
 * can resolve it. Closing the strip hides it.
 */
package com.minelin.cfb.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Gallery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.ProductBean;
import cn.dorbebex.cy.bean.entity.Ad;

import com.google.gson.JsonParser;
import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MainSlidingActivity;

/** The ad strip on the merchant list opens an ad's page or its single product's shop. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@After
	public void tearDown() {
		TestBackend.stop();
		System.clearProperty("backend.route");
	}

	static Intent started() {
		// Returns and removes the next started intent, or null when no activity has been started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theStripOpensAnAdsPageOrItsProductsShop() throws Exception {
		MainSlidingActivity main = MerchantListTest.start("B");
		// The product of company 2402 is added before the merchant list is shown, so that it can
		// be found when the second ad is tapped.
		TestBackend.server.getStore().table("goods").add(JsonParser.parseString(
				"{\"productId\":\"5001\",\"companyId\":\"2402\",\"companyName\":\"路路通汽配城\",\"name\":\"脚垫\",\"price\":99.0}"));
		Fragment f = MerchantListTest.content(main);
		Gallery strip = (Gallery) f.getView().findViewById(R.id.gallery_sc);
		AppDriver.runUntil("ads", () -> strip.getAdapter() != null && strip.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.rl_ad).getVisibility());

		strip.getAdapter().getView(0, null, strip).findViewById(R.id.iv_ad).performClick();
		// The first ad starts its page right away, so no wait is needed.
		Intent page = started();
		assertEquals("com.minelin.cfb.activity.AboutADActivity", page.getComponent().getClassName());
		assertEquals("http://127.0.0.1/ad/wash.html", ((Ad) page.getSerializableExtra("intent_obj")).getUrl());

		strip.getAdapter().getView(1, null, strip).findViewById(R.id.iv_ad).performClick();
		Intent[] shop = new Intent[1];
		// The second ad's target arrives later, so the test polls. The one-element array lets the
		// lambda keep the intent it found.
		AppDriver.runUntil("the product's shop", () -> (shop[0] = started()) != null);
		assertEquals("com.minelin.cfb.activity.GoodsListActivityNew", shop[0].getComponent().getClassName());
		assertEquals("2402", ((CompanyBean) shop[0].getSerializableExtra("intent_obj")).getShopId());
		assertEquals("5001", ((ProductBean) shop[0].getSerializableExtra("productbean")).getProductId());

		// The cancel icon hides the whole ad area.
		f.getView().findViewById(R.id.iv_cancel).performClick();
		assertEquals(View.GONE, f.getView().findViewById(R.id.rl_ad).getVisibility());
	}
}
