/*
 * Owns the static backend server and the NotificationService controller that the tests share.
 * start always stops any previous pair first, so each launch gets a new server, and the XMPP host
 * and port system properties follow it. stop destroys the service before it stops the server. The
 * other helpers trim seed data, wait on the main looper and record broadcasts.
 */
package com.minelin.cfb;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import backend.BackendServer;

import com.google.gson.JsonArray;

import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.XMPPManager;

/** Test helper: the backend stand-in on a free local port, the app's service, and waiting on the main looper. */
public final class TestBackend {

	public static BackendServer server;
	private static ServiceController<NotificationService> service;

	/** Starts a fresh backend and points the app's XMPP settings at it. */
	public static BackendServer start() throws Exception {
		stop();
		server = new BackendServer();
		// The port returned by start(0) is the one written into the XMPP port property, so the app
		// connects to this server.
		int port = server.start(0);
		System.setProperty(XMPPManager.PROPERTY_HOST, "127.0.0.1");
		System.setProperty(XMPPManager.PROPERTY_PORT, String.valueOf(port));
		return server;
	}

	public static void stop() {
		if (service != null) {
			service.destroy();
			service = null;
		}
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Keeps in the backend's table only the records whose field starts with the prefix (a test's own seed data). */
	public static void keepOnly(String table, String field, String prefix) {
		// Holds the store's monitor during the removal. Walking from the last row down keeps each
		// remaining index valid after a remove.
		synchronized (server.getStore()) {
			JsonArray rows = server.getStore().table(table);
			for (int i = rows.size() - 1; i >= 0; i--) {
				if (!rows.get(i).getAsJsonObject().get(field).getAsString().startsWith(prefix)) {
					rows.remove(i);
				}
			}
		}
	}

	/** Creates and starts NotificationService as Android would after MyApplication's startService. */
	public static NotificationService startService() {
		// startCommand(0, 1) passes no flags and start id 1. The controller is kept so that stop
		// can destroy the service.
		service = Robolectric.buildService(NotificationService.class, NotificationService.getIntent())
				.create().startCommand(0, 1);
		return service.get();
	}

	/** Idles the main looper until the condition holds; fails after the time runs out. */
	public static void idleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 45000;
		while (true) {
			// Unlike AppDriver.runUntil, this idles without moving the looper clock forward, so
			// messages posted with a delay stay queued.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Records the broadcasts of the given actions that reach the application. */
	public static List<Intent> record(String... actions) {
		final List<Intent> got = new ArrayList<Intent>();
		IntentFilter filter = new IntentFilter();
		for (String a : actions) {
			filter.addAction(a);
		}
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
		return got;
	}
}
