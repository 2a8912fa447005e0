/*
 * Lets a logged-in member change their password in two steps: first request a verification code,
 * then submit the old password, the new password and the code. Both buttons check the input
 * against the cached login data. Each then shows the loading view and calls
 * NotificationService.preProccess before handing the request to XMPPManager. Replies come back
 * later as broadcasts, which MyReceiver handles: it hides the loading view and reports the result
 * with toasts. Requesting a code also starts a 60-second countdown on the code label, driven by a
 * Timer whose ticks post messages to timeHandler. On success the new password is saved, returned
 * to the caller as the activity result, and the activity finishes.
 */
package com.minelin.cfb.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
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

import cn.com.honor.cy.bean.MemberBean;
import cn.com.honor.cy.bean.ResponseYzmBean;
import cn.com.honor.cy.bean.YzmBean;

import com.minelin.cfb.R;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePasswordActivity extends BaseFlingRightActivity {

	/**
	 * Shown when a request starts and hidden by the failure callback or by any broadcast reply;
	 * every access is null-checked.
	 */
	private View loading_view;
	private EditText oldPassword, newPassword, newPassword2, yzm;
	private TextView get_yzm;
	private Button reset_password;
	/**
	 * Set only after full validation passes on the reset button, and read by the receiver on
	 * success. If a success reply arrives while it is still null, the password is not saved and
	 * the result extra is null.
	 */
	private String userNewPasswordString = null;
	private MyReceiver receiver = null;
	String y_z_m;
	/**
	 * Both are replaced on every startCount call; the handler reaches timerTask on message 113 to
	 * stop the ticks.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * The timer thread cannot touch views, so it posts codes here instead. 909 starts the
	 * countdown, 112 shows the current count and disables the code label, and 113 restores the
	 * label text, re-enables it and cancels the task.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 909) {
				startCount();
			} else if (msg.what == 112) {
				get_yzm.setText(String.valueOf(count));
				get_yzm.setEnabled(false);
			} else if (msg.what == 113) {
				get_yzm.setText("获取验证码");
				get_yzm.setEnabled(true);
				timerTask.cancel();
			}

			super.handleMessage(msg);

		}
	};
	/**
	 * startCount resets this to 60, the timer thread decrements it once per tick, and the handler
	 * reads it when it updates the label.
	 */
	int count = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("修改密码");
		setContentView(R.layout.change_password);

		// Registered before either button can send a request, so no reply broadcast is missed.
		startReceiver();
		bindViews();
		bindListeners();
	}

	/**
	 * 绑定View
	 */
	private void bindViews() {
		oldPassword = (EditText) findViewById(R.id.oldPassword);
		newPassword = (EditText) findViewById(R.id.newPassword);
		newPassword2 = (EditText) findViewById(R.id.newPassword2);
		yzm = (EditText) findViewById(R.id.yzm);
		get_yzm = (TextView) findViewById(R.id.get_yzm);
		reset_password = (Button) findViewById(R.id.reset_password);
		loading_view = findViewById(R.id.loading_view);
	}

	/**
	 * 绑定监听事件
	 */
	private void bindListeners() {

		// Code request: the passwords are validated but the code field is not (false), because the
		// user has no code yet.
		get_yzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MTool.closeKeyboard(ChangePasswordActivity.this, newPassword2.getWindowToken());
				MemberBean memberBean = new MemberBean();
				memberBean.setUserid(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
				memberBean.setOldPassword(oldPassword.getText().toString());
				memberBean.setNewPassword(newPassword.getText().toString());
				memberBean.setPhone(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getMobile());

				if (isValidateLoginInfo(memberBean, false)) {
					YzmBean yzmBean = new YzmBean();
					yzmBean.setMobile(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getMobile());
					yzmBean.setType("1");
					// The countdown starts before the request result is known, so the label counts
					// down even if the request later fails.
					timeHandler.sendEmptyMessage(909);
					getValidteCode(yzmBean);
				}
			}
		});


		// Reset: same checks as the code request, plus a non-empty code. The new password is
		// stored before sending so the receiver can save it on success.
		reset_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MTool.closeKeyboard(ChangePasswordActivity.this, yzm.getWindowToken());
				MemberBean memberBean = new MemberBean();
				memberBean.setUserid(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
				memberBean.setOldPassword(oldPassword.getText().toString());
				memberBean.setNewPassword(newPassword.getText().toString());
				memberBean.setPhone(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getMobile());
				memberBean.setYzm(yzm.getText().toString());

				if (isValidateLoginInfo(memberBean, true)) {
					userNewPasswordString = memberBean.getNewPassword();
					updatePassword(memberBean);
				}
			}
		});
	}

	/**
	 * 判断输入的信息是否合格
	 */
	private boolean isValidateLoginInfo(MemberBean memberBean, boolean isCheckValidateCode) {
		// Returns true only if every rule passes. Each failed rule shows its own toast and returns
		// false at once, so only the first problem is reported. A null bean returns false without
		// a toast. The checks read the EditTexts directly, not the bean's fields.
		boolean result = false;
		try {
			if (memberBean != null) {
				// The old password must equal the password cached from login. An empty field fails
				// here too.
				if (TextUtils.isEmpty(oldPassword.getText()) || !oldPassword.getText().toString()
						.equals(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getPassword())) {
					Toast.makeText(ChangePasswordActivity.this, "原密码输入不正确", Toast.LENGTH_SHORT).show();
					return result;
				}

				// The length must be 6 to 10 inclusive: "12345" (5) fails, "123456" (6) passes,
				// and an 11-character entry fails.
				if (TextUtils.isEmpty(newPassword.getText()) || newPassword.getText().length() < 6
						|| newPassword.getText().length() > 10) {
					Toast.makeText(ChangePasswordActivity.this, "请输入6至10位密码", Toast.LENGTH_SHORT).show();
					return result;
				}

				if (TextUtils.isEmpty(newPassword2.getText()) || TextUtils.isEmpty(newPassword.getText()) || !newPassword2
						.getText().toString().equals(newPassword.getText().toString())) {
					Toast.makeText(ChangePasswordActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
					return result;
				}

				// The code is required only on the reset path.
				if(isCheckValidateCode) {
					if(TextUtils.isEmpty(yzm.getText())) {
						Toast.makeText(ChangePasswordActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
						return result;
					}
				}

				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ChangePasswordActivity.this, "请确认您的信息", Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		stopReceiver();

		super.onDestroy();
	}

	private void updatePassword(MemberBean memberBean) {
		// preProccess runs first. When it finishes, the update goes out through the manager with
		// the current token, and the answer arrives later as UPDATE_PASSWORD_BACK_ACTION. On
		// failure the loader is hidden and failType 101 or 102 shows its string resource; other
		// types fail silently.
		if (loading_view != null) {
			loading_view.setVisibility(View.VISIBLE);
		}
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().updatePassword(memberBean, XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {// 连接失败
				if (loading_view != null) {
					loading_view.setVisibility(View.GONE);
				}
				switch (failType) {
					case 101:
						Toast.makeText(getApplicationContext(), R.string.network_conn_failed,
								Toast.LENGTH_SHORT).show();
						break;
					case 102:
						Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed,
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(ChangePasswordActivity.this, mPreProccessListener);
	}

	private void getValidteCode(YzmBean yzmBean) {
		// Same flow as updatePassword, except that the answer arrives as RES_YZM_BACK_ACTION.
		if (loading_view != null) {
			loading_view.setVisibility(View.VISIBLE);
		}
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().resYzm(yzmBean, XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {// 连接失败
				if (loading_view != null) {
					loading_view.setVisibility(View.GONE);
				}

				switch (failType) {
					case 101:
						Toast.makeText(getApplicationContext(), R.string.network_conn_failed,
								Toast.LENGTH_SHORT).show();
						break;
					case 102:
						Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed,
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(ChangePasswordActivity.this, mPreProccessListener);
	}
	/**
	 * 注册服务广播接收器
	 */
	protected void startReceiver() {
		// This guard stops double registration. From API 33 (TIRAMISU) the receiver is registered
		// NOT_EXPORTED, so other apps' broadcasts are not delivered; older versions use the
		// two-argument form.
		if (receiver == null) {
			try {
				IntentFilter intentFilter = new IntentFilter("com.minelin.cfb.UPDATE_PASSWORD_BACK_ACTION");
				intentFilter.addAction("com.minelin.cfb.RES_YZM_BACK_ACTION");

				receiver = new MyReceiver();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(receiver, intentFilter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 注销服务广播接收器
	 */
	protected void stopReceiver() {
		// Errors from unregistering are printed and ignored; the field keeps its reference
		// afterwards.
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void startCount() {
		// The task first runs at once and then every 1000 ms on the Timer's thread.
		count =60;
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Starting from 60, ticks 1 to 60 post 112. Tick 61, about 60 s later, finds count
				// at 0 and posts 113, which cancels the task.
				if(count > 0){
					timeHandler.sendEmptyMessage(112);
				} else {
					timeHandler.sendEmptyMessage(113);
				}
				count--;
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * 接收服务广播内部类
	 *
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each intent carries one action, so at most one of the two independent branches below
			// runs. Every error is caught and printed.
			try {
				if ("com.minelin.cfb.UPDATE_PASSWORD_BACK_ACTION".equals(intent.getAction()))// 修改密码
				{
					if (loading_view != null) {
						loading_view.setVisibility(View.GONE);
					}
					// The action is treated as success only when ResultCode is "1" and the model
					// extra is present. The model is a String status: "1" success, "2" wrong old
					// password, "3" wrong or expired code, "5" new password equals old, and "0" or
					// anything else a general failure.
					String _resultCode = intent.getStringExtra("ResultCode");
					if ("1".equals(_resultCode)
							&& intent.getSerializableExtra("UPDATE_PASSWORD_RESPONSE_MODEL") != null) {

						String _model = (java.lang.String) intent
								.getSerializableExtra("UPDATE_PASSWORD_RESPONSE_MODEL");

						if (_model != null && "1".equals(_model)) {

							try {
								// Saving requires a recorded new password and a logged-in app. It
								// then updates the cached member, the manager's credentials and
								// the login preferences. userName is written only if non-empty,
								// passWord always, and commit writes synchronously. Any failure
								// here is caught, so the success toast and finish still happen.
								if (!TextUtils.isEmpty(userNewPasswordString)) {
									if (MyApplication.getInstance().isLoginSuccess()) {
										MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().setPassword(
												userNewPasswordString);
										NotificationService.getmXMPPManager().setPassword(userNewPasswordString);
										NotificationService.getmXMPPManager().setTempRegistPassword(userNewPasswordString);

										SharedPreferences.Editor editor = NotificationService.getmXMPPManager()
												.getmLoginSharedPreferences().edit();

										if (!TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername())) {
											editor.putString("userName", MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername());
										}

										editor.putString("passWord", userNewPasswordString);

										editor.commit();
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

							Toast.makeText(getApplicationContext(), "密码重置成功",
									Toast.LENGTH_SHORT).show();
							// The caller receives RESULT_OK with the new password under
							// "new_password".
							Intent resultIntent = new Intent();
							resultIntent.putExtra("new_password", userNewPasswordString);
							ChangePasswordActivity.this.setResult(RESULT_OK, resultIntent);

							finish();

						} else if (_model != null && "2".equals(_model)) {
							Toast.makeText(getApplicationContext(), "原密码不正确",
									Toast.LENGTH_SHORT).show();

						}else if(_model != null && "3".equals(_model)){
							Toast.makeText(getApplicationContext(), "验证码不正确或已过期",
									Toast.LENGTH_SHORT).show();
						} else if(_model != null && "0".equals(_model)){
							Toast.makeText(getApplicationContext(), "修改密码失败",
									Toast.LENGTH_SHORT).show();
						} else if(_model != null && "5".equals(_model)){
							Toast.makeText(getApplicationContext(), "新旧密码相同",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "修改密码失败",
									Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR"
							.equals(_resultCode)) {
						// If ResultCode is "1" but the model is missing, it is not equal to this
						// value either, so the code falls through to the timeout toast below, as
						// does a null ResultCode.
						if (loading_view != null) {
							loading_view.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "请求超时",
								Toast.LENGTH_SHORT).show();
					}

				}
				if ("com.minelin.cfb.RES_YZM_BACK_ACTION".equals(intent.getAction()))// 获取验证码
				{
					if (loading_view != null) {
						loading_view.setVisibility(View.GONE);
					}
					String _resultCode = intent.getStringExtra("ResultCode");
					// The code was sent only when ResultCode is "1" and the bean's getBs() is "1";
					// every other outcome shows the failure toast. The countdown keeps running
					// either way.
					if ("1".equals(_resultCode)) {
						ResponseYzmBean _model = (ResponseYzmBean) intent.getSerializableExtra("RES_YZM_RESPONSE_MODEL");

						if(_model != null && "1".equals(_model.getBs())){
							Toast.makeText(getApplicationContext(), "验证码已发送至您的号码",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "获取验证码失败",
									Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR"
							.equals(_resultCode)) {
						if (loading_view != null) {
							loading_view.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "获取验证码失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
