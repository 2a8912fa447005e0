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

import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.MemberResult;
import cn.dorbebex.cy.bean.dto.MerchantBean;
import cn.dorbebex.cy.bean.entity.LoginResult;

import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

/** Job 5: a member's favourite shops (side menu 我的收藏夹). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@After
	public void tearDown() {
		TestBackend.stop();
		System.clearProperty("backend.route");
	}

	/** Logs the seeded member in as the Login reply does: cached LoginResult, prefs, XMPP relogin (type 1). */
	static void login(String username, String password, String userId) {
		MemberResult m = new com.google.gson.Gson().fromJson("{\"username\":\"" + username + "\",\"password\":\""
				+ password + "\",\"userId\":\"" + userId + "\"}", MemberResult.class);
		LoginResult r = new LoginResult();
		r.setStatus("1");
		r.setMemberResult(m);
		CompanyBean shop = new MerchantBean();
		shop.setShopId("2401");
		shop.setName("顺安汽车美容店");
		r.setCompanybean(shop);
		MyApplication.getInstance().getCacheBean().setLoginResult(r);
		NotificationService.getmXMPPManager().getmLoginSharedPreferences().edit().putString("userName", username)
				.putString("passWord", password).commit();
		final boolean[] done = new boolean[1];
		PreProccessListener l = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				done[0] = true;
			}

			@Override
			public void preProccessFailed(int failType) {
				throw new AssertionError("member login failed " + failType);
			}
		};
		l.requestType = 1;
		NotificationService.preProccess(RuntimeEnvironment.getApplication(), l);
		AppDriver.runUntil("member session", () -> done[0]);
		assertEquals(username, NotificationService.getmXMPPManager().getUsername());
	}

	@Test
	public void aMemberSeesOpensAndDeletesFavouriteShops() throws Exception {
		MainSlidingActivity main = MerchantListTest.start("B");
		login("13800000000", "abc123", "1001");
		main.getSlidingMenu().showMenu();
		main.findViewById(R.id.layout_4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((ListFragment) MerchantListTest.content(main)).getListView();
		AppDriver.runUntil("favourites", () -> MerchantListTest.rows(list).size() == 2);
		assertEquals(List.of("路路通汽配城", "顺安汽车美容店"), MerchantListTest.names(list));

		MerchantListTest.rows(list).get(0).findViewById(R.id.root_layout).performClick();
		Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.minelin.cfb.activity.GoodsListActivityNew", shop.getComponent().getClassName());
		assertEquals("2402", ((MerchantBean) shop.getSerializableExtra("intent_obj")).getShopId());

		MerchantListTest.rows(list).get(1).findViewById(R.id.DeleteSp).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.runUntil("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("路路通汽配城"), MerchantListTest.names(list));
		assertEquals(1, TestBackend.server.getStore().table("favourites").size());
	}
}
