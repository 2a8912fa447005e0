/*
 * Builds the sliding side menu for MainSlidingActivity: it binds each entry row and routes taps
 * either to a fragment swapped into the host's content area or to a separate activity. Order
 * matters: onAttach captures the host as title listener, onCreate reads the A/B flag that
 * bindViews uses for the insurance row, onCreateView binds views, and onActivityCreated restores
 * the saved selection before attaching listeners. Most taps record a menu code in the shared
 * MyApplication.HOME_LEFT_FLAG, toggle the host's radio group and report a title id. onResume
 * refreshes the two header lines from the cached login result.
 */
package com.minelin.cfb.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CardBean;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.dradadex.activity.CaptureActivity;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.AddressListActivity;
import com.minelin.cfb.activity.CheWuGuanJiaActivity;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.activity.NewMyPackageActivity;
import com.minelin.cfb.callback.OnTitleSelectedListener;
import com.minelin.cfb.database.THData;
import com.minelin.cfb.model.CarBean;
import com.minelin.cfb.utils.MSharePrefsUtils;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.utils.ToolsUtil;
import com.minelin.cfb.violation.ViolationCarListFragment;
import com.minelin.cfb.violation.ViolationCarQueryFragment;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.util.List;

/**
 * Acts as the click listener for every menu row, so a single onClick switch on the view id handles
 * all entries.
 */
public class HomeLeftFragment extends Fragment implements OnClickListener {
	public final static String tag = HomeLeftFragment.class.getSimpleName();

	/**
	 * Host activity cast in onAttach; onClick hands it a numeric string per entry, for example
	 * "25" for the new-order row, so the host can update its title.
	 */
	private OnTitleSelectedListener mListener = null;
	private View mView = null;
	private View currentSelectedView = null; // 储存当前选中的view
	private View layoutView1, layoutView2, layoutView3, layoutView4, layoutView5, layoutView6, layoutView7,
			layoutView8, layoutView9, layoutView10, layout_fjsj, layout_czxx, layout_ncfw, layout_wzcx, layout_wdbx,
			layout_cwgj,layout_yhsz,
					layout_address, layout_new_order, layout_wdyy, layout_dp, layout_yhtg, layout_syfl, layout_scan_code;
	/**
	 * Header lines: tView1 shows the username or a login prompt, tView2 the points or a perks
	 * hint, both set in onResume.
	 */
	private TextView tView1, tView2;
	/**
	 * Created and cleared only inside runnables posted to the UI thread by the show and hide
	 * helpers; null means no dialog is open.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Int preference read in onActivityCreated: stored values 1 to 10 select layoutView1 to
	 * layoutView10, and any other value falls back to layoutView1.
	 */
	public static final String PREF_MAIN_LEFT_OPTION = "pref_main_left_option"; // 作为程序退出时，侧拉栏被选中的项
	/**
	 * Set in onCreateView by an unconditional cast, so a host other than MainSlidingActivity fails
	 * there with ClassCastException; onClick drives its rg, radio0 and radio1 widgets.
	 */
	MainSlidingActivity mActivity;

	/**
	 * Null until onCreateView has run bindViews.
	 */
	public TextView gettView1() {
		return tView1;
	}

	public TextView gettView2() {
		return tView2;
	}

	/**
	 * Shared loader singleton and display options, both prepared in onCreate.
	 */
	ImageLoader specitalImageLoader = null;
	DisplayImageOptions options = null;

	/**
	 * Environment flag read in onCreate; when it is neither "A" nor "B", the A/B branches in
	 * bindViews and onClick pick nothing.
	 */
	private String choose = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(tag, "onCreate");

		specitalImageLoader = ImageLoader.getInstance();
		initImageLoaderOptions();

		// 获取当前环境的标识
		String AorB = getActivity().getSharedPreferences("sp", Context.MODE_PRIVATE)
				.getString("ChooseWhichOne", "");
		// Stored before onCreateView so bindViews can read it; getActivity is usable here because
		// onAttach has already run.
		choose = AorB;

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, so the root's layout parameters from XML are not resolved
		// against a container.
		mView = inflater.inflate(R.layout.home_left, null);
		mActivity = (MainSlidingActivity) getActivity();
		// Must follow inflation, since bindViews skips all lookups when mView is null.
		bindViews();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.i(tag, "onActivityCreated.");

