/*
 * Fills grid cells from a list of ProductBean. Each cell, inflated from home_gv_item, shows the
 * product picture through the shared ImageLoader instance, the product name, and its price
 * formatted by MTool.doubleFormat behind a ¥ sign. Cells are recycled through a ViewHolder in the
 * view tag. Because all three fields are set only inside the null check, a null product leaves the
 * cell's earlier contents as they were.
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
 * Recommended goods grid of the home page: picture, name and price of each product.
 */
public class HomeGvAdapter extends BaseAdapter {

	private List<ProductBean> list;
	private LayoutInflater inflater;

	public HomeGvAdapter(Context context, List<ProductBean> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields an empty grid.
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
			convertView = inflater.inflate(R.layout.home_gv_item, parent, false);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductBean pb = list.get(position);
		if (pb != null) {
			holder.tv_name.setText(pb.getName());
			// getPrice is turned into text with String.valueOf and handed to MTool.doubleFormat,
			// and the result follows the ¥ sign.
			holder.tv_price.setText("¥" + MTool.doubleFormat(String.valueOf(pb.getPrice())));
			// An empty URI is still passed so a recycled cell does not keep the old picture.
			ImageLoader.getInstance().displayImage(TextUtils.isEmpty(pb.getImage()) ? "" : pb.getImage(), holder.iv_pic);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv_pic;
		TextView tv_name, tv_price;
	}
}
