/*
 * Feeds an expandable list with top-level categories as groups and second-level categories as
 * children. Children come from a parallel list of lists in which entry i holds the children of
 * group i. The count methods return 0 for missing data. getGroupView and getChildView inflate a
 * fresh view on every call and ignore convertView. Group and child ids are plain positions, and
 * hasStableIds reports false, so ids are not kept across data changes.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.dorbebex.cy.bean.entity.ProductCategoryBean;

import com.minelin.cfb.R;

import java.util.List;

public class ErJiFenLeiExpAdapter extends BaseExpandableListAdapter{

	/**
	 * 上下文
	 */
	private Context ctx;
	
	/**
	 * 一级类源数据
	 */
	private List<ProductCategoryBean> listProductCategoryBean;
	
	/**
	 * 二级类源数据
	 */
	private List<List<ProductCategoryBean>> listListProductCategoryBean;
	
	/**
	 * 布局填充器
	 */
	private LayoutInflater inflater;
	
	/**
	 * Both lists are kept by reference. pplist must line up index by index with plist for the
	 * children to land under the right group.
	 */
	public ErJiFenLeiExpAdapter(Context context,List<ProductCategoryBean> plist,List<List<ProductCategoryBean>> pplist) {
		this.ctx = context;
		this.listProductCategoryBean = plist;
		this.listListProductCategoryBean = pplist;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getGroupCount() {
		return listProductCategoryBean != null ? listProductCategoryBean.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when the outer list is null or empty, or when the entry for this group is
		// null; otherwise it returns that entry's size.
		return listListProductCategoryBean != null && listListProductCategoryBean.size() > 0 && listListProductCategoryBean.get(groupPosition) != null ? listListProductCategoryBean.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Yields null for a null or empty group list instead of indexing into it.
		return listProductCategoryBean != null && listProductCategoryBean.size() > 0 ? listProductCategoryBean.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Yields null when the outer list is null or empty, or when childPosition exceeds the
		// group's child count; otherwise the child is fetched by index.
		return listListProductCategoryBean != null && listListProductCategoryBean.size() > 0 && listListProductCategoryBean.get(groupPosition).size() >= childPosition ? listListProductCategoryBean.get(groupPosition).get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child position is used as the id, so children in different groups share ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Inflating against the parent without attaching applies the parent's layout params. A new
		// view is built on each call.
		View view = inflater.inflate(R.layout.explist_group_item, parent, false);
		TextView textview = (TextView) view.findViewById(R.id.tv1);
		textview.setText(listProductCategoryBean.get(groupPosition).getTypeName());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.explist_child_item, parent, false);
		TextView textview = (TextView) view.findViewById(R.id.tv2);
		// Reads the child straight from the nested list, so this group's entry must be non-null
		// here.
		textview.setText(listListProductCategoryBean.get(groupPosition).get(childPosition).getTypeName());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
