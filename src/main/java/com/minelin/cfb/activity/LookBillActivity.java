/*
 * Shows the logged-in user's account transactions page by page, with pull-to-refresh at both ends
 * of the list. getBillList sends a GetAccountTransaction request through NotificationService once
 * its pre-processing succeeds. The reply comes back only as a broadcast, which MyReceiver handles:
 * it appends the rows to actList, refreshes MyBillAdapter and advances pageNo. Pulling from the
 * top clears the list and restarts at page 1, and pulling from the bottom asks for the current
 * pageNo.
 */
package com.minelin.cfb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.dto.AccountCashDTO;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelin.cfb.R;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.util.ArrayList;
import java.util.List;

public class LookBillActivity extends BaseFlingRightActivity {

	/**
	 * Rows gathered across all loaded pages. The adapter reads this list directly, so it is
	 * cleared only on a top pull and grown only by the receiver.
	 */
	private List<AccountCashDTO> actList;
	private MyBillAdapter adapter;

	private ListView lv_bill;
	private View loadingView;
	private TextView tv_no_data1;
	
	private PullToRefreshListView mPullToRefreshListView = null;
	/**
	 * Next page to request, starting at 1. It advances only after a reply with at least one row,
	 * so after an empty or failed reply the next bottom pull asks for the same page again.
	 */
	private int pageNo = 1; //页码
	private int pageSize = 10;//每页显示几条
	private String userID;

