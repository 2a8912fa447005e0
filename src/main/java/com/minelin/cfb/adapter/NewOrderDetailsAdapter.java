/*
 * Binds OrderItemBean lines to rows from new_order_details_item. Each row shows the picture
 * through the shared ImageLoader, the full name, the price formatted by MTool.doubleFormat behind
 * a ¥ sign, and the quantity behind a fixed label. Each row caches its four views in a ViewHolder
 * tag so recycled rows skip the lookups. A null line leaves the row as it was.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorbebex.cy.bean.order.OrderItemBean;

import com.minelin.cfb.R;
import com.minelin.cfb.utils.MTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Lines of one order for NewOrderDetailsActivity: picture, name, unit price and quantity. The
 * price is shown as given (the caller has already scaled it where needed).
 */
public class NewOrderDetailsAdapter extends BaseAdapter {

	private List<OrderItemBean> list;
	private LayoutInflater inflater;

	public NewOrderDetailsAdapter(Context context, List<OrderItemBean> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public OrderItemBean getItem(int position) {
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
			convertView = inflater.inflate(R.layout.new_order_details_item, parent, false);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderItemBean oi = list.get(position);
		if (oi != null) {
			holder.tv_name.setText(oi.getFullName());
			// The price is converted to text with String.valueOf before MTool.doubleFormat formats
			// it.
			holder.tv_price.setText("¥" + MTool.doubleFormat(String.valueOf(oi.getPrice())));
			// A null quantity prints the label followed by nothing, rather than the word null that
			// string concatenation would produce.
			holder.tv_count.setText("数量: " + (oi.getQuantity() == null ? "" : oi.getQuantity()));
			// Both null and empty image addresses become "" before they reach ImageLoader.
			ImageLoader.getInstance().displayImage(TextUtils.isEmpty(oi.getImageAddress()) ? "" : oi.getImageAddress(), holder.iv_pic);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv_pic;
		TextView tv_name, tv_price, tv_count;
	}
}
