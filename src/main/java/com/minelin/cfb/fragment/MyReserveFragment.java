/*
 * Shows the logged-in member's reservations in a list and lets the member pay for them, mark a
 * service as done, add a comment or read why a reservation was refused. Every server call hands a
 * PreProccessListener to NotificationService.preProccess, and once preprocessing succeeds that
 * listener sends a JSON CommPacket through the XMPP manager. Replies come back as broadcasts that
 * MyReceiver handles: a query reply builds a new SampleAdapter, an update reply starts a fresh
 * query, and a payment-link reply opens PayNewWebActivity. The receiver is registered in
 * onActivityCreated before the first query from onResume and is unregistered in onDestroy.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.dto.ReservationRecordDTO;
import cn.dorbebex.cy.bean.entity.ReservationRecord;
import cn.dorbebex.cy.bean.order.PaymentParamsBean;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.activity.PayNewWebActivity;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.math.BigDecimal;
import java.util.List;

/** 
 * 
 * 预约
 */
public class MyReserveFragment extends SherlockFragment{
	
	/**
	 * Looked up in init; it gets an adapter only when a query reply contains at least one record.
	 */
	private ListView list;
	private View rootView;
	public static final String tag = MyReserveFragment.class.getSimpleName();
	/**
	 * Hidden when a query or update reply arrives, and shown again just before the payment page is
	 * opened.
	 */
	private View loading;
	/**
	 * Replaced by a new SampleAdapter on each non-empty query reply.
	 */
	private SampleAdapter adapter = null;
	List<ReservationRecord> reservationRecord = null;
	/**
	 * Stays null until startReceiver runs, and the null check there stops the receiver from being
	 * registered twice.
	 */
	private MyReceiver receiver = null;
	/**
	 * Each request method and onReceive assign a new instance. bindData1 and bindData2 read this
	 * field before the request method they feed assigns it, so they depend on an earlier
	 * assignment, such as the one made by the query that runs from onResume.
	 */
	private Gson gson;
	
	/**
	 * Set together with sn1 when a pay confirmation is accepted, and read when the payment-link
	 * reply arrives. The payment page therefore gets the price and trade number of the last item
	 * confirmed.
	 */
	BigDecimal pay_price = null;
	String sn1 = null;
	/**
	 * Made visible when a successful query returns an empty or null list.
	 */
	private TextView tv_no_data;

	public void onCreate(LayoutInflater inflater, Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		Log.i(tag, "onCreate...");
	}
	
	/**
	 * Sends the given packet as an UpdateReservationRecord request after preprocessing succeeds.
	 * Failure type 101 shows a network toast, 102 shows an XMPP-login toast, and any other code
	 * shows nothing.
	 */
	private void sendNewReserver(final String requestServerData) {
		gson = new Gson();
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().requestServerData(
						requestServerData, "UpdateReservationRecord");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(MyReserveFragment.this.getSherlockActivity().getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(MyReserveFragment.this.getSherlockActivity().getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};
		// Every request in this fragment sets the same value before it hands the listener to
		// preProccess.
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(), mPreProccessListener);
	}
	
