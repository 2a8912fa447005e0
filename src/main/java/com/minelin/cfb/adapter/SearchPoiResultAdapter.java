/*
 * Renders Baidu map PoiInfo results in rows from search_poi_result_item, showing each place's name
 * and address. ArrayAdapter holds the list and supplies getCount and getItem, while this class
 * only builds and fills the rows. Row views are cached in a ViewHolder tag for recycling.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.minelin.cfb.R;

import java.util.List;

/**
 * POI search results of the location screen: name and address of each place. The caller reads
 * the picked PoiInfo through getItem.
 */
public class SearchPoiResultAdapter extends ArrayAdapter<PoiInfo> {

	private LayoutInflater inflater;

	/** resource is passed on to ArrayAdapter but not used: rows use search_poi_result_item. */
	public SearchPoiResultAdapter(Context context, int resource, List<PoiInfo> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_poi_result_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem is ArrayAdapter's lookup by position in the list passed to super.
		PoiInfo info = getItem(position);
		// A null result leaves the row's texts unchanged.
		if (info != null) {
			holder.tv_name.setText(info.name);
			holder.tv_address.setText(info.address);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_name, tv_address;
	}
}
