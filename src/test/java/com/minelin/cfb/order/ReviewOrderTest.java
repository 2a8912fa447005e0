/*
 * Exercises AddCommentActivity opened from flow A's finished tab. The test first rates the shop
 * with three rating bars and then reviews a single item. The shop rating is refused until all
 * three bars are set. Once accepted, it is stored doubled in businessReviews and storeReviews, and
 * the submit button is hidden. A reviewed item then leaves the item list. Reopening the same
 * intent shows the stored score converted back into stars.
 */
package com.minelin.cfb.order;

import static com.minelin.cfb.order.FlowAOrdersTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.AddCommentActivity;
import com.minelin.cfb.activity.MainSlidingActivity;

/** AddCommentActivity from flow A's 已完成 tab: the shop's rating, then each item's review. */
@RunWith(RobolectricTestRunner.class)
public class ReviewOrderTest {

	@After
	public void tearDown() {
		TestBackend.stop();
		System.clearProperty("backend.route");
	}

	@Test
	public void rateTheShopThenReviewEachItem() throws Exception {
		MainSlidingActivity main = loggedIn("A");
		Fragment f = menu(main, R.id.layout_new_order);
		rows(f, 2);
		((RadioButton) f.getView().findViewById(R.id.radio2a)).setChecked(true);
		rows(f, 1);
		row(f, 0).findViewById(R.id.look_evaluation).performClick();
		Activity a = AppDriver.next();
		assertTrue(a instanceof AddCommentActivity);
		ListView lv = (ListView) a.findViewById(R.id.lv_addcomments);
		// The adapter holds three entries while the order's items load. It drops to two after one
		// item is reviewed.
		AppDriver.runUntil("2 items", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		assertEquals("车服宝一号店", text(a.getWindow().getDecorView(), R.id.tv_shop_name));

		((RatingBar) a.findViewById(R.id.rating_bar1)).setRating(4);
		((RatingBar) a.findViewById(R.id.rating_bar2)).setRating(5);
		a.findViewById(R.id.bt_shop_submit).performClick(); // the third bar is still empty
		awaitToast("请选择评分后，提交");
		assertNull(TestBackend.server.getStore().find("businessReviews", "ex_order_id", "5004"));
		((RatingBar) a.findViewById(R.id.rating_bar3)).setRating(3);
		a.findViewById(R.id.bt_shop_submit).performClick();
		// A stored rating hides the submit button, which serves as the sign that the request has
		// completed.
		AppDriver.runUntil("shop rated", () -> a.findViewById(R.id.bt_shop_submit).getVisibility() == View.GONE);
		JsonObject shop = TestBackend.server.getStore().find("businessReviews", "ex_order_id", "5004");
		// Each bar is stored at twice its stars: 4 becomes 8, 5 becomes 10 and 3 becomes 6. The
		// review is tied to member 1001 and company 2001.
		assertEquals("8/10/6/1001/2001", shop.get("service_attitude") + "/" + shop.get("quality_of_service") + "/"
				+ shop.get("satisfaction") + "/" + shop.get("member").getAsString() + "/" + shop.get("company").getAsString());
		assertEquals("1", order("5004").get("comment").getAsString());
		// The storeReviews score of 8.0 equals the first bar's 4 stars doubled.
		assertEquals("8.0", TestBackend.server.getStore().find("storeReviews", "orderId", "5004").get("shopScore").getAsString());

		// The item at adapter position 1 is the one that gets reviewed.
		View item = lv.getAdapter().getView(1, null, lv);
		item.findViewById(R.id.haoping).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.button_confirm).performClick(); // nothing typed
		awaitToast("请输入评论");
		((EditText) d.findViewById(R.id.edit_text)).setText("洗得很干净");
		d.findViewById(R.id.button_confirm).performClick();
		AppDriver.runUntil("item reviewed", () -> lv.getAdapter().getCount() == 2);
		JsonObject review = TestBackend.server.getStore().find("goodsReviews", "ex_order_item", "6004");
		// The review of order item 6004 is stored with score 1 for product 3002.
		assertEquals("洗得很干净/1/3002", review.get("content").getAsString() + "/" + review.get("score") + "/"
				+ review.get("product").getAsString());

		// Opened again, the stored shop rating (out of 10) shows as the stars that were given.
		Activity again = AppDriver.open(a.getIntent());
		AppDriver.runUntil("rating shown", () -> again.findViewById(R.id.bt_shop_submit).getVisibility() == View.GONE);
		// The stored 8 out of 10 is shown as 4 stars and labelled 8.0分.
		assertEquals(4f, ((RatingBar) again.findViewById(R.id.rating_bar1)).getRating(), 0);
		assertEquals("8.0分", text(again.getWindow().getDecorView(), R.id.tv_rating_bar1));
	}
}
