/*
 * Feeds an address dropdown from a list of AddressBean entries, showing each entry's address,
 * contact person and phone in three text views of a recycled row. A ViewHolder cached in the row's
 * tag saves repeated view lookups when the list reuses a row.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.honor.cy.bean.AddressBean;

import com.minelin.cfb.R;

import java.util.List;

public class ShoppingAddressPopAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private List<AddressBean> listDatas;
	private Context mContext;

	public ShoppingAddressPopAdapter(Context context, List<AddressBean> sbList) {
		this.layoutInflater = LayoutInflater.from(context);
		this.listDatas = sbList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public AddressBean getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void assign(List<AddressBean> sbList) {
		this.listDatas = sbList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.pop_window_address_adapter, parent, false);
			holder = new ViewHolder();
			holder.textview = (TextView) convertView.findViewById(R.id.c_name);
			holder.textview2 = (TextView) convertView.findViewById(R.id.c_person);
			holder.textview3 = (TextView) convertView.findViewById(R.id.c_phone);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			// Concatenating with an empty string turns a null address into the text "null". The
			// two lines below prefix fixed labels the same way.
			holder.textview.setText(""+getItem(position).getAddress());
			holder.textview2.setText("联系人："+getItem(position).getConsignee());
			holder.textview3.setText("联系电话："+getItem(position).getPhone());
			
		} catch (Exception e) {
			// A failure, such as a position past the list end, is printed, and the row is returned
			// with whatever it showed before.
			e.printStackTrace();
		}
		convertView.setTag(holder);
		return convertView;
	}

	private static class ViewHolder {
		TextView textview;
		TextView textview2;
		TextView textview3;
	}

}
