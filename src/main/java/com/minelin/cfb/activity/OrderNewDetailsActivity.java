/*
 * Shows one order that the launching intent passes as JSON in the "orderBean" extra. It fills the
 * list header from that order and shows or hides the bottom buttons according to the order,
 * payment and shipping status and the distribution value. It then asks the server for the order's
 * items. Requests go out through NotificationService's XMPP manager only after preProccess reports
 * it is ready. Replies come back as broadcasts to the inner receiver, which fills the item list or
 * applies a status update. A successful update sets a flag so that back and home finish with a
 * result code.
 */
package com.minelin.cfb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.entity.Order;
import cn.dorbebex.cy.bean.entity.OrderItem;

import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.adapter.OrderNewDetailsAdapter;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.util.List;

/**
 * The log tag used in startReceiver comes from the tag field of BaseFlingRightActivity.
 */
public class OrderNewDetailsActivity extends BaseFlingRightActivity {

	private LinearLayout ll_wuliu, ll_wuliugs, ll_shuliang, ll_bottom,
			ll_yanzhengma;
	private Button bt_shangjiadianhua, OM_order_btn_phonenumber,
			btn_accept_order, btn_refused_order;
	private TextView tv_wuliu, tv_ddh, tv_zongjiner, tv_dianhua,
			tv_xiadanshijian, tv_shangjiadianhua, tv_shouhuodizhi, tv_xiadanren,
			tv_wuliugs, tv_quhuofangshi, tv_yanzhengma, tv_shuliang;

	private ListView lv;
	private OrderNewDetailsAdapter OndAdapter;
	/**
	 * Inflated with a null parent in onCreate and added to the list in init, so every header view
	 * except ll_bottom and the two order buttons is looked up inside it rather than in the content
	 * view.
	 */
	private View headLayoutView = null;
	Gson gson;
	View loading_view;

	String Str;
	/**
	 * Parsed from the intent in initDate and replaced by the server's copy after a successful
	 * UpdOrder reply; the click handlers and request builders all read it.
	 */
	public Order order;
	/**
	 * Set once in initDate and not refreshed when order is replaced, so the accept and refuse
	 * handlers test the status the screen was opened with.
	 */
	String status;
	/**
	 * Becomes true after an UpdOrder reply reports success; back and home then call setResult with
	 * code 2457 and an empty intent before finishing.
	 */
	private boolean change = false;

