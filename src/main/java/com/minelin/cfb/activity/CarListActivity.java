/*
 * Shows the logged-in member's cars in a list and lets the user edit, delete or add one. Each
 * onStart registers a broadcast receiver and sends a query through the XMPP manager. Replies come
 * back later as broadcasts; the inner receiver parses them with Gson and binds a new adapter. A
 * delete sends a remove request, and its success broadcast starts a fresh query, so the list is
 * always reloaded from the server rather than edited in place.
 */
package com.minelin.cfb.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.entity.CarInfo;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.adapter.CarListAdapter;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.util.ArrayList;
import java.util.List;

public class CarListActivity extends BaseFlingRightActivity {
	private ListView listView;
	private CarListAdapter adapter;
	List<CarInfo> listCarInfo;
	/**
	 * Stays null until startReceiver first runs; after that it is non-null, so the guard there
	 * registers it only once across repeated onStart calls.
	 */
	private BaseReceiver receiver = null;
	private TextView tv_no_data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_list_activity);
		bindView();
		bindListener();
	}

	/**
	 * 初始化view
	 */
	private void bindView() {
		listView = (ListView) findViewById(R.id.list);
		listCarInfo = new ArrayList<CarInfo>();
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
	}

	/**
	 * 监听
	 */
	private void bindListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The callback's result string picks the action: "0" opens the editor with the
				// tapped car, "1" asks to confirm deletion, and any other result does nothing.
				MTool.showEditorCarlistDialog(CarListActivity.this, new RespCallback() {
					@Override
					public void onFinished(Object object) {
						if ("0".equals(object.toString())) {
							Intent i = new Intent(CarListActivity.this, CarInfoEditActivity.class);
							// The adapter exists only after a successful, non-empty query has
							// bound it, so item clicks depend on that reply having arrived.
							i.putExtra("aCar", adapter.getItem(position));
							startActivity(i);
						} else if ("1".equals(object.toString())) {
							new AlertDialog.Builder(CarListActivity.this).setTitle("温馨提示").setIcon(android.R.drawable.ic_dialog_info).setMessage("您确定删除已经添加的车辆信息吗").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The payment check runs only after the user confirms. A car
									// whose payment is "1" is refused with a toast instead of
									// being removed.
									if ("1".equals(adapter.getItem(position).getPayment())) {
										Toast.makeText(CarListActivity.this, "改车辆是已付费，无法删除", Toast.LENGTH_SHORT).show();
									} else {
										removeCarInfoById(adapter.getItem(position).getId());
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).create().show();
						}
					}
				});
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// Id 4 is the value onOptionsItemSelected matches. That path opens the editor without the
		// "aCar" extra, unlike the edit path in the item click.
		menu.add(0, 4, 0, "添加").setIcon(R.drawable.jiahao).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case 4:
			Intent i = new Intent(this, CarInfoEditActivity.class);
			startActivity(i);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		startReceiver();

		// Querying on every start reloads the list when the user comes back from the editor. The
		// receiver is started just before, so the reply broadcast has a listener.
		queryCarInfoList();
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy");
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * 查询车辆信息列表
	 */
	private void queryCarInfoList() {
		// On success the packet is built and sent; failure codes 101 and 102 show a toast, and any
		// other code is ignored without feedback.
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				CommPacket aCommPacket = new CommPacket();
				aCommPacket.setPageSize("0");
				CarInfo aCarInfo = new CarInfo();
				// This chain needs the cached login result and member result to be present; the
				// member id is the only field set on this CarInfo.
				aCarInfo.setMemberId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());

				String jsonStringCarInfo = new Gson().toJson(aCarInfo);

				// The car is serialized to JSON and stored as a string inside the packet, which is
				// then serialized again, so the content is encoded twice; the receiver mirrors
				// this by parsing getSvcCont on its own.
				aCommPacket.setSvcCont(jsonStringCarInfo);

				String jsonString = new Gson().toJson(aCommPacket);
				NotificationService.getmXMPPManager().requestServerData(jsonString, "QueryCarInfoList");

			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/**
	 * 删除车辆信息
	 */
	private void removeCarInfoById(final String carid) {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {

				// Same double-encoded packet as the query, but the CarInfo carries both the member
				// id and the car id to remove.
				CarInfo aCarInfo = new CarInfo();
				aCarInfo.setMemberId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
				aCarInfo.setId(carid);
				String jsonStringCarInfo = new Gson().toJson(aCarInfo);
				CommPacket aCommPacket = new CommPacket();
				aCommPacket.setSvcCont(jsonStringCarInfo);
				String jsonString = new Gson().toJson(aCommPacket);
				NotificationService.getmXMPPManager().requestServerData(jsonString, "RemoveCarInfoById");

			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/**
	 * 注册广播接收者
	 */
	private void startReceiver() {
		if (receiver == null) {
			// One filter holds both reply actions, so a single receiver handles query and delete
			// replies and tells them apart by action.
			IntentFilter localIntentFilter = new IntentFilter("com.minelin.cfb.QUERYCARINFOLIST_BACK_ACTION");
			localIntentFilter.addAction("com.minelin.cfb.REMOVECARINFOBYID_BACK_ACTION");
			receiver = new BaseReceiver();
			registerReceiver(receiver, localIntentFilter);
		}
	}

	/**
	 * 取消接收者
	 */
	private void stopReceiver() {
		if (receiver != null) {
			// Registered in onStart but unregistered only here in onDestroy.
			unregisterReceiver(receiver);
		}
	}

	/**
	 * 自定义广播接受者
	 */
	public class BaseReceiver extends BroadcastReceiver {
		private Gson gson = null;

		@Override
		public void onReceive(Context arg0, Intent intent) {
			gson = new Gson();

			// Both action checks are separate ifs rather than else-if; each intent has one action,
			// so at most one branch runs.
			if (intent.getAction().equals("com.minelin.cfb.QUERYCARINFOLIST_BACK_ACTION")) {// 查询车辆信息列表返回
				// Any parse error or null field is printed and swallowed, leaving the currently
				// shown list unchanged.
				try {
					String code = intent.getStringExtra("ResultCode");
					// "1" means a response model is attached. "SERVER_RESPONSE_ERROR" shows a
					// toast, and any other code is dropped silently.
					if ("1".equals(code)) {
						String responseString = intent.getStringExtra("QUERYCARINFOLIST_RESPONSE_MODEL");
						CommPacket commPacket = gson.fromJson(responseString, CommPacket.class);
						if ("1".equals(commPacket.getIsSuccess())) {
							// A TypeToken is needed because List<CarInfo> loses its element type
							// at runtime, and Gson would otherwise not build CarInfo objects.
							List<CarInfo> model = gson.fromJson(commPacket.getSvcCont(), new TypeToken<List<CarInfo>>() {
							}.getType());
							if (model != null && model.size() > 0) {
								// A new adapter replaces the old one on every successful reply
								// instead of updating the existing data.
								adapter = new CarListAdapter(CarListActivity.this, model);
								listView.setAdapter(adapter);
							} else {
								Toast.makeText(getApplicationContext(), "无绑定车辆", Toast.LENGTH_SHORT).show();
								tv_no_data.setVisibility(View.VISIBLE);
								startActivity(new Intent(CarListActivity.this, CarInfoEditActivity.class));
								overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
								finish();
							}
						} else {
							Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
						}

					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (intent.getAction().equals("com.minelin.cfb.REMOVECARINFOBYID_BACK_ACTION")) {// 删除车辆信息返回
				try {
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						String responseString = intent.getStringExtra("REMOVECARINFOBYID_RESPONSE_MODEL");
						CommPacket commPacket = gson.fromJson(responseString, CommPacket.class);
						if ("1".equals(commPacket.getIsSuccess())) {
							// After a successful delete, the whole list is queried again. If the
							// removed car was the last one, the empty-list branch then opens the
							// editor.
							queryCarInfoList();
						} else {
							Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
						}

					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
