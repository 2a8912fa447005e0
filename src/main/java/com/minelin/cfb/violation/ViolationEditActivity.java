/*
 * Lets the user edit a stored car record and send the change to the server. onCreate binds the
 * views and click handlers. It fills the fields from a CarInfo parsed from the "data_car" JSON
 * extra and registers a receiver for the reply broadcast. The search button copies the fields back
 * into that same CarInfo, validates it and asks for confirmation. alterCarInfoById then sends it
 * through the XMPP manager once NotificationService's preprocessing succeeds, and BaseReceiver
 * closes the screen when the reply reports success.
 */
package com.minelin.cfb.violation;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CardBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.entity.CarInfo;

import com.google.gson.Gson;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.BaseFlingRightActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.util.Locale;

public class ViolationEditActivity extends BaseFlingRightActivity {
	private RelativeLayout rl_hplx;
	private Button btn_search;
	private EditText edt_cph;
	private EditText edt_cx;
	private EditText edt_bz;
	private ImageView imageView1;
	private ProgressBar progressBar1;
	private View loadingView;
	private BaseReceiver receiver = null;
	private CardBean q_cb;

	String data;
	private CarInfo cb;
	private EditText edt_cphm;
	private TextView tv_hplx;
	private TextView TextView07;

	/**
	 * Entries of the plate-type picker; showDialog maps the chosen index 0, 1 or 2 to these same
	 * three texts.
	 */
	public final static String[] CAR_TYPE_ARRAY = { "小型汽车", "大型汽车", "挂车" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.violation_edit);
		getSupportActionBar().hide();
		
