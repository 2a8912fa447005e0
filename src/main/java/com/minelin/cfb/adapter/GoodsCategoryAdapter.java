/*
 * Binds a list of JmsBean entries to rows inflated from goods_category_item, writing each entry's
 * type id into the row's single TextView. A ViewHolder kept in the row tag lets recycled rows skip
 * the lookup of that TextView.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minelin.cfb.R;
import com.minelin.cfb.model.JmsBean;

import java.util.List;

/**
 * Shop-type list of the one-key-service popup. The caller reads the picked type through getItem.
 */
public class GoodsCategoryAdapter extends BaseAdapter {

	private List<JmsBean> list;
	private LayoutInflater inflater;

	public GoodsCategoryAdapter(Context context, List<JmsBean> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public JmsBean getItem(int position) {
		// getItem assumes a non-null list and a position below getCount, since it indexes the list
		// with no checks.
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
			convertView = inflater.inflate(R.layout.goods_category_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry gets an empty label, so a reused row does not keep an old value.
		JmsBean bean = list.get(position);
		// JmsBean carries only the type id; no name field is known for it.
		holder.tv_name.setText(bean != null ? bean.getTypeId() : "");
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_name;
	}
}
