/*
 * Lists the items of one order on the order detail screen, one row per OrderItem showing its name,
 * price, quantity and thumbnail. Tapping a row opens GoodsDetailsActivity for that item's product.
 * It joins the item's product id with shop data taken from the owning OrderNewDetailsActivity's
 * order field, so that field must be set before a row is tapped.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.ProductBean;
import cn.dorbebex.cy.bean.entity.OrderItem;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.GoodsDetailsActivity;
import com.minelin.cfb.activity.OrderNewDetailsActivity;
import com.minelin.cfb.utils.MTool;

import java.util.List;

public class OrderNewDetailsAdapter extends BaseAdapter{
	private List<OrderItem> dList;
	private Context ctx;
	private LayoutInflater inflater;
	CompanyBean mCompanyBea;
	ProductBean mProductBean;
   OrderNewDetailsActivity ond;
	/**
	 * The constructor takes the detail activity itself and keeps it both as a plain Context and as
	 * ond for reading its order.
	 */
	public OrderNewDetailsAdapter(OrderNewDetailsActivity ctx, List<OrderItem> dList) {
		this.dList = dList;
		this.ctx = ctx;
		this.ond=ctx;
		inflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public int getCount() {
		return dList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return dList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Item ids are the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row looks up its views once and stores the holder as its tag for reuse.
		if(convertView==null){
			convertView = LayoutInflater.from(ctx).inflate(R.layout.order_new_detail_item,null);
			holder = new ViewHolder();
			holder.rView=convertView.findViewById(R.id.root_layout);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_sheng = (TextView) convertView.findViewById(R.id.tv_sheng);
			holder.sheng=(TextView)convertView.findViewById(R.id.sheng);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final OrderItem oi = dList.get(position);
		if(oi!=null){
			holder.tv_name.setText(oi.getFull_name());
			// The price is turned into a string, formatted by MTool.doubleFormat and given a "¥"
			// prefix.
			holder.tv_price.setText("¥"+MTool.doubleFormat(String.valueOf(oi.getPrice())));
			
		    Double  price= Double.valueOf(oi.getPrice());
			Double product_price=Double.valueOf(oi.getPrice());
		    Double  save =price-product_price;
           
			holder.tv_sheng.setText("¥"+MTool.doubleFormat(""+save));
			// The saving text is filled, but both it and its label are hidden on every row.
			holder.tv_sheng.setVisibility(View.GONE);
			holder.sheng.setVisibility(View.GONE);
			
			holder.tv_count.setText("数量: "+oi.getQuantity());
			// An empty thumbnail skips the Universal Image Loader call and leaves the image view
			// untouched.
			if(!TextUtils.isEmpty(oi.getThumbnail())){
				ImageLoader.getInstance().displayImage(oi.getThumbnail(), holder.iv_pic);
			}
			
		}
		// The listener is set again on each bind so that it captures this row's oi.
		holder.rView.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// A new product bean and shop bean are built on each tap. Shop id, shop name and
				// mobile come from the activity's order, and the product id comes from the item.
				mProductBean=new ProductBean();
				// Assigning a MerchantBean to this CompanyBean field means MerchantBean is a
				// CompanyBean subtype.
				mCompanyBea=new cn.dorbebex.cy.bean.dto.MerchantBean();
				mCompanyBea.setShopId(ond.order.getCompany_id());
				mCompanyBea.setName(ond.order.getCompanyname());
				mProductBean.setProductId(oi.getProduct());
				mProductBean.setMobile(ond.order.getCpphone());
				Intent intent=new Intent(ctx,GoodsDetailsActivity.class);
				// GoodsDetailsActivity gets the product under "intent_obj_GoodsDetails" and the
				// shop under "intent_company".
				intent.putExtra("intent_obj_GoodsDetails", mProductBean);
				intent.putExtra("intent_company", mCompanyBea);
				ctx.startActivity(intent);
			}
		});
		
		return convertView;
	}
	public final class ViewHolder{
		public View rView;
		public TextView tv_name, tv_price, tv_count,tv_sheng,sheng;
		public ImageView iv_pic;
	}
	
}
