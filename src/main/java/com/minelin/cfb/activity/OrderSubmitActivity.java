/*
 * Collects a consignee's name, phone, address, delivery time and remark for the cart items passed
 * in the launching intent, then submits them as an order through the XMPP manager held by
 * NotificationService. Each network request first goes through NotificationService.preProccess,
 * and the request is only sent from its success callback. Replies come back later as broadcasts,
 * which the inner receiver handles; it is registered in onCreate and unregistered in onDestroy.
 * Tapping the address label opens a popup that shows a loading view until the history-address
 * broadcast fills its list. After a successful order, the entered address is saved in shared
 * preferences under the user id that bindViews later compares, and the pay screen opens.
 */
package com.minelin.cfb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.AddressBean;
import cn.com.honor.cy.bean.MemberBean;
import cn.com.honor.cy.bean.MemberResult;
import cn.com.honor.cy.bean.OrderBean;
import cn.com.honor.cy.bean.ProductBean;
import cn.com.honor.cy.bean.ReqOrderBean;
import cn.dorbebex.cy.bean.entity.LoginResult;

import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.minelin.cfb.R;
import com.minelin.cfb.adapter.ShoppingAddressPopAdapter;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.model.MyPackgeBean;
import com.minelin.cfb.model.OrderHistoryAddress;
import com.minelin.cfb.utils.MSharePrefsUtils;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;

import java.util.ArrayList;
import java.util.List;

public class OrderSubmitActivity extends BaseFlingRightActivity {

	public static final String tag = OrderSubmitActivity.class.getSimpleName();

	private EditText et_name, et_address, et_number;
	private TextView time, textView;
	private EditText remark;
	private View loadingView;

	private View optionView;

	/**
	 * Rebuilt from scratch on every getOrderInfo call, so it always reflects the form at the
	 * moment the request is built.
	 */
	OrderBean mOrderBean;
	List<ProductBean> mProductBeanList;
	List<ProductBean> mProductBeanList2;
	/**
	 * Cart entries from the "listMyPackageBeans" extra. Shop id, shop name and both fees are read
	 * from the first entry only, so all entries are treated as one shop's items. When it is null,
	 * getOrderInfo returns a request with no order and no products.
	 */
	List<MyPackgeBean> aMyPackgeBeanList ;

	private PopupWindow mPopWindow = null;
	/**
	 * Snapshot of the form taken in addOrder. It is given a user id and written to prefs only when
	 * a successful add-order broadcast arrives.
	 */
	private OrderHistoryAddress oAddress;
	private ShoppingAddressPopAdapter popItemAdapter = null;
	private ListView popListView1;
	private View popLoadingView = null;

	/**
	 * Sum of price times count over all cart entries, without the delivery fee. It is recomputed
	 * in getOrderInfo and handed to the pay screen as a string.
	 */
	private double orderTotalPrice = 0;