		bindingView();
		bindingClick();
		initData();
		startReceiver();
	}

	private void initData() {
		data = getIntent().getStringExtra("data_car");
		if (!TextUtils.isEmpty(data)) {
			Gson gson = new Gson();
			// With no "data_car" extra, cb stays null and the search button does nothing, because
			// its click handler returns when cb is null.
			cb = gson.fromJson(data, CarInfo.class);
			// The license number is split, so a seven-character plate gives one character to
			// TextView07 and six to edt_cphm, and both are disabled so the plate can't be edited;
			// an empty license number would throw at substring(0, 1).
			TextView07.setText(cb.getLicenseNumber().substring(0, 1));
			TextView07.setEnabled(false);
			edt_cphm.setText(cb.getLicenseNumber().substring(1, cb
					.getLicenseNumber().length()));
			edt_cphm.setEnabled(false);
			edt_cph.setText(cb.getVehicleFrameNO());
			edt_cx.setText(cb.getVehicleType());
			tv_hplx.setText(cb.getVehicleType());
		}

	}

	private void bindingView() {
		rl_hplx = (RelativeLayout) this.findViewById(R.id.rl_hplx);
		tv_hplx = (TextView) findViewById(R.id.tv_hplx);
		btn_search = (Button) this.findViewById(R.id.btn_search);
		edt_cphm = (EditText) this.findViewById(R.id.edt_cphm);
		edt_cph = (EditText) this.findViewById(R.id.edt_cph);
		edt_cx = (EditText) this.findViewById(R.id.edt_cx);
		edt_bz = (EditText) this.findViewById(R.id.edt_bz);
		imageView1 = (ImageView) this.findViewById(R.id.imageView1);
		TextView07 = (TextView) this.findViewById(R.id.TextView07);

		progressBar1 = (ProgressBar) this.findViewById(R.id.pb1);
		progressBar1.setVisibility(View.GONE);
		
	}

	private void bindingClick() {
		rl_hplx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(CAR_TYPE_ARRAY);

			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (cb == null)
					return;
				// Rejoins the fixed prefix with the upper-cased remainder, undoing the split made
				// in initData.
				cb.setLicenseNumber(TextView07.getText().toString()
						+ edt_cphm.getText().toString().toUpperCase(Locale.getDefault()));
				cb.setVehicleFrameNO(edt_cph.getText().toString()
						.toUpperCase(Locale.getDefault()));
				cb.setVehicleType(edt_cx.getText().toString());
				cb.setVehicleType(tv_hplx.getText().toString());

				if (isValidateInfo(cb)) {
					// Only a logged-in user gets the member id from the cached login result;
					// otherwise a toast is shown and nothing is sent.
					if (MyApplication.getInstance().isLoginSuccess()) {
						cb.setMemberId(MyApplication.getInstance()
								.getCacheBean().getLoginResult()
								.getMemberResult().getUserId());
						// The request is sent only from the dialog's onFinished callback, so
						// nothing leaves the device until the user confirms.
						MTool.showAlertDialog(ViolationEditActivity.this,"温馨提示",
								"请仔细核对你的车辆信息，确定保存吗？",new RespCallback() {
									@Override
									public void onFinished(Object object) {
										alterCarInfoById(cb);
									}
								});
					} else {
						toastShort(getString(R.string.un_login));
					}
				}
			}
		});
		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * Checks the fields in a fixed order and stops at the first empty one with a toast naming it,
	 * so only one problem is reported per click. The cb argument is only checked for null, and any
	 * exception ends in a generic toast and false.
	 */
	private boolean isValidateInfo(CarInfo cb) {
		if (cb == null)
			return false;

		try {
			if (TextUtils.isEmpty(edt_cphm.getText())) {
				Toast.makeText(this, "请输入车牌号", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				// This upper-casing runs after cb was already filled, so it only changes the text
				// shown in the field.
				edt_cphm.setText(edt_cphm.getText().toString().toUpperCase());
			}
			if (TextUtils.isEmpty(edt_cph.getText())) {
				Toast.makeText(this, "请输入车架号", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				edt_cph.setText(edt_cph.getText().toString().toUpperCase());
			}
			if (TextUtils.isEmpty(tv_hplx.getText().toString())) {
				Toast.makeText(this, "请选择号牌类型", Toast.LENGTH_SHORT).show();
				return false;
			}

			if (TextUtils.isEmpty(edt_cx.getText().toString())) {
				Toast.makeText(this, "请输入车型", Toast.LENGTH_SHORT).show();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请确认您的信息", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/* 根据id 修改车辆信息 */
	private void alterCarInfoById(final CarInfo carInfo) {
		// The send happens in preProccessDone, which runs only after
		// NotificationService.preProccess finishes its checks; the reply arrives later as a
		// broadcast handled by BaseReceiver.
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				// Serialised in two layers: the CarInfo JSON becomes the svcCont string of a
				// CommPacket, which is itself serialised and sent under the method name
				// AlterCarInfoById.
				String jsonStringCarInfo = new Gson().toJson(carInfo);
				CommPacket aCommPacket = new CommPacket();
				aCommPacket.setSvcCont(jsonStringCarInfo);
				String jsonString = new Gson().toJson(aCommPacket);
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "AlterCarInfoById");
			}
			@Override
			public void preProccessFailed(int failType) {
				// Fail type 101 shows the network_conn_failed message and 102 the
				// xmpp_login_failed message; any other value shows nothing.
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/**
	 * Picking an entry writes its text to tv_hplx, which isValidateInfo requires to be non-empty
	 * and the click handler stores as the vehicle type.
	 */
	private void showDialog(final String[] items) {
		new AlertDialog.Builder(this).setTitle("号牌类型").setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							tv_hplx.setText("小型汽车");
							break;
						case 1:
							tv_hplx.setText("大型汽车");
							break;
						case 2:
							tv_hplx.setText("挂车");
							break;
						default:
							break;
						}
					}
				}).show();
	}

	/* 广播操作集合 */
	private void startReceiver() {
		try {
			// The null check keeps a second call from registering another receiver; a failed
			// registration is only logged.
			if (receiver == null) {
				IntentFilter localIntentFilter = new IntentFilter();
				localIntentFilter.addAction("com.minelin.cfb.ALTERCARINFOBYID_BACK_ACTION");
				receiver = new BaseReceiver();
				registerReceiver(receiver, localIntentFilter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void stopReceiver() {
		// Pairs with startReceiver so the receiver is unregistered when the activity is destroyed.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	@Override
	public void onDestroy() {
		stopReceiver();
		super.onDestroy();
	}

	/* 接收广播 */
	public class BaseReceiver extends BroadcastReceiver {
		/**
		 * Replaced with a new instance on every broadcast in onReceive.
		 */
		private Gson gson = null;
		@Override
		public void onReceive(Context context, Intent intent) {
			gson=new Gson();
			if (intent.getAction().equals(
					"com.minelin.cfb.ALTERCARINFOBYID_BACK_ACTION")) {
				// Only ResultCode "1" goes on to parse the response, and the screen closes only
				// when the packet's isSuccess is also "1".
				String code =intent.getStringExtra("ResultCode"); 
				if ("1".equals(code)) {
					String responseString = intent.getStringExtra("ALTERCARINFOBYID_RESPONSE_MODEL");
					CommPacket commPacket = gson.fromJson(responseString,CommPacket.class);
					if ("1".equals(commPacket.getIsSuccess())) {
						// The toast uses the application context, so it still shows after finish()
						// has ended this activity.
						finish();
						Toast.makeText(getApplicationContext(), "保存成功",Toast.LENGTH_SHORT).show();
					}else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}
			} 
		}
	}
}
