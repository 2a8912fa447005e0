/*
 * Lets the logged-in member pay an order passed in through the intent with stored-value coins
 * (储值币) and shows the current coin balance. onCreate reads the order, builds the views and
 * registers a broadcast receiver. onResume asks for the balance. The confirm button checks the
 * amount and password, asks the user to confirm, then sends an AccountPay request. Every request
 * goes out over XMPP only after NotificationService.preProccess reports it is ready, and each
 * reply comes back as a broadcast that MyReceiver handles, so screen updates happen in onReceive
 * and never in the request methods. After a full payment the receiver sends CreateOrderVerificode
 * and then opens the main screen. After a partial payment it returns the remaining amount to the
 * caller through setResult.
 */
package com.minelin.cfb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.dto.AccountBean;
import cn.dorbebex.cy.bean.dto.AccountCashDTO;
import cn.dorbebex.cy.bean.order.OrderManagerBean;
import cn.dorbebex.cy.bean.order.OrderPaymentBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.math.BigDecimal;
import java.util.List;

/**
 * Sending a request and handling its reply are split: the three request methods only send, and
 * MyReceiver handles every reply for this activity on the main thread.
 */
public class CZBPayActivity extends BaseFlingRightActivity {

    /**
     * Shows the balance from the latest GetMemberAccountInfo reply, formatted with
     * MTool.doubleFormat, or "0" when the reply's payload decodes to null.
     */
    private TextView chuzhibi;
    private EditText et_password;
    private TextView confirmButton;
    private TextView canelButton;
    private TextView et_username;
    private EditText rechargeEditText;
    /**
     * Holds the formatted balance text written by the receiver, the same value shown in chuzhibi.
     */
    private String chuzhibiString;
    /**
     * Overlay shown while a payment is in flight. It is hidden on resume, when AccountPay
     * preprocessing fails and when any AccountPay reply arrives. Every access checks for null
     * because the layout may not contain the view.
     */
    private View mLoadingView;
    /**
     * Stays null until startReceiver runs, which keeps the receiver from being registered twice.
     */
    private MyReceiver receiver = null;


