/*
 * Gives WebViewFragment a title and a per-member address. The base loads that address, and a null
 * return makes it show its unknown-address toast instead.
 */
package com.minelin.cfb.fragment;

import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.xmpp.util.TagUtil;

/**
 * 我的保险: side menu layout_wdbx and MainSlidingActivity flag 14 (both login-gated) show the
 * member's insurance page in a WebView. The URL is the one those callers open in the browser on
 * Android 4.4.2: TagUtil.MY_BAO_XIAN_URL + the member's userId.
 */
public class InsuranceFragment extends WebViewFragment {

	@Override
	protected String getPageTitle() {
		return "我的保险";
	}

	@Override
	protected String getUrl() {
		// If no login result is cached this chain throws; WebViewFragment catches that and treats
		// it as no address.
		String userId = MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId();
		// A null or empty id both give null, so the bare prefix is never loaded.
		if (userId == null || userId.length() == 0) {
			return null;
		}
		return TagUtil.MY_BAO_XIAN_URL + userId;
	}
}
