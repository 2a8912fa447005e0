/*
 * Runs the traffic-violation lookup screen: the user picks a plate type, a city prefix from a
 * popup list, enters plate and frame numbers plus a captcha, and the fragment sends a query. Every
 * request goes through NotificationService.preProccess, which calls back preProccessDone to send
 * JSON over the XMPP manager or preProccessFailed to report failure code 101 or 102. Replies
 * arrive only as broadcasts handled by BaseReceiver, which is registered in onCreate and
 * unregistered in onDestroy. Shared state ties the steps together: sessionID comes from the
 * GetCode reply and gates searchViolation, and q_cb is built by the search and read back when the
 * WzList reply arrives.
 */
package com.minelin.cfb.violation;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CardBean;
import cn.com.honor.cy.bean.ResponseWzBean;
import cn.com.honor.cy.bean.WzxxBean;
import cn.dorbebex.cy.bean.comm.CommPacket;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.CarInfoEditActivity;
import com.minelin.cfb.activity.MyApplication;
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
import java.util.Map;

public class ViolationCarQueryFragment extends SherlockListFragment {
	/**
	 * Set in onCreate, so getInstance returns the most recently created fragment of this class.
	 */
	private static ViolationCarQueryFragment instance;
	
	private RelativeLayout rl_hplx;
	private TextView tv_hplx;
	private EditText edt_cphm, edt_cph, edt_cx, edt_bz, edt_yzm;
	private TextView TextView07;
	private Button btn_search;
	private ImageView	iv_yzm;
	/**
	 * Filled only by a successful GetCode reply; searchViolation refuses to send while it is null,
	 * empty or "null".
	 */
	private String sessionID;
	
	private ProgressBar progressBar1;
	/**
	 * Rebuilt on each valid search and read later by BaseReceiver to build the database filter and
	 * the result payload.
	 */
	private CardBean q_cb;
	/**
	 * Holds the captcha image decoded from the GetCode reply; onDestroy recycles it.
	 */
	private Bitmap bitmap;
	
	/**
	 * Stays null until the first QueryCityFirstChar reply, so the first popup opens with no
	 * adapter and fills when the reply arrives.
	 */
	private MyAdapter adapter;
	private ListView popListView1;
	private PopupWindow mPopWindow = null;
	private View popLoadingView;
	private boolean showTiShi = false;
	private MenuItem menuItem = null;
	private boolean isCanEdit= false;
	
	public static ViolationCarQueryFragment getInstance() {
		return instance;
	}
	
	public static void setInstance(ViolationCarQueryFragment instance){
		ViolationCarQueryFragment.instance = instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this fragment through the static accessor so getInstance returns it.
		instance = this;
		setHasOptionsMenu(true);
		getSherlockActivity().setTitle("违章查询");
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
		// Registered in onCreate so the receiver is already listening when onStart sends the
		// GetCode request.
		startReceiver();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.violation_query, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindingView();
		bindingClick();
	}
	
