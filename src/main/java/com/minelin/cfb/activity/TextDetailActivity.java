/*
 * Shows a product's detail page in a WebView, first fetching the page's base address when it is
 * not yet known. onCreate either loads the page at once from the static detail URL in TagUtil or
 * calls getWebUrl. getWebUrl runs the network and XMPP pre-check and then asks the XMPP manager
 * for configuration. The reply arrives as a broadcast handled by MyReceiver, which stores the
 * addresses in TagUtil and the application cache and then calls initWebView. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.minelin.cfb.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.com.honor.cy.bean.ConfigBean;
import cn.com.honor.cy.bean.ProductBean;

import com.minelin.cfb.R;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.io.File;
import java.util.List;

public class TextDetailActivity extends BaseFlingRightActivity {
	public static final String tag = TextDetailActivity.class.getSimpleName();
	private static final String STATE_POSITION = "STATE_POSITION";
	private View loadingView = null;
	ProductBean mProductBean;// 商品Bean
	ViewPager pager;
	private View rootView = null;// 整个界面的View
	private MyReceiver receiver = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(this).inflate(R.layout.pic_tex_details,
				null);
		setContentView(rootView);
		getSupportActionBar().setTitle("图文详情");
		loadingView =findViewById(R.id.loading_view);
		mProductBean = (ProductBean) getIntent().getSerializableExtra(
				"intent_obj_GoodsDetails");
		// An empty detail URL means configuration has not been loaded in this process yet, so the
		// page can only be built after the config broadcast arrives.
		if(TextUtils.isEmpty(TagUtil.GOODS_DETAILS_URL)){
			getWebUrl();
		}else{
			initWebView(); 
		}
		startReceiver();
	}
	/**
	 * Only starts the request; the result comes back asynchronously through MyReceiver, not
	 * through this method.
	 */
	private void getWebUrl(){
		if(loadingView!=null){
			loadingView.setVisibility(View.GONE);
		}
		PreProccessListener mPreProccessListener=new PreProccessListener() {
			@Override
			public void preProccessFailed(int failType) {
				// Failure types other than these two show no message but still hide the loading
				// view.
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed,Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed,Toast.LENGTH_SHORT).show();
					break;
				}
				if(loadingView!=null){
					loadingView.setVisibility(View.GONE);
				}
			}
			@Override
			public void preProccessDone() {
				//网络和xmpp登陆正常
				NotificationService.getmXMPPManager().getConfig(XMPPManager.getToken());
			}  
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this,mPreProccessListener );
	} 
	@Override
	public void onPause() { 
		Log.i(tag, "onPause");
		super.onPause();
	}

	/**
	 * Saves the pager position only when a pager exists; super is not called here.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(null != pager) {
			outState.putInt(STATE_POSITION, pager.getCurrentItem());
		}
	}		
	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy...");
		stopReceiver();
		super.onDestroy();
	}
	/**
	 * The null check keeps repeated calls from registering a second receiver, and broadcasts are
	 * accepted only from senders holding the reply permission.
	 */
	private void startReceiver() {
		if(receiver==null){
			IntentFilter localIntentFilter = new IntentFilter(
					"com.minelin.cfb.GET_CONFIG_BACK_ACTION");
			receiver = new MyReceiver();
			registerReceiver(receiver, localIntentFilter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
		}
		
	}
	/**
	 * Unregistering a receiver that is not registered throws, so the exception is caught and
	 * logged.
	 */
	protected void stopReceiver() {
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Runs on the main thread, so it can touch views and show toasts directly.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.minelin.cfb.GET_CONFIG_BACK_ACTION".equals(intent.getAction())) {
					//登录成功之后获取地址
					if(loadingView!=null){
						loadingView.setVisibility(View.GONE);
					}
					String code = intent.getStringExtra("ResultCode");
					if("1".equals(code)){
						@SuppressWarnings("unchecked")
						List<ConfigBean> listConfigBeans = (List<ConfigBean>) intent.getSerializableExtra("GET_CONFIG_RESPONSE_MODEL");
						// The three addresses are taken by position: 0 for pictures, 1 for uploads
						// and 2 for the detail page. A list with fewer than three entries throws
						// on the missing index. The catch below logs it, earlier assignments stay
						// in place, and the page is not loaded.
						if(listConfigBeans!=null&&listConfigBeans.size()>0){
							try {
								TagUtil.PIC_BASE_URL = listConfigBeans.get(0).getServerAddr();
								TagUtil.UPLOAD_URL  = listConfigBeans.get(1).getServerAddr();
								TagUtil.GOODS_DETAILS_URL = listConfigBeans.get(2).getServerAddr();
								MyApplication.getInstance().getCacheBean().setListConfigBeans(listConfigBeans);
								initWebView();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							Toast.makeText(getApplicationContext().getApplicationContext(), "未知web服务地址", Toast.LENGTH_SHORT).show();
						}
					}else if("SERVER_RESPONSE_ERROR".equals(code)){//服务器异常
						if(loadingView!=null){
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
				} 
			}catch(Exception e){
				e.printStackTrace();
			} 
		}
	}
	private WebSettings webSettings;
	private WebView mWebView;
	/**
	 * 初始化设置
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// Passing the current time as the cutoff makes clearCacheFolder delete every cache entry
		// last modified before now.
		clearCacheFolder(getCacheDir(), System.currentTimeMillis());
		mWebView = (WebView) findViewById(R.id.webView1);
		webSettings = mWebView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);// 加载JavaScript文件
		webSettings.setBuiltInZoomControls(true);// 设置内置的缩放控件
		webSettings.setSupportZoom(true);
		// 设置Web视图
		mWebView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.w(tag, "onReceivedError = " + description);
				return;
			}

			// Returning true after loading keeps link navigation inside this WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		try { 
			// The product id is appended as a query parameter, so base address B and product id 42
			// give B?id=42. A null product bean throws here and is only logged.
			if(!TextUtils.isEmpty(TagUtil.GOODS_DETAILS_URL)){
				mWebView.loadUrl(TagUtil.GOODS_DETAILS_URL + "?id="
						+ mProductBean.getProductId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除缓存文件
	 */
	private int clearCacheFolder(File dir, long numDays) {
		// Returns the number of files and folders actually deleted, including those inside
		// subfolders.
		int deletedFiles = 0;
		if (dir!= null && dir.isDirectory()) {
			try {
				// listFiles returns null for an unreadable folder, so the loop throws, the
				// exception is caught, and the count so far is returned.
				for (File child : dir.listFiles()) {
					// Recursing first empties a subfolder so the delete below can remove it, since
					// File.delete fails on a non-empty directory.
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}
					if (child.lastModified() < numDays) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}
}
