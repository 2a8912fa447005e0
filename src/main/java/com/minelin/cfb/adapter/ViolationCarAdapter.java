/*
 * Lists vehicles held as CarBean objects, showing only each one's cphm value. getView inflates the
 * row layout once and keeps its views in a ViewHolder attached as the tag. On every bind it hides
 * four of the text views, so the row reads as a single line.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.honor.cy.bean.CardBean;

import com.minelin.cfb.R;
import com.minelin.cfb.model.CarBean;

import java.util.List;

/*
 * 跳转车辆列表
 */
public class ViolationCarAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context l_context;
	private List<CarBean> groupArray;
	private String[] sections;


	public ViolationCarAdapter(Context context, List<CarBean> objects) {
		this.groupArray = objects;
		this.l_context = context;
		inflater = LayoutInflater.from(l_context);
	}

	public List<CarBean> getGroupArray() {
		return groupArray;
	}

	/**
	 * Replaces the backing list without notifying the list view, so callers must trigger the
	 * redraw themselves.
	 */
	public void setGroupArray(List<CarBean> groupArray) {
		this.groupArray = groupArray;
	}

	@Override
	public int getCount() {
		return groupArray.size();
	}

	@Override
	public CarBean getItem(int arg0) {
		return groupArray.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.violation_car_adapter, null);//载入列表样式
			holder = new ViewHolder();
			holder.textView1 = (TextView) v.findViewById(R.id.textView1);
			holder.imageView1 = (ImageView) v.findViewById(R.id.imageView1);
			holder.tv4 = (TextView) v.findViewById(R.id.tv4);
			holder.tv5 = (TextView) v.findViewById(R.id.tv5);
			holder.tv6 = (TextView) v.findViewById(R.id.tv6);
			holder.textView2 = (TextView) v.findViewById(R.id.textView2);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// The assignment compiles only because CarBean is a CardBean, so each item exposes
		// getCphm. A null item leaves the recycled row's earlier content in place.
		CardBean wb = groupArray.get(position);
		if (wb != null) {
			holder.textView1.setText(wb.getCphm());
			// Hiding on each bind keeps rows uniform, whatever state a reused view arrives in.
			holder.tv4.setVisibility(View.GONE);
			holder.tv5.setVisibility(View.GONE);
			holder.tv6.setVisibility(View.GONE);
			holder.textView2.setVisibility(View.GONE);

		}

		return v;
	}

	private static class ViewHolder {
		ImageView imageView1;
		TextView textView1;
		TextView textView2;
		TextView tv4,tv5,tv6;
		
	}
	

}
