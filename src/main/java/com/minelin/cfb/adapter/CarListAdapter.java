/*
 * Lists cars by license number, using the violation_car_adapter row layout. The other four text
 * views in that layout are hidden on each bind. The list is held by reference and can be swapped
 * with setGroupArray. getCount reads its size, so the list must not be null. Every item id is 0.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorbebex.cy.bean.entity.CarInfo;

import com.minelin.cfb.R;

import java.util.List;

public class CarListAdapter extends BaseAdapter {

	private List<CarInfo> groupArray;
	private Context l_context;
	private LayoutInflater inflater;

	public CarListAdapter(Context context, List<CarInfo> objects) {
		super();
		groupArray = objects;
		l_context = context;
		inflater = LayoutInflater.from(l_context);
	}

	public List<CarInfo> getGroupArray() {
		return groupArray;
	}

	/**
	 * Swapping the list does not redraw by itself; notifyDataSetChanged is needed afterwards.
	 */
	public void setGroupArray(List<CarInfo> groupArray) {
		this.groupArray = groupArray;
	}

	@Override
	public int getCount() {
		return groupArray.size();
	}

	@Override
	public CarInfo getItem(int position) {
		return groupArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0, so ids cannot tell rows apart and callers must go by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.violation_car_adapter, null);
			holder = new ViewHolder();
			holder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
			holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
			holder.tv5 = (TextView) convertView.findViewById(R.id.tv5);
			holder.tv6 = (TextView) convertView.findViewById(R.id.tv6);
			holder.textView2 = (TextView) convertView.findViewById(R.id.textView2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CarInfo car = groupArray.get(position);

		// A null entry leaves the recycled row's previous text and visibility as they were.
		if (car != null) {
			holder.textView1.setText(car.getLicenseNumber());
			// The shared layout has fields this list does not fill, so they are hidden on every
			// bind.
			holder.tv4.setVisibility(View.GONE);
			holder.tv5.setVisibility(View.GONE);
			holder.tv6.setVisibility(View.GONE);
			holder.textView2.setVisibility(View.GONE);

		}
		return convertView;
	}

	private class ViewHolder {
		TextView textView1;
		TextView tv4;
		TextView tv5;
		TextView tv6;
		TextView textView2;
	}
}
