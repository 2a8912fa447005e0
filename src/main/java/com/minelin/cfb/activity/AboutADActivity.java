package com.minelin.cfb.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorbebex.cy.bean.entity.Ad;

import com.minelin.cfb.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * 广告详情. Callers (HomeFragment, MarketListFragment, NewMarketListFragment, AboutShopFragment,
 * NewAboutShopFragment, GoodsListActivity, GoodsListActivityNew) open it for an Ad with jump 0
 * and a url, passed as Serializable "intent_obj". Shows the ad image (path), its link and the
 * linked page in a WebView.
 */
public class AboutADActivity extends BaseFlingRightActivity {

	public static final String tag = AboutADActivity.class.getSimpleName();
	private View loadingView = null;
	private WebView mWebView;
	private Ad ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_ad);
		getSupportActionBar().setTitle("广告详情");
		loadingView = findViewById(R.id.loading_view);
		ImageView imageView = (ImageView) findViewById(R.id.ad_image);
		TextView urlView = (TextView) findViewById(R.id.ad_url);
		mWebView = (WebView) findViewById(R.id.webView1);

		ad = (Ad) getIntent().getSerializableExtra("intent_obj");
		if (ad == null) {
			toastShort("暂无详情");
			finish();
			return;
		}

		if (!TextUtils.isEmpty(ad.getPath())) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.no_image)
					.showImageForEmptyUri(R.drawable.no_image)
					.showImageOnFail(R.drawable.no_image)
					.cacheInMemory().cacheOnDisc()
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new SimpleBitmapDisplayer()).build();
			ImageLoader.getInstance().displayImage(ad.getPath(), imageView, options);
		} else {
			imageView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(ad.getUrl())) {
			urlView.setText(ad.getUrl());
			initWebView(ad.getUrl());
		} else {
			urlView.setVisibility(View.GONE);
			mWebView.setVisibility(View.GONE);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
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
				Log.w(tag, "onReceivedError = " + description);
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		try {
			mWebView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy...");
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
