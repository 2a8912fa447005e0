/*
 * Feeds a dropdown list from a list of BusiClassBean entries. getView inflates a row once, caches
 * its text and image views in a ViewHolder kept as the row's tag, and reuses that holder when the
 * list recycles the row. Each row shows the entry's name, plus an icon chosen by comparing the
 * name with three fixed labels. Any other name hides the icon.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.honor.cy.bean.BusiClassBean;

import com.minelin.cfb.R;

import java.util.List;

/**
 * 类型下拉
 * 
 */
public class PopItemAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private List<BusiClassBean> listDatas;
	private Context mContext;
	/**
	 * Holds the item bound by the latest getView call and is overwritten on every call.
	 */
	private BusiClassBean mBusiClassBean;

	public PopItemAdapter(Context context, List<BusiClassBean> sbList) {
		this.layoutInflater = LayoutInflater.from(context);
		this.listDatas = sbList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public BusiClassBean getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Only swaps the list reference. Rows change once the list view redraws, for example after
	 * notifyDataSetChanged.
	 */
	public void assign(List<BusiClassBean> sbList) {
		this.listDatas = sbList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.pop_window_type_adapter, parent, false);
			holder = new ViewHolder();
			holder.textview = (TextView) convertView.findViewById(R.id.c_name);
			holder.textview2 = (ImageView) convertView.findViewById(R.id.icon);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			mBusiClassBean = listDatas.get(position);
			if (mBusiClassBean != null) {
				holder.textview.setText(getItem(position).getName());
				
				if("能开发票".equals(getItem(position).getName())){
					holder.textview2.setVisibility(View.VISIBLE);
					holder.textview2.setImageResource(R.drawable.shop_select_method_2);
				}else if("免配送费".equals(getItem(position).getName())){
					holder.textview2.setVisibility(View.VISIBLE);
					holder.textview2.setImageResource(R.drawable.shop_select_method_1);
				}else if("新开的店".equals(getItem(position).getName())){
					holder.textview2.setVisibility(View.VISIBLE);
					holder.textview2.setImageResource(R.drawable.shop_select_method_3);
				}else{
					// Hiding is needed because a recycled row may still show the icon of the item
					// it held before.
					holder.textview2.setVisibility(View.GONE);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A newly inflated row gets its holder here, so the recycled branch can later read it back
		// from the tag.
		convertView.setTag(holder);
		return convertView;
	}

	private static class ViewHolder {
		TextView textview;
		ImageView textview2;
	}

}
