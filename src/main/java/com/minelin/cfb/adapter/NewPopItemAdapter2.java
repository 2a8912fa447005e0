/*
 * Shows ClassificationDto items in the same popup row layout as the label adapter, but with each
 * item's name only. The icon view is hidden when a row is first inflated, and no later bind shows
 * it. The list is held by reference and can be replaced through assign.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorbebex.cy.bean.dto.ClassificationDto;

import com.minelin.cfb.R;

import java.util.List;

/**
 * 弹窗列表 adapter 显示分类
 */
public class NewPopItemAdapter2 extends BaseAdapter {

	/** 布局加载器 */
	private LayoutInflater layoutInflater;
	/** 当前绑定的项目 */
	private ClassificationDto mBusiClassBean;
	/** 传递过来的数据集 */
	private List<ClassificationDto> listDatas;
	private Context mContext;

	/**
	 * 构造函数，初始化项目数据源
	 * 
	 * @param sbList
	 *            项目数据源
	 */
	public NewPopItemAdapter2(Context context, List<ClassificationDto> sbList) {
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
		// A null list throws here, and an empty one gives no rows.
		return listDatas.size();
	}

	/**
	 * 获取某一个位置的项目
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public ClassificationDto getItem(int position) {
		return listDatas.get(position);
	}

	/**
	 * 获取单项的id，固定返回0
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	/***
	 * 这个方法用来给item的数据源赋值，传递的是源数据集合。
	 * @param sbList */
	public void assign(List<ClassificationDto> sbList) {
		// Only the reference changes; the view redraws after notifyDataSetChanged is called on
		// this adapter.
		this.listDatas = sbList;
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
		if (convertView == null) {//当且仅当这个convertView为null的时候肯定不是复用的情况
			//加载预先定义好的xml布局文件
			convertView = layoutInflater.inflate(R.layout.pop_window_type_adapter, parent, false);
			holder = new ViewHolder();
			holder.textview = (TextView) convertView.findViewById(R.id.c_name);
			holder.textview2=(ImageView)convertView.findViewById(R.id.icon);
			// Hiding the icon once at inflation is enough, since no bind below makes it visible
			// and recycled rows keep it hidden.
			holder.textview2.setVisibility(View.GONE);
		} else {
			//复用时直接从tag中取出之前保存的holder
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// A null item leaves the name that the recycled row showed before.
			mBusiClassBean = listDatas.get(position);
			if (mBusiClassBean != null) {
				holder.textview.setText(getItem(position).getName());
			}
		} catch (Exception e) {
			// Exceptions are printed and swallowed, and the row is returned as it is.
			e.printStackTrace();
		}
		//将holder与convertView绑定，方便复用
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