    /**
     * The order being paid. The confirm check compares against its total, and both the AccountPay
     * and CreateOrderVerificode requests send its id. Callers must put it in the intent, because
     * the confirm click reads it with no null check.
     */
    OrderManagerBean orderbean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chuzhibizhifu);
        getSupportActionBar().setTitle(R.string.title_balance_recharge);
        getSupportActionBar().setDisplayShowCustomEnabled(false);

        // Uses the key "OrderManagerBean". The cast needs the caller to have stored an
        // OrderManagerBean under that key.
        orderbean = (OrderManagerBean) getIntent().getSerializableExtra("OrderManagerBean");
        initView();
        bindListener();
        // The receiver is registered here, before onResume sends the first balance request, so
        // that reply cannot arrive with no listener.
        startReceiver();
    }

    @Override
    protected void onResume() {

        // The balance is requested on every resume, so coming back from another screen shows a
        // fresh value.
        getAccountBalance();
        // Hiding the overlay here clears any loading state left visible when the activity was last
        // paused.
        if (mLoadingView != null)
            mLoadingView.setVisibility(View.GONE);

        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(tag, "onPause");
        // Closes the soft keyboard using the amount field's window token, so it does not stay open
        // over the next screen.
        MTool.closeKeyboard(this, rechargeEditText.getWindowToken());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i(tag, "onDestroy...");
        // Unregistering pairs with the registration in onCreate. The receiver field is not reset
        // to null afterwards.
        stopReceiver();
        super.onDestroy();
    }

    private void initView() {

        chuzhibi = (TextView) findViewById(R.id.chuzhibi);
        canelButton = (TextView) findViewById(R.id.textView6);
        et_username = (TextView) findViewById(R.id.et_username);
        confirmButton = (TextView) findViewById(R.id.textView7);
        rechargeEditText = (EditText) findViewById(R.id.et_jine);
        // 金额最多保留两位小数，且不允许以多余的0开头
        rechargeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Keeps at most two decimal places. For "12.345" the dot is at index 2, the length
                // is 6 and 6-1-2 = 3 > 2, so the text becomes subSequence(0, 5) = "12.34" and the
                // cursor moves to the end.
                if (s.toString().contains(".")) {
                    if ((s.length() - 1 - s.toString().indexOf(".")) > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        rechargeEditText.setText(s);
                        rechargeEditText.setSelection(s.length());
                    }
                }
                // substring(0) is the whole trimmed text, so this matches only when the entire
                // input is ".". It becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    rechargeEditText.setText(s);
                    rechargeEditText.setSelection(2);
                }

                // A leading 0 may only be followed by a dot. "05" and "00" both reset to "0" with
                // the cursor at 1, while "0.5" is kept. The "0." produced by the step above passes
                // this check.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        rechargeEditText.setText(s.subSequence(0, 1));
                        rechargeEditText.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_password = (EditText) findViewById(R.id.et_password);
        mLoadingView = findViewById(R.id.loading_view);
        // Assumes the cached login result and member result are present. The username is
        // display-only and is not sent with the payment.
        et_username.setText(MyApplication.getInstance().getCacheBean()
                .getLoginResult().getMemberResult().getUsername());
    }

    private void bindListener() {

        // Cancel just closes the activity, so the caller gets the default result.
        canelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: amount present, password present, amount above zero, then
                // amount equal to the order total. Only the first failing check shows a toast.
                if (!TextUtils.isEmpty(rechargeEditText.getText())) {
                    if (!TextUtils.isEmpty(et_password.getText())) {
                        // The watcher allows inputs such as "0" or "0.", which parse to 0.0 and
                        // are rejected here.
                        if (Double.valueOf(rechargeEditText.getText().toString()) <= 0) {
                            Toast.makeText(CZBPayActivity.this, "储值币金额需大于0", Toast.LENGTH_SHORT).show();
                        } else {
                            // Both the typed amount and the order total are turned into strings
                            // through MTool.doubleFormat and compared as text. Payment goes ahead
                            // only when the entry matches the full order total in that format.
                            if (!MTool.doubleFormat(rechargeEditText.getText().toString()).equals(MTool.doubleFormat(orderbean.getTotalAmount() + ""))) {
                                Toast.makeText(CZBPayActivity.this, "金额不一致", Toast.LENGTH_SHORT).show();
                                Log.e("aaa", rechargeEditText.getText().toString());
                                Log.e("aaaa", orderbean.getTotalAmount() + "");
                            } else {

                                // Nothing is sent until the user accepts the dialog. The amount
                                // and password are read again inside the callback, so any edits
                                // made while the dialog was open are used.
                                MTool.showAlertDialog(CZBPayActivity.this, "温馨提示", "储值币支付后不可退还，是否支付？", new RespCallback() {
                                    @Override
                                    public void onFinished(Object object) {
                                        if (mLoadingView != null)
                                            mLoadingView.setVisibility(View.VISIBLE);
                                        String rechargeString = rechargeEditText.getText().toString();
                                        String password = et_password.getText().toString();
                                        ACCOUNTPAY(rechargeString, password);
                                    }
                                });


                            }
                        }

                    } else {
                        Toast.makeText(CZBPayActivity.this, "请填写密码",
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(CZBPayActivity.this, "请填写金额",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Asks the server to create the verification code for the paid order, sending only the order
     * id. It is called from the receiver after a full payment, and its reply arrives under
     * CreateOrderVerificode_back_action.
     */
    private void CreateOrderVerificode() {

        if (MyApplication.getInstance().isLoginSuccess()) {

            // The request is built only in preProccessDone, after NotificationService.preProccess
            // reports the connection is ready. Fail types 101 and 102 show a toast and any other
            // type is ignored.
            final PreProccessListener mPreProccessListener = new PreProccessListener() {
                @Override
                public void preProccessDone() {
                    try {
                        CommPacket mpCommPacket = new CommPacket();
                        AccountBean accountBean = new AccountBean();
                        accountBean.setOrderId(orderbean.getId());
                        // The bean is serialized to JSON and stored as a string inside the packet,
                        // and the packet is serialized again. The payload is therefore JSON nested
                        // inside JSON.
                        String svcCont = new Gson().toJson(accountBean);
                        mpCommPacket.setSvcCont(svcCont);
                        String jsonString = new Gson().toJson(mpCommPacket);
                        // The second argument names the request. Its reply is expected on the
                        // matching "_back_action" broadcast registered in startReceiver.
                        NotificationService.getmXMPPManager().requestServerData(jsonString, "CreateOrderVerificode");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void preProccessFailed(int failType) {
                    switch (failType) {
                        case 101:// 网络错误或超时
                            Toast.makeText(CZBPayActivity.this, R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                            break;
                        case 102:// XMPP登录失败
                            Toast.makeText(CZBPayActivity.this, R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            };

            // All three request methods set requestType to 0 before calling preProccess.
            mPreProccessListener.requestType = 0;
            NotificationService.preProccess(CZBPayActivity.this, mPreProccessListener);
        } else {
            Toast.makeText(this, getString(R.string.un_login), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Sends the payment for the entered amount and password. Both parameters are final because the
     * anonymous listener uses them after this method has returned.
     */
    private void ACCOUNTPAY(final String rechargeString, final String password) {

        if (MyApplication.getInstance().isLoginSuccess()) {

            final PreProccessListener mPreProccessListener = new PreProccessListener() {
                @Override
                public void preProccessDone() {
                    try {
                        CommPacket mpCommPacket = new CommPacket();
                        AccountBean accountBean = new AccountBean();
                        // The member id comes from the cached login result, so it is always the
                        // currently logged-in user.
                        accountBean.setMemberId(MyApplication.getInstance()
                                .getCacheBean().getLoginResult().getMemberResult()
                                .getUserId());
                        double totalAmount = Double.valueOf(rechargeString);
                        accountBean.setPassword(password);
                        // BigDecimal.valueOf(double) goes through Double.toString, so an entry of
                        // "12.34" is sent as 12.34 and not as the exact binary expansion of the
                        // double.
                        accountBean.setCash(BigDecimal.valueOf(totalAmount));
                        accountBean.setOrderId(orderbean.getId());
                        String svcCont = new Gson().toJson(accountBean);
                        mpCommPacket.setSvcCont(svcCont);
                        String jsonString = new Gson().toJson(mpCommPacket);
                        // Exceptions thrown while building or sending the request are only
                        // printed, and the loading overlay stays visible until the next resume.
                        NotificationService.getmXMPPManager().requestServerData(jsonString, "AccountPay");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void preProccessFailed(int failType) {
                    switch (failType) {
                        case 101:// 网络错误或超时
                            Toast.makeText(CZBPayActivity.this, R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                            break;
                        case 102:// XMPP登录失败
                            Toast.makeText(CZBPayActivity.this, R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    // Unlike the other two request methods, a failure here also hides the overlay
                    // so the user can try to pay again.
                    if (mLoadingView != null)
                        mLoadingView.setVisibility(View.GONE);
                }
            };

            mPreProccessListener.requestType = 0;
            NotificationService.preProccess(CZBPayActivity.this, mPreProccessListener);
        } else {
            Toast.makeText(this, getString(R.string.un_login), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Requests the member's coin balance, using the user id as the account cash id. The reply
     * updates chuzhibi in MyReceiver.
     */
    private void getAccountBalance() {

        if (MyApplication.getInstance().isLoginSuccess()) {

            final PreProccessListener mPreProccessListener = new PreProccessListener() {
                @Override
                public void preProccessDone() {
                    try {
                        CommPacket mpCommPacket = new CommPacket();
                        AccountCashDTO accountBean = new AccountCashDTO();
                        accountBean.setAccountCashId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
                        String svcCont = new Gson().toJson(accountBean);
                        mpCommPacket.setSvcCont(svcCont);
                        String jsonString = new Gson().toJson(mpCommPacket);
                        // jsonString is already a String, so toString returns that same value.
                        NotificationService.getmXMPPManager().requestServerData(jsonString.toString(), "GetMemberAccountInfo");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void preProccessFailed(int failType) {
                    switch (failType) {
                        case 101:// 网络错误或超时
                            Toast.makeText(CZBPayActivity.this, R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                            break;
                        case 102:// XMPP登录失败
                            Toast.makeText(CZBPayActivity.this, R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }


            };

            mPreProccessListener.requestType = 0;
            NotificationService.preProccess(CZBPayActivity.this, mPreProccessListener);
        } else {
            Toast.makeText(this, getString(R.string.un_login), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Registers one receiver for all three reply actions. The field is assigned before
     * registerReceiver is called, so if registration throws, the field stays set and later calls
     * do nothing.
     */
    protected void startReceiver() {
        if (receiver == null) {
            try {
                IntentFilter localIntentFilter = new IntentFilter("com.minelin.cfb.GetMemberAccountInfo_back_action");
                localIntentFilter.addAction("com.minelin.cfb.AccountPay_back_action");
                localIntentFilter.addAction("com.minelin.cfb.CreateOrderVerificode_back_action");
                receiver = new MyReceiver();
                registerReceiver(receiver, localIntentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any exception from unregisterReceiver is printed and not rethrown, so onDestroy always
     * finishes.
     */
    protected void stopReceiver() {
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Actions are tested with separate ifs, not else-ifs, so each handler runs only for its own
     * action. Each one needs getAction and the "ResultCode" extra to be present, since it calls
     * equals on them directly.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Gson gson = new Gson();

            // The balance is shown only when both the broadcast ResultCode and the packet's
            // IsSuccess are "1". The response extra key contains a double underscore.
            if (intent.getAction().equals("com.minelin.cfb.GetMemberAccountInfo_back_action")) {
                if (intent.getStringExtra("ResultCode").equals("1")) {
                    String responseString = intent.getStringExtra("GetMemberAccountInfo__response_model");
                    if (!TextUtils.isEmpty(responseString)) {
                        CommPacket mPacket = new Gson().fromJson(responseString, CommPacket.class);
                        if (mPacket.getIsSuccess().equals("1")) {
                            AccountBean accountBean = new Gson().fromJson(mPacket.getSvcCont(), AccountBean.class);
                            if (accountBean != null) {
                                // getCash is turned into a string by concatenation before
                                // formatting, so the result depends on how that value prints.
                                chuzhibiString = MTool.doubleFormat(accountBean.getCash() + "");
                                chuzhibi.setText(chuzhibiString);
                            } else {
                                chuzhibi.setText("0");
                            }
                        }
                    }
                }
            }
            // The overlay is hidden before the result is checked, so any AccountPay reply clears
            // it, whether it succeeded or failed.
            if (intent.getAction().equals("com.minelin.cfb.AccountPay_back_action")) {
                if (mLoadingView != null)
                    mLoadingView.setVisibility(View.GONE);
                if (intent.getStringExtra("ResultCode").equals("1")) {
                    if (intent.getStringExtra("AccountPay_bean") != null) {
                        String responseString = intent.getStringExtra("AccountPay_bean");
                        Log.e("aaa", responseString);
                        CommPacket mPacket = new Gson().fromJson(responseString, CommPacket.class);
                        if (mPacket != null) {
                            if (mPacket.getIsSuccess().equals("1")) {
                                // An empty svcCont means the order is fully paid. A non-empty one
                                // holds a list of OrderPaymentBean, and only its first element is
                                // read.
                                if (!TextUtils.isEmpty(mPacket.getSvcCont())) {
                                    //储值币支付成功但订单没有完全付清
                                    List<OrderPaymentBean> orderList = gson.fromJson(mPacket.getSvcCont(), new TypeToken<List<OrderPaymentBean>>() {
                                    }.getType());
                                    //尚需支付（服务器在amountPaid中返回余下应付金额）
                                    String free = MTool.doubleFormat(orderList.get(0).getAmountPaid() + "");
                                    Log.e("ssss", free);
                                    // The caller gets a bundle under the key "bundle": "czbje" is
                                    // the coin amount as typed and "intentPrice" is the remaining
                                    // amount. RESULT_OK is set before finish so it is delivered.
                                    Intent it = new Intent(CZBPayActivity.this, OrderPayActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("czbje", rechargeEditText.getText().toString());
                                    bundle.putString("intentPrice", free);
                                    it.putExtra("bundle", bundle);
                                    CZBPayActivity.this.setResult(RESULT_OK, it);
                                    finish();

                                } else {
                                    //储值币支付成功并且订单完全付清，生成验证码

                                    CreateOrderVerificode();

                                }
                            } else if ("4".equals(mPacket.getErrorCode())) {
                                // Only error codes 4, 6 and 10 show a message. For any other code,
                                // or a success flag other than "1", nothing appears beyond hiding
                                // the overlay.
                                Toast.makeText(getApplicationContext(), "余额不足", Toast.LENGTH_SHORT).show();
                            } else if ("6".equals(mPacket.getErrorCode())) {
                                Toast.makeText(getApplicationContext(), "支付密码输入错误", Toast.LENGTH_SHORT).show();
                            } else if ("10".equals(mPacket.getErrorCode())) {
                                Toast.makeText(getApplicationContext(), "支付金额不能大于订单金额", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }


            // On success this opens MainSlidingActivity with MainJump set to 25 and the
            // left-to-right animation, and this activity is not finished. A null packet or an
            // IsSuccess other than "1" shows the failure toast.
            if (intent.getAction().equals("com.minelin.cfb.CreateOrderVerificode_back_action")) {
                if (intent.getStringExtra("ResultCode").equals("1")) {
                    if (intent.getStringExtra("CreateOrderVerificode_bean") != null) {
                        String responseString = intent.getStringExtra("CreateOrderVerificode_bean");
                        Log.e("aaa", responseString);
                        CommPacket mPacket = new Gson().fromJson(responseString, CommPacket.class);
                        if (mPacket != null && mPacket.getIsSuccess().equals("1")) {

                            Intent i = new Intent(CZBPayActivity.this, MainSlidingActivity.class);
                            i.putExtra("MainJump", 25);
                            startActivity(i);
                            overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);

                        } else {
                            Toast.makeText(getApplicationContext(), "生成验证码失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }


}
