/*
 * Runs the XMPP session inside an Android service and passes preProccess requests on to it. Calls
 * that arrive before the service exists are parked in mWaitingCalls with a timeout, and the
 * service is started. onCreate then publishes the new XMPPManager, starts a session and hands the
 * parked calls over. Each call is wrapped in a PendingCall, which gives exactly one answer on the
 * main thread, whether it comes from the manager, a missing network or the timeout. A receiver
 * registered for the service's lifetime turns push broadcasts into a status-bar notification.
 */
package com.minelin.cfb.xmpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.minelin.cfb.R;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.xmpp.util.NetworkReceiver;
import com.minelin.cfb.xmpp.util.NotificationIQ;
import com.minelin.cfb.xmpp.util.NotificationIQProvider;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 通知服务: owns the XMPPManager, keeps the XMPP session and is the Context that sends every
 * XMPP broadcast.
 */
public class NotificationService extends Service {

	private static final String TAG = "NotificationService";

	/**
	 * These fail codes are passed to preProccessFailed; PendingCall reserves 0 for success.
	 */
	public static final int FAIL_NO_NETWORK = 101;
	public static final int FAIL_XMPP_LOGIN = 102;
	/** A queued preProccess that gets no answer within this time fails with 102. */
	private static final long PRE_PROCCESS_TIMEOUT = 20 * 1000;
	private static final String PUSH_CHANNEL = "push";
	/**
	 * The id is fixed, so each push replaces the previous notification instead of adding another.
	 */
	private static final int PUSH_NOTIFICATION_ID = 1;

	/**
	 * Set in onCreate and cleared in onDestroy. Outside the lock it is read into a local first, so
	 * one check and its use see the same instance.
	 */
	private static XMPPManager mXMPPManager;
	/** preProccess calls made before the service was created. */
	private static final List<PendingCall> mWaitingCalls = new ArrayList<PendingCall>();

	/**
	 * 推送消息: NotificationPacketListener's broadcast for a server push (iqcode 3, SendMessage JSON) becomes a
	 * status-bar notification whose tap opens MainSlidingActivity with "push_mes".
	 */
	private final BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showPushNotification(intent.getStringExtra(TagUtil.PUSH_MESSAGE_REPONSE_MODEL));
		}
	};


	public static XMPPManager getmXMPPManager() {
		return mXMPPManager;
	}

	public static Intent getIntent() {
		return new Intent(MyApplication.getInstance(), NotificationService.class);
	}

	/**
	 * Makes sure an XMPP session fits listener.requestType, then calls preProccessDone, or
	 * preProccessFailed(101) without network, (102) when the XMPP login fails or times out.
	 */
	public static void preProccess(Context context, PreProccessListener listener) {
		if (listener == null) {
			return;
		}
		PendingCall call = new PendingCall(listener);
		// The network check runs first and answers at once. A null context skips the check.
		if (context != null && !hasNetwork(context)) {
			Log.w(TAG, "preProccess: no network");
			XMPPManager manager = mXMPPManager;
			if (manager != null) {
				manager.sendStatusBroadcast(TagUtil.NO_NETWORK_ACTION);
			}
			// fail posts to the main thread, so the listener is never called back from inside
			// preProccess itself.
			call.fail(FAIL_NO_NETWORK);
			return;
		}
		// The timeout is started before queuing, so a call waiting for a service that never gets
		// created still fails.
		call.startTimeout();
		XMPPManager manager;
		// onCreate takes the same lock, so each call is either queued before the list is drained
		// or sees the new manager, and none is lost.
		synchronized (mWaitingCalls) {
			manager = mXMPPManager;
			if (manager == null) {
				mWaitingCalls.add(call);
			}
		}
		if (manager == null) {
			// 服务未启动, 启动后再处理
			try {
				Context starter = context != null ? context : MyApplication.getInstance();
				starter.startService(getIntent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		manager.preProccess(call);
	}

	private static boolean hasNetwork(Context context) {
		try {
			return NetworkReceiver.checkNetwork(context);
		} catch (Exception e) {
			e.printStackTrace();
			// If the check itself throws, the network is assumed present and the login attempt
			// decides the outcome.
			return true;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		// The provider is registered before any connection exists, so notification IQs parse into
		// NotificationIQ from the first packet.
		ProviderManager.getInstance().addIQProvider(NotificationIQ.ELEMENT_NAME,
				NotificationIQ.NAMESPACE, new NotificationIQProvider());
		registerReceiver(mPushReceiver, new IntentFilter(TagUtil.PUSH_MESSAGE_ACTION));
		XMPPManager manager = new XMPPManager(this);
		List<PendingCall> waiting;
		synchronized (mWaitingCalls) {
			mXMPPManager = manager;
			waiting = new ArrayList<PendingCall>(mWaitingCalls);
			mWaitingCalls.clear();
		}
		// connect queues its login first on the single worker thread, so the waiting calls run
		// after it and usually find the session ready.
		manager.connect();
		for (PendingCall call : waiting) {
			manager.preProccess(call);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		XMPPManager manager = mXMPPManager;
		if (manager != null) {
			manager.connect();
		}
		// The system restarts a sticky service after killing it. Every start command re-runs
		// connect, which does nothing when a session is live or already being opened.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		unregisterReceiver(mPushReceiver);
		XMPPManager manager = mXMPPManager;
		// A manager that belongs to a newer service instance is left alone.
		if (manager != null && manager.getmNotificationService() == this) {
			mXMPPManager = null;
			manager.shutdown();
		}
		super.onDestroy();
	}

	private void showPushNotification(String pushMessage) {
		Intent intent = new Intent(this, MainSlidingActivity.class);
		intent.putExtra("push_mes", pushMessage);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Creating a channel that already exists does not duplicate it, so this can run on
			// every push.
			manager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL, getString(R.string.title_message),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, PUSH_CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name))
				.setContentText("您有一条新消息").setContentIntent(pendingIntent).setAutoCancel(true);
		manager.notify(PUSH_NOTIFICATION_ID, builder.build());
	}

	/**
	 * One preProccess call: answers its listener once, on the main thread.
	 */
	static class PendingCall {

		final PreProccessListener listener;
		/** Touched only on the main thread. */
		private boolean answered = false;

		PendingCall(PreProccessListener listener) {
			this.listener = listener;
		}

		int getRequestType() {
			return listener.requestType;
		}

		void startTimeout() {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!answered) {
						Log.w(TAG, "preProccess timeout, requestType=" + listener.requestType);
					}
					// This runs even after an answer was given; answer then returns without
					// effect.
					answer(FAIL_XMPP_LOGIN);
				}
			}, PRE_PROCCESS_TIMEOUT);
		}

		void done() {
			post(0);
		}

		void fail(int failType) {
			post(failType);
		}

		private void post(final int failType) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					answer(failType);
				}
			});
		}

		private void answer(int failType) {
			// The first of done, fail or timeout wins and later ones are ignored. All of them run
			// on the main thread, so the flag needs no lock.
			if (answered) {
				return;
			}
			answered = true;
			if (failType == 0) {
				listener.preProccessDone();
			} else {
				listener.preProccessFailed(failType);
			}
		}
	}
}
