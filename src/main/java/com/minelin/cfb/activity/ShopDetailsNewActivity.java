/*
 * Shows a shop's merchant details fetched from the server. onCreate reads a ShopBean from the
 * launching intent and registers MyReceiver. If the shop id is present, it binds the views and
 * sends a GetMerchantInfo request through NotificationService once preprocessing succeeds;
 * otherwise it finishes at once. The reply comes back as a broadcast, which MyReceiver parses with
 * gson into the model field and passes to bindCompanyBean to fill the views. onDestroy unregisters
 * the receiver.
 */
package com.minelin.cfb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.EvaluationBean;
import cn.com.honor.cy.bean.ShopBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.dto.MerchantBean;
import cn.dorbebex.cy.bean.dto.ShopDto;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minelin.cfb.R;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.util.List;

public class ShopDetailsNewActivity extends BaseFlingRightActivity {

	public static final String tag = ShopDetailsNewActivity.class
			.getSimpleName();

	private TextView  score_1, score_2, score_3, score_4, shop_desc,  shop_address1,

	name, companydesc, open_time;

	List<EvaluationBean> listBeans;

	private ImageView shop_phone, imageView1, shop_status;

	private ShopDto shopDto;

	private RatingBar ratingBar1;

	private View loadingView;

	private ShopBean intentShopBean;
	
	/** gson解析 */
	private Gson gson;

	private MerchantBean model;
	
	private MyReceiver receiver = null;
	
	private CompanyBean companyBean;
	
	private View temp_view;
	
