/*
 * Lets a logged-in member toggle two alert switches, drawn as TextViews with on and off check-box
 * backgrounds. The starting states come from the cached member's status and flag fields, where "1"
 * means on. A tap sends the opposite value to the server under "UpdateXxkz" and records in
 * optionTag which switch was tapped. BaseReceiver flips that switch and writes the new value back
 * to the cache only once the server confirms. The visible loading view acts as a busy lock, so
 * only one update is pending at a time.
 */
package com.minelin.cfb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.LoginBean;

import com.google.gson.Gson;
import com.minelin.cfb.R;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

/**
 * 
 * 违章提醒设置
 * 
 */
public class AlertMsgSettingActivity extends BaseFlingRightActivity {

	public static final String tag = AlertMsgSettingActivity.class
			.getSimpleName();

	private TextView textView1;
	private TextView textView2;
	private View loadingView = null;
	/**
	 * Mirrors of the cached status and flag; only onCreate and a confirmed server reply change
	 * them, never a tap on its own.
	 */
	private boolean isChecked1;
	private boolean isChecked2 = false;
	/**
	 * 0 until the first tap, then 1 or 2 for the switch whose update is pending; a reply while it
	 * is 0 changes nothing.
	 */
	private int optionTag = 0;
	private BaseReceiver receiver = null;
	private View mTestView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_msg_setting);
		getSupportActionBar().setTitle("违章提醒管理");
		getSupportActionBar().setDisplayShowCustomEnabled(false);
		bindViews();
		bindListeners();
		startReceiver();

		// Without a login the screen closes with a slide animation and a toast, but the rest of
		// onCreate still runs, so resetStatus draws both boxes off.
		if (!MyApplication.getInstance().isLoginSuccess()) {
			finish();
			overridePendingTransition(R.anim.translate_from_right_to_left_a,
					R.anim.translate_from_right_to_left_b);
			toastShort(getString(R.string.un_login));
		} else {
			// The try guards the long getter chain on the cached login; on an exception the
			// booleans keep their current values.
			try {
				if (!TextUtils.isEmpty(MyApplication.getInstance()
						.getCacheBean().getLoginResult().getMemberResult()
						.getStatus())
						&& "1".equals(MyApplication.getInstance().getCacheBean()
								.getLoginResult().getMemberResult().getStatus())) {
					isChecked1 = true;
				} else {
					isChecked1 = false;
				}
				if (!TextUtils.isEmpty(MyApplication.getInstance()
						.getCacheBean().getLoginResult().getMemberResult()
						.getFlag())
						&& "1".equals(MyApplication.getInstance().getCacheBean()
								.getLoginResult().getMemberResult().getFlag())) {
					isChecked2 = true;
				} else {
					isChecked2 = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		resetStatus();
	}

	private void bindViews() {
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		loadingView = findViewById(R.id.loading_view);
		mTestView = findViewById(R.id.r2);
	}

	/**
	 * The only place the backgrounds are set, so it must be called after every change to the two
	 * booleans.
	 */
	private void resetStatus() {
		try {
			if (!isChecked1) {
				textView1.setBackgroundResource(R.drawable.my_check_box_off);
			} else {
				textView1.setBackgroundResource(R.drawable.my_check_box_on);
			}
			if (!isChecked2) {
				textView2.setBackgroundResource(R.drawable.my_check_box_off);
			} else {
				textView2.setBackgroundResource(R.drawable.my_check_box_on);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindListeners() {
		textView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible loading view means a request is pending, so a second tap is refused;
				// this keeps optionTag from being overwritten before the first reply arrives.
				if (loadingView.getVisibility() == View.VISIBLE) {
					toastShort("加载中...");
				} else {
					if (MyApplication.getInstance().isLoginSuccess()) {
						LoginBean mBean = new LoginBean();
						mBean.setMember(MyApplication.getInstance()
								.getCacheBean().getLoginResult()
								.getMemberResult().getUserId());
						// The request asks for the opposite of the current state: checked sends
						// "0" and unchecked sends "1".
						if (isChecked1) {
							mBean.setStatus("0");
						} else {
							mBean.setStatus("1");
						}
						optionTag = 1;
						updateStatus(mBean);
					}
				}
			}
		});

		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingView.getVisibility() == View.VISIBLE) {
					toastShort("加载中...");
				} else {
					if (MyApplication.getInstance().isLoginSuccess()) {
						LoginBean mBean = new LoginBean();
						mBean.setMember(MyApplication.getInstance()
								.getCacheBean().getLoginResult()
								.getMemberResult().getUserId());
						if (isChecked2) {
							mBean.setStatus("0");
						} else {
							mBean.setStatus("1");
						}
						optionTag = 2;
						updateStatus(mBean);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		Log.i(tag, "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i(tag, "onPause");
		MTool.closeKeyboard(AlertMsgSettingActivity.this,
				textView1.getWindowToken());
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i(tag, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy");
		// Unregistered before super.onDestroy so no reply reaches the receiver after the activity
		// is gone.
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * Shows the busy view, then, once preProccess succeeds, sends the LoginBean as JSON under
	 * "UpdateXxkz"; on failure it shows a toast and hides the busy view so taps work again.
	 */
	private void updateStatus(final LoginBean loginBean) {
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				String jsonString = new Gson().toJson(loginBean);
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "UpdateXxkz");
			}

			@Override
			public void preProccessFailed(int failType) {
				// Codes 101 and 102 show the network and XMPP-login messages; any other code shows
				// no toast but still clears the busy view.
				switch (failType) {
				case 101:
					Toast.makeText(AlertMsgSettingActivity.this
							.getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(AlertMsgSettingActivity.this
							.getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(AlertMsgSettingActivity.this,
				mPreProccessListener);
	}

	private void startReceiver() {
		if (receiver == null) {
			IntentFilter localIntentFilter = new IntentFilter(
					"com.minelin.cfb.UpdateXxkz_BACK_ACTION");
			receiver = new BaseReceiver();
			registerReceiver(receiver, localIntentFilter);
		}
	}

	private void stopReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	public class BaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any exception while handling the reply, such as a missing cached login, is printed
			// and swallowed.
			try {
				if (intent.getAction().equals(
						"com.minelin.cfb.UpdateXxkz_BACK_ACTION")) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					String code = intent.getStringExtra("ResultCode");
					// Two checks must pass: ResultCode "1" and a response extra that is itself
					// "1"; a different response shows an update-failed toast and leaves the switch
					// unchanged.
					if ("1".equals(code)) {
						String responseString = intent
								.getStringExtra("UpdateXxkz_RESPONSE_MODEL");
						if (!TextUtils.isEmpty(responseString)
								&& "1".equals(responseString)) {
							// Example: switch 1 is on (status "1"), so a tap sends "0"; when the
							// reply "1" arrives with optionTag 1, isChecked1 becomes false, the
							// box turns off and the cached status becomes "0".
							if (optionTag == 1) {
								isChecked1 = !isChecked1;
								resetStatus();
								if (isChecked1) {
									MyApplication.getInstance().getCacheBean()
											.getLoginResult().getMemberResult()
											.setStatus("1");
								} else {
									MyApplication.getInstance().getCacheBean()
											.getLoginResult().getMemberResult()
											.setStatus("0");
								}
							}
							if (optionTag == 2) {
								// The same toggle as above, applied to the flag field.
								isChecked2 = !isChecked2 ? true : false;
								resetStatus();
								if (isChecked2) {
									MyApplication.getInstance().getCacheBean()
											.getLoginResult().getMemberResult()
											.setFlag("1");
								} else {
									MyApplication.getInstance().getCacheBean()
											.getLoginResult().getMemberResult()
											.setFlag("0");
								}
							}
						} else {
							Toast.makeText(
									AlertMsgSettingActivity.this
											.getApplicationContext(), "更新失败",
									Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						// A SERVER_RESPONSE_ERROR code leaves both switches unchanged; any other
						// code hides the busy view and nothing more.
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(
								AlertMsgSettingActivity.this
										.getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
