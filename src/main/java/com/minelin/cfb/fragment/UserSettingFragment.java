/*
 * Shows the user settings page: a username line, a points line and four entries that each open
 * another screen only when MyApplication reports a successful login. onCreate registers a receiver
 * on the host activity. onCreateView then binds views, attaches click handlers and, if the user is
 * logged in, asks the server for the points count through NotificationService. The reply arrives
 * later as a QUERYSCORECOUNT_BACK_ACTION broadcast, which MyReceiver parses to update the points
 * text, and onResume refreshes the username from the login cache.
 */
package com.minelin.cfb.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CardBean;
import cn.dorbebex.cy.bean.comm.CommPacket;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.AlertMsgSettingActivity;
import com.minelin.cfb.activity.CarListActivity;
import com.minelin.cfb.activity.MessageNotificationActivity;
import com.minelin.cfb.activity.MyAccountActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.util.List;

/**
 * 用户设置标签卡
 */
public class UserSettingFragment extends SherlockFragment {
    public static final String tag = UserSettingFragment.class.getSimpleName();
	/** 根布局 */
	private View rootView;

	/** 车辆信息 */
	private View clxxView;
	
	/** 违章提醒 */
	private View wztxView;
	
	/** 信息管理 */
	private View xxglView;
	
	/** 广播 **/
	private MyReceiver receiver = null;
	
	/** 个人资料 */
	private View iconView;
	/** 显示用户名 */
	private TextView userNameTView;
	/**
	 * Points label; only MyReceiver writes to it, from the server reply.
	 */
	private TextView jifen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        getSherlockActivity().setTitle(R.string.title_user_setting);
        getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
        
