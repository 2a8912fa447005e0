/*
 * Copies three String extras into the sn, amount and page-address views, reusing PayWebActivity's
 * formatting and fallback rules. A missing extra shows as empty text, "--" or the template page.
 */
package com.minelin.cfb.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.minelin.cfb.R;

/**
 * 预约支付 (billing stand-in). Opened by MyReserveFragment after GetPaymentLink with the Strings
 * "url" (payment page from the reply), "ddbh" (the reservation's tradeNo) and "intentPrice" (its
 * numPrice). Shows the reservation as unpaid with the page address (TagUtil.PAY_URL filled with
 * sn and amount when no url came); nothing is paid. Back returns, and MyReserveFragment reloads
 * its list on resume.
 */
public class PayNewWebActivity extends BaseFlingRightActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_new_web);
		getSupportActionBar().setTitle("在线支付");

		// ddbh and intentPrice also feed the fallback address, so when no url came both values
		// appear inside the shown TagUtil.PAY_URL text.
		String sn = getIntent().getStringExtra("ddbh");
		String price = getIntent().getStringExtra("intentPrice");
		String url = getIntent().getStringExtra("url");

		((TextView) findViewById(R.id.pay_sn)).setText(sn == null ? "" : sn);
		((TextView) findViewById(R.id.pay_amount)).setText(PayWebActivity.formatPrice(price));
		((TextView) findViewById(R.id.pay_url)).setText(PayWebActivity.payUrl(url, sn, price));
	}
}
