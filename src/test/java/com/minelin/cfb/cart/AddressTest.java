/*
 * Runs the address book from the side menu: it lists the seeded addresses, adds one through the
 * area picker, moves the default, then edits and deletes. Each step is checked against the backend
 * store, not only the screen. List reloads are forced with pause().resume() on the list controller
 * and waited for with AppDriver.runUntil, because replies arrive asynchronously. The helpers find
 * the add button by its drawable, drive the long-press manage dialog, and step through the chained
 * province, city and district dialogs.
 */
package com.minelin.cfb.cart;

import static com.minelin.cfb.cart.Member.row;
import static com.minelin.cfb.cart.Member.started;
import static com.minelin.cfb.cart.Member.str;
import static com.minelin.cfb.cart.Member.text;
import static com.minelin.cfb.cart.Member.toast;
import static com.minelin.cfb.cart.Member.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minelin.cfb.AppDriver;
import com.minelin.cfb.R;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.AddRessEditActivity;
import com.minelin.cfb.activity.AddRessNewActivity;
import com.minelin.cfb.activity.AddressListActivity;
import com.minelin.cfb.activity.MainSlidingActivity;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	/**
	 * Depth-first search for the first ImageView whose drawable was created from
	 * R.drawable.address_pic. It returns null when there is none, and the caller then fails with
	 * NullPointerException.
	 */
	static ImageView addButton(View v) {
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.address_pic) {
			return (ImageView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageView found = addButton(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Long-presses a row and clicks one entry of the manage dialog. */
	static void manage(ListView lv, int position, int entry) {
		// The listener is called directly, not through a touch. A child index equals the list
		// position only while every row is laid out from the top, which the earlier wait on
		// getChildCount() ensures.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(position), position, position);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(entry).performClick();
	}

	static void pickArea(String what, int index) {
		// Waits for a showing dialog, then resets the record before clicking. That way the next
		// pickArea waits for the dialog this click opens, not the same one again.
		AppDriver.runUntil(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		shadowOf(d).clickOnItem(index);
	}

	@Test
	public void addressBookListsAddsEditsSetsTheDefaultAndDeletes() throws Exception {
		MainSlidingActivity main = Member.startApp();
		main.getSlidingMenu().showMenu();
		main.findViewById(R.id.layout_address).performClick();
		Intent open = started();
		assertEquals(AddressListActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<AddressListActivity> c = Robolectric.buildActivity(AddressListActivity.class, open).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.adressListView);
		AppDriver.runUntil("2 addresses", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);

		// add one, picking 北京市 / 北京市 / 朝阳区 from the server's areas
		addButton(c.get().getWindow().getDecorView()).performClick();
		Intent add = started();
		assertEquals(AddRessNewActivity.class.getName(), add.getComponent().getClassName());
		Activity form = AppDriver.open(add);
		View f = form.getWindow().getDecorView();
		f.findViewById(R.id.adr_save).performClick();
		assertEquals("请输入收货人姓名", toast());
		type(f, R.id.adr_name, "王五");
		type(f, R.id.adr_phone, "13700000000");
		type(f, R.id.adr_addr, "建国路3号");
		// Cleared before the picker opens, so the first pickArea can't be satisfied by an older
		// dialog.
		ShadowAlertDialog.reset();
		f.findViewById(R.id.adr_area).performClick();
		// Picking 1, 0, 0 gives the area text asserted below and areaId3 110105 in the stored row.
		pickArea("provinces", 1);
		pickArea("cities", 0);
		pickArea("districts", 0);
		assertEquals("北京市 北京市 朝阳区", text(f, R.id.adr_area));
		f.findViewById(R.id.adr_save).performClick();
		AppDriver.runUntil("saved", form::isFinishing);
		JsonObject added = null;
		// Scans the whole table; the last row with the new name wins.
		for (JsonElement e : TestBackend.server.getStore().table("addresses")) {
			if ("王五".equals(e.getAsJsonObject().get("name").getAsString())) {
				added = e.getAsJsonObject();
			}
		}
		assertEquals(Member.ID, added.get("memberId").getAsString());
		assertEquals("110105", added.get("areaId3").getAsString());
		assertEquals(false, added.get("isDefault").getAsBoolean());
		// Pausing and resuming the list makes it reload from the server.
		c.pause().resume();
		AppDriver.runUntil("3 addresses", () -> lv.getAdapter().getCount() == 3 && lv.getChildCount() == 3);

		// the new one becomes the only default
		manage(lv, 2, R.id.addr_defult);
		String id = added.get("id").getAsString();
		AppDriver.runUntil("default moved", () -> row("addresses", "id", id).get("isDefault").getAsBoolean());
		// Row 4001 loses the flag, so only one default remains.
		assertEquals(false, row("addresses", "id", "4001").get("isDefault").getAsBoolean());

		// edit 张三's phone
		manage(lv, 0, R.id.addr_edit);
		Intent edit = started();
		assertEquals(AddRessEditActivity.class.getName(), edit.getComponent().getClassName());
		Activity editForm = AppDriver.open(edit);
		assertEquals("13800000000", text(editForm.getWindow().getDecorView(), R.id.adr_phone));
		type(editForm.getWindow().getDecorView(), R.id.adr_phone, "13811112222");
		editForm.findViewById(R.id.adr_save).performClick();
		// Only the phone changes; the addr field of 4001 stays as seeded.
		AppDriver.runUntil("edited", () -> "13811112222".equals(str("addresses", "4001", "phone")));
		assertEquals("体育西路1号", str("addresses", "4001", "addr"));

		// delete 李四
		manage(lv, 1, R.id.addr_del);
		// The store is checked first, then the adapter, because the list only updates after the
		// server reply.
		AppDriver.runUntil("deleted", () -> row("addresses", "id", "4002") == null);
		AppDriver.runUntil("2 addresses", () -> lv.getAdapter().getCount() == 2);
		assertNull(row("addresses", "id", "4002"));
		// Deleting another row leaves the default on the new address.
		assertTrue(row("addresses", "id", id).get("isDefault").getAsBoolean());
	}
}
