/*
 * Takes a complaint title and text for one order and sends them once the messaging connection is
 * ready. The submit handler validates the input and builds a fresh OrderBean. insertTs waits on
 * NotificationService.preProccess before sending, and the receiver registered in onCreate reads
 * the reply, sets the activity result on success and finishes. The loading view is shared state:
 * insertTs shows it, and either a preProccess failure or any reply hides it.
 */
package com.minelin.cfb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.OrderBean;
import cn.dorbebex.cy.bean.comm.CommPacket;

import com.google.gson.Gson;
import com.minelin.cfb.R;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

/**
 * 投诉 (complain about an order). OrderDetialsActivity opens it with startActivityForResult(999)
 * and the order as Serializable "intent_obj" (OrderBean). Sends "InsertTs" with the JSON of
 * OrderBean{orderId, title, content, member}, the same bare-bean form OrderDetialsActivity uses for
 * its "RefundStatus" request on the same order. The reply (com.minelin.cfb.InsertTs_BACK_ACTION,
 * InsertTs_RESPONSE_MODEL) counts as success when it is "1" or a CommPacket with isSuccess "1";
 * then RESULT_OK is set, which makes OrderDetialsActivity hide its 投诉 button, and the screen
 * closes.
 */
public class UserComplaintInputActivity extends BaseFlingRightActivity {

	public static final String tag = UserComplaintInputActivity.class.getSimpleName();
	/**
	 * The order passed in; only its orderId and sn are read.
	 */
	private OrderBean intentOrderBean;
	private View loadingView;
	private EditText titleEditText;
	private EditText contentEditText;
	private MyReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_complaint_input);
		getSupportActionBar().setTitle("投诉");
		loadingView = findViewById(R.id.loading_view);
		titleEditText = (EditText) findViewById(R.id.ts_title);
		contentEditText = (EditText) findViewById(R.id.ts_content);

		intentOrderBean = (OrderBean) getIntent().getSerializableExtra("intent_obj");
		// Without an order id the screen closes before submit is wired or the receiver registered;
		// onDestroy then finds receiver null and skips unregistering.
		if (intentOrderBean == null || TextUtils.isEmpty(intentOrderBean.getOrderId())) {
			toastShort("暂无详情");
			finish();
			return;
		}
		TextView orderView = (TextView) findViewById(R.id.ts_order);
		// The order number shown is sn, while the request identifies the order by orderId.
		orderView.setText("订单号：" + (intentOrderBean.getSn() == null ? "" : intentOrderBean.getSn()));

		findViewById(R.id.ts_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKeyboard();
				String title = titleEditText.getText().toString().trim();
				String content = contentEditText.getText().toString().trim();
				// Validation order is title, content, then login; each failure shows its toast and
				// nothing is sent.
				if (TextUtils.isEmpty(title)) {
					toastShort("请输入投诉标题");
					return;
				}
				if (TextUtils.isEmpty(content)) {
					toastShort("请输入投诉内容");
					return;
				}
				if (!MyApplication.getInstance().isLoginSuccess()) {
					toastShort(getString(R.string.un_login));
					return;
				}
				// A fresh bean is built so the request carries orderId, title, content and member
				// rather than the other fields of the order passed in.
				OrderBean bean = new OrderBean();
				bean.setOrderId(intentOrderBean.getOrderId());
				bean.setTitle(title);
				bean.setContent(content);
				bean.setMember(MyApplication.getInstance().getCacheBean().getLoginResult()
						.getMemberResult().getUserId());
				insertTs(bean);
			}
		});
		startReceiver();
	}

	private void insertTs(final OrderBean bean) {
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				try {
					// The bean is serialized directly, without a CommPacket wrapper; a
					// serialization error is only printed and no request goes out.
					String jsonString = new Gson().toJson(bean);
					NotificationService.getmXMPPManager().requestServerData(jsonString, "InsertTs");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void preProccessFailed(int failType) {
				// Known failure types toast their own message, and in every case the loading view
				// is hidden so the form can be used again.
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
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	private void closeKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy...");
		stopReceiver();
		super.onDestroy();
	}

	protected void startReceiver() {
		// Registers only once; from API 33 on, the receiver is marked not exported so broadcasts
		// from other apps do not reach it.
		if (receiver == null) {
			try {
				IntentFilter intentFilter = new IntentFilter("com.minelin.cfb.InsertTs_BACK_ACTION");
				receiver = new MyReceiver();
				if (Build.VERSION.SDK_INT >= 33) {
					registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(receiver, intentFilter);
				}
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

	/** "1", or a CommPacket whose isSuccess is "1". */
	private static boolean isSuccessReply(String response) {
		// Two reply forms count as success. Text that trims to "1" returns true directly, and JSON
		// such as {"isSuccess":"1"} goes through the CommPacket parse. Empty text, other values
		// and anything Gson cannot parse are failures.
		if (TextUtils.isEmpty(response)) {
			return false;
		}
		if ("1".equals(response.trim())) {
			return true;
		}
		try {
			CommPacket packet = new Gson().fromJson(response, CommPacket.class);
			return packet != null && "1".equals(packet.getIsSuccess());
		} catch (Exception e) {
			return false;
		}
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.minelin.cfb.InsertTs_BACK_ACTION".equals(intent.getAction())) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					String code = intent.getStringExtra("ResultCode");
					// ResultCode "1" means a reply arrived, and its body still decides success.
					// SERVER_RESPONSE_ERROR gets the server-error toast, and any other code only
					// hides the loading view.
					if ("1".equals(code)) {
						String responseString = intent.getStringExtra("InsertTs_RESPONSE_MODEL");
						if (isSuccessReply(responseString)) {
							Toast.makeText(getApplicationContext(), "投诉成功", Toast.LENGTH_SHORT).show();
							// The result is set before finish so it is delivered when the screen
							// closes; the empty Intent carries no data, and the RESULT_OK code
							// alone is the signal.
							UserComplaintInputActivity.this.setResult(RESULT_OK, new Intent());
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "投诉失败", Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
