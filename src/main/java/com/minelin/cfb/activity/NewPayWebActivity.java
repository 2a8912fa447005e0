/*
 * Reads the recharge's payment parameters from the launching intent and parses them with Gson. It
 * fills the sn, amount and page-address views through the PayWebActivity helpers, and closes at
 * once when nothing usable arrived.
 */
package com.minelin.cfb.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.dorbebex.cy.bean.order.PaymentParamsBean;

import com.google.gson.Gson;
import com.minelin.cfb.R;

/**
 * 充值支付 (billing stand-in). RechargeActivity opens it after MemberAccountCharge with the reply's
 * svcCont as the String extra "PaymentParamsBean" (JSON of PaymentParamsBean: sn, fee, url,
 * bussId). Shows the recharge as unpaid with the page address (TagUtil.PAY_URL filled with sn and
 * fee when the bean has no url); nothing is paid and the balance is unchanged. Back returns.
 */
public class NewPayWebActivity extends BaseFlingRightActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_pay_web);
		getSupportActionBar().setTitle("充值支付");

		PaymentParamsBean ppBean = null;
		String json = getIntent().getStringExtra("PaymentParamsBean");
		// A missing or empty extra and JSON that Gson cannot parse both leave ppBean null, which
		// leads to the toast and finish below.
		if (!TextUtils.isEmpty(json)) {
			try {
				ppBean = new Gson().fromJson(json, PaymentParamsBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (ppBean == null) {
			toastShort("暂无支付信息");
			finish();
			return;
		}
		String sn = ppBean.getSn();
		String fee = ppBean.getFee();
		((TextView) findViewById(R.id.pay_sn)).setText(sn == null ? "" : sn);
		((TextView) findViewById(R.id.pay_amount)).setText(PayWebActivity.formatPrice(fee));
		((TextView) findViewById(R.id.pay_url)).setText(PayWebActivity.payUrl(ppBean.getUrl(), sn, fee));
	}
}
