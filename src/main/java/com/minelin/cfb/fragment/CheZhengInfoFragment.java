/*
 * Runs two query forms, toggled by a radio group: the first (mPosition 1) reads cphm, cjh and cx,
 * and the second (mPosition 2) reads jszhm and jszdabh, with each form having its own captcha
 * image and result line. Every server call goes through NotificationService.preProccess with a
 * PreProccessListener. When preProccessDone fires, a Gson-built JSON string is sent through the
 * XMPP manager's requestServerData, tagged with one of the request-name constants. When
 * preProccessFailed fires instead, a toast is shown and the spinner is hidden. Replies come back
 * as broadcasts to MyReceiver, which is registered in onCreate and removed in onDestroy, and which
 * dispatches on the action and writes into the views. A search only passes validation after a
 * GetCode reply has set sessionID, and mPosition decides which form's image the captcha lands in.
 */
package com.minelin.cfb.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CardBean;
import cn.com.honor.cy.bean.JszBean;
import cn.com.honor.cy.bean.MemberResult;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.entity.CarInfo;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.CarInfoEditActivity;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.adapter.CheZhengCarAdapter;
import com.minelin.cfb.adapter.CheZhengJSZAdapter;
import com.minelin.cfb.model.CodeBean;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.utils.ToolsUtil;
import com.minelin.cfb.violation.ViolationEditActivity;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.util.ArrayList;
import java.util.List;

public class CheZhengInfoFragment extends SherlockFragment {
	public static final String tag = CheZhengInfoFragment.class.getSimpleName();
	private View rootView = null;
	private View includeLoginView;
	private View includeRegisterView;
	private RadioGroup radioGroup;
	/**
	 * Which form is active: 1 for the first include and 2 for the second, written only by the
	 * radio listener. The search buttons, save buttons, list loading and captcha receiver all
	 * branch on it, so it must match the visible include; it starts at 1 because onCreateView
	 * shows the first include and checks the first radio.
	 */
	private int mPosition = 1;

	private EditText cphm;
	private EditText cjh;
	private EditText cx;
	private EditText yzmEText1;
	private ImageView yzmIV1;
	private TextView head;
	private Button btnButton, btnButton1, chezheng_baocun1, chezheng_baocun2;
	private TextView sResultTv1;
	private ListView popListView1;
	ListView mListView1;
	/**
	 * Always a fresh empty list, used only as the initial data for whichever list adapter is being
	 * built; the receiver later swaps in an adapter over the server's list instead of filling this
	 * one.
	 */
	List<CarInfo> CarList;
	private CheZhengCarAdapter mCarAdapter;

	private EditText jszhm;
	private EditText jszdabh;
	private EditText yzmEText2;
	private ImageView yzmIV2;
	private TextView sResultTv2;
	ListView mListView2 = null;
	private CheZhengJSZAdapter mJSZAdapter;

	/**
	 * loadingView is one spinner shared by GetCode, getCarInfo and getJszInfo. Each shows it, and
	 * it is hidden either by that request's preProccessFailed or by the matching broadcast
	 * (GetCode, GetJsz or GetCard) arriving.
	 */
	private View loadingView, popLoadingView;
	/**
	 * Stays null until the first QUERYCITYFIRSTCHAR reply builds it, so the first popup can open
	 * with no adapter and gets its rows only when the receiver sets the new adapter on
	 * popListView1.
	 */
	private MyAdapter adapter;
	private PopupWindow mPopWindow = null;
	/**
	 * Holds the most recently decoded captcha image; each new GetCode reply overwrites the
	 * reference, and onDestroy recycles whichever one is current.
	 */
	private Bitmap bitmap = null;

	/**
	 * Null means startReceiver has not registered anything yet; the null check there keeps a
	 * second call from registering twice.
	 */
	private MyReceiver receiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The options menu is turned on and the host's title and custom action-bar view are reset
		// here, because this fragment replaces whatever content set them before.
		setHasOptionsMenu(true);
		getSherlockActivity().setTitle("车证信息查询");
		getSherlockActivity().getSupportActionBar()
				.setDisplayShowCustomEnabled(false);
		// The receiver is registered in onCreate, ahead of onCreateView, and removed in onDestroy,
		// so it lives for the fragment's whole lifetime rather than just its view's.
		startReceiver();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public android.view.View onCreateView(
			android.view.LayoutInflater inflater,
			android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		// Inflated with a null parent, so the root does not get layout params from the container
		// and is attached by the fragment manager, not here.
		rootView = inflater.inflate(R.layout.chezheng_info, null);
		bindViews();
		// The first include is shown and the first radio checked before bindListeners runs. That
		// means this initial toggle does not reach onCheckedChanged, so no duplicate GetCode or
		// list load fires; the first captcha comes from onStart instead.
		includeLoginView.setVisibility(View.VISIBLE);
		includeRegisterView.setVisibility(View.GONE);
		((RadioButton) radioGroup.getChildAt(0)).toggle();

		// The car list is loaded only when the login has succeeded and the cached login result has
		// a non-empty card list. The list view first gets an empty adapter so it renders at zero
		// height, and queryCarInfoList's reply later replaces that adapter and resizes the list.
		if (mPosition == 1
				&& MyApplication.getInstance().isLoginSuccess()
				&& MyApplication.getInstance().getCacheBean().getLoginResult()
						.getCardlist() != null
				&& MyApplication.getInstance().getCacheBean().getLoginResult()
						.getCardlist().size() > 0) {
			CarList = new ArrayList<CarInfo>();

			mCarAdapter = new CheZhengCarAdapter(getSherlockActivity(), CarList);
			mListView1.setAdapter(mCarAdapter);
			MTool.setListViewHeightBasedOnChildren(mListView1);

			setListCarListener();

			queryCarInfoList();
		}
		// Must follow the radio toggle above; see the note there.
		bindListeners();
		return rootView;
	}

