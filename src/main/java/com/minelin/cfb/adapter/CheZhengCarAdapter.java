/*
 * Lists cars in the violation_car_adapter row layout with a fixed icon, license number, frame
 * number and vehicle type. The remaining two text views are hidden. Rows are recycled through a
 * ViewHolder kept in the view tag. The list is held by reference, can be replaced with
 * setGroupArray, and must not be null because getCount reads its size. Item ids are always 0, so
 * only positions distinguish rows.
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

public class CheZhengCarAdapter extends BaseAdapter {

	private List<CarInfo> groupArray;
	private Context l_context;
	private LayoutInflater inflater;

	public CheZhengCarAdapter(Context context, List<CarInfo> objects) {
		super();
		groupArray = objects;
		l_context = context;
		inflater = LayoutInflater.from(l_context);
	}

	public List<CarInfo> getGroupArray() {
		return groupArray;
	}

	/**
	 * Replacing the list does not refresh the view; notifyDataSetChanged must follow.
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
		// Every row returns id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.violation_car_adapter, null);
			holder = new ViewHolder();
			holder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
			holder.tv5 = (TextView) convertView.findViewById(R.id.tv5);
			holder.tv6 = (TextView) convertView.findViewById(R.id.tv6);
			holder.textView2 = (TextView) convertView.findViewById(R.id.textView2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CarInfo car = groupArray.get(position);

		// For a null entry nothing is rebound, so a recycled row keeps its old content.
		if (car != null) {
			// The icon is set on every bind, so recycled rows always show the same drawable.
			holder.imageView1.setImageResource(R.drawable.tu2);
			holder.textView1.setText(car.getLicenseNumber());
			holder.tv4.setText(car.getVehicleFrameNO());
			holder.tv5.setText(car.getVehicleType());
			// tv6 and textView2 are unused in this list and are hidden each time.
			holder.tv6.setVisibility(View.GONE);
			holder.textView2.setVisibility(View.GONE);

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
