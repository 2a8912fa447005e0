/*
 * Shows the member's orders in four radio tabs, each mapped to one type or status filter, and
 * reloads the list whenever the tab, resume or pull-to-refresh asks for it. onCreate registers a
 * broadcast receiver and onCreateView picks the first tab, possibly from a push message. onResume
 * checks that tab and sends the request through NotificationService once its preprocessing
 * succeeds. The answer comes back asynchronously as a broadcast: MyReceiver either appends it to
 * the shared listBeans or adopts it and builds the adapter. Tapping a row opens the detail screen
 * for a result, and the returned order replaces the matching row.
 */
package com.minelin.cfb.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.OrderBean;
import cn.dorbebex.cy.bean.entity.SendMessage;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.activity.OrderDetialsActivity;
import com.minelin.cfb.utils.MSharePrefsUtils;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;

import java.util.List;

public class OrderSearchFragment extends SherlockFragment {

    public static final String tag = OrderSearchFragment.class.getSimpleName();

    /**
     * Stays null until the first non-empty response reaches bindAdapterData, which is why every
     * refresh path checks it before notifying.
     */
    private SampleAdapterShop adapter = null;
    private View rootView = null;
    /**
     * The same list object the adapter was built with, so clearing it or adding to it and then
     * calling notifyDataSetChanged changes the visible rows directly.
     */
    private List<OrderBean> listBeans = null;

    /**
     * Selected tab index from 0 to 3, kept across pause and resume so onResume can restore the tab
     * and its filter: 0 means status "0", 1 means status "2", 2 means type "3" and 3 means type
     * "4".
     */
    private int clickTag = 0;
    /**
     * mStatus and mType hold the current filter that pull-to-refresh reuses; each tab sets exactly
     * one of them and leaves the other null.
     */
    private String mStatus = "0";
    private String mType = null;

    private PullToRefreshListView mPullToRefreshListView = null;
    /**
     * Reset to 1 on every refresh and on a push-chosen tab, and incremented after each non-empty
     * response.
     */
    private int pageNo = 1;
    private int pageSize = 20;

    /**
     * Null means not registered; startReceiver uses this to avoid registering twice.
     */
    private MyReceiver receiver = null;

    private RadioButton radio0;
    private RadioButton radio1;
    private RadioButton radio2;
    private RadioButton radio3;

    private View loadingView;

    private RadioGroup radioGroup;

