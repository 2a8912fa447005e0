/*
 * Owns the app's XMPP session and turns each app request into a NotificationIQ sent over it.
 * NotificationService creates one instance, whose constructor loads the stored account. connect,
 * preProccess and logouCurrentAccount queue work on one daemon thread, so logins run one at a time
 * in call order. tryLoginAs opens a fresh connection, swaps it into mConnection and only then
 * closes the old one. The request methods serialize a bean with Gson and send it on whatever
 * session is current. The login prefs hold the member account, and the per-install guest account
 * is used when they are empty or refused.
 */
package com.minelin.cfb.xmpp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.com.honor.cy.bean.EvaluationBean;
import cn.com.honor.cy.bean.MemberBean;
import cn.com.honor.cy.bean.MemberResult;
import cn.com.honor.cy.bean.MessageBean;
import cn.com.honor.cy.bean.OrderBean;
import cn.com.honor.cy.bean.ReqMerchantBean;
import cn.com.honor.cy.bean.ReqOrderBean;
import cn.com.honor.cy.bean.ShopBean;
import cn.com.honor.cy.bean.YzmBean;

import com.google.gson.Gson;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.model.Feedback;
import com.minelin.cfb.utils.MSharePrefsUtils;
import com.minelin.cfb.xmpp.NotificationService.PendingCall;
import com.minelin.cfb.xmpp.util.LoginConflictReceiver;
import com.minelin.cfb.xmpp.util.NotificationIQ;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * Holds the XMPP session (one XMPPConnection at a time, a new one for every login) and sends
 * the app's requests. Connect and login run on one background thread; sending only enqueues.
 */
public class XMPPManager {

	private static final String TAG = "XMPPManager";

	/** Java system properties that override TagUtil.SERVER_IP / SERVER_PORT. */
	public static final String PROPERTY_HOST = "cfb.xmpp.host";
	/**
	 * Both properties are read on every login, so setting them before the next connection
	 * redirects it. An unparsable port falls back to the default.
	 */
	public static final String PROPERTY_PORT = "cfb.xmpp.port";

	private static final String RESOURCE = "cfb";
	/**
	 * Every guest account shares this password; only the username differs per install.
	 */
	private static final String GUEST_PASSWORD = "123456";
	private static final String PREFS_GUEST_USERNAME = "prefs_xmpp_guest_username";
	/**
	 * This private prefs file holds the member's username and password under the two keys below.
	 */
	private static final String LOGIN_PREFS_NAME = "xmpp_login";
	private static final String KEY_USERNAME = "userName";
	private static final String KEY_PASSWORD = "passWord";

	/**
	 * getToken caches the token here for the life of the process.
	 */
	private static String sToken;

	private final NotificationService mNotificationService;
	private final SharedPreferences mLoginSharedPreferences;
	private final ExecutorService mExecutor;
	/**
	 * True from the moment connect queues a session task until that task ends, so repeated connect
	 * calls queue at most one task.
	 */
	private final AtomicBoolean mConnectQueued = new AtomicBoolean(false);
	private final Gson mGson = new Gson();

	/**
	 * Written on the worker thread and read from the main thread, hence volatile. It is null
	 * before the first login and after logout or shutdown.
	 */
	private volatile XMPPConnection mConnection;
	/** Account of the current session, as typed (Smack lowercases what it sends). */
	private volatile String mUsername;
	private volatile String mPassword;

	/**
	 * The caller sets these before a preProccess with requestType 5, which logs in with them.
	 */
	private String mTempRegistUsername;
	private String mTempRegistPassword;

