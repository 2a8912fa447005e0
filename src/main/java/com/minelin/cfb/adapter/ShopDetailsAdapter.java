/*
 * Binds EvaluationBean reviews to rows from shop_details_item. Each row shows the reviewer name, a
 * RatingBar fed by toStars, and the review text. An empty reviewer name is replaced by a fixed
 * anonymous label. Views are cached in a ViewHolder tag so recycled rows reuse them.
 */
package com.minelin.cfb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.honor.cy.bean.EvaluationBean;

import com.minelin.cfb.R;

import java.util.List;

/**
 * Reviews of a shop: reviewer, score and text. Used by ShopDetailsActivity and
 * ReadcCommentsActivity; both measure the list height right after setting the adapter.
 */
public class ShopDetailsAdapter extends BaseAdapter {

	private List<EvaluationBean> list;
	private LayoutInflater inflater;

	public ShopDetailsAdapter(Context context, List<EvaluationBean> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the callers' height measurement then sees an empty list.
		return list == null ? 0 : list.size();
	}

	@Override
	public EvaluationBean getItem(int position) {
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
			convertView = inflater.inflate(R.layout.shop_details_item, parent, false);
			holder = new ViewHolder();
			holder.tv_member = (TextView) convertView.findViewById(R.id.tv_member);
			holder.rating_bar = (RatingBar) convertView.findViewById(R.id.rating_bar);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EvaluationBean eb = list.get(position);
		if (eb != null) {
			// TextUtils.isEmpty catches both null and empty member names.
			holder.tv_member.setText(TextUtils.isEmpty(eb.getMember()) ? "匿名用户" : eb.getMember());
			// toStars halves the score, so "8.0" gives 4.0 stars and "7" gives 3.5.
			holder.rating_bar.setRating(toStars(eb.getShopScore()));
			holder.tv_content.setText(eb.getContent());
		}
		return convertView;
	}

	/** shopScore is sent as twice the star rating (MTool.showCustomAlertDialog), e.g. "8.0". */
	private static float toStars(String shopScore) {
		// Float.parseFloat throws on null or non-numeric text, and the catch turns any such score
		// into 0 stars.
		try {
			return Float.parseFloat(shopScore) / 2;
		} catch (Exception e) {
			return 0;
		}
	}

	private static class ViewHolder {
		TextView tv_member, tv_content;
		RatingBar rating_bar;
	}
}
