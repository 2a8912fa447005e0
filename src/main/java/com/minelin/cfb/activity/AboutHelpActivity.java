/*
 * Screen for submitting user feedback: a click checks login, builds a Feedback from the text field
 * and requires at least ten characters, then sends it over XMPP once
 * NotificationService.preProccess reports the connection ready. The outcome does not come back
 * from the send call; it arrives as an ADD_FEEDBACK_BACK_ACTION broadcast handled by MyReceiver,
 * which hides the loading view and closes the screen on success. The receiver is registered in
 * onCreate and unregistered in onDestroy, and the feedback field is shared between validation,
 * which assigns it, and sending, which reads it.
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
import android.widget.EditText;
import android.widget.Toast;

import com.minelin.cfb.R;
import com.minelin.cfb.model.Feedback;
import com.minelin.cfb.model.StatusBean;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;

/**
 * 意见反馈
 */
public class AboutHelpActivity extends BaseFlingRightActivity {
	private View optionView;
	private View loadingView;
	private EditText editText;
	private MyReceiver receiver = null;
	private Feedback feedback;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_help_and_feedback);
		getSupportActionBar().setTitle("意见反馈");
		optionView = findViewById(R.id.option_btn);
		loadingView = findViewById(R.id.loading_view);
		editText = (EditText) findViewById(R.id.feedback_1);
		bindListener();
		startReceiver();
	}
	
	
	private void bindListener() {
		optionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					MTool.closeKeyboard(AboutHelpActivity.this, loadingView.getWindowToken());
					// Sends only when the cached login's member username matches the XMPP
					// session's username; a null anywhere in that chain throws and is caught
					// below, with no message shown to the user.
					if (MyApplication.getInstance().isLoginSuccess()
							&& MyApplication.getInstance().getCacheBean()
									.getLoginResult().getMemberResult()
									.getUsername()
									.equals(NotificationService.getmXMPPManager().getUsername())) {
						// Must run before addFeedback because it is what assigns the feedback
						// field.
						if (isValidateInfo()) {
							addFeedback(feedback);
						}
					} else {
						toastShort(getString(R.string.un_login));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	private void addFeedback(final Feedback feedback) {

		// Stays visible until preProccessFailed or the result broadcast hides it.
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().addFeedback(feedback,
						XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				// Only codes 101 and 102 get a toast; any other failure code just hides the
				// loading view.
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
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}
	
	
	private boolean isValidateInfo(){
		feedback=new Feedback();
		if (feedback != null){
			feedback.setShopId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
			feedback.setContent(editText.getText().toString());
			feedback.setStatus("1");
			feedback.setUsername(MyApplication.getInstance().getCacheBean()
					.getLoginResult().getMemberResult().getUsername());
		}
		
		boolean b = true;
		// length counts UTF-16 units, so a 9-character entry is rejected and a 10-character one
		// passes, with each Chinese character counting as one.
		if (TextUtils.isEmpty(feedback.getContent())
				|| feedback.getContent().length() < 10) {
			toastShort("请至少输入10个字符");
			b = false;
		}
		return b;
		
	}

	
	@Override
	protected void onStop() {
		MTool.closeKeyboard(this, loadingView.getWindowToken());
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy...");
		stopReceiver();
		super.onDestroy();
	}
	protected void startReceiver() {
		// Guard keeps a second call from registering another receiver for the same action.
		if (receiver == null) {
			IntentFilter localIntentFilter = new IntentFilter(
					"com.minelin.cfb.ADD_FEEDBACK_BACK_ACTION");
			receiver = new MyReceiver();
			registerReceiver(receiver, localIntentFilter);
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
			try {
				if ("com.minelin.cfb.ADD_FEEDBACK_BACK_ACTION"
						.equals(intent.getAction())) {
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
					// Only "1" and "SERVER_RESPONSE_ERROR" get further handling; any other code
					// just leaves the loading view hidden.
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						StatusBean model = (StatusBean) intent
								.getSerializableExtra("ADD_FEEDBACK_RESPONSE_MODEL");						
						// Closes the screen only when the returned StatusBean also reports status
						// "1"; the toast uses the application context so it still shows after
						// finish.
						if (model != null && "1".equals(model.getStatus())) {
							finish();
							Toast.makeText(getApplicationContext(), "提交反馈成功", Toast.LENGTH_SHORT)
							.show();
						} else {
							toastShort(getString(R.string.server_response_error));
						}
					} else if ("SERVER_RESPONSE_ERROR"
							.equals(code)) {
						if (loadingView != null)
							loadingView.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),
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
