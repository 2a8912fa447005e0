/*
 * Shows the order's sn, formatted amount, optional business number and payment page address, all
 * taken from String extras. Its two package-level helpers hold the fallback and price rules that
 * NewPayWebActivity and PayNewWebActivity share.
 */
package com.minelin.cfb.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.minelin.cfb.R;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.math.BigDecimal;

/**
 * 订单支付 (billing stand-in). Extras, all Strings: "ddbh" order sn and "intentPrice" amount from
 * every caller (OrderPayActivity, OrderDetialsActivity, OrderSubmitActivity, OrderNewAdapter, the
 * cart and goods-details AddOrderParent replies); OrderPayActivity also passes "url" (payment page
 * from CreatePaymentOrder) and "busid". Without a url the page is TagUtil.PAY_URL filled with sn
 * and amount. The screen only shows the order as unpaid with that page address: nothing is paid
 * and no order is changed. Back returns.
 */
public class PayWebActivity extends BaseFlingRightActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_web);
		getSupportActionBar().setTitle("订单支付");

		String sn = getIntent().getStringExtra("ddbh");
		String price = getIntent().getStringExtra("intentPrice");
		String url = getIntent().getStringExtra("url");
		String busid = getIntent().getStringExtra("busid");

		((TextView) findViewById(R.id.pay_sn)).setText(sn == null ? "" : sn);
		((TextView) findViewById(R.id.pay_amount)).setText(formatPrice(price));
		// The business-number row is made visible only when a non-empty busid came, which only
		// OrderPayActivity passes.
		if (!TextUtils.isEmpty(busid)) {
			TextView busidView = (TextView) findViewById(R.id.pay_busid);
			busidView.setText("业务编号：" + busid);
			busidView.setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.pay_url)).setText(payUrl(url, sn, price));
	}

	/** The page the order is paid on: the one handed over, else the TagUtil.PAY_URL template. */
	static String payUrl(String url, String sn, String price) {
		// Both an empty string and the literal text "null" count as no url and fall through to the
		// template.
		if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
			return url;
		}
		// The template gets sn and then price as its two arguments. A null or "null" value becomes
		// empty text, so the word "null" never lands in the address.
		return String.format(TagUtil.PAY_URL, sn == null ? "" : sn,
				TextUtils.isEmpty(price) || "null".equals(price) ? "" : price);
	}

	/** "12.5" → "￥12.50"; an empty or "null" amount shows as "--", other text as it is. */
	static String formatPrice(String price) {
		if (TextUtils.isEmpty(price) || "null".equals(price)) {
			return "--";
		}
		try {
			// Trims the text, then rounds half up to two decimals: " 12.345" gives "￥12.35". Text
			// BigDecimal cannot parse, such as "abc", is caught and returned unchanged.
			return "￥" + new BigDecimal(price.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e) {
			return price;
		}
	}
}