	/**
	 * Runs each time the fragment comes to the front, including the first time, because onResume
	 * follows onActivityCreated, so the receiver is already registered when the query reply
	 * arrives.
	 */
	@Override
	public void onResume() {
		if (reservationRecord!=null) {
			reservationRecord.clear();
		}
		
		if(adapter !=null){
			adapter.notifyDataSetChanged();
		}
		queryReservationRecordbymember();
		super.onResume();
	}

	
	/**
	 * Works the same way as sendNewReserver and uses the same UpdateReservationRecord action, so
	 * comment replies and service-done replies go through the same broadcast branch.
	 */
	private void sendComments(final String requestServerData) {
		gson = new Gson();
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().requestServerData(
						requestServerData, "UpdateReservationRecord");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(MyReserveFragment.this.getSherlockActivity().getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(MyReserveFragment.this.getSherlockActivity().getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(), mPreProccessListener);
	}
	
	
	
	/**
	 * Sends an empty payload, so the request does not say which item is being paid. That item is
	 * carried in pay_price and sn1 until the reply arrives.
	 */
	private void GetPaymentLink() {
		gson = new Gson();
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().requestServerData(
						"", "GetPaymentLink");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(MyReserveFragment.this.getSherlockActivity().getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(MyReserveFragment.this.getSherlockActivity().getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(), mPreProccessListener);
	}
	
	
	/**
	 * Builds an update that sets state "5", which the adapter shows as a completed reservation.
	 * The record is serialized to JSON and placed in svcCont, and then the whole packet is
	 * serialized again.
	 */
	private String bindData1(Long id,Long Product_id) {
		CommPacket commPacket = new CommPacket();
		ReservationRecord reservation = new ReservationRecord();
		reservation.setState("5");
		reservation.setId(id);
		reservation.setProduct_id(Product_id);
		reservation.setMember_id(Long.valueOf(MyApplication.getInstance()
				.getCacheBean().getLoginResult().getMemberResult().getUserId()));
		commPacket.setSvcCont(gson.toJson(reservation));
		return gson.toJson(commPacket);
	}
	
	/**
	 * Builds the same kind of packet as bindData1, but it sets the comment text and leaves the
	 * state unset.
	 */
	private String bindData2(Long id,Long ProductId,String object) {
		CommPacket commPacket = new CommPacket();
		ReservationRecord reservation = new ReservationRecord();
		reservation.setId(id);
		reservation.setProduct_id(ProductId);
		reservation.setComments(object);
		reservation.setMember_id(Long.valueOf(MyApplication.getInstance()
				.getCacheBean().getLoginResult().getMemberResult().getUserId()));
		commPacket.setSvcCont(gson.toJson(reservation));
		return gson.toJson(commPacket);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.i(tag, "onCreateView");
		this.setHasOptionsMenu(false);
		getSherlockActivity().setTitle("我的预约");
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);

		// Inflated without a parent, so the layout's root layout parameters are not resolved
		// against the container.
		rootView = inflater.inflate(R.layout.reservation_list, null);
		return rootView;
	}

	/**
	 * Registers the receiver before init looks up the views. getView only returns the inflated
	 * root after onCreateView has finished.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(tag, "onActivityCreated");
		startReceiver();
		init();
		
	}

	SampleAdapter eAdapter;

	private void init() {		
		list = (ListView) getView().findViewById(R.id.list);
		loading = getView().findViewById(R.id.loading);
		tv_no_data=(TextView) rootView.findViewById(R.id.tv_no_data);
	}
	
	/**
	 * Holds the views of one row. It is stored as the row's tag so that a recycled row can skip
	 * the findViewById calls.
	 */
	private class ViewHolder {
		public Button btn_txpl;
		public Button bt_reason;
		public Button btn_fwwc;
		public Button btn_pay;
		public TextView order_status;
		public TextView textView4;
		public TextView yy_time;
		public TextView service_price;
		public TextView textView3;
		public TextView textView2;
		public TextView service_name;
		public TextView shop_name;
	}
	
	/**
	 * Reads rows from its own objects list instead of from ArrayAdapter's internal storage.
	 * getCount and getItem are overridden to match that list.
	 */
	public class SampleAdapter extends ArrayAdapter<ReservationRecord> {
		private LayoutInflater layoutInflater;
		private int mResourceId;
		List<ReservationRecord> objects = null;

		public SampleAdapter(Context context, int textViewResourceId,	List<ReservationRecord> objects) {
			// The super constructor receives no list, so ArrayAdapter's own storage stays empty
			// and has no effect on what the rows show.
			super(context, textViewResourceId);
			this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mResourceId = textViewResourceId;
			this.objects = objects;
		}

		@Override
		public int getCount() {
			return objects.size();
		}
		@Override
		public ReservationRecord getItem(int position) {
			return objects.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(mResourceId, null);
				holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
				holder.service_name = (TextView) convertView.findViewById(R.id.service_name);
				holder.textView2 = (TextView) convertView.findViewById(R.id.textView2);
				holder.textView3 = (TextView) convertView.findViewById(R.id.textView3);
				holder.service_price = (TextView) convertView.findViewById(R.id.service_price);
				holder.yy_time = (TextView) convertView.findViewById(R.id.yy_time);
				holder.textView4 = (TextView) convertView.findViewById(R.id.textView4);
				holder.order_status = (TextView) convertView.findViewById(R.id.order_status);
				holder.btn_pay = (Button) convertView.findViewById(R.id.btn_pay);
				holder.btn_fwwc = (Button) convertView.findViewById(R.id.btn_fwwc);
				holder.btn_txpl = (Button) convertView.findViewById(R.id.btn_txpl);
				holder.bt_reason = (Button) convertView.findViewById(R.id.bt_reason);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// If the item is null, the row keeps whatever a recycled view last showed, or the
			// plain layout if the view is new.
			if (objects.get(position)!=null) {
				holder.shop_name.setText(objects.get(position).getCompanyName());
				holder.service_name.setText(objects.get(position).getProductName());
				// Type "1" gets product labels and type "2" gets service labels. Any other type
				// keeps the labels the row already had.
				if ("1".equals(objects.get(position).getType())) {
					holder.textView2.setText("商品名称:");
					holder.textView3.setText("商品单价:");
				}else if("2".equals(objects.get(position).getType())){
					holder.textView2.setText("服务名称:");
					holder.textView3.setText("服务单价:");
				}
				holder.service_price.setText("￥ "+MTool.doubleFormat22(objects.get(position).getNumPrice().toString()));
				// Both views are made visible first because the last branch below may have hidden
				// them when the row was bound to another item.
				holder.yy_time.setVisibility(View.VISIBLE);
				holder.textView4.setVisibility(View.VISIBLE);
				// Each of the first three branches writes the date, a space and then the time.
				// Only when both the date and the time are empty are the time label and its value
				// hidden.
				if (!TextUtils.isEmpty(objects.get(position).getShopTime())&&TextUtils.isEmpty(objects.get(position).getShopDate())) {
					holder.yy_time.setText(objects.get(position).getShopDate()+" "+objects.get(position).getShopTime());
				}else if (!TextUtils.isEmpty(objects.get(position).getShopDate())&&TextUtils.isEmpty(objects.get(position).getShopTime())) {
					holder.yy_time.setText(objects.get(position).getShopDate()+" "+objects.get(position).getShopTime());
				}else if (!TextUtils.isEmpty(objects.get(position).getShopDate())&&!TextUtils.isEmpty(objects.get(position).getShopTime())) {
					holder.yy_time.setText(objects.get(position).getShopDate()+" "+objects.get(position).getShopTime());
				}else if(TextUtils.isEmpty(objects.get(position).getShopDate())&&TextUtils.isEmpty(objects.get(position).getShopTime())){
					holder.yy_time.setVisibility(View.GONE);
					holder.textView4.setVisibility(View.GONE);
				}
				// State 1 means waiting, 2 means accepted (pay and service-done buttons shown), 3
				// means timed out, 4 means refused (reason button shown), and 5 (completed) and 7
				// (paid online) show the comment button only while the record has no comment. Any
				// other state leaves the buttons as the recycled row had them.
				if ("1".equals(objects.get(position).getState())) {
					holder.order_status.setText("等待商家接单");
					holder.bt_reason.setVisibility(View.GONE);
					holder.btn_pay.setVisibility(View.GONE);
					holder.btn_fwwc.setVisibility(View.GONE);
					holder.btn_txpl.setVisibility(View.GONE);
				} else if ("2".equals(objects.get(position).getState())) {
					holder.order_status.setText("商家已接受订单");
					holder.bt_reason.setVisibility(View.GONE);
					holder.btn_txpl.setVisibility(View.GONE);
					holder.btn_pay.setVisibility(View.VISIBLE);
					holder.btn_fwwc.setVisibility(View.VISIBLE);
				} else if ("3".equals(objects.get(position).getState())) {
					holder.order_status.setText("已超时订单");
					holder.bt_reason.setVisibility(View.GONE);
					holder.btn_pay.setVisibility(View.GONE);
					holder.btn_fwwc.setVisibility(View.GONE);
					holder.btn_txpl.setVisibility(View.GONE);
				} else if ("4".equals(objects.get(position).getState())) {
					holder.order_status.setText("已拒绝订单");
					holder.btn_pay.setVisibility(View.GONE);
					holder.btn_fwwc.setVisibility(View.GONE);
					holder.btn_txpl.setVisibility(View.GONE);
					holder.bt_reason.setVisibility(View.VISIBLE);
				} else if ("5".equals(objects.get(position).getState())) {
					holder.order_status.setText("预约订单已完成");
					holder.bt_reason.setVisibility(View.GONE);
					holder.btn_txpl.setVisibility(View.VISIBLE);
					holder.btn_pay.setVisibility(View.GONE);
					holder.btn_fwwc.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(objects.get(position).getComments())) {
						holder.btn_txpl.setVisibility(View.GONE);
					}
				} else if ("7".equals(objects.get(position).getState())) {
					holder.order_status.setText("已在线支付，订单已完成");
					holder.bt_reason.setVisibility(View.GONE);
					holder.btn_pay.setVisibility(View.GONE);
					holder.btn_fwwc.setVisibility(View.GONE);
					holder.btn_txpl.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(objects.get(position).getComments())) {
						holder.btn_txpl.setVisibility(View.GONE);
					}
				}
				
				// Listeners are set again on every bind so that each one captures the position the
				// row shows now.
				holder.bt_reason.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						
						// A missing or blank reason is replaced by a placeholder in the record
						// itself, so the dialog always has text to show.
						if (objects.get(position).getMsg() == null || TextUtils.isEmpty(objects.get(position).getMsg().trim())) {
							objects.get(position).setMsg("   无原因  ");
						}
						MTool.showChangeCountAlertDialog3(getSherlockActivity(),  "拒单原因： "+objects.get(position).getMsg(),new RespCallback() {
							@Override
							public void onFinished(Object object) {
							}
						});
					}
				});
				
				// The trimmed text from the dialog is sent through bindData2 and sendComments. A
				// successful reply starts a new query, which hides the button because the record
				// then has a comment.
				holder.btn_txpl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						MTool.showEdittextDialog2(getSherlockActivity(),"填写评论",	"请输入评论",new RespCallback() {
									@Override
									public void onFinished(Object object) {
										try {
											if (object.toString().trim() != null) {
												sendComments(bindData2(
														objects.get(position).getId(),objects.get(position).getProduct_id(),object.toString().trim()));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					}
				});
				
				// Confirming stores this item's price and trade number before the link request is
				// sent, because the reply handler reads them from those fields.
				holder.btn_pay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MTool.showAlertDialog(getSherlockActivity(), "温馨提示",	"确认支付？", 
								new RespCallback() {
							@Override
							public void onFinished(Object object) {
									pay_price = objects.get(position).getNumPrice();
									sn1 = objects.get(position).getTradeNo();
									
									GetPaymentLink();
							}
						});
					}
				});
				
				// Sends the state-5 update right away, without a confirmation dialog.
				holder.btn_fwwc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendNewReserver(bindData1(objects.get(position).getId(),objects.get(position).getProduct_id()));
					}
				});
				
			}
			// The tag is set after binding, for new views and recycled views alike.
			convertView.setTag(holder);
			return convertView;
		}
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Unregisters the receiver before the fragment is torn down so that no more replies reach
		// its views.
		stopReceiver();
		super.onDestroy();
	}
	
	/**
	 * Asks for the member's reservations using a ReservationRecordDTO that holds the cached user
	 * id. The reply arrives as QUERYRESERVATIONRECORDBYMEMBER_BACK_ACTION.
	 */
	private void queryReservationRecordbymember() {
		gson = new Gson();
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
					CommPacket commPacket = new CommPacket();
					ReservationRecordDTO rrd = new ReservationRecordDTO();
					rrd.setMemberId(MyApplication.getInstance()
							.getCacheBean().getLoginResult().getMemberResult()
							.getUserId());
					commPacket.setSvcCont(gson.toJson(rrd));
					String jsonString = new Gson().toJson(commPacket);
					NotificationService.getmXMPPManager().requestServerData(
							jsonString,
							"QueryReservationRecordbymember");

			}

			@Override
			public void preProccessFailed(int failType) {
				// An exception thrown while showing the toast is printed and not passed on.
				try {
					switch (failType) {
					case 101:
						Toast.makeText(getSherlockActivity(),R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
						break;
					case 102:
						Toast.makeText(getSherlockActivity(),R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(), mPreProccessListener);
	}

	
	/**
	 * Listens for the query, update and payment-link reply actions. On Android 13 and later the
	 * receiver is registered as not exported. On earlier versions, senders must hold
	 * TagUtil.REPLY_BROADCAST_PERMISSION.
	 */
	protected void startReceiver() {
		if (receiver == null) {
			try {
				IntentFilter localIntentFilter = new IntentFilter(
						"com.minelin.cfb.QUERYRESERVATIONRECORDBYMEMBER_BACK_ACTION");
				localIntentFilter.addAction("com.minelin.cfb.UPDATERESERVATIONRECORD_BACK_ACTION"); 
				localIntentFilter.addAction("com.minelin.cfb.GetPaymentLink_back_action"); 
				
				receiver = new MyReceiver();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					getSherlockActivity().registerReceiver(receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					getSherlockActivity().registerReceiver(receiver, localIntentFilter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void stopReceiver() {
		if (receiver != null) {
			try {
				// An error such as the receiver already being unregistered is printed and not
				// passed on.
				getSherlockActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks a branch by the intent action. Each branch acts only when ResultCode is "1", and the
	 * query and update branches also need the packet's isSuccess to be "1".
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			gson = new Gson();
			try {
				String code = intent.getStringExtra("ResultCode");
				if ("com.minelin.cfb.QUERYRESERVATIONRECORDBYMEMBER_BACK_ACTION".equals(intent.getAction())) {
						// Hidden before the result code is checked, so it also disappears when the
						// query fails.
						if (loading!=null) loading.setVisibility(View.GONE);
						if ("1".equals(code)) {
							Gson gson = new Gson();
							String data = intent.getStringExtra("QUERYRESERVATIONRECORDBYMEMBER_RESPONSE_MODEL");
							if (!TextUtils.isEmpty(data)) {
								CommPacket commPacket = gson.fromJson(data, CommPacket.class);
								if ("1".equals(commPacket.getIsSuccess())) {
									List<ReservationRecord> listReservationRecord = gson.fromJson(commPacket.getSvcCont(),new TypeToken<List<ReservationRecord>>() {}.getType());
									// A non-empty list replaces the whole adapter. An empty or
									// null list only shows the no-data text.
									if (listReservationRecord !=null && listReservationRecord.size()>0) {
										adapter = new SampleAdapter(getSherlockActivity(), R.layout.reservation_item, listReservationRecord);
										list.setAdapter(adapter);
									}else{
										tv_no_data.setVisibility(View.VISIBLE);	
									}
								}
							}
						}
					}
				
					if (intent.getAction().equals("com.minelin.cfb.UPDATERESERVATIONRECORD_BACK_ACTION")) {
						  if (loading!=null) loading.setVisibility(View.GONE);
						  if("1".equals(code)){
							 CommPacket res = gson.fromJson(intent.getStringExtra("UPDATERESERVATIONRECORD_RESPONSE_MODEL"), CommPacket.class);
							  if ("1".equals(res.getIsSuccess())) {
										// Runs the query again so the changed row is redrawn with
										// its new state or comment, then shows a success toast.
										queryReservationRecordbymember();
										Toast.makeText(getActivity().getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
							  }
						  }
					}
					
					if (intent.getAction().equals("com.minelin.cfb.GetPaymentLink_back_action")) {
						// If ResultCode is missing, code is null, so this equals call throws and
						// the outer catch prints the error.
						if (code.equals("1")) {
							if (intent.getStringExtra("GetPaymentLink_bean")!=null) {
								
								String responseString = intent.getStringExtra("GetPaymentLink_bean");
								CommPacket mPacket = new Gson().fromJson(responseString,CommPacket.class);
								if (mPacket!=null) {
									if (mPacket.getIsSuccess().equals("1")) {
										if (!TextUtils.isEmpty(mPacket.getSvcCont())) {
											if (loading != null) loading.setVisibility(View.VISIBLE);
											
											PaymentParamsBean ppBean = new Gson().fromJson(mPacket.getSvcCont(),
													PaymentParamsBean.class);
											
											String sn = sn1;
											// Built by string concatenation of the BigDecimal. For
											// example, 12.50 becomes "12.50", and a null price
											// becomes "null".
											String free = pay_price + "";
											String url = ppBean.getUrl();

											// Passes the URL from the payment parameters, the
											// stored trade number as "ddbh" and the price string
											// as "intentPrice".
											Intent it = new Intent(getSherlockActivity(), PayNewWebActivity.class);
											it.putExtra("url", url);
											it.putExtra("ddbh", sn);
											it.putExtra("intentPrice", free);
											startActivity(it);
											
										}
									}
								}
							}
							
						}
					}
				
			} catch (Exception e) {
				// Any error in parsing or handling is printed, and the broadcast is then ignored.
				e.printStackTrace();
			}
		}
	}
}
