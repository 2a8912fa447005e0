/*
 * Shows two paged lists of notification messages in one pull-to-refresh list: type "0" under the
 * first radio button and type "4" under the second. Each fetch calls
 * NotificationService.preProccess, and only when that succeeds asks the XMPP manager for one page.
 * The page comes back later as a broadcast, which MyReceiver appends to the active tab's list. The
 * field clickTag marks the active tab, and each tab keeps its own list and next page number. One
 * adapter is rebuilt whenever the receiving tab's list is null. The receiver is registered in
 * onCreate and unregistered in onDestroy, and replies are handled only between those calls.
 */
package com.minelin.cfb.fragment;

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
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.MessageBean;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.utils.MSharePrefsUtils;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageNotificationFragment extends SherlockFragment {

	public static final String tag = MessageNotificationFragment.class
			.getSimpleName();
	
	private View rootView;
	private RadioGroup radioGroup;
	private SampleAdapter1 adapter = null;
	private View loadingView = null;
	private PullToRefreshListView mPullToRefreshListView = null;
	/**
	 * Active tab: 1 for system messages, 2 for order messages. It is set by whichever fetch method
	 * ran last and read by the refresh handler and the receiver.
	 */
	private int clickTag = 1;
	private int pageSize = 20;//每页20条
	/**
	 * Next page to request for each tab. It starts at 1 and is reset to 1 on pull-down or tab
	 * switch. It goes up by one only when a non-empty page arrives, so pull-up asks for the page
	 * after the last one shown.
	 */
	private int pageNo_1 = 1;
	private int pageNo_2 = 1;
	/**
	 * Null means nothing is bound for the tab yet. The receiver then binds a new adapter on this
	 * very list, so later addAll and clear calls change the adapter's rows directly.
	 */
	private List<MessageBean> listModel1;
	private List<MessageBean> listModel2;
	/**
	 * Created once in startReceiver; the null check there keeps it from being registered twice.
	 */
	private MyReceiver receiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		getSherlockActivity().setTitle(R.string.title_message);
		getSherlockActivity().getSupportActionBar()
				.setDisplayShowCustomEnabled(false);

		// The receiver must be in place before the first request in onCreateView, since replies
		// arrive only as broadcasts.
		startReceiver();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.message_notification, null);
		radioGroup = (RadioGroup)rootView.findViewById(R.id.radioGroup);
		loadingView = rootView.findViewById(R.id.loading_view);

		initPullRefreshListView();
		// The system tab is loaded directly here, not through the radio listener.
		bindListeners();
		/** 获取 消息类型为 0（系统消息）的 消息列表  */
		getSystemNotification();

		return rootView;
	}

	private void initPullRefreshListView() {
		mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.plistview);
		mPullToRefreshListView.setMode(Mode.BOTH); //设置可以上拉，也可以下拉
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.d(tag, ":::: onRefresh");
				
				// Pull-down starts the active tab over from page 1, clearing its list first so the
				// adapter empties at once. Pull-up requests the stored next page. Example: after
				// two pages of 20, pageNo_1 is 3, so pull-up asks for page 3.
				if(clickTag == 1){
					if (Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
						
						pageNo_1 = 1;
						if (listModel1 != null) {
							listModel1.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						getSystemNotification();
					} else if (Mode.PULL_FROM_END == refreshView.getCurrentMode()) {
						getSystemNotification();
					}
				}else{
					if (Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
						
						pageNo_2 = 1;
						if (listModel2 != null) {
							listModel2.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						getOrderNotification();
					} else if (Mode.PULL_FROM_END == refreshView.getCurrentMode()) {
						getOrderNotification();
					}
				}
			}
		});
		// Add an end-of-list listener
		mPullToRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the last row only logs; the next page loads only through a pull-up
				// gesture.
				Log.v(tag, "End of List!");
			}
		});
	}
	private void bindAdapterData(List<MessageBean> listModels) {
		try {
			// ArrayAdapter keeps the given list as its items, so the tab's list and the adapter
			// share one list. Any exception here is only printed.
			adapter = new SampleAdapter1(getActivity(), R.layout.message_notification_item, listModels);
			mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindListeners() {
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
	            switch (checkedId) {
	            case R.id.radio0:
	            	// Both lists are emptied so the previous tab's rows vanish at once. The tab
	            	// being opened was nulled by the other tab's last fetch, so its reply binds a
	            	// fresh adapter.
	            	if(listModel1 != null)
	            		listModel1.clear();
	           	 	if(listModel2 != null)
	           	 		listModel2.clear();
        			if(adapter != null)
        				adapter.notifyDataSetChanged();
	            	
	            	pageNo_1 = 1;
	            	/** 获取 消息类型为 0（系统消息）的 消息列表  */
					getSystemNotification();
	                break;
	            case R.id.radio1:
	            	if(listModel2 != null)
	            		listModel2.clear();
	           	 	if(listModel1 != null)
	           	 		listModel1.clear();
        			if(adapter != null)
        				adapter.notifyDataSetChanged();
	            	
	            	pageNo_2 = 1;
	            	/** 获取 消息类型为 4（订单）的 消息列表  */
	            	getOrderNotification();
	                break;
	             default:
	                 break;
	            }
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		// Hides the soft keyboard using the root view's window token before the fragment leaves
		// the screen.
		MTool.closeKeyboard(getActivity(), rootView.getWindowToken());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		stopReceiver();
		super.onDestroy();
	}
	
	/** 获取 消息类型为 0（系统消息）的 消息列表  */
	private void getSystemNotification() {
		// Marking the tab and nulling the other tab's list happen before the request. That way the
		// receiver files the reply under this tab, and a later switch back starts the other tab
		// from a new list.
		clickTag = 1;
		listModel2 = null;
		// The full-screen loading view is shown only for the first page; later pages rely on the
		// pull indicator.
		if (pageNo_1 <= 1) {
			loadingView.setVisibility(View.VISIBLE);
		}
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			// Runs after preProccess succeeds. It only sends the request; the page itself arrives
			// through MyReceiver.
			@Override
			public void preProccessDone() {
				MessageBean messageBean = new MessageBean();
				messageBean.setType("0");//0:系统消息
				messageBean.setPageNo(pageNo_1);
				messageBean.setPageSize(pageSize);

				NotificationService.getmXMPPManager().getMessagelist(messageBean, XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				// Codes 101 and 102 each get their own toast, and other codes get none. Both
				// spinners are stopped in every case, since no page request was sent.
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
				mPullToRefreshListView.onRefreshComplete();
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}
	
	/** 获取 消息类型为 4（订单）的 消息列表  */
	private void getOrderNotification() {
		clickTag = 2;
		listModel1 = null;
		if (pageNo_2 <= 1) {
			loadingView.setVisibility(View.VISIBLE);
		}
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				MessageBean messageBean = new MessageBean();
				messageBean.setType("4");//订单
				// The member id comes from the logged-in session first, then from the stored
				// prefs_user_id value. With neither, no request is sent.
				if (MyApplication.getInstance().isLoginSuccess()){
					messageBean.setMember(MyApplication.getInstance().
							getCacheBean().getLoginResult().getMemberResult().getUserId());
				}else if (!TextUtils.isEmpty(MSharePrefsUtils.
						getStringPrefs("prefs_user_id", getActivity().getApplicationContext()))) {
							messageBean.setMember(MSharePrefsUtils.getStringPrefs
									("prefs_user_id", getActivity().getApplicationContext()));
				}
				messageBean.setPageNo(pageNo_2);
				messageBean.setPageSize(pageSize);
				if( !TextUtils.isEmpty(messageBean.getMember())){
					NotificationService.getmXMPPManager().getMessagelist(messageBean, XMPPManager.getToken());
				}else{
					// Since no request is sent, the spinners are stopped here instead of in the
					// receiver.
					Toast.makeText(getActivity().getApplicationContext(),
							"暂无通知", Toast.LENGTH_SHORT).show();
					loadingView.setVisibility(View.GONE);
					mPullToRefreshListView.onRefreshComplete();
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
				default:
					break;
				}
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	protected void startReceiver() {
		if (receiver == null) {
			try {
				IntentFilter localIntentFilter = new IntentFilter(
						"com.minelin.cfb.GET_MESSAGE_BACK_ACTION");
				receiver = new MyReceiver();
				// Only broadcasts from senders holding TagUtil.REPLY_BROADCAST_PERMISSION reach
				// the receiver. A failed registration is only printed.
				getActivity().registerReceiver(receiver, localIntentFilter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void stopReceiver() {
		if (receiver != null) {
			try {
				// Unregisters through the hosting activity; any exception is printed.
				getActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				String action = intent.getAction();
				if("com.minelin.cfb.GET_MESSAGE_BACK_ACTION".equals(action)){
					// Spinners stop for every reply of this action, including replies dropped
					// below.
					if(loadingView != null)
						loadingView.setVisibility(View.GONE);
					mPullToRefreshListView.onRefreshComplete();
					String code = intent.getStringExtra("ResultCode");
					// "1" means a page came back; an empty or missing list then means the tab has
					// no more rows.
					if("1".equals(code)){
						@SuppressWarnings("unchecked")
						List<MessageBean> model = (ArrayList<MessageBean>)intent.getSerializableExtra("GET_MESSAGE_RESPONSE_MODEL");
						if(model != null && model.size() > 0){
							// A late page of the tab left behind carries that tab's type (order notices are "4").
							String type = model.get(0).getType();
							// Example: a type "0" page arriving while clickTag is 2 gives false !=
							// true, so it is dropped. A "4" page on tab 2 gives true != true and
							// is kept. A null type is always kept.
							if(type != null && "4".equals(type) != (clickTag == 2)){
								return;
							}
							// An existing list gets the rows appended, while a null list is
							// replaced by the reply itself and bound to a new adapter. Either way
							// the tab's page number goes up by one, e.g. from 1 to 2 after the
							// first 20 rows.
							if(clickTag == 1){
								if(listModel1 != null){
									if(model != null && model.size() > 0){
										listModel1.addAll(model);
										adapter.notifyDataSetChanged();
										pageNo_1 = pageNo_1 + 1;
									}
								}else{
									if(model != null && model.size() > 0){
										listModel1 = model;
										bindAdapterData(listModel1);
										pageNo_1 = pageNo_1 + 1;
									}
								}
							}else{
								if(listModel2 != null){
									if(model != null && model.size() > 0){
										listModel2.addAll(model);
										adapter.notifyDataSetChanged();
										pageNo_2 = pageNo_2 + 1;
									}
								}else{
									if(model != null && model.size() > 0){
										listModel2 = model;
										bindAdapterData(listModel2);
										pageNo_2 = pageNo_2 + 1;
									}
								}
							}
						}else{
							System.out.println("~~~~~~~~~~~~~~~~~~"+clickTag);
							// An empty page after at least one loaded page means the end was
							// reached. On page 1 it means the tab has no notifications.
							if(clickTag == 1){
								if(pageNo_1>1){
									Toast.makeText(getActivity().getApplicationContext(), "已加载到底部", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity().getApplicationContext(), "暂无通知", Toast.LENGTH_SHORT).show();
								}
							}else{
								if(pageNo_2>1){
									Toast.makeText(getActivity().getApplicationContext(), "已加载到底部", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity().getApplicationContext(), "暂无通知", Toast.LENGTH_SHORT).show();
								}
							}
						}
					} else if("SERVER_RESPONSE_ERROR".equals(code)){
						// A server error leaves the lists and page numbers unchanged; any other
						// result code only stops the spinners above.
						if(loadingView != null)
							loadingView.setVisibility(View.GONE);
						Toast.makeText(getSherlockActivity(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
					
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	
	/**
	 * Fills each message_notification_item row with a message's title, content and time.
	 */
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
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View view;

			// Reuses the recycled row when one is given; the child views are looked up on every
			// call.
			if (convertView == null) {
				view = layoutInflater.inflate(mResourceId, null);
			} else {
				view = convertView;
			}
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView content = (TextView) view.findViewById(R.id.content);
			TextView time = (TextView) view.findViewById(R.id.ordertime);
			title.setText(getItem(position).getTitle());
			content.setText(getItem(position).getContent());
			// Concatenation turns the time into text whatever its type, so a null shows as "null".
			time.setText(getItem(position).getTime() + "");
			
			return view;
		}

	}
}
