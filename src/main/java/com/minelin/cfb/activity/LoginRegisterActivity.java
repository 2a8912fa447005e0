/*
 * Runs a screen that switches between a login form and a registration form and checks their fields
 * locally. It sends login, registration, verification-code and area requests through
 * NotificationService's XMPP manager, but only after NotificationService.preProccess reports that
 * it is ready. No request returns a value. Each result arrives as a broadcast that MyReceiver
 * handles: it hides the loading view, shows a toast, and then either finishes the activity or
 * starts a follow-up login. The province and city pickers share one popup field and one adapter,
 * so the area list that arrives last fills whichever popup is open. A Timer posts to timeHandler
 * once a second to count down 60 seconds on the verification-code button.
 */
package com.minelin.cfb.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.adapter.AreaInfoAdapter;
import com.minelin.cfb.utils.MSharePrefsUtils;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoginRegisterActivity extends BaseFlingRightActivity {

	/**
	 * Log tag for the lifecycle and XMPP-login-success messages below.
	 */
	public static final String tag = LoginRegisterActivity.class
			.getSimpleName();

	/**
	 * Time of the last accepted login click. A click less than 2500 ms after it is dropped.
	 */
	private long lastClickTime;
	/**
	 * Time of the last accepted register click. It is kept apart from the login timestamp so the
	 * two buttons never block each other.
	 */
	private long lastClickTimeRegister;
	private View loginButton;
	private CheckBox loginAutoCheckBox;
	/**
	 * Follows the auto-login checkbox and starts true. After a successful login it is written to
	 * prefs_is_auto_login.
	 */
	private boolean isAutoLogin = true;
	/**
	 * Read from prefs in onCreate. It decides whether the register tab or the login tab is shown
	 * first.
	 */
	private boolean isFirstUsed = true;
	private RadioGroup radioGroup;
	private View includeLoginView, includeRegisterView;
	private TextView forgetPasswordTView;
	private TextView getValidateCodeView;
	private TextView province;
	private TextView city;
	private EditText registerPassword;
	private EditText registerConfirmPassword;
	private EditText registerPhone;
	private EditText registerValidate;
	private CheckBox registerAgreeCheckBox;
	private View registerButton;

	private View loadingView;

	/**
	 * True between onResume and onPause. MyReceiver ignores every broadcast while it is false, so
	 * a result that arrives while the screen is paused is dropped.
	 */
	private boolean isContinue = true;

	/**
	 * Registered once in onCreate and unregistered in onDestroy. The null check in startReceiver
	 * stops a second registration.
	 */
	private MyReceiver receiver = null;

	/**
	 * startCount creates a fresh timer and task each time it runs. timeHandler cancels the task
	 * when the countdown ends.
	 */
	private Timer timer;
	private TimerTask timerTask;

	private TextView pass;
	private EditText registerUsername;
	/**
	 * 选择地区
	 */
	private PopupWindow mPopWindow = null;
	/**
	 * Point into whichever popup was opened last. The area broadcast sets its adapter on
	 * popListView.
	 */
	private ListView popListView;
	private View popLoadingView;

	/**
	 * Id of the chosen province. While it is empty, the city picker refuses to open and
	 * registration validation fails.
	 */
	String areaId = "";
	/**
	 * Rebuilt from each successful area reply. Item clicks in both popups read the chosen entry
	 * from it.
	 */
	private AreaInfoAdapter areaInfoAdapter;// 地区列表适配器
	List<AreaInfo> listAreaInfo;// 地区列表
	/**
	 * Id of the chosen city, sent as the member's area on registration. Choosing a province again,
	 * or starting a new city choice, clears it.
	 */
	String areaId1 = "";
	private TextView register_xy;
	private EditText tjm;// 邀请码

	MainSlidingActivity mActivity;

	/**
	 * Runs on the main thread so the timer thread can change the button. Message 909 starts the
	 * countdown, 112 shows the remaining seconds and disables the button, and 113 restores the
	 * button and stops the task.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The verification-code click sends this before its request, so the countdown starts
			// even if that request later fails.
			if (msg.what == 909) {
				startCount();
			} else if (msg.what == 112) {
				// Shows count, the seconds left, as the button text while the button is grey and
				// cannot be clicked.
				getValidateCodeView.setText(count + "");
				getValidateCodeView.setBackgroundResource(R.color.gray);
				getValidateCodeView.setEnabled(false);
			} else if (msg.what == 113) {
				// Puts back the "get code" label and the blue outline used by bindViews, so the
				// button looks as it did at first.
				getValidateCodeView.setText("获取验证码");
				getValidateCodeView.setEnabled(true);
				getValidateCodeView
						.setBackgroundResource(R.drawable.blue_side_box);
				// Stops later ticks of this task once the countdown has reached zero.
				timerTask.cancel();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Seconds left on the code button. startCount sets it to 60 and the timer task lowers it by
	 * one each second.
	 */
	int count = 60;

	/**
	 * Set when registration succeeds and the follow-up login starts. On the next
	 * XMPP-login-success broadcast it causes one more login with the manager's own credentials,
	 * and then it is cleared.
	 */
	private boolean isRegisterSuccessBack = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_register);

		// Marks this screen as the one that handles login results: MyReceiver acts on the login
		// broadcast only while WHEN_LOGIN is 3.
		MyApplication.WHEN_LOGIN = 3;

		// Registered before any button can send a request, so no result broadcast is missed.
		startReceiver();
		bindViews();
		isFirstUsed = MSharePrefsUtils.getBooleanPrefs(
				"prefs_is_first_rigister", this, true);
		if (isFirstUsed) {
			includeLoginView.setVisibility(View.GONE);
			includeRegisterView.setVisibility(View.VISIBLE);
			((RadioButton) radioGroup.getChildAt(1)).toggle();
		} else {
			includeLoginView.setVisibility(View.VISIBLE);
			includeRegisterView.setVisibility(View.GONE);
			((RadioButton) radioGroup.getChildAt(0)).toggle();
		}
		// Fills the invite-code field from the stored invitation_code, minus its first character.
		// For example, a stored "X123" shows as "123".
		if (MSharePrefsUtils.getStringPrefs("invitation_code", this) != null) {
			String str = MSharePrefsUtils.getStringPrefs("invitation_code",this);
			tjm.setText(str.substring(1));// 截取从下标为1,到最后的字符
		}
		MSharePrefsUtils.storePrefs("prefs_is_first_rigister", false, this);
		// Listeners are attached after the tab is toggled above. That toggle therefore does not go
		// through the radio listener, which is why visibility is set by hand.
		bindListeners();
	}

	/**
	 * Login widgets are looked up inside login_layout and register widgets inside register_layout,
	 * so each id is searched only within its own included form.
	 */
	private void bindViews() {
		loadingView = findViewById(R.id.loading_view);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		includeLoginView = findViewById(R.id.login_layout);
		includeRegisterView = findViewById(R.id.register_layout);

		loginButton = includeLoginView.findViewById(R.id.login);
		loginUsernameEText = (EditText) includeLoginView
				.findViewById(R.id.username);
		loginPasswordEText = (EditText) includeLoginView
				.findViewById(R.id.password);
		loginAutoCheckBox = (CheckBox) includeLoginView
				.findViewById(R.id.auto_login);
		forgetPasswordTView = (TextView) includeLoginView
				.findViewById(R.id.forget_pass);

		registerButton = includeRegisterView.findViewById(R.id.register);
		getValidateCodeView = (TextView) includeRegisterView
				.findViewById(R.id.get_validate_code);
		registerUsername = (EditText) includeRegisterView
				.findViewById(R.id.r_username);
		registerPassword = (EditText) includeRegisterView
				.findViewById(R.id.r_password);
		province = (TextView) includeRegisterView.findViewById(R.id.province);
		city = (TextView) includeRegisterView.findViewById(R.id.city);
		register_xy = (TextView) includeRegisterView
				.findViewById(R.id.register_xy);

		registerConfirmPassword = (EditText) includeRegisterView
				.findViewById(R.id.confirm_password);
		registerPhone = (EditText) includeRegisterView.findViewById(R.id.phone);
		registerValidate = (EditText) includeRegisterView
				.findViewById(R.id.validate_code);
		registerAgreeCheckBox = (CheckBox) includeRegisterView
				.findViewById(R.id.check);
		pass = (TextView) includeRegisterView.findViewById(R.id.pass);
		tjm = (EditText) includeRegisterView.findViewById(R.id.tjm);

		// Starts the code button with the same outline that handler message 113 puts back.
		getValidateCodeView.setBackgroundResource(R.drawable.blue_side_box);
	}

	/**
	 * Returns true when less than 2500 ms have passed since the last accepted click. Only accepted
	 * clicks move the timestamp. For clicks at t, t+1000 and t+2600, the first and third are
	 * accepted and the second is dropped.
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (timeD < 2500L) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * Same 2500 ms rule as isFastDoubleClick, applied to the register button with its own
	 * timestamp.
	 */
	private boolean isFastDoubleClickRegister() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTimeRegister;
		if (timeD < 2500L) {
			return true;
		}
		lastClickTimeRegister = time;
		return false;
	}

	private void bindListeners() {
		// Drops repeat clicks and closes the keyboard. It then builds a MemberResult from the
		// member name and password, and sends it only if validation passes.
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFastDoubleClick()) {
					return;
				}
				MTool.closeKeyboard(LoginRegisterActivity.this,loginUsernameEText.getWindowToken());
				MemberResult mResult = new MemberResult();
				mResult.setMember(loginUsernameEText.getText().toString());
				mResult.setPassword(loginPasswordEText.getText().toString());
				if (isValidateLoginInfo(mResult)) {
					executeLogin(mResult);
				}
			}
		});

		// Builds the registration MemberResult from the form, including the city id in areaId1,
		// then validates it with the verification code required.
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFastDoubleClickRegister()) {
					return;
				}
				MTool.closeKeyboard(LoginRegisterActivity.this,registerUsername.getWindowToken());
				MemberResult mResult = new MemberResult();
				mResult.setAreaId(areaId1);
				mResult.setUsername(registerUsername.getText().toString());
				mResult.setPassword(registerPassword.getText().toString());
				mResult.setMobile(registerPhone.getText().toString());
				mResult.setYzm(registerValidate.getText().toString());
				// The invite code is set only when the field is not empty, so an empty field
				// leaves code unset on the request.
				if (!TextUtils.isEmpty(tjm.getText().toString())) {
					mResult.setCode(tjm.getText().toString());// 邀请码
				}
				if (isValidateRegisterInfo(mResult, true)) {
					executeRegist(mResult);

					// Stores the typed username and password in the XMPP manager. The registration
					// branch of MyReceiver reads them back to log in once the account exists.
					NotificationService
							.getmXMPPManager()
							.setTempRegistUsername(mResult.getUsername());
					NotificationService
							.getmXMPPManager()
							.setTempRegistPassword(mResult.getPassword());
				}
			}
		});

		// Checks every register field except the code itself (the false argument), then asks for a
		// code to be sent to the entered phone number.
		getValidateCodeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MTool.closeKeyboard(LoginRegisterActivity.this,
						registerUsername.getWindowToken());
				MemberResult mResult = new MemberResult();
				mResult.setUsername(registerUsername.getText().toString());
				mResult.setPassword(registerPassword.getText().toString());
				mResult.setMobile(registerPhone.getText().toString());
				mResult.setYzm(registerValidate.getText().toString());
				if (isValidateRegisterInfo(mResult, false)) {
					YzmBean yzmBean = new YzmBean();
					yzmBean.setMobile(registerPhone.getText().toString());
					yzmBean.setType("0");
					// The countdown begins as soon as validation passes, before preProccess has
					// run.
					timeHandler.sendEmptyMessage(909);
					getValidteCode(yzmBean);
				}
			}
		});

		// Keeps isAutoLogin in step with the checkbox, for use when a login result arrives.
		loginAutoCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isAutoLogin = isChecked;
					}
				});

		forgetPasswordTView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginRegisterActivity.this,
						ForgetPasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			}
		});

		// Leaves the screen without logging in, using the same slide animation as the other
		// screens.
		pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.translate_from_left_to_right_a,R.anim.translate_from_left_to_right_b);
			}
		});

		// Shows only the form that matches the checked radio button. Any other id is ignored.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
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

		// 选择省份
		province.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing a province again clears both ids and both labels, since a city chosen
				// under the old province would no longer match.
				areaId = "";
				areaId1 = "";
				province.setText("所在省份");
				city.setText("所在城市");
				showPopupWindow1();
				// Passing null sends an AreaInfo with no areaId. The reply fills the popup opened
				// on the line above.
				getProvinceList(null);
			}
		});

		// 选择城市
		city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				areaId1 = "";
				city.setText("所在城市");
				// The city list is requested by province id, so the city picker cannot open until
				// a province has been chosen.
				if (TextUtils.isEmpty(areaId) )
				{
					// A duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(LoginRegisterActivity.this, "请先选择省份", 0)
							.show();
				} else {
					showPopupWindow2();
					getCityList(areaId);
				}
			}
		});

		// 注册协议
		register_xy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginRegisterActivity.this,
						SignUpWebActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			}
		});
	}

	/**
	 * 选择省份弹出框
	 */
	@SuppressLint("InflateParams")
	private void showPopupWindow1() {
		// Opens an empty dropdown as wide as the province label. The list is filled later, when
		// MyReceiver handles the area reply and sets areaInfoAdapter on popListView.
		try {
			View view = LayoutInflater.from(this).inflate(
					R.layout.pop_window_type, null);
			mPopWindow = new PopupWindow(view, province.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popListView = (ListView) view.findViewById(R.id.list_view);
			popLoadingView = view.findViewById(R.id.loading_view);
			popLoadingView.setVisibility(View.GONE);
			// Giving the popup a background drawable and allowing outside touches lets a tap
			// outside the popup close it.
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);
			mPopWindow.showAsDropDown(province);
            /**
             * 条目点击监听
             * */
			popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
                    /**
                     * 每次点击后销毁窗口
                     * */
					if (mPopWindow != null)
						mPopWindow.dismiss();
					// Reads the clicked entry from areaInfoAdapter, the adapter built from the
					// latest area reply. It copies the name to the label and the id to areaId.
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
	 * Same as showPopupWindow1, but anchored under the city label. A click writes the city name
	 * and stores its id in areaId1.
	 */
	@SuppressLint("InflateParams")
	private void showPopupWindow2() {
		try {
			View view = LayoutInflater.from(this).inflate(
					R.layout.pop_window_type, null);
			mPopWindow = new PopupWindow(view, city.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popListView = (ListView) view.findViewById(R.id.list_view);
			popLoadingView = view.findViewById(R.id.loading_view);
			popLoadingView.setVisibility(View.GONE);
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);
			mPopWindow.showAsDropDown(city);
			popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
                    /**
                     * 每次点击后销毁窗口
                     * */
					if (mPopWindow != null)
						mPopWindow.dismiss();
					city.setText(areaInfoAdapter.getItem(position).getName());
					try {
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
	 * Checks the EditTexts directly rather than the model. The username must not be empty and the
	 * password must be 6 to 10 characters long, inclusive, so 5 characters fail and 10 pass. Any
	 * exception shows a general toast and returns false.
	 */
	private boolean isValidateLoginInfo(MemberResult model) {
		if (model == null) {
			return false;
		}
		try {
			if (TextUtils.isEmpty(loginUsernameEText.getText())) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (TextUtils.isEmpty(loginPasswordEText.getText())|| loginPasswordEText.getText().length() < 6|| loginPasswordEText.getText().length() > 10) {
				Toast.makeText(this, "请输入6至10位密码", Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请确认您的信息", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so the user sees one toast at a
	 * time. The order is: username, password, confirmation, match, phone, province, city, then the
	 * optional code and the agreement box.
	 */
	private boolean isValidateRegisterInfo(MemberResult model,boolean isCheckValidateCode) {
		if (model == null) {
			return false;
		}
		try {
			if (TextUtils.isEmpty(registerUsername.getText())) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (TextUtils.isEmpty(registerPassword.getText()) || registerPassword.getText().length() < 6 || registerPassword.getText().length() > 10) {
				Toast.makeText(this, "请输入6至10位密码", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (TextUtils.isEmpty(registerConfirmPassword.getText())|| registerConfirmPassword.getText().length() < 6|| registerConfirmPassword.getText().length() > 10) {
				Toast.makeText(this, "请输入6至10位密码", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Both fields are already known to be non-empty here, so in practice this check only
			// catches two different passwords.
			if (TextUtils.isEmpty(registerPassword.getText())|| TextUtils.isEmpty(registerConfirmPassword.getText())|| !registerPassword.getText().toString()
							.equals(registerConfirmPassword.getText().toString())) {
				Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Only the length is checked: any 11 characters pass, and 10 or 12 fail.
			if (TextUtils.isEmpty(registerPhone.getText())|| registerPhone.getText().length() != 11) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				return false;
			}
			// The id decides these two checks, because after a reset the labels hold placeholder
			// text rather than being empty.
			if (TextUtils.isEmpty(province.getText())|| TextUtils.isEmpty(areaId)) {
				Toast.makeText(this, "请选择所在省份", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (TextUtils.isEmpty(city.getText())|| TextUtils.isEmpty(areaId1)) {
				Toast.makeText(this, "请选择所在城市", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Required only for the register button. The code-request button passes false, because
			// the code has not been sent yet.
			if (isCheckValidateCode
					&& TextUtils.isEmpty(registerValidate.getText())) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (!registerAgreeCheckBox.isChecked()) {
				Toast.makeText(this, "请选择注册协议", Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请确认您的信息", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Assigned in bindViews. onPause uses the username field's window token to close the keyboard.
	 */
	EditText loginUsernameEText, loginPasswordEText;

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		// From here on, MyReceiver ignores results until onResume sets this back to true.
		isContinue = false;
		MTool.closeKeyboard(this, loginUsernameEText.getWindowToken());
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
		// Unregisters the receiver before the activity goes away, so no further broadcast reaches
		// this instance.
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * Shows the loading view, then asks preProccess to prepare the connection. When it is ready,
	 * the code request is sent with the current token. The reply comes back as
	 * RES_YZM_BACK_ACTION, where the loading view is hidden.
	 */
	private void getValidteCode(final YzmBean yzmBean) {
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().resYzm(yzmBean,XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				// Failure 101 shows the network-connection string and 102 shows the XMPP-login
				// string. Any other type fails without a message, but still hides the loading
				// view.
				switch (failType) {
				case 101:
					Toast.makeText(LoginRegisterActivity.this,R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;

				case 102:
					Toast.makeText(LoginRegisterActivity.this,R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;

				default:

					break;
				}
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
		};

		// Set on the listener before it is handed to preProccess, which receives both together.
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/**
	 * Same flow as getValidteCode, but sends a login request. Its reply is handled in the
	 * login_back_action branch of MyReceiver.
	 */
	private void executeLogin(final MemberResult memberResult) {
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().login(memberResult,XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(LoginRegisterActivity.this,R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;

				case 102:
					Toast.makeText(LoginRegisterActivity.this,R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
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

	/**
	 * Sets the city id again before sending, then registers once preProccess is ready. The reply
	 * is handled in the regist_back_action branch.
	 */
	private void executeRegist(final MemberResult memberResult) {
		loadingView.setVisibility(View.VISIBLE);
		memberResult.setAreaId(areaId1);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().regist(memberResult,XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(LoginRegisterActivity.this,R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;

				case 102:
					Toast.makeText(LoginRegisterActivity.this,R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;

				default:

					break;
				}
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
		};

		mPreProccessListener.requestType = 4;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/**
	 * Logs in with the credentials saved when the register button was clicked. It differs from
	 * executeLogin only in its requestType.
	 */
	private void executeReLoginAfterRegistSuccess(final MemberResult memberResult) {
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().login(memberResult,XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(LoginRegisterActivity.this, R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;

				case 102:
					Toast.makeText(LoginRegisterActivity.this, R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;

				default:

					break;
				}
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
		};

		mPreProccessListener.requestType = 5;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/**
	 * Logs in again with the credentials that MyReceiver has just written to the login prefs, so
	 * the next login reply matches them.
	 */
	private void executeReLoginAfterLoginSuccess(final MemberResult memberResult) {
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().login(memberResult,XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(LoginRegisterActivity.this,R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(LoginRegisterActivity.this,R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
		};

		mPreProccessListener.requestType = 1;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/**
	 * Builds a CommPacket with pageSize "0". Its svcCont is the AreaInfo already encoded as a JSON
	 * string, and the whole packet is then encoded again and sent as QueryAreaInfoById. It does
	 * not show the loading view.
	 */
	private void getProvinceList(final String areaId) {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				CommPacket aCommPacket = new CommPacket();
				aCommPacket.setPageSize("0");
				AreaInfo areaInfo = new AreaInfo();
				if (!TextUtils.isEmpty(areaId))
					areaInfo.setAreaId(areaId);
				String jsonStringCarInfo = new Gson().toJson(areaInfo);
				aCommPacket.setSvcCont(jsonStringCarInfo);
				String jsonString = new Gson().toJson(aCommPacket);
				NotificationService.getmXMPPManager().requestServerData(jsonString, "QueryAreaInfoById");
			}

			@Override
			public void preProccessFailed(int failType) {
				try {
					switch (failType) {
					case 101:
						Toast.makeText(LoginRegisterActivity.this,R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
						break;
					case 102:
						Toast.makeText(LoginRegisterActivity.this,R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
					// The popup is closed on failure, because no list will arrive to fill it.
					if (mPopWindow != null)
						mPopWindow.dismiss();
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/**
	 * Same request as getProvinceList, with the province id filled in. Both use QueryAreaInfoById,
	 * so the two replies look alike, and the list lands in whichever popup opened last.
	 */
	private void getCityList(final String areaId) {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				CommPacket aCommPacket = new CommPacket();
				aCommPacket.setPageSize("0");
				AreaInfo areaInfo = new AreaInfo();
				if (!TextUtils.isEmpty(areaId))
					areaInfo.setAreaId(areaId);
				String jsonStringCarInfo = new Gson().toJson(areaInfo);
				aCommPacket.setSvcCont(jsonStringCarInfo);
				String jsonString = new Gson().toJson(aCommPacket);
				NotificationService.getmXMPPManager().requestServerData(jsonString, "QueryAreaInfoById");
			}

			@Override
			public void preProccessFailed(int failType) {
				try {
					switch (failType) {
					case 101:
						Toast.makeText(LoginRegisterActivity.this,R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
						break;
					case 102:
						Toast.makeText(LoginRegisterActivity.this,R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
					if (mPopWindow != null)
						mPopWindow.dismiss();
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/**
	 * Listens for the five result actions handled by MyReceiver. On API 33 and later,
	 * RECEIVER_NOT_EXPORTED keeps the receiver unavailable to other apps. An exception during
	 * setup is only printed.
	 */
	protected void startReceiver() {
		if (receiver == null)
			try {
				IntentFilter localIntentFilter = new IntentFilter(
						"com.minelin.cfb.regist_back_action");
				localIntentFilter.addAction("com.minelin.cfb.login_back_action");
				localIntentFilter.addAction("com.minelin.cfb.RES_YZM_BACK_ACTION");
				localIntentFilter.addAction("com.minelin.cfb.QUERYAREAINFOBYID_BACK_ACTION");
				localIntentFilter.addAction("com.minelin.cfb.buyer.ACTION_XMPP_LOGIN_SUCCESS");
				receiver = new MyReceiver();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					registerReceiver(receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(receiver, localIntentFilter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	protected void stopReceiver() {
		if (receiver != null)
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Checks each action in a separate if, and every branch needs isContinue. The whole body sits
	 * inside one catch that only prints, so a malformed result is dropped.
	 */
	public class MyReceiver extends BroadcastReceiver {

		private Gson gson = null;

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// A new Gson is made for each broadcast. Only the area branch uses it.
			gson = new Gson();
			try {
				String code;
				// Acts on a login result only if this screen set WHEN_LOGIN to 3 and is in the
				// foreground.
				if ("com.minelin.cfb.login_back_action".equals(intent.getAction()) && isContinue && MyApplication.WHEN_LOGIN == 3) {

					code = intent.getStringExtra("ResultCode");
					LoginRegisterActivity.this.loadingView.setVisibility(View.GONE);
					/* execute login success */
					if ("1".equals(code) && intent.getSerializableExtra("login_response_model") != null) {
						LoginResult model = (LoginResult) intent.getSerializableExtra("login_response_model");
						if (model != null && ("1".equals(model.getStatus()))) {
							try {
								/* cache user info */
								MyApplication.getInstance().getCacheBean().setLoginResult(model);
								// If the returned username and password equal userName and
								// passWord in the login prefs, the login is complete. Otherwise
								// the returned values are saved and a new login is sent with them.
								// The reply to that new login returns here, now matches, and
								// finishes the activity.
								if (model.getMemberResult() != null && !TextUtils.isEmpty(model.getMemberResult().getUsername())&& !TextUtils.isEmpty(model.getMemberResult().getPassword())) {
									if (model.getMemberResult()
											.getUsername()
											.equals(NotificationService
													.getmXMPPManager()
													.getmLoginSharedPreferences()
													.getString(
															"userName",
															""))
											&& model.getMemberResult()
													.getPassword()
													.equals(NotificationService
															.getmXMPPManager()
															.getmLoginSharedPreferences()
															.getString(
																	"passWord",
																	""))) {

										Toast.makeText(getApplicationContext(),"登录成功", Toast.LENGTH_SHORT).show();

										MSharePrefsUtils.storePrefs("prefs_is_auto_login", isAutoLogin, LoginRegisterActivity.this);
										LoginRegisterActivity.this.finish();
									} else {
										/**
										 * 账号已经登录，并且状态可用;重新缓存登录信息
										 * */
										SharedPreferences.Editor mEditor = NotificationService.getmXMPPManager().getmLoginSharedPreferences().edit();
										mEditor.putString("userName", model.getMemberResult().getUsername());
										mEditor.putString("passWord", model.getMemberResult().getPassword());
										mEditor.commit();
										
										MemberResult memberResult = new MemberResult();
										memberResult.setMember(model.getMemberResult().getUsername());
										memberResult.setPassword(model.getMemberResult().getPassword());
										executeReLoginAfterLoginSuccess(memberResult);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Runs after either path. It only ever writes true, so an unchecked
							// box does not clear the preference here.
							if (isAutoLogin) {
								MSharePrefsUtils.storePrefs("prefs_is_auto_login",true, getApplicationContext());
							}
						} else {
							Toast.makeText(LoginRegisterActivity.this, "账号和密码错误，请重新输入。", Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null)
							loadingView.setVisibility(View.GONE);
						Toast.makeText(LoginRegisterActivity.this,LoginRegisterActivity.this.getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
				}

				// Status "1" logs in with the saved registration credentials and sets
				// isRegisterSuccessBack. Status "2" means the account or phone is taken, "3" an
				// invalid code, and "4" a wrong username or phone. Anything else is a general
				// failure.
				if ("com.minelin.cfb.regist_back_action".equals(intent.getAction()) && isContinue) {
					
					code = intent.getStringExtra("ResultCode");
					LoginRegisterActivity.this.loadingView.setVisibility(View.GONE);
					/* execute regist success */
					if ("1".equals(code) && intent.getSerializableExtra("regist_response_model") != null) {
						LoginResult model = (LoginResult) intent.getSerializableExtra("regist_response_model");
						if (model != null && ("1".equals(model.getStatus()))) {
							MemberResult memberResult = new MemberResult();
							memberResult.setMember(NotificationService.getmXMPPManager().getTempRegistUsername());
							memberResult.setPassword(NotificationService.getmXMPPManager().getTempRegistPassword());
							isRegisterSuccessBack = true;
							executeReLoginAfterRegistSuccess(memberResult);
						} else if (model != null && ("2".equals(model.getStatus()))) {
							Toast.makeText(getApplicationContext(),"账号已被注册或手机号已存在", Toast.LENGTH_SHORT).show();
						} else if (model != null && ("3".equals(model.getStatus()))) {
							Toast.makeText(getApplicationContext(),"无效的验证码", Toast.LENGTH_SHORT).show();
						} else if (model != null && ("4".equals(model.getStatus()))) {
							Toast.makeText(getApplicationContext(),"您输入的用户名或手机号码有误", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),"注册失败", Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null)
							loadingView.setVisibility(View.GONE);
						Toast.makeText(LoginRegisterActivity.this,LoginRegisterActivity.this.getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
				}

				// Handles the code-request reply. ResultCode "1" together with bs "1" means the
				// code was sent; every other outcome shows a failure toast.
				if ("com.minelin.cfb.RES_YZM_BACK_ACTION".equals(intent.getAction()) && isContinue) {
					
					code = intent.getStringExtra("ResultCode");
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
					if ("1".equals(code)) {
						ResponseYzmBean model = (ResponseYzmBean) intent.getSerializableExtra("RES_YZM_RESPONSE_MODEL");
						if (model != null && ("1".equals(model.getBs()))) {
							Toast.makeText(LoginRegisterActivity.this, "验证码已发送至您的号码", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(LoginRegisterActivity.this, "获取验证码失败",Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null)
							loadingView.setVisibility(View.GONE);
						Toast.makeText(LoginRegisterActivity.this,LoginRegisterActivity.this.getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginRegisterActivity.this, "获取验证码失败",Toast.LENGTH_SHORT).show();
					}
				}
				
				// If the application reports a login and the current XMPP user is not a guest
				// account, the screen closes. If instead a registration has just succeeded, the
				// flag is cleared once and a login is sent with the manager's current credentials.
				if ("com.minelin.cfb.buyer.ACTION_XMPP_LOGIN_SUCCESS".equals(intent.getAction()) && isContinue) {
					Log.i(tag, "action xmpp login success");
					
					try {
						if (MyApplication.getInstance().isLoginSuccess()) {
							if (!NotificationService.getmXMPPManager().isGuestAccount(NotificationService.getmXMPPManager().getUsername())) {
								finish();
								Toast.makeText(getApplicationContext(), "登录成功",Toast.LENGTH_SHORT).show();
								MSharePrefsUtils.storePrefs("prefs_is_auto_login", isAutoLogin, LoginRegisterActivity.this);
							}
						} else if (isRegisterSuccessBack) {
							try {
								if (!NotificationService.getmXMPPManager().isGuestAccount(NotificationService.getmXMPPManager().getUsername())) {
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
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// On ResultCode "1", parses the reply as a CommPacket. If isSuccess is "1", its
				// svcCont string is parsed again as a list of AreaInfo. A non-empty list becomes a
				// new adapter on the open popup's list; an empty or null list shows an
				// update-failed toast.
				if ("com.minelin.cfb.QUERYAREAINFOBYID_BACK_ACTION".equals(intent.getAction()) && isContinue) {
					String code1 = intent.getStringExtra("ResultCode");
					if ("1".equals(code1)) {
						String responseString = intent.getStringExtra("QUERYAREAINFOBYID_RESPONSE_MODEL");
						CommPacket commPacket = gson.fromJson(responseString,CommPacket.class);
						if ("1".equals(commPacket.getIsSuccess())) {
							listAreaInfo = gson.fromJson(commPacket.getSvcCont(),new TypeToken<List<AreaInfo>>() {}.getType());
							if (listAreaInfo != null && listAreaInfo.size() > 0) {
								areaInfoAdapter = new AreaInfoAdapter(LoginRegisterActivity.this, listAreaInfo);
								popListView.setAdapter(areaInfoAdapter);

								popLoadingView.setVisibility(View.GONE);
							} else {
								Toast.makeText(LoginRegisterActivity.this, "更新失败",Toast.LENGTH_SHORT).show();
							}
						}

					} else if ("SERVER_RESPONSE_ERROR".equals(code1)) {
						if (loadingView != null)
							loadingView.setVisibility(View.GONE);
						Toast.makeText(LoginRegisterActivity.this,LoginRegisterActivity.this.getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Resets count to 60 and starts a task that runs at once and then every 1000 ms. Ticks while
	 * count is above zero post 112. The tick that finds count at zero posts 113, and handling 113
	 * cancels the task.
	 */
	public void startCount() {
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
				// Lowered after each message is posted. Starting from 60, the first sixty ticks
				// post 112 and the sixty-first posts 113.
				count--;
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}
}
