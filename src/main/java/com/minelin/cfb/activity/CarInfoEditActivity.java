/*
 * Shows a form for adding a new car record or editing an existing one, covering plate, frame
 * number, vehicle type and driving licence fields. In edit mode the record is loaded from the
 * server by id. The plate prefix is picked from a popup list that is also fetched from the server.
 * Saving checks the form, asks for confirmation, then sends an add or alter request through the
 * XMPP manager. Every request runs inside a PreProccessListener callback, and every reply comes
 * back later as a broadcast handled by MyReceiver, which updates the views and the shared adapter.
 */
package com.minelin.cfb.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.entity.CarInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.violation.ViolationEditActivity;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.util.List;
import java.util.Locale;

/**
 * 车辆信息编辑
 */
public class CarInfoEditActivity extends BaseFlingRightActivity {

	private EditText cphm, cjh;
	private Button mBtn;
	private EditText jszhm, jszdabh;// 驾驶证号码、驾驶证档案编号
	private ListView popListView1;
	private PopupWindow mPopWindow = null;
	private View popLoadingView;
	private TextView address;
	private View loadingView;
	private MyAdapter adapter;
	private EditText cx;// 车型
	private EditText jszlx;// 驾驶证类型
	/**
	 * Set to "1" only in bindViews when a car was passed in; the save handler reads it to choose
	 * between the AddCarInfo and AlterCarInfoById requests.
	 */
	private String isAddOrChange = "0";// 是添加还是修改 1修改 0添加
	/**
	 * Car passed through the "aCar" extra; its id is used both for the initial QueryCarInfoById
	 * request and for the later alter request.
	 */
	CarInfo cb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("车辆信息");
		setContentView(R.layout.car_info_edit);

		// The receiver is registered before bindViews because bindViews may already send
		// QueryCarInfoById, and its reply is only seen as a broadcast.
		startReceiver();

