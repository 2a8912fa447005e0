/*
 * Drives the login and registration screen shown inside MainSlidingActivity, with a radio group
 * switching between two included layouts. Each network action first calls
 * NotificationService.preProccess with a PreProccessListener. On success, that listener hands a
 * request to the XMPP manager, and the answer comes back later as a broadcast that MyReceiver
 * handles. Fields carry state between these steps: areaId and areaId1 hold the chosen province and
 * city ids, isContinue limits broadcast handling to the resumed state, and isRegisterSuccessBack
 * ties a registration answer to the XMPP login broadcast that follows it. A Timer and timeHandler
 * run the sixty-second countdown on the SMS code button.
 */
package com.minelin.cfb.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.MemberResult;
import cn.com.honor.cy.bean.ResponseYzmBean;
import cn.com.honor.cy.bean.YzmBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.entity.AreaInfo;
import cn.dorbebex.cy.bean.entity.LoginResult;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.ForgetPasswordActivity;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.activity.SignUpWebActivity;
import com.minelin.cfb.adapter.AreaInfoAdapter;
import com.minelin.cfb.utils.MSharePrefsUtils;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment holding both forms; the host activity must be a MainSlidingActivity, because
 * onCreateView casts getActivity() to it.
 */
public class LoginRegisterFragment extends SherlockFragment {
	/**
	 * Log tag used by the lifecycle and receiver logging below.
	 */
	public static final String tag = LoginRegisterFragment.class.getSimpleName();
	/**
	 * Time in milliseconds of the last login click that isFastDoubleClick accepted; starts at 0,
	 * so the first click is always accepted.
	 */
	private long lastClickTime;
	/**
	 * Same as lastClickTime but for the register button, so one button's throttle never blocks the
	 * other.
	 */
	private long lastClickTimeRegister;
	
	/**
	 * Set in onCreateView before bindViews runs; bindViews looks nothing up while it is null.
	 */
	private View rootView = null;
	/**
	 * Full-screen loading overlay, shown when a request starts and hidden by the failure callbacks
	 * or by the matching broadcast.
	 */
	private View loadingView;
	
	private CheckBox loginAutoCheckBox;
	private TextView forgetPasswordTView;
	private View loginButton;
	EditText loginUsernameEText;
	EditText loginPasswordEText;
	private RadioGroup radioGroup;
	private View includeLoginView;
	private View includeRegisterView;
	
	private View registerButton;
	private TextView getValidateCodeView;
	private EditText registerValidate;
	private EditText registerUsername;
	private EditText registerPassword;
	private EditText registerConfirmPassword;
	private EditText registerPhone;
	private TextView province;
	private TextView city;
	private TextView register_xy;
	private CheckBox registerAgreeCheckBox;
	private EditText tjm;
	private TextView pass;
	
	/**
	 * Assigned by a cast in onCreateView.
	 */
	MainSlidingActivity mActivity;

	/**
	 * Mirrors the auto-login checkbox and defaults to true; written to "prefs_is_auto_login" only
	 * after a successful login.
	 */
	private boolean isAutoLogin = true;
	/**
	 * True until the fragment has opened once; decides whether the registration tab or the login
	 * tab is shown first.
	 */
	private boolean isFirstUsed = true;
	
	/**
	 * The popup most recently built by showPopupWindow1 or showPopupWindow2; each call replaces
	 * it, and an item click or a failed area request dismisses it.
	 */
	private PopupWindow mPopWindow = null;
	
	/**
	 * List inside the current popup; the area broadcast sets its adapter, so the answer always
	 * lands in whichever popup was built last.
	 */
	private ListView popListView;
	/**
	 * Loading view inside the popup; both popup builders hide it right away, and the area
	 * broadcast hides it again.
	 */
	private View popLoadingView;
	
	/**
	 * Rebuilt for every area answer; the popup item listeners read the clicked entry from it by
	 * position, so it must match the list on screen.
	 */
	private AreaInfoAdapter areaInfoAdapter;
	
	/**
	 * Province id chosen from the first popup; empty means no province is chosen, and the city
	 * click and the registration check both refuse to continue while it is empty.
	 */
	String areaId = "";
	/**
	 * City id chosen from the second popup; this is the value sent as the member's area id when
	 * registering.
	 */
	String areaId1 = "";
	
	/**
	 * Last parsed area list, kept alongside the adapter built from it.
	 */
	List<AreaInfo> listAreaInfo;
	/**
	 * True between onResume and onPause; every broadcast branch checks it, so answers arriving
	 * while the fragment is paused are dropped.
	 */
	private boolean isContinue = true;
	
/**
 * Read from the "sp" preferences in onCreate; "A" or "B" picks which shop fragment opens after a
 * successful XMPP login.
 */
private String choose=null;
	
