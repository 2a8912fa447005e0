/*
 * Robolectric tests of message lists, push notifications, the about page with its update check,
 * feedback and the in-app web pages, each driven through the app's screens. Before each test
 * backend.route is set to "A", and after each the property is cleared and the backend stopped. The
 * helpers open side-menu entries and bottom tabs, fetch the fragment in content_frame, count list
 * rows without header and footer, wait for a given number of rows and report their titles, and
 * fake a pull-up through reflection.
 */
package com.minelin.cfb.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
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

import backend.Handler;
import backend.Store;

import cn.com.honor.cy.bean.ProductBean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.AboutFunctionActivity;
import com.minelin.cfb.activity.AboutHelpActivity;
import com.minelin.cfb.activity.AboutQianhongActivity;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MessageNotificationActivity;
import com.minelin.cfb.activity.SignUpWebActivity;
import com.minelin.cfb.activity.TextDetailActivity;
import com.minelin.cfb.fragment.MessageNotificationFragment;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.util.TagUtil;

/** Messages, push, about, feedback and the in-app web pages, through their screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

	/**
	 * The member's login name, used for login and as the push target; on the server side this
	 * member's id is 1001.
	 */
	static final String MEMBER = "13800000000";

	@Before
	public void setUp() {
		System.setProperty("backend.route", "A");
	}

	@After
	public void tearDown() {
		TestBackend.stop();
		System.clearProperty("backend.route");
	}

	// ---- messages ---------------------------------------------------------------------------------

	@Test
	public void sideMenuAndPersonalCentreShowTheSameSystemNoticesAndTheMembersOrderNotices() throws Exception {
		MainSlidingActivity main = mainAsMember();
		click(main, "layout_6");
		View page = content(main).getView();
		assertTrue(content(main) instanceof MessageNotificationFragment);
		// Two system notices are seeded. radio1 switches to the order notices, which list only
		// this member's one.
		assertEquals("[系统维护通知, 新功能上线]", rowsWhenLoaded(page, 2));
		page.findViewById(R.id.radio1).performClick();
		assertEquals("[订单已发货]", rowsWhenLoaded(page, 1)); // not the other member's notice

		click(main, "layout_yhsz");
		content(main).getView().findViewById(R.id.messageManager_view).performClick();
		Activity messages = AppDriver.next();
		assertTrue(messages instanceof MessageNotificationActivity);
		// The personal-centre route opens the same list as a separate activity, under root_view.
		assertEquals("[系统维护通知, 新功能上线]", rowsWhenLoaded(messages.findViewById(R.id.root_view), 2));
	}

	@Test
	public void pullingUpLoadsTheNextPageUntilTheEnd() throws Exception {
		MainSlidingActivity main = mainAsMember();
		// With the 21 added notices there are 23 system notices: a first page of 20, a second page
		// of 3, then an empty pull that shows the end toast.
		addSystemNotices();
		click(main, "layout_7");
		View page = content(main).getView();
		rowsWhenLoaded(page, 20);
		pullUp(page);
		assertTrue(rowsWhenLoaded(page, 23).endsWith("通知2, 通知1]"));
		ShadowToast.reset();
		pullUp(page);
		AppDriver.runUntil("end toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已加载到底部", ShadowToast.getTextOfLatestToast());
		assertEquals(23, rows(page));
	}

	@Test
	public void aLatePageOfTheTabLeftBehindIsNotShownUnderTheNewTab() throws Exception {
		MainSlidingActivity main = mainAsMember();
		addSystemNotices();
		click(main, "layout_yhsz");
		content(main).getView().findViewById(R.id.messageManager_view).performClick();
		View page = AppDriver.next().findViewById(R.id.root_view);
		rowsWhenLoaded(page, 20);
		pullUp(page); // page 2 of the system notices is still on its way when the tab changes
		page.findViewById(R.id.radio1).performClick();
		assertEquals("[订单已发货]", rowsWhenLoaded(page, 1));
		// A second of idling lets the late page arrive; the list still has only the new tab's row.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(1, rows(page));
	}

	/** 21 more system notices, so that the list has a second page. */
	static void addSystemNotices() {
		Store store = TestBackend.server.getStore();
		// The table is filled while holding the store's monitor, so no code synchronized on the
		// store sees it half filled.
		synchronized (store) {
			for (int i = 1; i <= 21; i++) {
				JsonObject m = new JsonObject();
				m.addProperty("kind", "system");
				m.addProperty("member", "");
				m.addProperty("title", "通知" + i);
				// %02d pads the day, so the times sort as strings in the same order as i (day 5
				// becomes 05).
				m.addProperty("time", String.format("2026-11-%02d 08:00:00", i));
				store.table("messages").add(m);
			}
		}
	}

	// ---- push --------------------------------------------------------------------------------------

	@Test
	public void aPushPostsANotificationWhoseTapOpensTheMessages() throws Exception {
		mainAsMember();
		// push must report a positive result for the notification to be expected.
		assertTrue(TestBackend.server.push(MEMBER, "{\"type1\":\"1\",\"type2\":\"1\"}") > 0);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		AppDriver.runUntil("notification", () -> shadowOf(nm).size() > 0);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's PendingIntent carries the raw push JSON under push_mes. Opening that
		// intent must land on the message fragment.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("{\"type1\":\"1\",\"type2\":\"1\"}", tap.getStringExtra("push_mes"));

		MainSlidingActivity opened = (MainSlidingActivity) AppDriver.open(tap);
		assertTrue(content(opened) instanceof MessageNotificationFragment);
		assertEquals("[系统维护通知, 新功能上线]", rowsWhenLoaded(content(opened).getView(), 2));
	}

	// ---- about and feedback --------------------------------------------------------------------------

	@Test
	public void aboutShowsTheVersionOffersANewerOneAndOpensItsPages() throws Exception {
		MainSlidingActivity main = mainAsMember();
		click(main, "layout_10");
		View page = content(main).getView();
		// The version line is the fixed prefix followed by MTool.getVersionName.
		assertEquals("程序版本：" + MTool.getVersionName(main), text(page, R.id.textView1));

		// The server version is raised before check_version is tapped, so the reply is newer than
		// the app and the dialog appears.
		TestBackend.server.getStore().version().verCode = "9.9";
		page.findViewById(R.id.check_version).performClick();
		AppDriver.runUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());

		page.findViewById(R.id.function_introduction).performClick();
		Activity function = AppDriver.next();
		assertTrue(function instanceof AboutFunctionActivity);
		assertEquals(TagUtil.FUNCTION_INFO_WEB_URL, loadedUrl(function.findViewById(R.id.webView1)));
		page.findViewById(R.id.about_qianhong).performClick();
		Activity company = AppDriver.next();
		assertTrue(company instanceof AboutQianhongActivity);
		assertEquals(TagUtil.ABOUT_US_WEB_URL, loadedUrl(company.findViewById(R.id.webView1)));
	}

	@Test
	public void feedbackNeedsALoginAndTenCharactersThenTheServerKeepsIt() throws Exception {
		MainSlidingActivity main = mainAsGuest();
		click(main, "layout_10");
		content(main).getView().findViewById(R.id.help_and_feedback).performClick();
		AboutHelpActivity help = (AboutHelpActivity) AppDriver.next();
		EditText box = (EditText) help.findViewById(R.id.feedback_1);
		JsonArray stored = TestBackend.server.getStore().table("feedbacks");

		// The text is ten characters, enough for the length rule, so the refusal can only come
		// from the login check.
		box.setText("下单后多久能发货呢？");
		assertEquals("您还未登录，请先登录", send(help));
		AppDriver.login(MEMBER, "abc123");
		// Three characters, below the ten required; the feedback table must stay empty.
		box.setText("太慢了");
		assertEquals("请至少输入10个字符", send(help));
		assertEquals(0, stored.size());

		box.setText("希望能增加夜间上门洗车服务");
		send(help);
		// A successful reply finishes the help screen, and the stored row carries the member id
		// 1001.
		AppDriver.runUntil("feedback reply", help::isFinishing);
		assertEquals("提交反馈成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, stored.size());
		JsonObject f = stored.get(0).getAsJsonObject();
		assertEquals("1001", f.get("member").getAsString());
		assertEquals("希望能增加夜间上门洗车服务", f.get("content").getAsString());
	}

	// ---- web pages ----------------------------------------------------------------------------------

	@Test
	public void theWebPagesLoadTheirUrls() throws Exception {
		MainSlidingActivity main = mainAsGuest();
		click(main, "rb_4");
		assertEquals(TagUtil.BAIBAOXIANG_WEB_URL, loadedUrl(content(main).getView().findViewById(R.id.webView1)));
		click(main, "layout_1");
		View login = content(main).getView();
		// register_xy is shown only on the tab behind radio1, so that tab is chosen when the link
		// is hidden.
		if (!login.findViewById(R.id.register_xy).isShown()) {
			login.findViewById(R.id.radio1).performClick();
		}
		login.findViewById(R.id.register_xy).performClick();
		Activity agreement = AppDriver.next();
		assertTrue(agreement instanceof SignUpWebActivity);
		assertEquals(TagUtil.xy_url, loadedUrl(agreement.findViewById(R.id.webView1)));

		AppDriver.login(MEMBER, "abc123");
		click(main, "layout_wdbx");
		// The insurance page gets the member id appended and the promotion page the login name.
		assertEquals(TagUtil.MY_BAO_XIAN_URL + "1001", loadedUrl(content(main).getView().findViewById(R.id.webView1)));
		click(main, "layout_yhtg");
		assertEquals(TagUtil.POPULARIZE_URL + MEMBER, loadedUrl(content(main).getView().findViewById(R.id.webView1)));

		// the goods' picture-and-text page, as GoodsDetailsActivity opens it: its address comes from GetConfig
		TagUtil.GOODS_DETAILS_URL = "";
		ProductBean product = Handler.GSON.fromJson("{\"productId\":\"501\"}", ProductBean.class);
		Intent intent = new Intent(main, TextDetailActivity.class).putExtra("intent_obj_GoodsDetails", product);
		Activity detail = AppDriver.open(intent);
		WebView web = (WebView) detail.findViewById(R.id.webView1);
		AppDriver.runUntil("config reply", () -> shadowOf(web).getLastLoadedUrl() != null);
		String configured = TestBackend.server.getStore().table("config").get(2).getAsJsonObject()
				.get("serverAddr").getAsString();
		assertEquals(configured + "?id=501", shadowOf(web).getLastLoadedUrl());
	}

	// ---- helpers -------------------------------------------------------------------------------------------

	/** The app's start up to the main screen, as a guest. */
	static MainSlidingActivity mainAsGuest() throws Exception {
		MainSlidingActivity a = AppDriver.startMain();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return a;
	}

	static MainSlidingActivity mainAsMember() throws Exception {
		MainSlidingActivity main = mainAsGuest();
		AppDriver.login(MEMBER, "abc123");
		return main;
	}

	/** Clicks a side-menu entry or bottom tab of the main screen. */
	static void click(MainSlidingActivity main, String idName) {
		// Bottom tabs (rb_) sit on the content, and the other entries in the side menu, so the
		// matching pane is shown first.
		if (idName.startsWith("rb_")) {
			main.getSlidingMenu().showContent();
		} else {
			main.getSlidingMenu().showMenu();
		}
		// One second of idling lets queued work such as the menu's slide run before isShown is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int id = main.getResources().getIdentifier(idName, "id", main.getPackageName());
		View v = main.findViewById(id);
		assertTrue(idName, v.isShown());
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Fragment content(MainSlidingActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static ListView list(View page) {
		return ((PullToRefreshListView) page.findViewById(R.id.plistview)).getRefreshableView();
	}

	static int rows(View page) {
		ListView lv = list(page);
		// A null adapter counts as 0. Otherwise the header and footer views are subtracted, so an
		// adapter count of 22 with one of each gives 20 rows.
		return lv.getAdapter() == null ? 0
				: lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Waits until the message list shows this many rows; returns their titles. */
	static String rowsWhenLoaded(View page, int rows) {
		AppDriver.runUntil(rows + " rows", () -> rows(page) == rows);
		ListView lv = list(page);
		List<String> titles = new ArrayList<String>();
		// Header and footer positions are walked too, but only MessageBean items add a title.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof cn.com.honor.cy.bean.MessageBean) {
				titles.add(((cn.com.honor.cy.bean.MessageBean) item).getTitle());
			}
		}
		return titles.toString();
	}

	/** A pull-up at the end of the list, as the gesture reports it to the screen's refresh listener. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static void pullUp(View page) throws Exception {
		PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.plistview);
		// The library's private mode field is set to PULL_FROM_END and the stored listener is
		// called directly, as a finished pull-up at the end would call it.
		Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
		mode.setAccessible(true);
		mode.set(ptr, PullToRefreshBase.Mode.PULL_FROM_END);
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) listener.get(ptr)).onRefresh(ptr);
	}

	static String loadedUrl(View webView) {
		assertNotNull(webView);
		return shadowOf((WebView) webView).getLastLoadedUrl();
	}

	/** Taps the feedback's send button; returns the toast it shows at once (null if none). */
	static String send(AboutHelpActivity help) {
		ShadowToast.reset();
		help.findViewById(R.id.option_btn).performClick();
		// One idle pass runs any work the tap posted, so a toast it raises at once is already
		// recorded.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}
}
