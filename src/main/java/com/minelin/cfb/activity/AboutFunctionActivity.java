/*
 * Differs from its SignUpWebActivity parent only in the fixed title and the TagUtil URL its two
 * hooks return.
 */
package com.minelin.cfb.activity;

import com.minelin.cfb.xmpp.util.TagUtil;

/**
 * 功能介绍: opened from AboutUsFragment (function_introduction), no extras; shows the
 * function page TagUtil.FUNCTION_INFO_WEB_URL in a WebView.
 */
public class AboutFunctionActivity extends SignUpWebActivity {

	@Override
	protected String getPageTitle() {
		return "功能介绍";
	}

	@Override
	protected String getPageUrl() {
		return TagUtil.FUNCTION_INFO_WEB_URL;
	}
}
