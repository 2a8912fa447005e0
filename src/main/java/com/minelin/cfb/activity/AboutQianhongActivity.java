/*
 * Differs from SignUpWebActivity only in the two values its hooks return; everything else is
 * inherited.
 */
package com.minelin.cfb.activity;

import com.minelin.cfb.xmpp.util.TagUtil;

/**
 * 关于我们: opened from AboutUsFragment (about_qianhong), no extras; shows the company page
 * TagUtil.ABOUT_US_WEB_URL in a WebView.
 */
public class AboutQianhongActivity extends SignUpWebActivity {

	@Override
	protected String getPageTitle() {
		return "关于我们";
	}

	@Override
	protected String getPageUrl() {
		return TagUtil.ABOUT_US_WEB_URL;
	}
}