	@Override
	public void onStart() {
		// Requests a fresh captcha and session each time the fragment starts; sessionID is
		// replaced when the reply arrives.
		GetCode();
		super.onStart();
	}
	@Override
	public void onResume() {
		System.out.println("MyApplication.isTiShi  ======  ======  "+ MyApplication.isTiShi);
		// Reads the app-wide flag and clears it right away, so the save prompt appears only on the
		// first resume after the flag was set.
		showTiShi =  MyApplication.isTiShi ;
		if(showTiShi){
			MyApplication.isTiShi = false;
			new AlertDialog.Builder(getActivity())
            .setTitle("修改")
            .setMessage("是否保存车辆信息")
            .setPositiveButton("保存", new  DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(getActivity(),CarInfoEditActivity.class);
					intent.putExtra("cphm", edt_cphm.getText().toString());
					intent.putExtra("city", TextView07.getText().toString());
					intent.putExtra("cjh", edt_cph.getText().toString());
					intent.putExtra("cx", tv_hplx.getText().toString());
					System.out.println( q_cb.getHplx() + "```---...      !!!!!!!!!!!!" );
					startActivity(intent);
				}
			}).setNegativeButton("返回",new  DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
		}
		super.onResume();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes items added by the activity or other fragments, leaving only this item with id
		// 1001.
		menu.clear();
	 	menuItem = menu.add(0, 1001, 1, "Edit");
	 	menuItem.setIcon(R.drawable.ss);
	 	menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1001:
				// Each tap flips isCanEdit, and the tap always runs the same search that the
				// hidden search button would start.
				isCanEdit = !isCanEdit;
				menuItem.setIcon(R.drawable.ss);
				searchViolation();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * 获得code+session流水
	 */
	private void GetCode(){
		// The null check lets GetCode run safely before bindingView has bound the spinner.
		if(progressBar1 != null){
			progressBar1.setVisibility(View.VISIBLE);
		}
		
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				try {
					String jsonString = new Gson().toJson("");
					NotificationService.getmXMPPManager()
							.requestServerData(jsonString, "GetCode");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void preProccessFailed(int failType) {
				// Code 101 shows the network toast and 102 the login toast; any other code only
				// hides the spinner.
				switch (failType) {
				case 101:
					Toast.makeText(getSherlockActivity(),
							R.string.network_conn_failed,
							Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getSherlockActivity(),
							R.string.xmpp_login_failed,
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
				
				if(progressBar1 != null){
					progressBar1.setVisibility(View.GONE);
				}
			}
		};
		// All three requests in this fragment set requestType 0 before handing the listener to
		// preProccess.
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(), mPreProccessListener);
	}
	
	private void bindingView(){
		rl_hplx = (RelativeLayout) getView().findViewById(R.id.rl_hplx);
		tv_hplx = (TextView) getView().findViewById(R.id.tv_hplx);
		btn_search = (Button) getView().findViewById(R.id.btn_search);
		edt_cphm = (EditText) getView().findViewById(R.id.edt_cphm);
		edt_cph = (EditText) getView().findViewById(R.id.edt_cph);
		edt_cx = (EditText) getView().findViewById(R.id.edt_cx);
		edt_bz = (EditText) getView().findViewById(R.id.edt_bz);
		TextView07 = (TextView) getView().findViewById(R.id.TextView07);
		// With the button hidden, the menu item is the visible way to start a search, although the
		// button's listener is still bound.
		btn_search.setVisibility(View.GONE);
		
		progressBar1 = (ProgressBar) getView().findViewById(R.id.pb1);
		progressBar1.setVisibility(View.GONE);
		iv_yzm = (ImageView) getView().findViewById(R.id.iv_yzm);
		edt_yzm = (EditText) getView().findViewById(R.id.edt_yzm);
	}
	
	private void bindingClick(){
		rl_hplx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the index of the tapped row matters: the handler sets fixed labels for rows
				// 0 to 2, whatever text the array shows.
				showDialog(ViolationEditActivity.CAR_TYPE_ARRAY);
			}
		});
		
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MTool.closeKeyboard(getSherlockActivity(), edt_yzm.getWindowToken());
				searchViolation();
			}
		});
		
		iv_yzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetCode();
			}
		});
		
		TextView07.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The city list is requested and the popup opens at once; the receiver sets the
				// adapter on popListView1 when the reply comes.
				QueryCityFirstChar();
				showPopupWindow1();
			}
		});
		TextView07.setLongClickable(false);
	}
	
	private void showPopupWindow1() {

		try {
			//设置contentView
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window_type,null);
			// The popup is as wide as TextView07, so the list drops down exactly under the prefix
			// field.
			mPopWindow = new PopupWindow(view, TextView07.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popListView1 = (ListView) view.findViewById(R.id.list_view);
			popLoadingView = view.findViewById(R.id.loading_view);
			popLoadingView.setVisibility(View.GONE);
			// 设置背景图
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);
			mPopWindow.showAsDropDown(TextView07);
			
			popListView1.setAdapter(adapter);
			popListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					
					// Both branches do the same thing: the tapped string replaces the prefix text.
					switch (position) {
						case 0:
								TextView07.setText(adapter.getItem(position).toString());
							break;
						default:
								TextView07.setText(adapter.getItem(position).toString());
							break;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void QueryCityFirstChar() {
		// Sends an empty CommPacket; the reply carries the prefix list as a JSON string array.
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				CommPacket aCommPacket = new CommPacket();
				String jsonString = new Gson().toJson(aCommPacket);
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "QueryCityFirstChar");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
					case 101:
						Toast.makeText(getActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
						break;
					case 102:
						Toast.makeText(getActivity(),
								R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}
	
	private void showDialog(String[] items){
		new AlertDialog.Builder(getActivity())
				.setTitle("号牌类型")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Row 0, 1 or 2 sets its fixed label; any higher index leaves the plate
						// type unchanged.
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
	
	/**
	 * 查询违章信息
	 */
	public void  searchViolation(){
		
		//获得界面数据控件的值
		String hplx = tv_hplx.getText().toString();
		// The city prefix is prepended to the typed plate number when q_cb is built.
		String str1 = TextView07.getText().toString();
		String cphm = edt_cphm.getText().toString();
		// Only the typed part is uppercased. Example: prefix "A" plus typed "b123" gives cphm
		// "B123" and a stored plate of "AB123".
		cphm = cphm.toUpperCase();
		String cph = edt_cph.getText().toString();
		cph = cph.toUpperCase();
		String cx = edt_cx.getText().toString();
		edt_bz.getText().toString();
		String yzm = edt_yzm.getText().toString();
		
		// Checks run in order (plate, frame number, session, captcha); the first failing check
		// shows its toast and nothing is sent.
		if(cphm == null || cphm.equals("") || cphm.equals("null")){
			Toast.makeText(getActivity(), "请输入车牌号码", Toast.LENGTH_SHORT).show();
		}else if(cph ==null || cph.equals("") || cph.equals("null")){
			Toast.makeText(getActivity(), "请输入车架号", Toast.LENGTH_SHORT).show();
		}else if(sessionID ==null || sessionID.equals("") || sessionID.equals("null")){
			Toast.makeText(getActivity(), "请点击验证码，刷新验证码图片", Toast.LENGTH_SHORT).show();
		}else if(yzm ==null || yzm.equals("") || yzm.equals("null")){
			Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
		}else{
			// The new bean replaces any earlier one, so a second search sent before the first
			// reply makes the receiver use the newer values.
			q_cb = new CardBean();
			q_cb.setHplx(hplx);
			q_cb.setCphm(str1+cphm);
			q_cb.setCjh(cph);
			q_cb.setCllx(cx);
			// Flag, qb and pd are sent with the same fixed values on every query.
			q_cb.setFlag("0");
			q_cb.setQb("未缴款");
			q_cb.setPd("0");
			q_cb.setYzm(yzm);
			q_cb.setCooks(sessionID);
			
			progressBar1.setVisibility(View.VISIBLE);
			
			PreProccessListener mPreProccessListener = new PreProccessListener() {

				@Override
				public void preProccessDone() {
					try {
						// q_cb is serialized only when preprocessing finishes, so the JSON
						// reflects the bean as it is at that moment.
						String jsonString = new Gson().toJson(q_cb);
						NotificationService.getmXMPPManager().requestServerData(jsonString, "WzList");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void preProccessFailed(int failType) {
					switch (failType) {
					case 101:
						Toast.makeText(getSherlockActivity(),
								R.string.network_conn_failed,
								Toast.LENGTH_SHORT).show();
						break;
					case 102:
						Toast.makeText(getSherlockActivity(),
								R.string.xmpp_login_failed,
								Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
					if(progressBar1 != null){
						progressBar1.setVisibility(View.GONE);
					}
				}
			};
			mPreProccessListener.requestType = 0;
			NotificationService.preProccess(getSherlockActivity(), mPreProccessListener);

		}
	}
	
	/**
	 * 注册广播接收者
	 */
	private BaseReceiver receiver = null;
	private void startReceiver() {
		// The null guard keeps the receiver from being registered twice for this fragment.
		if(receiver == null){
			IntentFilter localIntentFilter = new IntentFilter("com.minelin.cfb.WzList.back.action");
			localIntentFilter.addAction("com.minelin.cfb.GetCode.back.action");
			// These three actions match the three reply branches in BaseReceiver.onReceive.
			localIntentFilter.addAction("com.minelin.cfb.QUERYCITYFIRSTCHAR_BACK_ACTION");
			receiver = new BaseReceiver();
			getActivity().registerReceiver(receiver, localIntentFilter);
		}
	}
	
	/**
	 * 停止广播接收者
	 */
	private void stopReceiver(){
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}
	@Override
	public void onDestroy() {
		// When the application holds a non-empty car list, leaving this screen sets pageType to
		// "car".
		if(MyApplication.getInstance().getCbList()!= null && MyApplication.getInstance().getCbList().size() >0){
			MyApplication.pageType = "car";
		}
		
		if(bitmap != null){
			bitmap.recycle();
		}
		// Clears the prompt flag so a later instance does not show the save dialog because of this
		// one.
		MyApplication.isTiShi = false;
		
		stopReceiver();
		super.onDestroy();
	}
	
	public class BaseReceiver extends BroadcastReceiver {
		private Gson gson = null;
		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			if (!isResumed()) return; // replies to a screen opened on top (ViolationResultActivity) are not ours
			// A new Gson is made for each broadcast and used by the city-prefix branch.
			gson = new Gson();
			// 响应查询的查询违章信息的广播
			if (paramIntent.getAction().equals("com.minelin.cfb.WzList.back.action")) {
				String code = paramIntent.getStringExtra("ResultCode");
				// The spinner is hidden for any WzList reply; only ResultCode "1" with a
				// ResponseWzBean goes further.
				progressBar1.setVisibility(View.GONE);
				if (code.equals("1")) {
					if (paramIntent.getSerializableExtra("ResponseWzBean") != null) {
						ResponseWzBean rb = (ResponseWzBean) paramIntent.getSerializableExtra("ResponseWzBean");
						String changeTime = ToolsUtil.getCurrentTime();
						if ((rb!=null)&&(rb.getWzxxList() != null)) {
							String state = rb.getPd();
							// pd selects the outcome: "0" shows the free-period toast, "1" opens
							// results, "2" the captcha-error toast, "3" the not-found toast; any
							// other value shows nothing.
							if (state != null && !state.equals("") && state.equals("0")) {
								Toast.makeText(getActivity(), "您所选车辆已超过免费查询期限", Toast.LENGTH_LONG).show();
							}else if (state != null && !state.equals("") && state.equals("1")) {
								// Before results open, stored rows with car_type 2 that match the
								// queried plate type, full plate and frame number are deleted.
								// Example: a query for plate "AB123" removes every car_type 2 row
								// with that plate and the same hplx and cjh.
								String where = " car_type = 2 and hplx = ? and cphm = ? and cjh = ? ";
								String[] whereArgs = new String[] { q_cb.getHplx(), q_cb.getCphm(), q_cb.getCjh() };
								String sortOrder = " car_type asc ";
								List<CarBean> hcclList = ToolsUtil.getHCCar(THData.selectCar(getActivity(), null, where, whereArgs, sortOrder));
								if (hcclList != null && hcclList.size() > 0) {
									for (CarBean cb : hcclList) {
										THData.deleteCar(getActivity(), cb.getId());
									}
								}
								
								List<WzxxBean> wbList = rb.getWzxxList();
								int summoney = 0;
								int fs = 0;
								if (wbList != null && wbList.size() > 0) {
									for (WzxxBean wb : wbList) {
										wb.getJe();
										summoney += ToolsUtil.getStr2int(wb.getJe());
										fs += ToolsUtil.getStr2int(wb.getJf());
									}
								}
								
								if(MyApplication.getInstance().isLoginSuccess()){
									String code1 = NotificationService.getmXMPPManager().getmLoginSharedPreferences().getString("userName", "-1");
									if(code1 != null && code1.equals("null")){
									}
								}
								
								Map<String, String> map = new HashMap<String,String>();
								Gson gson = new Gson();
								String data = gson.toJson(rb);
								map.put("data", data);
								// q_cb is stamped with the time read when the reply arrived,
								// before it is serialized.
								q_cb.setDatetime(changeTime);
								String q_data = gson.toJson(q_cb);
								map.put("q_data", q_data);
								// The raw response goes in as "data" and the query bean as
								// "q_data", both as JSON strings.
								IntentUtil.intentSysDefault(getActivity(), ViolationResultActivity.class, map);
							} else if (state != null && !state.equals("") && state.equals("2")) {
								Toast.makeText(getActivity(), "验证码输入错误，请刷新验证码后重新输入", Toast.LENGTH_LONG)
										.show();
							} else if (state != null && !state.equals("") && state.equals("3")) {
								Toast.makeText(getActivity(), "很遗憾，您输入的车牌号或车架号有误，未能查询出相关车辆", Toast.LENGTH_LONG)
										.show();
							}
						}else if(rb != null && "2".equals(rb.getPd())){
							Toast.makeText(getActivity(), "验证码输入错误，请刷新验证码后重新输入", Toast.LENGTH_LONG)
							.show();
						}else {
							Toast.makeText(getActivity(), "没有查到违章纪录！", Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			// 响应获取验证码+sessionID的广播
			if (paramIntent.getAction().equals("com.minelin.cfb.GetCode.back.action")) {
				
				String code = paramIntent.getStringExtra("ResultCode");
				progressBar1.setVisibility(View.GONE);
				// sessionID changes only on ResultCode "1" with a CodeBean; otherwise the old
				// session is kept and a refresh hint is shown.
				if (code.equals("1") && paramIntent.getSerializableExtra("CodeBean") != null) {
					CodeBean cb = (CodeBean) paramIntent.getSerializableExtra("CodeBean");
					if (cb != null) {
						// 获取图片资源，赋予背景图片为随机验证码
						sessionID = cb.getCooks();
						String str_yzm = cb.getYzm();
						// A blank or "null" captcha string falls back to the built-in drawable
						// instead of a decoded image.
						if(str_yzm == null || str_yzm.equals("") || str_yzm.equals("null")){
						    iv_yzm.setBackgroundResource(R.drawable.yzm);
						}else{
							bitmap = ToolsUtil.stringtoBitmap(cb.getYzm());
							iv_yzm.setImageBitmap(bitmap);
						}
					} else {
						Toast.makeText(getActivity(), "重新刷新验证码", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity(), "请点击验证码进行刷新", Toast.LENGTH_LONG).show();
				}
			}
			
			// 响应查询QUERYCITYFIRSTCHAR_BACK_ACTION的广播
			if (paramIntent.getAction().equals("com.minelin.cfb.QUERYCITYFIRSTCHAR_BACK_ACTION")) {				
				String code = paramIntent.getStringExtra("ResultCode");
				// Only ResultCode "1" is parsed; "SERVER_RESPONSE_ERROR" shows a toast and other
				// codes are ignored.
				if("1".equals(code)){
					String responseString = paramIntent.getStringExtra("QUERYCITYFIRSTCHAR_RESPONSE_MODEL");
					// The packet's svcCont is itself a JSON array of strings. Example: a svcCont
					// of two quoted entries becomes a two-item list.
					CommPacket commPacket = gson.fromJson(
							responseString, CommPacket.class);
					if("1".equals(commPacket.getIsSuccess())){
						List<String> list = gson.fromJson(commPacket
								.getSvcCont(),
								new TypeToken<List<String>>() {
								}.getType());
						// An empty or missing list keeps the previous adapter.
						if (list != null && list.size() > 0) {
							adapter = new MyAdapter(getActivity(), list);
							popListView1.setAdapter(adapter);
						}
					}
				}else if("SERVER_RESPONSE_ERROR".equals(code)){
					Toast.makeText(getActivity(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Supplies the prefix strings to the popup list; item ids equal their positions.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<String> list;
		private LayoutInflater Inflater;

		MyAdapter(Context context, List<String> list) {
			this.context = context;
			this.list = list;
			this.Inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int item) {
			return list.get(item);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and ignores convertView.
			View view = Inflater.inflate(R.layout.popup_item, null);
			TextView text_item = (TextView) view.findViewById(R.id.tv1);
			text_item.setText(list.get(position));
			return view;
		}

	}
	
	
}
