/*
 * Shows a bound vehicle's plate and mobile number, taken from a CarInfo intent extra, and lets the
 * user change the mobile number and save it through the XMPP service. onCreate binds the views,
 * copies the intent data into a CardBean, wires the save button and registers a receiver for the
 * reply. A save click runs NotificationService.preProccess, and its done callback sends the bean
 * as JSON under the "UpdateCzzs" request name. The reply comes back as a broadcast to
 * BaseReceiver, which on success updates the cached card list, returns RESULT_OK and finishes.
 * loadingView stays visible from the click until a failure callback or the reply hides it.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CardBean;
import cn.dorbebex.cy.bean.entity.CarInfo;

import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.minelin.cfb.R;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.util.List;

/**
 *  绑定车牌，编辑绑定车牌信息页
 * */
public class EditBindCarInfoActivity extends BaseFlingRightActivity {

	public static final String tag = EditBindCarInfoActivity.class.getSimpleName();

	private TextView serviceNumber;
	private TextView number;
	private EditText editText1;
	private View saveView;
	/**
	 * Built once in bindIntentData with flag "1" and the car's id, plate and mobile; the save
	 * click replaces only the mobile before the bean is serialized.
	 */
	private CardBean mCardBean = null;
	private View loadingView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zedit_bind_car_info);
		getSupportActionBar().setTitle("挪车服务");
		// The activity joins the application-wide set only when that set already exists.
		if (MyApplication.setActivities  != null) {
			MyApplication.setActivities.add(this);
		}

		// bindViews must run first, because bindIntentData writes into number, serviceNumber and
		// editText1.
		bindViews();
		bindIntentData();
		bindListeners();
		startReceiver();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (i == android.R.id.home){
			finish();
			overridePendingTransition(R.anim.translate_from_right_to_left_a,
					R.anim.translate_from_right_to_left_b);
             return true;
		} else if (i == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void bindViews() {
		editText1 = (EditText) findViewById(R.id.redirection_number);
		serviceNumber = (TextView) findViewById(R.id.service_number);
		number = (TextView) findViewById(R.id.car_number);
		saveView = findViewById(R.id.save);
		loadingView = findViewById(R.id.loading_view);
		// Hidden until a save request is in flight.
		loadingView.setVisibility(View.GONE);
	}

	private void bindIntentData() {
		// Expects the car as a serialized CarInfo under "object"; without it the fields stay empty
		// and mCardBean stays null.
		CarInfo aCarInfo = (CarInfo) getIntent().getSerializableExtra("object");

		if (aCarInfo != null) {
			try {
				mCardBean = new CardBean();
				mCardBean.setFlag("1");
				mCardBean.setId(aCarInfo.getId());
				mCardBean.setCphm(aCarInfo.getLicenseNumber());
				number.setText("" + mCardBean.getCphm());
				// The service number is fixed text, not read from CarInfo.
				serviceNumber.setText("118114/116114");
				mCardBean.setMobile(aCarInfo.getMobile());
				editText1.setText(mCardBean.getMobile());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void bindListeners() {
		saveView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                // Accepts exactly 11 characters, so empty or 10-character input only shows a toast
                // and nothing is sent; the characters themselves are not checked.
                if (TextUtils.isEmpty(editText1.getText().toString()) || editText1.getText().toString().length() != 11){
                    toastShort("请输入正确的号码");
                }else {

                    // Shown before the request starts; preProccessFailed or the broadcast reply
                    // hides it again.
                    loadingView.setVisibility(View.VISIBLE);

                    if (mCardBean != null) {
                        mCardBean.setMobile(editText1.getText().toString());
                    }
                    // 关闭键盘
                    MTool.closeKeyboard(getApplicationContext(), editText1.getWindowToken());

                    // preProccess reports either a failure code or done. 101 and 102 show the
                    // network and XMPP login messages, and any other code shows no toast but still
                    // hides the overlay.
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
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void preProccessDone() {
                            try {
                                Gson gson = new Gson();
                                // Gson serializes the whole CardBean, so its field names become
                                // the request's JSON keys.
                                String requestString = gson.toJson(mCardBean);

                                // The result does not come back here; it arrives later as the
                                // UpdateCzzs broadcast. An exception is only printed and leaves
                                // the overlay showing.
                                NotificationService.getmXMPPManager().requestServerData(requestString, "UpdateCzzs");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    };
                    mPreProccessListener.requestType = 0;
                    NotificationService.preProccess(EditBindCarInfoActivity.this,
                            mPreProccessListener);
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
		// Closes the keyboard whenever the screen is left.
		MTool.closeKeyboard(this, editText1.getWindowToken());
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
		// The receiver stays registered from onCreate until onDestroy, so a reply that arrives
		// while the activity is paused is still handled.
		stopReceiver();
		super.onDestroy();
	}

	private BaseReceiver receiver = null;

	private void startReceiver() {
		if (receiver == null) {
			// The action must match the one broadcast for the UpdateCzzs reply.
			IntentFilter intentFilter = new IntentFilter("com.minelin.cfb.UpdateCzzs.back.action");
			receiver = new BaseReceiver();
			registerReceiver(receiver, intentFilter);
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

			if (intent.getAction().equals("com.minelin.cfb.UpdateCzzs.back.action")) {
				String resultCode = intent.getStringExtra("ResultCode");
				try {

					// A ResultCode of "1" means the save succeeded.
					if("1".equals(resultCode)) {
						Toast.makeText(EditBindCarInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();

						// Only when logged in, the cached login result is updated so other screens
						// see the new mobile. Cards are matched by plate number, and only the
						// first match is changed.
						if (MyApplication.getInstance().isLoginSuccess()) {
							List<CardBean> listCardBeans = null;
							if ((listCardBeans = MyApplication.getInstance().
									getCacheBean().getLoginResult().getCardlist()) != null && listCardBeans.size() > 0) {
								for (int i = 0; i < listCardBeans.size(); i++) {

									String cphm = mCardBean.getCphm();

									if (cphm.equals(listCardBeans.get(i).getCphm())) {
										MyApplication.getInstance().
												getCacheBean().getLoginResult().getCardlist().get(i).setMobile(editText1.getText().toString());
										break;
									}

								}
							}
						}

						// An empty RESULT_OK intent tells the caller the save went through.
						EditBindCarInfoActivity.this.setResult(RESULT_OK, new Intent());
						finish();
						overridePendingTransition(R.anim.translate_from_right_to_left_a,
								R.anim.translate_from_right_to_left_b);
					}else if("SERVER_RESPONSE_ERROR".equals(resultCode)){
						if(loadingView != null){
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), R.string.server_response_error, Toast.LENGTH_SHORT).show();
					}
					// Runs after every branch that does not throw; after a success the activity is
					// already finishing.
					loadingView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}
}