	/**
	 * Stays null until startReceiver runs; the null check there prevents registering twice.
	 */
	private MyReceiver receiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_subimt);

		MyApplication.HOME_LEFT_FLAG = 0;

		// Registered before any request is sent, so no reply broadcast can arrive while nothing is
		// listening.
		startReceiver();

		// Unchecked cast of the serializable extra; the value may be null if the extra is absent.
		aMyPackgeBeanList = (List<MyPackgeBean>) getIntent().getSerializableExtra("listMyPackageBeans");

		getSupportActionBar().setTitle("提交订单");

		bindViews();
		bindListener();
	}

	private void bindViews() {
		loadingView = findViewById(R.id.loading_view);
		optionView = findViewById(R.id.btn_buy);

		textView = (TextView) findViewById(R.id.address);
		et_address = (EditText) findViewById(R.id.et_address);
		et_name = (EditText) findViewById(R.id.et_name);
		et_number = (EditText) findViewById(R.id.et_number);
		time = (TextView) findViewById(R.id.time);
		remark = (EditText) findViewById(R.id.remark);

		// The cached address is shown only when its user id matches the current one. That is the
		// logged-in member's id, or for a guest the id stored under "prefs_user_id" by an earlier
		// successful order. Any failure, such as a null login result, malformed JSON or a cached
		// entry without a user id, is caught and leaves the fields blank.
		try {
			if (MyApplication.getInstance().isLoginSuccess()) {
				String tString = MSharePrefsUtils.getStringPrefs("prefs_order_history_address", getApplicationContext());
				if (!TextUtils.isEmpty(tString)) {
					OrderHistoryAddress oha = new Gson().fromJson(tString, OrderHistoryAddress.class);
					if (MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId().equals(oha.getUserId())) {
						et_address.setText(TextUtils.isEmpty(oha.getAddress())?"":oha.getAddress());
						et_name.setText(TextUtils.isEmpty(oha.getConsignee())?"":oha.getConsignee());
						et_number.setText(TextUtils.isEmpty(oha.getPhone())?"":oha.getPhone());
					}
				}
			} else {
				String tString = MSharePrefsUtils.getStringPrefs("prefs_order_history_address", getApplicationContext());
				if (!TextUtils.isEmpty(tString)) {
					OrderHistoryAddress oha = new Gson().fromJson(tString, OrderHistoryAddress.class);
					if (oha.getUserId().equals(MSharePrefsUtils.getStringPrefs("prefs_user_id", getApplicationContext()))) {
						et_address.setText(TextUtils.isEmpty(oha.getAddress())?"":oha.getAddress());
						et_name.setText(TextUtils.isEmpty(oha.getConsignee())?"":oha.getConsignee());
						et_number.setText(TextUtils.isEmpty(oha.getPhone())?"":oha.getPhone());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindListener() {

		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is shown first so that popListView1 and popLoadingView exist before
				// the address broadcast arrives and fills them.
				showPopupWindow1();
				getAddress();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});

		optionView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MTool.closeKeyboard(OrderSubmitActivity.this, optionView.getWindowToken());
				// Sends only after both validation and the confirmation dialog's callback succeed;
				// cancelling the dialog sends nothing.
				if (isNoEmpty()) {

					MTool.showAlertDialog(OrderSubmitActivity.this, "温馨提示", "确认提交订单？", new RespCallback() {

						@Override
						public void onFinished(Object object) {
							addOrder();
						}
					});
				}
			}
		});
	}

	// 检查信息是否填入完整
	private boolean isNoEmpty() {
		// Returns true only when the name is non-empty and the phone text is exactly 11 characters
		// long. A 10-character phone shows the phone toast and returns false. Address and time are
		// not checked.
		boolean flag = false;

		try {
			if (TextUtils.isEmpty(et_name.getText())) {
				Toast.makeText(this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(et_number.getText()) || et_number.getText().length() != 11) {
					Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				} else {
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请确认您的信息", Toast.LENGTH_SHORT).show();
		}

		return flag;
	}

	private ReqOrderBean getOrderInfo() {
		// Reset on each call so that a second submission after a failure does not add to the
		// previous sum.
		orderTotalPrice = 0;

		ReqOrderBean mReqOrderBean = new ReqOrderBean();
		MemberResult mMemberResult = new MemberResult();
		if (aMyPackgeBeanList != null) {
			mOrderBean = new OrderBean();
			mOrderBean.setAddress(et_address.getText().toString());
			mOrderBean.setPerson(et_name.getText().toString());
			mOrderBean.setContact(et_number.getText().toString());
			mOrderBean.setTime(time.getText().toString());
			mOrderBean.setDelivery(null);

			try {
				// A logged-in member sends their own member record with type "0" and becomes the
				// order's member. A guest instead gets a locally built MemberResult.
				if (MyApplication.getInstance().isLoginSuccess()) {
					mReqOrderBean.setMemberResult(MyApplication.getInstance()
							.getCacheBean().getLoginResult().getMemberResult());
					mReqOrderBean.setType("0");

					mOrderBean.setMember(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
				} else {
					// Guest credentials come from the cached guest username with a fixed password,
					// or otherwise from the live XMPP manager's username and password.
					String cacheGuestUsername = MSharePrefsUtils.getStringPrefs("prefs_xmpp_guest_username", getApplicationContext());
					if (!TextUtils.isEmpty(cacheGuestUsername)) {
						mMemberResult.setPassword("123456");
						mMemberResult.setUsername(cacheGuestUsername);
					} else {
						mMemberResult.setPassword(NotificationService.getmXMPPManager().getPassword());
						mMemberResult.setUsername(NotificationService.getmXMPPManager().getUsername());
					}
					// A guest with a cached user id is sent with type "0" and that id as the order
					// member. Without one, the type is "1" and no member id is set on the order.
					if (!TextUtils.isEmpty(MSharePrefsUtils.getStringPrefs("prefs_user_id", getApplicationContext()))) {
						mMemberResult.setClentType("0");
						mReqOrderBean.setMemberResult(mMemberResult);
						mReqOrderBean.setType("0");

						mOrderBean.setMember(MSharePrefsUtils.getStringPrefs("prefs_user_id", getApplicationContext()));
					} else {
						mMemberResult.setClentType("0");
						mReqOrderBean.setMemberResult(mMemberResult);
						mReqOrderBean.setType("1");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!TextUtils.isEmpty(remark.getText()))
				mOrderBean.setComment(remark.getText().toString());
			else
				mOrderBean.setComment("无");

			mOrderBean.setShopId(aMyPackgeBeanList.get(0).getCompanyId());
			mOrderBean.setShopName(aMyPackgeBeanList.get(0).getShopName());
			// The delivery fee is added as a number. A total price of 30.0 with a fee of "5" gives
			// "35.0". An unparsable fee leaves psf at 0, giving "30.0".
			if (TextUtils.isEmpty(aMyPackgeBeanList.get(0).getShopDffe())) {
				mOrderBean.setTotalmoney(aMyPackgeBeanList.get(0).getTotalPrice() + "");
			} else {
				double psf = 0;
				try {
					psf = Double.parseDouble(aMyPackgeBeanList.get(0).getShopDffe());
				} catch (Exception e) {
					e.printStackTrace();
				}
				mOrderBean.setTotalmoney(aMyPackgeBeanList.get(0).getTotalPrice() + psf + "");
			}

			try {
				// An empty fee is sent as "0.00"; otherwise it is formatted by
				// MTool.doubleFormat2Dot. A formatting failure leaves the remaining fee unset.
				if (TextUtils.isEmpty(aMyPackgeBeanList.get(0).getShopAffe())) {
					mOrderBean.setAffe("0.00");
				} else {
					mOrderBean.setAffe(MTool.doubleFormat2Dot(aMyPackgeBeanList.get(0).getShopAffe()));
				}

				if (TextUtils.isEmpty(aMyPackgeBeanList.get(0).getShopDffe())) {
					mOrderBean.setDffe("0.00");
				} else {
					mOrderBean.setDffe(MTool.doubleFormat2Dot(aMyPackgeBeanList.get(0).getShopDffe()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			

			mReqOrderBean.setOrderbean(mOrderBean);

			mProductBeanList2 = new ArrayList<ProductBean>();
			// For entries of 12.5 × 2 and 3.0 × 1, orderTotalPrice ends at 28.0, with no fee
			// included.
			for (int i = 0; i < aMyPackgeBeanList.size(); i++) {
				orderTotalPrice += aMyPackgeBeanList.get(i).getPrice()
						* aMyPackgeBeanList.get(i).getPorductCount();

				ProductBean mProductBean = new ProductBean();
				mProductBean.setPrice(aMyPackgeBeanList.get(i).getPrice());
				mProductBean.setProductId(aMyPackgeBeanList.get(i).getProductId());
				mProductBean.setName(aMyPackgeBeanList.get(i).getName());
				// The count is sent as a string, while the price keeps its numeric type.
				mProductBean.setNum(aMyPackgeBeanList.get(i).getPorductCount()
						+ "");

				mProductBeanList2.add(mProductBean);
			}
			mReqOrderBean.setProductlist(mProductBeanList2);
		}
		return mReqOrderBean;
	}

	private void showPopupWindow1() {
		try {
			// 一个自定义的布局，作为显示的内容
			View contentView = LayoutInflater.from(this).inflate(R.layout.history_address_info, null);

			// Built non-focusable and made focusable below. The empty BitmapDrawable background
			// together with setOutsideTouchable lets a touch outside the popup dismiss it.
			mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

			popListView1 = (ListView) contentView.findViewById(R.id.list_view);
			popLoadingView = contentView.findViewById(R.id.loading_view);
			// The popup's loading view stays visible until the address broadcast or the failure
			// callback hides it.
			popLoadingView.setVisibility(View.VISIBLE);

			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);

			// 设置位置
			mPopWindow.showAsDropDown(textView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		// Closes the keyboard so it does not stay open over the next screen.
		MTool.closeKeyboard(OrderSubmitActivity.this, optionView.getWindowToken());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Unregistered before the superclass teardown so broadcasts stop reaching this destroyed
		// activity.
		stopReceiver();
		super.onDestroy();
	}

	private void addOrder() {
		// Captures the form at tap time for the address cache. The order itself is built later, in
		// preProccessDone, from whatever the fields hold then.
		oAddress = new OrderHistoryAddress();
		oAddress.setAddress(et_address.getText().toString());
		oAddress.setConsignee(et_name.getText().toString());
		oAddress.setPhone(et_number.getText().toString());

		// Stays visible until the add-order broadcast or the failure callback hides it.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}

		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				// getOrderInfo runs only here, after pre-processing succeeds, so the total and
				// request are built right before sending.
				NotificationService.getmXMPPManager().addOrder(getOrderInfo(), XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				// 101 shows the network-failure toast and 102 the login-failure toast. Any other
				// code shows no toast, but the loading view is still hidden.
				switch (failType) {
				case 101:
					Toast.makeText(OrderSubmitActivity.this.getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(OrderSubmitActivity.this.getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				}

				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	private void getAddress() {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				try {
					MemberBean memberBean = new MemberBean();
					// The lookup id is the logged-in member's id, or for a guest the id cached
					// under "prefs_user_id"; otherwise it stays empty.
					if (MyApplication.getInstance().isLoginSuccess()) {
						memberBean.setUserid(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
					} else {
						if (!TextUtils.isEmpty(MSharePrefsUtils.getStringPrefs("prefs_user_id",
								OrderSubmitActivity.this.getApplicationContext()))) {
							memberBean.setUserid(MSharePrefsUtils.getStringPrefs("prefs_user_id",
									OrderSubmitActivity.this.getApplicationContext()));
						}
					}

					// With no id, no request is sent: the popup's loading view is hidden and a
					// toast is shown, but the popup stays open and empty.
					if (TextUtils.isEmpty(memberBean.getUserid())) {
						if (popLoadingView != null) {
							popLoadingView.setVisibility(View.GONE);
						}
						Toast.makeText(OrderSubmitActivity.this.getApplicationContext(), "您还没有历史订购信息", Toast.LENGTH_SHORT).show();
					} else {
						NotificationService.getmXMPPManager().getAddress(memberBean, XMPPManager.getToken());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void preProccessFailed(int failType) {
				try {
					switch (failType) {
					case 101:
						Toast.makeText(OrderSubmitActivity.this.getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
						break;
					case 102:
						Toast.makeText(OrderSubmitActivity.this.getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
						break;
					}

					// On failure, the popup is dismissed and the main loading view is hidden.
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}

					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/**
	 * Handles both reply actions in one receiver, distinguishing them by action string. Everything
	 * runs inside one try so a bad extra cannot crash the activity.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				String code;
				if ("com.minelin.cfb.ADD_ORDER_BACK_ACTION".equals(intent.getAction())) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					code = intent.getStringExtra("ResultCode");
					// Success requires ResultCode "1", a model, model status "1" and a non-empty
					// sn. Only then is the cart cleared and the pay screen opened.
					if ("1".equals(code) && intent.getSerializableExtra("ADD_ORDER_RESPONSE_MODEL") != null) {
						LoginResult model = (LoginResult) intent.getSerializableExtra("ADD_ORDER_RESPONSE_MODEL");
						if (model != null && "1".equals(model.getStatus()) && !TextUtils.isEmpty(model.getSn())) {
							try {
								// Deletes the stored cart rows for the first entry's shop. A
								// failure here is ignored so that navigation to payment still
								// happens.
								MyApplication.getInstance().getMasterDBService().deleteProductList(aMyPackgeBeanList.get(0).getCompanyId());
							} catch (Exception e) {
								e.printStackTrace();
							}

							// For a guest, the user id returned by the server is stored first, so
							// the address cache below and later lookups use that id.
							if (!MyApplication.getInstance().isLoginSuccess()) {
								if (model.getMemberResult() != null
										&& !TextUtils.isEmpty(model.getMemberResult().getUserId())) {
									MSharePrefsUtils.storePrefs("prefs_user_id", model.getMemberResult().getUserId(), getApplicationContext());

								}
								try {
									if (oAddress != null) {
										String cachePrefUserId = MSharePrefsUtils.getStringPrefs("prefs_user_id", getApplicationContext());
										if (!TextUtils.isEmpty(cachePrefUserId)) {
											oAddress.setUserId(cachePrefUserId);
											MSharePrefsUtils.storePrefs("prefs_order_history_address",
													new Gson().toJson(oAddress), getApplicationContext());
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {
								try {
									if (oAddress != null) {
										oAddress.setUserId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());

										MSharePrefsUtils.storePrefs("prefs_order_history_address",
												new Gson().toJson(oAddress), getApplicationContext());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							Toast.makeText(OrderSubmitActivity.this.getApplicationContext(), "订单提交成功，请等待商家接单", Toast.LENGTH_SHORT).show();

							// The pay screen receives the sn as "ddbh" and orderTotalPrice as
							// "intentPrice", and this screen then finishes.
							Intent i = new Intent(OrderSubmitActivity.this, PayWebActivity.class);
							i.putExtra("ddbh", model.getSn());
							i.putExtra("intentPrice", orderTotalPrice + "");

							OrderSubmitActivity.this.startActivity(i);

							OrderSubmitActivity.this
									.overridePendingTransition(R.anim.translate_from_left_to_right_a,
											R.anim.translate_from_left_to_right_b);

							OrderSubmitActivity.this.finish();
						} else if (model != null && "2".equals(model.getStatus())) {
							passDataLastPage(model);
						} else if (model != null && "3".equals(model.getStatus())) {
							if (model.getProductlist() != null && model.getProductlist().size() > 0) {
								passDataLastPage(model);

							}
						} else {
							Toast.makeText(OrderSubmitActivity.this.getApplicationContext(), R.string.server_response_error, Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(OrderSubmitActivity.this.getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(OrderSubmitActivity.this.getApplicationContext(), R.string.server_response_error, Toast.LENGTH_SHORT).show();
					}
				}

				// A separate if, not an else, so an intent carrying the address action is checked
				// regardless of the branch above.
				if ("com.minelin.cfb.GET_ADDRESS_BACK_ACTION".equals(intent.getAction())) {
					if (popLoadingView != null) {
						popLoadingView.setVisibility(View.GONE);
					}
					code = intent.getStringExtra("ResultCode");
					if ("1".equals(code) && intent.getSerializableExtra("GET_ADDRESS_RESPONSE_MODEL") != null) {
						// Unchecked cast of the serializable extra to a list of AddressBean.
						List<AddressBean> model = (List<AddressBean>) intent.getSerializableExtra("GET_ADDRESS_RESPONSE_MODEL");
						if (model != null && model.size() > 0) {
							// Kept in a field so the click listener can read the tapped item by
							// position.
							popItemAdapter = new ShoppingAddressPopAdapter(OrderSubmitActivity.this, model);
							popListView1.setAdapter(popItemAdapter);
							popListView1
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											if (mPopWindow != null) {
												mPopWindow.dismiss();
											}

											// Only non-empty values from the chosen entry
											// overwrite the form; empty ones leave the current
											// text.
											if ( !TextUtils.isEmpty(popItemAdapter.getItem(position).getAddress()) )
												et_address.setText(popItemAdapter.getItem(position).getAddress());

											if ( !TextUtils.isEmpty(popItemAdapter.getItem(position).getPhone()) )
												et_number.setText(popItemAdapter.getItem(position).getPhone());

											if ( !TextUtils.isEmpty(popItemAdapter.getItem(position).getConsignee()) )
												et_name.setText(popItemAdapter.getItem(position).getConsignee());

										}
									});
						} else {
							// An empty list closes the popup and reports that there is no history.
							try {
								if (mPopWindow != null) {
									mPopWindow.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							Toast.makeText(OrderSubmitActivity.this.getApplicationContext(), "您还没有历史订购信息", Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(
								OrderSubmitActivity.this.getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	protected void startReceiver() {

		// Guarded so repeated calls register only one receiver for both actions.
		if (receiver == null) {
			try {
				IntentFilter localIntentFilter;
				localIntentFilter = new IntentFilter(
						"com.minelin.cfb.ADD_ORDER_BACK_ACTION");
				localIntentFilter
						.addAction("com.minelin.cfb.GET_ADDRESS_BACK_ACTION");

				receiver = new MyReceiver();

				registerReceiver(receiver, localIntentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	protected void stopReceiver() {
		if (receiver != null) {
			try {
				// Exceptions from unregistering are printed and swallowed; the field keeps its
				// reference afterwards.
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the server's model to the calling activity under "intent_changed_obj" with RESULT_OK
	 * and finishes, but only when the model carries at least one product.
	 */
	private void passDataLastPage(LoginResult loginResult) {
		try {
			if (loginResult != null && loginResult.getProductlist() != null && loginResult.getProductlist().size() > 0) {
				Intent i = new Intent();
				i.putExtra("intent_changed_obj", loginResult);

				setResult(RESULT_OK, i);

				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// No handling of its own; the superclass decides.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key falls through to the superclass handler, since the repeat-count branch is
		// empty.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item is not consumed here, so the superclass handles it.
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
