/*
 * Shows one row per ordered item (image, full name, formatted price) with three rating buttons,
 * and turns a button press into a review request for that item. Each button opens a text-entry
 * dialog through MTool.showEdittextDialog2. When the dialog finishes, the callback builds a
 * CommodityReviewBean with a fixed score: 1, 2 or 3 depending on the button. It also sets the
 * activity's userId, the trimmed text, and the item's order item and product. The bean is
 * serialized with Gson and handed to the activity's executeAddReviewForBase, after which the row
 * index is written to the activity's pos field. The adapter and AddCommentActivity therefore share
 * state: userId is read from it and pos is written back.
 */
package com.minelin.cfb.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.ProductBean;
import cn.com.honor.cy.bean.dto.CommentGoods;
import cn.com.honor.cy.bean.dto.CommodityReviewBean;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.AddCommentActivity;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.utils.MTool;

import java.util.List;

public class AddCommentAdapter extends BaseAdapter {
	private List<CommentGoods> dList;
	private AddCommentActivity ctx;
	private LayoutInflater inflater;

	ProductBean mProductBean ;
	CompanyBean mCompanyBea;


	/**
	 * The list is kept by reference, not copied. getCount calls size on it, so it must not be
	 * null, and changes the caller makes appear after notifyDataSetChanged.
	 */
	public AddCommentAdapter(AddCommentActivity appContext,List<CommentGoods> model) {
		dList = model;
		ctx =appContext;
		this.inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return dList.size();
	}

	@Override
	public Object getItem(int position) {
		return dList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Views are looked up once per inflated row and cached in the tag, so recycled rows
			// skip findViewById.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.add_comments_item, null);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.haoping = (Button) convertView.findViewById(R.id.haoping);
			holder.zhongping = (Button) convertView.findViewById(R.id.zhongping);
			holder.chaping = (Button) convertView.findViewById(R.id.chaping);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CommentGoods goods = dList.get(position);
		if(goods != null){
			holder.tv_name.setText(goods.getFull_name());
			// The price is turned into text by concatenation and formatted by MTool.doubleFormat
			// before the yuan sign is prefixed.
			holder.tv_price.setText("¥"+MTool.doubleFormat(goods.getPrice() + ""));
			if(!TextUtils.isEmpty(goods.getMin_image())){
				ImageLoader.getInstance().displayImage(goods.getMin_image(), holder.iv_pic);
			}else{
				ImageLoader.getInstance().displayImage("", holder.iv_pic);
			}
		}


		//好评
		holder.haoping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners are set on every bind, so a recycled row's buttons always act on the
				// goods and position captured for this call.
				MTool.showEdittextDialog2(ctx, "填写评论", "请输入评论", new RespCallback() {

					@Override
					public void onFinished(Object object) {
						try {
							if(object.toString().trim()!=null){
								CommodityReviewBean re = new CommodityReviewBean();
								// The first button sends score 1; the other two buttons send 2 and
								// 3 with the same fields.
								re.setScore(1);
								re.setMember(ctx.userId);
								re.setContent(object.toString().trim());// 评论内容
								re.setEx_order_item(goods.getEx_order_item());
								re.setProduct(goods.getProduct());
								//执行向商品增加评论
								ctx.executeAddReviewForBase(new Gson().toJson(re));
								// pos is assigned after executeAddReviewForBase has been called,
								// recording which row the review belongs to.
								ctx.pos =position;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});

		//中评
		holder.zhongping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MTool.showEdittextDialog2(ctx, "填写评论", "请输入评论", new RespCallback() {

					@Override
					public void onFinished(Object object) {
						try {
							if(object.toString().trim()!=null){
								CommodityReviewBean re = new CommodityReviewBean();
								// Same payload as the first button but with score 2.
								re.setScore(2);
								re.setMember(ctx.userId);
								re.setContent(object.toString().trim());// 评论内容
								re.setEx_order_item(goods.getEx_order_item());
								re.setProduct(goods.getProduct());
								//执行向商品增加评论
								ctx.executeAddReviewForBase(new Gson().toJson(re));
								ctx.pos =position;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		//差评
		holder.chaping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MTool.showEdittextDialog2(ctx, "填写评论", "请输入评论", new RespCallback() {

					@Override
					public void onFinished(Object object) {
						try {
							if(object.toString().trim()!=null){
								CommodityReviewBean re = new CommodityReviewBean();
								// Same payload as the first button but with score 3.
								re.setScore(3);
								re.setMember(ctx.userId);
								re.setContent(object.toString().trim());// 评论内容
								re.setEx_order_item(goods.getEx_order_item());
								re.setProduct(goods.getProduct());
								//执行向商品增加评论
								ctx.executeAddReviewForBase(new Gson().toJson(re));
								ctx.pos =position;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so getView can rebind without searching the layout again.
	 */
	public final class ViewHolder {
		public ImageView iv_pic;
		public TextView tv_name;
		public TextView tv_price;
		public Button haoping;
		public Button zhongping;
		public Button chaping;
		public RadioGroup group;
	}

}
