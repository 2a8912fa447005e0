/*
 * Pages through the member's delivery orders into one pull-to-refresh list. Each load goes through
 * getOrderList, which records the page, waits for NotificationService.preProccess to get the
 * connection ready, then sends the request. The answer arrives as a broadcast to MyReceiver, which
 * replaces the list for page 1 and appends for later pages. pageNo advances only when rows came
 * back. listBeans backs the adapter, so the receiver edits it and then calls notifyDataSetChanged.
 * A pull down and onResume load page 1; a pull up loads pageNo + 1.
 */
package com.minelin.cfb.fragment;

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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.order.OrderManagerBean;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.activity.NewAddCommentActivity;
import com.minelin.cfb.activity.NewOrderDetailsActivity;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单, flow "B" (delivery orders): the member's OrderManagerBean orders, newest pages first
 * as the server sends them, 20 per page.
 * <p>
 * Reached from the side menu layout_new_order (login-gated) and MainSlidingActivity flag 25 (after
 * CreateOrder, or a push) when "ChooseWhichOne" is "B"; ANewOrderFragment is the flow "A" twin.
 * Flow B has no status-list request, so there are no status tabs: one list holds every order
 * and each row shows its status with the words of NewOrderDetailsActivity.
 * <p>
 * Request "SearchOrderListView" (flow A's SearchOrderListViewFlowA without the suffix), wrapped
 * twice like A's: CommPacket{svcCont = JSON(CommPacket{svcCont = JSON(OrderManagerBean{memberId}),
 * pageSize "20", currentPage "N"})}. Reply SearchOrderListView_back_action /
 * SearchOrderListView_bean: CommPacket whose svcCont is a JSON list of OrderManagerBean.
 * <p>
 * A row opens NewOrderDetailsActivity ("OrderManagerBean"), where the order's actions are (cancel,
 * sign, refuse, pay, refund); a finished order not yet rated offers 去评价, which opens flow B's
 * NewAddCommentActivity ("intent_obj_orderbean"). The list reloads on every resume.
 */
public class NewOrderFragment extends SherlockFragment {
	public static final String tag = NewOrderFragment.class.getSimpleName();

	private View rootView = null, loadingView = null;
	private TextView tvNoData = null;
	private PullToRefreshListView mPullToRefreshListView = null;
	private OrderAdapter adapter = null;
	/**
	 * Backing list handed to OrderAdapter. It is final so the adapter and the receiver always
	 * share one instance.
	 */
	private final List<OrderManagerBean> listBeans = new ArrayList<OrderManagerBean>();

