/*
 * Feeds category rows from a list of ProductCategoryBean to a list widget. Each row is a single
 * TextView from fen_lei_item, filled with the category's type name. The first bind of a row
 * inflates the layout and caches its TextView in a ViewHolder tag, and later binds of that
 * recycled row reuse it.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorbebex.cy.bean.entity.ProductCategoryBean;

import com.minelin.cfb.R;

import java.util.List;

/**
 * Horizontal category strip (a Gallery) of a shop's goods list. Each item shows the category
 * name; the caller reads the picked category from its own list.
 */
public class FenLeiAdapter extends BaseAdapter {

	private List<ProductCategoryBean> list;
	private LayoutInflater inflater;

	public FenLeiAdapter(Context context, List<ProductCategoryBean> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count is zero for a null list, so an adapter built before the data arrives shows
		// nothing.
		return list == null ? 0 : list.size();
	}

	@Override
	public ProductCategoryBean getItem(int position) {
		// The list is indexed directly, so the position must be below getCount.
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
			convertView = inflater.inflate(R.layout.fen_lei_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductCategoryBean bean = list.get(position);
		// Empty text for a null bean also clears whatever name a recycled row still holds.
		holder.tv_name.setText(bean != null ? bean.getTypeName() : "");
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_name;
	}
}
