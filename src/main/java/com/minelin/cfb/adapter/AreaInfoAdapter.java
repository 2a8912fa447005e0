/*
 * Supplies rows to a list widget from a list of AreaInfo items. Each row shows the item's name in
 * a single TextView inflated from area_info_item. getView reuses a recycled row by reading the
 * ViewHolder stored in its tag, so findViewById runs once per inflated row rather than on every
 * bind.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorbebex.cy.bean.entity.AreaInfo;

import com.minelin.cfb.R;

import java.util.List;

/**
 * Area (province or city) list of the register form's popup. Each row shows the area name; the
 * caller reads the picked AreaInfo through getItem.
 */
public class AreaInfoAdapter extends BaseAdapter {

	private List<AreaInfo> listAreaInfo;
	private LayoutInflater inflater;

	public AreaInfoAdapter(Context context, List<AreaInfo> listAreaInfo) {
		this.listAreaInfo = listAreaInfo;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget shows no rows instead of failing.
		return listAreaInfo == null ? 0 : listAreaInfo.size();
	}

	@Override
	public AreaInfo getItem(int position) {
		return listAreaInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position also serves as the id, so an id stays with its row only while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.area_info_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AreaInfo areaInfo = listAreaInfo.get(position);
		// A null entry still sets an empty label, so a recycled row drops the name it showed
		// before.
		holder.tv_name.setText(areaInfo != null ? areaInfo.getName() : "");
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_name;
	}
}
