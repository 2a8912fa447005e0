/*
 * Binds each AreaBook in the list to an address row. A row shows contact name, phone, street
 * address, a space-joined three-part area line, and a default marker that is visible only for the
 * default address. Rows reuse their views through a ViewHolder stored as the view tag. A null list
 * counts as empty in getCount, while getItem and getView index into the list directly. getDatas
 * hands back the same list the adapter renders.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.honor.cy.bean.AreaBook;

import com.minelin.cfb.R;

import java.util.List;

/**
 * 该类内容是一个适配器acticity下的adapter适配器，选择地址acticity时，向listview中添加地址数据
 */
public class AddressManageAdapter extends BaseAdapter {
	private Context context = null;
	private List<AreaBook> datas = null;
	private LayoutInflater inflater;

	public AddressManageAdapter(Context context, List<AreaBook> datas) {
		this.datas = datas;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return (datas == null) ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		TextView adrContacts;
		TextView adrPhone;
		TextView address;
		TextView adrCityArea;
		TextView address_def;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.address_listview_item, null);
			viewholder.adrContacts = (TextView) convertView
					.findViewById(R.id.adrContacts);
			viewholder.adrPhone = (TextView) convertView
					.findViewById(R.id.adrPhone);
			viewholder.address = (TextView) convertView
					.findViewById(R.id.address);
			viewholder.adrCityArea = (TextView) convertView
					.findViewById(R.id.adrCityArea);
			viewholder.address_def = (TextView) convertView
					.findViewById(R.id.address_def);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		AreaBook bean = datas.get(position);
		viewholder.adrContacts.setText(bean.getName());
		viewholder.adrPhone.setText(bean.getPhone());
		viewholder.address.setText(bean.getAddr());
		// The three area names are joined with single spaces. For example, "A", "B" and "C" give
		// "A B C".
		viewholder.adrCityArea.setText(bean.getName1()+" "+bean.getName2()+" "+bean.getName3());
		// 默认地址显示标记
		if (bean.getIsDefault()==true) {
			viewholder.address_def.setVisibility(View.VISIBLE);
		} else {
			viewholder.address_def.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Returns the adapter's own list reference, so edits to it change what is shown once the
	 * adapter is refreshed.
	 */
	public List<AreaBook> getDatas() {
		return datas;
	}
}
