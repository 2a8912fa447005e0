/*
 * Lists driving licences stored on CarInfo entries, using the chezheng_car_adapter row layout.
 * Each row shows a fixed licence icon, the driving licence number and the file number, and hides
 * the third text field. The list is held by reference, can be replaced with setGroupArray, and
 * must not be null because getCount reads its size. All item ids are 0.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorbebex.cy.bean.entity.CarInfo;

import com.minelin.cfb.R;

import java.util.List;

public class CheZhengJSZAdapter extends BaseAdapter {

	private List<CarInfo> groupArray;
	private Context l_context;
	private LayoutInflater inflater;

	public CheZhengJSZAdapter(Context context, List<CarInfo> objects) {
		super();
		groupArray = objects;
		l_context = context;
		inflater = LayoutInflater.from(l_context);
	}

	public List<CarInfo> getGroupArray() {
		return groupArray;
	}

	/**
	 * Replacing the list does not redraw; call notifyDataSetChanged afterwards.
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
		// Ids are 0 for every row, so position is the only row key.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.chezheng_car_adapter, null);
			holder = new ViewHolder();
			// The holder's generic slots map to the cph, cjh and cx views. textView1 shows the
			// licence number, tv4 the file number, and tv5 is hidden.
			holder.textView1 = (TextView) convertView.findViewById(R.id.cph);
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.tv4 = (TextView) convertView.findViewById(R.id.cjh);
			holder.tv5 = (TextView) convertView.findViewById(R.id.cx);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CarInfo car = groupArray.get(position);

		// A null entry skips binding, leaving a recycled row's old values in place.
		if (car != null) {
			holder.imageView1.setImageResource(R.drawable.jsz_icon);
			holder.textView1.setText(car.getDrivingLicenceNumber());
			holder.tv4.setText(car.getFileNumber());
			holder.tv5.setVisibility(View.GONE);

		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageView1;
		TextView textView1;
		TextView textView2;
		TextView tv4;
		TextView tv5;
		TextView tv6;
	}
}
