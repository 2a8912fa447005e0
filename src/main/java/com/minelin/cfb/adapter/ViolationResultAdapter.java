/*
 * Lists WzxxBean records. getView inflates the row once and keeps seven child views in a
 * ViewHolder on the tag. It then writes six text fields from the record and picks a marker image
 * that cycles with the row position.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.honor.cy.bean.WzxxBean;

import com.minelin.cfb.R;

import java.util.List;

public class ViolationResultAdapter extends BaseAdapter{
	/**
	 * A scratch value that getView overwrites with the position's remainder mod 3, so nothing
	 * carries between calls.
	 */
	private int int_color = 0;
	private LayoutInflater inflater;
	private Context l_context;
	private List<WzxxBean> groupArray;
	private String[] sections;


	public ViolationResultAdapter(Context context, List<WzxxBean> objects) {
		this.groupArray = objects;
		this.l_context = context;
		inflater = LayoutInflater.from(l_context);
	}

	@Override
	public int getCount() {
		return groupArray.size();
	}

	@Override
	public WzxxBean getItem(int arg0) {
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
			v = inflater.inflate(R.layout.violation_result_adapter, null);//载入列表样式
			holder = new ViewHolder();
			holder.tv1 = (TextView) v.findViewById(R.id.tv1);
			holder.tv2 = (TextView) v.findViewById(R.id.tv2);
			holder.tv3 = (TextView) v.findViewById(R.id.tv3);
			holder.tv4 = (TextView) v.findViewById(R.id.tv4);
			holder.tv5 = (TextView) v.findViewById(R.id.tv5);
			holder.tv6 = (TextView) v.findViewById(R.id.tv6);
			holder.imageView1 = (ImageView) v.findViewById(R.id.imageView1);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		WzxxBean wb = groupArray.get(position);
		// A null record leaves every field of a recycled row showing its previous record.
		if (wb != null) {
			holder.tv1.setText(wb.getWfsj());
			holder.tv2.setText(wb.getWfdd());
			holder.tv3.setText(wb.getWfnr());
			holder.tv4.setText(wb.getJe());
			holder.tv5.setText(wb.getJf());
			holder.tv6.setText(wb.getCx());
			
			
			
			// Positions are non-negative, so the remainder is 0, 1 or 2 and one branch always
			// runs: position 0 gets t1, position 4 gets t2 (4 % 3 = 1), and position 5 gets t3.
			int_color = position % 3;
			if (int_color == 0) {
				holder.imageView1.setImageResource(R.drawable.t1);
			} else if (int_color == 1) {
				holder.imageView1.setImageResource(R.drawable.t2);
			} else if (int_color == 2) {
				holder.imageView1.setImageResource(R.drawable.t3);
			}

			

		}

		return v;
	}

	private static class ViewHolder {
		ImageView imageView1;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4,tv5,tv6;
		
	}
	

}