    /**
     * The receiver is registered here and removed in onDestroy, so it outlives view recreation and
     * can still receive a late response.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);
        getSherlockActivity().setTitle(R.string.title_order_search);
        getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
        startReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_order_search, null);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        radio0 = (RadioButton) rootView.findViewById(R.id.radio0);
        radio1 = (RadioButton) rootView.findViewById(R.id.radio1);
        radio2 = (RadioButton) rootView.findViewById(R.id.radio2);
        radio3 = (RadioButton) rootView.findViewById(R.id.radio3);
        loadingView = rootView.findViewById(R.id.loading_view);

        // Needs rootView already inflated, because it looks the list up inside it.
        initPullRefreshListView();

        // Reset the filter to the first tab; the toggle that follows runs before bindListeners, so
        // it fires no request of its own.
        mType = null;
        mStatus = "0";

        ((RadioButton) radioGroup.getChildAt(0)).toggle();

        // A push message decides which tab is opened first
        String mes = getActivity().getIntent().getStringExtra("push_mes");
        // The push_mes extra is JSON for a SendMessage. A getType2 of "4" opens tab 3, any other
        // parsed message opens tab 1, and a missing extra or a null parse opens tab 0. Only
        // clickTag is chosen here; onResume makes the request.
        if (!TextUtils.isEmpty(mes)) {
            Gson gson = new Gson();
            SendMessage sendMessage = gson.fromJson(mes, SendMessage.class);
            if (sendMessage != null) {
                if ("4".equals(sendMessage.getType2())) {
                    pageNo = 1;
                    clickTag = 3;
                } else {
                    pageNo = 1;
                    clickTag = 1;
                }
            } else {
                pageNo = 1;
                clickTag = 0;
            }
        } else {
            pageNo = 1;
            clickTag = 0;
        }


        bindListeners();

        return rootView;
    }

    @Override
    public void onResume() {

        // Emptied first because the response handler appends to a non-null list; without this,
        // returning to the screen would show the old rows followed by the reloaded ones.
        if (listBeans != null) {
            listBeans.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // The listener is detached so the setChecked calls below do not fire onCheckedChanged and
        // send a second request. bindListeners reattaches it afterwards.
        radioGroup.setOnCheckedChangeListener(null);
        // Example: clickTag 3 checks radio3, sets type "4" with a null status, and requests that
        // list.
        switch (clickTag) {
            case 0:
                radio0.setChecked(true);
                mType = null;
                mStatus = "0";
                getListOrderStatus(mType, mStatus);
                break;
            case 1:
                radio1.setChecked(true);
                mType = null;
                mStatus = "2";
                getListOrderStatus(mType, mStatus);
                break;
            case 2:
                radio2.setChecked(true);
                mType = "3";
                mStatus = null;
                getListOrderStatus(mType, mStatus);
                break;
            case 3:
                radio3.setChecked(true);
                mType = "4";
                mStatus = null;
                getListOrderStatus(mType, mStatus);
                break;
            default:
                break;
        }
        bindListeners();
        super.onResume();
    }

    private void bindListeners() {

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab clears the list, records clickTag so a later resume reopens the same
                // tab, sets its filter and requests the list again.
                switch (checkedId) {
                    case R.id.radio0: {
                        //清空列表
                        if (listBeans != null) {
                            listBeans.clear();
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        clickTag = 0;
                        mType = null;
                        mStatus = "0";
                        getListOrderStatus(mType, mStatus);
                    }
                    break;
                    case R.id.radio1: {
                        //清空列表
                        if (listBeans != null) {
                            listBeans.clear();
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        clickTag = 1;
                        mType = null;
                        mStatus = "2";
                        getListOrderStatus(mType, mStatus);
                    }
                    break;
                    case R.id.radio2: {
                        //清空列表
                        if (listBeans != null) {
                            listBeans.clear();
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        clickTag = 2;
                        mType = "3";
                        mStatus = null;
                        getListOrderStatus(mType, mStatus);
                    }
                    break;
                    case R.id.radio3: {
                        //清空列表
                        if (listBeans != null) {
                            listBeans.clear();
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        clickTag = 3;
                        mType = "4";
                        mStatus = null;
                        getListOrderStatus(mType, mStatus);
                    }
                    break;

                    default:
                        break;
                }

            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initPullRefreshListView() {

        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(android.R.id.list);

        // Only pulling from the top is enabled; a pull resets to the first page and reloads with
        // the current filter.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(tag, ":::: onRefresh");

                // The spinner stops only when MyReceiver calls onRefreshComplete, so a refresh
                // whose request never answers keeps spinning.
                if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
                    pageNo = 1;

                    if (listBeans != null) {
                        listBeans.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    getListOrderStatus(mType, mStatus);
                } else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView.getCurrentMode()) {

                }

            }
        });

        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                Log.v(tag, "End of List!");
            }
        });

    }

    /**
     * Wraps the given list, which is the field listBeans, so later addAll calls in the receiver
     * show up through this adapter. Any exception is only printed.
     */
    private void bindAdapterData(List<OrderBean> listBeans) {

        try {
            adapter = new SampleAdapterShop(getSherlockActivity(), R.layout.fragment_order_search_item, listBeans);

            mPullToRefreshListView.getRefreshableView().setAdapter(adapter);

            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // 1010 is the request code used by the row click. The detail screen returns the possibly
        // edited order, and every row with the same order id is replaced, duplicates included.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 1010: {
                    // Replace the edited order in the list
                    OrderBean orderBean = (OrderBean) data.getSerializableExtra("orderbean_result");
                    for (int i = 0; i < listBeans.size(); i++) {
                        if (orderBean.getOrderId().equals(listBeans.get(i).getOrderId())) {
                            listBeans.set(i, orderBean);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
                default:
                    break;
            }

        }
    }

    protected void setBody(String body) {
    }

    @Override
    public void onPause() {
        Log.i(tag, "onPause");
        // Hides the soft keyboard using the root view's window token before the fragment leaves
        // the screen.
        MTool.closeKeyboard(getActivity(), rootView.getWindowToken());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i(tag, "onDestroy...");
        // Pairs with the registration in onCreate.
        stopReceiver();
        super.onDestroy();
    }

    /**
     * Without a login it shows a toast and returns before the loading view appears. Otherwise it
     * shows the loading view and hands a listener to NotificationService.preProccess. On success
     * the listener builds the query and sends it over XMPP with the token. The answer arrives
     * later as a broadcast, and MyReceiver hides the loading view.
     */
    private void getListOrderStatus(final String type, final String status) {

        if (!MyApplication.getInstance().isLoginSuccess()) {
            Toast.makeText(getSherlockActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        PreProccessListener mPreProccessListener = new PreProccessListener() {

            @Override
            public void preProccessDone() {
                try {

                    OrderBean orderBean = new OrderBean();
                    // Empty values are left unset on the query, so one tab sends only its type and
                    // another only its status.
                    if (!TextUtils.isEmpty(type)) {
                        orderBean.setType(type);
                    }
                    if (!TextUtils.isEmpty(status)) {
                        orderBean.setStatus(status);
                    }
                    // The member id comes from the logged-in user, else the saved prefs_user_id,
                    // else the XMPP username. Login was checked before the request, but it is read
                    // again here because this callback runs later.
                    if (MyApplication.getInstance().isLoginSuccess()) {
                        orderBean.setMember(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
                    } else if (!TextUtils.isEmpty(MSharePrefsUtils.getStringPrefs("prefs_user_id", getActivity().getApplicationContext()))) {
                        orderBean.setMember(MSharePrefsUtils.getStringPrefs("prefs_user_id", getActivity().getApplicationContext()));
                    } else {
                        orderBean.setMember(NotificationService.getmXMPPManager().getUsername());
                    }

                    NotificationService.getmXMPPManager().getListOrderStatus(orderBean, XMPPManager.getToken());

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void preProccessFailed(int failType) {
                // 101 shows a network toast and 102 an XMPP login toast; other codes stay silent.
                // The loading view is hidden in every case, because no broadcast will follow.
                switch (failType) {
                    case 101:
                        Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;

                    case 102:
                        Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;
                }

                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(getActivity(), mPreProccessListener);

    }

    protected void startReceiver() {

        // The filter's action string must match the one onReceive compares against, or responses
        // are ignored.
        if (receiver == null) {
            try {
                IntentFilter localIntentFilter = new IntentFilter("com.minelin.cfb.GET_LIST_ORDER_STATUS_BACK_ACTION");

                receiver = new MyReceiver();
                getActivity().registerReceiver(receiver, localIntentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    protected void stopReceiver() {

        if (receiver != null) {
            try {
                getActivity().unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // Receives the order list responses
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String action = intent.getAction();
                // Whatever the result code, the loading view is hidden and any running
                // pull-to-refresh is completed first.
                if ("com.minelin.cfb.GET_LIST_ORDER_STATUS_BACK_ACTION".equals(action)) {

                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (mPullToRefreshListView != null) {
                        mPullToRefreshListView.onRefreshComplete();
                    }

                    String code = intent.getStringExtra("ResultCode");

                    // On "1", a null or empty model only shows a toast and leaves the list as it
                    // is. A non-empty model is appended to the existing list or, the first time,
                    // becomes the list and gets an adapter. pageNo goes up in both cases.
                    if ("1".equals(code)) {

                        @SuppressWarnings("unchecked")
                        List<OrderBean> model = (List<OrderBean>) intent
                                .getSerializableExtra("GET_LIST_ORDER_STATUS_RESPONSE_MODEL");

                        if (model == null || model.size() <= 0) {
                            Toast.makeText(getActivity().getApplicationContext(), "\u60a8\u8fd8\u6ca1\u6709\u6b64\u7c7b\u8ba2\u5355", Toast.LENGTH_SHORT)
                                    .show();

                        } else {

                            if (listBeans != null) {
                                if (model != null && model.size() > 0) {
                                    listBeans.addAll(model);
                                    adapter.notifyDataSetChanged();
                                    pageNo++;
                                }
                            } else {
                                if (model != null && model.size() > 0) {
                                    // The received list itself becomes the shared backing list, so
                                    // later responses are added into it.
                                    listBeans = model;

                                    bindAdapterData(listBeans);
                                    pageNo++;
                                }
                            }
                        }
                    } else if ("SERVER_RESPONSE_ERROR".equals(code)) {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                        Toast.makeText(getSherlockActivity(), getString(R.string.server_response_code_error),
                                Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Renders one order per row with a status badge, and opens the detail screen when a row is
     * tapped.
     */
    public class SampleAdapterShop extends ArrayAdapter<OrderBean> {

        private LayoutInflater layoutInflater;
        private int mResourceId;
        /**
         * Holds the list passed to the constructor, which is the fragment's listBeans; the click
         * handler reads from it by position.
         */
        List<OrderBean> listBeans;

        public SampleAdapterShop(Context context, int textViewResourceId, List<OrderBean> objects) {

            super(context, textViewResourceId, objects);

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mResourceId = textViewResourceId;
            this.listBeans = objects;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; new ones are inflated with no parent.
            if (convertView == null) {
                convertView = layoutInflater.inflate(mResourceId, null);
            }


            View rView = convertView.findViewById(R.id.root_layout);
            TextView tView1 = (TextView) convertView.findViewById(R.id.name);
            TextView tView2 = (TextView) convertView.findViewById(R.id.shangdianming);
            TextView tView3 = (TextView) convertView.findViewById(R.id.total_price);
            TextView tView4 = (TextView) convertView.findViewById(R.id.zongshu);
            TextView tView6 = (TextView) convertView.findViewById(R.id.shijian);
            TextView evaluate = (TextView) convertView.findViewById(R.id.evaluate);

            // String concatenation turns a null field into the text "null" instead of throwing.
            tView1.setText("\u8ba2\u5355\u53f7\uff1a" + ((OrderBean) getItem(position)).getSn());
            tView2.setText("" + ((OrderBean) getItem(position)).getShopName());
            tView3.setText("\u603b\u91d1\u989d\uff1a" + ((OrderBean) getItem(position)).getTotalmoney());
            tView4.setText("\u8d2d\u4e70\u5546\u54c1\u603b\u6570\uff1a" + ((OrderBean) getItem(position)).getzAmount());
            tView6.setText("\u4e0b\u5355\u65f6\u95f4\uff1a" + ((OrderBean) getItem(position)).getOrderdate());


            // Checks run in this order. Type "3" shows the badge only when bs is "1". Type "4"
            // shows the getYuanyin text. Otherwise status "2" chooses a text by type 0, 1 or 2,
            // and type 1 switches on refundStatus "1". Everything else hides the badge. Example:
            // type "1", status "2", refundStatus "1" gives the first of the two type-1 texts.
            // Every branch sets visibility because recycled rows keep their previous state.
            if ("3".equals(((OrderBean) getItem(position)).getType())) {
                if ("1".equals(((OrderBean) getItem(position)).getBs())) {

                    evaluate.setVisibility(View.VISIBLE);
                    evaluate.setText("\u5f85\u8bc4\u4ef7");

                } else {
                    evaluate.setVisibility(View.GONE);
                }
            } else if ("4".equals(((OrderBean) getItem(position)).getType())) {
                evaluate.setVisibility(View.VISIBLE);
                evaluate.setText(((OrderBean) getItem(position)).getYuanyin());

            } else if ("2".equals(((OrderBean) getItem(position)).getStatus())) {
                evaluate.setVisibility(View.VISIBLE);
                if ("0".equals(((OrderBean) getItem(position)).getType())) {

                    evaluate.setText("\u5f85\u63a5\u5355");
                } else if ("1".equals(((OrderBean) getItem(position)).getType())) {
                    if ("1".equals(((OrderBean) getItem(position)).getRefundStatus())) {
                        evaluate.setText("\u5f85\u9000\u6b3e");
                    } else {
                        evaluate.setText("\u5f85\u786e\u8ba4");
                    }

                } else if ("2".equals(((OrderBean) getItem(position)).getType())) {
                    evaluate.setText("\u5f85\u5b8c\u6210");
                } else {
                    evaluate.setVisibility(View.GONE);
                }
            } else if ("0".equals(((OrderBean) getItem(position)).getStatus())) {
                evaluate.setVisibility(View.GONE);
            } else {
                evaluate.setVisibility(View.GONE);
            }



            // Rebound on each getView so the captured position matches the row now shown. It is
            // started from the fragment, so the result returns to this fragment's onActivityResult
            // with code 1010.
            rView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OrderDetialsActivity.class);
                    intent.putExtra("listOrderBean", listBeans.get(position));
                    startActivityForResult(intent, 1010);
                    // Called right after starting the activity so the slide animation applies to
                    // this transition.
                    getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
                            R.anim.translate_from_left_to_right_b);
                }
            });
            return convertView;

        }

    }

}
