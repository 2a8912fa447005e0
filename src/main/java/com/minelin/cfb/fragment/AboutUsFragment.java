/*
 * Shows the about screen: it shows the installed version name and wires four rows, one of which
 * starts a version check while the other three open their own activities with the same slide
 * animation. The check goes through NotificationService.preProccess, and once that succeeds the
 * XMPP manager is asked for the version. The reply comes back later as a GET_VERSION_BACK_ACTION
 * broadcast handled by MyReceiver. That receiver is registered while the view is built and
 * unregistered in onDestroy, so replies are handled only between those two points. If the server's
 * version is newer, AutoUpdate takes over and prompts the user.
 */
package com.minelin.cfb.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.AboutFunctionActivity;
import com.minelin.cfb.activity.AboutHelpActivity;
import com.minelin.cfb.activity.AboutQianhongActivity;
import com.minelin.cfb.update.AutoUpdate;
import com.minelin.cfb.update.Version;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;

/**
 * 关于我们
 */
public class AboutUsFragment extends SherlockFragment {
	public static final String tag = AboutUsFragment.class.getSimpleName();
	private View rootView;
	private TextView textView;
	/**
	 * Null until startReceiver registers it; the null check there stops a repeated onCreateView
	 * from registering a second receiver.
	 */
	private MyReceiver receiver = null;

	RelativeLayout btn1;
	RelativeLayout btn2;
	RelativeLayout btn3;
	RelativeLayout btn4;

	public void onCreate(LayoutInflater inflater, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "onCreate...");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i(tag, "onCreateView");

		this.setHasOptionsMenu(false);

		getSherlockActivity().setTitle(R.string.title_about);

		this.getSherlockActivity().getSupportActionBar()
				.setDisplayShowCustomEnabled(false);

		// Inflated with a null parent, so layout params on the root of about_us are not resolved
		// against the container.
		rootView = inflater.inflate(R.layout.about_us, null);
		textView = (TextView) rootView.findViewById(R.id.textView1);

		btn1 = (RelativeLayout) rootView.findViewById(R.id.check_version);
		btn2 = (RelativeLayout) rootView.findViewById(R.id.function_introduction);
		btn3 = (RelativeLayout) rootView.findViewById(R.id.help_and_feedback);
		btn4 = (RelativeLayout) rootView.findViewById(R.id.about_qianhong);
		// Any exception from MTool.getVersionName is only printed, and textView1 then keeps the
		// text from its layout.
		try {
			textView.setText("程序版本："+MTool.getVersionName(getActivity()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 版本检测
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "正在检查版本", Toast.LENGTH_SHORT)
						.show();
				// The toast shows at once; the outcome is not returned here but arrives later
				// through MyReceiver.
				checkNewVersion();
			}

		});

		// 功能说明
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), AboutFunctionActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			}

		});

		// 帮助与反馈
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), AboutHelpActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			}

		});

		// 关于公司
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), AboutQianhongActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			}

		});
		// Registered here so the receiver is already listening before any click can send a version
		// request.
		startReceiver();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(tag, "onActivityCreated");
	}

	/**
	 * 版本检测
	 */
	private void checkNewVersion() {
		// Callbacks for NotificationService.preProccess: the failure path only shows a toast, and
		// the success path sends the version request.
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessFailed(int failType) {
				// 提示服务端连接失败
				switch (failType) {
				case 101:// 网络连接失败
					Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;

				case 102:// 登录失败
					Toast.makeText(getSherlockActivity(),
							R.string.xmpp_login_failed,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

			@Override
			public void preProccessDone() {
				// Sends the literal "3" with the current token; nothing comes back here, and the
				// answer is delivered as the broadcast MyReceiver filters for.
				NotificationService
						.getmXMPPManager()
						.getVersion(
								"3",
								XMPPManager.getToken());
				
			}
		};

		// Set on the listener before it is handed to preProccess.
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(),
				mPreProccessListener);

	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		MTool.closeKeyboard(getActivity(), rootView.getWindowToken());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Exceptions from unregistering, such as a receiver that was never registered, are only
		// printed.
		stopReceiver();
		super.onDestroy();

	}

	protected void startReceiver() {
		if (receiver == null) {
			try {
				IntentFilter localIntentFilter = new IntentFilter(
						"com.minelin.cfb.GET_VERSION_BACK_ACTION");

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
				getActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 版本检测回复事件
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.minelin.cfb.GET_VERSION_BACK_ACTION".equals(intent
						.getAction())) {
					String code = intent
							.getStringExtra("ResultCode");
					// ResultCode "1" carries a Version extra, and "SERVER_RESPONSE_ERROR" shows a
					// toast; any other code is ignored.
					if ("1".equals(code)) {
						Version appVersion = (Version) intent
								.getSerializableExtra("GET_VERSION_RESPONSE_MODEL");
						// checkUpdate runs only when compareVersion of the installed name against
						// appVersion.getVerCode() is negative. A null Version, or a zero or
						// positive result, leaves the screen unchanged.
						if (appVersion != null
								&& AutoUpdate.compareVersion(AutoUpdate
										.getInstance()
										.getVersionName(getActivity()),
										appVersion.getVerCode()) < 0) {
							AutoUpdate.getInstance().checkUpdate(getActivity(),
									appVersion);
						}
					} else if ("SERVER_RESPONSE_ERROR"
							.equals(code)) {
						// 服务器 Response false 或 null
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				// Any exception while reading the extras or prompting is only printed, so a bad
				// reply does not crash the receiver.
				e.printStackTrace();
			}
		}

	}

}