	public XMPPManager(NotificationService service) {
		mNotificationService = service;
		mLoginSharedPreferences = service.getSharedPreferences(LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
		mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "XMPPManager");
				// A daemon thread does not keep the VM from exiting while a login blocks.
				thread.setDaemon(true);
				return thread;
			}
		});
		// The fields start with the stored member or the guest account, so getUsername has an
		// answer before any login. This may create and store the guest name.
		String[] account = getStoredAccount();
		mUsername = account[0];
		mPassword = account[1];
	}

	/**
	 * Per-install id sent as &lt;token&gt; with every request.
	 */
	public static synchronized String getToken() {
		if (sToken == null) {
			Context context = MyApplication.getInstance();
			// Without an application context the token is still made but not stored, so it lasts
			// only for this process.
			String token = context == null ? null : MSharePrefsUtils.getStringPrefs(TagUtil.TOKEN, context);
			if (TextUtils.isEmpty(token)) {
				// A UUID has 36 characters, four of them hyphens; removing them leaves 32 hex
				// digits.
				token = UUID.randomUUID().toString().replace("-", "");
				if (context != null) {
					MSharePrefsUtils.storePrefs(TagUtil.TOKEN, token, context);
				}
			}
			sToken = token;
		}
		return sToken;
	}

	public NotificationService getmNotificationService() {
		return mNotificationService;
	}

	public SharedPreferences getmLoginSharedPreferences() {
		return mLoginSharedPreferences;
	}

	public boolean isAuthenticated() {
		XMPPConnection connection = mConnection;
		return connection != null && connection.isAuthenticated();
	}

	public String getUsername() {
		return mUsername;
	}

	public String getPassword() {
		return mPassword;
	}

	/**
	 * After a password change: the session stays, only the stored password changes.
	 */
	public void setPassword(String password) {
		mPassword = password;
	}

	public boolean isGuestAccount(String username) {
		return TextUtils.isEmpty(username)
				|| username.toUpperCase(Locale.US).startsWith(TagUtil.GUEST_TYPE_START);
	}

	public String getTempRegistUsername() {
		return mTempRegistUsername;
	}

	public void setTempRegistUsername(String tempRegistUsername) {
		mTempRegistUsername = tempRegistUsername;
	}

	public String getTempRegistPassword() {
		return mTempRegistPassword;
	}

	public void setTempRegistPassword(String tempRegistPassword) {
		mTempRegistPassword = tempRegistPassword;
	}

	/**
	 * 自动登录: sends Login for the member kept in the login prefs.
	 */
	public void checkLogin() {
		String username = mLoginSharedPreferences.getString(KEY_USERNAME, "");
		String password = mLoginSharedPreferences.getString(KEY_PASSWORD, "");
		// Guests are never logged in as members here; the broadcast tells the UI there is nothing
		// to restore.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || isGuestAccount(username)) {
			sendStatusBroadcast(TagUtil.NO_ACCOUNT_FOUND_ACTION);
			return;
		}
		MyApplication app = MyApplication.getInstance();
		// A login already made in this process is reported rather than sent again.
		if (app != null && app.isLoginSuccess()) {
			sendStatusBroadcast(TagUtil.LOGIN_ALREDY_ACTION);
			return;
		}
		MemberResult memberResult = new MemberResult();
		memberResult.setMember(username);
		memberResult.setPassword(password);
		// This is the app-level Login request, sent over the current XMPP session. It does not
		// change the XMPP account.
		login(memberResult, getToken());
	}

	/**
	 * 退出当前账号: forgets the member, drops its session and, with relogin, logs in as guest.
	 * Must be called on the main thread.
	 */
	public void logouCurrentAccount(final boolean relogin) {
		// The prefs are cleared on the caller's thread before the task is queued, so any session
		// task that runs later reads the guest account.
		clearMemberLogin();
		Runnable task = new Runnable() {
			@Override
			public void run() {
				XMPPConnection old = mConnection;
				// Setting the connection to null first makes sendRequest drop requests until the
				// guest session replaces it.
				mConnection = null;
				closeQuietly(old);
				mUsername = getGuestUsername();
				mPassword = GUEST_PASSWORD;
				if (relogin) {
					loginAs(mUsername, mPassword, false);
					sendStatusBroadcast(TagUtil.LOGOUT_THEN_LOGIN_SUCCESS_ACTION);
				} else {
					sendStatusBroadcast(TagUtil.LOGOUT_BACK_ACTION);
				}
			}
		};
		// If the worker is already shut down, the broadcast is still sent so the UI is not left
		// waiting.
		if (!execute(task)) {
			sendStatusBroadcast(relogin ? TagUtil.LOGOUT_THEN_LOGIN_SUCCESS_ACTION : TagUtil.LOGOUT_BACK_ACTION);
		}
	}

	// ------------------------------------------------------------------ requests

	public void requestServerData(String json, String requestName) {
		sendRequest(requestName, json, getToken());
	}

	public void login(MemberResult memberResult, String token) {
		sendRequest(TagUtil.LOGIN, mGson.toJson(memberResult), token);
	}

	public void regist(MemberResult memberResult, String token) {
		sendRequest(TagUtil.REGIST, mGson.toJson(memberResult), token);
	}

	public void resYzm(YzmBean yzmBean, String token) {
		sendRequest(TagUtil.RES_YZM, mGson.toJson(yzmBean), token);
	}

	public void getVersion(String type, String token) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		sendRequest(TagUtil.GET_VERSION, mGson.toJson(map), token);
	}

	public void updatePassword(MemberBean memberBean, String token) {
		sendRequest(TagUtil.UPDATE_PASSWORD, mGson.toJson(memberBean), token);
	}

	public void updateMobile(MemberBean memberBean, String token) {
		sendRequest(TagUtil.UPDATE_MOBILE, mGson.toJson(memberBean), token);
	}

	public void getStoreeval(ShopBean shopBean, String token) {
		sendRequest(TagUtil.GET_STOREEVAL, mGson.toJson(shopBean), token);
	}

	public void getCompanyList(ShopBean shopBean, String token) {
		sendRequest(TagUtil.GET_COMPANY_LIST, mGson.toJson(shopBean), token);
	}

	public void getConfig(String token) {
		// Requests without a body send an empty message element.
		sendRequest(TagUtil.GET_CONFIG, "", token);
	}

	public void getOrderDeail(OrderBean orderBean, String token) {
		sendRequest(TagUtil.GET_ORDER_DEAIL, mGson.toJson(orderBean), token);
	}

	public void addEvaluation(EvaluationBean evaluationBean, String token) {
		sendRequest(TagUtil.ADD_EVALUATION, mGson.toJson(evaluationBean), token);
	}

	public void updateOrder(OrderBean orderBean, String token) {
		sendRequest(TagUtil.UPDATE_ORDER, mGson.toJson(orderBean), token);
	}

	public void addFeedback(Feedback feedback, String token) {
		sendRequest(TagUtil.ADD_FEEDBACK, mGson.toJson(feedback), token);
	}

	public void getMessagelist(MessageBean messageBean, String token) {
		sendRequest(TagUtil.GET_MESSAGELIST, mGson.toJson(messageBean), token);
	}

	public void addDp(ShopBean shopBean, String token) {
		sendRequest(TagUtil.ADD_DP, mGson.toJson(shopBean), token);
	}

	public void addOrder(ReqOrderBean reqOrderBean, String token) {
		sendRequest(TagUtil.ADD_ORDER, mGson.toJson(reqOrderBean), token);
	}

	public void getAddress(MemberBean memberBean, String token) {
		sendRequest(TagUtil.GET_ADDRESS, mGson.toJson(memberBean), token);
	}

	public void searchOrder(String token) {
		sendRequest(TagUtil.SEARCH_ORDER, "", token);
	}

	public void searchOrders(String token) {
		sendRequest(TagUtil.SEARCH_ORDERS, "", token);
	}

	public void getListMerchant(ReqMerchantBean reqMerchantBean, String token) {
		sendRequest(TagUtil.GET_LIST_MERCHANT, mGson.toJson(reqMerchantBean), token);
	}

	public void getListOrderStatus(OrderBean orderBean, String token) {
		sendRequest(TagUtil.GET_LIST_ORDER_STATUS, mGson.toJson(orderBean), token);
	}

	public void getDp(ShopBean shopBean, String token) {
		sendRequest(TagUtil.GET_DP, mGson.toJson(shopBean), token);
	}

	public void deleteDp(ShopBean shopBean, String token) {
		sendRequest(TagUtil.DELETE_DP, mGson.toJson(shopBean), token);
	}

	/**
	 * {@code <iq type="set" id=requestName><notification ...><token/><message/></notification></iq>},
	 * message URL-encoded in GBK. Dropped (logged) without a session.
	 */
	private void sendRequest(String requestName, String message, String token) {
		// The connection is read once into a local, so a session swap on the worker thread cannot
		// change it between the check and the send.
		XMPPConnection connection = mConnection;
		if (connection == null || !connection.isAuthenticated()) {
			Log.w(TAG, "no XMPP session, request dropped: " + requestName);
			return;
		}
		try {
			NotificationIQ iq = new NotificationIQ();
			iq.setType(IQ.Type.SET);
			// The request name doubles as the packet ID, so every request of one kind carries the
			// same ID.
			iq.setPacketID(requestName);
			iq.setToken(token == null ? "" : token);
			// For example, the body {} is sent as %7B%7D. Chinese characters are encoded as two
			// GBK bytes each.
			iq.setMessage(URLEncoder.encode(message == null ? "" : message, "GBK"));
			Log.d(TAG, "send request " + requestName);
			connection.sendPacket(iq);
		} catch (Exception e) {
			Log.e(TAG, "send request " + requestName + " failed", e);
		}
	}

	// ------------------------------------------------------------------ session

	/**
	 * Starts a background login with the stored account unless a session exists or one is
	 * already being opened.
	 */
	void connect() {
		// compareAndSet lets only one caller through while a connect is pending. A live session
		// makes the call a no-op.
		if (isAuthenticated() || !mConnectQueued.compareAndSet(false, true)) {
			return;
		}
		boolean queued = execute(new Runnable() {
			@Override
			public void run() {
				try {
					ensureSession();
				} finally {
					// Set in finally, so the flag is cleared even if ensureSession throws.
					mConnectQueued.set(false);
				}
			}
		});
		if (!queued) {
			// The executor refused the task because it is shut down, so nothing is pending.
			mConnectQueued.set(false);
		}
	}

	/**
	 * Called by NotificationService.preProccess once the network was checked.
	 */
	void preProccess(final PendingCall call) {
		final int type = call.getRequestType();
		// Types 1 and 5 change the account, so they never take this shortcut. Any other type with
		// a live session is answered at once.
		if (type != 1 && type != 5 && isAuthenticated()) {
			if (type == 6) {
				sendStatusBroadcast(TagUtil.ACTION_XMPP_LOGIN_SUCCESS);
			}
			call.done();
			return;
		}
		// The task runs after any pending connect task, so earlier logins have finished by the
		// time it starts.
		boolean queued = execute(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				if (type == 1) {
					// 登录成功后: XMPP as the member just written to the login prefs
					String username = mLoginSharedPreferences.getString(KEY_USERNAME, "");
					String password = mLoginSharedPreferences.getString(KEY_PASSWORD, "");
					ok = !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)
							&& loginAs(username, password, false);
				} else if (type == 5) {
					// 注册成功后: XMPP as the account just registered
					String username = mTempRegistUsername;
					String password = mTempRegistPassword;
					ok = !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)
							&& loginAs(username, password, true);
				} else {
					boolean wasAuthenticated = isAuthenticated();
					ok = ensureSession();
					// A fresh login already broadcast ACTION_XMPP_LOGIN_SUCCESS inside tryLoginAs.
					// Only a session that existed before needs the extra broadcast for type 6, so
					// the UI gets it exactly once.
					if (ok && type == 6 && wasAuthenticated) {
						sendStatusBroadcast(TagUtil.ACTION_XMPP_LOGIN_SUCCESS);
					}
				}
				if (ok) {
					call.done();
				} else {
					call.fail(NotificationService.FAIL_XMPP_LOGIN);
				}
			}
		});
		if (!queued) {
			// A refused task means the manager was shut down, so the call fails now instead of
			// waiting for the timeout.
			call.fail(NotificationService.FAIL_XMPP_LOGIN);
		}
	}

	/**
	 * Background thread. Logs in with the stored member, else (or if that fails) as guest.
	 */
	private boolean ensureSession() {
		if (isAuthenticated()) {
			return true;
		}
		String[] account = getStoredAccount();
		// A guest has no fallback, so a single attempt decides.
		if (isGuestAccount(account[0])) {
			return loginAs(account[0], account[1], false);
		}
		Exception failure = tryLoginAs(account[0], account[1], false);
		if (failure == null) {
			return true;
		}
		// The member login failed. A guest session still lets requests through, and ensureSession
		// then reports success.
		String guest = getGuestUsername();
		if (!loginAs(guest, GUEST_PASSWORD, false)) {
			return false;
		}
		// Only an authorization refusal deletes the member. A network or timeout error keeps it
		// for the next attempt.
		if (isNotAuthorized(failure)) {
			// the server refuses the stored member: forget it
			clearMemberPrefs();
		}
		return true;
	}

	private boolean loginAs(String username, String password, boolean rememberAsMember) {
		return tryLoginAs(username, password, rememberAsMember) == null;
	}

	/**
	 * Background thread. Makes (username, password) the session's account: a new connection,
	 * then the old one is dropped, then ACTION_XMPP_LOGIN_SUCCESS.
	 *
	 * @return null on success, else the failure
	 */
	private Exception tryLoginAs(String username, String password, boolean rememberAsMember) {
		XMPPConnection old = mConnection;
		// equalsIgnoreCase matches the lowercased form Smack sends, so "Tom" and "tom" count as
		// one account.
		if (old != null && old.isAuthenticated() && username.equalsIgnoreCase(mUsername)) {
			// 已是该账号, the same JID and resource again would be a conflict
			mUsername = username;
			mPassword = password;
		} else {
			XMPPConnection connection;
			try {
				// On failure mConnection and the account fields stay as they were, so the old
				// session keeps serving requests.
				connection = openSession(username, password);
			} catch (Exception e) {
				Log.w(TAG, "XMPP login failed for " + username + ": " + e);
				return e;
			}
			// The new connection is installed before the old one is closed, so mConnection never
			// becomes null during a switch. From here on, SessionListener ignores the old
			// connection's close.
			mConnection = connection;
			mUsername = username;
			mPassword = password;
			closeQuietly(old);
		}
		if (rememberAsMember) {
			// Only the registration login (type 5) passes true. commit writes synchronously on
			// this worker thread.
			mLoginSharedPreferences.edit().putString(KEY_USERNAME, username)
					.putString(KEY_PASSWORD, password).commit();
		}
		Log.i(TAG, "XMPP login success: " + username);
		// The broadcast is sent on every success, including the same-account branch.
		sendStatusBroadcast(TagUtil.ACTION_XMPP_LOGIN_SUCCESS);
		return null;
	}

	private XMPPConnection openSession(String username, String password) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(getHost(), getPort(),
				TagUtil.JD_SERVER_NAME);
		// no TLS, no SASL (javax.security.sasl is missing on Android): jabber:iq:auth
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(false);
		config.setCompressionEnabled(false);
		config.setRosterLoadedAtLogin(false);
		config.setDebuggerEnabled(false);
		// With reconnection off, a dropped session is replaced only when a later connect or
		// preProccess opens a new one.
		config.setReconnectionAllowed(false);
		XMPPConnection connection = new XMPPConnection(config);
		// The listener is added before connect, so no notification IQ from the server is missed.
		connection.addPacketListener(new NotificationPacketListener(this),
				new PacketTypeFilter(NotificationIQ.class));
		try {
			connection.connect();
			// This is sent as soon as the socket is up, even if the login below then fails.
			sendStatusBroadcast(TagUtil.CONNECT_SUCCESS);
			// The listener is attached per connection, so each one knows which connection it
			// watches.
			connection.addConnectionListener(new SessionListener(connection));
			connection.login(username, password, RESOURCE);
			return connection;
		} catch (Exception e) {
			// The half-open connection is closed before rethrowing, so a failed login leaves no
			// socket behind.
			closeQuietly(connection);
			throw e;
		}
	}

	private static String getHost() {
		String host = System.getProperty(PROPERTY_HOST);
		return TextUtils.isEmpty(host) ? TagUtil.SERVER_IP : host.trim();
	}

	private static int getPort() {
		String port = System.getProperty(PROPERTY_PORT);
		if (!TextUtils.isEmpty(port)) {
			try {
				// The value is trimmed first, so "1234 " still parses; an unparsable value is
				// logged and the default is used.
				return Integer.parseInt(port.trim());
			} catch (NumberFormatException e) {
				Log.w(TAG, "bad " + PROPERTY_PORT + ": " + port);
			}
		}
		return TagUtil.SERVER_PORT;
	}

	/**
	 * {userName, passWord} of the stored member, else the guest account.
	 */
	private String[] getStoredAccount() {
		String username = mLoginSharedPreferences.getString(KEY_USERNAME, "");
		String password = mLoginSharedPreferences.getString(KEY_PASSWORD, "");
		// An empty field or a guest-prefixed name means no member, so a stored guest name is never
		// returned as a member.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || isGuestAccount(username)) {
			return new String[] { getGuestUsername(), GUEST_PASSWORD };
		}
		return new String[] { username, password };
	}

	/**
	 * 游客账号: "CYS" + a random suffix, made once and kept. The server provisions it.
	 */
	private synchronized String getGuestUsername() {
		String username = MSharePrefsUtils.getStringPrefs(PREFS_GUEST_USERNAME, mNotificationService);
		// Synchronized, so two threads cannot each create and store a different guest name.
		if (TextUtils.isEmpty(username)) {
			// The first 16 of the UUID's 32 hex digits follow the prefix, so the name is the
			// prefix plus 16 characters.
			username = TagUtil.GUEST_TYPE_START
					+ UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			MSharePrefsUtils.storePrefs(PREFS_GUEST_USERNAME, username, mNotificationService);
		}
		return username;
	}

	/**
	 * Forgets the member: login prefs and the cached login result. Main thread.
	 */
	private void clearMemberLogin() {
		clearMemberPrefs();
		clearCachedLogin();
	}

	private void clearMemberPrefs() {
		// commit writes synchronously, so a session task queued after this reads the cleared
		// values.
		mLoginSharedPreferences.edit().remove(KEY_USERNAME).remove(KEY_PASSWORD).commit();
	}

	private static void clearCachedLogin() {
		MyApplication app = MyApplication.getInstance();
		if (app != null) {
			if (app.getCacheBean() != null) {
				app.getCacheBean().setLoginResult(null);
			}
			// Both the cache bean's login result and the app model are reset; a missing cache bean
			// is skipped.
			app.setModel(null);
		}
	}

	private static boolean isNotAuthorized(Exception e) {
		if (!(e instanceof XMPPException)) {
			return false;
		}
		XMPPError error = ((XMPPException) e).getXMPPError();
		// Either the legacy numeric code or the condition name counts. Any other exception type,
		// such as an I/O error, is not a refusal.
		return error != null && (error.getCode() == 401 || "not-authorized".equals(error.getCondition()));
	}

	private boolean execute(Runnable task) {
		try {
			// After shutdownNow the executor rejects new tasks with an exception, which is
			// reported here as false.
			mExecutor.execute(task);
			return true;
		} catch (Exception e) {
			Log.w(TAG, "XMPPManager stopped: " + e);
			return false;
		}
	}

	/** Drops a connection on a thread of its own, so a slow disconnect never holds up the new session. */
	private static void closeQuietly(final XMPPConnection connection) {
		if (connection == null) {
			return;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connection.disconnect();
				} catch (Exception e) {
					Log.w(TAG, "disconnect: " + e);
				}
			}
		}, "xmpp-disconnect");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Service destroyed: drop the session and the worker thread.
	 */
	void shutdown() {
		final XMPPConnection old = mConnection;
		// The connection is cleared before stopping, so sendRequest drops anything sent during
		// shutdown. shutdownNow also interrupts the worker thread if a login is running.
		mConnection = null;
		mExecutor.shutdownNow();
		closeQuietly(old); // disconnect() writes to the socket: not on the main thread
	}

	/**
	 * App-local broadcast from the service.
	 */
	void sendStatusBroadcast(String action) {
		try {
			Intent intent = new Intent(action);
			// setPackage limits delivery to this app's own receivers.
			intent.setPackage(mNotificationService.getPackageName());
			mNotificationService.sendBroadcast(intent);
		} catch (Exception e) {
			Log.w(TAG, "broadcast " + action + " failed: " + e);
		}
	}

	/**
	 * Watches one connection; only the current one counts.
	 */
	private class SessionListener implements ConnectionListener {

		private final XMPPConnection connection;

		SessionListener(XMPPConnection connection) {
			this.connection = connection;
		}

		@Override
		public void connectionClosed() {
			// A normal close is only logged; the account state stays as it is.
			Log.i(TAG, "connection closed");
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			// A connection that tryLoginAs or logout already replaced is ignored, so closing an
			// old session leaves the state untouched.
			if (connection != mConnection) {
				return;
			}
			Log.w(TAG, "connection closed on error: " + e);
			if (e instanceof XMPPException && ((XMPPException) e).getStreamError() != null
					&& "conflict".equals(((XMPPException) e).getStreamError().getCode())) {
				// 账号在别处登录: back to guest, then AlertConflictActivity
				if (!isGuestAccount(mUsername)) {
					// The account is reset to guest on this thread, so the next ensureSession logs
					// in as guest. The app cache is cleared on the main thread.
					clearMemberPrefs();
					mUsername = getGuestUsername();
					mPassword = GUEST_PASSWORD;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							clearCachedLogin();
						}
					});
				}
				// This is sent for guests too. No reconnect happens here; the next connect or
				// preProccess opens a new session.
				sendStatusBroadcast(LoginConflictReceiver.ACTION_LOGIN_CONFLICT);
			}
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionSuccessful() {
		}

		@Override
		public void reconnectionFailed(Exception e) {
		}
	}
}
