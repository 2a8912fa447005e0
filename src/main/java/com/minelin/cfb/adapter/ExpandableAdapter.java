/*
 * Builds a two-level category tree from one flat list when the adapter is constructed, then serves
 * it to an expandable list. subItem puts grade "0" entries into groupList and files grade "1"
 * entries in pbMap under their parent id as text. It then fills childList so that index i holds
 * the children of group i, using each group's classId as the map key. Entries of other grades, and
 * null entries, are dropped. The tree is built once; nothing rebuilds it, so later changes to the
 * source list are not shown. Group and child ids come from converting classId with Long.valueOf.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.dorbebex.cy.bean.entity.ProductCategoryBean;

import com.minelin.cfb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二级可折叠分类ListView
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Grade "0" categories in input order; only non-null entries are added.
	 */
	private List<ProductCategoryBean> groupList;
	/**
	 * Aligned with groupList, with one child list per group, so both always have the same size.
	 */
	private List<List<ProductCategoryBean>> childList;
	private List<ProductCategoryBean> pbList;
	/**
	 * Child lists keyed by the parent id converted to a string.
	 */
	private Map<String, List<ProductCategoryBean>> pbMap;
	private LayoutInflater inflater;
	private Context my_context;
	
	public ExpandableAdapter(Context context, List<ProductCategoryBean> pList) {
		this.my_context = context;
		this.pbList = pList;
		inflater = LayoutInflater.from(context);
		this.groupList = new ArrayList<ProductCategoryBean>();
		this.childList = new ArrayList<List<ProductCategoryBean>>();
		this.pbMap = new HashMap<String, List<ProductCategoryBean>>();
		// Must run after the three collections are created, because subItem adds into them.
		subItem();
	}
	private void subItem(){
		if(pbList !=null){
			//首先分级别 存入 groupList 和pbMap中
			for(ProductCategoryBean category:pbList){
				if(category !=null){
					//一级父类 存入groupList
					if("0".equals(category.getGrade())){
						groupList.add(category);
					}else if("1".equals(category.getGrade())){
						//二级子类 存入pbMap map：  key=父类ID       value=所有二级分类集合 list<ProductCategoryBean>
						//根据Id为key, 在map里寻找子链表，没有的话创新建   
						if(!TextUtils.isEmpty(category.getParent()+"")){
							List <ProductCategoryBean> cList = pbMap.get(category.getParent());
							if(cList == null)
								cList = new ArrayList<ProductCategoryBean>();
								// Although indented under the if, the add and put are outside it.
								// They run for each grade-1 entry, and put stores the list again
								// even when it already existed.
								cList.add(category);
								pbMap.put(category.getParent()+"", cList);
						}
					}
				}
			}
			for(ProductCategoryBean group :groupList){
				if(group!=null){
					//在子链表中寻找其子链表  根据分类Id寻找其子链表
					List<ProductCategoryBean> pList = pbMap.get(group.getClassId());
					if(pList == null){
						// A group with no children gets an empty list, so childList indices stay
						// aligned with groupList.
						pList = new ArrayList<ProductCategoryBean>();
					}
					childList.add(pList);
				}
			}
		}
	}
	
	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public ProductCategoryBean getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public ProductCategoryBean getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The id is the category id converted by Long.valueOf, not the position, so classId must
		// be numeric.
		return Long.valueOf(groupList.get(groupPosition).getClassId());
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return Long.valueOf(childList.get(groupPosition).get(childPosition).getClassId());
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Groups use sort_group_item and children use sort_item. Both layouts expose tv_sort,
			// so one ViewHolder type serves both.
			convertView = inflater.inflate(R.layout.sort_group_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_sort);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ProductCategoryBean p = groupList.get(groupPosition);
		
		if(p != null){
			holder.tv_name.setText(p.getTypeName());
		}

		// The tag is set again on every call; for a recycled view it simply re-stores the same
		// holder.
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The same tv_sort lookup as in the group view applies to the child layout.
			convertView = inflater.inflate(R.layout.sort_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_sort);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// childList is index-aligned with groupList, so the group position selects this group's
		// children directly.
		final ProductCategoryBean p = childList.get(groupPosition).get(childPosition);
		
		if(p != null){
			holder.tv_name.setText(p.getTypeName());
		}
		
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private static class ViewHolder {
		TextView tv_name;
	}
}
