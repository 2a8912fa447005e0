/*
 * Lets a logged-in user rate a business for an order on three star bars, send the review to a
 * server over XMPP, and close once the server confirms it. onCreate reads the order bean from the
 * intent, wires the views and registers a broadcast receiver. Pressing submit checks all three
 * ratings, then asks NotificationService to pre-process; on success the review is sent as an
 * "AddBusinessReview" request. The reply comes back as a broadcast that the inner receiver parses,
 * and the receiver is unregistered in onDestroy.
 */
package com.minelin.cfb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.dto.BusinessReviewBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.entity.Order;
import cn.dorbebex.cy.bean.order.OrderManagerBean;

import com.google.gson.Gson;
import com.minelin.cfb.R;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

public class NewAddCommentActivity extends BaseFlingRightActivity implements
		RatingBar.OnRatingBarChangeListener {
	private RatingBar rating_bar1, rating_bar2, rating_bar3;

	private TextView tv_rating_bar1, tv_rating_bar2, tv_rating_bar3,
			tv_shop_name;

	private Button bt_shop_submit;

	private View loading_view;

	/**
	 * Stays null unless the login check in onCreate passes, and is sent as the review's member
	 * field.
	 */
	public String userId;

	public static final String tag = AddCommentActivity.class.getSimpleName();

	public Order order;

	private OrderManagerBean managerBean;

	/**
	 * Null until startReceiver runs, so the null check there prevents registering a second
	 * receiver.
	 */
	private AddCommentBroadcastReceiver receiver = null;
	
	public int pos;
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_comments_listview_header);
		getSupportActionBar().setTitle("发表评论");
		if (MyApplication.getInstance().isLoginSuccess()
				&&
				// 服务器返回的该用户的username和xmpp返回的一致
				MyApplication.getInstance().getCacheBean().getLoginResult()
						.getMemberResult().getUsername()
						.equals(NotificationService.getmXMPPManager().getUsername())) {
			userId = MyApplication.getInstance()
					.getCacheBean().getLoginResult().getMemberResult()
					.getUserId();
		}

		// managerBean and order are set only when this extra is present; init reads the company
		// name from order and the submission reads managerBean.
		if(getIntent().getSerializableExtra("intent_obj_orderbean")!=null){
			managerBean=(OrderManagerBean) getIntent().getSerializableExtra("intent_obj_orderbean");
			order = new Order();
			order.setCompany_id((managerBean.getCompanyId()) + "");
			order.setCompanyname(managerBean.getCompanyName());
			order.setId((managerBean.getId()) + "");
		}
		init();
		startReceiver();
	}

	/**
	 * 设置布局
	 */
	private void init() {

		loading_view = (RelativeLayout) findViewById(R.id.loading_view);

		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		rating_bar1 = (RatingBar) findViewById(R.id.rating_bar1);
		rating_bar2 = (RatingBar) findViewById(R.id.rating_bar2);
		rating_bar3 = (RatingBar) findViewById(R.id.rating_bar3);

		tv_rating_bar1 = (TextView) findViewById(R.id.tv_rating_bar1);
		tv_rating_bar2 = (TextView) findViewById(R.id.tv_rating_bar2);
		tv_rating_bar3 = (TextView) findViewById(R.id.tv_rating_bar3);

		bt_shop_submit = (Button) findViewById(R.id.bt_shop_submit);

		rating_bar1.setOnRatingBarChangeListener(this);
		rating_bar2.setOnRatingBarChangeListener(this);
		rating_bar3.setOnRatingBarChangeListener(this);

		tv_shop_name.setText(order.getCompanyname());

		bt_shop_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Submission needs every bar above zero; otherwise a toast asks the user to pick a
				// rating first.
				if (rating_bar1.getRating() > 0 && rating_bar2.getRating() > 0
						&& rating_bar3.getRating() > 0) {
					executeAddCompanyReviewForBase();
				} else {
					Toast.makeText(NewAddCommentActivity.this, "请选择评分后，提交", Toast.LENGTH_SHORT)
							.show();
				}
			}

		});
	}

	/**
	 * 评分栏的默认样式是总分5分，一颗星为1分，这不符合我的业务需求，因此改写其对应方式
	 */
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		ratingBar.getNumStars();

		// Each bar is matched by view id to its own label, which is hidden at zero and otherwise
		// shows the rating doubled, so 3.5 stars reads "7.0分" on a ten-point scale.
		switch (ratingBar.getId()) {
		case R.id.rating_bar1:
			if (rating > 0) {
				tv_rating_bar1.setVisibility(ratingBar.VISIBLE);
			} else {
				tv_rating_bar1.setVisibility(ratingBar.GONE);
			}
			tv_rating_bar1.setText(String.valueOf(rating * 2) + "分");
			break;
		case R.id.rating_bar2:
			if (rating > 0) {
				tv_rating_bar2.setVisibility(ratingBar.VISIBLE);
			} else {
				tv_rating_bar2.setVisibility(ratingBar.GONE);
			}
			tv_rating_bar2.setText(String.valueOf(rating * 2) + "分");
			break;

		case R.id.rating_bar3:
			if (rating > 0) {
				tv_rating_bar3.setVisibility(ratingBar.VISIBLE);
			} else {
				tv_rating_bar3.setVisibility(ratingBar.GONE);
			}
			tv_rating_bar3.setText(String.valueOf(rating * 2) + "分");
			break;
		default:
			break;
		}
	}

	private void executeAddCompanyReviewForBase() {
		// Loading stays visible until the failure callback or the reply broadcast hides it.
		loading_view.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				try {
					CommPacket aCommPacket = new CommPacket();
					BusinessReviewBean rc = new BusinessReviewBean();
					rc.setMember(userId);
					rc.setCompany(managerBean.getCompanyId() + "");
					rc.setEx_order_id(managerBean.getId() + "");
					// The cast truncates before doubling, so 3.5 stars is sent as 6 while the
					// label shows 7.0.
					rc.setService_attitude(((int) rating_bar1.getRating()) * 2);
					rc.setQuality_of_service(((int) rating_bar2.getRating()) * 2);
					rc.setSatisfaction(((int) rating_bar3.getRating()) * 2);
					// The review is serialized to JSON and stored as a string in svcCont, then the
					// whole packet is serialized again.
					aCommPacket.setSvcCont(new Gson().toJson(rc));
					// 转成json描述
					String jsonString = new Gson().toJson(aCommPacket);
					NotificationService.getmXMPPManager().requestServerData(
							jsonString, "AddBusinessReview");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void preProccessFailed(int failType) {
				// Codes 101 and 102 show network or XMPP-login toasts; any other code shows
				// nothing but still hides the loading view.
				switch (failType) {
				case 101:
					Toast.makeText(NewAddCommentActivity.this,
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;

				case 102:
					Toast.makeText(NewAddCommentActivity.this,
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if (loading_view != null) {
					loading_view.setVisibility(View.GONE);
				}
			}

		};
		// The request type is set before the listener is passed to preProccess.
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration made in onCreate through startReceiver.
		stopReceiver();
	}

	private void startReceiver() {
		Log.v(tag, "startReceiver");
		if (receiver == null) {
			IntentFilter lf = new IntentFilter();
			lf.addAction("com.minelin.cfb.AddBusinessReview_back_action");
			receiver = new AddCommentBroadcastReceiver();
			// From API 33 the receiver is registered as not exported, so other apps cannot deliver
			// broadcasts to it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(receiver, lf, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, lf);
			}
		}
	}

	private void stopReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	public class AddCommentBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Gson gson = new Gson();
			String code = intent.getStringExtra("ResultCode");
			Log.v(tag, "code:" + code);
			Log.v(tag, "intent.getAction():" + intent.getAction());
			// ResultCode is only logged; the reply is handled solely by matching this action.
			if ("com.minelin.cfb.AddBusinessReview_back_action".equals(
					intent.getAction())) {
				loading_view.setVisibility(View.GONE);
				String responseString = intent
						.getStringExtra("AddBusinessReview_bean");
				// If parsing throws, commPacket stays null, so only the loading view is hidden and
				// the activity stays open for another try.
				CommPacket commPacket = null;
				try {
					commPacket = gson.fromJson(responseString,
							CommPacket.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Success requires isSuccess to equal the string "1"; then the button is hidden, a
				// toast confirms, and the activity finishes.
				if (commPacket != null && "1".equals(commPacket.getIsSuccess())) {
					Log.e("aaaa", commPacket.getIsSuccess());
					bt_shop_submit.setVisibility(View.GONE);
					Toast.makeText(NewAddCommentActivity.this, "评价成功",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	}

}
