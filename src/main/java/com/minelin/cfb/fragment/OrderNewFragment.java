/*
 * Shows the logged-in member's orders as a paged, pull-to-refresh expandable list, and sends order
 * status updates. Requests go out through NotificationService after a preprocess step, and the
 * answers come back as app broadcasts that the inner receiver turns into list changes. The
 * fragment registers that receiver in onCreate and unregisters it in onDestroy. pageNo and
 * parentList are shared by the refresh listener, onResume and the receiver: a reset sets pageNo to
 * 1 and clears the list, and each non-empty page that arrives moves pageNo on by one.
 */
package com.minelin.cfb.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.entity.Order;
import cn.dorbebex.cy.bean.entity.OrderParent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.adapter.OrderNewAdapter;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.util.ArrayList;
import java.util.List;

public class OrderNewFragment extends SherlockFragment {
    public static final String tag = OrderNewFragment.class.getSimpleName();

    private View                           rootView                   = null;
    private PullToRefreshExpandableListView mPullToRefreshExpandableListView       = null;

    /**
     * Number of orders asked for per request, sent as a string in the packet.
     */
    private int                            pageSize                   = 20;
    /**
     * One-based number of the next page to request; it is advanced only after a non-empty page
     * arrives.
     */
    private int                            pageNo                     = 1;
    String                                 userId                     = null;
    /**
     * When false, onResume reloads from page 1; onActivityResult sets it.
     */
    private boolean                        isRefresh                  = false;
    private Gson                    gson;

    private List<OrderParent>        parentList;

    private List<Order>               childList;
    ExpandableListView eList;
    /**
     * Position of the group clicked last, or -1 before any click, so that group can be collapsed
     * when another is clicked.
     */
    private int                            lastClick                  = -1;
    private TextView                       tv_no_data;
    public ProgressDialog                  mDialog;

    private OrderBroadcastReceiver         receiver                   = null;
    private Handler                        mHandler;
    private View                           Loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        getSherlockActivity().setTitle("我的订单");
        ActionBar bar = getSherlockActivity().getSupportActionBar();
        bar.setDisplayShowCustomEnabled(false);
        startReceiver();
        // The user id is read once here; findParentOrderList does nothing while it is empty, so a
        // user who is not logged in sees only the toast.
        userId = MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId();
        if(TextUtils.isEmpty(userId))
        	Toast.makeText(getActivity(), "您还尚未登录", Toast.LENGTH_SHORT).show();

