/*
 * Hosts one full-screen WebView page. onCreate sets the title from getPageTitle and loads
 * getPageUrl through the shared static showPage, and onDestroy destroys the WebView.
 */
package com.minelin.cfb.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minelin.cfb.R;
import com.minelin.cfb.xmpp.util.TagUtil;

/**
 * 注册协议. Opened without extras from the register form (register_xy) of LoginRegisterActivity
 * and LoginRegisterFragment; shows the licence page TagUtil.xy_url in a WebView.
 * <p>
 * Also the base of the other in-app web pages opened without extras (AboutFunctionActivity,
 * AboutQianhongActivity), which only change {@link #getPageTitle()} and {@link #getPageUrl()}.
 */
public class SignUpWebActivity extends BaseFlingRightActivity {

	public static final String tag = SignUpWebActivity.class.getSimpleName();
	private View loadingView = null;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up_web);
		getSupportActionBar().setTitle(getPageTitle());
		loadingView = findViewById(R.id.loading_view);
		initWebView();
	}

	protected String getPageTitle() {
		return "注册协议";
	}

	protected String getPageUrl() {
		return TagUtil.xy_url;
	}

	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.webView1);
		showPage(mWebView, loadingView, getPageUrl());
	}

	/** Loads the page in the screen's WebView, with loadingView shown while it loads (also AboutADActivity's). */
	@SuppressLint("SetJavaScriptEnabled")
	static void showPage(WebView webView, final View loadingView, String url) {
		// A wide viewport with overview mode fits the page to the screen width, and zoom is on so
		// wide pages can be pinched. JavaScript is enabled for every page loaded here.
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// loadingView may be null because callers pass whatever view they found, so every
				// callback checks before touching it.
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				// Only the description is logged; the loading view is hidden so it does not stay
				// up after a failed load.
				Log.w(tag, "onReceivedError = " + description);
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link, whatever its host, loads in this same WebView rather than being
				// handed to another app; returning true marks the navigation as handled here.
				view.loadUrl(url);
				return true;
			}
		});
		try {
			// A load that throws is only printed, and the screen stays open.
			webView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy...");
		if (mWebView != null) {
			// Destroys the WebView before super.onDestroy, once the page is no longer shown.
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
