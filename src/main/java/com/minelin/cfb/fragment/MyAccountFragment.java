/*
 * Fragment for the account screen that shows the logged-in member's cached details and reacts to
 * two broadcasts. The receiver is registered in onCreate and unregistered in onDestroy, so it
 * lives as long as the fragment and can outlive its view. onCreateView binds the views, fills them
 * and attaches the listeners, in that order. The logout tap shows loadingView and starts the XMPP
 * logout; MyReceiver hides the view again and, on the logout-then-login action, returns to
 * MainSlidingActivity. The same receiver also takes GET_CONFIG replies and caches the server
 * addresses they carry in TagUtil and the cache bean.
 */
package com.minelin.cfb.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.ConfigBean;

import com.actionbarsherlock.app.SherlockFragment;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.ChangePasswordActivity;
import com.minelin.cfb.activity.ChangePoneNumberActivity;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.utils.MSharePrefsUtils;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.util.List;

/**
 * 我的账户 (side menu layout_8, login-gated): the fragment twin of MyAccountActivity, with the
 * same layout (my_account_new) and jobs: show the cached username, password and mobile; change
 * password (ChangePasswordActivity) or mobile (ChangePoneNumberActivity); log out
 * (logouCurrentAccount, then back to MainSlidingActivity on logoutThenLoginSuccess). Like the
 * activity it also keeps the server addresses of a GET_CONFIG reply.
 */
public class MyAccountFragment extends SherlockFragment {
	public static final String tag = MyAccountFragment.class.getSimpleName();

	/**
	 * Request codes for the two change screens; onActivityResult refreshes the fields only for
	 * these two and only on RESULT_OK.
	 */
	private static final int REQUEST_CHANGE_PASSWORD = 1007;
	private static final int REQUEST_CHANGE_MOBILE = 1008;

