/*
 * Shows two paged lists of notices, system notices and order notices, switched by a radio group
 * and loaded through pull-to-refresh. Each load first runs NotificationService.preProccess. When
 * that succeeds, a MessageBean carrying the tab's type, member id and page is sent through the
 * XMPP manager, and the page comes back later as a broadcast that MyReceiver handles. clickTag,
 * the two page counters and the two lists are shared by the request methods and the receiver:
 * clickTag records which tab the pending result belongs to, and each counter holds the next page
 * to ask for. The receiver is registered at the end of onCreate and unregistered in onDestroy.
 */
package com.minelin.cfb.activity;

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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.MessageBean;
import cn.dorbebex.cy.bean.entity.SendMessage;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelin.cfb.R;
import com.minelin.cfb.utils.MSharePrefsUtils;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知
 */
public class MessageNotificationActivity extends BaseFlingRightActivity {

	public static final String tag = MessageNotificationActivity.class.getSimpleName();
	/**
	 * Backing list of the system-notice adapter once bound. The receiver adopts the first received
	 * page as this list, so clearing it empties the visible rows.
	 */
	private List<MessageBean> listModel1;
	private List<MessageBean> listModel2;

	private RadioGroup radioGroup;
	private TextView tv_no_data;
	private SampleAdapter1 adapter = null;
	private View loadingView = null;
	private View rootView;
	private PullToRefreshListView mPullToRefreshListView = null;
	/**
	 * 1 means the system tab is active and 2 the order tab. The receiver reads it to route an
	 * incoming page.
	 */
	private int clickTag = 1;
	private int pageSize = 20;
	/**
	 * Next system page to request, starting at 1. The receiver increments it only when a non-empty
	 * page arrives.
	 */
	private int pageNo_1 = 1;
	private int pageNo_2 = 1;	
	private MyReceiver receiver = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_notification);
		
		getSupportActionBar().setTitle(R.string.title_message);
		getSupportActionBar().setDisplayShowCustomEnabled(false);
		
		rootView = (View) findViewById(R.id.root_view);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
		loadingView = rootView.findViewById(R.id.loading_view);
		tv_no_data = (TextView) rootView.findViewById(R.id.tv_no_data);
		
		this.initPullRefreshListView();
		this.bindListeners();
		
		// A push can open this screen with a JSON message. Its type1 picks the starting tab: "1"
		// opens order notices, and anything else, or no message, opens system notices.
		String mes = this.getIntent().getStringExtra("push_mes");
		if (!TextUtils.isEmpty(mes)) {
			Gson gson = new Gson();
			SendMessage sendMessage = gson.fromJson(mes, SendMessage.class);
			if (sendMessage != null) {
				if ("1".equals(sendMessage.getType1())) {
					pageNo_2 = 1;
					getOrderNotification();
				} else {
					pageNo_1 = 1;
					getSystemNotification();
				}
			} else {
				getSystemNotification();
			}
		} else {
			getSystemNotification();
		}
		
		startReceiver();
	}

	/**
	 * 初始化下拉列表
	 */
	private void initPullRefreshListView() {
		mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.plistview);
		//模式设定为Mode.BOTH（即可以下拉刷新，也可以上拉加载更多）
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		//设置下拉刷新或者上拉加载更多的时候去触发的回调函数
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				Log.d(tag, ":::: onRefresh");
				// A pull from the start restarts the active tab at page 1 with an empty list. A
				// pull from the end requests the counter's current value, which already points
				// past the last loaded page.
				if (clickTag == 1) {
					if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
						pageNo_1 = 1;
						if (listModel1 != null) {
							listModel1.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						getSystemNotification();
					} else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView.getCurrentMode()) {
						getSystemNotification();
					}
				} else {
					if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
						pageNo_2 = 1;
						if (listModel2 != null) {
							listModel2.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						getOrderNotification();
					} else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView.getCurrentMode()) {
						getOrderNotification();
					}
				}
			}
		});
		
		//添加加载到列表底部的监听器
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				Log.v(tag, "End of List!");
			}
		});		
	}
	
	/**
	 * 绑定适配器数据
	 * @param listModels
	 */
	private void bindAdapterData(List<MessageBean> listModels) {
		// ArrayAdapter keeps the given list itself, so later addAll calls on listModel1 or
		// listModel2 followed by notifyDataSetChanged show up without rebinding.
		try {
			adapter = new SampleAdapter1(this,
					R.layout.message_notification_item, listModels);
			mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * 处理各种事件Listener
	 */
	private void bindListeners() {

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both lists are cleared because the adapter may still be backed by the other
				// tab's list, and the view must go blank before the new tab's first page arrives.
				switch(checkedId){
				case R.id.radio0:
					if (listModel1 != null) {
						listModel1.clear();
					}
					if (listModel2 != null) {
						listModel2.clear();
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					pageNo_1 = 1;
					getSystemNotification();
					break;
				case R.id.radio1:
					if (listModel2 != null) {
						listModel2.clear();
					}
					if (listModel1 != null) {
						listModel1.clear();
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					pageNo_2 = 1;
					getOrderNotification();
					break;
				}
			}
		});
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		MTool.closeKeyboard(this, rootView.getWindowToken());
		
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		stopReceiver();
		
		super.onDestroy();
	}

	public class SampleAdapter1 extends ArrayAdapter<MessageBean> {

		private LayoutInflater layoutInflater;
		private int mResourceId;

		public SampleAdapter1(Context context, int textViewResourceId,
				List<MessageBean> Objects) {
			super(context, textViewResourceId, Objects);
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused and only their three texts are reset. Inflating with a null
			// parent skips the parent's layout params.
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);
			}

			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView content = (TextView) convertView.findViewById(R.id.content);
			TextView time = (TextView) convertView.findViewById(R.id.ordertime);
			
			title.setText(this.getItem(position).getTitle());
			content.setText(this.getItem(position).getContent());
			// Concatenation hands setText a string, whatever type getTime returns.
			time.setText(this.getItem(position).getTime() + "");
			return convertView;
		}
	}
	
	/**
	 * 获取系统通知
	 */
	private void getSystemNotification() {
		clickTag = 1;
		// Dropping the order list means that, on returning to the order tab, its next result binds
		// a fresh adapter instead of appending to a list that is no longer shown.
		listModel2 = null;
		// The full loading view appears only for a first page. Later pages rely on the
		// pull-to-refresh indicator.
		if (pageNo_1 <= 1) {
			loadingView.setVisibility(View.VISIBLE);
			tv_no_data.setVisibility(View.GONE);
		}
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				MessageBean messageBean = new MessageBean();
				messageBean.setType("1");
				// Member id comes from the cached login result if login succeeded, else from the
				// saved prefs_user_id. If neither exists, the system request is still sent without
				// a member.
				if (MyApplication.getInstance().isLoginSuccess()) { // 登录成功
					messageBean.setMember(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
				} else if (!TextUtils.isEmpty(MSharePrefsUtils.getStringPrefs("prefs_user_id",
						getApplicationContext()))) { // 登录失败
					messageBean.setMember(MSharePrefsUtils.getStringPrefs("prefs_user_id",
							getApplicationContext()));
				}
				messageBean.setPageNo(pageNo_1);
				messageBean.setPageSize(pageSize);
				NotificationService.getmXMPPManager().getMessagelist(messageBean, XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				// Only failure types 101 and 102 get a toast. Every failure hides the loader and
				// ends the refresh so the list is not left spinning.
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				mPullToRefreshListView.onRefreshComplete();
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);		
	}
	
	/**
	 * 获取订单通知
	 */
	private void getOrderNotification() {
		clickTag = 2;
		listModel1 = null;
		if (pageNo_2 <= 1) {
			loadingView.setVisibility(View.VISIBLE);
			tv_no_data.setVisibility(View.GONE);
		}
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				MessageBean messageBean = new MessageBean();
				messageBean.setType("4");
				if (MyApplication.getInstance().isLoginSuccess()) { // 登录成功
					messageBean.setMember(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
				} else if (!TextUtils.isEmpty(MSharePrefsUtils.getStringPrefs("prefs_user_id",
						getApplicationContext()))) { // 登录失败
					messageBean.setMember(MSharePrefsUtils.getStringPrefs("prefs_user_id",
							getApplicationContext()));
				}
				messageBean.setPageNo(pageNo_2);
				messageBean.setPageSize(pageSize);
				// Unlike system notices, order notices are never requested without a member id.
				// The user sees "no notices" and the loading state is ended locally, since no
				// broadcast will follow.
				if (!TextUtils.isEmpty(messageBean.getMember())) {
					NotificationService.getmXMPPManager().getMessagelist(messageBean, XMPPManager.getToken());
				} else {
					Toast.makeText(getApplicationContext(), "暂无通知", Toast.LENGTH_SHORT).show();
					loadingView.setVisibility(View.GONE);
					mPullToRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				mPullToRefreshListView.onRefreshComplete();
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}
	
	protected void startReceiver() {
		// The null check stops a second registration. Only senders holding
		// REPLY_BROADCAST_PERMISSION reach this receiver. The null handler makes onReceive run on
		// the main thread, which the view updates need.
		if (receiver == null) {
			try {
				IntentFilter filter = new IntentFilter("com.minelin.cfb.GET_MESSAGE_BACK_ACTION");
				receiver = new MyReceiver();
				this.registerReceiver(receiver, filter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void stopReceiver() {
		if (receiver != null) {
			try {
				// Errors from unregistering, such as a receiver that never got registered, are
				// caught and printed.
				this.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 接收消息列表的返回结果
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.minelin.cfb.GET_MESSAGE_BACK_ACTION".equals(intent.getAction())) {
					// The loader and refresh indicator end for every result, whatever its code.
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					mPullToRefreshListView.onRefreshComplete();
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						// The server sends one result action for both tabs, so clickTag, set when
						// the request started, decides which list and page counter this page
						// belongs to. A late page of the tab left behind carries that tab's type
						// (order notices are "4") and is dropped.
						List<MessageBean> model = (ArrayList<MessageBean>) intent.getSerializableExtra("GET_MESSAGE_RESPONSE_MODEL");
						if (model != null && model.size() > 0) {
							String type = model.get(0).getType();
							// A null type is accepted. Example: system tab (clickTag 1) and a page
							// of type "4" gives true != false, so the page is dropped.
							if (type != null && "4".equals(type) != (clickTag == 2)) {
								return;
							}
							if (clickTag == 1) {
								//系统公告
								if (listModel1 != null) {
									if (model != null && model.size() > 0) {
										listModel1.addAll(model);
										adapter.notifyDataSetChanged();
										pageNo_1++;
									}
								} else {
									if (model != null && model.size() > 0) {
										listModel1 = model;
										bindAdapterData(listModel1);
										pageNo_1++;
									}
								}
							} else {
								//订单通知
								if (listModel2 != null) {
									if (model != null && model.size() > 0) {
										listModel2.addAll(model);
										adapter.notifyDataSetChanged();
										pageNo_2++;
									}
								} else {
									if (model != null && model.size() > 0) {
										listModel2 = model;
										bindAdapterData(listModel2);
										pageNo_2++;
									}
								}
							}
						} else {
							System.out.println("~~~~~~~~~~~~~~~~~~" + clickTag);
							// An empty page after at least one loaded page means the end was
							// reached. An empty first page shows the no-data text instead.
							if (clickTag == 1) {
								if (pageNo_1 > 1) {
									Toast.makeText(getApplicationContext(), "已加载到底部", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(), "暂无通知", Toast.LENGTH_SHORT).show();
									tv_no_data.setVisibility(View.VISIBLE);
								}
							} else {
								if (pageNo_2 > 1) {
									Toast.makeText(getApplicationContext(), "已加载到底部", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(), "暂无通知", Toast.LENGTH_SHORT).show();
									tv_no_data.setVisibility(View.VISIBLE);
								}
							}
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
