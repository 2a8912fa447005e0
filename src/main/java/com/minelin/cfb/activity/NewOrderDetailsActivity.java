/*
 * Shows one order's details and lets the user act on it according to the order's status. The order
 * comes in the launching intent. On every resume its id is sent as a detail query over the XMPP
 * service, and MyReceiver turns the broadcast reply into header, footer and item contents plus a
 * set of visible action buttons. Button clicks send status updates or a refund application, or
 * open the payment and comment screens, and a successful update reply closes this screen. Every
 * request shows the loading view, lets NotificationService.preProccess prepare the connection,
 * then sends a CommPacket whose reply arrives as the request name plus "_back_action".
 */
package com.minelin.cfb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.dto.RefundDto;
import cn.dorbebex.cy.bean.order.OrderItemBean;
import cn.dorbebex.cy.bean.order.OrderManagerBean;
import cn.dorbebex.cy.bean.order.ShippingBean;

import com.google.gson.Gson;
import com.minelin.cfb.R;
import com.minelin.cfb.adapter.NewOrderDetailsAdapter;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class NewOrderDetailsActivity extends BaseFlingRightActivity {
	
	private View loadingView;
	private ListView lv;
	private View headLayoutView = null;
	private View footLayoutView = null;
	private TextView tv_pay_money,get_person,order_mobile,order_address;
	private TextView order_money;
	private TextView cancel,sign,refuse,yuan,head_c,peisonfei;
	private TextView cash_settlement;//现金结算
	private TextView online_payment;//在线支付
	private TextView look_evaluation;//查看评价
	private TextView look_evaluation_f;//已评价
	private TextView tv_shopname,tv_psfs,order_status,tv_shopnum,peisong;
	/**
	 * Order passed in by the caller; its id drives the detail query and most status updates, and
	 * it is null-checked only in onCreate.
	 */
	OrderManagerBean intentOrderBean;
	private TextView yzm;
	
	/**
	 * Stays null until startReceiver registers it; the null check there keeps the receiver from
	 * being registered twice.
	 */
	private MyReceiver receiver=null;
	
	/**
	 * Latest order parsed from a detail reply; it is null until the first reply arrives, which is
	 * why the click handlers that use it check for null first.
	 */
	private OrderManagerBean bean;
	
	private NewOrderDetailsAdapter adapter;
	private TextView pay_now;
	private TextView refund;
	/**
	 * Value of "ChooseWhichOne" from the "sp" preferences. "A" or "B" selects the amount label,
	 * the delivery text, whether the shipping fee shows and which comment screen opens; any other
	 * value keeps the layout defaults.
	 */
	private String choose;
	String option_tag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setTitle("订单详情");
		setContentView(R.layout.new_my_order_details_list);
		startReceiver();
		
		SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
		String AorB = sp.getString("ChooseWhichOne", "");
		choose=AorB;
		
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LayoutInflater mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headLayoutView = mInflater.inflate(R.layout.new_order_details_top, null);
		footLayoutView = mInflater1.inflate(R.layout.new_order_detail_foot, null);
		bindViews();
		// Distribution codes 0 to 3 overwrite the delivery text that bindViews set from choose;
		// any other code keeps it. For example, choose "A" sets 到店自取, but distribution 3 replaces
		// it with 送货上门.
		intentOrderBean = (OrderManagerBean) getIntent().getSerializableExtra("OrderManagerBean");
		if(intentOrderBean != null && !TextUtils.isEmpty(String.valueOf(intentOrderBean.getId()))){
			if(String.valueOf(intentOrderBean.getDistribution()).equals("0")){
				tv_psfs.setText("快递");
			}else if(String.valueOf(intentOrderBean.getDistribution()).equals("1")){
				tv_psfs.setText("到店自取");
			}else if(String.valueOf(intentOrderBean.getDistribution()).equals("2")){
				tv_psfs.setText("物流配送");
			}else if(String.valueOf(intentOrderBean.getDistribution()).equals("3")){
				tv_psfs.setText("送货上门");
			}
			// Header and footer are added here, before the receiver ever calls setAdapter, and
			// with isSelectable false, so they scroll with the items but are not clickable rows.
			lv = (ListView) this.findViewById(R.id.details_listview1);
			lv.addHeaderView(headLayoutView, null, false);
			lv.addFooterView(footLayoutView, null, false);
			// Listeners are bound only when an order was passed in; otherwise the screen finishes
			// right away.
			bindListeners();
		}else{
			toastShort("暂无详情");
			  finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getOrderDetail();
	}
	
    /**
     * Looks views up in three places: the header, the footer and the activity layout. It then
     * applies choose, so it must run after both inflations and after choose is read.
     */
    private void bindViews(){
    	head_c=(TextView) headLayoutView.findViewById(R.id.head_c);
		order_status=(TextView) headLayoutView.findViewById(R.id.order_status);
		order_money=(TextView) headLayoutView.findViewById(R.id.order_money);
		get_person=(TextView) headLayoutView.findViewById(R.id.get_person);
		order_mobile=(TextView) headLayoutView.findViewById(R.id.order_mobile);
		order_address=(TextView) headLayoutView.findViewById(R.id.order_address);
		tv_shopname=(TextView) headLayoutView.findViewById(R.id.tv_shopname);
		
		tv_psfs=(TextView) footLayoutView.findViewById(R.id.tv_psfs);
		tv_shopnum=(TextView) footLayoutView.findViewById(R.id.tv_shopnum);
		peisong=(TextView) footLayoutView.findViewById(R.id.peisong);
		tv_pay_money=(TextView) footLayoutView.findViewById(R.id.tv_pay_money);
		peisonfei=(TextView) footLayoutView.findViewById(R.id.tv_peisongfei);
		yuan=(TextView) footLayoutView.findViewById(R.id.yuan);
		cancel=(TextView) this.findViewById(R.id.cancel);
		sign=(TextView) this.findViewById(R.id.sign);
		refuse=(TextView) this.findViewById(R.id.refuse);
		cash_settlement=(TextView) this.findViewById(R.id.cash_settlement);
		online_payment=(TextView) this.findViewById(R.id.online_payment);
		look_evaluation=(TextView) this.findViewById(R.id.look_evaluation);
		loadingView= this.findViewById(R.id.loading_view);
		pay_now=(TextView) this.findViewById(R.id.pay_now);
		refund=(TextView) this.findViewById(R.id.refund);
		look_evaluation_f=(TextView) this.findViewById(R.id.look_evaluation_f);
		yzm=(TextView) this.findViewById(R.id.tv_yzm);
		// With "A" the shipping fee row and its unit are hidden and the amount is labelled as the
		// order amount. With "B" they are shown and the label says the fee is included.
		if (choose.equals("A")) {
			head_c.setText("订单金额：");
			tv_psfs.setText("到店自取");
			peisong.setVisibility(View.GONE);
			peisonfei.setVisibility(View.GONE);
			yuan.setVisibility(View.GONE);
		}else if (choose.equals("B")) {
			head_c.setText("订单金额(含配送费)：");
			tv_psfs.setText("送货上门");
			peisong.setVisibility(View.VISIBLE);
			peisonfei.setVisibility(View.VISIBLE);
			yuan.setVisibility(View.VISIBLE);
		}
    }
    /**
     * Wires each action button to a request or a screen. Whether a button is reachable at all
     * depends on the visibility set by the detail reply.
     */
    private void bindListeners(){
    	// Applies for a refund using the order number (not the id) from the latest detail reply;
    	// it does nothing before that reply arrives.
    	refund.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bean!=null){
					//点击申请退款
					setApplyForRefund(bean.getOrderSn());
				}
				
			}
		});
    	// Opens payment with the latest order and finishes this screen, so the payment screen
    	// replaces it.
    	pay_now.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bean!=null){
					Intent intent = new Intent(NewOrderDetailsActivity.this,OrderPayActivity.class);
					intent.putExtra("OrderManagerBean",bean);
					startActivity(intent);
					finish();
				}
				
			}
		});
    	// Both branches ask for status "4", which the detail reply shows as 已取消. Status 6 goes
    	// through UpdateOrderStatus with the intent's id, status 15 goes through
    	// UpdateOrderStatusFlowA with the latest order's id, and any other status does nothing.
    	cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bean!=null&&bean.getOrderStatus().equals("6")){
					//发送取消订单请求
					updateOrderStatus(intentOrderBean.getId(), "4");}
				else if(bean!=null&&bean.getOrderStatus().equals("15")){
					setUpdateOrderStatusFlawA(bean.getId(), "4");
				}
			}
		});
    	// Status "17" is the one the detail reply shows as 已签收, with the settlement buttons.
    	sign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//发送已签收
				updateOrderStatus(intentOrderBean.getId(), "17");
			}
		});
    	// Status "11" is shown as 已拒收 by the detail reply.
    	refuse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//发送拒收
				updateOrderStatus(intentOrderBean.getId(), "11");
			}
		});
    	// Sends status "3" together with payment method "1" in a single UpdateOrderStatus request.
    	cash_settlement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//现金结算，订单完成
				updateOrderStatus1(intentOrderBean.getId(),"3","1");
			}
		});
    	// Unlike pay_now, this passes the order from the intent rather than the latest reply, and
    	// it plays a slide transition before finishing.
    	online_payment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewOrderDetailsActivity.this,OrderPayActivity.class);
				intent.putExtra("OrderManagerBean",intentOrderBean);
				startActivity(intent);
				NewOrderDetailsActivity.this.overridePendingTransition(
						R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
				finish();
			}
		});
    	
    	// "B" opens NewAddCommentActivity and "A" opens AddCommentActivity, both with the latest
    	// order. Any other choose value, or no reply yet, does nothing.
    	look_evaluation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if (bean!=null&&choose.equals("B")){
					Intent intent=new Intent(NewOrderDetailsActivity.this, NewAddCommentActivity.class);
					intent.putExtra("intent_obj_orderbean", bean);
					startActivity(intent);
				}else if (bean!=null&&choose.equals("A")) {
					Intent intent=new Intent(NewOrderDetailsActivity.this, AddCommentActivity.class);
					intent.putExtra("intent_obj_orderbean", bean);
					startActivity(intent);
				}
			}
		});
    }
    
    
    
	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		// Hides the soft keyboard using the header view's window token.
		MTool.closeKeyboard(this, this.headLayoutView.getWindowToken());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Unregisters the receiver registered in onCreate.
		stopReceiver();
		super.onDestroy();
	}
	
	/**
	 * 查询订单详情
	 */
	private void getOrderDetail() {
		// The service content is the bare order id as a string, not JSON as in the update
		// requests. Fail types 101 and 102 each show a message. Every failure hides the loading
		// view, and a successful query hides it in the receiver.
		this.loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				String odder_id=intentOrderBean.getId()+"";
				CommPacket commPacket = new CommPacket();
				commPacket.setSvcCont(odder_id+"");
				Gson gson = new Gson();
				NotificationService.getmXMPPManager().requestServerData(gson.toJson(commPacket),"QueryOrderDetils");
			}
			
			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(NewOrderDetailsActivity.this.getApplicationContext(), R.string.network_conn_failed,Toast.LENGTH_SHORT).show();
					
					break;
					
				case 102:
					Toast.makeText(NewOrderDetailsActivity.this.getApplicationContext(), R.string.xmpp_login_failed,Toast.LENGTH_SHORT).show();
					
					break;
				}
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
		};
		// requestType is set before the listener is handed to preProccess; every request in this
		// class uses 0.
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}
	
	/**
	 * 更新订单状态
	 */
	private void updateOrderStatus(final int Id,final String orderStatus) {
		
		// The payload is a JSON list holding one OrderManagerBean with only id and status set. For
		// example, cancelling order 42 sends a one-element list with id 42 and status "4". The
		// reply is handled by the UpdateOrderStatus block of MyReceiver.
		this.loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				
				CommPacket aCommPacket = new CommPacket();
				Gson gson = new Gson();
				
				List<OrderManagerBean> orderManagerBeans=new ArrayList<OrderManagerBean>();
				OrderManagerBean orderBean=new OrderManagerBean();
				orderBean.setId(Id);
				orderBean.setOrderStatus(orderStatus);
				orderManagerBeans.add(orderBean);
				aCommPacket.setSvcCont(gson.toJson(orderManagerBeans));
				
				NotificationService.getmXMPPManager().requestServerData(gson.toJson(aCommPacket), "UpdateOrderStatus");
				
			}
			
			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(NewOrderDetailsActivity.this, R.string.network_conn_failed,Toast.LENGTH_SHORT).show();
					break;
					
				case 102:
					Toast.makeText(NewOrderDetailsActivity.this, R.string.xmpp_login_failed,Toast.LENGTH_SHORT).show();
					break;
				}
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}
	
	/**
	 * 申请退款
	 */
	private void setApplyForRefund(final String order_no) {
		// The payload is a RefundDto carrying only the order number; the reply comes back as the
		// ApplyForRefund action.
		this.loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(NewOrderDetailsActivity.this, R.string.network_conn_failed,Toast.LENGTH_SHORT).show();
					break;
					
				case 102:
					Toast.makeText(NewOrderDetailsActivity.this, R.string.xmpp_login_failed,Toast.LENGTH_SHORT).show();
					break;
				}
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
			
			@Override
			public void preProccessDone() {
				CommPacket commPacket = new CommPacket();
				RefundDto dto=new RefundDto();
				dto.setOrderNo(order_no);
				Gson gson = new Gson();
				commPacket.setSvcCont(gson.toJson(dto));
				NotificationService.getmXMPPManager().requestServerData(gson.toJson(commPacket), "ApplyForRefund");
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(NewOrderDetailsActivity.this, mPreProccessListener);
	}
	
	/**
	 * 更新订单状态并指定支付方式
	 */
	private void updateOrderStatus1(final int Id,final String orderStatus,final String paymentMethod) {
		
		// Same payload as updateOrderStatus plus a payment method, sent under the same request
		// name, so the same receiver block handles its reply.
		this.loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				
				CommPacket aCommPacket = new CommPacket();
				Gson gson = new Gson();
				OrderManagerBean orderBean=new OrderManagerBean();
				List<OrderManagerBean> orderItemList=new ArrayList<OrderManagerBean>();
				orderBean.setId(Id);
				orderBean.setOrderStatus(orderStatus);
				orderBean.setPaymentMethod(paymentMethod);
				orderItemList.add(orderBean);
				aCommPacket.setSvcCont(gson.toJson(orderItemList));
				
				NotificationService.getmXMPPManager().requestServerData(gson.toJson(aCommPacket), "UpdateOrderStatus");
				
			}
			
			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(NewOrderDetailsActivity.this, R.string.network_conn_failed,Toast.LENGTH_SHORT).show();
					break;
					
				case 102:
					Toast.makeText(NewOrderDetailsActivity.this, R.string.xmpp_login_failed,Toast.LENGTH_SHORT).show();
					break;
				}
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}
	
	/**
	 * 更新订单状态（流程A）
	 */
	private void setUpdateOrderStatusFlawA(final int Id,final String orderStatus) {
		
		// Same payload as updateOrderStatus, but sent as UpdateOrderStatusFlowA, which has its own
		// reply action and receiver block.
		this.loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				
				CommPacket aCommPacket = new CommPacket();
				Gson gson = new Gson();
				OrderManagerBean orderBean=new OrderManagerBean();
				List<OrderManagerBean> orderItemList=new ArrayList<OrderManagerBean>();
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
					Toast.makeText(NewOrderDetailsActivity.this, R.string.network_conn_failed,Toast.LENGTH_SHORT).show();
					break;
					
				case 102:
					Toast.makeText(NewOrderDetailsActivity.this, R.string.xmpp_login_failed,Toast.LENGTH_SHORT).show();
					break;
				}
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}
	
	protected void startReceiver() {
		// Listens for the replies to all four request names used here. On API 33 and above it is
		// registered as not exported, so only broadcasts from this app reach it. A registration
		// error is only printed.
		if (this.receiver == null) {
			try {
				IntentFilter localIntentFilter = new IntentFilter("com.minelin.cfb.QueryOrderDetils_back_action");
				localIntentFilter.addAction("com.minelin.cfb.UpdateOrderStatus_back_action");
				localIntentFilter.addAction("com.minelin.cfb.ApplyForRefund_back_action");
				localIntentFilter.addAction("com.minelin.cfb.UpdateOrderStatusFlowA_back_action");
				receiver = new MyReceiver();
				if (Build.VERSION.SDK_INT >= 33) {
					this.registerReceiver(this.receiver,
							localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					this.registerReceiver(this.receiver,
							localIntentFilter);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void stopReceiver() {
		// An unregister error is only printed.
		if (this.receiver != null) {
			try {
				this.unregisterReceiver(this.receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Dispatches on the intent action. Each block first hides the loading view and then reads
	 * "ResultCode" plus a "<name>_bean" extra holding a CommPacket JSON string. The whole body
	 * sits in one try, so a parse or view error stops at that point and leaves the screen partly
	 * updated.
	 */
	public class MyReceiver extends BroadcastReceiver {

		
		@Override
		public void onReceive(Context arg0, Intent intent) {
			Gson gson = new Gson();
			try {
				// ResultCode "1" with isSuccess "1" shows success and closes the screen. Any other
				// ResultCode shows a failure toast. ResultCode "1" with another isSuccess, or
				// empty data, shows nothing.
				if ("com.minelin.cfb.ApplyForRefund_back_action".equals(intent.getAction())) {
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);

					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						String data = intent.getStringExtra("ApplyForRefund_bean");
						if(!TextUtils.isEmpty(data)){
							CommPacket commPacket = new Gson().fromJson(data, CommPacket.class);
							if (commPacket.getIsSuccess().equals("1")){
								Toast.makeText(NewOrderDetailsActivity.this,"操作成功",Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					}
					else{
						Toast.makeText(NewOrderDetailsActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					}
				
				}
				

				// The CommPacket's svcCont holds the order JSON. It replaces bean, sets the status
				// label and the action buttons, and then fills the header, footer and item list.
				if ("com.minelin.cfb.QueryOrderDetils_back_action".equals(intent.getAction())) {
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						
						String data = intent.getStringExtra("QueryOrderDetils_bean");
						CommPacket commPacket = new Gson().fromJson(data, CommPacket.class);
						bean = new Gson().fromJson(commPacket.getSvcCont(), OrderManagerBean.class);
						// Status 6 leaves only cancel visible.
						if ("6".equals(bean.getOrderStatus())) {
							order_status.setText("待接单");
							cancel.setVisibility(View.VISIBLE);
							sign.setVisibility(View.GONE);
							refuse.setVisibility(View.GONE);
							cash_settlement.setVisibility(View.GONE);
							online_payment.setVisibility(View.GONE);
							look_evaluation.setVisibility(View.GONE);
							pay_now.setVisibility(View.GONE);
							refund.setVisibility(View.GONE);
							look_evaluation_f.setVisibility(View.GONE);
							yzm.setVisibility(View.GONE);
						} else if ("7".equals(bean.getOrderStatus())) {
							order_status.setText("待签收");
							cancel.setVisibility(View.GONE);
							sign.setVisibility(View.VISIBLE);
							refuse.setVisibility(View.VISIBLE);
							cash_settlement.setVisibility(View.GONE);
							online_payment.setVisibility(View.GONE);
							look_evaluation.setVisibility(View.GONE);
							pay_now.setVisibility(View.GONE);
							refund.setVisibility(View.GONE);
							look_evaluation_f.setVisibility(View.GONE);
							yzm.setVisibility(View.GONE);
						} else if ("17".equals(bean.getOrderStatus())) {
							order_status.setText("已签收");
							cancel.setVisibility(View.GONE);
							cash_settlement.setVisibility(View.VISIBLE);
							online_payment.setVisibility(View.VISIBLE);
							sign.setVisibility(View.GONE);
							refuse.setVisibility(View.GONE);
							look_evaluation.setVisibility(View.GONE);
							pay_now.setVisibility(View.GONE);
							refund.setVisibility(View.GONE);
							look_evaluation_f.setVisibility(View.GONE);
							yzm.setVisibility(View.GONE);
						} else if ("3".equals(bean.getOrderStatus())) {//已完成
							order_status.setText("已完成");
							if("0".equals(bean.getComment())){
								look_evaluation.setVisibility(View.VISIBLE);
								look_evaluation_f.setVisibility(View.GONE);
							}else if ("1".equals(bean.getComment())) {
								look_evaluation.setVisibility(View.GONE);
								look_evaluation_f.setVisibility(View.VISIBLE);
							}
							cancel.setVisibility(View.GONE);
							sign.setVisibility(View.GONE);
							refuse.setVisibility(View.GONE);
							cash_settlement.setVisibility(View.GONE);
							online_payment.setVisibility(View.GONE);
							pay_now.setVisibility(View.GONE);
							refund.setVisibility(View.GONE);
							yzm.setVisibility(View.GONE);
						}else if ("4".equals(bean.getOrderStatus())) {
							order_status.setText("已取消");
							cancel.setVisibility(View.GONE);
							sign.setVisibility(View.GONE);
							refuse.setVisibility(View.GONE);
							cash_settlement.setVisibility(View.GONE);
							online_payment.setVisibility(View.GONE);
							look_evaluation.setVisibility(View.GONE);
							pay_now.setVisibility(View.GONE);
							refund.setVisibility(View.GONE);
							look_evaluation_f.setVisibility(View.GONE);
							yzm.setVisibility(View.GONE);
						}else if ("11".equals(bean.getOrderStatus())) {
							order_status.setText("已拒收");
							cancel.setVisibility(View.GONE);
							sign.setVisibility(View.GONE);
							refuse.setVisibility(View.GONE);
							cash_settlement.setVisibility(View.GONE);
							online_payment.setVisibility(View.GONE);
							look_evaluation.setVisibility(View.GONE);
							pay_now.setVisibility(View.GONE);
							refund.setVisibility(View.GONE);
							look_evaluation_f.setVisibility(View.GONE);
							yzm.setVisibility(View.GONE);
						}else if ("12".equals(bean.getOrderStatus())) {
							order_status.setText("已拒单");
							cancel.setVisibility(View.GONE);
							sign.setVisibility(View.GONE);
							refuse.setVisibility(View.GONE);
							cash_settlement.setVisibility(View.GONE);
							online_payment.setVisibility(View.GONE);
							look_evaluation.setVisibility(View.GONE);
							pay_now.setVisibility(View.GONE);
							refund.setVisibility(View.GONE);
							look_evaluation_f.setVisibility(View.GONE);
							yzm.setVisibility(View.GONE);
						} else if ("15".equals(bean.getOrderStatus())) {
							order_status.setText("待支付");
							sign.setVisibility(View.GONE);
							refuse.setVisibility(View.GONE);
							cash_settlement.setVisibility(View.GONE);
							online_payment.setVisibility(View.GONE);
							look_evaluation.setVisibility(View.GONE);
							pay_now.setVisibility(View.VISIBLE);
							cancel.setVisibility(View.VISIBLE);
							refund.setVisibility(View.GONE);
							look_evaluation_f.setVisibility(View.GONE);
							yzm.setVisibility(View.GONE);
						}else if ("18".equals(bean.getOrderStatus())) {
							order_status.setText("已完成");
							sign.setVisibility(View.GONE);
							refuse.setVisibility(View.GONE);
							cash_settlement.setVisibility(View.GONE);
							online_payment.setVisibility(View.GONE);
							if("0".equals(bean.getComment())){
								look_evaluation.setVisibility(View.VISIBLE);
								look_evaluation_f.setVisibility(View.GONE);
							}else if ("1".equals(bean.getComment())) {
								look_evaluation.setVisibility(View.GONE);
								look_evaluation_f.setVisibility(View.VISIBLE);
							}
							pay_now.setVisibility(View.GONE);
							cancel.setVisibility(View.GONE);
							refund.setVisibility(View.GONE);
							yzm.setVisibility(View.GONE);
						}else if ("16".equals(bean.getOrderStatus())) {
							order_status.setText("部分支付");
							sign.setVisibility(View.GONE);
							refuse.setVisibility(View.GONE);
							cash_settlement.setVisibility(View.GONE);
							online_payment.setVisibility(View.GONE);
							look_evaluation.setVisibility(View.GONE);
							pay_now.setVisibility(View.VISIBLE);
							cancel.setVisibility(View.GONE);
							refund.setVisibility(View.GONE);
							look_evaluation_f.setVisibility(View.GONE);
							yzm.setVisibility(View.GONE);
						}else if ("13".equals(bean.getOrderStatus())) {
							order_status.setText("待退款");
							cancel.setVisibility(View.GONE);
							sign.setVisibility(View.GONE);
							refuse.setVisibility(View.GONE);
							cash_settlement.setVisibility(View.GONE);
							online_payment.setVisibility(View.GONE);
							look_evaluation.setVisibility(View.GONE);
							pay_now.setVisibility(View.GONE);
							refund.setVisibility(View.GONE);
							look_evaluation_f.setVisibility(View.GONE);
							yzm.setVisibility(View.GONE);
						}
						else if ("14".equals(bean.getOrderStatus())) {
							order_status.setText("已退款");
							cancel.setVisibility(View.GONE);
							sign.setVisibility(View.GONE);
							refuse.setVisibility(View.GONE);
							cash_settlement.setVisibility(View.GONE);
							online_payment.setVisibility(View.GONE);
							look_evaluation.setVisibility(View.GONE);
							pay_now.setVisibility(View.GONE);
							refund.setVisibility(View.GONE);
							look_evaluation_f.setVisibility(View.GONE);
							yzm.setVisibility(View.GONE);
						}else if ("2".equals(bean.getOrderStatus())) {// 已支付: the list's 已付款 tab offers the refund too
							// Only refund is touched here; every other button keeps whatever
							// visibility the layout or an earlier reply gave it.
							order_status.setText("已支付");
							refund.setVisibility(View.VISIBLE);
						}else if ("10".equals(bean.getOrderStatus())) {	
							order_status.setText("已完成");
							sign.setVisibility(View.GONE);
							refuse.setVisibility(View.GONE);
							cash_settlement.setVisibility(View.GONE);
							online_payment.setVisibility(View.GONE);
							pay_now.setVisibility(View.GONE);
							cancel.setVisibility(View.GONE);
							refund.setVisibility(View.GONE);
							yzm.setVisibility(View.GONE);
							
							if("0".equals(bean.getComment())){
								look_evaluation.setVisibility(View.VISIBLE);
								look_evaluation_f.setVisibility(View.GONE);
							}else if ("1".equals(bean.getComment())) {
								look_evaluation.setVisibility(View.GONE);
								look_evaluation_f.setVisibility(View.VISIBLE);
							}
						}
					
						// The verification code is shown whenever the code is present.
						if(bean.getVerificationCode() != null){
							yzm.setVisibility(View.VISIBLE);
							yzm.setText("验证码："+bean.getVerificationCode());
						}
						
						List<OrderItemBean> model=bean.getOrderItemList();
						Log.e("aaa", data);
						// Order amount and paid amount both show totalAmount; the shipping fee
						// comes from getShipment.
						order_money.setText("￥"+MTool.doubleFormat(""+bean.getTotalAmount()));
						ShippingBean shippingBean=new ShippingBean();
						shippingBean=bean.getShipping();
						
						tv_pay_money.setText("￥"+MTool.doubleFormat(""+bean.getTotalAmount()));
						tv_shopnum.setText(""+bean.getProductCount());
						peisong.setText(MTool.doubleFormat(""+bean.getShipment()));
						tv_shopname.setText(bean.getCompanyName());
						// With no shipping info, the consignee, phone and address keep their
						// previous text.
						if (shippingBean!=null) {
							get_person.setText("收货人："+shippingBean.getConsignee());
							order_mobile.setText(shippingBean.getPhone());
							order_address.setText(shippingBean.getArea()+shippingBean.getAddress());
						}
						
						if (model!=null&&model.size()>0) {
							// For businessId "2", each item price is divided by 10 in place before
							// display. For example, a price of 250 becomes 25.0. bean is replaced
							// on every reply, so this division runs once per reply.
							if (String.valueOf(bean.getBusinessId()).equals("2")) {
								for (int i = 0; i <model.size(); i++) {
									double price=Double.valueOf(""+model.get(i).getPrice())/10;
									Log.e("pppp", ""+price);
									model.get(i).setPrice(BigDecimal.valueOf(price));
								}
							}
							adapter = new NewOrderDetailsAdapter(NewOrderDetailsActivity.this,model);
							lv.setAdapter(adapter);
						} else {
							// A new adapter is built on every reply; an empty list clears items
							// shown by an earlier reply.
							adapter = new NewOrderDetailsAdapter(NewOrderDetailsActivity.this,new ArrayList<OrderItemBean>());
							lv.setAdapter(adapter);
						}
						
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null)
							loadingView.setVisibility(View.GONE);
						Toast.makeText(NewOrderDetailsActivity.this.getApplicationContext(), getString(R.string.server_response_code_error),Toast.LENGTH_SHORT).show();
					} 
				}
				// Handles replies to both updateOrderStatus and updateOrderStatus1. isSuccess "1"
				// toasts and closes the screen; otherwise the user is asked to retry. A ResultCode
				// other than "1" shows nothing.
				if ("com.minelin.cfb.UpdateOrderStatus_back_action".equals(intent.getAction())) {
					loadingView.setVisibility(View.GONE);
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						String data = intent.getStringExtra("UpdateOrderStatus_bean");
						Log.e("aaaaaa", data);
						if(!TextUtils.isEmpty(data)){
							CommPacket commPacket = gson.fromJson(data, CommPacket.class);
							if("1".equals(commPacket.getIsSuccess())){
								Toast.makeText(NewOrderDetailsActivity.this,"请求成功",Toast.LENGTH_SHORT).show();
								finish();
							}else{
								Toast.makeText(NewOrderDetailsActivity.this,"操作失败，请稍后再试",Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				
				
				
				// Handles updateOrderStatusFlowA's reply the same way as the UpdateOrderStatus
				// block.
				if ("com.minelin.cfb.UpdateOrderStatusFlowA_back_action".equals(intent.getAction())) {
					loadingView.setVisibility(View.GONE);
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						String data = intent.getStringExtra("UpdateOrderStatusFlowA_bean");
						if(!TextUtils.isEmpty(data)){
							CommPacket commPacket = gson.fromJson(data, CommPacket.class);
							if("1".equals(commPacket.getIsSuccess())){
								Toast.makeText(NewOrderDetailsActivity.this,"请求成功",Toast.LENGTH_SHORT).show();
								finish();
							}else{
								Toast.makeText(NewOrderDetailsActivity.this,"操作失败，请稍后再试",Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				
				
				
			} catch (Exception e) {
				// Any exception from any block ends here and is only printed.
				e.printStackTrace();
			}
		}

	}

}
