/*
 * Gives WebViewFragment a title and the member's promotion address. With no username it returns
 * null, and the base shows its unknown-address toast without loading anything.
 */
package com.minelin.cfb.fragment;

import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.xmpp.util.TagUtil;

/**
 * 用户推广: side menu layout_yhtg (login-gated) shows the member's promotion page (the app
 * download QR code page) in a WebView: TagUtil.POPULARIZE_URL + the member's username.
 */
public class PopularizeFragment extends WebViewFragment {

	@Override
	protected String getPageTitle() {
		return "用户推广";
	}

	@Override
	protected String getUrl() {
		String username = MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername();
		if (username == null || username.length() == 0) {
			return null;
		}
		// The username is appended exactly as cached, with no URL encoding.
		return TagUtil.POPULARIZE_URL + username;
	}
}