    private ListView shop_appraise_iv,lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_details_new);

		// The caller must put a serialized ShopBean under this key; a missing bean or an empty
		// shop id takes the else branch and closes the screen.
		intentShopBean = (ShopBean) getIntent().getSerializableExtra(
				"intent_obj_ShopDetails");

		// Registered before the request is sent so the reply broadcast cannot arrive unheard. This
		// also runs on the finish path, and onDestroy unregisters it in both cases.
		startReceiver();

		if (intentShopBean != null
				&& !TextUtils.isEmpty(intentShopBean.getShopId())) {
			getSupportActionBar().setTitle(intentShopBean.getShopName());

			// The request listener and MyReceiver both use gson, so it must exist before
			// getCompnayListFromServer runs.
			gson = new Gson();
			companyBean = new CompanyBean();
			shopDto = new ShopDto();
			shopDto.setShopId(intentShopBean.getShopId());
			// Views must be looked up before the request, because the failure callback and the
			// receiver touch loadingView and the bound views.
			bindViews(); //初始化view
			getCompnayListFromServer(shopDto); // 从服务器获取来的数据

		} else {
			getSupportActionBar().setTitle("商店介绍");
			toastShort("暂无介绍");
			finish();
		}
	}

	private void bindViews() {
		loadingView=findViewById(R.id.loading_view);
		temp_view=findViewById(R.id.temp_view);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		shop_phone = (ImageView) findViewById(R.id.shop_phone);
		name = (TextView) findViewById(R.id.name);
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);

		shop_status = (ImageView) findViewById(R.id.shop_status);
		open_time = (TextView) findViewById(R.id.open_time);
		score_1 = (TextView) findViewById(R.id.score_1);
		score_2 = (TextView) findViewById(R.id.score_2);
		score_3 = (TextView) findViewById(R.id.score_3);
		score_4 = (TextView) findViewById(R.id.score_4);
		shop_desc = (TextView) findViewById(R.id.shop_desc);
		shop_address1 = (TextView) findViewById(R.id.shop_address12);
	}

	/**
	 * 将商家信息绑定到控件上，并设置电话和地址的点击事件
	 * 
	 * @param mCompanyBean
	 */
	private void bindCompanyBean(final MerchantBean mCompanyBean) {
		// A null bean skips all text binding but still installs both click listeners below.
		if(mCompanyBean!=null){
			try {
				name.setText(mCompanyBean.getName());

				
				if(mCompanyBean.getScore()!=null){
					 double score = mCompanyBean.getScore().doubleValue();
					 // The rating bar receives half the score, e.g. a score of 8.0 shows 4.0
					 // stars; a null score shows 0.
					 ratingBar1.setRating((float)score / 2);
				}else{
					ratingBar1.setRating(0);
				}
				
				// Opening and closing times are joined with a dash, e.g. 9:00 and 22:00 become
				// "9:00 - 22:00".
				open_time.setText(
						new StringBuilder(String.valueOf(mCompanyBean.getOpenTime()))
						.append(" - ")
						.append(mCompanyBean.getClosTime()));
				
				// Adding 0 unboxes the score into a number before it is turned into text, e.g. 8.5
				// becomes "8.5". A null score sends "0" to the formatter instead.
				score_1.setText(MTool.doubleFormat1(
						mCompanyBean.getScore()==null?"0":
						new StringBuilder(String.valueOf(mCompanyBean.getScore()+0))
						.toString()));
				
				// The value is converted with String.valueOf before the emptiness test, so the
				// test checks the string form rather than the raw field.
				if (!TextUtils.isEmpty(String.valueOf(mCompanyBean.getShippingTime()))) {
					score_2.setText(mCompanyBean.getShippingTime());
				} else {
					score_2.setText("0");
				}
				
				if (!TextUtils.isEmpty(String.valueOf(mCompanyBean.getDeliveryFee()))) {
					score_3.setText(MTool.doubleFormat(mCompanyBean.getDeliveryFee()));
				} else {
					score_3.setText("0");
				}

				if (!TextUtils.isEmpty(String.valueOf(mCompanyBean.getShipment()))) {
					score_4.setText(MTool.doubleFormat(mCompanyBean.getShipment()));
				} else {
					score_4.setText("0");
				}
				if (TextUtils.isEmpty(mCompanyBean.getAnnouncement())) {
					shop_desc.setText("该商家暂无公告");
				} else {
					shop_desc.setText(mCompanyBean.getAnnouncement());
				}
				shop_address1.setText(mCompanyBean.getAddress());
				// Status "1" makes the status icon visible; any other value only swaps its
				// background to the relax drawable without changing visibility.
				if("1".equals(mCompanyBean.getStatus())){
					shop_status.setVisibility(View.VISIBLE);
				}else{
					shop_status.setBackgroundResource(R.drawable.relax);
				}
				
				// logo图片异步加载
				if (!TextUtils.isEmpty(mCompanyBean.getLogoImg()) && !mCompanyBean.getLogoImg().endsWith("null")) {
					ImageLoader.getInstance().displayImage(mCompanyBean.getLogoImg(),imageView1);
				}
			} catch (Exception e) {
				// An exception here skips the remaining bindings in the try block, but the
				// listeners below are still installed.
				e.printStackTrace();
			}
			
		}
		// The tel field is checked only after the user confirms the dialog; a null bean or empty
		// number gives a toast instead of a call.
		shop_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// dial phone
					MTool.showAlertDialog(ShopDetailsNewActivity.this, "温馨提示",
							"确定要联系商家吗？", new RespCallback() {
								@Override
								public void onFinished(Object object) {
									if (mCompanyBean != null
											&& !TextUtils.isEmpty(mCompanyBean.getTel())) {
										MTool.callPhoneNumber(
												ShopDetailsNewActivity.this,
												mCompanyBean.getTel());
									} else {
										toastShort("暂无商家电话");
									}
								}
							});
			}
		});
		
		// This reads the model field, not the method's parameter, so it does nothing until a
		// successful reply has set model. Shop id and coordinates are copied into the shared
		// companyBean and passed to ArrivedHereActivity.
		shop_address1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (model == null) {
					return;
				}
				companyBean.setShopId(model.getShopId());
				companyBean.setLatitude(model.getLatitude());
				companyBean.setLongitude(model.getLongitude());
				Intent mIntent = new Intent(ShopDetailsNewActivity.this, ArrivedHereActivity.class);
				mIntent.putExtra("company_bean", companyBean);
				
				startActivity(mIntent);
				overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
			}
		});
	}

	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Item 1 is the favourite action; users who are not logged in get a toast and go straight
		// to the super call.
		switch (item.getItemId()) {
		case 1:
			// 收藏
			try {
				if(!MyApplication.getInstance().isLoginSuccess()){
					toastShort(getString(R.string.un_login));
					break ;
				}
				toastShort("收藏中");
				//TODO 收藏
				ShopBean mBean = intentShopBean;
				mBean.setShopId(intentShopBean.getShopId());
				mBean.setUserId(MyApplication.getInstance().getCacheBean().getLoginResult()
						.getMemberResult().getUserId());
				

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			
			break;
		}
		// Every item, handled or not, is still passed to the superclass.
		return super.onMenuItemSelected(featureId, item);
	}

	

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Unregistered before super.onDestroy so the receiver does not outlive the activity.
		stopReceiver();
		super.onDestroy();
	}
	
	// 从服务器获取数据
	private void getCompnayListFromServer(final ShopDto bean) {
		// The loading view stays visible until either the receiver or preProccessFailed hides it.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}

		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				// The ShopDto is serialized to JSON as the packet's svcCont, then the whole packet
				// is serialized again and sent under the GetMerchantInfo name. The answer arrives
				// as the back-action broadcast.
				CommPacket commPacket = new CommPacket();
				commPacket.setSvcCont(gson.toJson(bean));
				NotificationService.getmXMPPManager().requestServerData(
						gson.toJson(commPacket), "GetMerchantInfo");
			}
			@Override
			public void preProccessFailed(int failType) {
				// 101 shows the network-connection message and 102 the XMPP-login message; other
				// codes show nothing, but the loading view is hidden in every case.
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
				if (loadingView!=null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};

		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}
	
	/** 注册广播接收器 */
	protected void startReceiver() {
		// The null check keeps repeated calls from registering a second receiver.
		if(receiver==null){
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.minelin.cfb.GetMerchantInfo_back_action");
			receiver = new MyReceiver();
			registerReceiver(receiver, filter);
		}
		
	}

	/**
	 * Unregistering inside try means an exception from unregisterReceiver cannot break onDestroy.
	 */
	protected void stopReceiver() {
		if(receiver!=null){
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * 接收商家信息请求返回的广播
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				String action = intent.getAction();
				if ("com.minelin.cfb.GetMerchantInfo_back_action".equals(action)) {
					if (loadingView!=null) {
						loadingView.setVisibility(View.GONE);
					}
					// Success needs both ResultCode "1" and a payload. "SERVER_RESPONSE_ERROR"
					// gets its own message, and any other outcome, including "1" without a
					// payload, gets the generic error toast.
					String	code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)&& intent.getSerializableExtra("GetMerchantInfo_bean") != null) {

						//接收数据
						String data = (String)intent.getSerializableExtra("GetMerchantInfo_bean");
						// The payload is parsed twice: first as the outer CommPacket, then its
						// svcCont as a MerchantBean. An isSuccess other than "1" leaves the views
						// unfilled, and any exception lands in the catch below.
						CommPacket packet = gson.fromJson(data, CommPacket.class);
						if(packet.getIsSuccess().equals("1")){
							// Kept in a field so the address click handler can read coordinates
							// later.
							model = gson.fromJson(packet.getSvcCont(), MerchantBean.class);
							
							// 绑定数据到控件上
							bindCompanyBean(model);
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView!=null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(),
								getString(R.string.server_response_code_error), Toast.LENGTH_SHORT)
								.show();
						
					} else {
						toastShort(getString(R.string.server_response_error));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
