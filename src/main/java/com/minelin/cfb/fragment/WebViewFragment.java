/*
 * Hosts one WebView whose title and address come from two overridable hooks. onCreateView sets the
 * title, inflates the layout and calls initWebView. initWebView configures the view, installs a
 * client that shows or hides the loading view as a page starts, finishes or fails, then asks
 * getUrl for the address. onDestroyView stops and destroys the WebView.
 */
package com.minelin.cfb.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.minelin.cfb.R;
import com.minelin.cfb.xmpp.util.TagUtil;

/**
 * 百宝箱: the fourth bottom tab of MainSlidingActivity (rb_4, flag 23) shows
 * TagUtil.BAIBAOXIANG_WEB_URL in a WebView.
 * <p>
 * Also the base of the other in-app web pages of the main screen (InsuranceFragment,
 * PopularizeFragment), which only change {@link #getPageTitle()} and {@link #getUrl()}.
 */
public class WebViewFragment extends SherlockFragment {
	public static final String tag = WebViewFragment.class.getSimpleName();

	private View rootView = null;
	private View loadingView = null;
	private WebView mWebView = null;

	/** Action bar title of the page. */
	protected String getPageTitle() {
		return "百宝箱";
	}

	/** @return the page to show, or null/empty when it cannot be built (nothing is loaded) */
	protected String getUrl() {
		return TagUtil.BAIBAOXIANG_WEB_URL;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(tag, "onCreateView");
		this.setHasOptionsMenu(false);
		// The hooks are called during onCreateView, so a subclass must be able to answer them
		// before its view exists.
		getSherlockActivity().setTitle(getPageTitle());
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);

		rootView = inflater.inflate(R.layout.fragment_web_view, null);
		loadingView = rootView.findViewById(R.id.loading_view);
		mWebView = (WebView) rootView.findViewById(R.id.webView1);
		initWebView();
		return rootView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		// A wide viewport with overview mode lays the page out at its own width, then zooms out to
		// fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showLoading(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				showLoading(false);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.w(tag, "onReceivedError = " + description);
				showLoading(false);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside the page, not in a browser.
				view.loadUrl(url);
				return true;
			}
		});

		// getUrl is guarded because subclasses read the cached login chain, which can throw; any
		// exception counts as no address.
		String url = null;
		try {
			url = getUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(url)) {
			showLoading(false);
			Toast.makeText(getActivity(), "未知web服务地址", Toast.LENGTH_SHORT).show();
			return;
		}
		Log.i(tag, "load " + url);
		// Shown before loadUrl so the spinner is already up before onPageStarted fires.
		showLoading(true);
		mWebView.loadUrl(url);
	}

	private void showLoading(boolean show) {
		if (loadingView != null) {
			loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		Log.i(tag, "onDestroyView");
		if (mWebView != null) {
			mWebView.stopLoading();
			// The WebView is removed from its parent before destroy(), so it is no longer attached
			// when destroyed.
			if (mWebView.getParent() instanceof ViewGroup) {
				((ViewGroup) mWebView.getParent()).removeView(mWebView);
			}
			mWebView.destroy();
			// Cleared so that nothing later touches the destroyed view and a new onCreateView
			// builds a fresh one.
			mWebView = null;
		}
		super.onDestroyView();
	}
}
