/*
 * Binds HistoryAddressBean entries to rows from location_item. The search key and the city go into
 * two TextViews, which are found once per inflated row and cached in a ViewHolder tag.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minelin.cfb.R;
import com.minelin.cfb.model.HistoryAddressBean;

import java.util.List;

/**
 * Search history of the location screen: the searched place and its city. The adapter keeps the
 * caller's list, so removing from that list and calling notifyDataSetChanged updates the rows.
 */
public class LocationAdapter extends BaseAdapter {

	private List<HistoryAddressBean> list;
	private LayoutInflater inflater;

	public LocationAdapter(Context context, List<HistoryAddressBean> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count is read from the list on each call, and is zero if the list is null.
		return list == null ? 0 : list.size();
	}

	@Override
	public HistoryAddressBean getItem(int position) {
		// Returns the entry object itself, so a caller that reads it after a click gets the same
		// object that sits in its own list.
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
			convertView = inflater.inflate(R.layout.location_item, parent, false);
			holder = new ViewHolder();
			holder.tv_searchkey = (TextView) convertView.findViewById(R.id.tv_searchkey);
			holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HistoryAddressBean bean = list.get(position);
		// Both texts are set only for a non-null entry.
		if (bean != null) {
			holder.tv_searchkey.setText(bean.getSearchkey());
			holder.tv_city.setText(bean.getCity());
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_searchkey, tv_city;
	}
}
