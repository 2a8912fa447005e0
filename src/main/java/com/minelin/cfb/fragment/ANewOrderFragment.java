/*
 * Shows the logged-in member's orders in a pull-to-refresh list split across four radio tabs,
 * talking to the server only through NotificationService requests whose replies come back as
 * broadcasts to MyReceiver. On view creation it asks for the status list; that reply labels the
 * four radio buttons, fills mType1..mType4 with the status value each tab queries, and then
 * requests the first tab. Tab changes, resume and pull gestures set pageNo and call
 * getListOrderStatus, and the list reply is bound by clickTag to one of four adapters, each with
 * its own row layout and actions. Row actions send refund or status-update requests, and a
 * successful reply reloads a tab. The receiver is registered in onCreate and unregistered in
 * onDestroy, and isContinue gates the refund and update replies while the fragment is paused.
 */
package com.minelin.cfb.fragment;

import android.app.Activity;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.dto.RefundDto;
import cn.dorbebex.cy.bean.order.OrderManagerBean;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.AddCommentActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.activity.NewOrderDetailsActivity;
import com.minelin.cfb.activity.OrderPayActivity;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ANewOrderFragment extends SherlockFragment {
	private RadioGroup radioGroup;
	/**
	 * The button texts are set at runtime from the status-list reply, in the order of that reply's
	 * map entries.
	 */
	private RadioButton radio0, radio1, radio2, radio3;
	public static final String tag = OrderSearchFragment.class.getSimpleName();
	/**
	 * One adapter per tab. Each bind call replaces the adapter for the current tab, and the others
	 * keep their last instance, so the shared reset code repaints whichever of them exist.
	 */
	private SampleAdapterShop adapter = null;
	private SampleAdapterShop1 adapter1 = null;
	private SampleAdapterShop2 adapter2 = null;
	private SampleAdapterShop3 adapter3 = null;
	/**
	 * loadingView is shown when a request starts and hidden by its reply or by a preprocess
	 * failure.
	 */
	private View rootView = null, loadingView;
	// false while another screen (the order detail) is in front: its refund and cancel replies are its own.
	private boolean isContinue = true;
	/**
	 * Rows of the current tab. onReceive replaces this with the last parsed page, and the adapter
	 * bound to it keeps the same list object, so clearing it and notifying empties that adapter's
	 * rows.
	 */
	private List<OrderManagerBean> listBeans = null;
	/**
	 * mType1..mType4 hold the status value each tab sends and are filled from the status-list
	 * reply. mType is the one in use. userId is sent as the member id and must be numeric text,
	 * because getListOrderStatus parses it with Integer.valueOf.
	 */
	private String mType1, mType2, mType3, mType4, mType = null, userId = null;
	/**
	 * clickTag is the selected tab index, 0 to 3, and picks which adapter a list reply is bound
	 * to. value is the row position last acted on, used to drop that row after a successful update
	 * on tab 0.
	 */
	private int clickTag = 0,value = 0;
	private PullToRefreshListView mPullToRefreshListView = null;
	/**
	 * pageNo is reset to 1 on every tab switch, resume and pull from the top, and is raised by one
	 * on a pull from the end. pageSize is sent as the text "20" with each list request.
	 */
	private int pageNo = 1, pageSize = 20;
	/**
	 * Set only by startReceiver and not cleared by stopReceiver.
	 */
	private MyReceiver receiver = null;
	List<OrderManagerBean> model = new ArrayList<OrderManagerBean>();
	List<OrderManagerBean> model1 = new ArrayList<OrderManagerBean>();
	List<OrderManagerBean> model2 = new ArrayList<OrderManagerBean>();
	List<OrderManagerBean> model3 = new ArrayList<OrderManagerBean>();
	/**
	 * Reads the member id from the cached login result. An empty id only shows a toast; later list
	 * requests then hide the spinner and return before sending anything.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		getSherlockActivity().setTitle(R.string.title_order_search);
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
		userId = MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId();
		Log.e(tag, "---------------------------------------------------" + userId + "---------------------------------------------------");
		if (TextUtils.isEmpty(userId)) {
			Toast.makeText(getActivity(), "您还尚未登录", Toast.LENGTH_SHORT).show();
		}
		// Pairs with stopReceiver in onDestroy, so replies are received for the whole fragment
		// lifetime, including while paused; isContinue filters some of them in that state.
		startReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.a_new_fragment_order_search, null);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroupa);
		radio0 = (RadioButton) rootView.findViewById(R.id.radio0a);
		radio1 = (RadioButton) rootView.findViewById(R.id.radio1a);
		radio2 = (RadioButton) rootView.findViewById(R.id.radio2a);
		radio3 = (RadioButton) rootView.findViewById(R.id.radio3a);
		loadingView = rootView.findViewById(R.id.loading_view);
		// The list view and the tab listener are set up before the first request, because the
		// reply is handled by the receiver, which binds adapters to mPullToRefreshListView.
		initPullRefreshListView();
		bindListeners();
		// Starts the chain: the status-list reply fills the tab labels and types and then requests
		// the first tab's orders.
		getSearchOrderStatusListFlowA();
		return rootView;
	}
	@Override
	public void onResume() {
		// Re-enables handling of refund and update replies, which onPause switched off.
		isContinue = true;
		if(listBeans!=null){
			listBeans.clear();
		}
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		// Reselects the tab the user was on and reloads its page 1. If the button is already
		// checked, setChecked fires no listener, so the explicit request here is what reloads the
		// list; if it was not checked, the listener in bindListeners also runs and sends the same
		// request.
		switch (clickTag) {
		case 0:
			radio0.setChecked(true);
			// Each case mirrors the matching branch in bindListeners, so the two must be kept in
			// step when tabs change.
			mType = mType1;
			pageNo = 1;
			if(listBeans!=null){
				listBeans.clear();
			}
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			if(adapter1!=null){
				adapter1.notifyDataSetChanged();
			}
			if(adapter2!=null){
				adapter2.notifyDataSetChanged();
			}
			if(adapter3!=null){
				adapter3.notifyDataSetChanged();
			}
			getListOrderStatus(mType, userId);
			break;
		case 1:
			radio1.setChecked(true);
			mType = mType2;
			pageNo = 1;
			if(listBeans!=null){
				listBeans.clear();
			}
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			if(adapter1!=null){
				adapter1.notifyDataSetChanged();
			}
			if(adapter2!=null){
				adapter2.notifyDataSetChanged();
			}
			if(adapter3!=null){
				adapter3.notifyDataSetChanged();
			}
			getListOrderStatus(mType, userId);
			break;
		case 2:
			radio2.setChecked(true);
			mType = mType3;
			pageNo = 1;
			if(listBeans!=null){
				listBeans.clear();
			}
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			if(adapter1!=null){
				adapter1.notifyDataSetChanged();
			}
			if(adapter2!=null){
				adapter2.notifyDataSetChanged();
			}
			if(adapter3!=null){
				adapter3.notifyDataSetChanged();
			}
			getListOrderStatus(mType, userId);
			break;
		case 3:
			radio3.setChecked(true);
			mType = mType4;
			pageNo = 1;
			if(listBeans!=null){
				listBeans.clear();
			}
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			if(adapter1!=null){
				adapter1.notifyDataSetChanged();
			}
			if(adapter2!=null){
				adapter2.notifyDataSetChanged();
			}
			if(adapter3!=null){
				adapter3.notifyDataSetChanged();
			}
			getListOrderStatus(mType, userId);
			break;
		}
		super.onResume();
	}
		/**
		 * Requests the tab definitions. Like the other request methods here, it sends the request
		 * only from preProccessDone; on preProccessFailed nothing is sent and the spinner is
		 * hidden.
		 */
		private void getSearchOrderStatusListFlowA() {
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				// Sends an empty CommPacket. The answer arrives as the
				// SearchOrderStatusListFlowA_back_action broadcast.
				CommPacket commPacket = new CommPacket();
				Gson gson = new Gson();
				NotificationService.getmXMPPManager().requestServerData(gson.toJson(commPacket), "SearchOrderStatusListFlowA");
			}

			@Override
			public void preProccessFailed(int failType) {
				// Fail types 101 and 102 get their own toasts; any other type only hides the
				// spinner.
				switch (failType) {
				case 101:
					Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}
	
	
	private void bindListeners() {
		// Each branch records the tab in clickTag, selects its status value, restarts at page 1,
		// empties the current rows and repaints every adapter already built before requesting. The
		// reply then binds the adapter chosen by clickTag.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio0a:
					clickTag = 0;
					mType = mType1;
					pageNo = 1;
					if (listBeans != null) {
						listBeans.clear();
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (adapter1 != null) {
						adapter1.notifyDataSetChanged();
					}
					if (adapter2 != null) {
						adapter2.notifyDataSetChanged();
					}
					if (adapter3 != null) {
						adapter3.notifyDataSetChanged();
					}
					getListOrderStatus(mType, userId);
					break;
				case R.id.radio1a:
					clickTag = 1;
					mType = mType2;
					pageNo = 1;
					if (listBeans != null) {
						listBeans.clear();
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (adapter1 != null) {
						adapter1.notifyDataSetChanged();
					}
					if (adapter2 != null) {
						adapter2.notifyDataSetChanged();
					}
					if (adapter3 != null) {
						adapter3.notifyDataSetChanged();
					}
					getListOrderStatus(mType, userId);
					break;
				case R.id.radio2a:
					clickTag = 2;
					mType = mType3;
					pageNo = 1;
					if (listBeans != null) {
						listBeans.clear();
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (adapter1 != null) {
						adapter1.notifyDataSetChanged();
					}
					if (adapter2 != null) {
						adapter2.notifyDataSetChanged();
					}
					if (adapter3 != null) {
						adapter3.notifyDataSetChanged();
					}
					getListOrderStatus(mType, userId);
					break;
				case R.id.radio3a:
					clickTag = 3;
					mType = mType4;
					pageNo = 1;
					if (listBeans != null) {
						listBeans.clear();
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (adapter1 != null) {
						adapter1.notifyDataSetChanged();
					}
					if (adapter2 != null) {
						adapter2.notifyDataSetChanged();
					}
					if (adapter3 != null) {
						adapter3.notifyDataSetChanged();
					}
					getListOrderStatus(mType, userId);
					break;
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	private void initPullRefreshListView() {
		mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(android.R.id.list);
		// With the mode set to BOTH, a pull from the top reloads page 1 and a pull from the end
		// asks for the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.d(tag, ":::: onRefresh");
				// A pull from the top drops the loaded rows before asking for page 1, so the reply
				// replaces them.
				if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
					pageNo = 1;
					if (listBeans != null) {
						listBeans.clear();
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (adapter1 != null) {
						adapter1.notifyDataSetChanged();
					}
					if (adapter2 != null) {
						adapter2.notifyDataSetChanged();
					}
					if (adapter3 != null) {
						adapter3.notifyDataSetChanged();
					}
					getListOrderStatus(mType, userId);
				} else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView.getCurrentMode()) {
					// The page number is raised before the request, so the reply is for the next
					// page. onReceive binds that page as a new list rather than appending it. An
					// empty reply while pageNo is above 1 only shows the end-of-list toast.
					pageNo = pageNo + 1;
					getListOrderStatus(mType, userId);
				}
			}
		});
		// Only logs. Loading more is driven by the pull-from-end refresh above.
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				Log.v(tag, "End of List!");
			}
		});
	}
	/**
	 * Builds a fresh tab-0 adapter over the given list and installs it on the inner ListView,
	 * replacing whatever adapter was there. Any exception is caught and printed.
	 */
	private void bindAdapterData(List<OrderManagerBean> listBeans) {
		try {
			adapter = new SampleAdapterShop(getSherlockActivity(),R.layout.a_new_fragment_order_search_item, listBeans);
			mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same as bindAdapterData, for tab 1 with its own row layout.
	 */
	private void bindAdapterData1(List<OrderManagerBean> listBeans) {
		try {
			adapter1 = new SampleAdapterShop1(getSherlockActivity(),R.layout.a_new_fragment_order_search_item1, listBeans);
			mPullToRefreshListView.getRefreshableView().setAdapter(adapter1);
			adapter1.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same as bindAdapterData, for tab 2 with its own row layout.
	 */
	private void bindAdapterData2(List<OrderManagerBean> listBeans) {
		try {
			adapter2 = new SampleAdapterShop2(getSherlockActivity(),R.layout.new_fragment_order_search_item2, listBeans);
			mPullToRefreshListView.getRefreshableView().setAdapter(adapter2);
			adapter2.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same as bindAdapterData, for tab 3 with its own row layout.
	 */
	private void bindAdapterData3(List<OrderManagerBean> listBeans) {
		try {
			adapter3 = new SampleAdapterShop3(getSherlockActivity(),R.layout.new_fragment_order_search_item3, listBeans);
			mPullToRefreshListView.getRefreshableView().setAdapter(adapter3);
			adapter3.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Acts only on request code 1010 with RESULT_OK. It reads the bean returned under
	 * "orderbean_result" and repaints the tab-0 adapter.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1010:
				OrderManagerBean serializableExtra = (OrderManagerBean) data.getSerializableExtra("orderbean_result");
				for (int i = 0; i < listBeans.size(); i++) {
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	protected void setBody(final String body) {

	}

	/**
	 * Clears isContinue and hides the soft keyboard bound to the root view's window before the
	 * fragment leaves the foreground.
	 */
	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		isContinue = false;
		MTool.closeKeyboard(getActivity(), rootView.getWindowToken());
		super.onPause();
	}

	/**
	 * Unregisters the receiver from onCreate. This runs before super.onDestroy, while getActivity
	 * still returns the host.
	 */
	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		stopReceiver();
		super.onDestroy();
	}
	/**
	 * Fetches one page of orders with the given status for the member id passed as orderid;
	 * callers pass userId. The order filter is JSON inside aCommPacket along with the paging
	 * fields, and that packet is JSON again inside the outer packet's svcCont. For example, a call
	 * with mType2 while pageNo is 3 sends currentPage "3" and pageSize "20". The reply arrives as
	 * SearchOrderListViewFlowA_back_action.
	 */
	private void getListOrderStatus(final String status , final String orderid) {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				CommPacket aCommPacket = new CommPacket();
				CommPacket aCommPacket1 = new CommPacket();
				Gson gson = new Gson();
				OrderManagerBean orderBean = new OrderManagerBean();
				// An empty member id ends here. The spinner is hidden and the pull indicator
				// released, so the list does not stay in its refreshing state.
				if (TextUtils.isEmpty(orderid)) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					if (mPullToRefreshListView != null) {
						mPullToRefreshListView.onRefreshComplete();
					}
					return;
				}
				// Integer.valueOf throws NumberFormatException for non-numeric text, and nothing
				// in this method catches it.
				orderBean.setMemberId(Integer.valueOf(orderid));
				orderBean.setOrderStatus(status);
				aCommPacket.setSvcCont(gson.toJson(orderBean));
				aCommPacket.setPageSize(String.valueOf(pageSize));
				aCommPacket.setCurrentPage(String.valueOf(pageNo));
				// The second wrap places the whole paged packet, as a JSON string, in the outer
				// packet's svcCont.
				aCommPacket1.setSvcCont(gson.toJson(aCommPacket));
				NotificationService.getmXMPPManager().requestServerData(gson.toJson(aCommPacket1), "SearchOrderListViewFlowA");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				}
				// On failure the spinner is hidden; the pull indicator is released only by the
				// reply path.
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}
	
	/****** 请求申请退款 ******/
	private void setApplyForRefund(final String order_no) {
		// The refund request carries only the order number in a RefundDto. onReceive handles the
		// reply only while isContinue is true, and on success it reloads the tab-1 type, mType2.
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public void preProccessDone() {
				CommPacket commPacket = new CommPacket();
				RefundDto dto = new RefundDto();
				dto.setOrderNo(order_no);
				Gson gson = new Gson();
				commPacket.setSvcCont(gson.toJson(dto));
				NotificationService.getmXMPPManager().requestServerData(gson.toJson(commPacket), "ApplyForRefund");
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}
	/**
	 * Sends a one-element list holding the order id and the new status as svcCont. Tab-0 rows call
	 * this with status "4" from their cancel view. A successful reply reloads the tab named by
	 * clickTag.
	 */
	private void updateOrderStatus(final int Id,final String orderStatus) {
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				CommPacket aCommPacket = new CommPacket();
				Gson gson = new Gson();
				OrderManagerBean orderBean = new OrderManagerBean();
				List<OrderManagerBean> orderItemList = new ArrayList<OrderManagerBean>();
				orderBean.setId(Id);
				orderBean.setOrderStatus(orderStatus);
				orderItemList.add(orderBean);
				aCommPacket.setSvcCont(gson.toJson(orderItemList));
				NotificationService.getmXMPPManager().requestServerData(gson.toJson(aCommPacket), "UpdateOrderStatusFlowA");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}
	/**
	 * Registers only once: a call while receiver is set does nothing. Registration goes through
	 * the host activity, so this must run while the fragment is attached, as it is in onCreate.
	 */
	protected void startReceiver() {
		if (receiver == null) {
			try {
				IntentFilter localIntentFilter = new IntentFilter();
				// Each action is "com.minelin.cfb.", then the request name passed to
				// requestServerData, then "_back_action". onReceive matches the same strings, so
				// the request name, this filter and onReceive must change together.
				localIntentFilter.addAction("com.minelin.cfb.UpdateOrderStatusFlowA_back_action");
				localIntentFilter.addAction("com.minelin.cfb.SearchOrderStatusListFlowA_back_action");
				localIntentFilter.addAction("com.minelin.cfb.SearchOrderListViewFlowA_back_action");
				localIntentFilter.addAction("com.minelin.cfb.ApplyForRefund_back_action");
				receiver = new MyReceiver();
				getActivity().registerReceiver(receiver, localIntentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Unregisters through the host activity. Unregistering a receiver that is not registered
	 * throws IllegalArgumentException, which the catch prints.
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
	 * Dispatches on the broadcast action. Success is ResultCode "1", and the payload is in an
	 * extra named after the request with "_bean" added. The four blocks share one try, so an
	 * exception in any of them is printed and the rest of that broadcast is skipped.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Gson gson = new Gson();
			try {
				// Refund reply, handled only while isContinue is true. ResultCode "1" with
				// isSuccess "1" reloads the tab-1 type. Any other ResultCode shows the failure
				// toast. ResultCode "1" with empty data, or with a different isSuccess, shows
				// nothing beyond hiding the spinner.
				if ("com.minelin.cfb.ApplyForRefund_back_action".equals(intent.getAction()) && isContinue) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						String data = intent.getStringExtra("ApplyForRefund_bean");
						if (!TextUtils.isEmpty(data)) {
							CommPacket commPacket = new Gson().fromJson(data, CommPacket.class);
							if (commPacket.getIsSuccess().equals("1")) {
								Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
								// The reload is asynchronous. The notify right after only repaints
								// the rows already shown, and the new page is bound when its own
								// reply arrives.
								getListOrderStatus(mType2, userId);
								adapter1.notifyDataSetChanged();
							}
						}
					} else {
						Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
					}
				}
				// List reply, handled whatever isContinue is, so a page fetched while paused still
				// rebinds the list. The spinner and pull indicator are released first, whatever
				// the result.
				if ("com.minelin.cfb.SearchOrderListViewFlowA_back_action".equals(intent.getAction())) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					if (mPullToRefreshListView != null) {
						mPullToRefreshListView.onRefreshComplete();
					}
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						String responseString = intent.getStringExtra("SearchOrderListViewFlowA_bean");
						CommPacket commPacket = gson.fromJson(responseString, CommPacket.class);
						Log.e("aaaa", responseString);
						// svcCont is itself a JSON array of orders, parsed into a local that
						// shadows the model field.
						List<OrderManagerBean> model = gson.fromJson(commPacket.getSvcCont(),new TypeToken<List<OrderManagerBean>>() {}.getType());
							// A non-empty page binds a new adapter for the current clickTag over
							// these rows and replaces what was shown. For example, with clickTag 2
							// and 5 orders, listBeans becomes those 5 orders and bindAdapterData2
							// installs them with the tab-2 layout.
							if(model!=null && model.size() > 0){
								model1.clear();
								model2.clear();
								model3.clear();
								System.out.println("------------------"+model.size()+"------------------" + model1.size() + "------------------"+model3.size()+"------------------"+model2.size()+"------------------");
								switch (clickTag) {
								case 0:
									if(model!=null && model.size() > 0){
										listBeans = model;
										bindAdapterData(listBeans);
									}else{
										listBeans.clear();
										bindAdapterData(listBeans);
									}
									break;
								case 1:
									if(model!=null && model.size() > 0){
										listBeans = model;
										bindAdapterData1(listBeans);
									}else{
										listBeans.clear();
										bindAdapterData1(listBeans);
									}
								break;
								case 2:
									if(model!=null && model.size() > 0){
										listBeans = model;
										bindAdapterData2(listBeans);
									}else{
										listBeans.clear();
										bindAdapterData2(listBeans);
									}
									break;
								case 3:
									if(model!=null && model.size() > 0){
										listBeans = model;
										bindAdapterData3(listBeans);
									}else{
										listBeans.clear();
										bindAdapterData3(listBeans);
									}
									break;
								}
							}else{
								// For an empty page past page 1, it only shows the end-of-list
								// toast and keeps the rows. On page 1 it clears the shared rows,
								// repaints every adapter that exists and shows the no-orders
								// toast.
								if (pageNo > 1) {
									Toast.makeText(getActivity().getApplicationContext(), "已加载到底部", Toast.LENGTH_SHORT).show();
								} else {
									if (adapter != null) {
										listBeans.clear();
										adapter.notifyDataSetChanged();
									}
									if (adapter1 != null) {
										listBeans.clear();
										adapter1.notifyDataSetChanged();
									}
									if (adapter2 != null) {
										listBeans.clear();
										adapter2.notifyDataSetChanged();
									}
									if (adapter3 != null) {
										listBeans.clear();
										adapter3.notifyDataSetChanged();
									}
									Toast.makeText(getActivity().getApplicationContext(),"您还没有此类订单，请选择商家选购商品", Toast.LENGTH_SHORT).show();
								}
							}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getSherlockActivity(), getString(R.string.server_response_code_error),Toast.LENGTH_SHORT).show();
					}
				}
				// Status-update reply, handled only while isContinue is true. On success it
				// reloads the current tab's type. On tab 0 it also removes the acted-on row at
				// once, so the row leaves the list before the reload answers.
				if ("com.minelin.cfb.UpdateOrderStatusFlowA_back_action".equals(intent.getAction()) && isContinue) {
					loadingView.setVisibility(View.GONE);
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						String data = intent.getStringExtra("UpdateOrderStatusFlowA_bean");
						if (!TextUtils.isEmpty(data)) {
							CommPacket fromJson = gson.fromJson(data,CommPacket.class);
							if ("1".equals(fromJson.getIsSuccess())) {
								Toast.makeText(getActivity(), "请求成功", Toast.LENGTH_SHORT).show();
								switch (clickTag) {
								case 0:
									mType = mType1;
									getListOrderStatus(mType, userId);
									// value was stored by the cancel click. getList and getItem
									// read the same list object that listBeans refers to, so the
									// order is removed from listBeans as well.
									adapter.getList().remove(adapter.getItem(value));
									adapter.notifyDataSetChanged();
									break;
								case 1:
									mType = mType2;
									getListOrderStatus(mType, userId);
									adapter1.notifyDataSetChanged();
									break;
								case 2:
									mType = mType3;
									getListOrderStatus(mType, userId);
									adapter2.notifyDataSetChanged();
									break;
								case 3:
									mType = mType4;
									getListOrderStatus(mType, userId);
									adapter3.notifyDataSetChanged();
									break;
								}
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getActivity(), "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				// Status-list reply. svcCont is a JSON object read into a LinkedHashMap, which
				// keeps the key order, so the first four entries go in order to radio0..radio3:
				// each key becomes a label and each value the status that tab sends. Entries past
				// the fourth are skipped. With only three entries, radio3 keeps its text and
				// mType4 keeps whatever it held before.
				if ("com.minelin.cfb.SearchOrderStatusListFlowA_back_action".equals(intent.getAction())) {
					// The spinner stays visible until the list request below is answered or fails.
					loadingView.setVisibility(View.VISIBLE);
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						String data = intent.getStringExtra("SearchOrderStatusListFlowA_bean");
						if (!TextUtils.isEmpty(data)) {
							CommPacket commPacket = gson.fromJson(data,CommPacket.class);
							Log.e("aaa", data);
							if ("1".equals(commPacket.getIsSuccess())) {
								LinkedHashMap<String, String> map = gson.fromJson(commPacket.getSvcCont(),new TypeToken<LinkedHashMap<String, String>>() {}.getType());
								int i = 0;
								for (Map.Entry<String, String> entry : map.entrySet()) {
									if (i == 0) {
										radio0.setText(entry.getKey());
										mType1 = entry.getValue();
									}
									if (i == 1) {
										radio1.setText(entry.getKey());
										mType2 = entry.getValue();
									}
									if (i == 2) {
										radio2.setText(entry.getKey());
										mType3 = entry.getValue();
									}
									if (i == 3) {
										radio3.setText(entry.getKey());
										mType4 = entry.getValue();
									}
									i++;
								}
								// Makes the first type current and requests its page at the
								// current pageNo.
								mType = mType1;
								getListOrderStatus(mType1, userId);
							} else {
								Toast.makeText(getActivity(), "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Tab-0 rows. Besides ArrayAdapter's own storage, it keeps a reference to the same list, which
	 * getList exposes for the removal in the update reply. Each row has pay, cancel and
	 * open-detail actions.
	 */
	public class SampleAdapterShop extends ArrayAdapter<OrderManagerBean> {
		private LayoutInflater layoutInflater;
		private int mResourceId;
		List<OrderManagerBean> listBeans;

		public List<OrderManagerBean> getList() {
			return listBeans;
		}

		public SampleAdapterShop(Context context, int textViewResourceId,List<OrderManagerBean> listBeans) {
			super(context, textViewResourceId, listBeans);
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mResourceId = textViewResourceId;
			this.listBeans = listBeans;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when one is given. The text fields below are rewritten for
			// each position.
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);
			}
			View rView = convertView.findViewById(R.id.root_layout);
			TextView tView1 = (TextView) convertView.findViewById(R.id.ture_order_number_a);
			TextView tView2 = (TextView) convertView.findViewById(R.id.shopname_a);
			TextView tView3 = (TextView) convertView.findViewById(R.id.tv_pay_money_a);
			TextView tView4 = (TextView) convertView.findViewById(R.id.tv_shopnum_a);
			TextView tView6 = (TextView) convertView.findViewById(R.id.true_order_time_a);
			TextView evaluate = (TextView) convertView.findViewById(R.id.evaluate_a);
			TextView cancel = (TextView) convertView.findViewById(R.id.cancel_a);
			TextView pay = (TextView) convertView.findViewById(R.id.pay_a);
			tView1.setText(""+getItem(position).getOrderSn());
			// The product count is shown only when a company name is present; otherwise the count
			// shows "0". The second test covers every remaining case, because TextUtils.isEmpty is
			// also true for null.
			if(!TextUtils.isEmpty(getItem(position).getCompanyName())){
				tView4.setText(""+getItem(position).getProductCount());
			}else if(TextUtils.isEmpty(getItem(position).getCompanyName()) || getItem(position).getCompanyName()== null){
				tView4.setText("0");
			}
			tView2.setText(""+getItem(position).getCompanyName());
			tView3.setText(MTool.doubleFormat(""+getItem(position).getTotalAmount()));
			tView6.setText(""+getItem(position).getCreateDate());
			// Status "16" shows a label and hides cancel; a status equal to mType1 shows a label
			// and cancel. Visibility is set only in these branches, so other statuses keep the
			// recycled row's last visibility. The mType1 comparison needs the status-list reply to
			// have arrived before rows render.
			if("16".equals(getItem(position).getOrderStatus())){
				evaluate.setVisibility(View.VISIBLE);
				evaluate.setText("部分支付");
				cancel.setVisibility(View.GONE);
			}else if(mType1.equals(getItem(position).getOrderStatus())){
				evaluate.setVisibility(View.VISIBLE);
				evaluate.setText("未支付");
				cancel.setVisibility(View.VISIBLE);
			}
			// Listeners are set again on each getView, so a recycled row acts on its current
			// position.
			pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), OrderPayActivity.class);
					intent.putExtra("OrderManagerBean",(Serializable) getItem(position));
					startActivity(intent);
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores the position so the update reply can remove this row. The click
					// handler and onReceive both run on the main thread, so value is set before
					// that reply is handled.
					int id = getItem(position).getId();
					String status = "4";
					updateOrderStatus(id, status);
					value = position;
				}
			});
			rView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), NewOrderDetailsActivity.class);
					// The detail screen receives the bean and its status string. Returning from it
					// runs onResume, which reloads the current tab.
					intent.putExtra("OrderManagerBean", listBeans.get(position));
					intent.putExtra("orderstatus",listBeans.get(position).getOrderStatus());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,R.anim.translate_from_left_to_right_b);
				}
			});
			return convertView;
		}
	}
	/**
	 * Tab-1 rows. The status label is set when the status equals mType2, and the cancel view sends
	 * a refund request for the row's order number instead of a status update.
	 */
	public class SampleAdapterShop1 extends ArrayAdapter<OrderManagerBean> {
		private LayoutInflater layoutInflater;
		private int mResourceId;
		List<OrderManagerBean> listBeans;
		public SampleAdapterShop1(Context context, int textViewResourceId,List<OrderManagerBean> listBeans) {
			super(context, textViewResourceId, listBeans);
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mResourceId = textViewResourceId;
			this.listBeans = listBeans;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);
			}
			View rView = convertView.findViewById(R.id.root_layout);
			TextView tView1 = (TextView) convertView.findViewById(R.id.ture_order_number_a);
			TextView tView2 = (TextView) convertView.findViewById(R.id.shopname_a);
			TextView tView3 = (TextView) convertView.findViewById(R.id.tv_pay_money_a);
			TextView tView4 = (TextView) convertView.findViewById(R.id.tv_shopnum_a);
			TextView tView6 = (TextView) convertView.findViewById(R.id.true_order_time_a);
			TextView evaluate = (TextView) convertView.findViewById(R.id.evaluate_a);
			TextView cancel = (TextView) convertView.findViewById(R.id.tv_cancel_a);
			tView1.setText(""+getItem(position).getOrderSn());
			tView2.setText(""+getItem(position).getCompanyName());
			tView3.setText(MTool.doubleFormat(""+getItem(position).getTotalAmount()));
			if(!TextUtils.isEmpty(getItem(position).getCompanyName())){
				tView4.setText(""+getItem(position).getProductCount());
			}else if(TextUtils.isEmpty(getItem(position).getCompanyName()) || getItem(position).getCompanyName()== null){
				tView4.setText("0");
			}
			tView6.setText(""+getItem(position).getCreateDate());
			if(mType2.equals(getItem(position).getOrderStatus())){
				evaluate.setText("已支付");
			}
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String order_no = getItem(position).getOrderSn();
					setApplyForRefund(order_no);
					value = position;
				}
			});
			rView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), NewOrderDetailsActivity.class);
					intent.putExtra("OrderManagerBean", listBeans.get(position));
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
				}
			});
			return convertView;
		}

	}
	
	/**
	 * Tab-2 rows. The comment flag picks which evaluation view is visible: "0" shows
	 * look_evaluation, which opens AddCommentActivity, and "1" shows look_evaluation_f.
	 */
	public class SampleAdapterShop2 extends ArrayAdapter<OrderManagerBean> {
		private LayoutInflater layoutInflater;
		private int mResourceId;
		List<OrderManagerBean> listBeans;
		public SampleAdapterShop2(Context context, int textViewResourceId,List<OrderManagerBean> listBeans) {
			super(context, textViewResourceId, listBeans);
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mResourceId = textViewResourceId;
			this.listBeans = listBeans;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);
			}
			View rView = convertView.findViewById(R.id.root_layout);
			TextView tView1 = (TextView) convertView.findViewById(R.id.ture_order_number);
			TextView tView2 = (TextView) convertView.findViewById(R.id.shopname);
			TextView tView3 = (TextView) convertView.findViewById(R.id.tv_pay_money);
			TextView tView4 = (TextView) convertView.findViewById(R.id.tv_shopnum);
			TextView tView6 = (TextView) convertView.findViewById(R.id.true_order_time);
			TextView evaluate = (TextView) convertView.findViewById(R.id.evaluate);
			TextView look_evaluation = (TextView) convertView.findViewById(R.id.look_evaluation);
			TextView look_evaluation_f = (TextView) convertView.findViewById(R.id.look_evaluation_f);
			TextView peis = (TextView) convertView.findViewById(R.id.tv_peis);
			TextView peisong = (TextView) convertView.findViewById(R.id.peisong_a);
			TextView yuan = (TextView) convertView.findViewById(R.id.yuan);
			// A flag other than "0" or "1" leaves both views as the recycled row had them.
			if(getItem(position).getComment().equals("0")){
				look_evaluation.setVisibility(View.VISIBLE);
				look_evaluation_f.setVisibility(View.GONE);
			}else if(getItem(position).getComment().equals("1")){
				look_evaluation.setVisibility(View.GONE);
				look_evaluation_f.setVisibility(View.VISIBLE);
			}
			tView1.setText(""+getItem(position).getOrderSn());
			tView2.setText(""+getItem(position).getCompanyName());
			tView3.setText(MTool.doubleFormat(""+getItem(position).getTotalAmount()));
			if (!TextUtils.isEmpty(getItem(position).getCompanyName())) {
				tView4.setText("" + getItem(position).getProductCount());
			} else if (TextUtils.isEmpty(getItem(position).getCompanyName())|| getItem(position).getCompanyName() == null) {
				tView4.setText("0");
			}
			tView6.setText(""+getItem(position).getCreateDate());
			// When the status equals mType3, the label is set and the peis, yuan and peisong views
			// are hidden.
			if(mType3.equals(getItem(position).getOrderStatus())){
				evaluate.setText("交易成功");
				peis.setVisibility(View.GONE);	
				yuan.setVisibility(View.GONE);	

				peisong.setVisibility(View.GONE);	
			}
			look_evaluation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {// 去添加评价
					Intent intent = new Intent(getActivity(),AddCommentActivity.class);
					intent.putExtra("intent_obj_orderbean", (Serializable) getItem(position));
					startActivity(intent);	
				}
			});
			rView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), NewOrderDetailsActivity.class);
					intent.putExtra("OrderManagerBean", listBeans .get(position));
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,R.anim.translate_from_left_to_right_b);
				}
			});
			return convertView;
		}

	}
		
	/**
	 * Tab-3 rows. For statuses "4", "11", "12", "13" and "14", each sets its own label and hides
	 * peis, peisong and yuan. The only action on this tab opens the detail screen.
	 */
	public class SampleAdapterShop3 extends ArrayAdapter<OrderManagerBean> {
		private LayoutInflater layoutInflater;
		private int mResourceId;
		List<OrderManagerBean> listBeans;
		public SampleAdapterShop3(Context context, int textViewResourceId,List<OrderManagerBean> listBeans) {
			super(context, textViewResourceId, listBeans);
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mResourceId = textViewResourceId;
			this.listBeans = listBeans;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);
			}
			View rView = convertView.findViewById(R.id.root_layout);
			TextView tView1 = (TextView) convertView.findViewById(R.id.ture_order_number);
			TextView tView2 = (TextView) convertView.findViewById(R.id.shopname);
			TextView tView3 = (TextView) convertView.findViewById(R.id.tv_pay_money);
			TextView tView4 = (TextView) convertView.findViewById(R.id.tv_shopnum);
			TextView tView6 = (TextView) convertView.findViewById(R.id.true_order_time);
			TextView evaluate = (TextView) convertView.findViewById(R.id.evaluate);
			TextView peis = (TextView) convertView.findViewById(R.id.tv_peis);
			TextView peisong = (TextView) convertView.findViewById(R.id.peisong);
			TextView yuan = (TextView) convertView.findViewById(R.id.yuan);
			tView1.setText(""+getItem(position).getOrderSn());
			tView2.setText(""+getItem(position).getCompanyName());
			tView3.setText(MTool.doubleFormat(""+getItem(position).getTotalAmount()));
			if (!TextUtils.isEmpty(getItem(position).getCompanyName())) {
				tView4.setText("" + getItem(position).getProductCount());
			} else if (TextUtils.isEmpty(getItem(position).getCompanyName())|| getItem(position).getCompanyName() == null) {
				tView4.setText("0");
			}
			tView6.setText(""+getItem(position).getCreateDate());
			if("4".equals(getItem(position).getOrderStatus())){
				evaluate.setText("已取消");
				peis.setVisibility(View.GONE);	
				peisong.setVisibility(View.GONE);
				yuan.setVisibility(View.GONE);
			}else if("11".equals(getItem(position).getOrderStatus())){
				evaluate.setText("已拒收");
				peis.setVisibility(View.GONE);	
				peisong.setVisibility(View.GONE);	
				yuan.setVisibility(View.GONE);
			}else if("12".equals(getItem(position).getOrderStatus())){
				evaluate.setText("已拒单");	
				peis.setVisibility(View.GONE);
				yuan.setVisibility(View.GONE);	
				peisong.setVisibility(View.GONE);
			}else if("13".equals(getItem(position).getOrderStatus())){
				evaluate.setText("待退款");	
				peis.setVisibility(View.GONE);	
				yuan.setVisibility(View.GONE);	
				peisong.setVisibility(View.GONE);
			}else if("14".equals(getItem(position).getOrderStatus())){
				evaluate.setText("已退款");	
				peis.setVisibility(View.GONE);
				yuan.setVisibility(View.GONE);	
				peisong.setVisibility(View.GONE);
			}
			rView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), NewOrderDetailsActivity.class);
					intent.putExtra("OrderManagerBean", listBeans .get(position));
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,R.anim.translate_from_left_to_right_b);
				}
			});
			return convertView;
		}
	}
}