		// Registered in onCreate, before onCreateView sends the points request, so the reply
		// broadcast already has a listener.
		startReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.user_setting, null);
		
		// bindViews must run first: bindListener and onResume use the fields it fills, and a null
		// rootView would leave them null.
		bindViews();
		bindListener();
		// Runs on every view creation, so the points are requested again each time the view is
		// rebuilt.
		getUserSettingData();
        
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		Log.i(tag, "onResume");
		// Uses the window token of rootView, so onCreateView must have run before this.
		MTool.closeKeyboard(getActivity(), rootView.getWindowToken());
		if  (MyApplication.getInstance().isLoginSuccess()) {
			// Read afresh from the cached login result on each resume, so a login made on another
			// screen shows on return; the "" + turns a null username into the text "null".
			userNameTView.setText("" + MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername());
		} else {
			userNameTView.setText("未登录");
		}
		super.onResume();
	}

	private void bindViews() {
		if (rootView != null) {
			clxxView = rootView.findViewById(R.id.usetting_clxx);
			wztxView = rootView.findViewById(R.id.usetting_wztx);
			xxglView = rootView.findViewById(R.id.usetting_xxgl);
			iconView = rootView.findViewById(R.id.icon_layout);
			userNameTView = (TextView) rootView.findViewById(R.id.Score);
			jifen = (TextView) rootView.findViewById(R.id.jifen);
		}
	}

	private void bindListener() {
		iconView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Each of the four entries repeats this gate: when logged in it opens its screen
                // with the slide animation, otherwise it shows the un_login toast.
                if (MyApplication.getInstance().isLoginSuccess()) {
                    startActivity(new Intent(getActivity(), MyAccountActivity.class));
                    getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
                            R.anim.translate_from_left_to_right_b);
                } else {
                	Toast.makeText(getSherlockActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
                }
			}
		});
		clxxView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                if (MyApplication.getInstance().isLoginSuccess()) {
                    startActivity(new Intent(getActivity(), CarListActivity.class));
                    getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
                            R.anim.translate_from_left_to_right_b);
                } else {
                	Toast.makeText(getSherlockActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
                }
			}
		});
		
		wztxView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exceptions here, such as a null card list or login result, are printed and the
				// click shows nothing.
				try {
					if (MyApplication.getInstance().isLoginSuccess()) {
					    // The screen opens only if at least one cached card has flag "1"; for
					    // example, flags "0" then "1" stop the loop at the second card. An empty
					    // list keeps flag false and shows the long toast instead.
					    List<CardBean> lCardBeans = MyApplication.getInstance().getCacheBean().getLoginResult().getCardlist();
					    boolean flag = false;
					    for (CardBean bean : lCardBeans) {
					    	if ("1".equals(bean.getFlag())) {
					    		flag = true;
					    		break;
					    	}
					    }
					    if (flag) {
						    startActivity(new Intent(getActivity(),AlertMsgSettingActivity.class));
						    getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
						            R.anim.translate_from_left_to_right_b);
					    } else  {
					    	Toast.makeText(getSherlockActivity(), "尊敬的用户，您尚未开通车务管家业务，详询：400-000-0000", Toast.LENGTH_LONG).show();
					    }
					} else {
						Toast.makeText(getSherlockActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		xxglView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if (MyApplication.getInstance().isLoginSuccess()) {
                    startActivity(new Intent(getActivity(), MessageNotificationActivity.class));
                    getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
                            R.anim.translate_from_left_to_right_b);
                }else {
                	Toast.makeText(getSherlockActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
                }
			}
		});
	}

    @Override
    public void onPause() {
        Log.i(tag, "onPause");
        MTool.closeKeyboard(getActivity(), rootView.getWindowToken());
        super.onPause();
    }

	@Override
	public void onDestroy() {
	    Log.i(tag, "onDestroy...");
	    stopReceiver();
		super.onDestroy();
	}
	
    /**
     * Sends the points request only when logged in; the answer arrives through MyReceiver, not as
     * a return value.
     */
    private void getUserSettingData() {
        if (MyApplication.getInstance().isLoginSuccess()) {
            PreProccessListener mPreProccessListener = new PreProccessListener() {
                public void preProccessDone() {
                    try {
                        CommPacket aCommPacket = new CommPacket();
                        // The request carries only the cached user id, so the login result must be
                        // present; any failure while building or sending it is printed and
                        // dropped.
                        aCommPacket.setUserId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
                        String jsonString = new Gson().toJson(aCommPacket);
                        NotificationService.getmXMPPManager().requestServerData(jsonString.toString(), "QueryScoreCount");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    
                public void preProccessFailed(int failType) {
                    // 101 and 102 each show a short toast; other failure types show nothing.
                    switch (failType) {
                        case 101:
                            Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                            break;
        
                        case 102:
                            Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
            
            mPreProccessListener.requestType = 0;
            NotificationService.preProccess(getActivity(), mPreProccessListener);
        } else {
            Toast.makeText(getActivity(), getString(R.string.un_login), Toast.LENGTH_SHORT).show();
        }
    }
    
    /** 启动广播 */
    protected void startReceiver() {
        // The null check stops repeated registration; the receiver stays registered on the
        // activity until stopReceiver runs in onDestroy.
        if (receiver == null) {
            try {
                IntentFilter localIntentFilter = new IntentFilter("com.minelin.cfb.QUERYSCORECOUNT_BACK_ACTION");
                receiver = new MyReceiver();
                getActivity().registerReceiver(receiver, localIntentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /** 停止广播 */
    protected void stopReceiver() {
        if (receiver != null) {
            try {
            	getActivity().unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Gson gson = new Gson();
                // getAction() is called first, so an intent with no action throws here and is
                // caught below.
                if (intent.getAction().equals("com.minelin.cfb.QUERYSCORECOUNT_BACK_ACTION")) {
                    String code = intent.getStringExtra("ResultCode");
                    // Only ResultCode "1" reads the reply; SERVER_RESPONSE_ERROR shows a toast,
                    // and any other code changes nothing.
                    if ("1".equals(code)) {
                        String responseString = intent.getStringExtra("QUERYSCORECOUNT_RESPONSE_MODEL");
                        CommPacket commPacket = gson.fromJson(responseString, CommPacket.class);
                        if ("1".equals(commPacket.getIsSuccess())) {
                            // svcCont is parsed as a JSON string: for svcCont "\"120\"" the label
                            // becomes 积分:120, while a null svcCont gives null and leaves the label
                            // unchanged.
                            String model = gson.fromJson(commPacket.getSvcCont(), new TypeToken<String>() {
                            }.getType());
                            if (model != null ) {
                                jifen.setText("积分:" + model);
                            } 
                        } else {
                            // When isSuccess is not "1", the label is reset to zero points and a
                            // failure toast is shown.
                            jifen.setText("积分:0");
                            Toast.makeText(getSherlockActivity(), "更新失败", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("SERVER_RESPONSE_ERROR".equals(code)) {
                        Toast.makeText(getSherlockActivity(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // A reply that is not valid JSON ends up here, leaving the label untouched.
                e.printStackTrace();
            }
        }
    }
}
