/*
 * Shows the cars bound to the logged-in member as a list, with an embedded web page on the same
 * screen. Each onStart makes sure the reply receiver is registered (once), then asks the server
 * for the list. That request goes through NotificationService.preProccess and then
 * requestServerData with "QueryMoveCarInfoList". The reply arrives as a
 * QUERYMOVECARINFOLIST_BACK_ACTION broadcast and is decoded in two steps, first into a CommPacket
 * and then its svcCont into a List of CarInfo, which becomes a new list adapter. Tapping a row or
 * its operation area opens EditBindCarInfoActivity with that CarInfo. From onActivityCreated until
 * onDestroy the WebView is kept out of the sliding menu's gestures.
 */
package com.minelin.cfb.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.entity.CarInfo;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.EditBindCarInfoActivity;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 驾驶员寻车
 */
public class HomeRightFindCarOwnerFragment extends SherlockListFragment {
	public static final String tag = HomeRightFindCarOwnerFragment.class
			.getSimpleName();

	/**
	 * Null until the first successful reply; every later successful reply replaces it with a new
	 * adapter.
	 */
	private SampleAdapter adapter = null;
	private BaseReceiver receiver = null;
	private WebView mWebView = null;
	private WebSettings webSettings = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setHasOptionsMenu(false);

		getSherlockActivity().setTitle("挪车服务");

