/*
 * Shows the evaluations of the shop passed in the intent_obj_ReadcComments extra. onCreate
 * registers MyReceiver for Get_Storeeval_BACK_ACTION first. It then calls XMPPManager.getStoreeval
 * once NotificationService.preProccess reports the connection ready. The reply broadcast carries
 * the evaluation list, which fills the ListView through ShopDetailsAdapter. Without a shop id, the
 * activity shows a toast and finishes without sending any request.
 */
package com.minelin.cfb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.honor.cy.bean.EvaluationBean;
import cn.com.honor.cy.bean.ShopBean;

import com.minelin.cfb.R;
import com.minelin.cfb.adapter.ShopDetailsAdapter;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;

import java.util.List;

public class ReadcCommentsActivity extends BaseFlingRightActivity {
	private ShopBean intentShopBean;
	ListView lv;
	private MyReceiver receiver = null;
	private ShopDetailsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readc_comments_activity);
		lv = (ListView) findViewById(R.id.ll);
		// Registered before the request below so the reply broadcast has a receiver.
		startReceiver();
		intentShopBean = (ShopBean) getIntent().getSerializableExtra(
				"intent_obj_ReadcComments");
		// The request is sent only if the shop object exists and has a non-empty shop id; both
		// branches set the same title.
		if (intentShopBean != null
				&& !TextUtils.isEmpty(intentShopBean.getShopId())) {
			getSupportActionBar().setTitle("商店评价");
			getStoreeval(intentShopBean);
		} else {
			getSupportActionBar().setTitle("商店评价");
			toastShort("暂无介绍");
			finish();
		}
	}
	/**
	 * No login check is made here, unlike the payment screen. The request carries the token from
	 * XMPPManager.getToken, and failure codes 101 and 102 each show a toast.
	 */
	private void getStoreeval(final ShopBean bean) {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager()
						.getStoreeval(bean, XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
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

				default:
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(ReadcCommentsActivity.this,
				mPreProccessListener);
	}
	
	protected void startReceiver() {
		if (receiver == null) {
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter
					.addAction("com.minelin.cfb.Get_Storeeval_BACK_ACTION");
			receiver = new MyReceiver();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(receiver, localIntentFilter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				// Below API 33, the receiver is registered with neither a flag nor a permission.
				registerReceiver(receiver, localIntentFilter);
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
			try {
				if ("com.minelin.cfb.Get_Storeeval_BACK_ACTION".equals(intent
						.getAction())) {
					String code = intent.getStringExtra("ResultCode");
					// The list is used only when ResultCode is "1" and the extra is present. An
					// empty list leaves the ListView as it is.
					if (("1").equals(code)
							&& intent
									.getSerializableExtra("Get_Storeeval_RESPONSE_MODEL") != null) {
						@SuppressWarnings("unchecked")
						List<EvaluationBean> model = (List<EvaluationBean>) intent
								.getSerializableExtra("Get_Storeeval_RESPONSE_MODEL");
						if (model != null && model.size() > 0) {
							adapter = new ShopDetailsAdapter(
									ReadcCommentsActivity.this, model);
							lv.setAdapter(adapter);
							MTool.setListViewHeightBasedOnChildren(lv);
							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
								}
							});
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					} else {
						toastShort(getString(R.string.server_response_error));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
