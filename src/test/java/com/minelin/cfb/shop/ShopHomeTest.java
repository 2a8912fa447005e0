package com.minelin.cfb.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.honor.cy.bean.ShopBean;

import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.utils.MSharePrefsUtils;

/** Job 3 (part): the shop tab of a guest bound to a merchant (flows A and B): the shop, its ads, its details. */
@RunWith(RobolectricTestRunner.class)
public class ShopHomeTest {

	@After
	public void tearDown() {
		TestBackend.stop();
		System.clearProperty("backend.route");
	}

	/** Binds the guest to shop 2401 as CaptureActivity leaves it (the FindCompanyProductByVCode reply in prefs),
	 * starts the app on the route and opens the shop tab. */
	static Fragment shopTab(String route) throws Exception {
		MSharePrefsUtils.storePrefs("sweep_company_result", "{\"isSuccess\":\"1\",\"svcCont\":"
				+ "\"{\\\"type\\\":\\\"1\\\",\\\"companyBean\\\":{\\\"shopId\\\":\\\"2401\\\",\\\"name\\\":\\\"顺安汽车美容店\\\",\\\"simname\\\":\\\"顺安\\\"}}\"}",
				RuntimeEnvironment.getApplication());
		MainSlidingActivity main = MerchantListTest.start(route);
		main.findViewById(R.id.rb_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return MerchantListTest.content(main);
	}

	@Test
	public void flowAShopHomeShowsTheShopAndOpensItsDetailsAndReviews() throws Exception {
		Fragment home = shopTab("A");
		assertEquals("AboutShopFragment", home.getClass().getSimpleName());
		TextView rating = (TextView) home.getView().findViewById(R.id.ratingBarTextView);
		AppDriver.runUntil("the shop", () -> "7.0".equals(rating.getText().toString()));
		assertEquals("洗车八折", ((TextView) home.getView().findViewById(R.id.shop_desc)).getText().toString());

		home.getView().findViewById(R.id.shop_details).performClick();
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.minelin.cfb.activity.ShopDetailsActivity", details.getComponent().getClassName());
		assertEquals("2401", ((ShopBean) details.getSerializableExtra("intent_obj_ShopDetails")).getShopId());
		home.getView().findViewById(R.id.check_orders).performClick();
		Intent reviews = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.minelin.cfb.activity.ReadcCommentsActivity", reviews.getComponent().getClassName());
	}

	@Test
	public void theBoundShopsHomeShowsItsTermsAndOpensItsDetails() throws Exception {
		Fragment home = shopTab("B");
		assertEquals("NewAboutShopFragment", home.getClass().getSimpleName());
		TextView terms = (TextView) home.getView().findViewById(R.id.btn_buy);
		AppDriver.runUntil("merchant terms", () -> terms.getText().toString().endsWith("元起送"));
		assertEquals("20.00元起送", terms.getText().toString());
		android.widget.Gallery ads = (android.widget.Gallery) home.getView().findViewById(R.id.gallery_sc2);
		AppDriver.runUntil("the shop's ads", () -> ads.getAdapter() != null && ads.getAdapter().getCount() == 1);
		assertEquals(android.view.View.VISIBLE, home.getView().findViewById(R.id.rl_ad2).getVisibility());

		home.getView().findViewById(R.id.radio11).performClick();
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.minelin.cfb.activity.ShopDetailsNewActivity", details.getComponent().getClassName());
		assertEquals("2401", ((ShopBean) details.getSerializableExtra("intent_obj_ShopDetails")).getShopId());
	}
}
