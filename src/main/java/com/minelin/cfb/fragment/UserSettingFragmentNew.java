/*
 * Shows the signed-in member's account screen: name, points, stored-value balance and lock state,
 * plus rows that open message, profile, recharge, password and bill screens. Each time the
 * fragment resumes it sends three server requests (points, balance, account info) through
 * NotificationService, each behind a preProccess step that either runs the request or reports a
 * failure code. The answers arrive later as broadcasts caught by MyReceiver, which is registered
 * in onCreate and writes into the views. Prepaid-card recharge runs through a dialog that stays
 * open on empty input, shows a progress dialog, sends the charge request and, on a success
 * broadcast, asks for the balance again. The isContinue flag, true only between onResume and
 * onPause, decides whether points and balance broadcasts are applied.
 */
package com.minelin.cfb.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.dto.AccountBean;
import cn.dorbebex.cy.bean.dto.AccountCashDTO;
import cn.dorbebex.cy.bean.dto.RechargeDto;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.EditPasswordActivity;
import com.minelin.cfb.activity.FindPasswordActivity;
import com.minelin.cfb.activity.LookBillActivity;
import com.minelin.cfb.activity.MessageNotificationActivity;
import com.minelin.cfb.activity.MyAccountActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.activity.RechargeActivity;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class UserSettingFragmentNew extends SherlockFragment implements
		View.OnClickListener {
	private static final String TAG = UserSettingFragmentNew.class
			.getSimpleName();
	/**
	 * Clickable rows and labels looked up in bindViews; they exist only after onCreateView, and
	 * MyReceiver writes to them when responses arrive.
	 */
	private View MM_view;
	private View editUser_view;
	private View recharge_view;
	private TextView userName_view;
	private TextView number_view;
	private TextView balance_view;
	private View editPW_view;
	private View lookbill_view;
	private View findPW_view;
	private TextView status_view;
	private TextView tv_message;
	private View recharge_card_view;

	/**
	 * True only between onResume and onPause, and cleared again in onDestroy; MyReceiver checks it
	 * before applying points and balance responses, so those answers arriving while paused are
	 * dropped. Account info and card charge responses do not check it.
	 */
	private boolean isContinue = false;
	private View rootView;
	/**
	 * Registered once in onCreate through startReceiver and unregistered in onDestroy; the null
	 * check in startReceiver keeps a second call from registering it twice.
	 */
	private MyReceiver receiver = null;
	/**
	 * Formatted cash amount from the latest balance response, written by MyReceiver and shown in
	 * balance_view only while the account is unlocked.
	 */
	private String chuzhibiString;
	/**
	 * Progress dialog built in bindViews and shown when a card password is confirmed; it is not
	 * cancelable, so it closes only when a preprocessing failure or a charge response dismisses
	 * it.
	 */
	private ProgressDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		getSherlockActivity().setTitle(R.string.title_user_setting);
		getSherlockActivity().getSupportActionBar()
				.setDisplayShowCustomEnabled(false);
		// Registering here rather than in onResume keeps the receiver active for the whole
		// fragment lifetime; isContinue is what limits some responses to the resumed state.
		startReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout root's own layout parameters are not applied;
		// bindViews relies on rootView being set first.
		rootView = inflater.inflate(R.layout.personal_message, null);
		// bindViews must run before bindListener, which sets listeners on the views it looks up.
		bindViews();
		bindListener();
		return rootView;
	}

	@Override
	public void onResume() {
		// Set before the requests go out so that their answers, arriving as broadcasts, pass
		// MyReceiver's isContinue check.
		isContinue = true;
		// Each of the three calls checks login on its own and shows its own not-logged-in toast
		// when that check fails.
		getUserSettingData();
		getAccountInfo();
		getAccountBalance();
		MTool.closeKeyboard(getActivity(), rootView.getWindowToken());
		// The label shows the username from the cached login result, or the not-logged-in text
		// otherwise.
		if (MyApplication.getInstance().isLoginSuccess()) {
			userName_view.setText("" + MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername());
		}else{
			userName_view.setText("未登录");
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		isContinue = false;
		MTool.closeKeyboard(getActivity(), rootView.getWindowToken());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy...");
		isContinue = false;
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * 查询余额
	 */
	private void getAccountBalance() {
		// Only a logged-in user has a cached member id to send; otherwise a toast is shown and no
		// request is made.
		if (MyApplication.getInstance().isLoginSuccess()) {
			// The listener goes to NotificationService.preProccess, which calls preProccessDone
			// when the request may be sent and preProccessFailed with a code otherwise; the answer
			// itself arrives later as the GetMemberAccountInfo back action broadcast.
			PreProccessListener mPreProccessListener = new PreProccessListener() {
				@Override
				public void preProccessDone() {
					try {
						CommPacket mpCommPacket = new CommPacket();
						AccountCashDTO accountBean = new AccountCashDTO();
						// The member's user id is used as the account cash id; the DTO is
						// serialized into svcCont and the packet is then serialized again, so the
						// server receives JSON nested as a string inside JSON.
						accountBean.setAccountCashId(MyApplication
								.getInstance().getCacheBean().getLoginResult()
								.getMemberResult().getUserId());
						String svcCont = new Gson().toJson(accountBean);
						mpCommPacket.setSvcCont(svcCont);
						String jsonString = new Gson().toJson(mpCommPacket);
						Log.e("dev27", "余额查询，入参="+jsonString);
						NotificationService.getmXMPPManager()
								.requestServerData(jsonString,
										"GetMemberAccountInfo");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void preProccessFailed(int failType) {
					// Code 101 maps to the network connection failure message and 102 to the XMPP
					// login failure message; any other code shows nothing.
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
					default:
						break;
					}
				}
			};
			mPreProccessListener.requestType = 0;
			NotificationService.preProccess(getActivity(), mPreProccessListener);
		} else {
			Toast.makeText(getActivity(), getString(R.string.un_login),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 查储值账户信息,状态
	 */
	private void getAccountInfo() {
		if (MyApplication.getInstance().isLoginSuccess()) {
			PreProccessListener mPreProccessListener = new PreProccessListener() {
				@Override
				public void preProccessDone() {
					try {
						// Unlike the balance request, svcCont here is a map holding the member's
						// phone and member id; its response drives the first-login and lock
						// messages through the FindAccountInfo back action.
						Map<String, String> map = new HashMap<String, String>();
						map.put("phone", MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getMobile());
						map.put("memberId",
								MyApplication.getInstance().getCacheBean()
										.getLoginResult().getMemberResult()
										.getUserId());
						CommPacket mpCommPacket = new CommPacket();
						String svcCont = new Gson().toJson(map);
						mpCommPacket.setSvcCont(svcCont);
						String jsonString = new Gson().toJson(mpCommPacket);
						Log.e("dev31", "账户信息，入参="+jsonString);
						NotificationService.getmXMPPManager().requestServerData(
								jsonString, "FindAccountInfo");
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
				}
			};
			mPreProccessListener.requestType = 0;
			NotificationService.preProccess(getActivity(),
					mPreProccessListener);
		} else {
			Toast.makeText(getActivity(), getString(R.string.un_login),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 查询用户积分
	 */
	private void getUserSettingData() {
		if (MyApplication.getInstance().isLoginSuccess()) {
			PreProccessListener mPreProccessListener = new PreProccessListener() {
				@Override
				public void preProccessDone() {
					try {
						// The points query puts only the user id on the packet itself and leaves
						// svcCont unset; its answer arrives as QUERYSCORECOUNT_BACK_ACTION.
						CommPacket aCommPacket = new CommPacket();
						aCommPacket.setUserId(MyApplication.getInstance()
								.getCacheBean().getLoginResult()
								.getMemberResult().getUserId());
						String jsonString = new Gson().toJson(aCommPacket);
						NotificationService.getmXMPPManager()
								.requestServerData(jsonString,
										"QueryScoreCount");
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
				}
			};
			mPreProccessListener.requestType = 0;
			NotificationService.preProccess(getActivity(), mPreProccessListener);
		} else {
			Toast.makeText(getActivity(), getString(R.string.un_login),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 充值卡充值
	 * 
	 * @param numberString
	 *            卡密码
	 */
	protected void getRechargeCard(final String numberString) {
		if (MyApplication.getInstance().isLoginSuccess()) {
			PreProccessListener mPreProccessListener = new PreProccessListener() {
				@Override
				public void preProccessDone() {
					try {
						Map<String, String> map = new HashMap<String, String>();
						// The password typed in the dialog is sent as card_pass together with the
						// member id.
						map.put("card_pass", numberString);
						String idString = MyApplication.getInstance()
								.getCacheBean().getLoginResult()
								.getMemberResult().getUserId();
						map.put("memberId", idString);
						CommPacket aCommPacket = new CommPacket();
						aCommPacket.setSvcCont(new Gson().toJson(map));
						String jsonString = new Gson()
								.toJson(aCommPacket);
						Log.e("dev", "充值卡充值请求");
						NotificationService.getmXMPPManager()
								.requestServerData(jsonString,
										 "PrepaidCardAccountCharge");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void preProccessFailed(int failType) {
					// The progress dialog was shown before this request was started, so a failed
					// preprocessing step has to dismiss it here or the non-cancelable dialog would
					// stay on screen.
					if (mDialog != null) {
						mDialog.dismiss();
					} 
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
				}
			};
			mPreProccessListener.requestType = 0;
			NotificationService.preProccess(getActivity(), mPreProccessListener);
		} else {
			Toast.makeText(getActivity(), getString(R.string.un_login),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 绑定各项监听事件
	 */
	private void bindListener() {
		MM_view.setOnClickListener(this);
		recharge_view.setOnClickListener(this);
		editUser_view.setOnClickListener(this);
		editPW_view.setOnClickListener(this);
		lookbill_view.setOnClickListener(this);
		findPW_view.setOnClickListener(this);
		recharge_card_view.setOnClickListener(this);
	}

	// 整个界面的点击事件处理
	@Override
	public void onClick(View v) {
		// Login-gated rows show the not-logged-in toast instead of navigating; the bill and
		// find-password rows open without a login check.
		switch (v.getId()) {
		case R.id.messageManager_view:// 消息管理
			if (MyApplication.getInstance().isLoginSuccess()) {
				startActivity(new Intent(getActivity(),
						MessageNotificationActivity.class));
				getActivity().overridePendingTransition(
						R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			} else {
				Toast.makeText(getSherlockActivity(), R.string.un_login,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.editUser_view:// 修改我的信息
			if (MyApplication.getInstance().isLoginSuccess()) {
				startActivity(new Intent(getActivity(), MyAccountActivity.class));
				getActivity().overridePendingTransition(
						R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			} else {
				Toast.makeText(getSherlockActivity(), R.string.un_login,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.recharge_view:// 充值
			if (MyApplication.getInstance().isLoginSuccess()) {
				Intent intent = new Intent(getActivity(),
						RechargeActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target activity in
				// the task and closes the activities above it instead of stacking another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			} else {
				Toast.makeText(getSherlockActivity(), R.string.un_login,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.recharge_card_view:// 充值卡充值
			if (MyApplication.getInstance().isLoginSuccess()) {
				// Card recharge opens a dialog rather than an activity; the request itself is sent
				// from the dialog's confirm button.
				showDialog();
			} else {
				Toast.makeText(getSherlockActivity(), R.string.un_login,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.editPassword_view:// 修改密码
			if (MyApplication.getInstance().isLoginSuccess()) {
				Intent intent = new Intent(getActivity(),
						EditPasswordActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Toast.makeText(getSherlockActivity(), R.string.un_login,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.lookbill_view:// 查看账单
			Intent intent = new Intent(getActivity(),
					LookBillActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.translate_from_left_to_right_a,
					R.anim.translate_from_left_to_right_b);
			break;
		case R.id.findPassword_view://找回密码
			Intent intent1 = new Intent(getActivity(),
					FindPasswordActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			getActivity().overridePendingTransition(
					R.anim.translate_from_left_to_right_a,
					R.anim.translate_from_left_to_right_b);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示充值卡充值提示框
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("充值卡充值");
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.recharge_card_dialog, null);
		final EditText et_card_number = (EditText) view
				.findViewById(R.id.et_card_number);
		final EditText et_card_password = (EditText) view
				.findViewById(R.id.et_card_password);
		builder.setView(view);
		// Cancel and the back key set mShowing back to true, so a dialog held open after an
		// empty-password attempt can still be dismissed.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setDialogShowing(dialog, true);
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					setDialogShowing(dialog, true);
				}
				// Returning false leaves the back key to the dialog's normal handling, which then
				// closes it.
				return false;
			}
		});
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the password field is checked: an empty password keeps the dialog open with
				// a toast, a non-empty one lets it close, shows the progress dialog and sends the
				// charge.
				if (!TextUtils.isEmpty(et_card_password.getText())) {
					// 通过反射控制对话框点击按钮后是否关闭
					setDialogShowing(dialog, true);
					if (mDialog != null) {
						mDialog.show();
					}
					MTool.closeKeyboard(getActivity(),
							et_card_password.getWindowToken());
					final String numberString = et_card_password.getText()
							.toString();
					getRechargeCard(numberString);
				} else {
					// With mShowing false, the dismiss that follows the button press sees the
					// dialog as already hidden and skips closing it.
					setDialogShowing(dialog, false);
					Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Reaches Dialog's private mShowing field through the concrete dialog class's superclass by
	 * reflection; if the lookup or write throws, the exception is printed and the dialog keeps its
	 * default closing behavior.
	 */
	private void setDialogShowing(DialogInterface dialog, boolean showing) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, showing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up views inside rootView, so it can only run after inflation in onCreateView; it also
	 * builds the progress dialog, so mDialog is null until the view has been created.
	 */
	private void bindViews() {
		MM_view = rootView.findViewById(R.id.messageManager_view);
		recharge_view = rootView.findViewById(R.id.recharge_view);
		editUser_view = rootView.findViewById(R.id.editUser_view);
		editPW_view = rootView.findViewById(R.id.editPassword_view);
		lookbill_view = rootView.findViewById(R.id.lookbill_view);
		findPW_view = rootView.findViewById(R.id.findPassword_view);
		userName_view = (TextView) rootView.findViewById(R.id.username_textview);
		number_view = (TextView) rootView.findViewById(R.id.number_textview);
		balance_view = (TextView) rootView.findViewById(R.id.balance_view);
		status_view = (TextView) rootView.findViewById(R.id.status_view);
		tv_message = (TextView) rootView.findViewById(R.id.tv_message);
		recharge_card_view = rootView.findViewById(R.id.recharge_card_view);

		mDialog = new ProgressDialog(getActivity());
		mDialog.setTitle("充值卡充值");
		mDialog.setMessage("充值卡验证中...");
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(false);

	}

	/**
	 * The four actions pair with the four request names sent by this fragment; one receiver
	 * handles them all by comparing the action in onReceive.
	 */
	protected void startReceiver() {
		if (receiver == null) {
			try {
				IntentFilter localIntentFilter = new IntentFilter(
						"com.minelin.cfb.QUERYSCORECOUNT_BACK_ACTION");
				localIntentFilter
						.addAction("com.minelin.cfb.GetMemberAccountInfo_back_action");
				localIntentFilter
						.addAction("com.minelin.cfb.FindAccountInfo_back_action");
				localIntentFilter
						.addAction("com.minelin.cfb.PrepaidCardAccountCharge_back_action");
				receiver = new MyReceiver();
				getActivity().registerReceiver(receiver, localIntentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void stopReceiver() {
		if (receiver != null) {
			try {
				// Unregisters from the activity it was registered with; an exception here, such as
				// for a receiver that is not registered, is only printed.
				getActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dispatches each broadcast by its action; every branch first requires ResultCode 1 and then a
	 * packet whose isSuccess is 1 before parsing svcCont, and any exception, including one from a
	 * missing extra, is caught and printed at the end.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("dev27", "intent = "+intent.getAction());
			try {
				Gson gson = new Gson();
				String code = "";
				if (intent
						.getAction()
						.equals("com.minelin.cfb.GetMemberAccountInfo_back_action")) {
					if (isContinue) {
						code = intent.getStringExtra("ResultCode");
						if (code.equals("1")) {
							String responseString = intent
									.getStringExtra("GetMemberAccountInfo__response_model");
							Log.e("dev27",
									"查询余额，出参=" + responseString);
							if (!TextUtils.isEmpty(responseString)) {
								CommPacket mPacket = new Gson().fromJson(
										responseString, CommPacket.class);
								if (mPacket.getIsSuccess().equals("1")) {
									AccountBean accountBean = new Gson()
											.fromJson(mPacket.getSvcCont(),
													AccountBean.class);
									if (accountBean != null) {
										// The formatted cash value is kept so the balance label
										// can show it only while the account is unlocked.
										chuzhibiString = MTool
												.doubleFormat(accountBean
														.getCash() + "");
										// An isLock of 0 clears the status and shows the balance;
										// 1 puts the locked text in both labels and disables both
										// recharge rows; any other value leaves the views as they
										// were.
										if (accountBean.getIsLock().equals("0")) {// 未被锁定
											status_view.setText("");
											balance_view.setText("余额：" + chuzhibiString);
										} else if (accountBean.getIsLock()
												.equals("1")) {
											status_view.setText("锁定状态");
											balance_view.setText("锁定状态");
											recharge_view.setEnabled(false);
											recharge_card_view.setEnabled(false);
										}
									}
								}
							}
						}
					}
				}

				// This branch has no isContinue check, so account state is applied even while the
				// fragment is paused.
				if (intent
						.getAction()
						.equals("com.minelin.cfb.FindAccountInfo_back_action")) {
					code = intent.getStringExtra("ResultCode");
					Log.e("dev31", "储值账户信息,code=" + code);
					if (code.equals("1")) {
						String responseString = intent
								.getStringExtra("FindAccountInfo__response_model");
						Log.e("dev31", "储值账户信息，出参=" + responseString);
						if (!TextUtils.isEmpty(responseString)) {
							CommPacket mPacket = new Gson().fromJson(
									responseString, CommPacket.class);
							if (mPacket.getIsSuccess().equals("1")) {//请求成功
								RechargeDto accountBean = new Gson().fromJson(
										mPacket.getSvcCont(), RechargeDto.class);
								if (accountBean != null) {
									// State 2 takes precedence over is_lock and disables
									// recharging with the first-login message. For example, state
									// 1 with is_lock 1 shows the locked message and disables both
									// rows, while state 1 with is_lock 0 hides the message and
									// enables them again, even if the balance response disabled
									// them earlier.
									int statusString = accountBean.getState();
									int isLockString = accountBean.getIs_lock();
									if (statusString == 2) {// 为第一次登陆
										recharge_view.setEnabled(false); // 充值不可点击
										recharge_card_view.setEnabled(false); // 充值卡充值不可点击
										status_view.setText("锁定状态");
										balance_view.setText("锁定状态");
										tv_message.setVisibility(View.VISIBLE);
										tv_message.setText("储值账户第一次登陆，请修改密码，初始密码为123456");
									} else if (isLockString == 1) {// 被锁定了
										tv_message.setVisibility(View.VISIBLE);
										tv_message.setText("储值账户为锁定状态");
										recharge_view.setEnabled(false); // 充值不可点击
										recharge_card_view.setEnabled(false); // 充值卡充值不可点击
									} else {
										tv_message.setVisibility(View.GONE);
										recharge_view.setEnabled(true); // 充值可点击
										recharge_card_view.setEnabled(true); // 充值卡充值可点击
									}
								}
							}
						}
					}
				}

				if (intent
						.getAction()
						.equals("com.minelin.cfb.QUERYSCORECOUNT_BACK_ACTION")) {
					if (isContinue) {
						code = intent.getStringExtra("ResultCode");
						if ("1".equals(code)) {
							String responseString = intent
									.getStringExtra("QUERYSCORECOUNT_RESPONSE_MODEL");
							CommPacket commPacket = gson.fromJson(
									responseString, CommPacket.class);
							if ("1".equals(commPacket.getIsSuccess())) {
								// svcCont is read as a JSON string, so a svcCont of "120" yields
								// the model 120 and the label shows the points prefix followed by
								// 120; a packet whose isSuccess is not 1 resets the label to 0
								// points and shows a failure toast.
								@SuppressWarnings("serial")
								String model = gson.fromJson(
										commPacket.getSvcCont(),
										new TypeToken<String>() {
										}.getType());
								if (model != null) {
									Log.e("dev27", "=========model"+model);
									number_view.setText("积分:" + model);
								}
							} else {
								number_view.setText("积分:0");
								Toast.makeText(getSherlockActivity(), "更新失败",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// Only the server-error code gets a toast; other codes leave the
							// points label unchanged.
							if ("SERVER_RESPONSE_ERROR".equals(code)) {
								Toast.makeText(
										getSherlockActivity(),
										getString(R.string.server_response_code_error),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}

				if (intent
						.getAction()
						.equals("com.minelin.cfb.PrepaidCardAccountCharge_back_action")) {
					code = intent.getStringExtra("ResultCode");
					// Success needs both ResultCode 1 and a non-null result extra; every other
					// outcome falls to the else branch, which still dismisses the progress dialog.
					if ("1".equals(code)
							&& intent.getStringExtra("PrepaidCardAccountCharge_bean") != null) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						String json = intent
								.getStringExtra("PrepaidCardAccountCharge_bean");
						Log.e("dev", "充值卡充值，出参=" + json);
						CommPacket commPacket = new Gson().fromJson(json,
								CommPacket.class);
						if (commPacket.getIsSuccess().equals("1")) { // 充值成功
							// After a successful charge the balance is requested again, and its
							// reply updates balance_view through the branch above if the fragment
							// is still resumed.
							getAccountBalance();
							Toast.makeText(getActivity(), "充值成功",
									Toast.LENGTH_SHORT).show();
						} else if (commPacket.getIsSuccess().equals("0")) { // 充值失败
							// isSuccess 0 shows the server's error text when it is present; other
							// isSuccess values close the progress dialog without any message.
							commPacket.getErrorCode();
							String errorTextString = commPacket
									.getErrorText();
							if (!TextUtils.isEmpty(errorTextString)) {
								Toast.makeText(getActivity(),
										errorTextString, Toast.LENGTH_SHORT)
										.show();
							}
						}
					} else {
						if ("SERVER_RESPONSE_ERROR".equals(code)) {
							if (mDialog != null) {
								mDialog.dismiss();
							}
							Toast.makeText(
									getSherlockActivity(),
									getString(R.string.server_response_code_error),
									Toast.LENGTH_SHORT).show();
						} else {
							// Any other code, including a missing ResultCode, is reported as a
							// request timeout.
							if (mDialog != null) {
								mDialog.dismiss();
							}
							Toast.makeText(getSherlockActivity(), "请求超时",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
