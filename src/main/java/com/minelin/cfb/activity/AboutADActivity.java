/*
 * Displays one advertisement. The image is loaded asynchronously through Universal Image Loader,
 * and the link text and linked page appear only when a url exists. Loading the page and toggling
 * the loading view are left to SignUpWebActivity.showPage, which receives both views. The WebView
 * is destroyed along with the activity.
 */
package com.minelin.cfb.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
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

		// A missing extra closes the screen before any view is filled, so the code below can
		// assume ad is non-null.
		ad = (Ad) getIntent().getSerializableExtra("intent_obj");
		if (ad == null) {
			toastShort("暂无详情");
			finish();
			return;
		}

		if (!TextUtils.isEmpty(ad.getPath())) {
			// no_image is shown while loading, for an empty uri and on failure; RGB_565 uses two
			// bytes per pixel instead of four, with memory and disc caching on.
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

		// The link text and the WebView are shown or hidden together, so a page is never loaded
		// without its url being listed.
		if (!TextUtils.isEmpty(ad.getUrl())) {
			urlView.setText(ad.getUrl());
			SignUpWebActivity.showPage(mWebView, loadingView, ad.getUrl());
		} else {
			urlView.setVisibility(View.GONE);
			mWebView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Destroying the WebView here releases the loaded page before the activity goes away.
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
