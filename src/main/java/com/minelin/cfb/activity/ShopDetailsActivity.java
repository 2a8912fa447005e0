/*
 * Shows a shop's profile and its customer reviews. onCreate reads a ShopBean and an optional
 * CompanyBean from the intent, registers MyReceiver, then sends two XMPP requests through
 * NotificationService.preProccess: one for company details and one for store evaluations. Replies
 * arrive as broadcasts. MyReceiver hides the loading view, then either fills the header through
 * bindCompanyBean or builds the review list. The receiver is registered before any request goes
 * out and is unregistered in onDestroy.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.EvaluationBean;
import cn.com.honor.cy.bean.ShopBean;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.minelin.cfb.R;
import com.minelin.cfb.adapter.ShopDetailsAdapter;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.util.List;

public class ShopDetailsActivity extends BaseFlingRightActivity {

	/**
	 * Log tag for the lifecycle messages in onPause and onDestroy.
	 */
	public static final String tag = ShopDetailsActivity.class.getSimpleName();

	private ShopDetailsAdapter adapter;

	/**
	 * Holds the call and directions buttons. It is hidden when the intent carried no CompanyBean,
	 * because the directions button forwards only that intent bean.
	 */
	private View arriveAndCallLView;
	/**
	 * Each request shows this view, and any reply broadcast or preprocessing failure hides it.
	 * Because two requests run together, the first reply to arrive hides it while the other may
	 * still be pending.
	 */
	private View loadingView;

	View temp_view;

	ImageView imageView1;

	/** 电话 */
	TextView shop_phone;
	/** 到这儿去 */
	TextView arriveHere;
	/** 餐厅的标题 */
	TextView name;
	/** 餐厅的评分 */
	RatingBar ratingBar1;
	/** 营业状态 */
	TextView shop_status;
	/** 营业时间 */
	TextView open_time;
	/** 评分情况 */
	TextView score_1, score_2, score_3, score_4;
	/** 公告信息 */
	TextView shop_desc;
	/** 地址 */
	TextView shop_address1;
	/** 公司简介 */
	TextView companydesc;
	/** 商品评论 */
	List<EvaluationBean> listBeans;
	private ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_details);

		 // The screen needs a ShopBean with a non-empty shop id. Otherwise it toasts and finishes.
		 shopBean = (ShopBean) getIntent().getSerializableExtra(
		 "intent_obj_ShopDetails");

		// May be null. It is kept apart from the server-loaded CompanyBean and is only forwarded
		// to ArrivedHereActivity.
		intentCompanyBean = (CompanyBean) getIntent().getSerializableExtra(
				"intent_obj_companybean");

		// Registered before the requests are sent so that no reply broadcast is missed. This also
		// runs on the finishing path, and onDestroy unregisters it in both cases.
		startReceiver();

		if (shopBean != null
				&& !TextUtils.isEmpty(shopBean.getShopId())) {
			getSupportActionBar().setTitle("商店介绍");
			bindViews();

			if (intentCompanyBean == null) {
				arriveAndCallLView.setVisibility(View.GONE);
			}

			// Both requests are sent at once. Their replies can come in either order and are told
			// apart by broadcast action.
			getCompnayListFromServer(shopBean);
			getStoreeval(shopBean);
		} else {
			getSupportActionBar().setTitle("商店介绍");
			toastShort("暂无介绍");
            finish();
		}

	}

	/**
	 * Must run before bindCompanyBean or any reply handling, since those write to these fields.
	 * Note that option_2 is the phone button and option_1 is the directions button.
	 */
	private void bindViews() {
		loadingView = findViewById(R.id.loading_view);
		arriveAndCallLView = findViewById(R.id.bb_layout);
		temp_view = findViewById(R.id.temp_view);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		/** 电话 */
		shop_phone = (TextView) findViewById(R.id.option_2);
		/** 到这儿去 */
		arriveHere = (TextView) findViewById(R.id.option_1);
		/** 餐厅的标题 */
		name = (TextView) findViewById(R.id.name);
		/** 餐厅的评分 */
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		/** 营业状态 */
		shop_status = (TextView) findViewById(R.id.shop_status);
		/** 营业时间 */
		open_time = (TextView) findViewById(R.id.open_time);
		/** 评分情况 */
		score_1 = (TextView) findViewById(R.id.score_1);
		score_2 = (TextView) findViewById(R.id.score_2);
		score_3 = (TextView) findViewById(R.id.score_3);
		score_4 = (TextView) findViewById(R.id.score_4);
		/** 公告信息 */
		shop_desc = (TextView) findViewById(R.id.shop_desc);
		/** 地址 */
		shop_address1 = (TextView) findViewById(R.id.shop_address1);
		/** 公司简介 */
		companydesc = (TextView) findViewById(R.id.companydesc);
		lv = (ListView) findViewById(R.id.lv);

	}

	private CompanyBean intentCompanyBean;
	private ShopBean shopBean;

	/**
	 * 绑定商家数据。
	 * 
	 * @param mCompanyBean
	 */
	private void bindCompanyBean(final CompanyBean mCompanyBean) {

		// A null bean leaves the header as the layout defines it, but the click listeners below
		// are attached anyway.
		if (mCompanyBean != null) {

			try {
				name.setText(mCompanyBean.getName());
				if (mCompanyBean.getScore() != null) {
					double score = mCompanyBean.getScore();
					// The rating bar gets half the score, so a score of 8.6 gives a rating of 4.3.
					ratingBar1.setRating((float) (score / 2));
				} else {
					ratingBar1.setRating(0);
				}

				// This inner try lets a formatting failure skip only the four score fields, so the
				// announcement, address, hours and logo still get bound.
				try {
					// A null score becomes "0". Otherwise Double + 0 unboxes to double and + ""
					// makes text, so 8.6 becomes "8.6" before MTool.doubleFormat1 formats it.
					score_1.setText(MTool.doubleFormat1(mCompanyBean
							.getScore() == null ? "0" : mCompanyBean
							.getScore() + 0 + ""));
					score_2.setText(mCompanyBean.getDeliverytime());
					score_3.setText(MTool.doubleFormat(mCompanyBean.getAffe()));
					score_4.setText(MTool
							.doubleFormat(mCompanyBean.getDffe()));
				} catch (Exception e) {

					e.printStackTrace();
				}

				if (TextUtils.isEmpty(mCompanyBean.getAnnouncement())) {
					shop_desc.setText("暂无公告");
				} else {
					shop_desc.setText(mCompanyBean.getAnnouncement());
				}

				shop_address1.setText(mCompanyBean.getAddress());
				companydesc.setText(mCompanyBean.getCompanyDesc());

				// Only status "1" shows the open badge and the "open - close" hours. Any other
				// value, null included, shows the resting text.
				if ("1".equals(mCompanyBean.getStatus())) {
					shop_status.setVisibility(View.VISIBLE);
					open_time.setText(mCompanyBean.getOpenTime() + " - "
							+ mCompanyBean.getClosTime());
				} else {
					shop_status.setVisibility(View.GONE);
					open_time.setText("休息中...");
				}

				// The image loader is skipped for an empty logo value and for text ending in
				// "null".
				if (!TextUtils.isEmpty(mCompanyBean.getLogoImg())
						&& !mCompanyBean.getLogoImg().endsWith("null")) {
					ImageLoader.getInstance().displayImage(
							mCompanyBean.getLogoImg(), imageView1);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 以下代码是：点击后弹出提示框，是否确定拨打电话、即将去商店。

		shop_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MTool.showAlertDialog(ShopDetailsActivity.this, "温馨提示",
						"确定要联系商家吗？", new RespCallback() {

							@Override
							public void onFinished(Object object) {

								Log.e("商家电话", "+++++  ==== "+mCompanyBean.getTel());
								// The dial only happens after the user confirms the dialog, and
								// only when a non-empty phone number exists. Otherwise a "no
								// phone" toast is shown.
								if (mCompanyBean != null
										&& !TextUtils.isEmpty(mCompanyBean
												.getTel())) {
									MTool.callPhoneNumber(
											ShopDetailsActivity.this,
											mCompanyBean.getTel());
								} else {
									toastShort("暂无商家电话");
								}
							}
						});
			}
		});

		arriveHere.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(ShopDetailsActivity.this,
						ArrivedHereActivity.class);

				// Forwards the intent bean, not the one loaded from the server. The button is only
				// visible when this bean is non-null.
				mIntent.putExtra("company_bean", intentCompanyBean);

				startActivity(mIntent);
				overridePendingTransition(R.anim.translate_from_left_to_right_a,
	                    R.anim.translate_from_left_to_right_b);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		// Clears all menu items before the superclass builds the menu.
		menu.clear();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId,
			com.actionbarsherlock.view.MenuItem item) {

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
		// The receiver is unregistered here, which pairs with startReceiver in onCreate.
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * 从服务器加载商家信息
	 */
	private void getCompnayListFromServer(final ShopBean bean) {

		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}

		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				// Runs only after preprocessing succeeds. The result returns as a
				// get_company_list_back_action broadcast handled by MyReceiver.
				NotificationService.getmXMPPManager().getCompanyList(bean,
						XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {

				// 101 shows the network failure message and 102 shows the XMPP login failure
				// message. Other codes show nothing, but the loading view is still hidden below.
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
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/**
	 * 收藏
	 */
	private void addToFavoriteList(final ShopBean bean) {

		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}

		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				// The reply returns as ADD_DP_BACK_ACTION. Failure handling matches
				// getCompnayListFromServer.
				NotificationService.getmXMPPManager().addDp(bean,
						XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {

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
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/**
	 * 获取店点的所有评论
	 * 
	 * @param bean
	 */
	private void getStoreeval(final ShopBean bean) {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}

		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {

				// The reply returns as Get_Storeeval_BACK_ACTION, carrying a serialized list of
				// EvaluationBean.
				NotificationService.getmXMPPManager().getStoreeval(bean,
						XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {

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
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);

	}

	protected void startReceiver() {
		// The null check stops double registration. All three reply actions share one receiver.
		if (receiver == null) {
			IntentFilter localIntentFilter = new IntentFilter(
					"com.minelin.cfb.get_company_list_back_action");

			localIntentFilter.addAction("com.minelin.cfb.ADD_DP_BACK_ACTION");
			localIntentFilter
					.addAction("com.minelin.cfb.Get_Storeeval_BACK_ACTION");

			receiver = new MyReceiver();

			// Requires the sender to hold TagUtil.REPLY_BROADCAST_PERMISSION, so only broadcasts
			// from holders of that permission reach onReceive.
			registerReceiver(receiver, localIntentFilter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
		}
	}

	protected void stopReceiver() {
		if (receiver != null) {
			// unregisterReceiver throws if the receiver is not registered. The catch keeps
			// onDestroy going in that case.
			try {
				unregisterReceiver(receiver);

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * 与XMPP服务器交互的结果
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Each action is checked by its own if. The outer catch logs any failure, such as a
			// bad cast of an extra, instead of letting it escape onReceive.
			try {
				if ("com.minelin.cfb.get_company_list_back_action"
						.equals(intent.getAction())) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					String code = intent.getStringExtra("ResultCode");
					// Success needs ResultCode "1" and a non-null payload. "SERVER_RESPONSE_ERROR"
					// shows the code-error toast, and any other code, null included, shows the
					// generic error toast.
					if ("1".equals(code)
							&& intent
									.getSerializableExtra("get_company_list_response_model") != null) {
						CompanyBean model = (CompanyBean) intent
								.getSerializableExtra("get_company_list_response_model");
						if (model != null) {
							bindCompanyBean(model);
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					} else {
						toastShort(getString(R.string.server_response_error));
					}
				}
				if ("com.minelin.cfb.ADD_DP_BACK_ACTION".equals(intent
						.getAction())) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)
							&& intent.getStringExtra("ADD_DP_RESPONSE_MODEL") != null) {
						String response = intent
								.getStringExtra("ADD_DP_RESPONSE_MODEL");
						// Reply "1" means added, "2" means already a favorite, and anything else
						// is reported as a failure.
						if ("1".equals(response)) {
							toastShort("收藏成功");
						} else if ("2".equals(response)) {
							toastShort("已收藏");
						} else {
							toastShort("收藏失败");
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					} else {
						toastShort(getString(R.string.server_response_error));
					}
				}

				if ("com.minelin.cfb.Get_Storeeval_BACK_ACTION".equals(intent
						.getAction())) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)
							&& intent
									.getSerializableExtra("Get_Storeeval_RESPONSE_MODEL") != null) {
						@SuppressWarnings("unchecked")
						List<EvaluationBean> model = (List<EvaluationBean>) intent
								.getSerializableExtra("Get_Storeeval_RESPONSE_MODEL");
						// A null or empty list leaves the ListView without an adapter and shows no
						// message.
						if (model != null && model.size() > 0) {

							adapter = new ShopDetailsAdapter(
									ShopDetailsActivity.this, model);
							lv.setAdapter(adapter);
							// Sizes the list from its children. It must follow setAdapter so that
							// there are rows to measure.
							MTool.setListViewHeightBasedOnChildren(lv);

							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {

								}
							});
						}

					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					} else {
						toastShort(getString(R.string.server_response_error));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Set once by startReceiver and read by stopReceiver.
	 */
	private MyReceiver receiver = null;

}
