/*
 * Backs an expandable order list: each group is an OrderParent showing its serial, price, time and
 * a status label, and each child is one Order from that parent's list. The group status codes "1"
 * to "7" decide which of the cancel, pay and evaluation controls show, while child rows build
 * their status text from several code fields together. Pay opens PayWebActivity, and cancel shows
 * the owning OrderNewFragment's dialog and asks that fragment to update the parent order. The
 * evaluate button and the child row body start activities for result through the fragment with
 * request code 2457.
 */
package com.minelin.cfb.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorbebex.cy.bean.entity.Order;
import cn.dorbebex.cy.bean.entity.OrderParent;

import com.google.gson.Gson;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.AddCommentActivity;
import com.minelin.cfb.activity.OrderNewDetailsActivity;
import com.minelin.cfb.activity.PayWebActivity;
import com.minelin.cfb.fragment.OrderNewFragment;
import com.minelin.cfb.utils.MTool;

import java.util.ArrayList;
import java.util.List;

public class OrderNewAdapter extends BaseExpandableListAdapter{
	private Context ctx;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this empty initial list with the caller's own list instance.
	 */
	private List<OrderParent> parentList = new ArrayList<OrderParent>();
	OrderNewFragment onf;
	private ProgressDialog mDialog;
	public OrderNewAdapter(OrderNewFragment onf , List<OrderParent> parentList) {
		// The context comes from the fragment's activity, read once, so the fragment must be
		// attached when the adapter is built.
		this.ctx = onf.getActivity();
		this.onf=onf;
		this.parentList = parentList;
		inflater = LayoutInflater.from(ctx);
	}
	@Override
	public int getGroupCount() {
		return parentList.size();
	}
	@Override
	public OrderParent getGroup(int groupPosition) {
		return parentList.get(groupPosition);
	}
	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are the group positions.
		return groupPosition;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_new_parent_item, null);
			groupViewHolder = new GroupViewHolder();
			groupViewHolder.tv_OM_order = (TextView) convertView.findViewById(R.id.tv_OM_order);
			groupViewHolder.tv_OM_price = (TextView) convertView.findViewById(R.id.tv_OM_price);
			groupViewHolder.tv_OM_time = (TextView) convertView.findViewById(R.id.tv_OM_time);
			groupViewHolder.tv_OM_state = (TextView) convertView.findViewById(R.id.tv_OM_state);
			groupViewHolder.cancel = (TextView) convertView.findViewById(R.id.cancel);
			groupViewHolder.pay = (TextView) convertView.findViewById(R.id.pay);
			groupViewHolder.tv_evaluation = (TextView) convertView.findViewById(R.id.tv_evaluation);
		} else {
			// Recycled group rows get their holder back from the tag set at the end of this
			// method.
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		
		final OrderParent op=getGroup(groupPosition);
		groupViewHolder.tv_OM_order.setText(op.getSn());
		// TextUtils.isEmpty covers null too, so a null or empty freight shows the total alone.
		// Otherwise a total of "30" with freight "5" shows "30(运费： ￥5)".
		if(TextUtils.isEmpty(op.getFreight())){
			groupViewHolder.tv_OM_price.setText(op.getTotal_price());
		}else{
			groupViewHolder.tv_OM_price.setText(op.getTotal_price()+"(运费： ￥"+op.getFreight()+")");
		}
		groupViewHolder.tv_OM_time.setText(op.getCreate_date());
		// For status "1" cancel and pay show, and for "2" only cancel. For "3" and "4" only
		// evaluation can show, when needRew is "1", and "5" to "7" hide all three. Each branch
		// sets all three controls because the holder may come from a row with another status.
		if("1".equals(op.getStatus())){
			groupViewHolder.tv_OM_state.setText("未支付");
			groupViewHolder.cancel.setVisibility(View.VISIBLE);
			groupViewHolder.pay.setVisibility(View.VISIBLE);
			groupViewHolder.tv_evaluation.setVisibility(View.GONE);
		}else if("2".equals(op.getStatus())){
			groupViewHolder.tv_OM_state.setText("已支付");
			groupViewHolder.pay.setVisibility(View.GONE);
			groupViewHolder.cancel.setVisibility(View.VISIBLE);
			groupViewHolder.tv_evaluation.setVisibility(View.GONE);
		}else if("3".equals(op.getStatus())){
			// For status "3", distribution "0" picks the shipped label and any other value picks
			// the picked-up label.
			if("0".equals(op.getDistribution()))
				groupViewHolder.tv_OM_state.setText("已发货");
			else
				groupViewHolder.tv_OM_state.setText("已取货");
			if("1".equals(op.getNeedRew()))
				groupViewHolder.tv_evaluation.setVisibility(View.VISIBLE);
			else
				groupViewHolder.tv_evaluation.setVisibility(View.GONE);
			
			groupViewHolder.pay.setVisibility(View.GONE);
			groupViewHolder.cancel.setVisibility(View.GONE);
		}else if("4".equals(op.getStatus())){
			groupViewHolder.tv_OM_state.setText("已完成");
			groupViewHolder.pay.setVisibility(View.GONE);
			groupViewHolder.cancel.setVisibility(View.GONE);
			if("1".equals(op.getNeedRew())){
				groupViewHolder.tv_evaluation.setVisibility(View.VISIBLE);
			}else{
				groupViewHolder.tv_evaluation.setVisibility(View.GONE);
			}
		}else if("5".equals(op.getStatus())){
			groupViewHolder.tv_OM_state.setText("已取消");
			groupViewHolder.pay.setVisibility(View.GONE);
			groupViewHolder.cancel.setVisibility(View.GONE);
			groupViewHolder.tv_evaluation.setVisibility(View.GONE);
		}else if("6".equals(op.getStatus())){
			groupViewHolder.tv_OM_state.setText("待退款");
			groupViewHolder.pay.setVisibility(View.GONE);
			groupViewHolder.cancel.setVisibility(View.GONE);
			groupViewHolder.tv_evaluation.setVisibility(View.GONE);
		}else if("7".equals(op.getStatus())){
			groupViewHolder.tv_OM_state.setText("已退款");
			groupViewHolder.pay.setVisibility(View.GONE);
			groupViewHolder.cancel.setVisibility(View.GONE);
			groupViewHolder.tv_evaluation.setVisibility(View.GONE);
		}else{
			// An unknown status hides the state text as well as the three controls.
			groupViewHolder.tv_OM_state.setVisibility(View.GONE);
			groupViewHolder.pay.setVisibility(View.GONE);
			groupViewHolder.cancel.setVisibility(View.GONE);
			groupViewHolder.tv_evaluation.setVisibility(View.GONE);
		}
		
		// Listeners are set again on every bind so that they capture this row's op and not the one
		// the recycled view showed before.
		groupViewHolder.pay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(ctx, PayWebActivity.class);
				// The pay screen gets the serial under "ddbh" and the total price as a string
				// under "intentPrice".
				intent.putExtra("ddbh", op.getSn());
				intent.putExtra("intentPrice", String.valueOf(op.getTotal_price()));
				ctx.startActivity(intent);
			}
		});
		
		groupViewHolder.cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				
				// The fragment's dialog is shown before the request. Status "1" asks the fragment
				// for status "5" and status "2" for "6", while status "3" only shows a toast.
				onf.mDialog.show();
				if("1".equals(op.getStatus())){
					onf.updateOrderParent("5",op);
				}else if("2".equals(op.getStatus())){
					onf.updateOrderParent("6",op);
				}else if("3".equals(op.getStatus())){
					Toast.makeText(ctx, "卖家已发货，无法取消订单", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		convertView.setTag(groupViewHolder);
		return convertView;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Each parent needs a non-null list; an empty one gives a group with no children.
		return parentList.get(groupPosition).getList().size();
	}
	@Override
	public Order getChild(int groupPosition, int childPosition) {
		// Each list element is cast to Order, so any other type throws ClassCastException.
		return (Order) parentList.get(groupPosition).getList().get(childPosition);
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their group.
		return childPosition;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_new_child, null);
			childHolder = new ChildHolder();
			childHolder.relativeLayout2 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
			childHolder.tv_OM_child_order = (TextView) convertView.findViewById(R.id.tv_OM_child_order);
			childHolder.tv_OM_child_price = (TextView) convertView.findViewById(R.id.tv_OM_child_price);
			childHolder.tv_OM_child_shopname = (TextView) convertView.findViewById(R.id.tv_OM_child_shopname);
			childHolder.tv_OM_child_num = (TextView) convertView.findViewById(R.id.tv_OM_child_num);
			childHolder.tv_OM_child_ststus = (TextView) convertView.findViewById(R.id.tv_OM_child_ststus);
			childHolder.tv_OM_child_txpl = (Button) convertView.findViewById(R.id.tv_OM_child_txpl);
			// A child's holder is tagged only at inflation, and recycled views return it
			// unchanged.
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		
		final Order order = getChild(groupPosition, childPosition);
		
		// The child status combines the order, payment, shipping and refund codes. A combination
		// not listed here leaves the text empty.
		childHolder.tv_OM_child_ststus.setText("");
		// Checks run in order, so payment "2" with shipping "2" shows shipped or picked up even
		// when refund is "1". The refund-pending text appears only when shipping is neither "0"
		// nor "2".
		if("2".equals(order.getOrder_status())){
			childHolder.tv_OM_child_ststus.setVisibility(View.VISIBLE);
			if("0".equals(order.getPayment_status()) && "0".equals(order.getShipping_status())){
				childHolder.tv_OM_child_ststus.setText("未支付");
			}else if("2".equals(order.getPayment_status()) && "0".equals(order.getShipping_status())){
				childHolder.tv_OM_child_ststus.setText("已支付");
			}else if("2".equals(order.getPayment_status()) && "2".equals(order.getShipping_status())){
				if("0".equals(order.getDistribution()))
					childHolder.tv_OM_child_ststus.setText("已发货");
				else
					childHolder.tv_OM_child_ststus.setText("已取货");
			}else if("2".equals(order.getPayment_status()) && "1".equals(order.getRefund_status())){
				childHolder.tv_OM_child_ststus.setText("待退款");
			}else if("4".equals(order.getPayment_status()) && "3".equals(order.getRefund_status()) && "4".equals(order.getShipping_status())){
				childHolder.tv_OM_child_ststus.setText("已退款");
			}
		}
		
		// The evaluate button shows only when order status is "3", payment and shipping are both
		// "2" and needRew is "1". Any order status other than "3" hides it.
		if("3".equals(order.getOrder_status())){
			if("2".equals(order.getPayment_status()) && "2".equals(order.getShipping_status())){
				childHolder.tv_OM_child_ststus.setText("已完成");
				if("1".equals(order.getNeedRew())){
					childHolder.tv_OM_child_txpl.setVisibility(View.VISIBLE);
				}else{
					childHolder.tv_OM_child_txpl.setVisibility(View.GONE);
				}
			}
		}else{
			childHolder.tv_OM_child_txpl.setVisibility(View.GONE);
		}
		
		// For order status "4", payment "0" with shipping "0" means cancelled. Payment "2" then
		// tells refund pending from refunded by refund code "1" or "3".
		if("4".equals(order.getOrder_status())){
			if("0".equals(order.getPayment_status())&&"0".equals(order.getShipping_status())){
				childHolder.tv_OM_child_ststus.setText("已取消");
			}else if("2".equals(order.getPayment_status())&&"1".equals(order.getRefund_status())){
				childHolder.tv_OM_child_ststus.setText("待退款");
			}else if("2".equals(order.getPayment_status())&&"3".equals(order.getRefund_status())){
				childHolder.tv_OM_child_ststus.setText("已退款");
			}
		}
		
		// Status "5" is labelled only when payment and shipping are both "2".
		if("5".equals(order.getOrder_status()) && "2".equals(order.getPayment_status()) 
				&& "2".equals(order.getShipping_status())){
			childHolder.tv_OM_child_ststus.setText("待收货");
		}
		
		
		childHolder.tv_OM_child_order.setText(order.getSn());
		// A null or empty freight shows only the formatted total; otherwise the formatted freight
		// is added in brackets.
		if(TextUtils.isEmpty(order.getFreight()) || order.getFreight()==null){
			childHolder.tv_OM_child_price.setText(MTool.doubleFormat(order.getTotal_amount()));
		}else{
			childHolder.tv_OM_child_price.setText(MTool.doubleFormat(order.getTotal_amount())+"(运费： ￥"+MTool.doubleFormat(order.getFreight())+")");
		}
		childHolder.tv_OM_child_shopname.setText(order.getCompanyname());
		// A null product count throws here.
		childHolder.tv_OM_child_num.setText(order.getProduct_count().toString());
		
		childHolder.tv_OM_child_txpl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent= new Intent();
				intent.setClass(ctx, AddCommentActivity.class);
				// AddCommentActivity reads the order as an OrderManagerBean under
				// "intent_obj_orderbean" and reports back to the fragment with request code 2457.
				cn.dorbebex.cy.bean.order.OrderManagerBean bean = new cn.dorbebex.cy.bean.order.OrderManagerBean();
				// A non-numeric order id or company id throws NumberFormatException inside the
				// click.
				bean.setId(Integer.parseInt(order.getId()));
				bean.setCompanyId(Integer.valueOf(order.getCompany_id()));
				bean.setCompanyName(order.getCompanyname());
				intent.putExtra("intent_obj_orderbean", bean);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Starting through the fragment sends the result with request code 2457 to the
				// fragment rather than to its activity.
				onf.startActivityForResult(intent, 2457);
			}
		});
		
		childHolder.relativeLayout2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ctx, OrderNewDetailsActivity.class);
				// The detail screen gets the whole order as Gson JSON under "orderBean".
				intent.putExtra("orderBean", new Gson().toJson(order));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				onf.startActivityForResult(intent, 2457);
			}
		});
		
		return convertView;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; the row body and the evaluate button handle clicks through
		// their own listeners.
		return false;
	}
	
	private static class ChildHolder {
		RelativeLayout relativeLayout2;
		TextView tv_OM_child_order, tv_OM_child_price, tv_OM_child_shopname, tv_OM_child_num, tv_OM_child_ststus;
		Button tv_OM_child_txpl;
		
	}
	private static class GroupViewHolder {
		TextView tv_OM_order, tv_OM_price, tv_OM_time, tv_OM_state, cancel, pay, tv_evaluation;
	}
	
}