        parentList = new ArrayList<OrderParent>();
        childList = new ArrayList<Order>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // gson, the list view and the handler are created here, so anything that uses them must
        // run after onCreateView.
        rootView = inflater.inflate(R.layout.order_new_list, null);
        tv_no_data = (TextView) rootView.findViewById(R.id.tv_no_data);
        gson = new Gson();
        initPullToRefreshExpandableListView();
        init();
        return rootView;
    }
    @Override
    public void onResume() {
        // After a result that does not match both 2457 checks in onActivityResult, the current
        // list is kept and nothing is reloaded.
        if (!isRefresh) {
            // 第一次进入时显示的数据
            pageNo = 1;
            if (parentList != null) {
                parentList.clear();
                if (null != onAdapter) {
                    onAdapter.notifyDataSetChanged();
                }
            }
            
            findParentOrderList();
        }
        super.onResume();
    }

    /**
     * 初始化方法
     */
    private void init() {
    	mDialog = new ProgressDialog(getActivity());
        mDialog.setTitle("请等待");
        mDialog.setMessage("加载中，请等待...");
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(true);
        Loading=rootView.findViewById(R.id.loading);
        // Group collapses are posted here and not done inside the click listener, so they run
        // after the click has been handled.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    if (null != onAdapter) {
                        (onAdapter).notifyDataSetChanged();
                    }
                    // arg1 carries the index of the group to collapse, which is the previously
                    // clicked group.
                    eList.collapseGroup(msg.arg1);
                    break;
                default:
                    break;

                }
            }
        };
    }
    private void initPullToRefreshExpandableListView(){
    	 mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) rootView
                 .findViewById(R.id.list);
    	 // BOTH mode allows a pull from the top to reload and a pull from the bottom to load the
    	 // next page.
    	 mPullToRefreshExpandableListView.setMode(Mode.BOTH);
    	 eList = mPullToRefreshExpandableListView.getRefreshableView();
         eList.setGroupIndicator(null);
         mPullToRefreshExpandableListView.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {
             @Override
             public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                 Log.d(tag, ":::: onRefresh");
                 // Pulling from the start discards the loaded pages and asks for page 1. Pulling
                 // from the end asks for the current pageNo, which already points past the last
                 // page received.
                 if (Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
                     pageNo = 1;
                     if (parentList != null) {
                         parentList.clear();
                         if (null != onAdapter) {
                             onAdapter.notifyDataSetChanged();
                         }
                     }
                     findParentOrderList();
                 } else if (Mode.PULL_FROM_END == refreshView.getCurrentMode()) {
                     findParentOrderList();
                 }
             }

         });
         

         eList.setOnGroupClickListener(new OnGroupClickListener() {
             
             @Override
             public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                 boolean flag = false;
                 // 点击其他分组时收起上一次展开的分组
                 if (-1 != lastClick && lastClick != groupPosition) {
                     Message m = new Message();
                     m.what = 0;
                     m.arg1 = lastClick;
                     mHandler.sendMessage(m);
                 }
                 lastClick = groupPosition;
                 // Returning false lets the list handle the expand or collapse of the clicked
                 // group itself.
                 return flag;
             }
         });
    }
    /**
     * 绑定adapter数据
     */
    private void bindAdapterData(List<OrderParent> pList) {
        try {
                // A new adapter is built over the parentList field each time, and it receives this
                // fragment as well as the list.
                onAdapter = new OrderNewAdapter(this, parentList);
                mPullToRefreshExpandableListView.getRefreshableView().setAdapter(onAdapter);
            onAdapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void stopReceiver() {
        if (receiver != null) {
            // unregisterReceiver is skipped while the receiver field is still null.
            getSherlockActivity().unregisterReceiver(receiver);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopReceiver();
    }
    private OrderNewAdapter onAdapter;

    /**
     * 分页查询当前会员的订单列表
     */
    private void findParentOrderList() {
        // Without a user id no request is sent, so no broadcast arrives and the pull-to-refresh
        // indicator is not completed.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        PreProccessListener mPreProccessListener = new PreProccessListener() {

            @Override
            public void preProccessDone() {
                // The service content is the JSON of an OrderParent with only member_id set.
                // Paging travels as string fields of the outer packet, and the whole packet is
                // serialised once more as the request body.
                CommPacket commPacket = new CommPacket();
                OrderParent odp = new OrderParent();
                odp.setMember_id(userId.toString());
                commPacket.setSvcCont(new Gson().toJson(odp));
                commPacket.setCurrentPage(String.valueOf(pageNo));
                commPacket.setPageSize(String.valueOf(pageSize));
                String req = gson.toJson(commPacket);
                // The reply comes back asynchronously as the FINDORDERSMEMBER_BACK_ACTION
                // broadcast handled by OrderBroadcastReceiver.
                NotificationService.getmXMPPManager().requestServerData(req, "FindOrdersMember");
            }

            @Override
            public void preProccessFailed(int failType) {

            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(getSherlockActivity(), mPreProccessListener);
    }

    /**
     * Sends the order id with its new status and the member id. A successful reply, handled in the
     * receiver, reloads the list from page 1.
     */
    public void updateOrderParent(final String status,final OrderParent dp) {
    	PreProccessListener mPreProccessListener = new PreProccessListener() {

            @Override
            public void preProccessDone() {
                CommPacket commPacket = new CommPacket();
                OrderParent odp=new OrderParent();
                odp.setStatus(status);
                // dp must not be null, since its id is read when the preprocess finishes.
                odp.setId(dp.getId());
                odp.setMember_id(userId.toString());
                commPacket.setSvcCont(new Gson().toJson(odp));
                NotificationService.getmXMPPManager().requestServerData(new Gson().toJson(commPacket), "UpdOrderParent");
            }

            @Override
            public void preProccessFailed(int failType) {

            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(getSherlockActivity(), mPreProccessListener);
	}

    private void startReceiver() {
        Log.v(tag, "startReceiver");
        // The null check keeps the receiver from being registered twice.
        if (receiver == null) {
            Log.v(tag, "receiver null");
            IntentFilter lf = new IntentFilter();
            lf.addAction("com.minelin.cfb.FINDORDERSMEMBER_BACK_ACTION");
            lf.addAction("com.minelin.cfb.UPDORDERPARENT_BACK_ACTION");
            receiver = new OrderBroadcastReceiver();
            // From API 33 on, the registration passes RECEIVER_NOT_EXPORTED, so other apps cannot
            // deliver these actions to the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getSherlockActivity().registerReceiver(receiver, lf, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getSherlockActivity().registerReceiver(receiver, lf);
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reload happens on the next onResume only when both codes are 2457. Any other pair of
        // codes keeps the current list.
        if (resultCode == 2457) {
            if (2457 == requestCode) {
                isRefresh = false;
            }
            else {
                isRefresh = true;
            }
        }
        else {
            isRefresh = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public class OrderBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Gson gson = new Gson();
            // "1" in ResultCode means the request reached the service. The packet's IsSuccess
            // field then tells whether the server accepted it.
            String code = intent.getStringExtra("ResultCode");
            if (intent.getAction().equals("com.minelin.cfb.FINDORDERSMEMBER_BACK_ACTION")) {
            	if (Loading != null) {
                    Loading.setVisibility(View.GONE);
                }
                // Loading is hidden and the refresh indicator is ended for every find reply,
                // successful or not.
                mPullToRefreshExpandableListView.onRefreshComplete();
                if (code.equals("1")) {
                    String responseString = intent.getStringExtra("FINDORDERSMEMBER_BEAN");
                    CommPacket commPacket = gson.fromJson(responseString, CommPacket.class);
                    if ("1".equals(commPacket.getIsSuccess())) {
                        // SvcCont holds a JSON array of orders for the requested page.
                        List<OrderParent> pList = gson.fromJson(commPacket.getSvcCont(), new TypeToken<List<OrderParent>>() {}
                            .getType());

                        // A non-empty list means this reply is a further page. It is appended to
                        // the current adapter and no new adapter is bound.
                        if (null != parentList && parentList.size() > 0) {
                            if (null != pList && pList.size() > 0) {
                                parentList.addAll(pList);
                                onAdapter.notifyDataSetChanged();
                                // Example: page 1 brings 20 orders and pageNo becomes 2, so the
                                // next pull from the end asks for page 2. An empty page shows the
                                // end-of-list toast and leaves pageNo at 2.
                                pageNo++;
                            }
                            else {
                                Toast.makeText(getActivity(), "已加载到底部", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            if (null != pList && pList.size() > 0) {
                                // On a first load the received list replaces parentList, and a new
                                // adapter is bound to it.
                                parentList = pList;
                                bindAdapterData(parentList);
                                pageNo++;
                            }
                            else {
                                Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
                                // The empty view is shown here, and an adapter is still bound over
                                // the current empty parentList.
                                tv_no_data.setVisibility(View.VISIBLE);
                                bindAdapterData(pList);
                                // 暂无数据
                            }
                        }
                    }
                }
                else {
                    Toast.makeText(getActivity(), "未能链接到服务，请重新启动程序", Toast.LENGTH_SHORT).show();
                }
            }
            if (intent.getAction().equals("com.minelin.cfb.UPDORDERPARENT_BACK_ACTION")) {

                if (code.equals("1")) {
                    String responseString = intent.getStringExtra("UPDORDERPARENT_BEAN");
                    CommPacket commPacket = gson.fromJson(responseString, CommPacket.class);
                    if ("1".equals(commPacket.getIsSuccess())) {
                    	// The progress dialog is dismissed only after a successful update reply.
                    	mDialog.dismiss();
                        // After a successful update, all loaded pages are dropped and page 1 is
                        // requested again, so the list shows the changed status.
                        pageNo = 1;
                        if (parentList != null) {
                            parentList.clear();
                            if (null != onAdapter) {
                                onAdapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            // If parentList had been null, a fresh list is created so the reload
                            // has somewhere to store its results.
                            parentList = new ArrayList<OrderParent>();
                        }
                        if (childList != null) {
                            childList.clear();
                        }
                        findParentOrderList();
                        Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();

                    }
                }
                else {
                    // Failed update replies only show this toast: the dialog stays as it is and
                    // nothing is reloaded.
                    Toast.makeText(getActivity(), "未能链接到服务，请重新启动程序", Toast.LENGTH_SHORT).show();
                }
            }
            
    
        }
    }

}