	/**
	 * Stays null until startReceiver registers it; the null check there keeps a second call from
	 * registering another instance.
	 */
	private OrderNewDeatilBroadcastReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("订单详情");
		setContentView(R.layout.order_new_details);
		headLayoutView = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.order_new_details_header, null);
		// The receiver is registered before bind sends the first request, so a FindOrdersItem
		// reply that arrives quickly still has a listener.
		startReceiver();
		bind();
	}

	/**
	 * Order matters: init creates gson and finds the views, initDate needs both, and
	 * executeGetOrderDetails needs the id of the parsed order.
	 */
	private void bind() {
		init();
		initListener();
		initDate();
		executeGetOrderDetails();
	}

	private void init() {
		gson = new Gson();
		lv = (ListView) findViewById(R.id.ll1);
		// The header is added as not selectable, so taps on it are not reported as list item
		// clicks. It is added before the receiver ever calls setAdapter.
		lv.addHeaderView(headLayoutView, null, false);
		tv_ddh = (TextView) headLayoutView.findViewById(R.id.tv_ddh);
		tv_zongjiner = (TextView) headLayoutView.findViewById(R.id.tv_zongjiner);
		tv_dianhua = (TextView) headLayoutView.findViewById(R.id.tv_dianhua);
		tv_xiadanshijian = (TextView) headLayoutView.findViewById(R.id.tv_xiadanshijian);
		tv_shangjiadianhua = (TextView) headLayoutView.findViewById(R.id.tv_shangjiadianhua);
		tv_shouhuodizhi = (TextView) headLayoutView.findViewById(R.id.tv_shouhuodizhi);
		tv_xiadanren = (TextView) headLayoutView.findViewById(R.id.tv_xiadanren);
		tv_quhuofangshi = (TextView) headLayoutView.findViewById(R.id.tv_quhuofangshi);
		tv_yanzhengma = (TextView) headLayoutView.findViewById(R.id.tv_yanzhengma);
		tv_wuliu = (TextView) headLayoutView.findViewById(R.id.tv_wuliu);
		tv_wuliugs = (TextView) headLayoutView.findViewById(R.id.tv_wuliugs);
		bt_shangjiadianhua = (Button) headLayoutView.findViewById(R.id.bt_shangjiadianhua);
		OM_order_btn_phonenumber = (Button) headLayoutView.findViewById(R.id.OM_order_btn_phonenumber);

		btn_accept_order = (Button) findViewById(R.id.btn_accept_order);
		btn_refused_order = (Button) findViewById(R.id.btn_refused_order);
		ll_wuliu = (LinearLayout) headLayoutView.findViewById(R.id.ll_wuliu);
		ll_wuliugs = (LinearLayout) headLayoutView.findViewById(R.id.ll_wuliugs);
		ll_shuliang = (LinearLayout) headLayoutView.findViewById(R.id.ll_shuliang);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ll_yanzhengma = (LinearLayout) headLayoutView.findViewById(R.id.ll_yanzhengma);
		loading_view = (View) this.findViewById(R.id.loading_view);
	}

	/**
	 * Example: order status "2", payment "2", shipping "2" and distribution "1" show the accept
	 * button as pick-up confirmation, hide the refuse button and show the verification row. The
	 * later blocks can still change these rows.
	 */
	private void initDate() {
		Str = this.getIntent().getStringExtra("orderBean");
		// The intent must carry orderBean; Gson returns null for a null string, and the next line
		// would then fail.
		order = gson.fromJson(Str, Order.class);
		status = order.getOrder_status();
		if ("2".equals(status) && "2".equals(order.getPayment_status())
				&& "2".equals(order.getShipping_status())) {
			ll_bottom.setVisibility(View.VISIBLE);
			btn_accept_order.setVisibility(View.VISIBLE);
			if ("0".equals(order.getDistribution())) {
				ll_wuliu.setVisibility(View.VISIBLE);
				btn_accept_order.setText("确认收货");
				btn_refused_order.setVisibility(View.VISIBLE);
				btn_refused_order.setText("延期收货 ");
				ll_yanzhengma.setVisibility(View.GONE);
			} else if ("1".equals(order.getDistribution())) {
				ll_wuliu.setVisibility(View.GONE);
				btn_accept_order.setText("确认取货");
				btn_refused_order.setVisibility(View.GONE);
				ll_yanzhengma.setVisibility(View.VISIBLE);
			}
		} else if ("5".equals(status)) {
			ll_bottom.setVisibility(View.VISIBLE);
			btn_accept_order.setVisibility(View.VISIBLE);
			btn_accept_order.setText("确认收货");
			btn_refused_order.setVisibility(View.GONE);
			ll_wuliu.setVisibility(View.VISIBLE);
			ll_yanzhengma.setVisibility(View.GONE);
		} else if ("1".equals(status)) {
			ll_bottom.setVisibility(View.GONE);
			ll_wuliu.setVisibility(View.GONE);
			ll_yanzhengma.setVisibility(View.GONE);
		} else {
			ll_bottom.setVisibility(View.GONE);
			ll_wuliu.setVisibility(View.VISIBLE);
			ll_yanzhengma.setVisibility(View.GONE);
		}
		// Both tests must hold to hide the row, so only a null number hides it; an empty string
		// still shows the label with nothing after it.
		if (TextUtils.isEmpty(order.getLongistics_num())
				&& order.getLongistics_num() == null) {
			ll_wuliu.setVisibility(View.GONE);
		} else {
			tv_wuliu.setText("物流单号 :" + order.getLongistics_num());
		}

		if (!TextUtils.isEmpty(order.getViplogistics_id())) {
			ll_wuliugs.setVisibility(View.VISIBLE);
			tv_wuliugs.setText("物流公司 :" + order.getShipping_method_name());
		} else {
			ll_wuliugs.setVisibility(View.GONE);
		}

		// Runs after the status block and overrides its ll_yanzhengma choice: for pick-up orders
		// the row is shown only when a verification code exists.
		if ("0".equals(order.getDistribution())) {
			ll_yanzhengma.setVisibility(View.GONE);
		} else if ("1".equals(order.getDistribution())) {
			if (!TextUtils.isEmpty(order.getVerification_code())) {
				ll_yanzhengma.setVisibility(View.VISIBLE);
				tv_yanzhengma.setText(order.getVerification_code());
			} else {
				ll_yanzhengma.setVisibility(View.GONE);
			}
		}

		// Pick-up orders always hide the logistics row, overriding both earlier blocks.
		if ("0".equals(order.getDistribution())) {
			tv_quhuofangshi.setText("物流配送");
		} else if ("1".equals(order.getDistribution())) {
			tv_quhuofangshi.setText("到店自取");
			ll_wuliu.setVisibility(View.GONE);
		}
		// When freight is present it is formatted by MTool.doubleFormat and appended after the
		// total; when it is empty or null, only the total is shown.
		if (TextUtils.isEmpty(order.getFreight())) {
			tv_zongjiner.setText(order.getTotal_amount());
		} else {
			tv_zongjiner.setText(order.getTotal_amount() + "(运费： ￥"
					+ MTool.doubleFormat(order.getFreight()) + ")");
		}
		tv_ddh.setText(order.getSn());
		tv_xiadanshijian.setText(order.getCreate_date());
		tv_shangjiadianhua.setText(order.getCpphone());
		tv_xiadanren.setText(order.getConsignee());
		tv_dianhua.setText(order.getPhone());
		tv_yanzhengma.setText(order.getVerification_code());
		tv_shouhuodizhi.setText(order.getAddress());
	}

	private void initListener() {
		// Both phone buttons place the call only inside the RespCallback passed to
		// MTool.showAlertDialog, and they toast when the order has no number.
		OM_order_btn_phonenumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MTool.showAlertDialog(OrderNewDetailsActivity.this, "温馨提示",
						"确定要联系买家吗？", new RespCallback() {

							@Override
							public void onFinished(Object object) {
								if (order != null
										&& !TextUtils.isEmpty(order.getPhone())) {
									MTool.callPhoneNumber(
											OrderNewDetailsActivity.this,
											order.getPhone());
								} else {
									toastShort("暂无商家电话");
								}
							}
						});

			}
		});
		bt_shangjiadianhua.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MTool.showAlertDialog(OrderNewDetailsActivity.this, "温馨提示",
						"确定要联系商家吗？", new RespCallback() {

					@Override
					public void onFinished(Object object) {
						if (order != null
								&& !TextUtils.isEmpty(order.getCpphone())) {
							MTool.callPhoneNumber(
									OrderNewDetailsActivity.this,
									order.getCpphone());
						} else {
							toastShort("暂无商家电话");
						}
					}
				});

			}
		});

		btn_accept_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status "2" or "5" with payment and shipping both "2" sends order status "4"; any
				// other combination does nothing.
				if ("2".equals(status) && "2".equals(order.getPayment_status())
						&& "2".equals(order.getShipping_status())) {
					executeUpdateOrderDetails("4");

				} else if ("5".equals(status)
						&& "2".equals(order.getPayment_status())
						&& "2".equals(order.getShipping_status())) {
					executeUpdateOrderDetails("4");
				}
			}
		});

		btn_refused_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("2".equals(status) & "2".equals(order.getPayment_status())
						&& "2".equals(order.getShipping_status())) {
					// The refuse button is hidden as soon as the request is started, before a
					// reply arrives, and it stays hidden whatever the reply says.
					executeUpdateOrderDetails("100");
					btn_refused_order.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Shows the loading view and defers the request until preProccess calls preProccessDone. The
	 * packet's svcCont is an Order JSON holding only the id. The FindOrdersItem reply broadcast
	 * hides the loading view.
	 */
	private void executeGetOrderDetails() {
		loading_view.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				CommPacket commPacket = new CommPacket();
				Order od = new Order();
				od.setId(order.getId());
				String odReq = gson.toJson(od);
				commPacket.setSvcCont(odReq);
				String req = gson.toJson(commPacket);
				NotificationService.getmXMPPManager().requestServerData(req,
						"FindOrdersItem");
			}

			@Override
			public void preProccessFailed(int failType) {
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(OrderNewDetailsActivity.this,
				mPreProccessListener);

	}

	/**
	 * The parameter shadows the status field, so the packet carries the requested status rather
	 * than the order's current one.
	 */
	private void executeUpdateOrderDetails(final String status) {
		loading_view.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				// The shared gson field is replaced here. The update sends only the id, the parent
				// id and the requested status.
				gson = new Gson();
				CommPacket commPacket = new CommPacket();
				Order od = new Order();
				od.setId(order.getId());
				od.setOrder_parent_id(order.getOrder_parent_id());
				od.setOrder_status(status);
				String reqs = gson.toJson(od);
				commPacket.setSvcCont(reqs);
				String req = gson.toJson(commPacket);
				NotificationService.getmXMPPManager().requestServerData(req,
						"UpdOrder");

			}

			@Override
			public void preProccessFailed(int failType) {
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(OrderNewDetailsActivity.this,
				mPreProccessListener);
	}

	private void startReceiver() {
		String TAG = this.tag;
		Log.v(TAG, "startReceiver");
		if (receiver == null) {
			Log.v(TAG, "receiver null");
			// 服务器返回值处理广播
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter
					.addAction("com.minelin.cfb.FINDORDERSITEM_BACK_ACTION");// 根据订单号查询子商品信息
			localIntentFilter.addAction("com.minelin.cfb.UPDORDER_BACK_ACTION");// 更改订单状态

			receiver = new OrderNewDeatilBroadcastReceiver();
			registerReceiver(receiver, localIntentFilter);
		}
	}

	private void stopReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopReceiver();
	}

	/**
	 * One receiver handles both reply actions, and each action hides the loading view whatever its
	 * result. Every broadcast must carry ResultCode, because it is compared without a null check.
	 */
	public class OrderNewDeatilBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Gson gson = new Gson();
			String code = intent.getStringExtra("ResultCode");
			// 根据订单号查询子商品信息
			if (intent.getAction().equals("com.minelin.cfb.FINDORDERSITEM_BACK_ACTION")) {
				loading_view.setVisibility(View.GONE);
				if (code.equals("1")) {
					String responseString = intent
							.getStringExtra("FINDORDERSITEM_BEAN");
					CommPacket commPacket = gson.fromJson(responseString,
							CommPacket.class);
					if (commPacket != null
							&& "1".equals(commPacket.getIsSuccess())) {
						// svcCont is itself a JSON string and is parsed a second time into the
						// item list. A null or empty list leaves the current adapter, if any, in
						// place.
						List<OrderItem> model = gson.fromJson(
								commPacket.getSvcCont(),
								new TypeToken<List<OrderItem>>() {
								}.getType());
						if (model != null && model.size() != 0) {
							OndAdapter = new OrderNewDetailsAdapter(
									OrderNewDetailsActivity.this, model);
							lv.setAdapter(OndAdapter);
						}

					}
				}
			}
			// 更改订单状态
			if (intent.getAction().equals("com.minelin.cfb.UPDORDER_BACK_ACTION")) {
				loading_view.setVisibility(View.GONE);
				if (code.equals("1")) {
					String responseString = intent
							.getStringExtra("UPDORDER_BEAN");
					CommPacket commPacket = gson.fromJson(responseString,
							CommPacket.class);
					// On success, order becomes the server's copy: status "4" hides the whole
					// bottom bar, and "5" hides only the refuse button.
					if ("1".equals(commPacket.getIsSuccess())) {
						change = true;
						order = gson.fromJson(commPacket.getSvcCont(),
								Order.class);
						// 购方收货
						if ("4".equals(order.getOrder_status())) {
							ll_bottom.setVisibility(View.GONE);
						} else if ("5".equals(order.getOrder_status())) {
							btn_refused_order.setVisibility(View.GONE);
						}
						Toast.makeText(OrderNewDetailsActivity.this,
								"操作成功", Toast.LENGTH_SHORT).show();
					}
				} else {
					// This toast is shown only for update replies; a find reply with a ResultCode
					// other than "1" shows nothing.
					Toast.makeText(OrderNewDetailsActivity.this,
							"未能链接到服务，请重新启动程序", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 重写返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Only the first back key event is handled here, with repeat count 0, and it is consumed
		// by returning true; repeats and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Log.e("----------back----------", "back-----------------------------");
			if (change) {
				Intent it = new Intent();
				this.setResult(2457, it);
				finish();
			} else {
				finish();
			}
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * 点击ActionBar中返回箭头的操作
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the same way as back, but the method still returns the superclass's
		// result, because the return is outside the switch.
		switch (item.getItemId()) {
		case android.R.id.home:
			Log.e("----------home----------", "home-----------------------------");
			if (change) {
				Intent it = new Intent();
				this.setResult(2457, it);
				finish();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
