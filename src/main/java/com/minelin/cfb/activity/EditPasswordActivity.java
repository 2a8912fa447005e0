/*
 * Lets the logged-in member change their password using the old password, the new one typed twice
 * and an SMS verification code. The username is filled from the cached login result and locked.
 * The "get code" link starts a 60-second countdown, driven by a Timer posting to timeHandler, and
 * calls resYzm; the confirm button validates the fields and then sends them, wrapped in a
 * CommPacket, as "UpdateAcountPassword". Both requests go through NotificationService.preProccess,
 * and their answers come back as broadcasts to MyReceiver, which is registered on the first
 * onResume and unregistered in onDestroy. mLoadingView shows while a request is pending.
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
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The warning is suppressed because timeHandler is an anonymous inner Handler.
 */
@SuppressLint("HandlerLeak")
public class EditPasswordActivity extends BaseFlingRightActivity {
	private EditText et_username;
	private EditText et_password;
	private EditText et_repassword;
	private EditText et_yzm;
	private EditText et_password_old;
	private TextView new_get_yzm;
	private View rootView;
	private Button btn_cancle;
	private Button btn_sure;
	private View mLoadingView;
	/**
	 * timer and timerTask are replaced each time startCount runs.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Stays null until the first onResume; that null check keeps later resumes from registering a
	 * second receiver.
	 */
	private MyReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_password_chenge);

		getSupportActionBar().setTitle(R.string.title_edit_password);
		getSupportActionBar().setDisplayShowCustomEnabled(false);
		initView();
		bindListener();
	}


	@Override
	protected void onResume() {
		startReceiver();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * 启动广播
	 */
	protected void startReceiver() {

		if (receiver == null) {
			try {
				IntentFilter intentFilter = new IntentFilter(
						"com.minelin.cfb.RES_YZM_BACK_ACTION");
				// One receiver serves both the code reply and the password reply, and onReceive
				// tells them apart by action.
				intentFilter
						.addAction("com.minelin.cfb.UpdateAcountPassword_back_action");

				receiver = new MyReceiver();
				registerReceiver(receiver, intentFilter);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 停止广播
	 */
	protected void stopReceiver() {
		if (receiver != null) {
			try {
				// Wrapped in try/catch so that a failed unregister cannot stop onDestroy.
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void bindListener() {

		new_get_yzm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MTool.closeKeyboard(EditPasswordActivity.this, et_yzm.getWindowToken());
				// The countdown starts on the handler before the code is requested, and it runs
				// even if the request then fails.
				timeHandler.sendEmptyMessage(909);
				getValidteCode();
			}
		});
		
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				EditPasswordActivity.this.finish();

			}
		});

		btn_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The overlay is shown before validation and hidden again when validation fails;
				// commitEdit shows it again on success.
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.VISIBLE);
				}

				if (verificationEdit()) {
					commitEdit();
				} else {
					if (mLoadingView != null) {
						mLoadingView.setVisibility(View.GONE);
					}
				}
			}

		});

	}
	
	/**
	 * 获取服务器验证码
	 */
	protected void getValidteCode() {
		mLoadingView.setVisibility(View.VISIBLE);
			PreProccessListener mPreProccessListener = new PreProccessListener() {

				@Override
				public void preProccessFailed(int failType) {
					switch (failType) {
						case 101:
							Toast.makeText(EditPasswordActivity.this, R.string.network_conn_failed,
									Toast.LENGTH_SHORT).show();
							break;
						case 102:
							Toast.makeText(EditPasswordActivity.this, R.string.xmpp_login_failed,
									Toast.LENGTH_SHORT).show();
							break;
					}
					if (mLoadingView != null) {
						mLoadingView.setVisibility(View.GONE);
					}
				}

				@Override
				public void preProccessDone() {
					YzmBean yzmBean = new YzmBean();
					// The code goes to the mobile number in the cached member result, not to
					// anything the user typed, with type "1".
					yzmBean.setMobile(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getMobile());
					yzmBean.setType("1");

					// The reply arrives as the RES_YZM_BACK_ACTION broadcast, handled in
					// MyReceiver.
					NotificationService.getmXMPPManager().resYzm(yzmBean, XMPPManager.getToken());
				}
			};
			mPreProccessListener.requestType = 0;
			NotificationService.preProccess(this,
					mPreProccessListener);

	}

	/**
	 * 验证需要更新的信息
	 */
	protected boolean verificationEdit() {

		// Checks run in a fixed order, and only the first failure shows its toast. A new password
		// must be 6 to 10 characters, so 11 fails. The match check comes last, so an empty code is
		// reported before a mismatch.
		boolean verificationResult = false;

		if (TextUtils.isEmpty(et_username.getText())) {
			et_username.setFocusable(true);
			toastShort("用户名不能为空");
		} else if (TextUtils.isEmpty(et_password_old.getText())) {
			et_password_old.setFocusable(true);
			toastShort("旧密码不能为空");
		} else if (TextUtils.isEmpty(et_password.getText()) || (et_password.getText().length()) > 10
				|| (et_password.getText().length()) 					< 6) {
			toastShort("请输入6至10位密码");
			et_password.setFocusable(true);
		} else if (TextUtils.isEmpty(et_repassword.getText())) {
			et_repassword.setFocusable(true);
			toastShort("确认密码不能为空");
		} else if (TextUtils.isEmpty(et_yzm.getText())) {
			et_yzm.setFocusable(true);
			toastShort("验证码不能为空");
		} else if (!et_password.getText().toString().equals(et_repassword.getText().toString())) {
			toastShort("两次密码不一致");
		} else {
			verificationResult = true;
		}

		return verificationResult;

	}

	/**
	 * 初始化内容
	 */
	private void initView() {
		rootView = findViewById(R.id.new_password_chege);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		mLoadingView = findViewById(R.id.loading_view);
		et_repassword = (EditText) findViewById(R.id.et_repassword);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		et_password_old = (EditText) findViewById(R.id.et_password_old);
		new_get_yzm = (TextView) findViewById(R.id.new_get_yzm);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		
		// Taken from the cached login result and disabled for editing; the commit map does not
		// send it.
		et_username.setText(MyApplication.getInstance().
									getCacheBean().getLoginResult().getMemberResult().getUsername());
		et_username.setEnabled(false);
	}

	/**
	 * Created with the activity on the UI thread, so the timer thread posts what codes here
	 * instead of touching views. 909 starts the countdown, 112 shows the remaining seconds and
	 * disables the link, and 113 restores the link and cancels the task.
	 */
	private final Handler timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 909) {// 点击获取验证码，开始倒计时
				startCount();
			} else if (msg.what == 112) {
				new_get_yzm.setText(""+count);
				new_get_yzm.setEnabled(false);
			} else if (msg.what == 113) {
				new_get_yzm.setText("获取验证码");
				new_get_yzm.setEnabled(true);
				timerTask.cancel();
			}

			super.handleMessage(msg);
		}

	};
	int count = 60;

	/**
	 * 获取验证码按钮，开始倒计时
	 */
	public void startCount() {
		// The task runs at once and then every 1000 ms. It sends 112 while count is 60 down to 1,
		// sending 113 when count reaches 0, so the link stays disabled for about 60 seconds.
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

	/**
	 * 提交修改的内容
	 */
	protected void commitEdit() {

		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}

		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed,
							Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed,
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public void preProccessDone() {

				// phone and memberId come from the cached login result; the other values come from
				// the form fields, and both password fields are sent.
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", MyApplication.getInstance().
									getCacheBean().getLoginResult().getMemberResult().getMobile()); 
				map.put("confirmPassword", et_repassword.getText().toString());
				map.put("verifyCode", et_yzm.getText().toString());
				map.put("memberId", MyApplication.getInstance().
						getCacheBean().getLoginResult().getMemberResult().getUserId());

				map.put("oldPassword", et_password_old.getText().toString());
				map.put("password", et_password.getText().toString());

				Gson gson = new Gson();
				String svcCont = gson.toJson(map);

				// The map's JSON becomes the svcCont string of the packet, which is then
				// serialized again, so the request carries JSON nested inside a string field.
				CommPacket logBean = new CommPacket();
				logBean.setSvcCont(svcCont);

				String jsonString = gson.toJson(logBean);
				// 调用接口
				NotificationService.getmXMPPManager().requestServerData(jsonString, "UpdateAcountPassword");
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this,
				mPreProccessListener);
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String resultCode;
			if ("com.minelin.cfb.UpdateAcountPassword_back_action".equals(intent.getAction())) {

				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}

				resultCode = intent.getStringExtra("ResultCode");

				// The packet is read only when ResultCode is "1" and the response model extra is
				// present; "1" without the extra falls through to the timeout toast.
				if ("1".equals(resultCode) && (intent
						.getStringExtra("UpdateAcountPassword__response_model") != null)) {
					
					String jsonString = intent.getStringExtra("UpdateAcountPassword__response_model");
					Log.e("devtag", "处置账户修改密码，出参="+jsonString);
					
					Gson gson = new Gson();
					CommPacket resultCommPacket = gson.fromJson(jsonString, CommPacket.class);
					
					// isSuccess "1" finishes the screen; "0" shows the server's error text only
					// when it is non-empty; any other value shows nothing.
					if (resultCommPacket.getIsSuccess().equals("1")) { //成功
					
						Toast.makeText(getApplicationContext(), "密码重置成功", Toast.LENGTH_SHORT).show();
						EditPasswordActivity.this.finish();
					
					} else if (resultCommPacket.getIsSuccess().equals("0")) { //失败
						
						resultCommPacket.getErrorCode();
						String errorText = resultCommPacket.getErrorText();
						if (!TextUtils.isEmpty(errorText)) {
							Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
						}
					
					}
				
				} else if("SERVER_RESPONSE_ERROR".equals(resultCode)){

					if(mLoadingView != null){
						mLoadingView.setVisibility(View.GONE);
					}
					Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					
				} else {

					Toast.makeText(getApplicationContext(), "请求超时", Toast.LENGTH_SHORT).show();
				
				}
			}

			// This is a separate if rather than an else; each intent matches only one action, so
			// at most one branch runs.
			if ("com.minelin.cfb.RES_YZM_BACK_ACTION".equals(intent.getAction())) {

				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}

				resultCode = intent.getStringExtra("ResultCode");

				// ResultCode "1" means a reply arrived; the code counts as sent only when the
				// bean's bs is also "1".
				if ("1".equals(resultCode)) {

					ResponseYzmBean responseYzmBean = (ResponseYzmBean) intent
							.getSerializableExtra("RES_YZM_RESPONSE_MODEL");

					if (responseYzmBean != null
							&& "1".equals(responseYzmBean.getBs())) {
						Toast.makeText(getApplicationContext(), "验证码已发送至您的号码", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
					}

				} else if ("SERVER_RESPONSE_ERROR".equals(resultCode)) {

					if (mLoadingView != null) {
						mLoadingView.setVisibility(View.GONE);
					}
					Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