	/**
	 * Member id, read once in onCreate. It stays null when not logged in, and then every load
	 * stops at the number parse.
	 */
	private String userId = null;
	/** Last page shown, and the page of the request in flight. */
	private int pageNo = 1, requestedPage = 1;
	/**
	 * Sent as the request's pageSize. The receiver never compares a reply's size with it, so a
	 * short page alone does not stop further pull-ups.
	 */
	private final int pageSize = 20;
	private MyReceiver receiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		getSherlockActivity().setTitle(R.string.title_order_search);
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
		try {
			// A null anywhere in the cached login chain leaves userId null; the toast below and
			// getOrderList both handle that.
			userId = MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(userId)) {
			Toast.makeText(getActivity(), "您还尚未登录", Toast.LENGTH_SHORT).show();
		}
		// Registered before the first request (onResume) and kept until onDestroy.
		startReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.new_fragment_order_list, null);
		loadingView = rootView.findViewById(R.id.loading_view);
		tvNoData = (TextView) rootView.findViewById(R.id.tv_no_data);
		initPullRefreshListView();
		// ArrayAdapter keeps this very list, so the receiver's clear and addAll show once
		// notifyDataSetChanged is called.
		adapter = new OrderAdapter(getSherlockActivity(), R.layout.new_fragment_order_search_item2, listBeans);
		mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page 1 again on every return, so changes made in the detail, pay or comment screens
		// show up.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		// Going back to page 1 drops any later pages already shown, because that reply clears
		// listBeans first.
		getOrderList(1);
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
		stopReceiver();
		super.onDestroy();
	}

	private void initPullRefreshListView() {
		mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(android.R.id.list);
		// BOTH enables a pull from the top, which reloads, and a pull from the bottom, which loads
		// the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with pageNo 2, a pull from the bottom asks for page 3; pageNo becomes 3
				// only if that reply has rows.
				if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView.getCurrentMode()) {
					getOrderList(pageNo + 1);
				} else {
					getOrderList(1);
				}
			}
		});
	}

	/** Asks for one page of the member's orders; the reply replaces (page 1) or extends the list. */
	private void getOrderList(final int page) {
		final Integer memberId;
		try {
			memberId = Integer.valueOf(userId);
		} catch (Exception e) {
			// Not logged in (or no numeric id): nothing to ask for.
			finishLoading();
			return;
		}
		// Set before the request goes out. The receiver reads it to choose replace or append, and
		// every newer request overwrites it.
		requestedPage = page;
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				Gson gson = new Gson();
				OrderManagerBean orderBean = new OrderManagerBean();
				orderBean.setMemberId(memberId);
				CommPacket inner = new CommPacket();
				// The inner packet holds the filter object as JSON plus the paging as strings. The
				// outer packet carries the inner one as JSON again, so the server gets a JSON
				// string inside a JSON string.
				inner.setSvcCont(gson.toJson(orderBean));
				inner.setPageSize(String.valueOf(pageSize));
				inner.setCurrentPage(String.valueOf(page));
				CommPacket outer = new CommPacket();
				outer.setSvcCont(gson.toJson(inner));
				NotificationService.getmXMPPManager().requestServerData(gson.toJson(outer), TagUtil.SEARCHORDERLISTVIEW);
			}

			@Override
			public void preProccessFailed(int failType) {
				// 101 shows the network-failure message and 102 the login-failure one. Any other
				// code shows nothing, but loading still ends.
				switch (failType) {
				case 101:
					Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				}
				finishLoading();
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	/**
	 * The null checks let this run before onCreateView or after the views are gone.
	 */
	private void finishLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		if (mPullToRefreshListView != null) {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	protected void startReceiver() {
		if (receiver == null) {
			try {
				IntentFilter localIntentFilter = new IntentFilter(TagUtil.SEARCHORDERLISTVIEW_BACK_ACTION);
				receiver = new MyReceiver();
				// The not-exported flag exists only from API 33; older platforms use the
				// two-argument call.
				if (Build.VERSION.SDK_INT >= 33) {
					getActivity().registerReceiver(receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					getActivity().registerReceiver(receiver, localIntentFilter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void stopReceiver() {
		if (receiver != null) {
			try {
				// A failure to unregister is only logged. The field is cleared anyway, so a later
				// startReceiver registers a fresh receiver.
				getActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			receiver = null;
		}
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!TagUtil.SEARCHORDERLISTVIEW_BACK_ACTION.equals(intent.getAction())) {
				return;
			}
			// Loading ends for every reply of this action, whatever its result code.
			finishLoading();
			try {
				String code = intent.getStringExtra("ResultCode");
				if ("1".equals(code)) {
					String responseString = intent.getStringExtra(TagUtil.SEARCHORDERLISTVIEW_BEAN);
					Gson gson = new Gson();
					// svcCont is itself JSON, so the list needs a second parse. A null packet or
					// an empty svcCont leaves model null, which is handled like an empty page.
					CommPacket commPacket = gson.fromJson(responseString, CommPacket.class);
					List<OrderManagerBean> model = null;
					if (commPacket != null && !TextUtils.isEmpty(commPacket.getSvcCont())) {
						model = gson.fromJson(commPacket.getSvcCont(), new TypeToken<List<OrderManagerBean>>() {
						}.getType());
					}
					// Uses the page of the most recent request, because the reply carries no page
					// number.
					int page = requestedPage;
					if (model != null && model.size() > 0) {
						// Rows came back: page 1 replaces the list, a later page appends and
						// pageNo moves to it. No rows on a later page: the list and pageNo stay,
						// so the next pull-up asks for the same page again. No rows on page 1: the
						// list empties and pageNo resets to 1.
						if (page <= 1) {
							listBeans.clear();
						}
						listBeans.addAll(model);
						pageNo = page;
						adapter.notifyDataSetChanged();
					} else if (page > 1) {
						Toast.makeText(context.getApplicationContext(), "已加载到底部", Toast.LENGTH_SHORT).show();
					} else {
						listBeans.clear();
						adapter.notifyDataSetChanged();
						pageNo = 1;
						Toast.makeText(context.getApplicationContext(), "您还没有订单，请选择商家选购商品", Toast.LENGTH_SHORT).show();
					}
					// After every successful reply, the empty-state text is shown or hidden to
					// match the list.
					tvNoData.setVisibility(listBeans.isEmpty() ? View.VISIBLE : View.GONE);
				} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
					Toast.makeText(context, R.string.server_response_code_error, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Status words of NewOrderDetailsActivity's detail reply. */
	static String statusText(String status) {
		// Unknown codes and null fall through to "", which leaves the row's status text blank.
		if ("6".equals(status)) {
			return "待接单";
		} else if ("2".equals(status)) {
			return "已支付";
		} else if ("7".equals(status)) {
			return "待签收";
		} else if ("17".equals(status)) {
			return "已签收";
		} else if ("3".equals(status) || "10".equals(status) || "18".equals(status)) {
			return "已完成";
		} else if ("4".equals(status)) {
			return "已取消";
		} else if ("11".equals(status)) {
			return "已拒收";
		} else if ("12".equals(status)) {
			return "已拒单";
		} else if ("13".equals(status)) {
			return "待退款";
		} else if ("14".equals(status)) {
			return "已退款";
		} else if ("15".equals(status)) {
			return "待支付";
		} else if ("16".equals(status)) {
			return "部分支付";
		}
		return "";
	}

	private static boolean isFinished(String status) {
		// Same codes as 已完成 in statusText; only rows with these codes can show a comment label.
		return "3".equals(status) || "10".equals(status) || "18".equals(status);
	}

	/** One row per order (layout new_fragment_order_search_item2). */
	public class OrderAdapter extends ArrayAdapter<OrderManagerBean> {
		private final LayoutInflater layoutInflater;
		private final int mResourceId;

		public OrderAdapter(Context context, int resourceId, List<OrderManagerBean> listBeans) {
			super(context, resourceId, listBeans);
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = resourceId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view is looked up and every value and listener is set
			// again; nothing from the previous order stays on the row.
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);
			}
			final OrderManagerBean bean = getItem(position);
			View rView = convertView.findViewById(R.id.root_layout);
			TextView orderSn = (TextView) convertView.findViewById(R.id.ture_order_number);
			TextView shopName = (TextView) convertView.findViewById(R.id.shopname);
			TextView payMoney = (TextView) convertView.findViewById(R.id.tv_pay_money);
			TextView shopNum = (TextView) convertView.findViewById(R.id.tv_shopnum);
			TextView orderTime = (TextView) convertView.findViewById(R.id.true_order_time);
			TextView peis = (TextView) convertView.findViewById(R.id.tv_peis);
			TextView peisong = (TextView) convertView.findViewById(R.id.peisong_a);
			TextView yuan = (TextView) convertView.findViewById(R.id.yuan);
			TextView evaluate = (TextView) convertView.findViewById(R.id.evaluate);
			TextView lookEvaluation = (TextView) convertView.findViewById(R.id.look_evaluation);
			TextView lookEvaluationF = (TextView) convertView.findViewById(R.id.look_evaluation_f);

			// Null strings show as empty and a null product count shows as 0, never as the text
			// "null".
			orderSn.setText(bean.getOrderSn() == null ? "" : bean.getOrderSn());
			shopName.setText(bean.getCompanyName() == null ? "" : bean.getCompanyName());
			payMoney.setText(MTool.doubleFormat("" + bean.getTotalAmount()));
			shopNum.setText(bean.getProductCount() == null ? "0" : "" + bean.getProductCount());
			orderTime.setText(bean.getCreateDate() == null ? "" : bean.getCreateDate());
			// Flow B delivers, so the delivery fee is part of the amount.
			peis.setVisibility(View.VISIBLE);
			peisong.setVisibility(View.VISIBLE);
			yuan.setVisibility(View.VISIBLE);
			peisong.setText(MTool.doubleFormat("" + bean.getShipment()));
			evaluate.setText(statusText(bean.getOrderStatus()));

			boolean finished = isFinished(bean.getOrderStatus());
			// Comment "0" shows 去评价 and "1" shows the other label. Any other value, or an order
			// that is not finished, hides both.
			lookEvaluation.setVisibility(finished && "0".equals(bean.getComment()) ? View.VISIBLE : View.GONE);
			lookEvaluationF.setVisibility(finished && "1".equals(bean.getComment()) ? View.VISIBLE : View.GONE);
			// Listeners are attached again on every call, so a recycled row opens the bean at its
			// current position.
			lookEvaluation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {// 去评价
					Intent intent = new Intent(getActivity(), NewAddCommentActivity.class);
					intent.putExtra("intent_obj_orderbean", bean);
					startActivity(intent);
				}
			});
			// A tap anywhere on the row opens the detail screen.
			rView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), NewOrderDetailsActivity.class);
					intent.putExtra("OrderManagerBean", bean);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
				}
			});
			return convertView;
		}
	}
}