	/**
	 * rootView and loadingView are set in bindViews; onResume and onPause use loadingView without
	 * a null check, so they rely on onCreateView having run first.
	 */
	private View rootView = null;
	private View loadingView = null;
	private TextView username, password, mobile, changepassword, changemobile;
	private Button logout;
	/**
	 * Null means no receiver is registered; startReceiver and stopReceiver keep this rule.
	 */
	private MyReceiver receiver = null;
	/**
	 * Starts at 0, so the first logout tap always passes the 2.5 s check, because the current time
	 * is far more than 2500 ms past 0.
	 */
	private long lastClickTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "onCreate...");
		// The receiver is registered before any view exists, which is why MyReceiver checks
		// loadingView for null.
		startReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(tag, "onCreateView");
		this.setHasOptionsMenu(false);
		getSherlockActivity().setTitle("用户基本信息");
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);

		// Inflated without a parent; the fragment manager attaches the returned view.
		rootView = inflater.inflate(R.layout.my_account_new, null);
		// bindViews must come first, because setBaseinfo and bindListener both use the fields it
		// sets.
		bindViews();
		setBaseinfo();
		bindListener();
		return rootView;
	}

	@Override
	public void onResume() {
		Log.i(tag, "onResume");
		// The window token of loadingView lets the keyboard be closed without a focused input
		// view.
		MTool.closeKeyboard(getActivity(), loadingView.getWindowToken());
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		MTool.closeKeyboard(getActivity(), loadingView.getWindowToken());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Pairs with startReceiver in onCreate, so every registration is released when the
		// fragment is destroyed.
		stopReceiver();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both screens update the cached member before returning, so a fresh read shows the
		// new values.
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == REQUEST_CHANGE_PASSWORD || requestCode == REQUEST_CHANGE_MOBILE)) {
			setBaseinfo();
		}
	}

	private void bindViews() {
		loadingView = rootView.findViewById(R.id.loading_view);
		username = (TextView) rootView.findViewById(R.id.username);
		password = (TextView) rootView.findViewById(R.id.password);
		mobile = (TextView) rootView.findViewById(R.id.mobile);
		changepassword = (TextView) rootView.findViewById(R.id.changePassword);
		changemobile = (TextView) rootView.findViewById(R.id.changeMobile);
		logout = (Button) rootView.findViewById(R.id.register);
	}

	/**
	 * Fills the three fields from the cached login result. If any getter in the chain throws, for
	 * example on a null member result, the exception is printed and the fields keep their earlier
	 * text.
	 */
	private void setBaseinfo() {
		if (MyApplication.getInstance().isLoginSuccess()) {
			try {
				username.setText(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername());
				password.setText(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getPassword());
				mobile.setText(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getMobile());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// When no one is logged in, the three fields are emptied.
			username.setText("");
			password.setText("");
			mobile.setText("");
		}
	}

	private void bindListener() {
		changepassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
				// Started from the fragment rather than the activity, so the result comes back to
				// this fragment's onActivityResult.
				startActivityForResult(intent, REQUEST_CHANGE_PASSWORD);
				getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			}
		});
		changemobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChangePoneNumberActivity.class);
				startActivityForResult(intent, REQUEST_CHANGE_MOBILE);
				getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			}
		});
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap within 2.5 s of the last accepted tap does nothing, so logout is
				// not started twice.
				if (isFastDoubleClick()) {
					return;
				}
				try {
					// Logout proceeds only when the login flag is set and the cached username
					// equals the XMPP manager's current username. Otherwise, or if any call here
					// throws, the un_login toast is shown.
					if (MyApplication.getInstance().isLoginSuccess()
							&& MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername()
									.equals(NotificationService.getmXMPPManager().getUsername())) {
						if (loadingView != null) {
							// The loading view stays visible until MyReceiver gets the
							// logout-then-login broadcast.
							loadingView.setVisibility(View.VISIBLE);
						}
						MSharePrefsUtils.storePrefs("prefs_is_auto_login", false, getActivity());
						// The manager logs out, logs in as guest again and then broadcasts
						// logoutThenLoginSuccess (handled in MyReceiver).
						NotificationService.getmXMPPManager().logouCurrentAccount(true);
					} else {
						Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** 2.5 s guard against a double tap on logout. */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// Example: with an accepted tap at 10000 ms and a new one at 11000 ms, 1000 is less than
		// 2500, so the tap is ignored. lastClickTime is not moved, so the window counts from the
		// last accepted tap.
		if (time - lastClickTime < 2500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	protected void startReceiver() {
		if (receiver == null) {
			try {
				// A single filter takes both the config reply and the logout-then-login action.
				IntentFilter localIntentFilter = new IntentFilter("com.minelin.cfb.GET_CONFIG_BACK_ACTION");
				localIntentFilter.addAction(TagUtil.LOGOUT_THEN_LOGIN_SUCCESS_ACTION);
				receiver = new MyReceiver();
				// From API 33 the receiver is registered as not exported. Below that, only senders
				// holding TagUtil.REPLY_BROADCAST_PERMISSION can reach it.
				if (Build.VERSION.SDK_INT >= 33) {
					getActivity().registerReceiver(receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					getActivity().registerReceiver(receiver, localIntentFilter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void stopReceiver() {
		if (receiver != null) {
			try {
				getActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when unregistering failed, so a later startReceiver registers a fresh
			// receiver.
			receiver = null;
		}
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.minelin.cfb.GET_CONFIG_BACK_ACTION".equals(intent.getAction())) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					String resultcode = intent.getStringExtra("ResultCode");
					// "1" means success. Other codes, apart from SERVER_RESPONSE_ERROR, are
					// ignored without a message.
					if ("1".equals(resultcode)) {
						@SuppressWarnings("unchecked")
						List<ConfigBean> listConfigBeans = (List<ConfigBean>) intent
								.getSerializableExtra("GET_CONFIG_RESPONSE_MODEL");
						if (listConfigBeans != null && listConfigBeans.size() > 0) {
							try {
								// 缓存,第一个为image，第二个为sync，请注意顺序。
								TagUtil.PIC_BASE_URL = listConfigBeans.get(0).getServerAddr();
								// A list with only one entry sets PIC_BASE_URL and then throws
								// IndexOutOfBoundsException here. The exception is caught, so
								// UPLOAD_URL and the cached list stay unchanged.
								TagUtil.UPLOAD_URL = listConfigBeans.get(1).getServerAddr();
								MyApplication.getInstance().getCacheBean().setListConfigBeans(listConfigBeans);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(context.getApplicationContext(), "未知服务地址", Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(resultcode)) {
						Toast.makeText(context, R.string.server_response_code_error, Toast.LENGTH_SHORT).show();
					}
				}

				// This is a separate check rather than an else-if, but the two actions differ, so
				// at most one branch runs for an intent.
				if (TagUtil.LOGOUT_THEN_LOGIN_SUCCESS_ACTION.equals(intent.getAction())) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					Activity activity = getActivity();
					// When the fragment is no longer attached, the loading view is hidden but no
					// navigation happens.
					if (activity == null) {
						return;
					}
					Intent mainIntent = new Intent(activity, MainSlidingActivity.class);
					// CLEAR_TOP brings back an existing MainSlidingActivity and drops the screens
					// above it.
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mainIntent);
					Toast.makeText(activity, "退出成功", Toast.LENGTH_SHORT).show();
					activity.overridePendingTransition(R.anim.translate_from_right_to_left_a,
							R.anim.translate_from_right_to_left_b);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
