/*
 * Shared helpers for the cart, address and pay tests. They start either the backend and service
 * alone or the app's own start-up, then log the seeded member in. The rest read rows from the
 * backend store and text and views from the screens.
 */
package com.minelin.cfb.cart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.minelin.cfb.AppDriver;
import com.minelin.cfb.TestBackend;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.R;

/** Test helper for the cart, pay and address tests: the seeded member's login and reading the screens. */
final class Member {

	/**
	 * ID is the member's id in the store rows; NAME and PASSWORD are its login.
	 */
	static final String ID = "1001", NAME = "13800000000", PASSWORD = "abc123";

	/** Backend + service + member session, without the start screens. */
	static void start() throws Exception {
		TestBackend.start();
		TestBackend.startService();
		AppDriver.login(NAME, PASSWORD);
	}

	/** The app's own start up to the main screen, then the member logged in. */
	static MainSlidingActivity startApp() throws Exception {
		MainSlidingActivity a = AppDriver.startMain();
		AppDriver.login(NAME, PASSWORD);
		return a;
	}

	static JsonObject row(String table, String field, String value) {
		return TestBackend.server.getStore().find(table, field, value);
	}

	static String str(String table, String id, String field) {
		// carts and goods rows are keyed by productId, every other table by id. A missing row or
		// field throws NullPointerException.
		String key = table.equals("carts") || table.equals("goods") ? "productId" : "id";
		return row(table, key, id).get(field).getAsString();
	}

	/** The started screen's intent (null when none). */
	static Intent started() {
		// Idling first lets starts posted to the main looper be recorded. Each call consumes one
		// start and returns null when none is left.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** All shown views with this id under root, in layout order. */
	static List<View> views(View root, int id) {
		List<View> out = new ArrayList<View>();
		collect(root, id, out);
		return out;
	}

	private static void collect(View v, int id, List<View> out) {
		// Collects in pre-order, so the list follows layout order, and views not shown are
		// skipped.
		if (v.getId() == id && v.isShown()) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}
}