		this.getSherlockActivity().getSupportActionBar()
				.setDisplayShowCustomEnabled(false);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params are not resolved against the
		// container.
		return inflater.inflate(R.layout.zfind_car_owner, null);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initWebView finds the WebView through getView(), which is only set after onCreateView
		// has returned.
		initWebView();
		// addIgnoredView keeps the sliding menu from taking drags inside the WebView so the page
		// can pan and zoom; if the host is not a MainSlidingActivity, the cast exception is only
		// printed.
		try {
			((MainSlidingActivity) getSherlockActivity()).getSlidingMenu()
					.addIgnoredView(mWebView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		// Runs on every start, so coming back to this screen fetches the list again; the receiver
		// is registered before the query is sent.
		startReceiver();
		queryMoveCarInfoList();

		super.onStart();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView = (WebView) getView().findViewById(R.id.webView1);
		webSettings = mWebView.getSettings();

		// LOAD_NO_CACHE makes each load ignore the cache and fetch the page from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Wide viewport together with overview mode makes the page fit the screen width when it
		// first loads.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);// 设置显示缩放按钮
		webSettings.setSupportZoom(true);// 支持缩放

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				Log.w(tag, "onReceivedError = " + description);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 根据传入的参数再去加载新的网页
				return true; // 表示当前WebView可以处理打开新网页的请求，不用借助系统浏览器
			}
		});
		try {
			// Any exception from loadUrl is only printed, leaving the WebView empty.
			mWebView.loadUrl(TagUtil.FUNCTION_INFO_WEB_URL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		stopReceiver();
		try {
			((MainSlidingActivity) getSherlockActivity()).getSlidingMenu()
					.removeIgnoredView(mWebView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void queryMoveCarInfoList() {
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessFailed(int failType) {
				// 提示服务端连接失败
				switch (failType) {
				case 101:// 网络连接失败
					// The application context is used for the toast rather than the activity.
					Toast.makeText(getActivity().getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;

				case 102:// 登录失败
					Toast.makeText(getActivity().getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}

			@Override
			public void preProccessDone() {
				// Builds a nested request: a CarInfo holding only the member id is serialised to
				// JSON and stored as svcCont, and then the whole packet is serialised again, so
				// svcCont travels as a JSON string inside JSON.
				CommPacket aCommPacket = new CommPacket();
				aCommPacket.setPageSize("0");// 返回页面大小
				CarInfo aCarInfo = new CarInfo();
				aCarInfo.setMemberId(MyApplication.getInstance()
						.getCacheBean().getLoginResult().getMemberResult()
						.getUserId());
				String jsonStringCarInfo = new Gson().toJson(aCarInfo);
				aCommPacket.setSvcCont(jsonStringCarInfo);
				String jsonString = new Gson().toJson(aCommPacket);
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "QueryMoveCarInfoList");
			}
		};

		// Set on the listener before preProccess receives it.
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(),
				mPreProccessListener);

	}

	private void startReceiver() {
		if (receiver == null) {
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter
					.addAction("com.minelin.cfb.QUERYMOVECARINFOLIST_BACK_ACTION");

			receiver = new BaseReceiver();
			getActivity().registerReceiver(receiver, localIntentFilter);
		}
	}

	private void stopReceiver() {
		if (receiver != null) {
			// Called only from onDestroy, matching the single registration made by startReceiver.
			getActivity().unregisterReceiver(receiver);
		}
	}

	/**
	 * Binds each CarInfo to the row layout passed in, which is zfind_car_owner_item where this
	 * adapter is created.
	 */
	public class SampleAdapter extends ArrayAdapter<CarInfo> {
		private LayoutInflater layoutInflater = null;
		private int mResourceId = 0;

		public SampleAdapter(Context context, int textViewResourceId,
				List<CarInfo> objects) {
			super(context, textViewResourceId, objects);
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = textViewResourceId;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Recycled rows are reused, and only a missing row is inflated, with a null parent.
			if (convertView == null)

				convertView = layoutInflater.inflate(mResourceId, null);

			View rView = convertView.findViewById(R.id.root_layout);

			View operationView = convertView.findViewById(R.id.operation);

			TextView title = (TextView) convertView
					.findViewById(R.id.row_title);

			TextView trunNumber = (TextView) convertView
					.findViewById(R.id.textView2);

			TextView serviceNumber = (TextView) convertView
					.findViewById(R.id.textView3);

			// TextUtils.isEmpty also covers null, so a missing licence number or mobile shows as
			// blank instead of the text "null" that concatenation would produce.
			title.setText(TextUtils.isEmpty(getItem(position).getLicenseNumber()) ? ""
					: getItem(position).getLicenseNumber());

			trunNumber.setText("转接号码："
					+ (TextUtils.isEmpty(getItem(position).getMobile()) ? ""
							: getItem(position).getMobile()));

			serviceNumber.setText("服务号码：118114/116114");

			// position is final, so both listeners open the item bound in this call; a recycled
			// row gets new listeners, so an old position is not kept.
			rView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							EditBindCarInfoActivity.class);
					// The cast to Serializable throws ClassCastException if CarInfo does not
					// implement it.
					intent.putExtra("object", (Serializable) getItem(position));
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
				}

			});

			operationView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							EditBindCarInfoActivity.class);
					intent.putExtra("object", (Serializable) getItem(position));
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
				}

			});
			return (convertView);
		}
	}

	public class BaseReceiver extends BroadcastReceiver {

		private Gson gson = null;

		@Override
		public void onReceive(Context context, Intent intent) {

			// A new Gson is created for every broadcast; the field holds nothing between calls.
			gson = new Gson();

			if (intent.getAction().equals(
					"com.minelin.cfb.QUERYMOVECARINFOLIST_BACK_ACTION")) {

				try {
					String code = intent
							.getStringExtra("ResultCode");
					// Only ResultCode "1" goes on to decode the reply; "SERVER_RESPONSE_ERROR"
					// shows a toast, and any other code does nothing.
					if ("1".equals(code)) {

						// 驾驶员寻车的回调

						String responseString = intent
								.getStringExtra("QUERYMOVECARINFOLIST_RESPONSE_MODEL");
						// First decode, into the outer CommPacket; only its isSuccess value "1"
						// leads to the inner decode.
						CommPacket commPacket = gson.fromJson(responseString,
								CommPacket.class);
						if ("1".equals(commPacket
								.getIsSuccess())) {

							// Second decode: svcCont holds a JSON array, and the TypeToken makes
							// Gson build CarInfo elements rather than maps. For example, svcCont
							// "[]" gives an empty list and an empty adapter, while "null" gives
							// null and the old adapter stays.
							List<CarInfo> model = gson
									.fromJson(
											commPacket.getSvcCont(),
											new TypeToken<List<CarInfo>>() {
											}.getType());

							if (model != null) {
								adapter = new SampleAdapter(getActivity(),
										R.layout.zfind_car_owner_item, model);
								setListAdapter(adapter);
							}
						} else {
							// A packet that is not successful leaves the current list as it is.
							Toast.makeText(getActivity().getApplicationContext(), "更新失败",
									Toast.LENGTH_SHORT).show();
						}

					} else if ("SERVER_RESPONSE_ERROR"
							.equals(code)) {
						// 服务器 Response false 或 null
						Toast.makeText(
								getActivity().getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A null or malformed response string ends up here, and the list keeps what it
					// showed before.
					e.printStackTrace();
				}

			}
		}
	}
}