		bindViews();
		bindListeners();

	}

	/**
	 * Looks up the form views, then fills them from the launching intent; in edit mode the server
	 * reply later overwrites these values.
	 */
	private void bindViews() {
		cphm = (EditText) findViewById(R.id.cphm);
		cjh = (EditText) findViewById(R.id.cjhm);
		jszhm = (EditText) findViewById(R.id.jszhm);
		jszdabh = (EditText) findViewById(R.id.jszdabh);
		jszlx = (EditText) findViewById(R.id.jszlx);
		cx = (EditText) findViewById(R.id.cx);
		mBtn = (Button) findViewById(R.id.mbtn);
		loadingView = findViewById(R.id.loading_view);
		address = (TextView) findViewById(R.id.TextView07);

		Intent intent = getIntent();

		if (intent.getSerializableExtra("aCar") != null) {
			cb = (CarInfo) intent.getSerializableExtra("aCar");
		}

		// A non-null car switches the form to edit mode and asks the server for its full record;
		// the fields are filled asynchronously by MyReceiver.
		if (cb != null) {
			isAddOrChange = "1";
			queryCarInfoById(cb.getId());
		}

		// Plate, city prefix, frame number and type extras are applied only when the plate extra
		// is non-empty; the city goes into the prefix view, not the plate field.
		if (!TextUtils.isEmpty(intent.getStringExtra("cphm"))) {
			cphm.setText(intent.getStringExtra("cphm"));
			address.setText(intent.getStringExtra("city"));
			cjh.setText(intent.getStringExtra("cjh"));
			cx.setText(intent.getStringExtra("cx"));
		}

		// Licence number and file number extras are likewise applied only when the licence number
		// extra is non-empty.
		if (!TextUtils.isEmpty(intent.getStringExtra("jszhm"))) {
			jszhm.setText(intent.getStringExtra("jszhm"));
			jszdabh.setText(intent.getStringExtra("jszdabh"));
		}
	}

	/**
	 * Licence class codes offered by showSelectDialog when flag is 2.
	 */
	public static final String[] DIRVER_CARD_TYPE_ARRAY = { "A1", "A2", "A3",
			"B1", "B2", "C1", "C2", "C3", "C4", "D", "E", "F", "M", "N", "P" };

	/**
	 * 选择对话框，flag 为 1 时填写车型，为 2 时填写驾驶证类型
	 */
	private void showSelectDialog(final int flag, String title,
			final String[] arg) {

		// The tapped index `which` indexes straight back into arg, so the array shown and the
		// array read must be the same; a flag other than 1 or 2 ignores the pick.
		new AlertDialog.Builder(CarInfoEditActivity.this).setTitle(title)
				.setItems(arg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						if (flag == 1) {
							cx.setText(arg[which]);
						}
						if (flag == 2) {
							jszlx.setText(arg[which]);
						}
					}
				}).show();

	}

	// 点击事件
	private void bindListeners() {

		// 车辆类型
		cx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The vehicle type choices come from ViolationEditActivity.CAR_TYPE_ARRAY, so both
				// screens share one list.
				showSelectDialog(1, "选择车辆类型", ViolationEditActivity.CAR_TYPE_ARRAY);
			}
		});
		cx.setLongClickable(false);

		// 驾驶证类型
		jszlx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectDialog(2, "选择驾驶证类型", DIRVER_CARD_TYPE_ARRAY);
			}
		});
		jszlx.setLongClickable(false);

		// 拼车牌第一位文字
		address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is sent and the popup is opened at once with the current adapter,
				// which is still null on the first tap; the list fills in when the
				// QUERYCITYFIRSTCHAR reply sets a new adapter on popListView1.
				QueryCityFirstChar();
				showPopupWindow1();
			}
		});
		address.setLongClickable(false);

		// 确认保存车辆信息
		mBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The keyboard is closed using loadingView's window token, since any view in the
				// window will do.
				MTool.closeKeyboard(CarInfoEditActivity.this,
						loadingView.getWindowToken());

				final CarInfo carInfo = new CarInfo();

				// The plate is the prefix text followed by the upper-cased plate field; for
				// example, prefix "粤" and plate "b12345" become "粤B12345".
				carInfo.setLicenseNumber(address.getText().toString()
						+ cphm.getText()
								.toString()
								.toUpperCase(Locale.getDefault()));
				carInfo.setVehicleFrameNO(cjh
						.getText()
						.toString()
						.toUpperCase(Locale.getDefault()));
				carInfo.setVehicleType(cx.getText().toString());
				carInfo.setDrivingLicenceNumber(jszhm.getText().toString());
				carInfo.setFileNumber(jszdabh.getText().toString());
				carInfo.setDrivingLicence(jszlx.getText().toString());

				// 验证车辆信息
				if (isValidateInfo(carInfo)) {

					if (MyApplication.getInstance().isLoginSuccess()) {

						// The member id comes from the cached login result, which is only read
						// after isLoginSuccess returns true.
						carInfo.setMemberId(MyApplication.getInstance()
								.getCacheBean().getLoginResult()
								.getMemberResult().getUserId());

						MTool.showAlertDialog(
								CarInfoEditActivity.this,
								"温馨提示",
								"请仔细核对你的车辆信息，确定保存吗？",
								new RespCallback() {

									@Override
									public void onFinished(Object object) {

										// In edit mode the request is sent only while cb is
										// non-null, because its id is needed; otherwise confirming
										// sends nothing.
										if ("0".equals(isAddOrChange)) {
											AddCarInfo(carInfo);
										} else if ("1".equals(isAddOrChange)
												&& cb != null) {
											alterCarInfoById(carInfo, cb.getId());
										}

									}
								});
					} else {
						// 未登陆
						toastShort(getString(R.string.un_login));
					}
				}
			}
		});

	}

	private void showPopupWindow1() {
		try {
			View view = LayoutInflater.from(this).inflate(
					R.layout.pop_window_type, null);
			// The popup is as wide as the prefix view so the drop-down lines up under it; it is
			// created non-focusable and made focusable below.
			mPopWindow = new PopupWindow(view, address.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popListView1 = (ListView) view.findViewById(R.id.list_view);
			popLoadingView = view.findViewById(R.id.loading_view);
			popLoadingView.setVisibility(View.GONE);
			// A background drawable is set because PopupWindow relies on one to handle
			// outside-touch dismissal on older platform versions.
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置允许在外点击消失
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);

			mPopWindow.showAsDropDown(address);

			// adapter may still be null here; the receiver replaces it once the city list arrives.
			popListView1.setAdapter(adapter);

			// 列表项被选的事件响应
			popListView1
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (mPopWindow != null) {
								mPopWindow.dismiss();
							}
							// Whatever row is picked, its string becomes the prefix text, and the
							// popup is dismissed first.
							switch (position) {
							case 0:
								address.setText(adapter.getItem(position)
										.toString());
								break;
							default:
								address.setText(adapter.getItem(position)
										.toString());
								break;
							}
						}
					});

		} catch (Exception e) {
			// Any failure while building the popup is only printed, and no popup appears.
			e.printStackTrace();
		}
	}

	/**
	 * 验证车辆信息
	 */
	private boolean isValidateInfo(CarInfo carInfo) {

		// Stays false until every check passes. Each failing check shows its own toast and returns
		// at once, so the check order decides which message the user sees first. A null carInfo
		// returns false with no toast.
		boolean keepWorking = false;
		if (carInfo != null) {

			try {

				if (TextUtils.isEmpty(cphm.getText())) {
					Toast.makeText(CarInfoEditActivity.this, "请输入车牌号", 0)
							.show();
					return keepWorking;
				} else {
					// Upper-cases the field in place for display only, because carInfo was already
					// built from the earlier text.
					cphm.setText(cphm.getText().toString().toUpperCase());
				}

				if (TextUtils.isEmpty(cjh.getText())) {
					Toast.makeText(CarInfoEditActivity.this, "请输入车架号", 0)
							.show();
					return keepWorking;
				} else {
					cjh.setText(cjh.getText().toString().toUpperCase());
				}

				if (TextUtils.isEmpty(cx.getText().toString())) {
					Toast.makeText(CarInfoEditActivity.this, "请选择车型", 0).show();
					return keepWorking;
				}

				if (TextUtils.isEmpty(jszhm.getText().toString())) {
					Toast.makeText(CarInfoEditActivity.this, "请输入驾驶证号码", 0)
							.show();
					return keepWorking;
				}

				if (TextUtils.isEmpty(jszdabh.getText().toString())) {
					Toast.makeText(CarInfoEditActivity.this, "请输入驾驶证档案编号", 0)
							.show();
					return keepWorking;
				}

				if (TextUtils.isEmpty(jszlx.getText().toString())) {
					Toast.makeText(CarInfoEditActivity.this, "请选择驾驶证类型", 0)
							.show();
					return keepWorking;
				}

				// Reached only when all six fields are non-empty.
				keepWorking = true;

			} catch (Exception e) {
				e.printStackTrace();
				// Any unexpected exception during the checks counts as a failed validation, with a
				// generic toast.
				Toast.makeText(CarInfoEditActivity.this, "请确认您的信息", 0).show();
				return keepWorking;
			}
		}
		return keepWorking;
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		// Closes the keyboard when the screen loses focus so it does not stay over the next
		// screen.
		MTool.closeKeyboard(CarInfoEditActivity.this,
				loadingView.getWindowToken());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Unregisters the receiver registered in onCreate so no reply reaches a destroyed
		// activity.
		stopReceiver();
		super.onDestroy();
	}

	// 获取归属城市
	private void QueryCityFirstChar() {

		// The request body is an empty CommPacket; only the request name "QueryCityFirstChar"
		// tells the server what is wanted.
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {

				CommPacket aCommPacket = new CommPacket();

				Gson gson = new Gson();
				String jsonString = gson.toJson(aCommPacket);

				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "QueryCityFirstChar");

			}

			@Override
			public void preProccessFailed(int failType) {

				switch (failType) {
				case 101: // 网络连接失败!
					Toast.makeText(getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102: // 服务器连接失败!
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
		// Nothing is sent unless preProccessDone runs, because the request is built only inside
		// that callback.
		NotificationService.preProccess(CarInfoEditActivity.this,
				mPreProccessListener);
	}

	/** 新增车辆信息 **/
	private void AddCarInfo(final CarInfo carInfo) {

		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {

				Gson gson = new Gson();
				// The car is serialized to a JSON string and stored as svcCont, then the whole
				// packet is serialized again, so svcCont travels as an escaped JSON string. The
				// reply is handled in MyReceiver under ADDCARINFO_BACK_ACTION.
				String jsonStringCarInfo = gson.toJson(carInfo);

				CommPacket aCommPacket = new CommPacket();
				aCommPacket.setSvcCont(jsonStringCarInfo);

				String jsonString = gson.toJson(aCommPacket);

				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "AddCarInfo");

			}

			@Override
			public void preProccessFailed(int failType) {

				switch (failType) {
				case 101: // 网络连接失败!
					Toast.makeText(getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102: // 服务器连接失败!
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
		NotificationService.preProccess(CarInfoEditActivity.this,
				mPreProccessListener);
	}

	/** 修改车辆信息 **/
	private void alterCarInfoById(final CarInfo carInfo, final String id) {

		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {

				// The id is written onto the same carInfo object built in the save handler, so the
				// server can tell which record to change.
				carInfo.setId(id);
				Gson gson = new Gson();
				String jsonStringCarInfo = gson.toJson(carInfo);

				CommPacket aCommPacket = new CommPacket();
				aCommPacket.setSvcCont(jsonStringCarInfo);

				String jsonString = gson.toJson(aCommPacket);

				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "AlterCarInfoById");

			}

			@Override
			public void preProccessFailed(int failType) {

				switch (failType) {
				case 101: // 网络连接失败!
					Toast.makeText(getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102: // 服务器连接失败!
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
		NotificationService.preProccess(CarInfoEditActivity.this,
				mPreProccessListener);
	}

	// 通过id查询车辆
	private void queryCarInfoById(final String id) {

		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {

				CommPacket aCommPacket = new CommPacket();
				CarInfo aCarInfo = new CarInfo();

				// The lookup sends both the car id and the current member id read from the cached
				// login result; the reply is handled under QUERYCARINFOBYID_BACK_ACTION.
				aCarInfo.setId(id);
				aCarInfo.setMemberId(MyApplication.getInstance().getCacheBean()
						.getLoginResult().getMemberResult().getUserId());

				Gson gson = new Gson();
				String jsonStringCarInfo = gson.toJson(aCarInfo);

				aCommPacket.setSvcCont(jsonStringCarInfo);
				String jsonString = gson.toJson(aCommPacket);

				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "QueryCarInfoById");

			}

			@Override
			public void preProccessFailed(int failType) {

				switch (failType) {
				case 101: // 网络连接失败!
					Toast.makeText(getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102: // 服务器连接失败!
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
		NotificationService.preProccess(CarInfoEditActivity.this,
				mPreProccessListener);
	}

	/**
	 * Backs the prefix popup list with the plain strings from the city reply, reusing row views
	 * through a ViewHolder stored in each view's tag.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<String> list;
		private LayoutInflater Inflater;

		MyAdapter(Context context, List<String> list) {
			this.context = context;
			this.list = list;
			Inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int item) {
			return list.get(item);
		}

		public long getItemId(int id) {
			// The item id is simply the position.
			return id;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {

				// A new row is inflated only when no recycled view is offered; its holder is kept
				// in the tag so later calls skip findViewById.
				convertView = Inflater.inflate(R.layout.popup_item, null);
				holder = new ViewHolder();

				holder.text_item = (TextView) convertView.findViewById(R.id.tv1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String name = list.get(position);
			// 设置对象
			holder.text_item.setText(name.substring(0));

			return convertView;
		}

		class ViewHolder {
			private TextView text_item;
		}
	}

	// ////////////////////////////////////广播接收器///////////////////////////////////////////////
	private MyReceiver receiver = null;

	// 广播接收器
	public class MyReceiver extends BroadcastReceiver {

		/**
		 * Recreated on every onReceive, so no parser state carries over between broadcasts.
		 */
		private Gson gson = null;

		public void onReceive(final Context context, final Intent intent) {
			try {

				gson = new Gson();

				if (intent
						.getAction()
						.equals("com.minelin.cfb.ADDCARINFO_BACK_ACTION")) {

					// Two success levels must both be "1": ResultCode on the intent, then
					// isSuccess inside the decoded packet. A failed inner isSuccess shows nothing.
					String code = intent.getStringExtra("ResultCode");

					if ("1".equals(code)) {
						String responseString = intent
								.getStringExtra("ADDCARINFO_RESPONSE_MODEL");
						CommPacket commPacket = gson.fromJson(
								responseString, CommPacket.class);

						if ("1".equals(commPacket.getIsSuccess())) {

							// The toast uses the application context, so it still shows after
							// finish closes this screen.
							CarInfoEditActivity.this.finish();

							// 提示信息
							Toast.makeText(getApplicationContext(), "保存成功",
									Toast.LENGTH_SHORT).show();

						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}
				
				if (intent
						.getAction()
						.equals("com.minelin.cfb.ALTERCARINFOBYID_BACK_ACTION")) {
					
					String code = intent.getStringExtra("ResultCode");
					
					if ("1".equals(code)) {
						String responseString = intent
								.getStringExtra("ALTERCARINFOBYID_RESPONSE_MODEL");
						CommPacket commPacket = gson.fromJson(
								responseString, CommPacket.class);
						
						if ("1".equals(commPacket.getIsSuccess())) {
							
							CarInfoEditActivity.this.finish();
							
							// 提示信息
							Toast.makeText(getApplicationContext(), "保存成功",
									Toast.LENGTH_SHORT).show();
							
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}

				if (intent.getAction().equals(
						"com.minelin.cfb.QUERYCITYFIRSTCHAR_BACK_ACTION")) {

					String code = intent.getStringExtra("ResultCode");

					if ("1".equals(code)) {
						String responseString = intent
								.getStringExtra("QUERYCITYFIRSTCHAR_RESPONSE_MODEL");
						CommPacket commPacket = gson.fromJson(
								responseString, CommPacket.class);

						if ("1".equals(commPacket.getIsSuccess())) {

							// svcCont holds a JSON array of strings; a null or empty list keeps
							// the previous adapter.
							List<String> name = gson.fromJson(commPacket.getSvcCont(),
									new TypeToken<List<String>>() {}.getType());

							if (name != null && name.size() > 0) {
								adapter = new MyAdapter(
										CarInfoEditActivity.this, name);
								// Relies on showPopupWindow1 having created popListView1; if it
								// has not, the exception is caught below.
								popListView1.setAdapter(adapter);
							}

						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}
				
				
				if (intent.getAction().equals(
						"com.minelin.cfb.QUERYCARINFOBYID_BACK_ACTION")) {

					String code = intent.getStringExtra("ResultCode");

					if ("1".equals(code)) {
						String responseString = intent
								.getStringExtra("QUERYCARINFOBYID_RESPONSE_MODEL");
						CommPacket commPacket = gson.fromJson(
								responseString, CommPacket.class);

						if ("1".equals(commPacket.getIsSuccess())) {

							CarInfo model = gson.fromJson(commPacket.getSvcCont(),
									CarInfo.class);

							if (model != null) {
								
								// The stored plate is split back into its first character for the
								// prefix view and the rest for the plate field; for example,
								// "粤B12345" gives "粤" and "B12345". Both views are then disabled,
								// so the plate cannot change in edit mode. An empty plate throws,
								// and the catch below handles it.
								address.setText(model.getLicenseNumber().substring(0, 1));
								address.setEnabled(false);
								
								cphm.setText(model.getLicenseNumber().substring(1, model.getLicenseNumber().length()));
								cphm.setEnabled(false);
								
								cjh.setText(model.getVehicleFrameNO());
								cx.setText(model.getVehicleType());
								jszhm.setText(model.getDrivingLicenceNumber());
								jszdabh.setText(model.getFileNumber());
								jszlx.setText(model.getDrivingLicence());
								
							}else{
								// The server reported success but svcCont decoded to no car.
								Toast.makeText(getApplicationContext(), "更新失败",
										Toast.LENGTH_SHORT).show();
							}

						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				// Any parse or view error in a reply is only printed, leaving the screen as it
				// was.
				e.printStackTrace();
			}

		}
	}

	protected void startReceiver() {
		// 注册接收广播
		if (receiver == null) {
			try {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter
						.addAction("com.minelin.cfb.QUERYCARINFOBYID_BACK_ACTION");
				intentFilter.addAction("com.minelin.cfb.ADDCARINFO_BACK_ACTION");
				intentFilter.addAction("com.minelin.cfb.ALTERCARINFOBYID_BACK_ACTION");
				intentFilter
						.addAction("com.minelin.cfb.QUERYCITYFIRSTCHAR_BACK_ACTION");
				// One receiver handles all four reply actions, branching on the intent action.
				receiver = new MyReceiver();
				registerReceiver(receiver, intentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 注销停止广播
	protected void stopReceiver() {
		if (receiver != null) {
			try {
				// Unregister errors, for example when registration had failed, are only printed.
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
