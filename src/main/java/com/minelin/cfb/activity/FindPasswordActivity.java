/*
 * Lets a logged-in member reset the account password by entering a new password twice and a
 * verification code sent to the mobile number cached from login. The code link validates the
 * passwords, starts a 60-second countdown and asks the XMPP service to send a code. The confirm
 * button validates again, this time including the code, then sends a FindAcountPassword request.
 * Both requests first go through NotificationService.preProccess, and the listener either sends
 * the request or reports failure. Replies come back as broadcasts, which MyReceiver turns into
 * toasts; on success it stores the new password and closes the screen.
 */
package com.minelin.cfb.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.ResponseYzmBean;
import cn.com.honor.cy.bean.YzmBean;
import cn.dorbebex.cy.bean.comm.CommPacket;

import com.google.gson.Gson;
import com.minelin.cfb.R;
import com.minelin.cfb.utils.MSharePrefsUtils;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FindPasswordActivity extends BaseFlingRightActivity {

	/**
	 * Stays null until startReceiver registers it, so a second startReceiver call does not
	 * register another receiver and stopReceiver skips the unregister when registration never
	 * happened.
	 */
	private MyReceiver receiver = null;

	private EditText et_username_find; // 用户名
	private EditText et_password_find;// 密码
	private EditText et_repassword_find; // 重复密码

	private EditText et_yzm_find; // 验证码
	private TextView get_validate_code; // 获取验证码

	private Button btn_sure_find; // 确定
	private Button btn_cancle_find; // 取消

	private View loadingView;// loading view
	/**
	 * Set to false by the code link and true by the confirm button just before validation, so an
	 * empty code field fails validation only on confirm.
	 */
	private boolean isCheckValidateCode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_findpassword);
		getSupportActionBar().setTitle(R.string.title_find_password);
		getSupportActionBar().setDisplayShowCustomEnabled(false);
		bindViews();
		bindListeners();
		startReceiver();
	}

	@Override
	public void onPause() {
		// Uses the username field's window token to hide the soft keyboard before the screen
		// leaves the foreground.
		MTool.closeKeyboard(this, et_username_find.getWindowToken());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		stopReceiver();
		super.onDestroy();
	}

	private void bindListeners() {
		get_validate_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MTool.closeKeyboard(FindPasswordActivity.this,
						et_username_find.getWindowToken());
				// Requesting a code checks only the two password fields, so the code field may
				// still be empty here.
				isCheckValidateCode = false;
				if (isValidateRegisterInfo()) {
					// Message 909 starts the countdown at once, whatever the outcome of the
					// request sent on the next line.
					timeHandler.sendEmptyMessage(909);
					getValidteCode();// 开始请求验证吗数据
				}
			}
		});

		btn_cancle_find.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_sure_find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MTool.closeKeyboard(FindPasswordActivity.this,
						et_username_find.getWindowToken());
				isCheckValidateCode = true;
				if (isValidateRegisterInfo()) {
					// 修改密码
					passwordNewString = et_password_find.getText().toString();
					updatePassword();
				}

			}
		});
	}

	private void bindViews() {
		et_username_find = (EditText) findViewById(R.id.et_username_find);
		et_password_find = (EditText) findViewById(R.id.et_password_find);
		et_repassword_find = (EditText) findViewById(R.id.et_repassword_find);
		et_yzm_find = (EditText) findViewById(R.id.et_yzm_find);
		get_validate_code = (TextView) findViewById(R.id.new_get_yzm_find);

		btn_sure_find = (Button) findViewById(R.id.btn_sure_find);
		btn_cancle_find = (Button) findViewById(R.id.btn_cancle_find);

		loadingView = findViewById(R.id.loading_view);

		// Requires a cached login result with a member; the field is disabled because both
		// requests use the cached mobile and member id, never this text.
		et_username_find.setText(MyApplication.getInstance().getCacheBean()
				.getLoginResult().getMemberResult().getUsername());
		et_username_find.setEnabled(false);
	}

	protected void startReceiver() {
		if (receiver == null) {
			try {
				// One receiver serves both replies: the code request and the password change.
				IntentFilter localIntentFilter = new IntentFilter(
						"com.minelin.cfb.RES_YZM_BACK_ACTION");
				localIntentFilter
						.addAction("com.minelin.cfb.FindAcountPassword_back_action");
				receiver = new MyReceiver();
				registerReceiver(receiver, localIntentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void stopReceiver() {
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String code;
			if ("com.minelin.cfb.RES_YZM_BACK_ACTION".equals(intent.getAction())) {
				code = intent.getStringExtra("ResultCode");
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);

				// A code is reported as sent only when ResultCode is "1" and the response model's
				// bs is also "1"; a null model counts as failure.
				if ("1".equals(code)) {// OK
					ResponseYzmBean model = (ResponseYzmBean) intent
							.getSerializableExtra("RES_YZM_RESPONSE_MODEL");
					if (model != null && "1".equals(model.getBs())) {
						Toast.makeText(getApplicationContext(), "验证码已发送至您的号码",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "获取验证码失败",
								Toast.LENGTH_SHORT).show();
					}
				} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.server_response_code_error),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "获取验证码失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			// Not an else-if, but the two actions differ, so at most one branch runs per
			// broadcast.
			if ("com.minelin.cfb.FindAcountPassword_back_action".equals(intent
					.getAction())) {
				code = intent.getStringExtra("ResultCode");
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
				Log.e("findpwd30",
						"找回密码，出参="
								+ intent.getStringExtra("FindAcountPassword_response_model"));
				// The reply body is JSON parsed into a CommPacket: isSuccess "1" is success, "0"
				// shows errorText if it is non-empty, and any other value shows nothing.
				if ("1".equals(code)
						&& intent.getStringExtra("FindAcountPassword_response_model") != null) {
					String json = intent
							.getStringExtra("FindAcountPassword_response_model");
					Gson gson = new Gson();
					CommPacket commPacket = gson.fromJson(json,
							CommPacket.class);
					if (commPacket.getIsSuccess().equals("1")) {
						Toast.makeText(getApplicationContext(), "修改密码成功",
								Toast.LENGTH_SHORT).show();
						// Saves the new password under the key chuzhiAcount_password before
						// finishing.
						MSharePrefsUtils.storePrefs(
								"chuzhiAcount_password",
								passwordNewString, FindPasswordActivity.this);
						finish();
					} else if (commPacket.getIsSuccess().equals("0")) {
						commPacket.getErrorCode();
						String errorTextString = commPacket.getErrorText();
						if (!TextUtils.isEmpty(errorTextString)) {
							Toast.makeText(getApplicationContext(),
									errorTextString, Toast.LENGTH_SHORT).show();
						}
					}
				} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.server_response_code_error),
							Toast.LENGTH_SHORT).show();
				} else {
					// Any other ResultCode, including "1" with no response body, is reported as a
					// timeout.
					Toast.makeText(getApplicationContext(), "请求超时",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Checks run in a fixed order and the first failure toasts and returns false: password length
	 * 6 to 10, confirmation length 6 to 10, equality, then the code if isCheckValidateCode is set.
	 * For example, "abc12" (5 characters) fails the first check even if the confirmation matches.
	 * Any exception also gives false with a generic toast.
	 */
	private boolean isValidateRegisterInfo() {
		boolean result = false;
		try {
			if (TextUtils.isEmpty(et_password_find.getText())
					|| et_password_find.getText().length() < 6
					|| et_password_find.getText().length() > 10) {
				et_password_find.setFocusable(true);
				Toast.makeText(FindPasswordActivity.this, "请输入6至10位密码",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(et_repassword_find.getText())
					|| et_repassword_find.getText().length() < 6
					|| et_repassword_find.getText().length() > 10) {
				et_repassword_find.setFocusable(true);
				Toast.makeText(FindPasswordActivity.this, "请输入6至10位确认密码",
						Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.isEmpty(et_password_find.getText())
					&& !TextUtils.isEmpty(et_repassword_find.getText())
					&& !et_password_find.getText().toString()
							.equals(et_repassword_find.getText().toString())) {
				et_repassword_find.setFocusable(true);
				Toast.makeText(FindPasswordActivity.this, "两次密码不一致",
						Toast.LENGTH_SHORT).show();
			} else if (isCheckValidateCode
					&& TextUtils.isEmpty(et_yzm_find.getText())) {
				et_yzm_find.setFocusable(true);
				Toast.makeText(FindPasswordActivity.this, "请输入验证码",
						Toast.LENGTH_SHORT).show();
			} else {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(FindPasswordActivity.this, "请确认您的信息",
					Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	protected void getValidteCode() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		// preProccessDone builds the request only after preprocessing succeeds; preProccessFailed
		// toasts for types 101 and 102, and for any other type only hides the loading view.
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				YzmBean yzmBean = new YzmBean();
				yzmBean.setMobile(MyApplication.getInstance().getCacheBean()
						.getLoginResult().getMemberResult().getMobile());
				// The request uses the mobile number from the cached login rather than anything
				// typed, with type "1" and the current XMPP token.
				yzmBean.setType("1");
				NotificationService.getmXMPPManager().resYzm(yzmBean,
						XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(final int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		// requestType is set before the listener is handed to preProccess.
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(FindPasswordActivity.this,
				mPreProccessListener);
	}

	/**
	 * Shows the loading view, then, once preprocessing is done, sends the form values; the reply
	 * returns as the FindAcountPassword_back_action broadcast handled in MyReceiver.
	 */
	protected void updatePassword() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				// Both password fields, the code and the cached phone and member id go into a map
				// that Gson turns into a JSON object; HashMap leaves the key order unspecified.
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", MyApplication.getInstance().getCacheBean()
						.getLoginResult().getMemberResult().getMobile());
				map.put("confirmPassword",
						et_repassword_find.getText().toString());
				map.put("verifyCode", et_yzm_find.getText().toString());
				map.put("memberId", MyApplication.getInstance().getCacheBean()
						.getLoginResult().getMemberResult().getUserId());
				map.put("password", et_password_find.getText().toString());

				Gson gson = new Gson();
				String mapString = gson.toJson(map);

				CommPacket commPacket = new CommPacket();
				// The payload JSON is stored as a string in svcCont and the packet is serialized
				// again, so the body sent is JSON holding JSON as text.
				commPacket.setSvcCont(mapString);
				String jsonString = gson.toJson(commPacket);
				Log.e("findpwd28", "找回密码");
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "FindAcountPassword");// 找回密码
			}

			@Override
			public void preProccessFailed(final int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(),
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
		NotificationService.preProccess(FindPasswordActivity.this,
				mPreProccessListener);
	}

	@SuppressLint("HandlerLeak")
	private final Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 909) {// 开启倒计时
				startCount();
			} else if (msg.what == 112) {// 更新时间显示
				get_validate_code.setText(count + "");
				get_validate_code.setEnabled(false);
			} else if (msg.what == 113) {// 倒计时结束
				get_validate_code.setText("获取验证码");
				get_validate_code.setEnabled(true);
				timerTask.cancel();
			}
			super.handleMessage(msg);
		}
	};

	private Timer timer;
	private TimerTask timerTask;
	private String passwordNewString;

	/**
	 * Read by the timer thread and the handler. The label shows the value at the moment the
	 * handler runs, which the timer may already have decremented.
	 */
	int count = 60;

	/**
	 * Traced: count starts at 60 and the first run at 0 ms sends 112 and drops count to 59. Sixty
	 * runs send 112, and the sixty-first, about 60 s later, sees 0 and sends 113. Each call
	 * creates a new Timer and TimerTask.
	 */
	public void startCount() {
		count = 60;
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (count > 0) {
					timeHandler.sendEmptyMessage(112);
				} else {
					timeHandler.sendEmptyMessage(113);
				}
				count--;
			}
		};

		// No initial delay and a 1000 ms period, so the first tick happens right away.
		timer.schedule(timerTask, 0, 1000);

	}

}
