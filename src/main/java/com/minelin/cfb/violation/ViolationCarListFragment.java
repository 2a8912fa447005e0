/*
 * Shows the member's bound vehicles in a pull-down list and runs violation queries for them over
 * the XMPP service. onStart asks for the car list, and the reply arrives as a broadcast that
 * BaseReceiver turns into a CarListAdapter. A tap or long press first fetches that car by id, with
 * bianshi recording which gesture started it. When that reply arrives, a tap opens the captcha
 * dialog and a long press opens the edit dialog. The captcha dialog requests an image through
 * GetCode, and the reply stores sessionID. Confirming the dialog calls searchViolation, whose
 * WzList reply either opens ViolationResultActivity or shows a toast for the returned state.
 */
package com.minelin.cfb.violation;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.honor.cy.bean.CardBean;
import cn.com.honor.cy.bean.ResponseWzBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.entity.CarInfo;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.adapter.CarListAdapter;
import com.minelin.cfb.control.PullDownRefreshListView;
import com.minelin.cfb.database.THData;
import com.minelin.cfb.model.CarBean;
import com.minelin.cfb.model.CodeBean;
import com.minelin.cfb.utils.IntentUtil;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.utils.ToolsUtil;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ViolationCarListFragment extends SherlockListFragment {
	public static final String tag = ViolationCarListFragment.class
			.getSimpleName();

	private PullDownRefreshListView listView1; // 车辆列表
	private ProgressBar pb2;// 进度条
	private List<CarBean> cbList; // 车辆信息
	private CarListAdapter adapter;
	/**
	 * The receiver resets this to "0" once a car-by-id reply has been handled, so a later reply
	 * with no gesture behind it opens no dialog.
	 */
	private String bianshi = "0"; // 单击事件标识，1：点击，2：长按
	private MenuItem menuItem = null;
	private boolean isCanEdit = false;
	/**
	 * Each array holds a single entry, so dialog index 0 is the only actionable choice: cz1 opens
	 * the editor and cz2 deletes.
	 */
	private String[] cz1 = { "编辑" };
	private String[] cz2 = { "删除" };
	private ProgressBar progressBar1; // 验证码加载进度条
	/**
	 * This is kept as a field because the WzList reply handler stamps the current time on it and
	 * forwards it to the result screen as q_data.
	 */
	private CardBean q_cb; // 请求查单实体
	private ImageView iv_yzm; // 验证码
	private List<CardBean> qList;
	private Bitmap bitmap;
	/**
	 * This is set from the GetCode reply and checked by the captcha dialog before a search is
	 * allowed. It is sent to the server as the cooks value of the query.
	 */
	private String sessionID; // sessionid
	private CarBean s_cb;
	private EditText edt_yzm; // 验证码
	/**
	 * The receiver is registered once in onCreate and unregistered in onDestroy, so it spans every
	 * start/stop cycle of the fragment.
	 */
	private BaseReceiver receiver = null; // 注册广播

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is required for onCreateOptionsMenu to be called, which adds the item that opens
		// the car query screen.
		setHasOptionsMenu(true);
		getSherlockActivity().setTitle("违章查询");
		getSherlockActivity().getSupportActionBar()
				.setDisplayShowCustomEnabled(false);
		// Registering here, before onStart sends the first list request, means the
		// QueryCarInfoList reply cannot arrive before a receiver exists.
		startReceiver();
	}

	/**
	 * The car list is requested again every time the fragment becomes visible, so returning from
	 * the edit or query screens shows fresh data. The reply replaces the adapter in BaseReceiver.
	 */
	@Override
	public void onStart() {
		//刷新列表	
			queryCarInfoList();		
					
		MyApplication.isTiShi = false;
		System.out.println(tag + " --->onStart");
		//关闭键盘
		try {
			// pb2 is bound in onActivityCreated, which runs before onStart, so its window token is
			// available here. Any failure is printed and then ignored.
			MTool.closeKeyboard(getSherlockActivity(),pb2.getWindowToken());
		} catch (Exception e) {
			e.printStackTrace();
		}		
		super.onStart();
	}

	@Override
	public void onStop() {
		System.out.println(tag + " --->onStop");
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.violation_var, null);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// bindingView reads getView(), which exists only after onCreateView, so init cannot move
		// into onCreate.
		init();
	}

	private void init() {
		bindingView();
		bindingClick();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		// The id 1001 is the one matched in onOptionsItemSelected.
		menuItem = menu.add(Menu.NONE, 1001, 1, "Edit");
		menuItem.setIcon(R.drawable.jiahao);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rlt = true;
		switch (item.getItemId()) {
		case 1001:
			// 切换至车辆查询fragment
			switchFragment(new ViolationCarQueryFragment());
			// This flag flips on each press and the icon is set to the same drawable in both
			// states.
			isCanEdit = !isCanEdit;
			menuItem.setIcon(R.drawable.jiahao);
			break;
		default:
			rlt = super.onOptionsItemSelected(item);
			break;
		}
		return rlt;
	}

	/**
	 * 切换显示Fragment
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment) {
		// The method does nothing when the fragment is detached, or when its host is not a
		// MainSlidingActivity, which is the class that owns switchContent.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainSlidingActivity) {
			MainSlidingActivity mActivity = (MainSlidingActivity) getActivity();
			mActivity.switchContent(fragment);
		}
	}

	/**
	 * 界面元素绑定
	 */
	private void bindingView() {
		listView1 = (PullDownRefreshListView) getView().findViewById(
				R.id.listView1);
		pb2 = (ProgressBar) getView().findViewById(R.id.pb2);
		// The bar stays hidden until searchViolation shows it.
		pb2.setVisibility(View.GONE);

	}

	/**
	 * 界面点击事件
	 */
	private void bindingClick() {
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				//查违章
				System.out
						.println("---------------------------------------arg2 =====  "
								+ arg2);
				// List positions are shifted down by one and clamped at zero. For example, a tap
				// at position 3 picks adapter item 2, and positions 0 and 1 both pick item 0.
				int index = arg2-1;
				if (index < 0) {
					index = 0;
				}

				// With no adapter yet, meaning the list reply has not arrived, a tap does nothing.
				if (adapter != null && adapter.getItem(index) != null) {
					// This must be set before the request, because the reply handler reads it to
					// decide between the captcha dialog and the edit dialog.
					bianshi = "1";
					// 查询车辆信息
					queryCarInfoById(adapter.getItem(index).getId());
				}
				
		
			}

		});
		listView1
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// This uses the same offset as the tap handler, but it marks the request
						// as "2" so the reply opens the edit dialog.
						int index = position-1;
						if (index < 0) {
							index = 0;
						}
						if (adapter != null) {
							bianshi = "2";
							queryCarInfoById(adapter.getItem(index).getId());
						}
						return true;
					}
				});
		listView1.setonRefreshListener(new PullDownRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pulling the list only ends the refresh animation through myHandler. Nothing is
				// fetched again.
				batchRefresh();
			}
		});

	}

	// 编辑操作对话框
	private void showListDialog1(String[] str, final CarInfo cif) {
		// 给对话框添加listview

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle("操作")
				.setItems(str, new DialogInterface.OnClickListener() {

					// Index 0 is the single "edit" entry. The car is serialized to JSON and passed
					// to ViolationEditActivity under the key data_car.
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Gson gson = new Gson();
							String json = gson.toJson(cif);
							Intent wziIntent = new Intent(getActivity(),
									ViolationEditActivity.class);
							String cifString = new Gson().toJson(cif);
							wziIntent.putExtra("data_car", cifString);
							startActivity(wziIntent);// 启动编辑界面
							break;

						default:
							break;
						}
					}
				});

		builder.show();
	}

	// 删除操作对话框
	private void showListDialog2(String[] str, final CarBean gb) {
		// 给对话框添加listview
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle("操作")
				.setItems(str, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Index 0 is the single "delete" entry.
							deleteCar(gb);
							break;

						default:
							break;
						}
					}
				});

		builder.show();
	}

	/**
	 * 删除
	 * 
	 * @param gb
	 */
	private void deleteCar(CarBean gb) {
		// The car is removed from storage by id first, then from cbList, and the adapter is
		// notified so the row disappears.
		THData.deleteCar(getActivity(), gb.getId());
		cbList.remove(gb);
		adapter.notifyDataSetChanged();

	}

	/**
	 * The handler runs on the main thread and reacts only to what 201, which batchRefresh sends.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 201:
				// 刷新完毕
				listView1.onRefreshComplete();
				break;
			}
		}
	};// 更新页面

	/**
	 * 批量刷新
	 */
	private void batchRefresh() {
		myHandler.sendEmptyMessage(201);

	}

	/**
	 * 查询车辆列表
	 */
	private void queryCarInfoList() {
		// preProccess decides whether the request can go out. On success preProccessDone builds a
		// CommPacket whose svcCont is the JSON of a CarInfo holding the member id. The reply comes
		// back as QUERYCARINFOLIST_BACK_ACTION.
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				CommPacket aCommPacket = new CommPacket();
				aCommPacket.setPageSize("0");
				CarInfo aCarInfo = new CarInfo();
				// This dereferences the cached login result, so it requires a logged-in member.
				aCarInfo.setMemberId(MyApplication.getInstance().getCacheBean()
						.getLoginResult().getMemberResult().getUserId());
				String jsonStringCarInfo = new Gson().toJson(aCarInfo);

				aCommPacket.setSvcCont(jsonStringCarInfo);

				String jsonString = new Gson().toJson(aCommPacket);

				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "QueryCarInfoList");
			}

			@Override
			public void preProccessFailed(int failType) {
				// failType 101 shows the network-failure message and 102 shows the XMPP-login
				// message. Any other value shows nothing.
				switch (failType) {
				case 101:
					Toast.makeText(getActivity().getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(getActivity().getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}

			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	/**
	 * 根据车辆ID查询车辆信息
	 * 
	 * @param carId
	 */
	private void queryCarInfoById(final String carId) {
		// This works like queryCarInfoList, but the CarInfo also carries the car id. The reply
		// arrives as QUERYCARINFOBYID_BACK_ACTION.
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				CommPacket aCommPacket = new CommPacket();
				CarInfo aCarInfo = new CarInfo();
				aCarInfo.setId(carId);
				aCarInfo.setMemberId(MyApplication.getInstance().getCacheBean()
						.getLoginResult().getMemberResult().getUserId());
				String jsonStringCarInfo = new Gson().toJson(aCarInfo);
				aCommPacket.setSvcCont(jsonStringCarInfo);
				String jsonString = new Gson().toJson(aCommPacket);
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "QueryCarInfoById");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getActivity().getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(getActivity().getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}

			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	/**
	 * 查询违章状态
	 * 
	 * @param cif
	 * @param sessionid
	 * @param yzm
	 */
	private void searchViolation(CarInfo cif, final String sessionid,
			final String yzm) {
		// A new request object is built for each search, replacing the one the previous result was
		// forwarded with.
		q_cb = new CardBean();
		q_cb.setHplx(cif.getVehicleType());
		//车牌号、车架号统一转为大写
		try {
			// The plate and frame number share one try block, so an exception on the plate also
			// leaves the frame number unset.
			q_cb.setCphm(cif.getLicenseNumber().toUpperCase(Locale.getDefault()));
			q_cb.setCjh(cif.getVehicleFrameNO().toUpperCase(Locale.getDefault()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		q_cb.setCllx(cif.getVehicleType());
		q_cb.setFlag("0");
		q_cb.setQb("未缴款");
		q_cb.setPd("1");
		q_cb.setCooks(sessionid);
		
		// The dialog has already rejected an empty code before this runs. For example, "ab12" is
		// sent as "AB12".
		q_cb.setYzm(yzm.toUpperCase(Locale.getDefault()));
		
		if (pb2 != null) {
			// The bar is hidden again either by the WzList reply or by preProccessFailed below.
			pb2.setVisibility(View.VISIBLE);
		}
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {

				try {
					String jsonString = new Gson().toJson(q_cb);
					NotificationService.getmXMPPManager().requestServerData(
							jsonString, "WzList");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getSherlockActivity(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(getSherlockActivity(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}

				if (pb2 != null) {
					pb2.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(),
				mPreProccessListener);
	}

	/**
	 * 启动广播
	 */
	private void startReceiver() {
		// The null check stops a second registration of the same receiver.
		if (receiver == null) {
			IntentFilter if1 = new IntentFilter(
					"com.minelin.cfb.WzList.back.action");
			if1.addAction("com.minelin.cfb.GetCode.back.action");
			if1.addAction("com.minelin.cfb.QUERYCARINFOLIST_BACK_ACTION");
			if1.addAction("com.minelin.cfb.QUERYCARINFOBYID_BACK_ACTION");
			receiver = new BaseReceiver();
			getActivity().registerReceiver(receiver, if1);
		}
	}

	/**
	 * 关闭广播
	 */
	private void stopReceiver() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	// 回收验证码图片，注销广播
	public void onDestroy() {
		// Only the most recent captcha image is held here, because each GetCode reply replaces
		// this field.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		stopReceiver();
		super.onDestroy();

	}

	/**
	 * Each broadcast is matched against the four actions registered in startReceiver, and every
	 * branch updates this fragment's fields and views.
	 */
	public class BaseReceiver extends BroadcastReceiver {
		private Gson gson = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isResumed()) return; // replies to a screen opened on top (ViolationResultActivity) are not ours
			if (intent.getAction().equals("com.minelin.cfb.WzList.back.action")) {// 违章返回
				String code = intent.getStringExtra("ResultCode");
				// The bar is hidden for every WzList reply, including failures, before the result
				// code is checked.
				pb2.setVisibility(View.GONE);
				if (code.equals("1")
						&& intent.getSerializableExtra("ResponseWzBean") != null) {// 成功
					ResponseWzBean rb = (ResponseWzBean) intent
							.getSerializableExtra("ResponseWzBean");
					if (rb != null) {
						// The reply's Pd value chooses the outcome. "0" means the free-query
						// period has ended. "1" with a non-empty list opens the result screen. "2"
						// means a wrong captcha, and "3" means an unknown plate or frame number.
						// Any other value is reported as no violation record.
						String state = rb.getPd();
						if (state != null && !state.equals("")
								&& state.equals("0")) {
							Toast.makeText(ViolationCarListFragment.this.getActivity(),
									"您所选车辆已超过免费查询期限", Toast.LENGTH_LONG)
									.show();
						} else if ("1".equals(state)
								&& rb.getWzxxList() != null
								&& rb.getWzxxList().size() > 0) {
							// The result screen receives two JSON strings: "data" holds the server
							// reply, and "q_data" holds the request with its datetime set to now.
							Map<String, String> map = new HashMap<String,String>();
							Gson gson = new Gson();
							String data = gson.toJson(rb);
							map.put("data", data);
							String changeTime=ToolsUtil.getCurrentTime();
							q_cb.setDatetime(changeTime);
							String q_data = gson.toJson(q_cb);
							map.put("q_data", q_data);
							IntentUtil.intentSysDefault(ViolationCarListFragment.this.getActivity(),
									ViolationResultActivity.class, map);
						} else if (state != null && !state.equals("")
								&& state.equals("2")) {
							Toast.makeText(ViolationCarListFragment.this.getActivity(),
									"验证码输入错误，请刷新验证码后重新输入",
									Toast.LENGTH_LONG).show();
						} else if (state != null && !state.equals("")
								&& state.equals("3")) {
							Toast.makeText(
									ViolationCarListFragment.this.getActivity(),
									"很遗憾，您输入的车牌号或车架号有误，未能查询出相关车辆",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(ViolationCarListFragment.this.getActivity(),
									"没有查到违章纪录！", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ViolationCarListFragment.this.getActivity(),
								"没有查到违章纪录！", Toast.LENGTH_LONG).show();
					}

				}
			}
			if (intent.getAction().equals("com.minelin.cfb.GetCode.back.action")) {// 验证码返回
				String code = intent.getStringExtra("ResultCode");
				if (progressBar1 != null) {
					progressBar1.setVisibility(View.GONE);
				}
				// A ResultCode other than "1", or a reply with no CodeBean extra, leaves sessionID
				// and the image unchanged.
				if (code.equals("1")
						&& intent.getSerializableExtra("CodeBean") != null) {// 成功
					CodeBean cb = (CodeBean) intent
							.getSerializableExtra("CodeBean");
					if (cb != null) {
						// The session id must come from the same reply as the image, because the
						// server checks the typed code against this session.
						sessionID = cb.getCooks();
						String str_yzm = cb.getYzm();
						// When the image string is empty or the text "null", the dialog shows a
						// stock drawable instead.
						if (str_yzm != null && !str_yzm.equals("")
								&& !str_yzm.equals("null")) {
							bitmap = ToolsUtil.stringtoBitmap(cb.getYzm());
							if (iv_yzm != null) {
								iv_yzm.setImageBitmap(bitmap);
							}
						} else {
							if (iv_yzm != null) {
								iv_yzm.setBackgroundResource(R.drawable.yzm);
							}
						}
					}

				}
			}
			// A new Gson is created on every broadcast and then shared by the two car-query
			// branches below.
			gson = new Gson();
			if (intent.getAction().equals(
					"com.minelin.cfb.QUERYCARINFOLIST_BACK_ACTION")) {
				// Any parse failure in this branch is printed and swallowed, so the list simply
				// stays as it was.
				try {
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						String responseString = intent
								.getStringExtra("QUERYCARINFOLIST_RESPONSE_MODEL");
						CommPacket commPacket = gson.fromJson(responseString,
								CommPacket.class);
						if ("1".equals(commPacket.getIsSuccess())) {

							// 车辆列表
							List<CarInfo> model = gson.fromJson(commPacket
									.getSvcCont(),
									new TypeToken<List<CarInfo>>() {
									}.getType());

							// A non-empty list replaces the adapter. An empty list sends the user
							// to the car query screen with a "no bound vehicle" toast.
							if (model != null && model.size() > 0) {
								adapter = new CarListAdapter(
										getActivity(),
										model);
								listView1.setAdapter(adapter);
							} else {
								switchFragment(new ViolationCarQueryFragment());
								Toast.makeText(getActivity(),
										"无绑定车辆", Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(getActivity(),
									"更新失败", Toast.LENGTH_SHORT)
									.show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(
								getActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (intent.getAction().equals(
					"com.minelin.cfb.QUERYCARINFOBYID_BACK_ACTION")) {
				String code = intent.getStringExtra("ResultCode");
				// Only ResultCode "1" with isSuccess "1" reaches the dialogs. Any other server
				// result shows a toast or nothing.
				if ("1".equals(code)) {
					String responseString = intent
							.getStringExtra("QUERYCARINFOBYID_RESPONSE_MODEL");
					CommPacket commPacket = gson.fromJson(responseString,
							CommPacket.class);
					if ("1".equals(commPacket.getIsSuccess())) {

						// 车辆信息
						CarInfo model = gson.fromJson(
								commPacket.getSvcCont(), CarInfo.class);
						if (model != null) {
							System.out
									.println("------- 你怎么不弹出对话框呢 -----------------------");
							// "1" (tap) opens the captcha dialog and "2" (long press) opens the
							// edit dialog. bianshi is cleared in every case after a car is parsed.
							if ("1".equals(bianshi)) {
								ShowYZMDialog(model);
								// 其余赋回默认
								bianshi = "0";
							} else if ("2".equals(bianshi)) {
								// 其余赋回默认
								bianshi = "0";
								showListDialog1(cz1, model);
							}
							// 其余赋回默认
							bianshi = "0";

						} else {
							Toast.makeText(
									getActivity().getApplicationContext(),
									"更新失败", Toast.LENGTH_SHORT).show();
						}
					}
				} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
					Toast.makeText(
							getActivity().getApplicationContext(),
							getString(R.string.server_response_code_error),
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	};

	/**
	 * 验证码对话框
	 * 
	 * @param carInfo
	 */
	private void ShowYZMDialog(final CarInfo carInfo) {
		// The dialog's views are stored in fields, so both the GetCode reply handler and the
		// confirm button work on whichever dialog was opened last.
		AlertDialog al = new AlertDialog.Builder(getActivity())
				.setTitle("请输入验证码")
				.setView(
						getActivity().getLayoutInflater().inflate(
								R.layout.alertdialog_yzm, null))
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 获取输入的验证码
								final String yzm = edt_yzm.getText().toString();
								// The session id is checked before the typed code. Until a captcha
								// reply has arrived, the user is told to tap the image to load a
								// new one.
								if (sessionID != null && !sessionID.equals("")
										&& !sessionID.equals("null")) {// sessionID有效

									if (yzm != null && !yzm.equals("")
											&& !yzm.equals("null")) {// 验证码有效 //开始调用接口

										//关闭键盘
										try {
											MTool.closeKeyboard(getSherlockActivity(),edt_yzm.getWindowToken());
										} catch (Exception e) {
											e.printStackTrace();
										}
										// 查违章
										searchViolation(carInfo, sessionID, yzm);
									} else {
										Toast.makeText(ViolationCarListFragment.this
														.getActivity(),
												"请输入验证码", Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									Toast.makeText(ViolationCarListFragment.this
													.getActivity(),
											"请点击验证码，刷新验证码图片",
											Toast.LENGTH_SHORT).show();
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//关闭键盘
						try {
							MTool.closeKeyboard(getSherlockActivity(),edt_yzm.getWindowToken());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).create();

		al.show();
		al.getWindow().setGravity(0);
		// The custom view is looked up only after show(), because that is when the dialog attaches
		// it.
		edt_yzm = (EditText) al.findViewById(R.id.edt_yzm);
		iv_yzm = (ImageView) al.findViewById(R.id.iv_yzm);
		progressBar1 = (ProgressBar) al.findViewById(R.id.pb1);
		if (progressBar1 != null) {
			progressBar1.setVisibility(View.GONE);
		}
		iv_yzm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GetCode();
			}
		});
		// Touching outside does not dismiss the dialog, so it closes only through its two buttons.
		al.setCanceledOnTouchOutside(false);
		// A captcha is requested as soon as the dialog opens, and tapping the image requests a new
		// one.
		GetCode();
	}

	/**
	 * The request goes out only after preProccess succeeds. Its reply returns as the GetCode back
	 * action, which stores sessionID and fills iv_yzm.
	 */
	private void GetCode() {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {

				try {
					String jsonString = new Gson().toJson("");
					NotificationService.getmXMPPManager().requestServerData(
							jsonString, "GetCode");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getSherlockActivity(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(getSherlockActivity(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}

				if (progressBar1 != null) {
					progressBar1.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(),
				mPreProccessListener);
	}

}
