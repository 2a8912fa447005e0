/*
 * Lets the user rate the shop behind an order on three star bars and review the goods in it,
 * talking to the server through the XMPP manager and hearing its replies as broadcasts. onCreate
 * reads the order from the intent, builds the header and list, registers the receiver, then asks
 * the server which goods and shop review exist for the order. Each request first runs
 * NotificationService.preProccess, which reports back through the listener's done or failed
 * method. The reply arrives as a broadcast whose action names the request, and the receiver then
 * updates the bars, submit button and list. The views, order bean, list and adapter are shared by
 * the request methods and the receiver, so init must run before either.
 */
package com.minelin.cfb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.dto.BusinessReviewBean;
import cn.com.honor.cy.bean.dto.CommentGoods;
import cn.com.honor.cy.bean.dto.OrderReviewBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.entity.Order;
import cn.dorbebex.cy.bean.order.OrderManagerBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.adapter.AddCommentAdapter;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the rating listener itself so the three header bars share one callback, told apart by
 * view id.
 */
public class AddCommentActivity extends BaseFlingRightActivity implements RatingBar.OnRatingBarChangeListener {

    public static final String tag = AddCommentActivity.class.getSimpleName();
    private TextView tv_shop_name;
    private RatingBar rating_bar1;
    private RatingBar rating_bar2;
    private RatingBar rating_bar3;
    private TextView tv_rating_bar1;
    private TextView tv_rating_bar2;
    private TextView tv_rating_bar3;
    private Button bt_shop_submit;
    /**
     * Stays null unless the login check in onCreate passes; it is sent as the member of the shop
     * review.
     */
    public String userId;
    /**
     * The empty list from init is only a placeholder; a successful goods query replaces it with
     * the server's product list.
     */
    private List<CommentGoods> ReviewPublic_list;
    private AddCommentAdapter adapter;
    private OrderManagerBean orderManagerBean;
    private View loading_view;
    /**
     * Index removed from the goods list when a goods review reply reports success, so it must
     * point at the item that was submitted.
     */
    public int pos;
    public Order order;
    /**
     * Kept so startReceiver registers at most once and stopReceiver can unregister the same
     * instance.
     */
    private AddCommentBroadcastReceiver receiver = null;
    private ListView lv_listview;

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_comments_listview);
        this.getSupportActionBar().setTitle("发表评论");
        // The user id is taken only when the cached login username equals the XMPP manager's
        // username; otherwise userId stays null.
        if (MyApplication.getInstance().isLoginSuccess()) {
            if (MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername().equals(NotificationService.getmXMPPManager().getUsername())) {
                userId = MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId();
            }
        }
        // Callers must pass the order bean under this key, because init reads its company name
        // right away.
        if (getIntent().getSerializableExtra("intent_obj_orderbean") != null) {
            orderManagerBean = (OrderManagerBean) getIntent().getSerializableExtra("intent_obj_orderbean");

        }

        // Order matters: init creates the views the receiver touches, and the receiver is
        // registered before the query is sent so its reply can be heard.
        init();
        startReceiver();
        executeSelectOrderItemRewDetail();

    }

    /**
     * Inflates the header holding the shop name, three rating bars with score labels and the
     * submit button, and wires the bars and the button.
     */
    private void init() {

        ReviewPublic_list = new ArrayList<CommentGoods>();

        lv_listview = (ListView) findViewById(R.id.lv_addcomments);
        loading_view = (RelativeLayout) findViewById(R.id.loading_view);

        LayoutInflater vlInflaterHeader = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View ViewLayout = vlInflaterHeader.inflate(R.layout.add_comments_listview_header, null);

        tv_shop_name = (TextView) ViewLayout.findViewById(R.id.tv_shop_name);

        rating_bar1 = (RatingBar) ViewLayout.findViewById(R.id.rating_bar1);
        rating_bar2 = (RatingBar) ViewLayout.findViewById(R.id.rating_bar2);
        rating_bar3 = (RatingBar) ViewLayout.findViewById(R.id.rating_bar3);
        tv_rating_bar1 = (TextView) ViewLayout.findViewById(R.id.tv_rating_bar1);
        tv_rating_bar2 = (TextView) ViewLayout.findViewById(R.id.tv_rating_bar2);
        tv_rating_bar3 = (TextView) ViewLayout.findViewById(R.id.tv_rating_bar3);
        bt_shop_submit = (Button) ViewLayout.findViewById(R.id.bt_shop_submit);
        // Added as a list header so it scrolls with the goods rows; the adapter itself is set only
        // later, by the receiver.
        lv_listview.addHeaderView(ViewLayout);

        rating_bar1.setOnRatingBarChangeListener(this);
        rating_bar2.setOnRatingBarChangeListener(this);
        rating_bar3.setOnRatingBarChangeListener(this);

        tv_shop_name.setText(orderManagerBean.getCompanyName());
        bt_shop_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submit is allowed only when all three bars are above zero; a zero on any bar
                // shows the prompt toast instead.
                if ((rating_bar1.getRating() > 0) && (rating_bar2.getRating() > 0) && (rating_bar3.getRating() > 0)) {
                    executeAddCompanyReviewForBase();
                } else {
                    Toast.makeText(AddCommentActivity.this, "请选择评分后，提交", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Each bar's label shows twice its star value as a score and is hidden while the rating is
     * zero.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        ratingBar.getNumStars();

        switch (ratingBar.getId()) {
            case R.id.rating_bar1:
                if (rating > 0) {
                    tv_rating_bar1.setVisibility(View.VISIBLE);
                } else {
                    tv_rating_bar1.setVisibility(View.GONE);
                }
                // For example 3.5 stars becomes "7.0分"; concatenating the float keeps the decimal
                // point.
                tv_rating_bar1.setText(rating * 2 + "分");
                break;
            case R.id.rating_bar2:
                if (rating > 0) {
                    tv_rating_bar2.setVisibility(View.VISIBLE);
                } else {
                    tv_rating_bar2.setVisibility(View.GONE);
                }
                tv_rating_bar2.setText(rating * 2 + "分");
                break;
            case R.id.rating_bar3:
                if (rating > 0) {
                    tv_rating_bar3.setVisibility(View.VISIBLE);
                } else {
                    tv_rating_bar3.setVisibility(View.GONE);
                }
                tv_rating_bar3.setText(rating * 2 + "分");
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server for the goods and any existing shop review of this order; the reply is
     * handled in the receiver under the FindCommentGoodsByOrder action.
     */
    private void executeSelectOrderItemRewDetail() {
        // 第一步：检查网络和xmpp连接以及登陆
        loading_view.setVisibility(View.VISIBLE);
        PreProccessListener mPreProccessListener = new PreProccessListener() {

            public void preProccessDone() {
                // 第二步：传数据
                CommPacket commPacket = new CommPacket();
                CommentGoods goods = new CommentGoods();
                // Ids are turned into strings by concatenating with an empty string, matching the
                // string fields of the request bean.
                goods.setCompanyId(orderManagerBean.getCompanyId() + "");
                goods.setEx_order_id(orderManagerBean.getId() + "");
                commPacket.setSvcCont(new Gson().toJson(goods));
                // The service payload is JSON stored as a string inside the JSON packet, so the
                // reply side decodes in two steps as well.
                NotificationService.getmXMPPManager().requestServerData(new Gson().toJson(commPacket), "FindCommentGoodsByOrder");
            }

            // Code 101 shows the network-failure toast and 102 the XMPP-login-failure toast; any
            // other code shows no message. On failure the spinner is hidden here; on success it
            // stays until the receiver hides it.
            public void preProccessFailed(int failType) {
                switch (failType) {
                    case 101:
                        Toast.makeText(AddCommentActivity.this, R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(AddCommentActivity.this, R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
                        break;
                }
                if (loading_view != null)
                    loading_view.setVisibility(View.GONE);
            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(this, mPreProccessListener);
    }

    /**
     * Sends a goods review whose JSON body the caller has already built; on a successful reply the
     * receiver removes the list item at pos.
     */
    public void executeAddReviewForBase(final String svcCont) {
        // 第一步：检查网络和xmpp连接以及登陆
        loading_view.setVisibility(View.VISIBLE);
        PreProccessListener mPreProccessListener = new PreProccessListener() {

            public void preProccessDone() {
                // 第二步：传数据
                try {
                    CommPacket aCommPacket = new CommPacket();
                    // svcCont is passed through unchanged, so it must already be a JSON string.
                    aCommPacket.setSvcCont(svcCont);

                    String jsonString = new Gson().toJson(aCommPacket);
                    NotificationService.getmXMPPManager().requestServerData(jsonString, "AddCommodityReview");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void preProccessFailed(int failType) {
                switch (failType) {
                    case 101:
                        Toast.makeText(AddCommentActivity.this, R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(AddCommentActivity.this, R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
                        break;
                }
                if (loading_view != null)
                    loading_view.setVisibility(View.GONE);
            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(this, mPreProccessListener);

    }

    /**
     * Sends the shop review built from the three bars for this order; on a successful reply the
     * receiver hides the submit button.
     */
    private void executeAddCompanyReviewForBase() {
        // 第一步：检查网络和xmpp连接以及登陆
        loading_view.setVisibility(View.VISIBLE);
        PreProccessListener mPreProccessListener = new PreProccessListener() {

            public void preProccessDone() {
                // 第二步：传数据
                try {
                    CommPacket aCommPacket = new CommPacket();
                    BusinessReviewBean rc = new BusinessReviewBean();
                    // userId may be null here when the login check in onCreate did not match.
                    rc.setMember(userId);
                    rc.setCompany(orderManagerBean.getCompanyId() + "");
                    rc.setEx_order_id(orderManagerBean.getId() + "");
                    // Stars are doubled and truncated to int, e.g. 2.5 stars sends 5; the receiver
                    // halves such values when it reloads them.
                    rc.setService_attitude((int) (rating_bar1.getRating() * 2));
                    rc.setQuality_of_service((int) (rating_bar2.getRating() * 2));
                    rc.setSatisfaction((int) (rating_bar3.getRating() * 2));
                    aCommPacket.setSvcCont(new Gson().toJson(rc));

                    String jsonString = new Gson().toJson(aCommPacket);
                    NotificationService.getmXMPPManager().requestServerData(jsonString, "AddBusinessReview");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void preProccessFailed(int failType) {
                switch (failType) {
                    case 101:
                        Toast.makeText(AddCommentActivity.this, R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(AddCommentActivity.this, R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
                        break;
                }
                if (loading_view != null)
                    loading_view.setVisibility(View.GONE);
            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(this, mPreProccessListener);

    }


    /**
     * Handles all three reply actions registered in startReceiver; the action picks the branch and
     * the extra that holds the reply packet.
     */
    public class AddCommentBroadcastReceiver extends BroadcastReceiver {

        public AddCommentBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Gson gson = new Gson();
            String code = intent.getStringExtra("ResultCode");
            Log.v(tag, "code:" + code);
            Log.v(tag, "intent.getAction():" + intent.getAction());
            if (intent.getAction().equals("com.minelin.cfb.FindCommentGoodsByOrder_back_action")) {
                loading_view.setVisibility(View.GONE);
                // This branch reads ResultCode, and both it and the packet's isSuccess must be "1"
                // before anything is shown.
                if (code.equals("1")) {
                    CommPacket commPacket = gson.fromJson(intent.getStringExtra("FindCommentGoodsByOrder_bean"), CommPacket.class);
                    if (commPacket == null) return;
                    if ("1".equals(commPacket.getIsSuccess())) {
                        // svcCont is itself a JSON string and is decoded a second time into the
                        // order review model.
                        OrderReviewBean model = gson.fromJson(commPacket.getSvcCont(), new TypeToken<OrderReviewBean>() {
                        }.getType());
                        if (model != null) {
                            // An existing shop review means the order was already rated: its
                            // scores are halved back to stars, e.g. 7 gives 3.5, and the bars are
                            // made read-only with submit hidden.
                            if (model.getBusinessReview() != null) {
                                rating_bar1.setRating(model.getBusinessReview().getService_attitude() / 2f);
                                rating_bar2.setRating(model.getBusinessReview().getQuality_of_service() / 2f);
                                rating_bar3.setRating(model.getBusinessReview().getSatisfaction() / 2f);
                                bt_shop_submit.setVisibility(View.GONE);
                                if (rating_bar1.getRating() > 0) {
                                    tv_rating_bar1.setVisibility(View.VISIBLE);
                                } else {
                                    tv_rating_bar1.setVisibility(View.GONE);
                                }
                                // Labels are set explicitly from the loaded bars so the shown
                                // score matches, e.g. 3.5 stars shows "7.0分".
                                tv_rating_bar1.setText(rating_bar1.getRating() * 2 + "分");

                                if (rating_bar2.getRating() > 0) {
                                    tv_rating_bar2.setVisibility(View.VISIBLE);
                                } else {
                                    tv_rating_bar2.setVisibility(View.GONE);
                                }
                                tv_rating_bar2.setText(rating_bar2.getRating() * 2 + "分");

                                if (rating_bar3.getRating() > 0) {
                                    tv_rating_bar3.setVisibility(View.VISIBLE);
                                } else {
                                    tv_rating_bar3.setVisibility(View.GONE);
                                }
                                tv_rating_bar3.setText(rating_bar3.getRating() * 2 + "分");
                                rating_bar1.setIsIndicator(true);
                                rating_bar2.setIsIndicator(true);
                                rating_bar3.setIsIndicator(true);
                            } else {
                                // No shop review yet: the labels follow whatever the bars
                                // currently show, and submit is made visible so a review can be
                                // sent.
                                if (rating_bar1.getRating() > 0) {
                                    tv_rating_bar1.setVisibility(View.VISIBLE);
                                } else {
                                    tv_rating_bar1.setVisibility(View.GONE);
                                }
                                tv_rating_bar1.setText(rating_bar1.getRating() * 2 + "分");

                                if (rating_bar2.getRating() > 0) {
                                    tv_rating_bar2.setVisibility(View.VISIBLE);
                                } else {
                                    tv_rating_bar2.setVisibility(View.GONE);
                                }
                                tv_rating_bar2.setText(rating_bar2.getRating() * 2 + "分");

                                if (rating_bar3.getRating() > 0) {
                                    tv_rating_bar3.setVisibility(View.VISIBLE);
                                } else {
                                    tv_rating_bar3.setVisibility(View.GONE);
                                }
                                tv_rating_bar3.setText(rating_bar3.getRating() * 2 + "分");
                                bt_shop_submit.setVisibility(View.VISIBLE);
                            }
                            // The goods list is loaded in either case, and later removals by pos
                            // act on this server list through the new adapter.
                            ReviewPublic_list = model.getProductReviews();
                            adapter = new AddCommentAdapter(AddCommentActivity.this, ReviewPublic_list);
                            lv_listview.setAdapter(adapter);
                        }
                    }
                }
            }

            // Each action is checked on its own rather than with else, so the three branches stay
            // independent.
            if (intent.getAction().equals("com.minelin.cfb.AddCommodityReview_back_action")) {
                loading_view.setVisibility(View.GONE);
                String responseString = intent.getStringExtra("AddCommodityReview_bean");
                Log.e("ccc", responseString);
                CommPacket commPacket = gson.fromJson(responseString, CommPacket.class);
                if ("1".equals(commPacket.getIsSuccess())) {
                    Log.e(tag, commPacket.getIsSuccess());
                    // Removes the reviewed row at pos and refreshes the list, so the reviewed
                    // goods disappear from this screen.
                    ReviewPublic_list.remove(pos);
                    adapter.notifyDataSetChanged();
                }
            }

            if (intent.getAction().equals("com.minelin.cfb.AddBusinessReview_back_action")) {
                loading_view.setVisibility(View.GONE);
                String responseString = intent.getStringExtra("AddBusinessReview_bean");
                Log.e("bbbbbb", responseString);
                CommPacket commPacket = gson.fromJson(responseString, CommPacket.class);
                if ("1".equals(commPacket.getIsSuccess())) {
                    Log.e(tag, commPacket.getIsSuccess());
                    // Hiding submit after success keeps a second shop review from being sent from
                    // this screen.
                    bt_shop_submit.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Unregistering here stops broadcasts from reaching the views of a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopReceiver();
    }

    /**
     * 开始广播
     */

    private void startReceiver() {
        Log.v(tag, "startReceiver");
        // The null check keeps a second call from registering another receiver.
        if (receiver == null) {
            IntentFilter lf = new IntentFilter();
            lf.addAction("com.minelin.cfb.AddCommodityReview_back_action");
            lf.addAction("com.minelin.cfb.FindCommentGoodsByOrder_back_action");
            lf.addAction("com.minelin.cfb.AddBusinessReview_back_action");
            receiver = new AddCommentBroadcastReceiver();
            // From API 33 the not-exported flag keeps broadcasts from other apps away from this
            // receiver; older versions register without the flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, lf, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, lf);
            }
        }
    }

    /**
     * 结束广播
     */
    private void stopReceiver() {
        // Does nothing when startReceiver never created a receiver.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

}
