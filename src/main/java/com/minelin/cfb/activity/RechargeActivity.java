/*
 * Lets a logged-in member see their account balance and start a recharge. Each resume sends a
 * "GetMemberAccountInfo" request, and the confirm button sends a "MemberAccountCharge" request.
 * Both go through NotificationService.preProccess and then requestServerData. Server replies come
 * back as broadcasts to MyReceiver, which is registered in onCreate and unregistered in onDestroy.
 * A balance reply updates the label, and a successful charge reply opens NewPayWebActivity with
 * the payment parameters. The loading view is shown while a charge is pending and hidden on
 * failure or on the next resume.
 */
package com.minelin.cfb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.dto.AccountBean;
import cn.dorbebex.cy.bean.dto.AccountCashDTO;
import cn.dorbebex.cy.bean.order.OrderManagerBean;

import com.google.gson.Gson;
import com.minelin.cfb.R;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.math.BigDecimal;

public class RechargeActivity extends BaseFlingRightActivity
{
	private TextView chuzhibi;
	/**
	 * Formatted cash from the last successful account-info reply, written in MyReceiver just
	 * before it is shown.
	 */
	private String	 chuzhibiString;	// 当前余额
	private EditText rechargeEditText; // 充值金额
	private TextView canelButton; // 取消
	private TextView confirmButton; // 确认
	private View zhifubao_view;
	private CheckBox iv_zfbtu; // 支付宝
	/**
	 * Every use is null-checked, so the screen still works if the layout has no loading view.
	 */
	private View mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chongzhi);
		getSupportActionBar().setTitle(R.string.title_balance_recharge);
		getSupportActionBar().setDisplayShowCustomEnabled(false);
		initView();
		bindListener();
		// onCreate runs before onResume, so the receiver is registered before the first balance
		// request can be answered.
		startReceiver();
	}

	@Override
	protected void onResume() {
	    // Refreshes the balance on every return, including coming back from the payment screen;
	    // the loading view left visible by a successful charge is hidden here.
	    getAccountBalance();
      if (mLoadingView != null) {
        mLoadingView.setVisibility(View.GONE);
      }
	    super.onResume();
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		MTool.closeKeyboard(this, rechargeEditText.getWindowToken());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		stopReceiver();
		super.onDestroy();
	}

	private void bindListener()
	{
		// 支付宝类型选择
		zhifubao_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iv_zfbtu.isChecked()) {
					iv_zfbtu.setChecked(false);
				} else {
					iv_zfbtu.setChecked(true);
				}
			}
		});

		canelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The loading view is shown only after validation passes, so a rejected amount
				// never leaves it on screen.
				if(verification()){
				    if (mLoadingView != null) {
				      mLoadingView.setVisibility(View.VISIBLE);
	          }
				    String rechargeString = rechargeEditText.getText().toString();
				    memberRecharge(rechargeString);
				}
			}
		});
	}

	// 验证
	protected boolean verification()
	{
		// The checks run in order and only the first failing one shows a toast; for example "0" is
		// non-empty but parses to 0.0 and gets the greater-than-zero message.
		boolean verification = false;

		if (TextUtils.isEmpty(rechargeEditText.getText())) {
			Toast.makeText(this, "请填写金额", Toast.LENGTH_SHORT).show();
		} else if (Double.valueOf(rechargeEditText.getText().toString()) <= 0.0) {
			Toast.makeText(this, "充值金额需大于0", Toast.LENGTH_SHORT).show();
		} else if (!iv_zfbtu.isChecked()) {
			Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
		} else {
			verification = true;
		}
		return verification;
	}

	private void initView()
	{
		chuzhibi = (TextView) findViewById(R.id.chuzhibi);
		canelButton = (TextView) findViewById(R.id.canel_view);
		confirmButton = (TextView) findViewById(R.id.confirm_view);
		rechargeEditText = (EditText) findViewById(R.id.recharge_money_et);
		rechargeEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Keeps at most two decimals: "12.345" has length 6 and its dot at index 2, so
				// 6-1-2=3 > 2 and the text is cut to subSequence(0, 5), which is "12.34".
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						// setText calls this watcher again with the shortened text, and that
						// second pass finds nothing left to trim.
						rechargeEditText.setText(s);
						rechargeEditText.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the caret placed after the dot at index 2.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					rechargeEditText.setText(s);
					rechargeEditText.setSelection(2);
				}

				// Stops leading zeros: "05" has '5' rather than '.' as its second character, so it
				// is reset to "0"; "0.5" is left unchanged.
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						rechargeEditText.setText(s.subSequence(0, 1));
						rechargeEditText.setSelection(1);
						return;
					}
				}

			}
			@Override
			public void afterTextChanged(Editable s){}
		});
    mLoadingView = findViewById(R.id.loading_view);
		zhifubao_view = (View) findViewById(R.id.zhifubao_view);
		iv_zfbtu = (CheckBox) findViewById(R.id.iv_zfbtu);
	}

	/**
	 * 成员账户信息查询
	 */
	private void getAccountBalance() {
	    // Without a successful login no request is sent; only the not-logged-in toast is shown.
	    if (MyApplication.getInstance().isLoginSuccess()) {
	        PreProccessListener mPreProccessListener = new PreProccessListener() {
	            @Override
	            public void preProccessDone() {
	                Log.e("trace27", "preProccessDone()");
	                try {
	                    CommPacket mpCommPacket=new CommPacket();
	                    AccountCashDTO accountBean = new AccountCashDTO();
	                    // The account is identified by the userId from the cached login result.
	                    accountBean.setAccountCashId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
	                    
	                    String svcCont=new Gson().toJson(accountBean);
	                    
	                    mpCommPacket.setSvcCont(svcCont);
	                    String jsonString=new Gson().toJson(mpCommPacket);
	                    Log.e("trace27", "充值余额查询，入参="+jsonString);
	                    // The reply is not returned here; it arrives as the
	                    // GetMemberAccountInfo_back_action broadcast.
	                    NotificationService.getmXMPPManager().requestServerData(jsonString.toString(), "GetMemberAccountInfo");
	                } catch (Exception e1) {
	                    e1.printStackTrace();
	                }
	            }

	            @Override
	            public void preProccessFailed(int failType) {
	                // Only codes 101 and 102 show a message; any other failure code is silent.
	                switch (failType) {
	                case 101:
	                    Toast.makeText(RechargeActivity.this, R.string.network_conn_failed,
	                            Toast.LENGTH_SHORT).show();
	                    break;
	                case 102:
	                    Toast.makeText(RechargeActivity.this, R.string.xmpp_login_failed,
	                            Toast.LENGTH_SHORT).show();
	                    break;
	                }
	            }
	        };
	        // requestType is set to 0 before the listener is handed to preProccess; memberRecharge
	        // does the same.
	        mPreProccessListener.requestType=0;
	        NotificationService.preProccess(this, mPreProccessListener);
	    } else {
	        Toast.makeText(this, getString(R.string.un_login), Toast.LENGTH_SHORT).show();
	    }
	}

	private MyReceiver receiver = null;

	/***
	 * 动态注册广播
	 */
	protected void startReceiver() {
	    // The null check prevents a second registration if this is called again on the same
	    // instance.
	    if (receiver == null) {
	        try {
	            IntentFilter localIntentFilter = new IntentFilter("com.minelin.cfb.GetMemberAccountInfo_back_action");
	            localIntentFilter.addAction("com.minelin.cfb.MemberAccountCharge_back_action");
	            receiver = new MyReceiver();
	            // From Android 13 (TIRAMISU) the flagged overload is used, and
	            // RECEIVER_NOT_EXPORTED keeps out broadcasts sent by other apps.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	                registerReceiver(receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
	            } else {
	                registerReceiver(receiver, localIntentFilter);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}

	protected void stopReceiver() {
	    if (receiver != null) {
	        try {
	            // Exceptions are caught, for example when the receiver was created but
	            // registration threw.
	            unregisterReceiver(receiver);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}

	/**
	 * 自定义广播接收器
	 */
	private class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.e("trace", "RechargeActivity,Receive,intent = " + intent.getAction());
			// 成员-账户信息查询
			if (intent.getAction().equals("com.minelin.cfb.GetMemberAccountInfo_back_action") && intent.getStringExtra("ResultCode").equals("1")) {
			    String responseString = intent.getStringExtra("GetMemberAccountInfo__response_model");
			    Log.e("trace27", "充值查询余额，出参="+responseString);
          if (!TextUtils.isEmpty(responseString)) {
              CommPacket mPacket = new Gson().fromJson(responseString, CommPacket.class);
              // The outer packet must report isSuccess "1" before its svcCont is decoded as an
              // AccountBean.
              if(mPacket.getIsSuccess().equals("1")){
                  AccountBean accountBean = new Gson().fromJson(mPacket.getSvcCont(), AccountBean.class);
                  if (accountBean != null) {
            
                      chuzhibiString = MTool.doubleFormat(accountBean.getCash()+"");
                      // An isLock of "0" shows the formatted cash and "1" shows the locked text;
                      // any other value leaves the label as it was.
                      if (accountBean.getIsLock().equals("0")) {
                          chuzhibi.setText(chuzhibiString);
                      } else if (accountBean.getIsLock().equals("1")) {
                          chuzhibi.setText("锁定状态");
                      }
                  }
              }

          }
      }
      // 充值
      if (intent.getAction().equals("com.minelin.cfb.MemberAccountCharge_back_action")) {
          // The charge branch needs ResultCode "1" and a non-null MemberAccountCharge_bean extra;
          // otherwise it falls through to the failure handling below.
          if ("1".equals(intent.getStringExtra("ResultCode")) && intent.getStringExtra("MemberAccountCharge_bean") != null) {
              String responseString = intent.getStringExtra("MemberAccountCharge_bean");
              Log.e("trace30", "充值出参="+responseString);
              CommPacket mPacket = new Gson().fromJson(responseString, CommPacket.class);
              // On success the loading view stays visible, svcCont is passed to NewPayWebActivity
              // as PaymentParamsBean, and the return skips the failure toast.
              if(mPacket != null && mPacket.getIsSuccess().equals("1") && !TextUtils.isEmpty(mPacket.getSvcCont())) {
		          if (mLoadingView != null) {
		            mLoadingView.setVisibility(View.VISIBLE);
		          }
		          String ppBeanString = mPacket.getSvcCont();
		          Intent it = new Intent(RechargeActivity.this,NewPayWebActivity.class);
		          it.putExtra("PaymentParamsBean",ppBeanString);
		          startActivity(it);
		          fileList();
		          return;
              }
            } 
            // Every other charge outcome hides the loading view and asks the user to retry.
            if (mLoadingView != null) {
              mLoadingView.setVisibility(View.GONE);
            }
            Toast.makeText(RechargeActivity.this, "充值失败，请重试", Toast.LENGTH_SHORT).show();
          }
	    }
	}

	/**
	 * 成员充值
	 */
	protected void memberRecharge(final String rechargeString) {
	    // The amount string is parsed only after preprocessing succeeds; the request reply is
	    // handled by MyReceiver.
	    PreProccessListener mPreProccessListener = new PreProccessListener() {

	      @Override
	      public void preProccessFailed(int failType) {
          switch (failType) {
          case 101:
            Toast.makeText(RechargeActivity.this, R.string.network_conn_failed,
                    Toast.LENGTH_SHORT).show();
            break;
          case 102:
            Toast.makeText(RechargeActivity.this, R.string.xmpp_login_failed,
                    Toast.LENGTH_SHORT).show();
            break;
          }
          // Hiding the loading view on any failure code lets the user press confirm again.
          if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
          }
	      }
        
	      @Override
	      public void preProccessDone() {
            // 创建 OrderManagerBean并序列化成String
	          OrderManagerBean omb=new OrderManagerBean();
	          // The cached userId string is converted to an Integer for the order's memberId.
	          omb.setMemberId(Integer.valueOf(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId()));
	          double totalAmount=Double.valueOf(rechargeString);
	          // BigDecimal.valueOf(double) goes through Double.toString, so an input of 12.34
	          // becomes exactly 12.34 rather than its binary expansion.
	          omb.setTotalAmount(BigDecimal.valueOf(totalAmount));
	          String ombString=new Gson().toJson(omb);
	          
	          // 包装参数
	          CommPacket commPacket=new CommPacket();
	          commPacket.setSvcCont(ombString);
	          String jsonString=new Gson().toJson(commPacket);
	          
	          Log.e("trace30", "充值入参="+jsonString);
	          // 请求充值
	          NotificationService.getmXMPPManager().requestServerData(jsonString, "MemberAccountCharge");
	      }
    };
    mPreProccessListener.requestType=0;
    NotificationService.preProccess(this, mPreProccessListener);
	}

}