	/**
	 * A row tap fills cphm, cjh and cx at once from the row's CarInfo, and also asks the server
	 * for the full record by id. When QUERYCARINFOBYID comes back, the receiver overwrites head,
	 * cphm, cjh and cx again. mCarAdapter is read at tap time, so the adapter swapped in by the
	 * receiver is the one used.
	 */
	private void setListCarListener() {
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				QueryCarInfoById(mCarAdapter.getItem(position).getId());
				cphm.setText(mCarAdapter.getItem(position).getLicenseNumber());
				cjh.setText(mCarAdapter.getItem(position).getVehicleFrameNO());
				cx.setText(mCarAdapter.getItem(position).getVehicleType());
			}
		});
	}

	/**
	 * Copies the tapped row's two fields into jszhm and jszdabh. Any exception while reading the
	 * row is printed and ignored, so a bad row leaves the fields as they were.
	 */
	private void setListJszListener() {
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				try {
					jszhm.setText(mJSZAdapter.getItem(position)
							.getDrivingLicenceNumber());
					jszdabh.setText(mJSZAdapter.getItem(position)
							.getFileNumber());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Skipped entirely if rootView is null, in which case every view field stays null.
	 */
	private void bindViews() {
		if (rootView != null) {
			loadingView = (View) rootView.findViewById(R.id.loading_view);
			btnButton = (Button) rootView.findViewById(R.id.chezheng_search);
			btnButton1 = (Button) rootView.findViewById(R.id.chezheng_search1);
			chezheng_baocun1 = (Button) rootView
					.findViewById(R.id.chezheng_baocun1);
			chezheng_baocun2 = (Button) rootView
					.findViewById(R.id.chezheng_baocun2);
			radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
			includeLoginView = (View) rootView.findViewById(R.id.login_layout);
			includeRegisterView = (View) rootView
					.findViewById(R.id.register_layout);

			// Both includes use the same ids (edt_yzm, iv_yzm, search_result, list_view), so each
			// lookup is scoped to its own include view. Looking these ids up on rootView would
			// return the first include's view for both forms.
			cphm = (EditText) includeLoginView.findViewById(R.id.cphm);
			cjh = (EditText) includeLoginView.findViewById(R.id.cjhm);
			cx = (EditText) includeLoginView.findViewById(R.id.cx);
			yzmEText1 = (EditText) includeLoginView.findViewById(R.id.edt_yzm);
			yzmIV1 = (ImageView) includeLoginView.findViewById(R.id.iv_yzm);
			head = (TextView) includeLoginView.findViewById(R.id.TextView07);
			sResultTv1 = (TextView) includeLoginView
					.findViewById(R.id.search_result);
			mListView1 = (ListView) includeLoginView
					.findViewById(R.id.list_view);

			jszhm = (EditText) includeRegisterView.findViewById(R.id.jszhm);
			jszdabh = (EditText) includeRegisterView.findViewById(R.id.jszdabh);
			yzmEText2 = (EditText) includeRegisterView
					.findViewById(R.id.edt_yzm);
			yzmIV2 = (ImageView) includeRegisterView.findViewById(R.id.iv_yzm);
			sResultTv2 = (TextView) includeRegisterView
					.findViewById(R.id.search_result);

			mListView2 = (ListView) includeRegisterView
					.findViewById(R.id.list_view);
		}
	}

	/**
	 * 获取验证码
	 */
	private void GetCode() {
		// Asks for a new captcha. The reply (GetCode_BACK_ACTION) hides the spinner, sets
		// sessionID and puts the image into the image view of whichever form mPosition names at
		// the moment the reply arrives.
		if (loadingView != null)
			loadingView.setVisibility(View.VISIBLE);

		PreProccessListener mPreProccessListener = new PreProccessListener() {
			public void preProccessDone() {
				try {
					String jsonString = new Gson().toJson("");
					// The payload carries no form data, so the GetCode tag alone identifies the
					// request. Any exception while sending is printed, which leaves the spinner
					// visible until a broadcast or a later failure hides it.
					NotificationService.getmXMPPManager().requestServerData(
							jsonString, GetCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Fail type 101 shows the network-connection message and 102 the XMPP-login message;
			// any other value shows nothing. The spinner is hidden in every case.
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
				default:
					break;
				}
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(),
				mPreProccessListener);
	}

	@Override
	public void onStart() {
		// Runs on every start, so coming back to this fragment always fetches a fresh captcha and
		// sessionID.
		GetCode();
		super.onStart();
	}

	private long lastClickTime;

	/**
	 * Rejects a click that comes within 500 ms of the last accepted one. For example, clicks at
	 * 1000, 1300 and 1600 ms give accepted, rejected (300 < 500, lastClickTime stays 1000) and
	 * accepted (600 ≥ 500). All four buttons share lastClickTime, so quick taps on different
	 * buttons also block each other; the initial 0 lets the first click through.
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	private void bindListeners() {
		// Tapping the type field opens a pick list instead of typing; the choice is written back
		// into cx by showSelectDialog.
		cx.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSelectDialog(1, "选择车辆类型",
						ViolationEditActivity.CAR_TYPE_ARRAY);// 车型加载
			}
		});

		// Sends the city query and opens the popup in the same tap. The popup shows whatever
		// adapter already exists, and its rows are refreshed when the QUERYCITYFIRSTCHAR reply
		// arrives.
		head.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				QueryCityFirstChar();
				showPopupWindow1();
			}
		});

		head.setLongClickable(false);

		// Tapping either captcha image requests a fresh code and a new sessionID.
		yzmIV1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetCode();
			}
		});

		yzmIV2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetCode();
			}
		});

		// btnButton and btnButton1 run the same handler. Each builds the request for the active
		// form, attaches the current sessionID, and sends only if validation passes; validation
		// shows a toast for the first problem it finds. The old result text is cleared only when a
		// request is actually sent.
		btnButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFastDoubleClick()) {
					// Any view attached to the window supplies a usable token for hiding the
					// keyboard; loadingView is simply the one used here.
					MTool.closeKeyboard(getSherlockActivity(),
							loadingView.getWindowToken());
					// cphm and cjh are upper-cased both in the request and, during validation, in
					// the fields themselves, so the user sees the value that is sent.
					if (mPosition == 1) {
						CardBean requestModel = new CardBean();
						requestModel.setCphm(cphm.getText().toString()
								.toUpperCase());
						requestModel.setCjh(cjh.getText().toString()
								.toUpperCase());
						requestModel.setCllx(cx.getText().toString());
						requestModel.setYzm(yzmEText1.getText().toString());
						requestModel.setCooks(sessionID);
						if (isValidateInfo1(requestModel)) {
							getCarInfo(requestModel);
							sResultTv1.setText("");
						}
					} else {
						JszBean requestModel = new JszBean();
						requestModel.setJszhm(jszhm.getText().toString());
						requestModel.setJszdah(jszdabh.getText().toString());
						requestModel.setYzm(yzmEText2.getText().toString());
						requestModel.setCookie(sessionID);
						if (isValidateInfo2(null)) {
							getJszInfo(requestModel);
							sResultTv2.setText("");
						}
					}
				}
			}
		});

		btnButton1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFastDoubleClick()) {
					MTool.closeKeyboard(getSherlockActivity(),
							loadingView.getWindowToken());
					if (mPosition == 1) {
						CardBean requestModel = new CardBean();
						requestModel.setCphm(cphm.getText().toString()
								.toUpperCase());
						requestModel.setCjh(cjh.getText().toString()
								.toUpperCase());
						requestModel.setCllx(cx.getText().toString());
						requestModel.setYzm(yzmEText1.getText().toString());
						requestModel.setCooks(sessionID);
						if (isValidateInfo1(requestModel)) {
							getCarInfo(requestModel);
							sResultTv1.setText("");
						}
					} else {
						JszBean requestModel = new JszBean();
						requestModel.setJszhm(jszhm.getText().toString());
						requestModel.setJszdah(jszdabh.getText().toString());
						requestModel.setYzm(yzmEText2.getText().toString());
						requestModel.setCookie(sessionID);
						if (isValidateInfo2(null)) {
							getJszInfo(requestModel);
							sResultTv2.setText("");
						}
					}
				}
			}
		});

		// Opens CarInfoEditActivity with head, cphm, cjh and cx as upper-cased extras, but only
		// when the first form is active and the login has succeeded. Every other case, including
		// the second form being active, falls to the un_login toast.
		chezheng_baocun1
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isFastDoubleClick()) {
							MTool.closeKeyboard(getActivity(),
									loadingView.getWindowToken());
							if (mPosition == 1
									&& MyApplication.getInstance()
											.isLoginSuccess()) {

								Intent intent = new Intent();
								intent.setClass(getActivity(),
										CarInfoEditActivity.class);
								intent.putExtra("city", head.getText()
										.toString().toUpperCase());
								intent.putExtra("cphm", cphm.getText()
										.toString().toUpperCase());
								intent.putExtra("cjh", cjh.getText().toString()
										.toUpperCase());
								intent.putExtra("cx", cx.getText().toString()
										.toUpperCase());
								startActivity(intent);
							} else {
								Toast.makeText(
										getActivity(),
										getString(R.string.un_login),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});

		// Acts only when the second form is active, passing jszhm and jszdabh upper-cased; taps
		// while the first form is active do nothing.
		chezheng_baocun2
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isFastDoubleClick()) {
							if (mPosition != 1) {
								if (MyApplication.getInstance()
										.isLoginSuccess()) {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											CarInfoEditActivity.class);
									intent.putExtra("jszhm", jszhm.getText()
											.toString().toUpperCase());
									intent.putExtra("jszdabh", jszdabh.getText()
											.toString().toUpperCase());
									startActivity(intent);
								} else {
									Toast.makeText(
											getActivity(),
											getString(R.string.un_login),
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				});

		// Switching forms clears both captcha inputs and both result lines and requests a new
		// captcha. The receiver puts the image into the form named by mPosition, so mPosition is
		// set before GetCode is called. The list for the now-visible form is then reloaded from
		// the server if the cached login result has entries for it.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						MTool.closeKeyboard(getSherlockActivity(),
								rootView.getWindowToken());
						switch (checkedId) {
						case R.id.radio0:
							mPosition = 1;
							includeLoginView.setVisibility(View.VISIBLE);
							includeRegisterView.setVisibility(View.GONE);
							break;
						case R.id.radio1:
							mPosition = 2;
							includeLoginView.setVisibility(View.GONE);
							includeRegisterView.setVisibility(View.VISIBLE);

							break;

						default:
							break;
						}
						yzmEText1.setText("");
						yzmEText2.setText("");
						sResultTv1.setText("");
						sResultTv2.setText("");
						GetCode();
						if (mPosition == 1) {
							// Same conditions and steps as the initial load in onCreateView,
							// except that the height is set after the request goes out. Either
							// order works because the reply replaces the adapter anyway.
							if (MyApplication.getInstance().isLoginSuccess()
									&& MyApplication.getInstance()
											.getCacheBean().getLoginResult()
											.getCardlist() != null
									&& MyApplication
											.getInstance()
											.getCacheBean()
											.getLoginResult()
											.getCardlist()
											.size() > 0) {
								CarList = new ArrayList<CarInfo>();

								mCarAdapter = new CheZhengCarAdapter(
										getSherlockActivity(), CarList);
								mListView1.setAdapter(mCarAdapter);
								queryCarInfoList();
								setListCarListener();
								MTool.setListViewHeightBasedOnChildren(mListView1);
							}
						} else {
							if (MyApplication.getInstance().isLoginSuccess()
									&& MyApplication.getInstance()
											.getCacheBean().getLoginResult()
											.getJszlist() != null
									&& MyApplication
											.getInstance()
											.getCacheBean()
											.getLoginResult()
											.getJszlist()
											.size() > 0) {

								// The second list's adapter is also seeded with a CarInfo list,
								// matching the receiver, which decodes the QUERYDRIVINGLICENCELIST
								// reply as List<CarInfo>.
								CarList = new ArrayList<CarInfo>();

								mJSZAdapter = new CheZhengJSZAdapter(
										getSherlockActivity(), CarList);
								mListView2.setAdapter(mJSZAdapter);
								QueryDrivingLicenceList();
								setListJszListener();
								MTool.setListViewHeightBasedOnChildren(mListView2);
							}
						}
					}
				});
	}

	/**
	 * Hands the fragment to the host's switchContent, but only when the fragment is attached and
	 * the host is a MainSlidingActivity; otherwise it returns without doing anything.
	 */
	private void switchFragment(android.support.v4.app.Fragment fragment) {
		if (getActivity() == null)
			return;
		if (getActivity() instanceof MainSlidingActivity) {
			MainSlidingActivity mActivity = (MainSlidingActivity) getActivity();
			mActivity.switchContent(fragment);
		}
	}

	private void showPopupWindow1() {
		try {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.pop_window_type, null);
			// The popup is sized to head's current width, so it drops down flush under head. It is
			// created non-focusable and made focusable just below, before showAsDropDown.
			mPopWindow = new PopupWindow(view, head.getWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT, false);
			popListView1 = (ListView) view.findViewById(R.id.list_view);
			popLoadingView = view.findViewById(R.id.loading_view);
			popLoadingView.setVisibility(View.GONE);
			// An empty BitmapDrawable background is set together with outside-touchable and
			// focusable so that a touch outside the popup dismisses it.
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);
			mPopWindow.showAsDropDown(head);
			popListView1.setAdapter(adapter);
			popListView1
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (mPopWindow != null)
								mPopWindow.dismiss();
							// Both branches do the same thing: dismiss the popup and put the
							// picked string into head, which getCarInfo later uses as the cphm
							// prefix.
							switch (position) {
							case 0:
								head.setText(adapter.getItem(position)
										.toString());
								break;
							default:
								head.setText(adapter.getItem(position)
										.toString());
								break;

							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks fields in a fixed order: cphm, then cjh, then cx, then the captcha, which must be at
	 * least 5 characters, then sessionID, which must not be null, empty or the text "null". The
	 * first failure shows its toast and returns false; for example, a 4-character captcha fails
	 * even when every other field is filled. A null model returns false with no toast. Any
	 * exception shows a generic toast and also returns false.
	 */
	private boolean isValidateInfo1(CardBean model) {
		boolean isValidate = false;
		try {
			if (model != null) {
				if (!TextUtils.isEmpty(cphm.getText())) {
					cphm.setText(cphm.getText().toString().toUpperCase());
					if (!TextUtils.isEmpty(cjh.getText())) {
						cjh.setText(cjh.getText().toString().toUpperCase());
						if (TextUtils.isEmpty(cx.getText().toString())) {
							Toast.makeText(getSherlockActivity(), "请选择车型",
									Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(yzmEText1.getText())
								|| yzmEText1.getText().length() < 5) {
							Toast.makeText(getSherlockActivity(),
									"请输入正确的验证码", Toast.LENGTH_SHORT).show();
						} else {
							if (sessionID == null || sessionID.equals("")
									|| sessionID.equals("null")) {
								Toast.makeText(getActivity(), "请点击验证码，刷新验证码图片",
										Toast.LENGTH_SHORT).show();
							} else {
								isValidate = true;
							}
						}
					} else {
						Toast.makeText(getSherlockActivity(), "请输入车架号",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getSherlockActivity(), "请输入车牌号",
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getSherlockActivity(), "请确认您的信息",
					Toast.LENGTH_SHORT).show();
		}
		return isValidate;
	}

	/**
	 * The argument is never read; the checks use jszhm, jszdabh and yzmEText2 directly, with the
	 * same captcha-length and sessionID rules as isValidateInfo1.
	 */
	private boolean isValidateInfo2(MemberResult model) {
		boolean isValidate = false;
		try {
			if (TextUtils.isEmpty(jszhm.getText().toString())) {
				Toast.makeText(getSherlockActivity(), "请输入驾驶证号码",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(jszdabh.getText().toString())) {
				Toast.makeText(getSherlockActivity(), "请输入驾驶证档案编号",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(yzmEText2.getText())
					|| yzmEText2.getText().length() < 5) {
				Toast.makeText(getSherlockActivity(), "请输入正确的验证码",
						Toast.LENGTH_SHORT).show();
			} else {
				if (sessionID == null || sessionID.equals("")
						|| sessionID.equals("null")) {
					Toast.makeText(getActivity(), "请点击验证码，刷新验证码图片",
							Toast.LENGTH_SHORT).show();
				} else {
					isValidate = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getSherlockActivity(), "请确认您的信息",
					Toast.LENGTH_SHORT).show();
		}
		return isValidate;
	}

	/**
	 * Shows arg as a pick list and writes the chosen entry into cx; the flag argument does not
	 * affect the outcome.
	 */
	private void showSelectDialog(int flag, String title, final String[] arg) {
		new AlertDialog.Builder(getSherlockActivity())
				.setTitle(title)
				.setItems(arg, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cx.setText(arg[which]);
					}
				}).show();
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		// Hides the keyboard when the fragment pauses, using the root view's token.
		MTool.closeKeyboard(getActivity(), rootView.getWindowToken());
		super.onPause();
	};

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");

		// The last captcha bitmap is recycled before the receiver is unregistered; the receiver is
		// the only other place that sets bitmap.
		if (bitmap != null)
			bitmap.recycle();
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * Adapter for the city popup: a plain list of strings, one popup_item row per string, with
	 * rows recycled through a ViewHolder kept in the view's tag.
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
			return id;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				convertView = Inflater.inflate(R.layout.popup_item, null);
				holder = new ViewHolder();
				holder.text_item = (TextView) convertView.findViewById(R.id.tv1);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String ib = list.get(position);

			holder.text_item.setText(ib.toString());

			convertView.setTag(holder);
			return convertView;
		}

		class ViewHolder {
			private TextView text_item;
		}
	}

	/**
	 * Sends an empty CommPacket under the QueryCityFirstChar tag. Unlike the form searches, it
	 * does not use the spinner, so failure only shows a toast.
	 */
	private void QueryCityFirstChar() {

		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {

				CommPacket aCommPacket = new CommPacket();

				String jsonString = new Gson().toJson(aCommPacket);
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, QueryCityFirstChar);
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getActivity(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(getActivity(), R.string.xmpp_login_failed,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	/**
	 * The payload is encoded twice. A CarInfo holding only the member id from the cached login
	 * result is turned into JSON and stored as svcCont, and then the whole CommPacket is turned
	 * into JSON again. The receiver undoes this in the same two steps. setPageSize receives the
	 * string "0".
	 */
	private void queryCarInfoList() {

		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {

				CommPacket aCommPacket = new CommPacket();
				aCommPacket.setPageSize("0");

				CarInfo aCarInfo = new CarInfo();
				aCarInfo.setMemberId(MyApplication.getInstance()
						.getCacheBean().getLoginResult().getMemberResult()
						.getUserId());
				String jsonStringCarInfo = new Gson().toJson(aCarInfo);
				aCommPacket.setSvcCont(jsonStringCarInfo);

				String jsonString = new Gson().toJson(aCommPacket);
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, QueryCarInfoList);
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
				default:
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	/**
	 * Builds the same payload as queryCarInfoList, plus the row's id on the CarInfo. The reply
	 * fills head, cphm, cjh and cx.
	 */
	private void QueryCarInfoById(final String id) {

		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {

				CommPacket aCommPacket = new CommPacket();
				aCommPacket.setPageSize("0");

				CarInfo aCarInfo = new CarInfo();
				aCarInfo.setId(id);
				aCarInfo.setMemberId(MyApplication.getInstance()
						.getCacheBean().getLoginResult().getMemberResult()
						.getUserId());
				String jsonStringCarInfo = new Gson().toJson(aCarInfo);
				aCommPacket.setSvcCont(jsonStringCarInfo);

				String jsonString = new Gson().toJson(aCommPacket);
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, QueryCarInfoById);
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
				default:
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	/**
	 * Sends exactly the same packet shape as queryCarInfoList; only the QueryDrivingLicenceList
	 * tag differs, and that tag is what routes the reply to QUERYDRIVINGLICENCELIST_BACK_ACTION.
	 */
	private void QueryDrivingLicenceList() {

		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {

				CommPacket aCommPacket = new CommPacket();
				aCommPacket.setPageSize("0");

				CarInfo aCarInfo = new CarInfo();
				aCarInfo.setMemberId(MyApplication.getInstance()
						.getCacheBean().getLoginResult().getMemberResult()
						.getUserId());
				String jsonStringCarInfo = new Gson().toJson(aCarInfo);
				aCommPacket.setSvcCont(jsonStringCarInfo);

				String jsonString = new Gson().toJson(aCommPacket);
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, QueryDrivingLicenceList);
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
				default:
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	private void getJszInfo(final JszBean bean) {
		// The spinner stays visible until the GetJsz broadcast arrives or preProccessFailed hides
		// it.
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			public void preProccessDone() {
				String jsonString = new Gson().toJson(bean);
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, GetJsz);
			}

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
				default:
					break;
				}
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	/**
	 * The spinner stays visible until the GetCard broadcast arrives or preProccessFailed hides it.
	 */
	private void getCarInfo(final CardBean bean) {
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			public void preProccessDone() {
				// head's text is read when the send happens, not when the button is clicked, and
				// is prefixed to cphm unless cphm already starts with it. For example, with head
				// "X", cphm "A1" becomes "XA1", while "XA1" is left as it is. The QUERYCARINFOBYID
				// reply reverses this split by taking the first character back into head.
				if (!bean.getCphm().startsWith(head.getText().toString())) {
					bean.setCphm(head.getText().toString() + bean.getCphm());
				} else {
					bean.setCphm(bean.getCphm());
				}

				String jsonString = new Gson().toJson(bean);
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, GetCard);
			}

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
				default:
					break;
				}
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	// 验证码
	private static final String GetCode = "GetCode";
	/**
	 * Set only from the GetCode reply's getCooks. Both search requests copy it, and both
	 * validators reject a null or empty value or the text "null", so a search cannot pass until a
	 * GetCode reply has arrived.
	 */
	private String sessionID;
	// 获取查询个人车辆
	private static final String QueryCarInfoList = "QueryCarInfoList";
	// 按编号查询个人车辆
	private static final String QueryCarInfoById = "QueryCarInfoById";
	// 驾驶证
	private static final String GetJsz = "GetJsz";
	// 车证信息
	private static final String GetCard = "GetCard";
	// 首字母查询城市
	private static final String QueryCityFirstChar = "QueryCityFirstChar";
	// 获取查询个人驾驶证列表
	private static final String QueryDrivingLicenceList = "QueryDrivingLicenceList";

	// 验证码返回
	public static final String GetCode_BACK_ACTION = "com.minelin.cfb.GetCode.back.action";
	/**
	 * These *_RESPONSE_MODEL strings are the extra keys under which the reply broadcasts carry
	 * their payload; the *_BACK_ACTION strings are the actions MyReceiver filters on.
	 */
	public static final String GetJsz_RESPONSE_MODEL = "GetJsz_RESPONSE_MODEL";
	public static final String GetJsz_BACK_ACTION = "com.minelin.cfb.GetJsz_BACK_ACTION";
	public static final String GetCard_RESPONSE_MODEL = "GetCard_RESPONSE_MODEL";
	public static final String GetCard_BACK_ACTION = "com.minelin.cfb.GetCard_BACK_ACTION";

	public static final String QUERYCARINFOLIST_RESPONSE_MODEL = "QUERYCARINFOLIST_RESPONSE_MODEL";
	public static final String QUERYCARINFOLIST_BACK_ACTION = "com.minelin.cfb.QUERYCARINFOLIST_BACK_ACTION";

	// 首字母查询城市
	public static final String QUERYCITYFIRSTCHAR_RESPONSE_MODEL = "QUERYCITYFIRSTCHAR_RESPONSE_MODEL";
	public static final String QUERYCITYFIRSTCHAR_BACK_ACTION = "com.minelin.cfb.QUERYCITYFIRSTCHAR_BACK_ACTION";
	// 获取查询个人驾驶证列表
	public static final String QUERYDRIVINGLICENCELIST_RESPONSE_MODEL = "QUERYDRIVINGLICENCELIST_RESPONSE_MODEL";
	public static final String QUERYDRIVINGLICENCELIST_BACK_ACTION = "com.minelin.cfb.QUERYDRIVINGLICENCELIST_BACK_ACTION";
	// 按编号查询个人车辆
	public static final String QUERYCARINFOBYID_RESPONSE_MODEL = "QUERYCARINFOBYID_RESPONSE_MODEL";
	public static final String QUERYCARINFOBYID_BACK_ACTION = "com.minelin.cfb.QUERYCARINFOBYID_BACK_ACTION";

	/**
	 * One IntentFilter covers all seven reply actions, so a single MyReceiver handles every
	 * request this fragment makes. Any exception during registration, such as having no host
	 * activity yet, is printed and leaves receiver null.
	 */
	protected void startReceiver() {
		if (receiver == null) {
			try {
				IntentFilter localIntentFilter = new IntentFilter(
						GetCode_BACK_ACTION);
				localIntentFilter.addAction(GetJsz_BACK_ACTION);
				localIntentFilter.addAction(GetCard_BACK_ACTION);
				localIntentFilter.addAction(QUERYDRIVINGLICENCELIST_BACK_ACTION);
				localIntentFilter.addAction(QUERYCARINFOLIST_BACK_ACTION);
				localIntentFilter.addAction(QUERYCARINFOBYID_BACK_ACTION);
				localIntentFilter.addAction(QUERYCITYFIRSTCHAR_BACK_ACTION);
				receiver = new MyReceiver();
				getActivity().registerReceiver(receiver, localIntentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unregisters through the current host activity; any exception is printed and ignored, so
	 * onDestroy still finishes.
	 */
	protected void stopReceiver() {
		if (receiver != null)
			try {
				getActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * One onReceive checks the action against each reply constant with separate if blocks. In
	 * every block, a ResultCode of "1" means success and "SERVER_RESPONSE_ERROR" shows the
	 * server-error toast. The whole body sits in one try, so any exception, such as unparsable
	 * JSON, is printed and the rest of the handling is skipped.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String code;
				if (GetCode_BACK_ACTION.equals(intent.getAction())) {
					code = intent.getStringExtra("ResultCode");
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);

					// The CodeBean carries both the session value and the image string. The image
					// goes into the image view of the form active when the reply arrives. A null
					// or empty image string, or the text "null", shows the yzm drawable as a
					// background instead of a decoded bitmap.
					if ("1".equals(code)) {
						CodeBean cb = (CodeBean) intent
								.getSerializableExtra("CodeBean");
						if (cb != null) {
							sessionID = cb.getCooks();
							String str_yzm = cb.getYzm();
							if (mPosition == 1) {
								if (str_yzm == null || str_yzm.equals("")
										|| str_yzm.equals("null")) {
									yzmIV1.setBackgroundResource(R.drawable.yzm);
								} else {
									bitmap = ToolsUtil.stringtoBitmap(cb
											.getYzm());
									yzmIV1.setImageBitmap(bitmap);
								}
							} else {
								if (str_yzm == null || str_yzm.equals("")
										|| str_yzm.equals("null")) {
									yzmIV2.setBackgroundResource(R.drawable.yzm);
								} else {
									bitmap = ToolsUtil.stringtoBitmap(cb
											.getYzm());
									yzmIV2.setImageBitmap(bitmap);
								}
							}
						} else {
							Toast.makeText(getSherlockActivity(),
									"重新刷新验证码", Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null)
							loadingView.setVisibility(View.GONE);
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					} else {
						// A ResultCode other than "1" or "SERVER_RESPONSE_ERROR" gets a toast
						// through the application context.
						Toast.makeText(
								getActivity().getApplicationContext(),
								"获取验证码失败",
								Toast.LENGTH_SHORT).show();
					}

				}

				Gson gson = new Gson();
				// For the list replies, the extra is a CommPacket in JSON. Its isSuccess must be
				// "1", and its svcCont is a second JSON string decoded with a TypeToken, since
				// List<CarInfo> cannot be passed as a plain class. An empty or null list keeps the
				// previous adapter; otherwise the adapter is rebuilt and the list resized to fit
				// its rows.
				if (intent.getAction().equals(QUERYCARINFOLIST_BACK_ACTION)) {
					code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						String responseString = intent
								.getStringExtra(QUERYCARINFOLIST_RESPONSE_MODEL);
						CommPacket commPacket = gson.fromJson(responseString,
								CommPacket.class);
						if ("1".equals(commPacket.getIsSuccess())) {
							java.lang.reflect.Type type = new TypeToken<List<CarInfo>>() {
							}.getType();
							List<CarInfo> model = gson.fromJson(
									commPacket.getSvcCont(), type);
							if (model != null && model.size() > 0) {
								mCarAdapter = new CheZhengCarAdapter(
										getActivity(), model);
								mListView1.setAdapter(mCarAdapter);
								MTool.setListViewHeightBasedOnChildren(mListView1);
							}

						} else {
							Toast.makeText(getSherlockActivity(), "更新失败",
									Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}

				Gson gson1 = new Gson();
				if (QUERYCITYFIRSTCHAR_BACK_ACTION.equals(intent.getAction())) {
					code = intent.getStringExtra("ResultCode");

					// Only a "1" ResultCode reads the reply. The new adapter is stored in the
					// field as well as set on the open popup, so the next time head is tapped the
					// popup opens already filled.
					if (code.equals("1")) {
						String responseString = intent
								.getStringExtra(QUERYCITYFIRSTCHAR_RESPONSE_MODEL);
						CommPacket commPacket = gson1.fromJson(
								responseString, CommPacket.class);
						if ("1".equals(commPacket.getIsSuccess())) {
							java.lang.reflect.Type type = new TypeToken<List<String>>() {
							}.getType();
							List<String> name = gson1.fromJson(
									commPacket.getSvcCont(), type);
							if (name != null && name.size() > 0) {
								adapter = new MyAdapter(getActivity(), name);
								popListView1.setAdapter(adapter);
							}

						} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
							Toast.makeText(
									getActivity(),
									getString(R.string.server_response_code_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				}

				if (intent.getAction().equals(
						QUERYDRIVINGLICENCELIST_BACK_ACTION)) {
					code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						String responseString = intent
								.getStringExtra(QUERYDRIVINGLICENCELIST_RESPONSE_MODEL);
						CommPacket commPacket = gson.fromJson(responseString,
								CommPacket.class);
						if ("1".equals(commPacket.getIsSuccess())) {
							java.lang.reflect.Type type = new TypeToken<List<CarInfo>>() {
							}.getType();
							List<CarInfo> model = gson.fromJson(
									commPacket.getSvcCont(), type);

							// A non-empty reply replaces the second list's adapter; unlike the car
							// list, the list height is not recalculated here.
							if (model != null && model.size() > 0) {
								mJSZAdapter = new CheZhengJSZAdapter(
										getActivity(), model);
								mListView2.setAdapter(mJSZAdapter);
							}

						} else {
							Toast.makeText(getSherlockActivity(), "更新失败",
									Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}

				if (intent.getAction().equals(QUERYCARINFOBYID_BACK_ACTION)) {
					code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						String responseString = intent
								.getStringExtra(QUERYCARINFOBYID_RESPONSE_MODEL);
						CommPacket commPacket = gson.fromJson(responseString,
								CommPacket.class);
						if ("1".equals(commPacket.getIsSuccess())) {

							CarInfo model = gson.fromJson(
									commPacket.getSvcCont(), CarInfo.class);

							// The license number is split in two. Its first character goes to head
							// and the rest to cphm; for example, "XA1" gives head "X" and cphm
							// "A1". This mirrors the prefixing in getCarInfo.
							if (model != null) {
								head.setText(model.getLicenseNumber().substring(
										0, 1));
								cphm.setText(model.getLicenseNumber()
										.substring(1,
												model.getLicenseNumber()
														.length()));
								cjh.setText(model.getVehicleFrameNO());
								cx.setText(model.getVehicleType());
							}

						} else {
							Toast.makeText(getSherlockActivity(), "更新失败",
									Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}

				if (GetJsz_BACK_ACTION.equals(intent.getAction())) {
					code = intent.getStringExtra("ResultCode");
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);

					// The spinner was already hidden above. The summary is shown only when the
					// returned JszBean is present and has a non-empty jszhm; otherwise a toast is
					// shown. Any non-"1" ResultCode gets the server-error toast.
					if ("1".equals(code)) {
						JszBean responseModel = (JszBean) intent
								.getSerializableExtra(GetJsz_RESPONSE_MODEL);
						if (responseModel != null
								&& !TextUtils.isEmpty(responseModel.getJszhm())) {
							sResultTv2.setText(responseModel.getName() + ": "
									+ "驾驶证 " + responseModel.getJszhm() + "\n"
									+ "累计积分 " + responseModel.getJf() + " 有效期 "
									+ responseModel.getHztime());
						} else {
							Toast.makeText(getSherlockActivity(),
									"验证码已过期或无返回信息", Toast.LENGTH_SHORT)
									.show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}

				}

				if (GetCard_BACK_ACTION.equals(intent.getAction())) {
					code = intent.getStringExtra("ResultCode");
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);

					// Same pattern as the GetJsz branch, using CardBean: the result line is filled
					// only when the returned cphm is non-empty, and any non-"1" ResultCode gets
					// the server-error toast.
					if ("1".equals(code)) {
						CardBean responseModel = (CardBean) intent
								.getSerializableExtra(GetCard_RESPONSE_MODEL);
						if (responseModel != null
								&& !TextUtils.isEmpty(responseModel.getCphm())) {
							sResultTv1.setText(responseModel.getCphm()
									+ " 车型 " + responseModel.getCllx() + "\n"
									+ "年检有效截止期 " + responseModel.getJyyxq()
									+ " 保险有效截止期 "
									+ responseModel.getBxyxq());
						} else {
							Toast.makeText(getSherlockActivity(),
									"验证码已过期或无返回信息", Toast.LENGTH_SHORT)
									.show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
