/*
 * Shows an order's total and amount due, lets the user offset part of it with stored-value coins
 * through CZBPayActivity, and submits a payment order over the connection kept by
 * NotificationService. Requests go out as JSON CommPacket strings through requestServerData, and
 * the replies arrive as broadcasts that MyReceiver handles. For that reason the receiver is
 * registered in onCreate before the first balance request and unregistered in onDestroy. The
 * fields pay_flag, paymoney and yfje are shared between the CZBPayActivity result and the confirm
 * button. Once coins are applied, pay_flag becomes "0" and the reduced paymoney is sent instead of
 * the order total. A successful CreatePaymentOrder reply opens PayWebActivity with the returned
 * url and closes this screen.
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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CompanyBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.coupon.ParamsBean;
import cn.dorbebex.cy.bean.dto.AccountBean;
import cn.dorbebex.cy.bean.dto.AccountCashDTO;
import cn.dorbebex.cy.bean.dto.MerchantBean;
import cn.dorbebex.cy.bean.order.OrderManagerBean;
import cn.dorbebex.cy.bean.order.OrderPaymentBean;
import cn.dorbebex.cy.bean.order.PaymentParamsBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderPayActivity extends BaseFlingRightActivity {
	public static final String tag = OrderPayActivity.class.getSimpleName();
	/**
	 * Cleared in onPause and set again in onResume. The balance reply is dropped while it is
	 * false, so a reply that arrives while the screen is paused leaves the views unchanged.
	 */
	private boolean isContinue = true;

	private View load_layout;
	private MerchantBean model;
	private Gson gson;
	private CompanyBean companyBean;
	private Button new_btn_balance;
	private LinearLayout zfb_ay, czb_pay;
	private CheckBox iv_zfbtu;
	private TextView tv_zong, tv_ying, tv_money, tv_czbye;
	/**
	 * zjje holds the order total and yfje the amount still due, both as strings. pay_flag is "1"
	 * until coins have been applied and "0" afterwards, and it decides what CreatePaymentOrder is
	 * given. chuzhibiString holds the formatted coin balance.
	 */
	private String zjje, yfje, czb, pay_flag = "1", chuzhibiString;
	OrderManagerBean orderbean;
	/**
	 * Sent as the codes list of every payment request; nothing in this class adds to it.
	 */
	private List<String> strList;
	/**
	 * The amount due as a double. It starts equal to the order total and is replaced by the
	 * intentPrice returned from CZBPayActivity.
	 */
	private double paymoney;
	private MyReceiver receiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay);
		// Registered before getAccountBalance runs, so the GetMemberAccountInfo reply already has
		// a receiver when it arrives.
		startReceiver();
		getSupportActionBar().setTitle("支付订单");
		gson = new Gson();
		companyBean = new CompanyBean();
		strList = new ArrayList<String>();
		// The intent must carry the OrderManagerBean extra, because the lines below call
		// getTotalAmount on it.
		orderbean = (OrderManagerBean) getIntent().getSerializableExtra(
				"OrderManagerBean");
		pay_flag = "1";
		zjje = String.valueOf(orderbean.getTotalAmount());
		yfje = String.valueOf(orderbean.getTotalAmount());
		czb = "储值币：0（抵消0元）";
		// The total goes through a string before it becomes a double; for example, a total of
		// 12.50 gives zjje "12.50" and paymoney 12.5.
		paymoney = Double.valueOf(zjje);
		bindViews();
		bindListener();
		getAccountBalance();
	}

	private void bindViews() {
		load_layout = findViewById(R.id.loading_view);
		czb_pay = (LinearLayout) findViewById(R.id.czb_pay);
		zfb_ay = (LinearLayout) findViewById(R.id.zfb_ay);
		tv_czbye = (TextView) findViewById(R.id.tv_czbye);
		new_btn_balance = (Button) findViewById(R.id.new_btn_balance);
		tv_zong = (TextView) findViewById(R.id.tv_zong);
		tv_ying = (TextView) findViewById(R.id.tv_ying);
		tv_money = (TextView) findViewById(R.id.tv_money);
		iv_zfbtu = (CheckBox) findViewById(R.id.iv_zfbtu);
		tv_zong.setText("总计金额：￥" + MTool.doubleFormat(zjje));
		tv_ying.setText(czb);
		tv_money.setText("应付金额：" + paymoney + "元");
		// For an order whose status is "16", the stored-value coin row is disabled, so the coin
		// screen can't be opened from here.
		if ("16".equals(orderbean.getOrderStatus())) {
			czb_pay.setEnabled(false);
		}
	}

	private void bindListener() {
		zfb_ay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iv_zfbtu.isChecked()) {

				}

			}
		});
		new_btn_balance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox is the only payment-method choice. If it is unchecked, no dialog
				// appears and a toast asks the user to pick a method.
				if (iv_zfbtu.isChecked()) {
					MTool.showAlertDialog(OrderPayActivity.this, "温馨提示",
							"确认支付？", new RespCallback() {
								@Override
								public void onFinished(Object object) {

									if ("1".equals(pay_flag)) {// 储值币未使用
										// With no coins applied, the order's BigDecimal total is
										// sent as it is, keeping its exact scale.
										BigDecimal pay_price = orderbean
												.getTotalAmount();
										CreatePaymentOrder(pay_price);
									} else if ("0".equals(pay_flag)) {// 储值币已使用
										// After coins are applied, the remaining amount is rebuilt
										// from the double paymoney. When it is exactly 0, price is
										// sent as null, and Gson skips null fields by default, so
										// the amount is left out of the JSON.
										BigDecimal fee = null;
										if (paymoney != 0) {
											fee = BigDecimal.valueOf(paymoney);
										}
										CreatePaymentOrder(fee);
									}
								}
							});
				} else {
					Toast.makeText(OrderPayActivity.this, "请选择支付方式",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		czb_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 跳转储值币支付界面
				 */
				Intent intent = new Intent(OrderPayActivity.this,
						CZBPayActivity.class);
				intent.putExtra("OrderManagerBean", orderbean);
				// The request code 100813 is matched in onActivityResult to read the coin result
				// back.
				startActivityForResult(intent, 100813);
				OrderPayActivity.this.overridePendingTransition(
						R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the coin screen changes state; any other result leaves the
		// full total due.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100813) {
				Log.e("qwe", "qwe");
				// Setting pay_flag to "0" and disabling the coin row means coins can be applied
				// only once, and from then on the confirm button sends paymoney. The bundle must
				// contain intentPrice, the new amount due, and czbje, the coins used; for example,
				// intentPrice "7.5" shows 7.5 as the amount due.
				pay_flag = "0";
				czb_pay.setEnabled(false);
				Bundle bundle2 = data.getBundleExtra("bundle");
				String zfdje = bundle2.getString("intentPrice");
				String czbje = bundle2.getString("czbje");
				Log.e("qqq", zfdje);
				czb = "储值币：" + czbje + "(抵消" + czbje + "元)";
				yfje = zfdje;
				paymoney = Double.valueOf(zfdje);
				tv_zong.setText("总计金额：￥" + zjje);
				tv_ying.setText(czb);
				tv_money.setText("应付金额：" + paymoney + "元");
			}
		}
	}

	/**
	 * 创建支付订单
	 * 
	 * @param price
	 *            需要支付的金额
	 */
	private void CreatePaymentOrder(final BigDecimal price) {
		// Requires a logged-in session. Otherwise only the un_login toast is shown and nothing is
		// sent.
		if (MyApplication.getInstance().isLoginSuccess()) {
			// NotificationService.preProccess calls preProccessDone once the connection is ready,
			// or calls preProccessFailed with a code: 101 and 102 each show a toast, and other
			// codes are ignored.
			PreProccessListener mPreProccessListener = new PreProccessListener() {
				@Override
				public void preProccessDone() {
					try {
						CommPacket mpCommPacket = new CommPacket();
						List<OrderPaymentBean> paymentBeanlist = new ArrayList<OrderPaymentBean>();
						OrderPaymentBean paymentBean = new OrderPaymentBean();
						ParamsBean<OrderPaymentBean> pBean = new ParamsBean<OrderPaymentBean>();
						// A single payment entry for this order carries the amount. An exception
						// while building or sending the request is only printed, so the user sees
						// no message.
						paymentBean.setAmountPaid(price);
						paymentBean.setOrderId(orderbean.getId());
						paymentBean.setOrderSn(orderbean.getOrderSn());
						paymentBeanlist.add(paymentBean);
						pBean.setCodes(strList);
						pBean.setPaymentList(paymentBeanlist);
						// The TypeToken keeps the generic ParamsBean<OrderPaymentBean> type for
						// Gson. The result is stored as svcCont inside a CommPacket and the packet
						// is serialized again, so the payload travels as a JSON string inside
						// JSON.
						String svcCont = new Gson()
								.toJson(pBean,
										new TypeToken<ParamsBean<OrderPaymentBean>>() {
										}.getType());
						mpCommPacket.setSvcCont(svcCont);
						String jsonString = new Gson().toJson(mpCommPacket);
						// MyReceiver listens for CreatePaymentOrder_back_action and handles the
						// result of this request.
						NotificationService.getmXMPPManager()
								.requestServerData(jsonString,
										"CreatePaymentOrder");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void preProccessFailed(int failType) {
					switch (failType) {
					case 101:
						Toast.makeText(OrderPayActivity.this,
								R.string.network_conn_failed, Toast.LENGTH_SHORT)
								.show();
						break;
					case 102:
						Toast.makeText(OrderPayActivity.this,
								R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
								.show();
						break;

					default:
						break;
					}
				}
			};
			mPreProccessListener.requestType = 0;
			NotificationService.preProccess(OrderPayActivity.this,
					mPreProccessListener);
		} else {
			Toast.makeText(this, getString(R.string.un_login),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取储值账户余额
	 */
	private void getAccountBalance() {
		if (MyApplication.getInstance().isLoginSuccess()) {
			PreProccessListener mPreProccessListener = new PreProccessListener() {
				@Override
				public void preProccessDone() {
					try {
						CommPacket mpCommPacket = new CommPacket();
						AccountCashDTO accountBean = new AccountCashDTO();
						// The account id sent is the logged-in member's user id, read from the
						// cached login result.
						accountBean.setAccountCashId(MyApplication
								.getInstance().getCacheBean().getLoginResult()
								.getMemberResult().getUserId());
						String svcCont = new Gson().toJson(accountBean);
						mpCommPacket.setSvcCont(svcCont);
						String jsonString = new Gson().toJson(mpCommPacket);
						// MyReceiver handles the GetMemberAccountInfo_back_action reply, which
						// updates the balance text or marks the account locked.
						NotificationService.getmXMPPManager()
								.requestServerData(jsonString,
										"GetMemberAccountInfo");

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void preProccessFailed(int failType) {
					switch (failType) {
					case 101:
						Toast.makeText(OrderPayActivity.this,
								R.string.network_conn_failed, Toast.LENGTH_SHORT)
								.show();
						break;
					case 102:
						Toast.makeText(OrderPayActivity.this,
								R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
								.show();
						break;

					default:
						break;
					}
				}
			};
			mPreProccessListener.requestType = 0;
			NotificationService.preProccess(OrderPayActivity.this,
					mPreProccessListener);
		} else {
			Toast.makeText(this, getString(R.string.un_login),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		// The balance is requested again on every resume, so it refreshes after returning from the
		// coin screen; together with the call in onCreate, the first launch sends two requests.
		getAccountBalance();
		if (load_layout != null) {
			// Hides the loading view that MyReceiver shows before it opens PayWebActivity.
			load_layout.setVisibility(View.GONE);
		}
		isContinue = true;
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		isContinue = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy...");
		stopReceiver();
		super.onDestroy();
	}

	protected void startReceiver() {
		// The null check stops a second call from registering a second receiver.
		if (receiver == null) {
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter
					.addAction("com.minelin.cfb.GetMemberAccountInfo_back_action");
			localIntentFilter
					.addAction("com.minelin.cfb.CreatePaymentOrder_back_action");
			localIntentFilter
					.addAction("com.minelin.cfb.AccountPay_back_action");
			receiver = new MyReceiver();
			// From API 33 the receiver is registered as not exported, so only broadcasts from
			// inside the app reach it. Older versions require the app's signature permission.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(receiver, localIntentFilter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, localIntentFilter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
			}
		}
	}

	protected void stopReceiver() {
		// Any exception from unregisterReceiver is printed and ignored.
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the reply broadcasts. Every exception, such as one raised when the ResultCode extra
	 * is missing, is caught and printed, so a malformed broadcast does not crash the activity.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Gson gson = new Gson();
				if (intent
						.getAction()
						.equals("com.minelin.cfb.GetMemberAccountInfo_back_action")) {
					if (isContinue) {
						// A ResultCode of "1" marks a delivered reply. The packet's isSuccess of
						// "1" then marks that the server accepted the query; any other value shows
						// the query-failed toast.
						if (intent.getStringExtra("ResultCode").equals("1")) {
							String responseString = intent
									.getStringExtra("GetMemberAccountInfo__response_model");
							if (!TextUtils.isEmpty(responseString)) {
								CommPacket mPacket = new Gson().fromJson(
										responseString, CommPacket.class);
								if (mPacket.getIsSuccess().equals("1")) {
									AccountBean accountBean = new Gson()
											.fromJson(mPacket.getSvcCont(),
													AccountBean.class);
									if (accountBean != null) {
										// The cash value is concatenated to a string and formatted
										// by MTool.doubleFormat before display.
										chuzhibiString = MTool
												.doubleFormat(""
														+ accountBean.getCash());
										tv_czbye.setText("可用储值币余额:"
												+ chuzhibiString);
									} else {
										tv_czbye.setText("锁定状态");
										czb_pay.setEnabled(false);
									}
									// A lock flag of "1" overrides the balance text just set and
									// disables the coin row, so a locked account can't be used to
									// pay.
									if (accountBean.getIsLock().equals("1")) {
										tv_czbye.setText("锁定状态");
										czb_pay.setEnabled(false);
									}
								} else {
									toastShort("储值账户查询失败");
								}
							}
						}
					}
				}
				if (intent.getAction().equals(
						"com.minelin.cfb.CreatePaymentOrder_back_action")) {
					// If the CreatePaymentOrder_bean extra is missing or either success flag isn't
					// "1", the screen stays as it is and no message is shown.
					if (intent.getStringExtra("ResultCode").equals("1")) {
						if (intent
								.getStringExtra("CreatePaymentOrder_bean") == null) {

						} else {
							String responseString = intent
									.getStringExtra("CreatePaymentOrder_bean");
							CommPacket mPacket = null;
							mPacket = new Gson().fromJson(responseString,
									CommPacket.class);
							if (mPacket != null) {
								if (mPacket.getIsSuccess().equals("1")) {
									if (!TextUtils.isEmpty(mPacket
											.getSvcCont())) {
										// The loading view stays visible until onResume hides it
										// again.
										if (load_layout != null) {
											load_layout
													.setVisibility(View.VISIBLE);
										}
										// svcCont holds the payment parameters. fee, url, sn and
										// bussId are forwarded to PayWebActivity as intentPrice,
										// url, ddbh and busid.
										PaymentParamsBean ppBean = new Gson()
												.fromJson(
														mPacket.getSvcCont(),
														PaymentParamsBean.class);
										String sn = ppBean.getSn();
										String free = ppBean.getFee() + "";
										String url = ppBean.getUrl();
										String busid = ppBean.getBussId();
										Intent it = new Intent(
												OrderPayActivity.this,
												PayWebActivity.class);
										it.putExtra("url", url);
										it.putExtra("ddbh", sn);
										it.putExtra("busid", busid);
										it.putExtra("intentPrice", free);
										startActivity(it);
										// This screen finishes after starting the web payment, so
										// leaving PayWebActivity does not return to it.
										finish();
									}
								}
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
