/*
 * Binds the ProductBean goods of an order to rows from order_detials_item. Each row shows the
 * picture, the name, the price formatted behind a ¥ sign, and a quantity label. Row views are
 * found once and kept in a ViewHolder tag, and a null product skips the binding.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.honor.cy.bean.ProductBean;

import com.minelin.cfb.R;
import com.minelin.cfb.utils.MTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Goods of one order for OrderDetialsActivity: picture, name, price and count.
 */
public class OrderDetialsAdapter extends BaseAdapter {

	private List<ProductBean> list;
	private LayoutInflater inflater;

	public OrderDetialsAdapter(Context context, List<ProductBean> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Zero rows for a null list.
		return list == null ? 0 : list.size();
	}

	@Override
	public ProductBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_detials_item, parent, false);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductBean pb = list.get(position);
		if (pb != null) {
			// Some replies fill only full_name.
			holder.tv_name.setText(TextUtils.isEmpty(pb.getName()) ? pb.getFull_name() : pb.getName());
			// The price text comes from String.valueOf of getPrice and is formatted by
			// MTool.doubleFormat.
			holder.tv_price.setText("¥" + MTool.doubleFormat(String.valueOf(pb.getPrice())));
			// Checking getNum for null keeps the concatenation from printing the word null after
			// the label.
			holder.tv_count.setText("数量: " + (pb.getNum() == null ? "" : pb.getNum()));
			// TextUtils.isEmpty turns a null or empty image into "", so ImageLoader always
			// receives a non-null string.
			ImageLoader.getInstance().displayImage(TextUtils.isEmpty(pb.getImage()) ? "" : pb.getImage(), holder.iv_pic);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv_pic;
		TextView tv_name, tv_price, tv_count;
	}
}