		if (isLoginSuccess()) { // 登录成功
			int position = MSharePrefsUtils.getIntPrefs(PREF_MAIN_LEFT_OPTION, getActivity());
			// Example: a stored 3 selects layoutView3, while an out-of-range value such as 11
			// reaches default and selects layoutView1.
			switch (position) {
			case 1:
				updateToSelectedStatus(currentSelectedView, layoutView1);
				break;
			case 2:
				updateToSelectedStatus(currentSelectedView, layoutView2);
				break;
			case 3:
				updateToSelectedStatus(currentSelectedView, layoutView3);
				break;
			case 4:
				updateToSelectedStatus(currentSelectedView, layoutView4);
				break;
			case 5:
				updateToSelectedStatus(currentSelectedView, layoutView5);
				break;
			case 6:
				updateToSelectedStatus(currentSelectedView, layoutView6);
				break;
			case 7:
				updateToSelectedStatus(currentSelectedView, layoutView7);
				break;
			case 8:
				updateToSelectedStatus(currentSelectedView, layoutView8);
				break;
			case 9:
				updateToSelectedStatus(currentSelectedView, layoutView9);
				break;
			case 10:
				updateToSelectedStatus(currentSelectedView, layoutView10);
				break;
			default:
				updateToSelectedStatus(currentSelectedView, layoutView1);
				break;
			}
		} else {
			updateToSelectedStatus(currentSelectedView, layoutView1);
		}
		// Listeners are attached last, after the views exist; running this before bindViews would
		// throw NullPointerException on the first row.
		bindListeners();
	}

	/**
	 * The user_icon placeholder shows while loading, for an empty URI and on failure; images are
	 * cached in memory and on disc, and RGB_565 uses 2 bytes per pixel instead of the 4 of
	 * ARGB_8888.
	 */
	private void initImageLoaderOptions() {

		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_icon).showImageForEmptyUri(R.drawable.user_icon)
				.showImageOnFail(R.drawable.user_icon)
				.resetViewBeforeLoading().cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300))
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	private void updateToSelectedStatus(View oldview, View newview) {
	}

	/**
	 * Looks up every menu row and both header labels in the inflated layout; with a null mView
	 * every field stays null.
	 */
	private void bindViews() {
		if (mView != null) {
			layoutView1 = mView.findViewById(R.id.layout_1);
			layoutView2 = mView.findViewById(R.id.layout_2);
			layoutView3 = mView.findViewById(R.id.layout_3);
			layoutView4 = mView.findViewById(R.id.layout_4);
			layoutView5 = mView.findViewById(R.id.layout_5);
			layoutView6 = mView.findViewById(R.id.layout_6);
			layoutView7 = mView.findViewById(R.id.layout_7);
			layoutView8 = mView.findViewById(R.id.layout_8);
			layoutView9 = mView.findViewById(R.id.layout_9);
			layoutView10 = mView.findViewById(R.id.layout_10);
			layout_fjsj = mView.findViewById(R.id.layout_fjsj);
			layout_czxx = mView.findViewById(R.id.layout_czxx);
			layout_ncfw = mView.findViewById(R.id.layout_ncfw);
			layout_wzcx = mView.findViewById(R.id.layout_wzcx);
			layout_wdbx = mView.findViewById(R.id.layout_wdbx);
			// B 版隐藏保险入口，A 版显示
			if (choose.equals("B")) {
				layout_wdbx.setVisibility(View.GONE);
			} else if (choose.equals("A")) {
				layout_wdbx.setVisibility(View.VISIBLE);
			}
			layout_yhsz = mView.findViewById(R.id.layout_yhsz);
			layout_cwgj = mView.findViewById(R.id.layout_cwgj);
			layout_address = mView.findViewById(R.id.layout_address);
			layout_new_order = mView.findViewById(R.id.layout_new_order);
			layout_scan_code = mView.findViewById(R.id.layout_scan_code);
			layout_yhtg = mView.findViewById(R.id.layout_yhtg);
			layout_syfl = mView.findViewById(R.id.layout_syfl);
			layout_wdyy = mView.findViewById(R.id.layout_wdyy);
			layout_dp = mView.findViewById(R.id.layout_dp);

			tView1 = (TextView) mView.findViewById(R.id.user_tv1);
			tView2 = (TextView) mView.findViewById(R.id.user_tv2);
		}
	}

	/**
	 * Each bound row, including the insurance row even when hidden, gets this fragment as
	 * listener, so every tap reaches onClick.
	 */
	private void bindListeners() {
		layoutView1.setOnClickListener(this);
		layoutView2.setOnClickListener(this);
		layoutView3.setOnClickListener(this);
		layoutView4.setOnClickListener(this);
		layoutView5.setOnClickListener(this);
		layoutView6.setOnClickListener(this);
		layoutView7.setOnClickListener(this);
		layoutView8.setOnClickListener(this);
		layoutView9.setOnClickListener(this);
		layoutView10.setOnClickListener(this);
		layout_czxx.setOnClickListener(this);
		layout_fjsj.setOnClickListener(this);
		layout_ncfw.setOnClickListener(this);
		layout_wzcx.setOnClickListener(this);
		layout_wdbx.setOnClickListener(this);
		layout_yhsz.setOnClickListener(this);
		layout_cwgj.setOnClickListener(this);
		layout_syfl.setOnClickListener(this);
		layout_dp.setOnClickListener(this);
		layout_wdyy.setOnClickListener(this);
		layout_yhtg.setOnClickListener(this);
		layout_scan_code.setOnClickListener(this);

		layout_address.setOnClickListener(this);
		layout_new_order.setOnClickListener(this);
	}

	/**
	 * 是否已登录成功
	 * 
	 * @return 始终返回 true
	 */
	private boolean isLoginSuccess() {
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnTitleSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement "
					+ OnTitleSelectedListener.class.getSimpleName());
		}

	}

	/**
	 * Delegates the content swap to the host; with no activity or a different host type the
	 * request is silently ignored.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() != null && getActivity() instanceof MainSlidingActivity) {
			MainSlidingActivity mActivity = (MainSlidingActivity) getActivity();
			mActivity.switchContent(fragment);
		}
	}

	/**
	 * Posts to the UI thread so it can be called from a worker thread; the dialog is indeterminate
	 * and cancelable with back but ignores touches outside it. Any exception, such as getActivity
	 * returning null after detach, is only logged.
	 */
	private void showProgressDialog() {

		try {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					progressDialog = ProgressDialog.show(getActivity(), "", "正在更新通知状态...", true, true);
					progressDialog.setCanceledOnTouchOutside(false);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The null check runs on the caller's thread, while dismissal and clearing happen in the
	 * posted runnable, so a later hide without a new show does nothing.
	 */
	private void hideProgressDialog() {

		try {
			if (progressDialog != null) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						progressDialog = null;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		Log.i(tag, "onResume");
		if (MyApplication.getInstance().isLoginSuccess()) {
			tView1.setText(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername());

			// Points arrive as a string; a non-empty value is formatted by MTool.doubleFormatNoDot
			// before display, while a null or empty one shows zero.
			if (!TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult()
					.getJf())) {
				tView2.setText("积分:"
						+ MTool.doubleFormatNoDot(MyApplication.getInstance().getCacheBean().getLoginResult()
								.getMemberResult().getJf()));
			} else {
				tView2.setText("积分: 0");
			}

		} else {
			tView1.setText("登录/注册");
			tView2.setText("登录可享更多特权");
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_1:
			// The flag is set before the login test, so it changes even when the user is already
			// logged in and nothing else happens.
			MyApplication.HOME_LEFT_FLAG = 1;
			if (!MyApplication.getInstance().isLoginSuccess()) {
				mActivity.rg.setVisibility(View.GONE);
				switchFragment(new LoginRegisterFragment());
				mListener.onTitleSelected("1");
				updateToSelectedStatus(currentSelectedView, layoutView1);
			}
			break;

		case R.id.layout_2:

			try {
				if (MyApplication.getInstance().isLoginSuccess()) {
					// Below API level 14 the package screen opens as its own activity with extra
					// jump="0" and HOME_LEFT_FLAG is left unchanged; from 14 on it is shown as a
					// fragment with flag 4.
					if (Build.VERSION.SDK_INT < 14) {// 低版本系统使用独立的套餐页面
						Intent intent = new Intent(getActivity(), NewMyPackageActivity.class);
						intent.putExtra("jump", "0");
						getActivity().startActivity(intent);

					} else {
						MyApplication.HOME_LEFT_FLAG = 4;//我的套餐
						mActivity.rg.setVisibility(View.GONE);
						switchFragment(new MyPackgeFragmentNew());
						mListener.onTitleSelected("2");
						updateToSelectedStatus(currentSelectedView, layoutView2);
					}
				} else {
					Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.layout_3:// 我的订单
			// Unlike the other account screens, orders open without any login check.
			mActivity.rg.setVisibility(View.GONE);
			MyApplication.HOME_LEFT_FLAG = 5;

			switchFragment(new OrderSearchFragment());
			mListener.onTitleSelected("3");
			updateToSelectedStatus(currentSelectedView, layoutView3);

			break;
		case R.id.layout_4:// 我的收藏夹
			// The radio group and flag change before the login test, so they persist even when
			// only the toast is shown.
			mActivity.rg.setVisibility(View.GONE);
			MyApplication.HOME_LEFT_FLAG = 6;
			try {
				if (MyApplication.getInstance().isLoginSuccess()
						&& MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername()
								.equals(NotificationService.getmXMPPManager().getUsername())) {
					switchFragment(new MyFavoriteFragment());
					mListener.onTitleSelected("4");
					updateToSelectedStatus(currentSelectedView, layoutView4);
				} else {
					Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.layout_5:
			// Shop entry: the radio group stays visible in all three branches; the shop comes from
			// the login result, else from a scan binding, else the market list is shown.
			mActivity.rg.setVisibility(View.VISIBLE);
			if (MyApplication.getInstance().isLoginSuccess()
					&& MyApplication.getInstance().getCacheBean().getLoginResult() != null) {
				mActivity.radio0.setVisibility(View.VISIBLE);
				mActivity.radio0.setChecked(true);
				String merchantsName = "";
				// Name rule: prefer a non-empty short name, otherwise the full name cut to its
				// first 4 characters, so a 6-character name keeps characters 0 to 3; with no
				// company the tab label stays empty.
				if (MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean() != null
						&& MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean()
								.getSimname() != null
						&& !TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getLoginResult()
								.getCompanybean().getSimname())) {
					merchantsName = MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean()
							.getSimname();
					
				}else if (MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean() != null) {
					merchantsName = MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getName();
					if (merchantsName.length()>4) {
						merchantsName = merchantsName.substring(0,4);
					}
				}
				mActivity.radio0.setText(merchantsName);
				// The A/B flag picks the shop fragment; with any other value no fragment is
				// switched, yet the flag is still set to 22.
				if (choose.equals("B"))
					switchFragment(new NewAboutShopFragment());
				else if (choose.equals("A"))
					switchFragment(new AboutShopFragment());
				MyApplication.HOME_LEFT_FLAG = 22;
			} else if (MyApplication.getInstance().isBangdingSuccess()) {// 扫描绑定的商家
				mActivity.radio0.setVisibility(View.VISIBLE);
				String merchantsName = "";
				if (MyApplication.getInstance().getCacheBean() != null
						&& MyApplication.getInstance().getCacheBean().getSweepResult() != null
						&& MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean() != null) {

					if (MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean().getSimname() != null
							&& !TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getSweepResult()
									.getCompanyBean().getSimname())) {
						merchantsName = MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean()
								.getSimname();
						
					}else {
						merchantsName =  MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean()
								.getName();
						if (merchantsName.length()>4) {
							merchantsName = merchantsName.substring(0,4);
						}
					}
				}

				mActivity.radio0.setText(merchantsName);
				mActivity.radio0.setChecked(true);
				mActivity.rg.setVisibility(View.VISIBLE);
				MyApplication.HOME_LEFT_FLAG = 22;
				if (choose.equals("B"))
					switchFragment(new NewAboutShopFragment());
				else if (choose.equals("A"))
					switchFragment(new AboutShopFragment());
			} else {
				// No shop known: hide the shop tab, select radio1 and show the market list with
				// flag 2.
				mActivity.radio0.setVisibility(View.GONE);
				mActivity.radio1.setChecked(true);
				MyApplication.HOME_LEFT_FLAG = 2;
				switchFragment(new NewMarketListFragment());
			}
			// Title and selection are reported for all three shop branches alike.
			mListener.onTitleSelected("5");
			updateToSelectedStatus(currentSelectedView, layoutView5);
			break;
		// Rows 6, 7 and 9 open the same notification fragment with flag 7 and differ only in the
		// title id passed on.
		case R.id.layout_6:
			mActivity.rg.setVisibility(View.GONE);
			MyApplication.HOME_LEFT_FLAG = 7;
			switchFragment(new MessageNotificationFragment());
			mListener.onTitleSelected("6");
			updateToSelectedStatus(currentSelectedView, layoutView6);
			break;
		case R.id.layout_7:
			mActivity.rg.setVisibility(View.GONE);
			MyApplication.HOME_LEFT_FLAG = 7;
			switchFragment(new MessageNotificationFragment());
			mListener.onTitleSelected("7");
			updateToSelectedStatus(currentSelectedView, layoutView7);
			break;
		case R.id.layout_9:
			mActivity.rg.setVisibility(View.GONE);
			MyApplication.HOME_LEFT_FLAG = 7;
			switchFragment(new MessageNotificationFragment());
			mListener.onTitleSelected("9");
			updateToSelectedStatus(currentSelectedView, layoutView9);
			break;
		case R.id.layout_8:
			mActivity.rg.setVisibility(View.GONE);
			MyApplication.HOME_LEFT_FLAG = 3;
			try {
				// The account page uses the same username match against the XMPP connection as the
				// favorites row.
				if (MyApplication.getInstance().isLoginSuccess()
						&& MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername()
								.equals(NotificationService.getmXMPPManager().getUsername())) {
					switchFragment(new MyAccountFragment());
					mListener.onTitleSelected("8");
					updateToSelectedStatus(currentSelectedView, layoutView8);
				} else {
					Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.layout_10:
			mActivity.rg.setVisibility(View.GONE);
			MyApplication.HOME_LEFT_FLAG = 8;
			switchFragment(new AboutUsFragment());
			mListener.onTitleSelected("10");
			updateToSelectedStatus(currentSelectedView, layoutView10);
			break;
		case R.id.layout_fjsj:
			MyApplication.HOME_LEFT_FLAG = 11;
			mActivity.rg.setVisibility(View.VISIBLE);
			startActivity(new Intent(getActivity(), HomeRightAkeyServiceFragment.class));

			getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
					R.anim.translate_from_left_to_right_b);
			break;
		case R.id.layout_ncfw:
			// Logged-in users holding any card whose flag is "1" get the find-car-owner fragment;
			// everyone else, and any exception while reading cards such as a null card list, falls
			// back to launching CheWuGuanJiaActivity with title "17".
			try {
				if (MyApplication.getInstance().isLoginSuccess()) {
					boolean mark = false;
					List<CardBean> lCardBeans = MyApplication.getInstance().getCacheBean().getLoginResult()
							.getCardlist();

					// Stops at the first matching card; "1".equals also tolerates a null flag.
					for (CardBean cardBean : lCardBeans) {
						if ("1".equals(cardBean.getFlag())) {
							mark = true;
							break;
						}
					}
					if (mark) {
						mActivity.rg.setVisibility(View.GONE);
						MyApplication.HOME_LEFT_FLAG = 12;
						switchFragment(new HomeRightFindCarOwnerFragment());
						mListener.onTitleSelected("12");
						updateToSelectedStatus(currentSelectedView, layout_ncfw);
					} else {

						try {
							mActivity.rg.setVisibility(View.VISIBLE);
							Intent mIntent = new Intent(getActivity(), CheWuGuanJiaActivity.class);
							startActivity(mIntent);

							getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
									R.anim.translate_from_left_to_right_b);
							mListener.onTitleSelected("17");
							// The fallback marks the car-service row, not this row, as selected,
							// matching the activity it opened.
							updateToSelectedStatus(currentSelectedView, layout_cwgj);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
						}

					}
				} else {
					try {
						mActivity.rg.setVisibility(View.VISIBLE);
						Intent mIntent = new Intent(getActivity(), CheWuGuanJiaActivity.class);
						startActivity(mIntent);

						getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
								R.anim.translate_from_left_to_right_b);
						mListener.onTitleSelected("17");
						updateToSelectedStatus(currentSelectedView, layout_cwgj);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
					}

				}
			} catch (Exception e) {
				// Last resort after an error in the checks above; a second failure only shows the
				// toast.
				e.printStackTrace();
				try {
					Intent mIntent = new Intent(getActivity(), CheWuGuanJiaActivity.class);
					startActivity(mIntent);

					getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
					mListener.onTitleSelected("17");
					updateToSelectedStatus(currentSelectedView, layout_cwgj);
				} catch (Exception e2) {
					e2.printStackTrace();
					Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
				}

			}

			break;
		case R.id.layout_czxx:
			mActivity.rg.setVisibility(View.GONE);
			MyApplication.HOME_LEFT_FLAG = 13;
			switchFragment(new CheZhengInfoFragment());
			mListener.onTitleSelected("13");
			updateToSelectedStatus(currentSelectedView, layout_czxx);
			break;
		case R.id.layout_yhsz:// 用户设置
			MyApplication.HOME_LEFT_FLAG = 16;
			try {
				if (MyApplication.getInstance().isLoginSuccess()
						&& MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername()
								.equals(NotificationService.getmXMPPManager().getUsername())) {
					mActivity.rg.setVisibility(View.GONE);
					switchFragment(new UserSettingFragmentNew());
					mListener.onTitleSelected("16");
					updateToSelectedStatus(currentSelectedView, layout_yhsz);
				} else {
					Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_wzcx:
			// Title and selection are reported before the destination is chosen, so they hold for
			// both the list and the query screen.
			mActivity.rg.setVisibility(View.GONE);

			MyApplication.HOME_LEFT_FLAG = 15;
			mListener.onTitleSelected("15");
			updateToSelectedStatus(currentSelectedView, layout_wzcx);

			// Logged-in users always get the car list; pageType records which violation screen was
			// chosen.
			if (MyApplication.getInstance().isLoginSuccess()) {
				MyApplication.pageType = "car";
				MyApplication.pageType = "car";
				switchFragment(new ViolationCarListFragment());
			} else {
				// Guest path: use the cached car list first, then the local database, and only
				// then the empty query screen.
				List<CarBean> cbList = MyApplication.getInstance().getCbList();
				if (cbList != null && cbList.size() > 0) {
					MyApplication.pageType = "car";
					switchFragment(new ViolationCarListFragment());
				} else {
					// Loads locally saved cars with car_type 2 and caches a non-empty result with
					// setCbList, so the next tap takes the cached branch without a database query.
					String where = " car_type = 2 ";
					Cursor c = THData.selectCar(getActivity().getApplicationContext(), null, where, null, null);
					cbList = ToolsUtil.getHCCar(c);
					if (cbList != null && cbList.size() > 0) {
						MyApplication.getInstance().setCbList(cbList);
						MyApplication.pageType = "car";
						switchFragment(new ViolationCarListFragment());
					} else {
						MyApplication.pageType = "search";
						switchFragment(new ViolationCarQueryFragment());
					}
				}

			}
			break;
		case R.id.layout_wdbx:
			// Set to 14 first; once the checks pass both branches overwrite it with 41, so 14
			// remains only when the toast is shown.
			MyApplication.HOME_LEFT_FLAG = 14;
			try {
				if (MyApplication.getInstance().isLoginSuccess()
						&& MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername()
								.equals(NotificationService.getmXMPPManager().getUsername())) {

					mListener.onTitleSelected("14");
					updateToSelectedStatus(currentSelectedView, layout_wdbx);

					// android 4.4.2 使用浏览器打开保险页面，其他版本在应用内打开
					if ("4.4.2".equals(Build.VERSION.RELEASE)) {
						MyApplication.HOME_LEFT_FLAG = 41;
						mActivity.rg.setVisibility(View.VISIBLE);
						// The page address is the fixed base with the member's userId appended.
						MTool.callBrowser(getActivity(), TagUtil.MY_BAO_XIAN_URL
								+ MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult()
										.getUserId());
						
					} else {
						MyApplication.HOME_LEFT_FLAG = 41;
						mActivity.rg.setVisibility(View.GONE);
						switchFragment(new InsuranceFragment());
					}
				} else {
					Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_cwgj:// 车务管家

			// Opens the car-service activity with a slide transition; overridePendingTransition
			// must come right after startActivity to apply to that launch.
			MyApplication.HOME_LEFT_FLAG = 17;

			try {
				mActivity.rg.setVisibility(View.VISIBLE);
				Intent mIntent = new Intent(getActivity(), CheWuGuanJiaActivity.class);
				startActivity(mIntent);
				getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
				mListener.onTitleSelected("17");
				updateToSelectedStatus(currentSelectedView, layout_cwgj);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_address:// 地址
			try {
				// The address list opens as an activity, so unlike fragment entries no title id or
				// selection is reported.
				if (MyApplication.getInstance().isLoginSuccess()
						&& MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername()
								.equals(NotificationService.getmXMPPManager().getUsername())) {
					mActivity.rg.setVisibility(View.GONE);
					MyApplication.HOME_LEFT_FLAG = 33;
					Intent it = new Intent(getActivity(), AddressListActivity.class);
					startActivity(it);
				} else {
					Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.layout_new_order:// 开单

			MyApplication.HOME_LEFT_FLAG = 25;

			try {
				if (MyApplication.getInstance().isLoginSuccess()
						&& MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername()
								.equals(NotificationService.getmXMPPManager().getUsername())) {
					mActivity.rg.setVisibility(View.GONE);

					// Here "A" maps to ANewOrderFragment and "B" to NewOrderFragment; any other
					// value switches nothing while title "25" is still reported.
					if (choose.equals("A"))
						switchFragment(new ANewOrderFragment());
					else if (choose.equals("B"))
						switchFragment(new NewOrderFragment());
					mListener.onTitleSelected("25");
					updateToSelectedStatus(currentSelectedView, layout_new_order);
				} else {
					Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.layout_wdyy:// 我的预约
			MyApplication.HOME_LEFT_FLAG = 20;
			try {
				if (MyApplication.getInstance().isLoginSuccess()
						&& MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername()
								.equals(NotificationService.getmXMPPManager().getUsername())) {
					mActivity.rg.setVisibility(View.GONE);
					switchFragment(new MyReserveFragment());
					mListener.onTitleSelected("20");
					updateToSelectedStatus(currentSelectedView, layout_wdyy);
				} else {
					Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.layout_dp:// 卖家店铺
			MyApplication.HOME_LEFT_FLAG = 24;
			try {
				mActivity.rg.setVisibility(View.GONE);
				// "B" shows NewMarketListFragment and "A" MarketListFragment; no login is needed.
				if (choose.equals("B"))
					switchFragment(new NewMarketListFragment());
				else if (choose.equals("A"))
					switchFragment(new MarketListFragment());
				mListener.onTitleSelected("24");
				updateToSelectedStatus(currentSelectedView, layout_dp);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_syfl:// 商业分类
			MyApplication.HOME_LEFT_FLAG = 19;
			try {
				mActivity.rg.setVisibility(View.GONE);
				// The category list needs no login; the catch only guards the fragment switch and
				// listener call.
				switchFragment(new SortFragment());
				mListener.onTitleSelected("19");
				updateToSelectedStatus(currentSelectedView, layout_syfl);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_yhtg:// 用户推广
			MyApplication.HOME_LEFT_FLAG = 18;
			try {
				if (MyApplication.getInstance().isLoginSuccess()
						&& MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername()
								.equals(NotificationService.getmXMPPManager().getUsername())) {
					mActivity.rg.setVisibility(View.GONE);
					switchFragment(new PopularizeFragment());
					mListener.onTitleSelected("18");
					updateToSelectedStatus(currentSelectedView, layout_yhtg);
				} else {
					Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
			}

			break;

		// Launches the code scanner activity directly, with no login check; execution then
		// continues into default, which only breaks.
		case R.id.layout_scan_code: {
			MyApplication.HOME_LEFT_FLAG = 30;
			Intent intent = new Intent(getActivity(), CaptureActivity.class);
			getActivity().startActivity(intent);
		}

		default:
			break;

		}

	}

}