	private MyReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_records);
		getSupportActionBar().setTitle(R.string.title_look_bill);
		getSupportActionBar().setDisplayShowCustomEnabled(false);

		adapter = new MyBillAdapter();
		actList = new ArrayList<AccountCashDTO>();

		// Becomes accountCashId in every request. This getter chain expects the cached login
		// result and its member result to be present.
		userID = MyApplication.getInstance().getCacheBean().getLoginResult()
				.getMemberResult().getUserId();
		
		// Both setup steps run before getBillList: its failure callback calls onRefreshComplete on
		// mPullToRefreshListView, and it shows loadingView if that view is already bound.
		initPullRefreshListView();

		bindViews();

		getBillList();
		startReceiver();
	}
	
	private void bindViews() {
		loadingView = this.findViewById(R.id.loading_view1);
		tv_no_data1 = (TextView) this.findViewById(R.id.tv_no_data1);
	}

	private void initPullRefreshListView() {
		mPullToRefreshListView = (PullToRefreshListView) this.findViewById(android.R.id.list);
		// BOTH lets the top pull reload and the bottom pull load more;
		// getLoadingLayoutProxy(false, true) applies the labels below only to the bottom loading
		// layout.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("请继续拉动。。。。");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("数据正在加载。。。");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松手后加载数据");
		
		lv_bill = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				Log.d(tag, ":::: onRefresh");
				
				// A top pull resets pageNo to 1 and empties and redraws the list before asking, so
				// the reply replaces the old rows instead of adding to them. A bottom pull keeps
				// pageNo, which the receiver has already moved past the last non-empty page.
				if(PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode())
				{
					pageNo = 1;
					if(actList!=null){
						actList.clear();
						adapter.notifyDataSetChanged();
					}
					getBillList();
				}
				else if(PullToRefreshBase.Mode.PULL_FROM_END == refreshView.getCurrentMode())
				{
					getBillList();
				}
				
			}
		});
		
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible() 
			{
				Log.v(tag, "End of List!");
			}
		});
	}

	private void getBillList() {
		final Gson gson = new Gson();
		
		if(loadingView!=null){
			loadingView.setVisibility(View.VISIBLE);
		}

		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {

				// The request is nested twice. The AccountCashDTO carrying userID is serialised
				// into the inner packet's svcCont next to the paging fields, and that inner packet
				// is serialised into the outer packet's svcCont. With pageNo 2 the inner packet
				// carries currentPage "2" and pageSize "10".
				CommPacket mPacket = new CommPacket();
				
				mPacket.setPageSize(String.valueOf(pageSize));
				mPacket.setCurrentPage(String.valueOf(pageNo));
				
				AccountCashDTO accountCashDTO = new AccountCashDTO();

				accountCashDTO.setAccountCashId(userID);

				mPacket.setSvcCont(gson.toJson(accountCashDTO));
				CommPacket mCommPacket = new CommPacket();
				mCommPacket.setSvcCont(gson.toJson(mPacket));

				String jsonString = gson.toJson(mCommPacket);

				Log.e("devtag28", "流水账单，入参="+jsonString);
				// 请求服务器
				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "GetAccountTransaction");

			}

			// A failure produces no broadcast reply, so this path must hide the loading view and
			// end the refresh animation itself. Any failType other than 101 or 102 gets no toast.
			@Override
			public void preProccessFailed(int failType) {
				// 请求失败，给出提示
				switch (failType) {
				// 网络连接失败
				case 101:
					Toast.makeText(LookBillActivity.this,
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				// 登录失败
				case 102:
					Toast.makeText(LookBillActivity.this,
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if(loadingView!=null){
					loadingView.setVisibility(View.GONE);
				}
				mPullToRefreshListView.onRefreshComplete();
			}

		};
		// 不做任何处理
		mPreProccessListener.requestType = 0;

		NotificationService.preProccess(this, mPreProccessListener);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The holder field is overwritten with the holder of whichever row is being bound, so it only
	 * holds meaning inside a single getView call.
	 */
	private class MyBillAdapter extends BaseAdapter {
		Holder holder;
		@Override
		public int getCount() {
			return actList.size();
		}
		@Override
		public Object getItem(int position) {
			return actList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates transaction_records_item and stores its four TextViews in a
			// Holder tag; a recycled row reads that tag back instead of searching its views again.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(LookBillActivity.this).inflate(R.layout.transaction_records_item, null);
				holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			AccountCashDTO act = actList.get(position);
			Log.e("devtag", "AccountCashDTO="+ new Gson().toJson(act));
			if (act != null) {
				holder.tv_time.setText(act.getCreateDate());	//流水时间
				// Action "1" is shown as a deposit in red and "2" as spending in green; getAction
				// is compared with equals, so it must be non-null.
				if(act.getAction().equals("1")){
					holder.tv_type.setText("存入");
					holder.tv_money.setTextColor(getResources().getColor(R.color.red)) ;
				}else if(act.getAction().equals("2")){
					holder.tv_type.setText("消费");
					holder.tv_money.setTextColor(getResources().getColor(R.color.green)) ;
				}
				
				try {
					// String.valueOf turns a null cash into "null", which is not empty, so a null
					// reaches doubleValue, throws, and the catch shows "￥0". A cash of 12.5 shows
					// "￥12.5".
					if (!TextUtils.isEmpty(String.valueOf(act.getCash()))) {
						holder.tv_money.setText("￥" + act.getCash().doubleValue());
					} else {
						holder.tv_money.setText("￥0");
					}
				} catch (Exception e) {
					e.printStackTrace();
					holder.tv_money.setText("￥0");
				}
				holder.tv_username.setText(act.getUsername());
			}
			return convertView;
		}
	}
	private class Holder {
		private TextView tv_type ;  //类型
		private TextView tv_time ;  //创建时间
		private TextView tv_money ;  //交易金额
		private TextView tv_username ;	//交易人
	}
	
	/**
	 * Loading and refreshing end first whatever the outcome. For ResultCode "1" with isSuccess
	 * "1", svcCont is parsed as a JSON array of AccountCashDTO.
	 */
	public class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.minelin.cfb.GetAccountTransaction_back_action")) {
				loadingView.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
				String code = intent.getStringExtra("ResultCode");
				
				if (code.equals("1")) {// 请求成功
					String responseString = intent
							.getStringExtra("GetAccountTransaction_bean");
					Log.e("devtag28", "流水账单出参="+responseString);
					if(!TextUtils.isEmpty(responseString)){
						Gson gson = new Gson();
						CommPacket mPacket = gson.fromJson(responseString,
								CommPacket.class);
						if (null != mPacket) {

							if (mPacket.getIsSuccess().equals("1")) {

								if (!TextUtils.isEmpty(mPacket.getSvcCont())) {
									List<AccountCashDTO> actListModel = gson.fromJson(mPacket.getSvcCont(),
											new TypeToken<List<AccountCashDTO>>() {}.getType());
									// For a non-empty page the rows are appended, the adapter is
									// attached and notified, and pageNo moves on; a first reply of
									// 10 rows leaves actList at 10 and pageNo at 2. For an empty
									// page, pageNo above 1 only reports the end, and on page 1 the
									// no-data text is also shown.
									if (actListModel!=null&&actListModel.size() > 0) {
										tv_no_data1.setVisibility(View.GONE);
										actList.addAll(actListModel);
										lv_bill.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										
										pageNo++;
									} else {
										if (pageNo > 1) {
											Toast.makeText(LookBillActivity.this, "已加载到底部", Toast.LENGTH_SHORT).show(); 
										}else{
											Toast.makeText(LookBillActivity.this, "没有流水账单", Toast.LENGTH_SHORT).show(); 
											tv_no_data1.setVisibility(View.VISIBLE);
										}
									}

								} 
							}
						}
					}
				}else{
					Toast.makeText(LookBillActivity.this, LookBillActivity.this.getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		// Unregistering first means a late reply no longer reaches this activity's views.
		stopReceiver();
		super.onDestroy();
	}
	
	/**
	 * 开始广播接收器
	 */
	protected void startReceiver() {
		// The null check keeps repeated calls from registering twice. From API 33 the receiver is
		// registered as not exported, so broadcasts from other apps can't reach it. Registration
		// errors are only printed.
		if (receiver == null) {
			try{
				IntentFilter localIntentFilter = new IntentFilter();
				localIntentFilter.addAction("com.minelin.cfb.GetAccountTransaction_back_action");
				receiver = new MyReceiver();
				if (Build.VERSION.SDK_INT >= 33) {
					this.registerReceiver(receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					this.registerReceiver(receiver, localIntentFilter);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止广播接收器
	 */
	protected void stopReceiver() {
		if (receiver != null) {
			try {
				this.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
