/*
 * Adapts a list of Ad entries to rows of home_lv_item. Each row holds one ImageView, and the
 * shared ImageLoader loads its picture from the ad's path. The ViewHolder cached in the row tag
 * lets recycled rows reuse their ImageView.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.dorbebex.cy.bean.entity.Ad;

import com.minelin.cfb.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Single-picture ads of the home page. Rows have a fixed height, because the caller measures
 * the list before the pictures are loaded.
 */
public class HomeLvAdapter extends BaseAdapter {

	private List<Ad> list;
	private LayoutInflater inflater;

	public HomeLvAdapter(Context context, List<Ad> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count is zero when no list was given.
		return list == null ? 0 : list.size();
	}

	@Override
	public Ad getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_lv_item, parent, false);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Ad ad = list.get(position);
		if (ad != null) {
			// TextUtils.isEmpty maps both a null path and an empty path to "", so ImageLoader
			// receives a non-null URI either way.
			ImageLoader.getInstance().displayImage(TextUtils.isEmpty(ad.getPath()) ? "" : ad.getPath(), holder.iv_pic);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv_pic;
	}
}
