/*
 * Shows an order-confirmation screen: it reads a serialized order set from the launching intent,
 * lists each shop's order with its items through two nested adapters, and lets the user pick a
 * delivery address before submitting. Two requests go through NotificationService, and each is
 * sent only after preProccess reports success. On creation it asks for the member's default
 * address, and the confirm button sends the whole order set as JSON under "CreateOrder".
 * MyReceiver handles the broadcast replies, either filling the address fields or opening the main
 * screen once an order succeeds. The receiver is registered in onCreate before any request is sent
 * and is unregistered in onDestroy.
 */
package com.minelin.cfb.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.AreaBook;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.order.OrderItemBean;
import cn.dorbebex.cy.bean.order.OrderManagerBean;
import cn.dorbebex.cy.bean.order.OrderSetBean;
import cn.dorbebex.cy.bean.order.ShippingBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minelin.cfb.R;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.widget.MListView;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.util.ArrayList;
import java.util.List;

public class SureOrderActivity extends BaseFlingRightActivity {

	/**
	 * Starts as an empty list; bindData replaces it with the order set's own list, which is the
	 * list the shop adapter reads.
	 */
	private List<OrderManagerBean> mOrderManager_list = null;
	private MyListAdapter myListAdapter = null;
	//缓存工具
	ImageLoader specitalImageLoader = null;
	/**
	 * Built in initDisplayImageOptions and passed on every image load by the inner item adapter,
	 * together with the shared ImageLoader instance above.
	 */
	DisplayImageOptions options = null;
	/**
	 * Set when the address picker is cancelled or returns "norefresh" as "true"; onResume only
	 * clears it again.
	 */
	private boolean norefresh = false;
	private View rootView;
	private View load_layout;
	/**
	 * Stays null until an address arrives from the default-address reply or from the address list;
	 * the confirm button refuses to submit while it is null.
	 */
	private AreaBook selectedAddress;
	private View ll_address;
	/**
	 * Comes from the launching intent; its shipping part is rebuilt from selectedAddress on every
	 * confirm press.
	 */
	private OrderSetBean mOrderSetBean = null;
	private Button btn_sure;
	private TextView tv_money;
	private TextView name;
	private TextView phone;
	private TextView address;
	private MyReceiver receiver = null;
	/**
	 * Expected to be "A" (self pickup) or "B" (home delivery); with the "" default or any other
	 * value, shop rows leave their shipping views as they are.
	 */
	private String choose;
	private ListView list;
	private Gson gson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The receiver is registered before FindAdd sends its request, so an early reply is not
		// lost. bindView must run before bindData, which writes to list and tv_money.
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("订单确认");
		rootView = LayoutInflater.from(this).inflate(R.layout.new_dingdan, null);
		setContentView(rootView);
		 gson=new Gson();
		mOrderManager_list = new ArrayList<OrderManagerBean>();
		startReceiver();
		bindView();
		SharedPreferences mSharedPreferences = getSharedPreferences("sp",0);
		String AorB = mSharedPreferences.getString("ChooseWhichOne", "");
		//获得的choose的值与配送方式相对应
		choose = AorB;
		bindData();
		FindAdd();
		onclik();
	}

	private void onclik() {
		// 选择地址
		ll_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Request code 10007 is the only one onActivityResult handles; the chosen address
				// returns there under "addressCart".
				Intent i = new Intent(SureOrderActivity.this,AddressListActivity.class);
				i.putExtra("flag", "cart");
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(i, 10007);
				overridePendingTransition(R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);

			}
		});
		// 确定订单按钮事件
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedAddress != null) {
					// A new ShippingBean is built on each press, so a changed address replaces the
					// old one; the area is taken from the address's third-level area id.
					ShippingBean bean = new ShippingBean();
					mOrderSetBean.setShipping(bean);
					mOrderSetBean.getShipping().setAddress(selectedAddress.getAddr());
					mOrderSetBean.getShipping().setName1(selectedAddress.getName1());
					mOrderSetBean.getShipping().setName2(selectedAddress.getName2());
					mOrderSetBean.getShipping().setName3(selectedAddress.getName3());
					mOrderSetBean.getShipping().setArea(selectedAddress.getAreaId3());
					mOrderSetBean.getShipping().setPhone(selectedAddress.getPhone());
					mOrderSetBean.getShipping().setConsignee(selectedAddress.getName());
					PreProccessListener mPreProccessListener = new PreProccessListener() {
						@Override
						public void preProccessFailed(int failType) {
							load_layout.setVisibility(View.GONE);
							switch (failType) {
							case 101:
								Toast.makeText(getApplicationContext(),
										R.string.network_conn_failed,
										Toast.LENGTH_SHORT).show();
								break;
							case 102:
								Toast.makeText(getApplicationContext(),
										R.string.xmpp_login_failed,
										Toast.LENGTH_SHORT).show();
								break;
							}
						}

						@Override
						public void preProccessDone() {

							// The whole order set, shipping included, becomes the packet's service
							// content, and the packet itself is sent as JSON.
							CommPacket commPacket = new CommPacket();
							commPacket.setSvcCont(new Gson().toJson(mOrderSetBean));
							NotificationService.getmXMPPManager().requestServerData(new Gson().toJson(commPacket), "CreateOrder");

						}
					};
					mPreProccessListener.requestType = 0;
					// The loading view stays up until a failure callback or the CreateOrder reply
					// in MyReceiver hides it.
					load_layout.setVisibility(View.VISIBLE);
					NotificationService.preProccess(SureOrderActivity.this, mPreProccessListener);
				}else{
					Toast.makeText(getApplicationContext(), "请输入收货地址", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	private void bindData() {
		// When the extra is missing, no adapter is set and the total is not shown, yet the confirm
		// button still dereferences mOrderSetBean.
		mOrderSetBean=(OrderSetBean)getIntent().getSerializableExtra("intent_ojb_mOrderSetBean");
		if(mOrderSetBean!=null){
			mOrderManager_list=mOrderSetBean.getOrderList();
			myListAdapter = new MyListAdapter(SureOrderActivity.this,
					mOrderManager_list);

			list.setAdapter(myListAdapter);
			
			// The total is turned into a string and then formatted by MTool.doubleFormat before
			// the currency sign is added.
			tv_money.setText("￥"+MTool.doubleFormat(String.valueOf(mOrderSetBean.getTotalAamount())));
			
		}
	}

	private void bindView() {
		load_layout = findViewById(R.id.loading_view);
		ll_address = findViewById(R.id.new_ll_address);
		btn_sure = (Button)findViewById(R.id.btn_balance);
		tv_money = (TextView)findViewById(R.id.tv_money);
		name = (TextView) findViewById(R.id.new_receive_name);
		phone = (TextView) findViewById(R.id.new_receive_phone);
		address = (TextView) findViewById(R.id.new_address);
		list = (ListView) findViewById(R.id.order_list);
		initDisplayImageOptions();
		specitalImageLoader = ImageLoader.getInstance();
		list = (ListView) findViewById(R.id.order_list);

	}
	private void initDisplayImageOptions() {
		// The same placeholder drawable is used while loading, for an empty URI and on failure,
		// and images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_product_s)
				.showImageForEmptyUri(R.drawable.no_product_s)
				.showImageOnFail(R.drawable.no_product_s).resetViewBeforeLoading()
				.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300))
				.displayer(new SimpleBitmapDisplayer()).build();
	}
	private void FindAdd() {
		// No loading view is shown for this request; failures only raise a toast for types 101 and
		// 102.
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				CommPacket commPacket = new CommPacket();
				// The query is an AreaBook carrying only the logged-in member's user id and the
				// default flag, so the reply is expected to hold the default address.
				AreaBook ab = new AreaBook();
				ab.setMemberId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
				ab.setIsDefault(true);
				commPacket.setSvcCont(new Gson().toJson(ab));
				NotificationService.getmXMPPManager().requestServerData(new Gson().toJson(commPacket), "FindAddress");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(SureOrderActivity.this, mPreProccessListener);
	}
	protected void startReceiver() {
		// The null check keeps the receiver from being registered twice. The permission argument
		// limits delivery to senders holding TagUtil.REPLY_BROADCAST_PERMISSION.
		if (receiver == null) {
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter.addAction("com.cheyou.addareabookquery.back.action");
			localIntentFilter.addAction("com.minelin.cfb.CreateOrder_back_action");
			receiver = new MyReceiver();
			registerReceiver(receiver, localIntentFilter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
		}
	}

	protected void stopReceiver() {
		if (receiver != null) {
			try {
				// The exception is caught and printed, so calling this again after the receiver is
				// unregistered does not crash.
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Adapts the per-shop orders, one row per shop, and each row embeds an MListView filled by a
	 * ListAdapter over that shop's items.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		LayoutInflater layoutInflater;
		private List<OrderManagerBean> mOrderManager_list;
		private List<OrderItemBean> mOrderItemBeans;

		public List<OrderItemBean> getList(int position) {
			// The item list requested last is also kept in mOrderItemBeans.
			mOrderItemBeans = mOrderManager_list.get(position).getOrderItemList();
			return mOrderItemBeans;
		}

		public MyListAdapter(Context context, List<OrderManagerBean> list) {
			mOrderManager_list = list;
			mContext = context;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mOrderManager_list.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrderManager_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupViewHolder groupHolder;
			// Recycled rows reuse their holder from the view tag, so every field must be set again
			// below for the new position.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.new_my_pakeage_item, null);
				groupHolder = new GroupViewHolder();
				groupHolder.list = (MListView) convertView.findViewById(R.id.new_lv_item_list);
				groupHolder.tv_dianming = (TextView) convertView.findViewById(R.id.tv_dianming);
				groupHolder.tv_pay_money = (TextView) convertView.findViewById(R.id.tv_pay_money);
				groupHolder.tv_psfs = (TextView) convertView.findViewById(R.id.tv_psfs);
				groupHolder.tv_shopnum = (TextView) convertView.findViewById(R.id.tv_shopnum);
				groupHolder.tv_peisongf = (TextView) convertView.findViewById(R.id.peisong);
				groupHolder.tvps = (TextView) convertView.findViewById(R.id.tv_peisongfei);
				groupHolder.yuan = (TextView) convertView.findViewById(R.id.yuan);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupViewHolder) convertView.getTag();
			}
			OrderManagerBean mOrderManagerBean = mOrderManager_list.get(position);
			groupHolder.tv_dianming.setText("店铺名：" + mOrderManagerBean.getCompanyName());
			// With "A" the fee views are hidden and self pickup is shown; with "B" they are shown
			// along with the shop's shipment fee. Because neither branch resets views for other
			// values, a recycled row keeps its previous state.
			if (choose.equals("A")) {
				groupHolder.tv_peisongf.setVisibility(View.GONE);
				groupHolder.tvps.setVisibility(View.GONE);
				groupHolder.yuan.setVisibility(View.GONE);
				groupHolder.tv_psfs.setText("到店自取");
			} else if (choose.equals("B")) {
				groupHolder.tv_peisongf.setVisibility(View.VISIBLE);
				groupHolder.tvps.setVisibility(View.VISIBLE);
				groupHolder.yuan.setVisibility(View.VISIBLE);
				groupHolder.tv_peisongf.setText(MTool.doubleFormat("" + mOrderManagerBean.getShipment()));
				groupHolder.tv_psfs.setText("送货上门");
			}
			groupHolder.tv_shopnum.setText("" + mOrderManagerBean.getProductCount());
			groupHolder.tv_pay_money.setText("￥" + MTool.doubleFormat(String.valueOf(mOrderManagerBean.getTotalAmount())));
			// A fresh item adapter is built for every getView call, so the inner list always shows
			// the items of the shop now at this position.
			ListAdapter listAdapter = new ListAdapter(SureOrderActivity.this, getList(position));
			groupHolder.list.setAdapter(listAdapter);
			groupHolder.list.setVisibility(View.VISIBLE);
			return convertView;
		}
	}
	private static class GroupViewHolder {
		MListView list;
		TextView tv_dianming;
		TextView tv_pay_money;
		TextView tv_psfs;
		TextView tv_shopnum;
		TextView tv_peisongf;
		TextView tvps;
		TextView yuan;
	}
	/**
	 * Adapts one shop's OrderItemBean list; it reads the image loader and options from the
	 * enclosing activity.
	 */
	public class ListAdapter extends BaseAdapter {
		private Context mContext;
		private List<OrderItemBean> list;
		LayoutInflater layoutInflater;

		public ListAdapter(Context context, List<OrderItemBean> list) {
			this.list = list;
			mContext = context;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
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
				convertView = layoutInflater.inflate(R.layout.new_my_pakeage_item_list, null);
				holder = new ViewHolder();
				holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_imageView1);
				holder.tv_goodname = (TextView) convertView.findViewById(R.id.goods_name);
				holder.tv_nowprice = (TextView) convertView.findViewById(R.id.new_now_price);
				holder.tv_shuliang = (TextView) convertView.findViewById(R.id.new_shuliang);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			OrderItemBean mOrderItemBean = list.get(position);
			// The image loads asynchronously; showImageForEmptyUri means an item without an
			// address shows the placeholder.
			specitalImageLoader.displayImage(mOrderItemBean.getImageAddress(),holder.iv_image, options);
			holder.tv_goodname.setText(mOrderItemBean.getFullName());
			// The price is shown as it is, without the doubleFormat used for totals, and the
			// quantity is prefixed with "X".
			holder.tv_nowprice.setText("￥" + mOrderItemBean.getPrice());
			holder.tv_shuliang.setText("X" + mOrderItemBean.getQuantity());
			return convertView;
		}

		private class ViewHolder {
			ImageView iv_image;
			TextView tv_goodname;
			TextView tv_nowprice;
			TextView tv_shuliang;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK, such as backing out of the address list, only sets norefresh
		// and leaves the current address in place.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 10007:
				Bundle bd = data.getExtras();
				// The returned AreaBook becomes selectedAddress; here the contact is shown with a
				// "联系人" prefix, while the default-address path shows the bare name.
				AreaBook ab = (AreaBook) bd.get("addressCart");
				String str = bd.getString("norefresh");
				if("true".equals(str)){
					norefresh = true;
				}
				address.setText("地址：" + ab.getName1() + ab.getName2()
						+ ab.getName3() + ab.getAddr());
				name.setText("联系人 "+ab.getName());
				phone.setText(ab.getPhone());
				selectedAddress = ab;
				break;
			}
		} else {
			norefresh = true;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Only clears the flag that onActivityResult set; no reload happens here.
		if (norefresh) {
			norefresh = false;

		}
	}
	@Override
	public void onDestroy() {
		// This unregisters directly rather than through stopReceiver, so it has no exception
		// guard.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			Gson gson = new Gson();
			String code = intent.getStringExtra("ResultCode");
			try {
				if ("com.cheyou.addareabookquery.back.action".equals(intent.getAction())) {
					// Success also requires the extra to exist; it is then read as a string, and
					// an empty string shows the dashed toast instead.
					if ("1".equals(code)&& intent.getSerializableExtra("AreaBookQuery") != null) {
						String data = intent.getStringExtra("AreaBookQuery");
						if (!TextUtils.isEmpty(data)) {
							CommPacket commPacket = gson.fromJson(data, CommPacket.class);
							if ("1".equals(commPacket.getIsSuccess())) {
								// The service content is parsed as a list of addresses, and only
								// the first is shown; an empty or null list leaves the fields
								// unchanged.
								List<AreaBook> sblist = gson.fromJson(commPacket.getSvcCont(), new TypeToken<List<AreaBook>>() {}.getType());
								if (sblist != null&&sblist.size()>0) {
									AreaBook ab= sblist.get(0);
									address.setText("地址：" + ab.getName1()+ ab.getName2() + ab.getName3() + ab.getAddr());
									name.setText(ab.getName());
									phone.setText(ab.getPhone());
									selectedAddress = ab;
								} 
							}
						}else{
							Toast.makeText(SureOrderActivity.this, "-------------", Toast.LENGTH_SHORT).show();
						} 
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(getApplicationContext(),getString(R.string.server_response_code_error),Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),getString(R.string.server_response_error),Toast.LENGTH_SHORT).show();
					}
				} 
				// This is a separate check rather than an else branch, so each broadcast is
				// matched against both actions independently.
				if ("com.minelin.cfb.CreateOrder_back_action".equals(intent.getAction())) {
					// Hides the loading view from the confirm button for every outcome of the
					// order reply.
					load_layout.setVisibility(View.GONE);
					if ("1".equals(code) && intent.getSerializableExtra("CreateOrder_bean") != null) {
						String data = intent.getStringExtra("CreateOrder_bean");
						Log.e("zzzz", data);
						CommPacket commPacket = gson.fromJson(data, CommPacket.class);
						if(commPacket.getIsSuccess().equals("1")){
							// On success the main screen opens with "MainJump" set to 25; this
							// activity is not finished here.
							Intent i = new Intent(SureOrderActivity.this,MainSlidingActivity.class);
							i.putExtra("MainJump", 25);
							SureOrderActivity.this.startActivity(i);
							SureOrderActivity.this.overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
						} else {
							Toast.makeText(getApplicationContext(),getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(getApplicationContext(),getString(R.string.server_response_code_error),Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				// Any exception while parsing or reading a reply, including a null isSuccess in
				// the order reply, is printed and dropped, and the screen stays as it was.
				e.printStackTrace();
			}
		}
	}
}