	/**
	 * Created once in startReceiver and unregistered in onDestroy.
	 */
	private MyReceiver receiver = null;
	/**
	 * Set when a registration succeeds and its auto-login starts; the XMPP login success branch
	 * reads and clears it.
	 */
	private boolean isRegisterSuccessBack = false;
	
	/**
	 * The TimerTask runs on a background thread, so it only posts message codes here and the view
	 * updates happen on the handler's thread. Code 909 starts the countdown, 112 shows the
	 * remaining seconds and disables the button, and 113 restores the request label, re-enables
	 * the button and stops the task.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			if (msg.what == 909) {
				
				startCount();
			}

			else if (msg.what == 112) {
				// Reads count when the message is handled, not when it was sent, so the shown
				// number can already reflect the timer's next decrement.
				getValidateCodeView.setText(count + "");
				getValidateCodeView.setEnabled(false);
			}

			else if (msg.what == 113) {
				getValidateCodeView.setText("获取验证码");
				getValidateCodeView.setEnabled(true);
				// Cancelling the task stops further 112/113 messages once the countdown has
				// finished.
				timerTask.cancel();
			}
			super.handleMessage(msg);
		};
	};
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left on the code button. startCount resets it to 60. Ticks with count from 60 down
	 * to 1 send 112, and the tick that sees 0 sends 113, about sixty seconds after the start.
	 */
	int count = 60;// 设置一个计时

	/**
	 * Android re-creates fragments through a public no-argument constructor, so this one must
	 * stay.
	 */
	public LoginRegisterFragment() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false); 
		// The login broadcast branch acts only while this shared flag still equals 2, which keeps
		// this screen from reacting to logins made elsewhere.
		MyApplication.WHEN_LOGIN = 2;
		
		// Missing key yields an empty string, which matches neither "A" nor "B" in the XMPP login
		// branch.
		String AorB = getActivity().getSharedPreferences("sp", Context.MODE_PRIVATE).getString("ChooseWhichOne", "");
		choose=AorB;
		
		getSherlockActivity().setTitle("登录");
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
		
		// Registered in onCreate rather than with the view, so the receiver exists for the
		// fragment's whole life and is paired with stopReceiver in onDestroy.
		startReceiver();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent and returned as the fragment's view.
		rootView = inflater.inflate(R.layout.login_register, null);
		mActivity = (MainSlidingActivity) getActivity();
		
		bindViews();

		// Defaults to true, so a device without the preference opens on the registration tab.
		isFirstUsed = MSharePrefsUtils.getBooleanPrefs("prefs_is_first_rigister", getActivity(), true);
		// Visibility is set by hand here because the radio group listener is bound later in
		// bindListeners, so the toggle below does not fire it.
		if (isFirstUsed) {
			includeLoginView.setVisibility(View.GONE);
			includeRegisterView.setVisibility(View.VISIBLE);
			
			((RadioButton) radioGroup.getChildAt(1)).toggle();
		} else {
			includeLoginView.setVisibility(View.VISIBLE);
			includeRegisterView.setVisibility(View.GONE);
			
			((RadioButton) radioGroup.getChildAt(0)).toggle();
		}
		
		// The stored invitation code has its first character dropped before filling the referral
		// field; a stored "ab12" shows as "b12".
		if (MSharePrefsUtils.getStringPrefs("invitation_code", getActivity()) != null) {
			
			String str = MSharePrefsUtils.getStringPrefs("invitation_code", getActivity());
			tjm.setText(str.substring(1));
			
		}

		// Written after the check above, so every later visit opens on the login tab.
		MSharePrefsUtils.storePrefs("prefs_is_first_rigister", false, getActivity());
		
		// Bound last so the programmatic toggles above do not reach the listeners.
		bindListeners();
		
		return rootView;
	}

	
	/**
	 * Login widgets are looked up inside includeLoginView and registration widgets inside
	 * includeRegisterView, so each lookup is scoped to its own form.
	 */
	private void bindViews() {
		if (rootView != null) {
			loadingView = rootView.findViewById(R.id.loading_view);
			
			radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
			includeLoginView = rootView.findViewById(R.id.login_layout);
			includeRegisterView = rootView.findViewById(R.id.register_layout);
			
			loginButton = includeLoginView.findViewById(R.id.login);
			loginUsernameEText = (EditText) includeLoginView.findViewById(R.id.username);
			loginPasswordEText = (EditText) includeLoginView.findViewById(R.id.password);
			loginAutoCheckBox  = (CheckBox) includeLoginView.findViewById(R.id.auto_login);
			forgetPasswordTView = (TextView) includeLoginView.findViewById(R.id.forget_pass);
			
			registerButton = includeRegisterView.findViewById(R.id.register);
			getValidateCodeView = (TextView) includeRegisterView.findViewById(R.id.get_validate_code);
			registerUsername = (EditText) includeRegisterView.findViewById(R.id.r_username);
			registerPassword = (EditText) includeRegisterView.findViewById(R.id.r_password);
			province = (TextView) includeRegisterView.findViewById(R.id.province);
			city = (TextView) includeRegisterView.findViewById(R.id.city);
			register_xy = (TextView) includeRegisterView.findViewById(R.id.register_xy);
			registerConfirmPassword = (EditText) includeRegisterView.findViewById(R.id.confirm_password);
			registerPhone = (EditText) includeRegisterView.findViewById(R.id.phone);
			registerValidate = (EditText) includeRegisterView.findViewById(R.id.validate_code);
			registerAgreeCheckBox = (CheckBox) includeRegisterView.findViewById(R.id.check);
			pass = (TextView) includeRegisterView.findViewById(R.id.pass);
			tjm = (EditText) includeRegisterView.findViewById(R.id.tjm);
		}
	}
	
	/**
	 * Returns true if less than 2500 ms have passed since the last accepted click. Only accepted
	 * clicks move the timestamp, so rapid taps do not extend the window: clicks at 0, 1000 and
	 * 2600 ms give accepted, rejected, accepted.
	 */
	private boolean isFastDoubleClick(){
		long time = System.currentTimeMillis();
		boolean flag=true;
		if ( time - lastClickTime < 2500 ){

			flag=true;
		}else{
			this.lastClickTime=time;
			flag=false;
		}   
		return flag; 
	}
	
	/**
	 * Same 2500 ms rule as isFastDoubleClick, applied to lastClickTimeRegister.
	 */
	private boolean isFastDoubleClickRegister(){
		long time = System.currentTimeMillis();
		boolean flag=true;
		if ( time - lastClickTimeRegister < 2500 ){

			flag=true;
		}else{
			this.lastClickTimeRegister=time;
			flag=false;
		}   
		return flag; 
	}

