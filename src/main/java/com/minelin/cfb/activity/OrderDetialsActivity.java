/*
 * Shows the details of one order passed in by the caller, picks which action buttons to show from
 * the order's type, status and flag fields, and then loads the order's product lines from the
 * server. Every server call uses the same steps: show loadingView, give
 * NotificationService.preProccess a PreProccessListener, and make the XMPP manager request inside
 * preProccessDone. Replies arrive later as broadcasts. MyReceiver handles them, hides the loader
 * and updates intentOrderBean and the buttons. The receiver is registered in onCreate and
 * unregistered in onDestroy. Changes are sent back to the calling screen through setResult with
 * the "orderbean_result" extra, either at once or when the user leaves with back or home.
 */
package com.minelin.cfb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.EvaluationBean;
import cn.com.honor.cy.bean.OrderBean;
import cn.com.honor.cy.bean.ProductBean;

import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.minelin.cfb.R;
import com.minelin.cfb.adapter.OrderDetialsAdapter;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.model.StatusBean;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses tag and toastShort without declaring them here, so both come from the
 * BaseFlingRightActivity chain.
 */
public class OrderDetialsActivity extends BaseFlingRightActivity {
	
	/**
	 * Product list that has headLayoutView as a non-selectable header. It is assigned only when
	 * the incoming order has an id, and its adapter is set only when the detail broadcast arrives.
	 */
	private ListView lv;
	private OrderDetialsAdapter adapter;
	/**
	 * Inflated with a null parent in onCreate. Every detail TextView and both option buttons are
	 * looked up inside this header, not in the activity layout.
	 */
	private View headLayoutView = null;
	/**
	 * Stays null until startReceiver runs, and the null check there stops a second registration.
	 */
	private MyReceiver receiver = null;
	
	/**
	 * Set when the refund broadcast reports success. The optionView1 handler reads it straight
	 * after requestRefund returns, before the dialog has been answered, so on that first tap it is
	 * still false and the button is greyed out.
	 */
	private boolean isBackSuccess = false;
	/**
	 * Set together with isFinishSuccess and isCancelSuccess by the matching broadcast branches. If
	 * any of the three is set, back and home post the updated order to the caller again.
	 */
	private boolean isEvelatueSuccess = false;
	private boolean isFinishSuccess = false;
	private boolean isCancelSuccess = false;
	/**
	 * Looked up in the activity layout, unlike the other views. Every request shows it, and the
	 * matching receiver branch or preProccessFailed hides it.
	 */
	private View loadingView;
	/**
	 * These header fields are filled once by setDtailInfo from the incoming order and are not
	 * refreshed by the later detail reply.
	 */
	TextView et_name;
    TextView number_et;
    TextView time;
    TextView pay;
    TextView tl;
    TextView remark;
    TextView total_price;
    TextView zongshu;
    TextView shijian;
    TextView orderIdTextView;
    TextView shangdianming;
    
    /**
     * The order given by the caller under "listOrderBean". If it is null or has no order id, the
     * screen closes at once. The receiver changes it in place (bs and type) and returns the same
     * object as "orderbean_result".
     */
    OrderBean intentOrderBean ;
    
    /**
     * The reject-reason and refund-reason rows are shown only when the order type is "4".
     * Otherwise they are hidden.
     */
    private TextView rejectReasontTextView;
    private View rejectReasontView;
    
    private TextView refundReasontTextView;
    private View refundReasontView;
    /**
     * Holds optionView1 and optionView2. Which label each shows and what a tap does both come from
     * the same type/status checks, so onCreate and bindListeners must be kept in step.
     */
    private View optionLayoutView;
    private TextView optionView1;
    private TextView optionView2;
    /**
     * Complaint row, visible only when ts is "1" and status is "2". Tapping it opens the complaint
     * detail screen.
     */
    private View tousuLayoutView;
    
