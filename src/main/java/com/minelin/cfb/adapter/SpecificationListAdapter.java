/*
 * Binds a list of specification combinations, each a List<Specification>, to rows from
 * specification_list_item that have one TextView. getView flattens a combination into text by
 * walking every Specification and its SpecificationValue list. The text is rebuilt on each bind,
 * and the TextView is cached in a ViewHolder tag.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorbebex.cy.bean.entity.Specification;
import cn.dorbebex.cy.bean.entity.SpecificationValue;

import com.minelin.cfb.R;

import java.util.List;

/**
 * One row per specification combination of a product: the names of all its specification
 * values, separated by spaces.
 */
public class SpecificationListAdapter extends BaseAdapter {

	private List<List<Specification>> list;
	private LayoutInflater inflater;

	public SpecificationListAdapter(Context context, List<List<Specification>> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public List<Specification> getItem(int position) {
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
			convertView = inflater.inflate(R.layout.specification_list_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A fresh buffer for each bind keeps text from a previous row out of this one.
		StringBuffer sb = new StringBuffer();
		List<Specification> row = list.get(position);
		if (row != null) {
			for (Specification sf : row) {
				// Null specifications and null value lists are skipped rather than failing the
				// whole row.
				if (sf == null || sf.getSpecificationValues() == null) {
					continue;
				}
				for (SpecificationValue sv : sf.getSpecificationValues()) {
					// Values with no name are left out, so they add neither text nor a space.
					if (sv != null && sv.getName() != null) {
						sb.append(sv.getName());
						sb.append(" ");
					}
				}
			}
		}
		// trim drops the trailing space. For example, values "Red" and "XL" build "Red XL " and
		// show "Red XL". A null or empty combination shows an empty label.
		holder.tv_name.setText(sb.toString().trim());
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_name;
	}
}
