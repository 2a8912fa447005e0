/*
 * Covers the cart screen. It loads the member's rows grouped by shop, selects and unselects rows
 * against the running total, opens a product, edits a quantity and deletes a row. It also checks
 * that a details screen left under the cart doesn't cause a second order screen. openCart builds
 * NewMyPackageActivity with the extras the details screen passes, then idles the main looper once.
 * Rows are found by id through Member.views, which returns only shown views in layout order, so
 * row indexes follow the screen.
 */
package com.minelin.cfb.cart;

import static com.minelin.cfb.cart.Member.row;
import static com.minelin.cfb.cart.Member.started;
import static com.minelin.cfb.cart.Member.str;
import static com.minelin.cfb.cart.Member.text;
import static com.minelin.cfb.cart.Member.toast;
import static com.minelin.cfb.cart.Member.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.GoodsDetailsActivity;
import com.minelin.cfb.activity.NewMyPackageActivity;
import com.minelin.cfb.activity.SureOrderActivity;

import cn.com.honor.cy.bean.ProductBean;
import cn.dorbebex.cy.bean.dto.MerchantBean;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	/** The cart as GoodsDetailsActivity opens it (enter_shop_car). */
	static ActivityController<NewMyPackageActivity> openCart() throws Exception {
		// Committed synchronously, so the value is stored before the activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("sp", 0).edit().putString("ChooseWhichOne", "A").commit();
		MerchantBean shop = new MerchantBean();
		shop.setShopId("2001");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewMyPackageActivity.class);
		i.putExtra("intent_companybean", shop);
		i.putExtra("jump", "jump");
		// setup() takes the activity through create, start and resume; the idle then runs whatever
		// was posted during them.
		ActivityController<NewMyPackageActivity> c = Robolectric.buildActivity(NewMyPackageActivity.class, i).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	static void waitRows(Activity cart, int n) {
		// Counts shown goods_name views, so shop header rows, which use shopping_name, are not
		// counted.
		AppDriver.runUntil(n + " cart rows", () -> views(cart.getWindow().getDecorView(), R.id.goods_name).size() == n);
	}

	static View rowOf(Activity cart, int id, int index) {
		return views(cart.getWindow().getDecorView(), id).get(index);
	}

	@Test
	public void cartListsTheMembersGoodsByShopAndChangesSelectsOpensAndDeletesThem() throws Exception {
		Member.start();
		Activity cart = openCart().get();
		waitRows(cart, 2);
		View root = cart.getWindow().getDecorView();
		assertEquals("车服宝一号店", text(rowOf(cart, R.id.shopping_name, 0), R.id.shopping_name));
		assertEquals("全合成机油 4L", ((TextView) rowOf(cart, R.id.goods_name, 0)).getText().toString());
		// The two rows total 230.00; the message argument prints the actual text if this fails.
		assertTrue(text(root, R.id.tv_money), text(root, R.id.tv_money).contains("230.00"));

		// Unselecting row 1 drops the total from 230.00 to 200.00, so that row is worth 30.00.
		rowOf(cart, R.id.goods_check, 1).performClick(); // unselect 洗车 x1
		assertTrue(text(root, R.id.tv_money).contains("200.00"));
		// The first shop's cb_all is clicked twice, off then on, which selects every row again and
		// restores 230.00.
		rowOf(cart, R.id.cb_all, 0).performClick(); // select all off, then on
		rowOf(cart, R.id.cb_all, 0).performClick();
		assertTrue(text(root, R.id.tv_money).contains("230.00"));

		// open a product from it
		rowOf(cart, R.id.favorite_item_layout, 0).performClick();
		Intent details = started();
		assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The started intent carries the product and the shop as Serializable extras under these
		// keys.
		assertEquals("3001", ((ProductBean) details.getSerializableExtra("intent_obj_GoodsDetails")).getProductId());
		assertEquals("2001", ((MerchantBean) details.getSerializableExtra("intent_company")).getShopId());

		// edit mode: quantity 0 is refused, 3 is stored
		((ToggleButton) root.findViewById(R.id.tbt_button)).setChecked(true);
		// Checking the toggle switches the rows to edit mode; the wait is for both rows to show
		// their ll_edit area.
		AppDriver.runUntil("edit rows", () -> views(root, R.id.ll_edit).size() == 2);
		rowOf(cart, R.id.ll_edit, 0).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((TextView) edit.findViewById(R.id.edt_num)).setText("0");
		edit.findViewById(R.id.btnSure).performClick();
		assertEquals("购买数量不能为零", toast());
		// The refused 0 leaves the stored num at 2.
		assertEquals("2", str("carts", "3001", "num"));
		((TextView) edit.findViewById(R.id.edt_num)).setText("3");
		edit.findViewById(R.id.btnSure).performClick();
		AppDriver.runUntil("quantity 3 stored", () -> "3".equals(str("carts", "3001", "num")));

		// delete the selected 洗车
		rowOf(cart, R.id.goods_check, 0).performClick();
		// In edit mode the balance button reads as delete, and it asks for confirmation in an
		// AlertDialog.
		assertEquals("删  除", text(root, R.id.btn_balance));
		root.findViewById(R.id.btn_balance).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitRows(cart, 1);
		// Only product 3002 is removed; 3001 keeps the quantity 3 stored above.
		assertNull(row("carts", "productId", "3002"));
		assertEquals("3", str("carts", "3001", "num"));
	}

	@Test
	public void aDetailsScreenUnderTheCartOpensNoSecondOrderScreen() throws Exception {
		Member.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("sp", 0).edit().putString("ChooseWhichOne", "A").commit();
		ProductBean goods = new ProductBean();
		goods.setProductId("3001");
		MerchantBean shop = new MerchantBean();
		shop.setShopId("2001");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class);
		i.putExtra("intent_obj_GoodsDetails", goods);
		i.putExtra("intent_company", shop);
		Robolectric.buildActivity(GoodsDetailsActivity.class, i).setup().pause(); // enter_shop_car opens the cart on top
		Activity cart = openCart().get();
		waitRows(cart, 2);
		// Takes one pending start, so the wait below is only met by a start the button causes.
		started();
		cart.findViewById(R.id.btn_balance).performClick();
		AppDriver.runUntil("order screen", () -> shadowOf(cart.getApplication()).peekNextStartedActivity() != null);
		assertEquals(SureOrderActivity.class.getName(), started().getComponent().getClassName());
		// A second started() returning null shows exactly one SureOrderActivity was started.
		assertNull(started());
	}
}