    String option_tag ;

	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setTitle("订单详情");
        setContentView(R.layout.order_detials);
        // The receiver is registered before the order is checked, so it is already listening when
        // getOrderDeail sends its request at the end of onCreate.
        startReceiver();
        // Resets a static field shared across the app through MyApplication.
        MyApplication.HOME_LEFT_FLAG = 0;
        // Must run before bindViews, because bindViews looks up its views inside this header.
        headLayoutView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_detials_header, null);
        bindViews();
        intentOrderBean = (OrderBean)getIntent().getSerializableExtra("listOrderBean");
        // An order with no id cannot be requested from the server, so this leads to the toast and
        // finish branch below.
        if(intentOrderBean != null && !TextUtils.isEmpty(intentOrderBean.getOrderId())){
        	// Button table. Type "3" with bs "1" shows one evaluate button. Type "4" shows
        	// nothing. For other types: status "2" with type "1" shows refund plus complaint,
        	// status "2" with type "2" shows complete order, and status "0" shows pay plus cancel.
        	// Any other combination hides the bar.
        	if("3".equals(intentOrderBean.getType())){
        		//未评价
        		if("1".equals(intentOrderBean.getBs())){
        			optionLayoutView.setVisibility(View.VISIBLE);
            		optionView1.setVisibility(View.VISIBLE);
            		optionView2.setVisibility(View.GONE);
        			optionView1.setText("评价");
        		}
        		else {
            		optionLayoutView.setVisibility(View.GONE);	
        		}
        	}
        	else if("4".equals(intentOrderBean.getType())){
        		optionLayoutView.setVisibility(View.GONE);
        	}
        	else {
        		// The bar is first made visible and then hidden again by the inner branch for
        		// types "0" and anything not listed. For example, status "2" with type "0" ends up
        		// GONE.
        		if("2".equals(intentOrderBean.getStatus())){
        			optionLayoutView.setVisibility(View.VISIBLE);
        			if("0".equals(intentOrderBean.getType())){
        				optionLayoutView.setVisibility(View.GONE);
        			}
        			else if("1".equals(intentOrderBean.getType())){
        				//是否申请退款
        				if("1".equals(intentOrderBean.getRefundStatus())){
        					optionLayoutView.setVisibility(View.GONE);
        				}
        				else{
        					optionLayoutView.setVisibility(View.VISIBLE);
        					optionView1.setVisibility(View.VISIBLE);
        	        		optionView2.setVisibility(View.VISIBLE);
        	        		optionView1.setText("申请退款");
        	        		// INVISIBLE rather than GONE keeps the complaint button's space in the
        	        		// layout. Example: type "1", status "2", refundStatus "0", ts "1"
        	        		// gives the refund button with an empty slot beside it.
        	        		if("1".equals(intentOrderBean.getTs())){
        	        			optionView2.setVisibility(View.INVISIBLE);
        		        	}
        		        	else 
        		        		optionView2.setText("投诉");
        				}
        			}
        			else if("2".equals(intentOrderBean.getType())){
        				optionLayoutView.setVisibility(View.VISIBLE);
        				optionView1.setVisibility(View.VISIBLE);
        				optionView2.setVisibility(View.GONE);
        				optionView1.setText("完成订单");
        			}
        			else {
        				optionLayoutView.setVisibility(View.GONE);
        			}
        		}
        		//待付款
        		else if("0".equals(intentOrderBean.getStatus())){
        			optionLayoutView.setVisibility(View.VISIBLE);
        			optionView1.setVisibility(View.VISIBLE);
        			optionView2.setVisibility(View.VISIBLE);
        			optionView1.setText("我要支付");
        			optionView2.setText("取消订单");
        		}
        		else {
            		optionLayoutView.setVisibility(View.GONE);	
            	}
        	}
        	
        	// Decided separately from the buttons. The reason rows are tied only to type "4",
        	// whatever the status.
        	if("4".equals(intentOrderBean.getType())){
        		rejectReasontView.setVisibility(View.VISIBLE);
        		refundReasontView.setVisibility(View.VISIBLE);
        	}
        	else {
        		rejectReasontView.setVisibility(View.GONE);
        		refundReasontView.setVisibility(View.GONE);
			}
        	
        	// Fills the header before the header is attached to the list.
        	setDtailInfo(intentOrderBean);
        	lv = (ListView)findViewById(R.id.goodlv);
            // Added before any adapter is set, which older Android versions require for
            // addHeaderView. With false as the last argument the header cannot be selected as a
            // list item.
            lv.addHeaderView(headLayoutView,null,false);
            // Runs after bindViews and the button setup, because the handlers use optionView1,
            // optionView2, tl and tousuLayoutView.
            bindListeners();
        	
        	getOrderDeail();
        }
        else {
        	toastShort("暂无详情");
        	finish();
		}
        
    }

	/**
	 * Every lookup except loadingView searches the inflated header. findViewById on the activity
	 * would not find these views because the header is not in the content layout.
	 */
	private void bindViews() {
		orderIdTextView = (TextView)headLayoutView.findViewById(R.id.order_id);
		shangdianming = (TextView)headLayoutView.findViewById(R.id.shangdianming);
		total_price = (TextView)headLayoutView.findViewById(R.id.total_price);
		zongshu = (TextView)headLayoutView.findViewById(R.id.zongshu);
		shijian = (TextView)headLayoutView.findViewById(R.id.shijian);
		tl = (TextView)headLayoutView.findViewById(R.id.tl);
		et_name = (TextView)headLayoutView.findViewById(R.id.et_name);
		number_et = (TextView)headLayoutView.findViewById(R.id.number_et);
		time = (TextView)headLayoutView.findViewById(R.id.time);
		pay = (TextView)headLayoutView.findViewById(R.id.pay);
		remark = (TextView)headLayoutView.findViewById(R.id.remark);
		tousuLayoutView = headLayoutView.findViewById(R.id.tousu_layout);
		loadingView = findViewById(R.id.loading_view);
		rejectReasontTextView = (TextView)headLayoutView.findViewById(R.id.reject_reason);
		rejectReasontView = headLayoutView.findViewById(R.id.reject_reason_layout);
		refundReasontTextView = (TextView)headLayoutView.findViewById(R.id.refund_reason);
		refundReasontView = headLayoutView.findViewById(R.id.refund_reason_layout);
		optionLayoutView = headLayoutView.findViewById(R.id.option_layout);
		optionView1 = (TextView) headLayoutView.findViewById(R.id.option_1);
		optionView2 = (TextView) headLayoutView.findViewById(R.id.option_2);
		
		// The bar starts hidden, and the type/status checks in onCreate make it visible only when
		// an action applies.
		optionLayoutView.setVisibility(View.GONE);
	}

	/**
	 * @param bean
	 */
	private void setDtailInfo(OrderBean bean) {
			// Any exception is caught here, so a failure part-way leaves the earlier fields filled
			// and the later ones unchanged.
			try {
				if(bean != null){
						orderIdTextView.setText("订单号："+bean.getSn());
						// String concatenation shows a null getter result as the text "null",
						// while the plain setText calls below pass the value through unchanged.
						shangdianming.setText(""+bean.getShopName());
                        total_price.setText("总金额："+bean.getTotalmoney());//总金额
                        zongshu.setText("购买商品数："+bean.getzAmount());//总数
                        shijian.setText("下单时间："+bean.getOrderdate());
                        et_name.setText(bean.getPerson());//收货人是姓名
                        number_et.setText(bean.getPhone());//收货人是电话
                        pay.setText(""+bean.getCode());//支付方式
                        remark.setText(bean.getBz());//备注
                        
                        // A null or empty reason is shown as the placeholder "无" rather than an
                        // empty row.
                        if(TextUtils.isEmpty(bean.getReason())){
                        	rejectReasontTextView.setText("无");	                      	
                        }
                        else {
                        	rejectReasontTextView.setText(""+bean.getReason());
						}
                        
                        if(TextUtils.isEmpty(bean.getContent())){
                        	refundReasontTextView.setText("无");	                      	
                        }
                        else {
                        	// The refund reason is trimmed because it is user-entered text from
                        	// the refund dialog.
                        	refundReasontTextView.setText(""+bean.getContent().trim());
						}
                        
                        //在投诉中
                        if("1".equals(bean.getTs()) && "2".equals(intentOrderBean.getStatus())){
                        	tousuLayoutView.setVisibility(View.VISIBLE);
                        }
                        else {
                        	tousuLayoutView.setVisibility(View.GONE);
						}
                        
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	private void bindListeners() {
		// Asks for confirmation before dialing. The shop phone is checked only after the dialog
		// calls back, and an empty number gives a toast instead of a call.
		tl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MTool.showAlertDialog(OrderDetialsActivity.this, "温馨提示", "确定要联系商家吗？", new RespCallback() {
					@Override
					public void onFinished(Object result) {
						if(!TextUtils.isEmpty(intentOrderBean.getShopPhone()))
							MTool.callPhoneNumber(OrderDetialsActivity.this, intentOrderBean.getShopPhone());
						else 
							toastShort("暂无商家电话");
					}
				});
			}
		});
		
		
		// Mirrors the label choices made in onCreate. For example, status "0" on a type other than
		// "3" or "4" means the button reads pay, so a tap goes to readyPayment.
		optionView1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					if ("3".equals(intentOrderBean.getType())) {
						if ("1".equals(intentOrderBean.getBs())) {
							AppraiseOrder();
						}
					}
					else if ("4".equals(intentOrderBean.getType())) {

					} else {
						if ("2".equals(intentOrderBean.getStatus())) {
							if ("0".equals(intentOrderBean.getType())) {

							} else if ("1".equals(intentOrderBean.getType())) {
								// requestRefund only opens a dialog and returns at once, so the
								// check below runs before any server reply. The button is disabled
								// and greyed out as soon as the dialog opens.
								requestRefund(intentOrderBean);
								if(!isBackSuccess){
									optionView1.setClickable(false);
									optionView1.setBackgroundResource(R.drawable.grey_bg);
								}
								
							} else if ("2".equals(intentOrderBean.getType())) {
								// Asks for confirmation and then sends the complete-order request.
								// The reply turns this same button into the evaluate button.
								finishOrder();
							}
						}
						// 待付款
						else if ("0".equals(intentOrderBean.getStatus())) {
							readyPayment();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// The second button does something only for type "1" with status "2" (complaint) or status
		// "0" (cancel). All other states fall through with no action.
		optionView2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					if ("3".equals(intentOrderBean.getType())) {

					}
					else if ("4".equals(intentOrderBean.getType())) {

					} 
					else {
						if ("2".equals(intentOrderBean.getStatus())) {
							if ("0".equals(intentOrderBean.getType())) {

							} else if ("1".equals(intentOrderBean.getType())) {
								readyTouSu();
							}
						}
						// 待付款
						else if ("0".equals(intentOrderBean.getStatus())) {
							cancelOrder();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Opens the read-only complaint detail screen for this order with the same slide animation
		// used by the other screens opened here.
		tousuLayoutView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					try {
						Intent i = new Intent(OrderDetialsActivity.this, UserComplaintDetialsActivity.class);
						i.putExtra("intent_obj", intentOrderBean);
						startActivity(i);
						overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});
	}
	
	/*
	 * 评论订单
	 * 
	 * */
	private void AppraiseOrder() {
		// Evaluation, complaint, complete, pay and cancel all check login first and show the
		// un_login toast otherwise.
		if (MyApplication.getInstance().isLoginSuccess()) {
			MTool.showCustomAlertDialog(OrderDetialsActivity.this, "评价", null, new RespCallback() {
				@Override
				public void onFinished(Object results) {
						try {
							// The dialog has to return an EvaluationBean. Any other result,
							// including null, sends nothing.
							if(results != null && results instanceof EvaluationBean){
									EvaluationBean eBean = (EvaluationBean)results;
					                // Fills in the member id from the cached login result and the
					                // order id before sending. The dialog itself supplies only the
					                // evaluation content.
					                eBean.setMember(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
					                eBean.setOrderId(intentOrderBean.getOrderId());
					                submitComment(eBean);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			});

		} else {
			this.toastShort(getString(R.string.un_login));
		}
	}
	
	/*
	 * 投诉订单
	 * 
	 * */
	private void readyTouSu() {
		if (MyApplication.getInstance().isLoginSuccess()) {
			try {
				Intent i = new Intent(OrderDetialsActivity.this, UserComplaintInputActivity.class);
				i.putExtra("intent_obj",intentOrderBean);
				// Request code 999 is what onActivityResult matches to hide the complaint button
				// after a complaint is submitted.
				startActivityForResult(i, 999);
				overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.toastShort(getString(R.string.un_login));
		}
	}
	
	/*
	 * 完成订单
	 * 
	 * */
	private void finishOrder() {
		if (MyApplication.getInstance().isLoginSuccess()) {
			MTool.showAlertDialog(OrderDetialsActivity.this, "操作提示", "确定要完成订单吗", new RespCallback() {
				@Override
				public void onFinished(Object results) {
						try {
							// A new bean holding only the order id is sent, so none of the other
							// fields of the displayed order go into the JSON.
							OrderBean orderBean = new OrderBean();
							orderBean.setOrderId(intentOrderBean.getOrderId());
							updateOrderStatus(orderBean);
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			});

		} else {
			this.toastShort(getString(R.string.un_login));
		}
	}
	
	private void readyPayment() {
		if (MyApplication.getInstance().isLoginSuccess()) {
			try {
				Intent i = new Intent(OrderDetialsActivity.this, PayWebActivity.class);
				// The payment screen gets the order serial number (sn), not the order id, together
				// with the total amount.
				i.putExtra("ddbh", intentOrderBean.getSn());
				i.putExtra("intentPrice",intentOrderBean.getTotalmoney());
				startActivity(i);
				overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.toastShort(getString(R.string.un_login));
		}
	}
	
	private void cancelOrder() {
		if (MyApplication.getInstance().isLoginSuccess()) {
			try {
				 MTool.showAlertDialog(OrderDetialsActivity.this,  "操作提示", "确定要取消此订单吗", new RespCallback() {
					 @Override
					public void onFinished(Object result) {
						// Like finishOrder, this sends a new bean holding only the order id. The
						// confirmation callback does not check whether the user agreed, so the
						// outcome depends on when MTool calls onFinished.
						OrderBean orderBean =  new OrderBean();
						 orderBean.setOrderId(intentOrderBean.getOrderId());
						 cancelOrderRequest(orderBean);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.toastShort(getString(R.string.un_login));
		}
	}
	
	@Override
    public void onPause() {
        Log.i(tag, "onPause");
        // Hides the soft keyboard using the header's window token, since the header and its
        // dialogs are where input happens.
        MTool.closeKeyboard(this,headLayoutView.getWindowToken());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i(tag, "onDestroy...");
        // Unregisters the receiver that onCreate registered, so no broadcasts reach a destroyed
        // activity.
        stopReceiver();
        super.onDestroy();
    }

    private void getOrderDeail() {
    	// The loader shown here is hidden by the GET_ORDER_DEAIL_BACK_ACTION branch of MyReceiver
    	// or by preProccessFailed. preProccessDone does not hide it.
    	loadingView.setVisibility(View.VISIBLE);
        
        // preProccess either calls preProccessDone, which sends the request, or calls
        // preProccessFailed. Failure code 101 shows the network toast, 102 shows the XMPP login
        // toast, and any other code only hides the loader.
        PreProccessListener mPreProccessListener = new PreProccessListener() {
            @Override
            public void preProccessDone() {
            	OrderBean orderBean = new OrderBean();
                orderBean.setOrderId(intentOrderBean.getOrderId());
                // Sends just the order id with the current XMPP token. The product list comes back
                // later in a broadcast, not as a return value.
                NotificationService.getmXMPPManager().getOrderDeail(orderBean,XMPPManager.getToken());
            }

            @Override
            public void preProccessFailed(int failType) {
                switch (failType) {
                    case 101:
                        Toast.makeText(getApplicationContext(),R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(getApplicationContext(),R.string.xmpp_login_failed, Toast.LENGTH_SHORT) .show();
                        break;
                    default:
                        break;
                }
                if(loadingView != null){
            	    loadingView.setVisibility(View.GONE);
                }
            }
        };
        // Every request in this activity sets requestType to 0 before calling preProccess.
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(this, mPreProccessListener);       
    }
    
	/**
	 * 提交评论
	 * 
	 * @param evaluationBean
	 */
    private void submitComment(final EvaluationBean evaluationBean) {
    	loadingView.setVisibility(View.VISIBLE);
        
        PreProccessListener mPreProccessListener = new PreProccessListener() {
            @Override
            public void preProccessDone() {
                // The evaluation carries the member id and order id that AppraiseOrder added. The
                // outcome arrives as ADD_EVALUATION_BACK_ACTION.
                NotificationService.getmXMPPManager().addEvaluation(evaluationBean,XMPPManager.getToken());
            }

            @Override
            public void preProccessFailed(int failType) {
                switch (failType) {
                    case 101:
                        Toast.makeText(getApplicationContext(),R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(getApplicationContext(),R.string.xmpp_login_failed, Toast.LENGTH_SHORT) .show();
                        break;
                    default:
                        break;
                }
                if(loadingView != null){
            	    loadingView.setVisibility(View.GONE);
                }
            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(this, mPreProccessListener);       
    }
	
    /**
     * 申请退款
     * 
     * @param orderBean
     */
    private void requestRefund(final OrderBean orderBean) {
        // Everything after the dialog happens in the callback. The caller's check of isBackSuccess
        // therefore runs before any of this code.
        MTool.showEdittextDialog(this, "温馨提示", "请输入退款理由", new RespCallback() {
			@Override
			public void onFinished(Object result) {
				// The typed text is written onto the passed order, which is intentOrderBean, so
				// the reason shows up in the bean returned to the caller. If the result is null,
				// "无原因" is stored instead.
				if(orderBean != null && result != null ){
	                	orderBean.setContent(""+result.toString());
				}
				else {                	
				    orderBean.setContent("无原因");
				}
				
				// The refund request is sent only if the order has an id. Otherwise the dialog
				// closes and no loader is shown.
				if(orderBean != null && !TextUtils.isEmpty(orderBean.getOrderId())){
				        loadingView.setVisibility(View.VISIBLE);
				        
				        PreProccessListener mPreProccessListener = new PreProccessListener() {
				            @Override
				            public void preProccessDone() {
				            	try {
									// Copies only the id and content into a new bean. Gson leaves
									// out null fields by default, so the JSON sent under
									// "RefundStatus" carries just these two values.
									OrderBean mBean = new OrderBean();
						             mBean.setOrderId(orderBean.getOrderId());
						             mBean.setContent(""+orderBean.getContent());
						             String jsonString  = new Gson().toJson(mBean);
					                 NotificationService.getmXMPPManager().requestServerData(jsonString,"RefundStatus");
								} catch (Exception e) {
									e.printStackTrace();
								}
				            }

				            @Override
				            public void preProccessFailed(int failType) {
				                switch (failType) {
				                    case 101:
				                        Toast.makeText(getApplicationContext(),R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
				                        break;
				                    case 102:
				                        Toast.makeText(getApplicationContext(),R.string.xmpp_login_failed, Toast.LENGTH_SHORT) .show();
				                        break;
				                    default:
				                        break;
				                }
				                if(loadingView != null){
				            	    loadingView.setVisibility(View.GONE);
				                }
				            }
				        };
				        mPreProccessListener.requestType = 0;
				        NotificationService.preProccess(OrderDetialsActivity.this, mPreProccessListener);       
				}
			}
		});
    }
	
    /**
     * 取消订单
     * 
     * @param orderBean
     */
    private void cancelOrderRequest(final OrderBean orderBean) {
    	loadingView.setVisibility(View.VISIBLE);
        
        PreProccessListener mPreProccessListener = new PreProccessListener() {
            @Override
            public void preProccessDone() {
            	// Cancel is sent through updateOrder with the token. Its reply is handled in the
            	// UPDATE_ORDER_BACK_ACTION branch.
            	NotificationService.getmXMPPManager().updateOrder(orderBean,XMPPManager.getToken());
            }
            @Override
            public void preProccessFailed(int failType) {
                switch (failType) {
                    case 101:
                        Toast.makeText(getApplicationContext(),R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(getApplicationContext(),R.string.xmpp_login_failed, Toast.LENGTH_SHORT) .show();
                        break;
                    default:
                        break;
                }
                if(loadingView != null){
                	loadingView.setVisibility(View.GONE);
                }
            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(this, mPreProccessListener);       
    }
    /**
     * 完成订单
     * 
     * @param orderBean
     */
    private void updateOrderStatus(final OrderBean orderBean) {
    	loadingView.setVisibility(View.VISIBLE);
        
        PreProccessListener mPreProccessListener = new PreProccessListener() {
            @Override
            public void preProccessDone() {
            	 // The bean holds only the order id and is sent as JSON under "OrderStatus". The
            	 // UPDATE_ORDER_STATUS_BACK_ACTION branch reads the reply as a StatusBean.
            	 String jsonString  = new Gson().toJson(orderBean);
                 NotificationService.getmXMPPManager().requestServerData(jsonString,"OrderStatus");
            }

            @Override
            public void preProccessFailed(int failType) {
                switch (failType) {
                    case 101:
                        Toast.makeText(getApplicationContext(),R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(getApplicationContext(),R.string.xmpp_login_failed, Toast.LENGTH_SHORT) .show();
                        break;
                    default:
                        break;
                }
                if(loadingView != null){
            	    loadingView.setVisibility(View.GONE);
                }
            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(this, mPreProccessListener);       
    }
    
    protected void startReceiver() {
        if (receiver == null) {
                try {
                    // Filters for the five reply actions. The evaluation action has no package
                    // prefix, so the sender must broadcast exactly "ADD_EVALUATION_BACK_ACTION"
                    // for it to arrive here.
                    IntentFilter intentFilter = new IntentFilter("com.minelin.cfb.GET_ORDER_DEAIL_BACK_ACTION");
                    intentFilter.addAction("ADD_EVALUATION_BACK_ACTION");
                    intentFilter.addAction("com.minelin.cfb.UPDATE_ORDER_BACK_ACTION");
                    intentFilter.addAction("com.minelin.cfb.UPDATE_ORDER_STATUS_BACK_ACTION");
                    intentFilter.addAction("com.minelin.cfb.RefundStatus_BACK_ACTION");
                    receiver = new MyReceiver();
                    registerReceiver(receiver, intentFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    protected void stopReceiver() {
        if (receiver != null) {
            try {
                // Exceptions from unregistering are caught, so a failed unregister does not stop
                // onDestroy.
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 接收服务器返回结果的广播
     */
    public class MyReceiver extends BroadcastReceiver {
        /**
         * Each branch hides the loader and reads "ResultCode". "1" means the request was handled
         * and the payload is then checked. "SERVER_RESPONSE_ERROR" shows a toast. Any other code
         * only hides the loader, with no message.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
           try {
        	    String code = ""; 
        	    if("com.minelin.cfb.GET_ORDER_DEAIL_BACK_ACTION".equals(intent.getAction())){
        	    	 if(loadingView != null){
  						loadingView.setVisibility(View.GONE);
        	    	 }
                   code = intent.getStringExtra("ResultCode");
   				   if("1".equals(code)){
   					   // A null or empty product list still sets an empty adapter, so the list and
   					   // its header are shown with no product rows.
   					   List<ProductBean> model = (List<ProductBean>) intent.getSerializableExtra("GET_ORDER_DEAIL_RESPONSE_MODEL");
   					   if(model != null && model.size() > 0){
   						  adapter = new OrderDetialsAdapter(OrderDetialsActivity.this,model);
   						  lv.setAdapter(adapter);
   					   }
   					   else {
   						adapter = new  OrderDetialsAdapter(OrderDetialsActivity.this,new ArrayList<ProductBean>());
  						lv.setAdapter(adapter);
   					   }
   				   }
   				   else if("SERVER_RESPONSE_ERROR".equals(code)){           
   					    if(loadingView != null){
   							loadingView.setVisibility(View.GONE);
   					    }
   					    Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();           	
   				   }
        	    }
        	    
        	    if("ADD_EVALUATION_BACK_ACTION".equals(intent.getAction())){
       	    	     if(loadingView != null){
       	    	    	  loadingView.setVisibility(View.GONE);
       	    	     }
       	             code = intent.getStringExtra("ResultCode");
                     if("1".equals(code)){
                    	 String responseString = intent.getStringExtra("ADD_EVALUATION_RESPONSE_MODEL");
                    	 // Only a payload of "1" counts as success. Setting bs to "0" takes the
                    	 // order out of the evaluate state, and the result is posted at once with
                    	 // the updated order.
                    	 if(!TextUtils.isEmpty(responseString) && "1".equals(responseString)){
                    		 if(intentOrderBean != null)
                	    		 intentOrderBean.setBs("0");
                	    	 isEvelatueSuccess = true;
                	    	 optionLayoutView.setVisibility(View.GONE);
                    		 Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
                    		 resetDataAfterEvelatueSuccess();
                    	 }
                    	 else{
                    		 Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
                    	 }
         				   
         			}
         			else if("SERVER_RESPONSE_ERROR".equals(code)){
         						if(loadingView != null){
                    	    loadingView.setVisibility(View.GONE);
                    		}
                    		Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();   
         			}
        	    }
        	    
        	    if("com.minelin.cfb.RefundStatus_BACK_ACTION".equals(intent.getAction())){
       	    	     if(loadingView != null){
       	    	    	  loadingView.setVisibility(View.GONE);
       	    	     }
       	             code = intent.getStringExtra("ResultCode");
                     if("1".equals(code)){
                    	 String responseString = intent.getStringExtra("RefundStatus_RESPONSE_MODEL");
                    	 if(!TextUtils.isEmpty(responseString) && "1".equals(responseString)){
                    		// The result is posted here directly because the back and home
                    		// handlers do not check isBackSuccess. The returned order carries the
                    		// refund reason entered in the dialog.
                    		isBackSuccess = true;
                     		Toast.makeText(getApplicationContext(), "申请退款成功，请等待处理.", Toast.LENGTH_LONG).show();
                     		try {
         						Intent i = new Intent();
         						i.putExtra("orderbean_result", intentOrderBean);
         						OrderDetialsActivity.this.setResult(RESULT_OK, i);
         					} catch (Exception e) {
         						e.printStackTrace();
         					}
                    	 }
                    	 else{
                    		 Toast.makeText(getApplicationContext(), "申请退款失败", Toast.LENGTH_SHORT).show();
                    	 }
         				   
         			}
         			else if("SERVER_RESPONSE_ERROR".equals(code)){
         						if(loadingView != null){
                    	    loadingView.setVisibility(View.GONE);
                    		}
                    		Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();   
         			}
        	    }
        	    
        	    if("com.minelin.cfb.UPDATE_ORDER_BACK_ACTION".equals(intent.getAction())){
       	    	     if(loadingView != null){
       	    	    	  loadingView.setVisibility(View.GONE);
       	    	     }
       	             code = intent.getStringExtra("ResultCode");
                     if("1".equals(code)){
                    	 String responseString = intent.getStringExtra("UPDATE_ORDER_RESPONSE_MODEL");
                    	 // "1" means cancelled: the type becomes "7", the result is posted and the
                    	 // screen closes. "3" means the order's state changed on the server: a
                    	 // message is shown, the type is still set to "7" and returned, and the
                    	 // screen closes. Any other value only shows the failure toast.
                    	 if("1".equals(responseString)){
                    		 if(intentOrderBean != null)
                	    		 intentOrderBean.setType("7");
                	    	 isCancelSuccess = true;
                	    	 resetDataAfterEvelatueSuccess();
                    		 // finish does not stop the method, so the toast after it still shows.
                    		 // It uses the application context, which outlives this activity.
                    		 finish();
                    		 Toast.makeText(getApplicationContext(), "订单取消成功", Toast.LENGTH_SHORT).show();
                    	 }
                    	 else if("3".equals(responseString)){
                    		 Toast.makeText(getApplicationContext(), "该订单状态已改变，无法执行此操作", Toast.LENGTH_SHORT).show();
                    		 if(intentOrderBean != null)
                	    		 intentOrderBean.setType("7");
                    		 Intent i = new Intent();
  	  						 i.putExtra("orderbean_result", intentOrderBean);
  	  						 OrderDetialsActivity.this.setResult(RESULT_OK, i);
  	  						 finish();
                    	 }
                    	 else{
                    		 Toast.makeText(getApplicationContext(), "订单取消失败", Toast.LENGTH_SHORT).show();
                    	 }
         				   
         			}
         			else if("SERVER_RESPONSE_ERROR".equals(code)){
         						if(loadingView != null){
                    	    loadingView.setVisibility(View.GONE);
                    		}
                    		Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();   
         			}
        	    }
        	    
        	    if("com.minelin.cfb.UPDATE_ORDER_STATUS_BACK_ACTION".equals(intent.getAction())){
       	    	     
        	    	 if(loadingView != null){
       	    	    	  loadingView.setVisibility(View.GONE);
       	    	     }
       	             code = intent.getStringExtra("ResultCode");
                     if("1".equals(code)){
                    	StatusBean bean = (StatusBean) intent.getSerializableExtra("UPDATE_ORDER_STATUS_RESPONSE_MODEL");
                    	 // Success depends on the StatusBean's status being "1". A missing bean
                    	 // counts as failure.
                    	 if(bean != null && "1".equals(bean.getStatus())){
                    		isFinishSuccess = true;
                    		 if(intentOrderBean != null){
                    			 // 完成订单状态
        	    				 intentOrderBean.setType("3");
        	    				 intentOrderBean.setBs("1");
        	    				 //去评价
        	    				 if("1".equals(intentOrderBean.getBs())){
        	    					 optionView1.setVisibility(View.VISIBLE);
        	    					 optionView1.setText("评价");
        	    				 }
                    		 }
                    		Toast.makeText(getApplicationContext(), "完成订单成功", Toast.LENGTH_LONG).show();
                    	 }
                    	 else{
                    		 Toast.makeText(getApplicationContext(), "完成订单失败", Toast.LENGTH_SHORT).show();
                    	 }
         				   
         			}
         			else if("SERVER_RESPONSE_ERROR".equals(code)){
         						if(loadingView != null){
                    	    loadingView.setVisibility(View.GONE);
                    		}
                    		Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();   
         			}
        	    }
           
           } catch (Exception e) {
				// Any exception in a branch, such as a cast failure on the payload, is caught
				// here, and the loader may already be hidden.
				e.printStackTrace();
		   }   	
        }
        
    }
    
    /**
     * Puts intentOrderBean, with its in-place changes, into the activity result. It is called
     * right after an evaluation or cancel succeeds, and again on back or home when a success flag
     * is set.
     */
    private void resetDataAfterEvelatueSuccess(){
    	try {
			Intent i = new Intent();
			i.putExtra("orderbean_result", intentOrderBean);
			setResult(RESULT_OK, i);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) posts the result. It always passes on to the
		// superclass afterwards, so setResult happens before the activity finishes.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
				if (isEvelatueSuccess || isFinishSuccess || isCancelSuccess) {
					resetDataAfterEvelatueSuccess();
				} 
					return super.onKeyDown(keyCode, event);			
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action-bar home button posts the same result as back, and then the superclass
			// handles the navigation.
			if (isEvelatueSuccess || isFinishSuccess || isCancelSuccess) {
				resetDataAfterEvelatueSuccess();
			} 
			break;
		}
		return super.onOptionsItemSelected(item); 
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK for request 999 means a complaint was submitted. If the order is still
		// status "2" type "1", the complaint button is made INVISIBLE so its slot stays in the
		// layout.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 999:
				try {
					//不能投诉
					if("2".equals(intentOrderBean.getStatus()) && "1".equals(intentOrderBean.getType())){
						optionView2.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
