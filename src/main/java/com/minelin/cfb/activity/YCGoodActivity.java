/*
 * Shows an advertisement's image above a list of the products it promotes, starting from the Ad in
 * the "intent_obj_AD" extra. onCreate splits the ad's comma-separated product ids and, after the
 * network and XMPP pre-check, sends them through NotificationService. The answer arrives as a
 * FINDPRODUCTLISTBYIDS_BACK_ACTION broadcast, which YCGoodActivityReceiver decodes into
 * ProductBeans and binds through SampleAdapter. isContinue is set in onStart and cleared in
 * onPause, so answers that arrive while the screen is paused are dropped, not queued. Tapping a
 * row opens GoodsDetailsActivity and closes this screen.
 */
package com.minelin.cfb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.ProductBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.entity.Ad;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minelin.cfb.R;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YCGoodActivity extends BaseFlingRightActivity {
	Gson gson;
	ListView list;
	ImageLoader specitalImageLoader = null;
	DisplayImageOptions options = null;
	SampleAdapter eAdapter;
	private SampleAdapter adapter = null;
	private boolean isContinue = true;
	private YCGoodActivityReceiver receiver = null;
	ImageView iv_image;
	Ad ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ycjm);

		list = (ListView) findViewById(R.id.list);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		ad = (Ad) getIntent().getSerializableExtra(
				"intent_obj_AD");
		gson = new Gson();
		// Without an ad, neither the request nor the image loader is set up and the list stays
		// empty; the receiver is still registered.
		if (ad != null) {
			// A productId of "12,34" yields ["12", "34"]; spaces around the commas are kept in the
			// ids.
			String[] productIds = ad.getProductId().split(",");
			this.findProductListByIds(productIds);
			specitalImageLoader = ImageLoader.getInstance();
			initImageLoaderOptions();
			specitalImageLoader.displayImage(ad.getPath(), iv_image, options);
		}
		startReceiver();
	}

	@Override
	public void onStart() {
		super.onStart();
		isContinue = true;
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		isContinue = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * 设置图片属性
	 */
	private void initImageLoaderOptions() {
		// no_image is used for the placeholder, for an empty URI and for a failed load; getView
		// relies on this when it passes an empty string.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_image)
				.showImageForEmptyUri(R.drawable.no_image)
				.showImageOnFail(R.drawable.no_image).resetViewBeforeLoading()
				.cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * 广告商品列表请求
	 */
	private void findProductListByIds(final String[] productIds) {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessFailed(int failType) {
				try {
					switch (failType) {
					case 101:
						Toast.makeText(YCGoodActivity.this, R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
						break;
					case 102:
						Toast.makeText(YCGoodActivity.this, R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void preProccessDone() {
				// The ids go as a JSON array string inside the packet's svcCont, and the whole
				// packet is serialised again as JSON for the "FindProductListByIds" request; the
				// reply comes back only through the broadcast receiver.
				CommPacket commPacket = new CommPacket();
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < productIds.length; i++) {
					list.add(productIds[i]);
				}
				commPacket.setSvcCont(gson.toJson(list));
				NotificationService.getmXMPPManager().requestServerData(
						gson.toJson(commPacket),
						"FindProductListByIds");
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	protected void startReceiver() {
		// The null check prevents a second registration; stopReceiver unregisters but leaves the
		// field set.
		if (receiver == null) {
			try {
				IntentFilter localIntentFilter = new IntentFilter(
						"com.minelin.cfb.FINDPRODUCTLISTBYIDS_BACK_ACTION");
				receiver = new YCGoodActivityReceiver();
				registerReceiver(receiver, localIntentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void stopReceiver() {
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class YCGoodActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			gson = new Gson();
			try {
				if ("com.minelin.cfb.FINDPRODUCTLISTBYIDS_BACK_ACTION".equals(intent
						.getAction()) && isContinue) {
					String code = intent.getStringExtra("ResultCode");
					// Success is checked twice: the broadcast's ResultCode must be "1", and then
					// the decoded CommPacket's isSuccess must be "1" before svcCont is parsed as a
					// ProductBean list.
					if ("1".equals(code)) {
						Gson gson = new Gson();
						String data = intent
								.getStringExtra("FINDPRODUCTLISTBYIDS_RESPONSE_MODEL");
						if (!TextUtils.isEmpty(data)) {
							CommPacket commPacket = gson.fromJson(data,
									CommPacket.class);
							if ("1".equals(commPacket
									.getIsSuccess())) {
								List<ProductBean> listProductBean = gson
										.fromJson(
												commPacket.getSvcCont(),
												new TypeToken<List<ProductBean>>() {
												}.getType());
								// An empty or null list leaves any existing adapter in place; a
								// non-empty one replaces it, so a later broadcast rebuilds the
								// whole list.
								if (listProductBean != null
										&& listProductBean.size() > 0) {
									adapter = new SampleAdapter(
											YCGoodActivity.this,
											R.layout.good_list_item_b,
											listProductBean);
									list.setAdapter(adapter);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Binds ProductBean rows into the layout given at construction; objects holds the same list
	 * the ArrayAdapter was built with, so getItem(position) and objects.get(position) read the
	 * same entry.
	 */
	public class SampleAdapter extends ArrayAdapter<ProductBean> {
		private LayoutInflater layoutInflater;
		private int mResourceId;
		List<ProductBean> objects;

		public SampleAdapter(Context context, int textViewResourceId,
				List<ProductBean> objects) {
			super(context, textViewResourceId, objects);
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = textViewResourceId;
			this.objects = objects;

		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// Recycled rows are reused as they are, so every field and the click listener below
			// are set again on each call; otherwise a row would keep the previous product's values
			// and open the wrong product.
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);
			}
			View rView = convertView.findViewById(R.id.root_layout);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView desc = (TextView) convertView.findViewById(R.id.desc);
			TextView now_price = (TextView) convertView
					.findViewById(R.id.now_price);
			ImageView imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			ImageView image_plus = (ImageView) convertView
					.findViewById(R.id.image_plus);
			TextView goodsCount = (TextView) convertView
					.findViewById(R.id.goods_count);
			// 设置数值
			if (!TextUtils.isEmpty(getItem(position).getImage())
					&& specitalImageLoader != null
					&& !getItem(position).getImage().endsWith("null")) {
				specitalImageLoader.displayImage(getItem(position).getImage(),
						imageView1, options);
			} else {
				// Reached for an empty path or one ending in "null"; the empty URI makes the
				// loader show the no_image drawable configured for empty URIs.
				specitalImageLoader.displayImage("", imageView1, options);
			}
			desc.setText("累计销售:" + objects.get(position).getSales());
			name.setText(objects.get(position).getName());
			// cost is drawn with a strike-through line and price is shown beside it in goodsCount;
			// both are turned into strings and passed through MTool.doubleFormat.
			now_price.setText("￥"
					+ MTool.doubleFormat(objects.get(position).getCost() + ""));
			now_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			goodsCount.setText("￥"
					+ MTool.doubleFormat(objects.get(position).getPrice() + ""));

			rView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(YCGoodActivity.this,
							GoodsDetailsActivity.class);// 商品详情
					intent.putExtra("intent_obj_GoodsDetails",
							(Serializable) getItem(position));
					try {
						// The company is passed as a MerchantBean built from the product's company
						// id and name; if this block throws, the intent still starts, only without
						// "intent_company".
						CompanyBean mCompanyBean = new cn.dorbebex.cy.bean.dto.MerchantBean();
						mCompanyBean.setShopId(getItem(position)
								.getCompanyId());
						mCompanyBean.setName(getItem(position)
								.getCompanyName());
						intent.putExtra("intent_company", mCompanyBean);
						// finish is called before startActivity, so this list is closed and
						// pressing back on the details screen does not return here.
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivity(intent);
					overridePendingTransition(
							R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
				}
			});
			return convertView;
		}
	}
}
