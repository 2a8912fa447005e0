/*
 * Lets a logged-in user replace the cached mobile number. One control asks for an SMS verification
 * code, and a button submits the new number together with that code. Both requests go through
 * NotificationService.preProccess: its listener either sends the XMPP request or reports a failure
 * type, and results come back as broadcasts handled by MyReceiver. The receiver is registered in
 * onCreate before any request can be made and unregistered in onDestroy. A Timer posts messages to
 * timeHandler once a second to run a 60-second countdown on the code control, and the count field
 * is shared between the timer thread and the UI thread.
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

public class ChangePoneNumberActivity extends BaseFlingRightActivity {
	
	EditText phone;
	EditText validate_code;
	Button change_number;
	private TextView getValidateCodeView;

	private View loadingView;
	private String userNewPhoneString = null;
	private TextView old_phone;
	private MyReceiver receiver = null;
	
	/**
	 * Runs on the UI thread: 909 starts the countdown, 112 shows the current count and disables
	 * the control, and 113 restores the control and cancels the timer task so the ticks stop.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 909) {
				startCount();
			} else if (msg.what == 112) {
				getValidateCodeView.setText("" + count);
				getValidateCodeView.setBackgroundResource(R.color.gray);
				getValidateCodeView.setEnabled(false);
			} else if (msg.what == 113) {
				getValidateCodeView.setText("获取验证码");
				getValidateCodeView.setEnabled(true);
				getValidateCodeView.setBackgroundResource(R.drawable.blue_side_box);
				timerTask.cancel();
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("修改电话");
		setContentView(R.layout.change_phone_number);
		startReceiver();
		bindViews();
		bindListeners();
	}
	private void bindViews() {
		phone=(EditText)findViewById(R.id.phone);
		validate_code=(EditText)findViewById(R.id.validate_code);
		getValidateCodeView = (TextView) findViewById(R.id.get_validate_code);
		old_phone = (TextView) findViewById(R.id.old_phone);
		loadingView = findViewById(R.id.loading_view);
		change_number=(Button)findViewById(R.id.change_number);
		old_phone.setText(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getMobile());
		getValidateCodeView.setBackgroundResource(R.drawable.blue_side_box);
	}
	private void bindListeners() {
		getValidateCodeView.setOnClickListener(new View.OnClickListener() {// 验证码
							public void onClick(View view) {
								MTool.closeKeyboard(ChangePoneNumberActivity.this, phone.getWindowToken());
								if (MyApplication.getInstance().isLoginSuccess()) {
									MemberBean model = new MemberBean();
									model.setUserid(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
									model.setOldMobile(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getMobile());
									model.setNewMobile(phone.getText().toString());
									// Passing false checks only the new-number field, so an empty
									// code field does not block this request.
									if (isValidateChangePhoneNumInfo(model, false)) {
										YzmBean model2 = new YzmBean();
										// The code is requested for the cached current mobile, not
										// for the number typed into the phone field.
										model2.setMobile(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getMobile());
										// The countdown starts before the request is sent and
										// keeps running even if preProccess later reports a
										// failure.
										timeHandler.sendEmptyMessage(909);
										getValidteCode(model2);
									}
								} else {
									toastShort("请先登录");
								}
							}
						});
		change_number.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						MTool.closeKeyboard(ChangePoneNumberActivity.this,validate_code.getWindowToken());
						MemberBean model = new MemberBean();
						model.setUserid(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
						model.setOldMobile(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getMobile());
						model.setNewMobile(phone.getText().toString());
						model.setYzm(validate_code.getText().toString());
						if (isValidateChangePhoneNumInfo(model, true)) {
							// Kept in a field because the update broadcast carries only a status,
							// and the receiver needs the number to write into the cache and return
							// to the caller.
							userNewPhoneString = model.getNewMobile();
							updateMobile(model);
						}
					}
				});
	}
	/**
	 * Reads the phone and validate_code fields directly; model is only checked for null, and a
	 * null model returns false with no toast. The number must be exactly 11 characters, so a
	 * 10-digit "1380013800" fails with a toast. Any exception thrown while checking shows a
	 * generic toast and yields false.
	 */
	protected boolean isValidateChangePhoneNumInfo(MemberBean model, boolean isCheckValidateCode) {
		boolean result = false;
		try {
			if (model != null) {
				if (TextUtils.isEmpty(phone.getText())
						|| phone.getText().length() != 11) {
					Toast.makeText(ChangePoneNumberActivity.this, "请输入正确的手机号码",Toast.LENGTH_SHORT).show();
					return result;
				}
				if (isCheckValidateCode
						&& TextUtils.isEmpty(validate_code.getText())) {
					Toast.makeText(ChangePoneNumberActivity.this, "请输入验证码",Toast.LENGTH_SHORT).show();
					return result;
				}
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ChangePoneNumberActivity.this, "请确认您的信息",Toast.LENGTH_SHORT).show();
		}
		return result;
	}
	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		stopReceiver();
		super.onDestroy();
	}
	/**
	 * Shows the loading view and lets preProccess choose between sending the request and reporting
	 * a failure. On failure, types 101 and 102 show their matching string resource and the loading
	 * view is hidden. On success, the loading view stays up until MyReceiver handles the reply
	 * broadcast.
	 */
	private void getValidteCode(final YzmBean yzmBean) {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().resYzm(yzmBean,
						XMPPManager.getToken());
				
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed,Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed,Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0; 
		NotificationService.preProccess(this, mPreProccessListener);
	}
	/**
	 * Follows the same preProccess pattern as getValidteCode, but sends the whole MemberBean,
	 * including the entered code, to updateMobile.
	 */
	private void updateMobile(final MemberBean memberBean) {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().updateMobile(memberBean,XMPPManager.getToken());
			}
			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(),  R.string.network_conn_failed,Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(),  R.string.xmpp_login_failed,Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0; 
		NotificationService.preProccess(this, mPreProccessListener);
	}
	/**
	 * The null check means repeated calls register only one receiver. That single receiver listens
	 * for both the code reply and the update reply.
	 */
	protected void startReceiver() {
		if (receiver == null) {
			try {
				IntentFilter localIntentFilter = new IntentFilter("com.minelin.cfb.RES_YZM_BACK_ACTION");
				localIntentFilter.addAction("com.minelin.cfb.UPDATE_MOBILE_BACK_ACTION");
				receiver = new MyReceiver();
				registerReceiver(receiver, localIntentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Errors thrown while unregistering are only logged, so onDestroy always reaches
	 * super.onDestroy.
	 */
	protected void stopReceiver() {
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A ResultCode of "1" means the server answered, and the payload then decides the outcome.
	 * "SERVER_RESPONSE_ERROR" shows the server-error string, and any other code shows a failure
	 * toast. Both actions hide the loading view first.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String ResultCode;
				if ("com.minelin.cfb.RES_YZM_BACK_ACTION".equals(intent.getAction())) {
					ResultCode = intent.getStringExtra("ResultCode");// 错误代码
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					if ("1".equals(ResultCode)) {
						ResponseYzmBean s = (ResponseYzmBean) intent.getSerializableExtra("RES_YZM_RESPONSE_MODEL");
						// The code counts as sent only when the response bean is present and its
						// bs value is "1".
						if (s != null && "1".equals(s.getBs())) {
							Toast.makeText(getApplicationContext(), "验证码已发送至您的号码",Toast.LENGTH_SHORT).show();							
						} else {
							Toast.makeText(getApplicationContext(), "获取验证码失败",Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(ResultCode)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error),	Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "获取验证码失败",Toast.LENGTH_SHORT).show();
					}
				}
				if ("com.minelin.cfb.UPDATE_MOBILE_BACK_ACTION".equals(intent.getAction())) {
					ResultCode = intent.getStringExtra("ResultCode");// 错误代码
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					if ("1".equals(ResultCode)) {
						// Payload "1" means success, while "2", "3", "0" and "4" each show their
						// own failure toast. A missing payload or any other value shows nothing
						// and leaves the screen open.
						String model = (String) intent.getSerializableExtra("UPDATE_MOBILE_RESPONSE_MODEL");
						if (model != null && "1".equals(model)) {
							try {
								// The cache is updated only while the login is still valid, so a
								// session that ended meanwhile leaves the cache unchanged but
								// still reports success.
								if (!TextUtils.isEmpty(userNewPhoneString)	&& MyApplication.getInstance().isLoginSuccess()) {
									MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().setMobile(userNewPhoneString);
								}
								Toast.makeText(getApplicationContext(), "手机号修改成功",Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The caller gets RESULT_OK with the new number under "new_phone" when
							// one was stored, and the activity then closes.
							Intent i = new Intent();
							if (!TextUtils.isEmpty(userNewPhoneString)) {
								i.putExtra("new_phone", userNewPhoneString);
							}
							ChangePoneNumberActivity.this.setResult(RESULT_OK, i);
							finish();
						} else if (model != null && "2".equals(model)) {
							Toast.makeText(getApplicationContext(), "原手机号码不正确",	Toast.LENGTH_SHORT).show();
						} else if (model != null && "3".equals(model)) {
							Toast.makeText(getApplicationContext(), "验证码不正确或已过期",	Toast.LENGTH_SHORT).show();
						} else if (model != null && "0".equals(model)) {
							Toast.makeText(getApplicationContext(), "修改手机号码失败",Toast.LENGTH_SHORT).show();
						} else if (model != null && "4".equals(model)) {
							Toast.makeText(getApplicationContext(), "您输入的绑定号码已注册",	Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(ResultCode)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.server_response_code_error),	Toast.LENGTH_SHORT).show();
					} else {
						// This branch shows the same failure text as the code-request branch.
						Toast.makeText(getApplicationContext(), "获取验证码失败",Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Written by the timer thread and read by timeHandler on the UI thread; startCount resets it
	 * to 60.
	 */
	int count = 60;
	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Each call creates a new Timer whose task runs at once and then every 1000 ms. Starting at
	 * 60, the first 60 runs send 112 and decrement the count. When the count reaches 0, the next
	 * run sends 113, which cancels the task. The handler reads count when it handles the message,
	 * so the number shown may already be one lower than the value that triggered it.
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
		timer.schedule(timerTask, 0, 1000);
	}
	
}