/**
 * 绑定监听事件
 */
	private void bindListeners() {
		// Builds a MemberResult from the two fields, validates, and only then starts the
		// preProccess and login chain; the answer arrives as the login broadcast.
		loginButton.setOnClickListener(new View.OnClickListener() {						//登录界面登录按钮监听事件
			public void onClick(View v) {
				if(!isFastDoubleClick()){
					MTool.closeKeyboard(getActivity(), rootView.getWindowToken());
					MemberResult mResult = new MemberResult();
					mResult.setMember(loginUsernameEText.getText().toString());
					mResult.setPassword(loginPasswordEText.getText().toString());	
					if (isValidateLoginInfo(mResult)) {
						executeLogin(mResult);
					}
				}
			}
		});
		
		// Collects the registration form; the city id areaId1 is the area sent, and the referral
		// code is attached only when the field is not empty.
		registerButton.setOnClickListener(new View.OnClickListener() {				//注册界面注册按钮监听事件
			public void onClick(View v) {
				if(!isFastDoubleClickRegister()){
					MTool.closeKeyboard(getActivity(), rootView.getWindowToken());
					MemberResult mResult = new MemberResult();
					mResult.setAreaId(areaId1);
					mResult.setUsername(registerUsername.getText().toString());
					mResult.setPassword(registerPassword.getText().toString());
					mResult.setMobile(registerPhone.getText().toString());
					mResult.setYzm(registerValidate.getText().toString());
					if(!TextUtils.isEmpty(tjm.getText().toString())){
						mResult.setCode(tjm.getText().toString());
					}
							
					// Passing true makes validation also require the SMS code.
					if (isValidateRegisterInfo(mResult, true)) {
						executeRegist(mResult);	
						// The username and password are stashed on the XMPP manager because the
						// registration broadcast reads them back to log the new account in.
						NotificationService.getmXMPPManager().setTempRegistUsername(mResult.getUsername());
						NotificationService.getmXMPPManager().setTempRegistPassword(mResult.getPassword());
					}
				}
			}
		});
		
		// Validates with false, so every field except the SMS code must already be filled before a
		// code is requested.
		getValidateCodeView.setOnClickListener(new View.OnClickListener() {					//获取手机验证码监听事件
			public void onClick(View v) {
				MTool.closeKeyboard(getActivity(), rootView.getWindowToken());
				MemberResult mResult = new MemberResult();
				mResult.setUsername(registerUsername.getText().toString());
				mResult.setPassword(registerPassword.getText().toString());
				mResult.setMobile(registerPhone.getText().toString());
				mResult.setYzm(registerValidate.getText().toString());
				
				if (isValidateRegisterInfo(mResult, false)) {
					
					YzmBean yzmBean = new YzmBean();
					yzmBean.setMobile(registerPhone.getText().toString());
					yzmBean.setType("0");
					
					// The countdown starts as soon as the request is sent and keeps running
					// whether or not the code request succeeds.
					timeHandler.sendEmptyMessage(909);
					getValidteCode(yzmBean);		
				}
			}
		});
		
		loginAutoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only updates the field; the value is persisted after a successful login.
				isAutoLogin = isChecked;
			}
		});
		
		forgetPasswordTView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),ForgetPasswordActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
			}
		});
		
		// Opens NewMarketListFragment through switchFragment without logging in.
		pass.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				switchFragment(new NewMarketListFragment());
				getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
			}
		});
		
		// Shows only the form matching the checked radio button; radio0 is login and radio1 is
		// registration.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio0:
					includeLoginView.setVisibility(View.VISIBLE);
					includeRegisterView.setVisibility(View.GONE);
					
					break;
				case R.id.radio1:
					includeLoginView.setVisibility(View.GONE);
					includeRegisterView.setVisibility(View.VISIBLE);
					
					break;

				default:
					break;
				}
			}
		});
		
		// Picking a province again clears both ids and both labels, since an earlier city no
		// longer belongs to it; a null id sends the query without an area id.
		province.setOnClickListener(new View.OnClickListener() {            //获取省份列表监听事件
			public void onClick(View v) {
				areaId = "";
				areaId1 = "";
				province.setText("所在省份");
				city.setText("所在城市");
				showPopupWindow1();
				getProvinceList(null);	
			}
		});
		
		// A city list needs a province id, so the click stops with a toast until the province
		// popup has set areaId.
		city.setOnClickListener(new View.OnClickListener() {					//获取城市列表监听事件
			public void onClick(View v) {
				areaId1 = "";
				city.setText("所在城市");
				if (TextUtils.isEmpty(areaId)) {
					Toast.makeText(getActivity(), "请先选择省份", Toast.LENGTH_SHORT).show();
				} else {
					showPopupWindow2();
					getCityList(areaId);	
				}	
			}
		});
		
		register_xy.setOnClickListener(new View.OnClickListener() {			//点击跳转（服务协议）
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SignUpWebActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
			}
		});
	}
	/**
	 * 点击省份显示的popwindow
	 */
	private void showPopupWindow1() {
		// The popup is as wide as the province label and drops down under it. An empty
		// BitmapDrawable background together with outside-touchable lets a tap outside dismiss it.
		// The list stays empty until the area broadcast sets its adapter.
		try {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window_type, null);
			mPopWindow = new PopupWindow(view, province.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popListView = (ListView) view.findViewById(R.id.list_view);
			popLoadingView = (View) view.findViewById(R.id.loading_view);
			popLoadingView.setVisibility(View.GONE);
			
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);
			mPopWindow.showAsDropDown(province);
			popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					// The name and id come from the adapter at the clicked position; the id
					// becomes areaId, which the city click requires.
					province.setText(areaInfoAdapter.getItem(position).getName());
					try {
						areaId = areaInfoAdapter.getItem(position).getAreaId();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 点击城市显示的popwindow
	 */
	private void showPopupWindow2() {
		// Same popup as showPopupWindow1 but anchored under the city label, and a clicked item
		// sets areaId1.
		try {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window_type, null);
			mPopWindow = new PopupWindow(view, city.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popListView = (ListView) view.findViewById(R.id.list_view);
			popLoadingView = (View) view.findViewById(R.id.loading_view);
			popLoadingView.setVisibility(View.GONE);
			
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);
			mPopWindow.showAsDropDown(city);
			popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					city.setText(areaInfoAdapter.getItem(position).getName());
					try {
						// areaId1 is the id registration checks and sends.
						areaId1 = areaInfoAdapter.getItem(position).getAreaId();
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 替换fragment
	 */
	private void switchFragment(Fragment fragment) {
		// Does nothing once the fragment is detached, and does nothing unless the host is a
		// MainSlidingActivity.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainSlidingActivity) {
			MainSlidingActivity mActivity = (MainSlidingActivity) getActivity();
			try {
				// When the flag is 2, the activity header shows the company short name, or the
				// first four characters of the full name when there is no short name: "ABCDEF"
				// becomes "ABCD".
				if (MyApplication.HOME_LEFT_FLAG == 2) {
					mActivity.rg.setVisibility(View.VISIBLE);
					mActivity.radio0.setVisibility(View.VISIBLE);
					
					String str = null;
					if (MyApplication.getInstance().getCacheBean().getLoginResult()
							.getCompanybean().getSimname() != null) {
						str = MyApplication.getInstance().getCacheBean().getLoginResult()
							.getCompanybean().getSimname();
					} else {
						str = MyApplication.getInstance().getCacheBean().getLoginResult()
								.getCompanybean().getName();
						if (str.length() > 4) {
							str = str.substring(0, 4);
						}
					}
					
					mActivity.radio0.setText(str);
					mActivity.radio0.setChecked(true);			//二级页面头部显示企业简称，并选中第一个radioButton
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mActivity.switchContent(fragment);
		}
	}
	/**
	 * 判断登录模块中的信息是否正确
	 */
	private boolean isValidateLoginInfo(MemberResult model) {
		// Checks the EditText fields directly rather than the model, which is only tested for
		// null. It returns false with a toast at the first failure. The password must be 6 to 10
		// characters inclusive: 5 is rejected and 10 is accepted.
		boolean flag = false;
		try {
			if (model != null) {
				if (TextUtils.isEmpty(loginUsernameEText.getText())) {
					Toast.makeText(getActivity(), "请输入用户名", Toast.LENGTH_SHORT).show();
					return flag;
				}
				if (TextUtils.isEmpty(loginPasswordEText.getText()) || loginPasswordEText.getText().length() < 6 || loginPasswordEText.getText().length() > 10){
					Toast.makeText(getActivity(), "请输入6至10位密码", Toast.LENGTH_SHORT).show();
					return flag;
				}
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "请确认您的信息", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
	/**
	 * 判断注册模块中的信息是否正确
	 */
	private boolean isValidateRegisterInfo(MemberResult model, boolean flag1) {
		// Checks run in this order: username, password length, confirm length, match, phone,
		// province, city, the SMS code when flag1 is true, and the agreement box. Only the first
		// failure is shown, and a null model returns false with no toast.
		boolean flag = false;

		if (model != null) {
			try {
				if (TextUtils.isEmpty(registerUsername.getText())) {
					Toast.makeText(this.getActivity(), "请输入用户名", Toast.LENGTH_SHORT).show();
					return flag;
				}
				if (TextUtils.isEmpty(registerPassword.getText()) || registerPassword.getText().length() < 6 || registerPassword.getText().length() > 10){
					Toast.makeText(getActivity(), "请输入6至10位密码", Toast.LENGTH_SHORT).show();
					return flag;
				}
				if (TextUtils.isEmpty(registerConfirmPassword.getText()) || registerConfirmPassword.getText().length() < 6 || registerConfirmPassword.getText().length() > 10){
					Toast.makeText(getActivity(), "请输入6至10位密码", Toast.LENGTH_SHORT).show();
					return flag;
				}
				// The length checks above already ensure both fields are filled, so this step
				// decides on equality alone.
				if (TextUtils.isEmpty(registerPassword.getText()) || TextUtils.isEmpty(registerConfirmPassword.getText()) 
						|| !registerPassword.getText().toString().equals(registerConfirmPassword.getText().toString())) {
					Toast.makeText(getActivity(), "密码不一致", Toast.LENGTH_SHORT).show();
					return flag;
				}
				// Only the length is checked: exactly 11 characters are required and the digits
				// are not inspected.
				if (TextUtils.isEmpty(registerPhone.getText()) || registerPhone.getText().length() != 11){
					Toast.makeText(this.getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					return flag;
				}
				// The label always holds placeholder text, so the chosen id, not the label, is
				// what proves a province was picked.
				if (TextUtils.isEmpty(province.getText()) || TextUtils.isEmpty(areaId)) {	
					Toast.makeText(this.getActivity(), "请选择所在省份", Toast.LENGTH_SHORT).show();
					return flag;
				}
				if (TextUtils.isEmpty(city.getText()) || TextUtils.isEmpty(areaId1)) {
					Toast.makeText(this.getActivity(), "请选择所在城市", Toast.LENGTH_SHORT).show();
					return flag;
				} 
				if (flag1) {
					if (TextUtils.isEmpty(registerValidate.getText())) {
						Toast.makeText(this.getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
						return flag;
					}
				}
				if (!registerAgreeCheckBox.isChecked()) {
					Toast.makeText(this.getActivity(), "请选择注册协议", Toast.LENGTH_SHORT).show();
					return flag;
				}
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this.getActivity(), "请确认您的信息", Toast.LENGTH_SHORT).show();
			}
		}
		return flag;
	}
	
	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		// Clearing isContinue makes MyReceiver ignore answers until onResume sets it again.
		isContinue = false;
		// Uses rootView, so it relies on onCreateView having run.
		MTool.closeKeyboard(this.getActivity(), rootView.getWindowToken());
		super.onPause();
	}
	
	@Override
	public void onResume() {
		Log.i(tag, "onResume");
		isContinue = true;
		super.onResume();
	}
	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Matches the registration done in onCreate.
		stopReceiver();
		super.onDestroy();
	}
	/**
	 * 获取验证码的连接
	 */
	private void getValidteCode(final YzmBean yzmBean) {
		// Shows the overlay, and once preProccess succeeds, sends the code request with the
		// current token; the RES_YZM broadcast hides the overlay. Failure types 101 and 102 toast
		// the network and XMPP string resources, and any failure hides the overlay.
		loadingView.setVisibility(View.VISIBLE);
		
		PreProccessListener mPreProccessListener = new PreProccessListener() {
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
				// 取消loading
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
			public void preProccessDone() {
				NotificationService.getmXMPPManager().resYzm(yzmBean, XMPPManager.getToken());
			}
		};
		// Passed to preProccess with the listener; each request method below sets its own value
		// before the call.
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}
	/**
	 * 登录连接
	 */
	private void executeLogin(final MemberResult memberResult) {
		
		// Same structure as getValidteCode, but a successful preProccess sends a login, whose
		// answer is the login broadcast.
		loadingView.setVisibility(View.VISIBLE);
		
		PreProccessListener mPreProccessListener = new PreProccessListener() {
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
				// 取消loading
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}

			public void preProccessDone() {
				NotificationService.getmXMPPManager().login(memberResult, XMPPManager.getToken());
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}
	/**
	 * 注册连接
	 */
	private void executeRegist(final MemberResult memberResult) {
		
		loadingView.setVisibility(View.VISIBLE);
		// Sets the city id again, so the sent area always reflects areaId1 at submit time.
		memberResult.setAreaId(areaId1);
		
		PreProccessListener mPreProccessListener = new PreProccessListener() {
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
				// 取消loading
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}

			public void preProccessDone() {
				NotificationService.getmXMPPManager().regist(memberResult, XMPPManager.getToken());
			}
		};
		// Uses its own request type; a successful preProccess sends the registration, whose answer
		// is the regist broadcast.
		mPreProccessListener.requestType = 4;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}
	/**
	 * 注册成功后的操作
	 */
	private void executeReLoginAfterRegistSuccess(final MemberResult memberResult) {
		
		// Called from the regist broadcast with the stashed credentials; it sends the same login
		// call as executeLogin but under request type 5.
		loadingView.setVisibility(View.VISIBLE);
		
		PreProccessListener mPreProccessListener = new PreProccessListener() {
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
				// 取消loading
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}

			public void preProccessDone() {
				NotificationService.getmXMPPManager().login(memberResult, XMPPManager.getToken());
			}
		};
		mPreProccessListener.requestType = 5;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}
	/**
	 * 登录成功后的操作
	 */
	private void executeReLoginAfterLoginSuccess(final MemberResult memberResult) {
		
		// Called from the login broadcast when the returned credentials differ from the stored
		// ones; it sends a login under request type 1.
		loadingView.setVisibility(View.VISIBLE);
		
		PreProccessListener mPreProccessListener = new PreProccessListener() {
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
				// 取消loading
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}

			public void preProccessDone() {
				NotificationService.getmXMPPManager().login(memberResult, XMPPManager.getToken());
			}
		};
		mPreProccessListener.requestType = 1;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}
	/**
	 * 获取省份列表
	 */
	private void getProvinceList(final String areaId) {
		// Wraps an AreaInfo, carrying the id only when one is given, as JSON inside the svcCont
		// field of a CommPacket with page size "0". It sends the packet as "QueryAreaInfoById",
		// and the list returns through QUERYAREAINFOBYID_BACK_ACTION. A failure toasts, dismisses
		// the popup and hides the overlay.
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			public void preProccessDone() {
				
				CommPacket aCommPacket = new CommPacket();
				aCommPacket.setPageSize("0");
				
				AreaInfo areaInfo = new AreaInfo();
				if (!TextUtils.isEmpty(areaId)) {
					areaInfo.setAreaId(areaId);
				}
				String jsonStringCarInfo = new Gson().toJson(areaInfo);
				aCommPacket.setSvcCont(jsonStringCarInfo);
				
				String jsonString = new Gson().toJson(aCommPacket);
				NotificationService.getmXMPPManager().requestServerData(jsonString, "QueryAreaInfoById");
				
			}

			public void preProccessFailed(int failType) {
				try {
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
					// 取消loading
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}
	/**
	 * 获取城市列表
	 */
	private void getCityList(final String areaId) {
		// Same request as getProvinceList, but always called with the chosen province id, so the
		// answer fills the city popup.
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			public void preProccessDone() {
				
				CommPacket aCommPacket = new CommPacket();
				aCommPacket.setPageSize("0");
				
				AreaInfo areaInfo = new AreaInfo();
				if (!TextUtils.isEmpty(areaId)) {
					areaInfo.setAreaId(areaId);
				}
				String jsonStringCarInfo = new Gson().toJson(areaInfo);
				aCommPacket.setSvcCont(jsonStringCarInfo);
				
				String jsonString = new Gson().toJson(aCommPacket);
				NotificationService.getmXMPPManager().requestServerData(jsonString, "QueryAreaInfoById");
				
			}

			public void preProccessFailed(int failType) {
				try {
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
					// 取消loading
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	/**
	 * BroadcastReceiver
	 */
	protected void startReceiver() {
		// One receiver listens for all five answer actions; the null check keeps repeated calls
		// from registering it twice.
		if (receiver == null) {
			try {
				IntentFilter localIntentFilter = new IntentFilter("com.minelin.cfb.regist_back_action");
				localIntentFilter.addAction("com.minelin.cfb.login_back_action");
				localIntentFilter.addAction("com.minelin.cfb.RES_YZM_BACK_ACTION");
				localIntentFilter.addAction("com.minelin.cfb.QUERYAREAINFOBYID_BACK_ACTION");
				localIntentFilter.addAction("com.minelin.cfb.buyer.ACTION_XMPP_LOGIN_SUCCESS");
				
				receiver = new MyReceiver();
				getActivity().registerReceiver(receiver, localIntentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Unregistering is wrapped in try/catch, so an exception from it is only printed.
	 */
	protected void stopReceiver() {
		if (receiver != null) {
			try {
				getActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 验证码倒计时
	 */
	public void startCount() {
		// Each call resets count to 60 and schedules a new task that runs immediately and then
		// every 1000 ms, posting 112 while count is above 0 and 113 when it reaches 0.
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
	 * Each action is tested in its own if, and a given intent matches at most one branch; every
	 * branch except the XMPP one reads its outcome from the "ResultCode" extra.
	 */
	public class MyReceiver extends BroadcastReceiver {

		private Gson gson = null;
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// A fresh Gson per broadcast, used only by the area branch.
			gson = new Gson();
			try {
				String code = "";
				
				// Handles the login answer only while resumed and while WHEN_LOGIN is still 2.
				if ("com.minelin.cfb.login_back_action".equals(intent.getAction()) && isContinue && MyApplication.WHEN_LOGIN == 2) {
					code = intent.getStringExtra("ResultCode");
					loadingView.setVisibility(View.GONE);
					// 根据处理结果做出相应的界面展示和操作
					if ("1".equals(code)) {
						if (intent.getSerializableExtra("login_response_model") != null) {
							LoginResult model = (LoginResult) intent.getSerializableExtra("login_response_model");
							// A status of "1" caches the result in the application; any other
							// status shows the wrong-credentials toast.
							if (model != null && "1".equals(model.getStatus())) {
								try {
									// 把返回的实体类保存到单例中
									MyApplication.getInstance().getCacheBean().setLoginResult(model);
									
									// If the returned username and password equal the ones stored
									// in the XMPP manager's preferences, it opens the main
									// activity directly. Otherwise it stores the new pair and logs
									// in again, and the XMPP login success branch then switches
									// the fragment.
									if (model.getMemberResult() != null && !(TextUtils.isEmpty(model.getMemberResult().getUsername()) || TextUtils.isEmpty(model.getMemberResult().getPassword()))) {
										if (model.getMemberResult().getUsername().equals(NotificationService.getmXMPPManager().getmLoginSharedPreferences()
												.getString("userName", ""))
												&& model.getMemberResult().getPassword().equals(NotificationService.getmXMPPManager().getmLoginSharedPreferences()
														.getString("passWord", ""))) {
											// 无需登录XMPP
											Intent main_intent = new Intent(getActivity(), MainSlidingActivity.class);
											main_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		//跳转到主页 
											getActivity().startActivity(main_intent);
											
											Toast.makeText(getActivity().getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
											MSharePrefsUtils.storePrefs("prefs_is_auto_login", isAutoLogin, getActivity());
											
											MyApplication.getInstance().setModel(model);
										} else {
											
											// Saved before the re-login, so the next login with
											// the same account takes the direct path above.
											SharedPreferences.Editor mEditor = NotificationService.getmXMPPManager().getmLoginSharedPreferences().edit();
											mEditor.putString("userName", model.getMemberResult().getUsername());
											mEditor.putString("passWord", model.getMemberResult().getPassword());
											mEditor.commit();
											
											//需要登录XMPP
											MemberResult memberResult = new MemberResult();
											memberResult.setMember(model.getMemberResult().getUsername());
											memberResult.setPassword(model.getMemberResult().getPassword());
											
											executeReLoginAfterLoginSuccess(memberResult);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Runs whichever path was taken, so auto-login is remembered
								// whenever the status was "1".
								if (isAutoLogin) {
									MSharePrefsUtils.storePrefs("prefs_is_auto_login", true, getActivity().getApplicationContext());
								}
							} else {
								Toast.makeText(getActivity().getApplicationContext(), "账号和密码错误，请重新输入。", Toast.LENGTH_SHORT).show();
							}
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getSherlockActivity(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
				}
				
				// Status "1" starts an automatic login with the credentials stashed at the
				// register click; "2", "3" and any other status show their own failure toasts.
				if ("com.minelin.cfb.regist_back_action".equals(intent.getAction()) && isContinue) {
					code = intent.getStringExtra("ResultCode");
					loadingView.setVisibility(View.GONE);
					// 根据处理结果做出相应的界面展示和操作
					if ("1".equals(code)) {
						if (intent.getSerializableExtra("regist_response_model") != null) {
							LoginResult model = (LoginResult) intent.getSerializableExtra("regist_response_model");
							if (model != null && "1".equals(model.getStatus())) {
								
								//注册返回成功，用户自动登录
								MemberResult memberResult = new MemberResult();
								memberResult.setMember(NotificationService.getmXMPPManager().getTempRegistUsername());
								memberResult.setPassword(NotificationService.getmXMPPManager().getTempRegistPassword());
								// 需要登录XMPP
								isRegisterSuccessBack = true;
								executeReLoginAfterRegistSuccess(memberResult);
							} else if (model != null && "2".equals(model.getStatus())) {
								Toast.makeText(getActivity().getApplicationContext(), "账号已被注册或手机号已存在", Toast.LENGTH_SHORT).show();
							} else if (model != null && "3".equals(model.getStatus())) {
								Toast.makeText(getActivity().getApplicationContext(), "无效的验证码", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity().getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
							}
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getSherlockActivity(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
				}
				
				// The code was sent only when ResultCode is "1" and the response flag is "1";
				// every other outcome toasts a failure.
				if ("com.minelin.cfb.RES_YZM_BACK_ACTION".equals(intent.getAction()) && isContinue) {
					code = intent.getStringExtra("ResultCode");
					// 取消loading
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					// 根据处理结果做出相应的界面展示和操作
					if ("1".equals(code)) {
						ResponseYzmBean model = (ResponseYzmBean) intent.getSerializableExtra("RES_YZM_RESPONSE_MODEL");
						if (model != null && "1".equals(model.getBs())) {
							Toast.makeText(getActivity().getApplicationContext(), "验证码已发送至您的号码", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity().getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getSherlockActivity(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(getActivity().getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
				}
				
				// Handles the XMPP login result for non-guest accounts. HOME_LEFT_FLAG is set to 2
				// before switchFragment, because switchFragment reads it to fill the header. The
				// value of choose decides which shop fragment opens.
				if ("com.minelin.cfb.buyer.ACTION_XMPP_LOGIN_SUCCESS".equals(intent.getAction()) && isContinue) {
					Log.i(tag, "action xmpp login success");
					try {
						if (MyApplication.getInstance().isLoginSuccess()) {
							if (!NotificationService.getmXMPPManager().isGuestAccount(NotificationService.getmXMPPManager().getUsername())) {//XMPP登录后数据处理
								
								MyApplication.HOME_LEFT_FLAG = 2;

								if (choose.equals("B")) {
									switchFragment(new NewAboutShopFragment());
								}else if (choose.equals("A")) {
									switchFragment(new AboutShopFragment());
								}
								
								
								Toast.makeText(getActivity().getApplicationContext(),
										"登录成功", Toast.LENGTH_SHORT).show();
								
								//记住我
								MSharePrefsUtils.storePrefs("prefs_is_auto_login", isAutoLogin,
										getActivity());

							}
						} else {
							// After a registration, when the application does not report a login,
							// it logs in once more with the XMPP manager's own credentials and
							// clears the flag so this happens once.
							if (isRegisterSuccessBack) {
								try {
									if (!NotificationService
											.getmXMPPManager()
											.isGuestAccount(
													NotificationService
															.getmXMPPManager()
															.getUsername())) {// XMPP登录后数据处理
										 isRegisterSuccessBack = false;
										
										MemberResult memberResult = new MemberResult();
										memberResult.setMember(NotificationService.getmXMPPManager().getUsername());
										memberResult.setPassword(NotificationService.getmXMPPManager().getPassword());
										NotificationService.getmXMPPManager().login(memberResult, XMPPManager.getToken());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Parses the outer CommPacket, then its svcCont as a list of AreaInfo. A non-empty
				// list gets a fresh adapter on the current popup's list; an empty or null list
				// toasts instead.
				if ("com.minelin.cfb.QUERYAREAINFOBYID_BACK_ACTION".equals(intent.getAction()) && isContinue) {
					code = intent.getStringExtra("ResultCode");
					// 根据处理结果做出相应的界面展示和操作
					if ("1".equals(code)) {
						String responseString = intent.getStringExtra("QUERYAREAINFOBYID_RESPONSE_MODEL");
						CommPacket commPacket = gson.fromJson(responseString, CommPacket.class);
						
						if ("1".equals(commPacket.getIsSuccess())) {
							listAreaInfo = gson.fromJson(commPacket.getSvcCont(),new TypeToken<List<AreaInfo>>() {}.getType());
							if (listAreaInfo != null && listAreaInfo.size() > 0) {
								areaInfoAdapter = new AreaInfoAdapter(getSherlockActivity(), listAreaInfo);
								popListView.setAdapter(areaInfoAdapter);

								// 隐藏掉下拉列表的加载框
								popLoadingView.setVisibility(View.GONE);
							} else
								Toast.makeText(getActivity()
										.getApplicationContext(), "更新失败",
										Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getSherlockActivity(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
