/*
 * Feeds a popup list with SelectBean rows, each showing the bean's name and, for three fixed
 * names, an icon beside it. The list passed to the constructor, or swapped in later through
 * assign, is the one getCount, getItem and getView all read. getView reuses row views by keeping a
 * ViewHolder as the row's tag, so it must reset the icon on every bind.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorbebex.cy.bean.dto.SelectBean;

import com.minelin.cfb.R;

import java.util.List;

/**
 * 弹窗列表 adapter  显示标签
 */
public class NewPopItemAdapter extends BaseAdapter {

	/** 布局加载器 */
	private LayoutInflater layoutInflater;
	/** 当前绑定的项目 */
	private SelectBean mBusiClassBean;
	/** 传递过来的数据集 */
	private List<SelectBean> listDatas;
	/** 上下文 */
	private Context mContext;

	/**
	 * 构造函数，初始化项目数据源
	 * 
	 * @param sbList
	 *            项目数据源
	 */
	public NewPopItemAdapter(Context context, List<SelectBean> sbList) {
		// The list is stored as given, so changes the caller makes to it show up here.
		this.layoutInflater = LayoutInflater.from(context);
		this.listDatas = sbList;
		this.mContext = context;
	}

	/**
	 * 获取项目的数量
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list throws here, and an empty list gives no rows.
		return listDatas.size();
	}

	/**
	 * 获取某一个位置的项目
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public SelectBean getItem(int position) {
		return listDatas.get(position);
	}

	/**
	 * 获取单项的id，固定返回0
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	/***
	 * 这个方法用来给item的数据源赋值，传递的是源数据集合。
	 * @param sbList */
	public void assign(List<SelectBean> sbList) {
		// Only the reference changes; the list view redraws only once notifyDataSetChanged is
		// called, which this method does not do.
		listDatas = sbList;
	}

	/**
	 * 获取每一个listViewItem的视图
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row brings back its holder through the tag set at the end of this method, so
		// findViewById runs once per inflated row.
		if (convertView == null) {//当且仅当这个convertView为null的时候肯定不是复用的情况

			// Passing parent with attachToRoot false gives the row the parent's layout params
			// without adding it to the parent.
			convertView = layoutInflater.inflate(R.layout.pop_window_type_adapter, parent, false);
			holder = new ViewHolder();
			holder.textview = (TextView) convertView.findViewById(R.id.c_name);
			holder.textview2=(ImageView)convertView.findViewById(R.id.icon);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			try {
				// A null item leaves the text and icon that the recycled row last showed.
				mBusiClassBean = listDatas.get(position);
				if (mBusiClassBean != null) {
					holder.textview.setText(getItem(position).getName());
					// The icon is picked by exact name match, e.g. "免配送费" shows
					// shop_select_method_1. Any other name sets GONE explicitly, because a reused
					// row may still show an earlier icon.
					if ("能开发票".equals(getItem(position).getName())) {
						holder.textview2.setVisibility(View.VISIBLE);
						holder.textview2.setImageResource(R.drawable.shop_select_method_2);
					} else if ("免配送费".equals(getItem(position).getName())) {
						holder.textview2.setVisibility(View.VISIBLE);
						holder.textview2.setImageResource(R.drawable.shop_select_method_1);
					} else if ("新开的店".equals(getItem(position).getName())) {
						holder.textview2.setVisibility(View.VISIBLE);
						holder.textview2.setImageResource(R.drawable.shop_select_method_3);
					}else{
						holder.textview2.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				// An exception, e.g. a position past the list's end, is printed and the row is
				// returned without new data.
				e.printStackTrace();
			}
		convertView.setTag(holder);
		return convertView;
	}

	/*
	 * 视图复用的控件持有者
	 */
	private static class ViewHolder {
		TextView textview;
		ImageView textview2;
	}
}
