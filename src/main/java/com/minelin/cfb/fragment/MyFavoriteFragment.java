/*
 * Shows the logged-in user's favourite shops as a list and lets the user delete an entry. onCreate
 * registers MyReceiver, and onCreateView starts the fetch through NotificationService.preProccess,
 * whose done callback sends the request through the XMPP manager. Results never come back as
 * return values; they arrive later as broadcasts that MyReceiver turns into a new
 * SampleAdapterShop, or into the removal of one row. loadingView and respMerchant are shared
 * state: the loading view is shown when a request starts and hidden on failure or on a result,
 * while respMerchant is set by a delete click and read when the delete result arrives.
 */
package com.minelin.cfb.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.ShopBean;

import com.actionbarsherlock.app.SherlockListFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.GoodsListActivityNew;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;

import java.io.Serializable;
import java.util.List;

/**
 * 我的收藏店铺
 */
public class MyFavoriteFragment extends SherlockListFragment {

	/**
	 * Log tag used by the lifecycle log lines.
	 */
	public static final String tag = MyFavoriteFragment.class.getSimpleName();
	// 页面数据列表
	private SampleAdapterShop adapterShop = null;
	// 即将被删除的收藏店铺
	private CompanyBean respMerchant = null;
	// 布局
	private View rootView = null;
	/**
	 * Its visibility also serves as a busy flag: the row delete button ignores taps while it is
	 * VISIBLE.
	 */
	private View loadingView;

	// 注册接收器
	private MyReceiver receiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		getSherlockActivity().setTitle(R.string.title_my_favorite);
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
		// Registered in onCreate, before onCreateView issues the first request, so the reply
		// broadcast has a listener when it arrives.
		startReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_favorite, null);
		// Must be assigned before getFavoriteListData runs, because that method makes it visible
		// right away when the user is logged in.
		loadingView = rootView.findViewById(R.id.loading_view);
		// 获取收藏店铺列表
		getFavoriteListData();

		// 给控件绑定事件监听
		bindListeners();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// 绑定事件响应
	private void bindListeners() {
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		// 隐藏键盘
		MTool.closeKeyboard(getActivity(), rootView.getWindowToken());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// 释放接收器
		stopReceiver();
		super.onDestroy();
	}

	// 获取收藏店铺列表
	private void getFavoriteListData() {
		// Without a login it returns before showing the loading view, so the list stays empty and
		// no request is sent.
		if (!MyApplication.getInstance().isLoginSuccess()) {
			Toast.makeText(getActivity(), getString(R.string.un_login), Toast.LENGTH_SHORT).show();
			return;
		}
		// Stays visible until preProccessFailed or MyReceiver's fetch branch hides it.
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				// 请求收藏店铺列表
				try {
					ShopBean shopBean = new ShopBean();
					// Any null in this chain of getters throws; the catch only prints it, and the
					// loading view then stays visible.
					shopBean.setUserId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult()
							.getUserId());
					// The reply comes back as the GET_DP_BACK_ACTION broadcast handled in
					// MyReceiver.
					NotificationService.getmXMPPManager().getDp(shopBean, XMPPManager.getToken());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void preProccessFailed(int failType) {
				// Codes other than 101 and 102 show no toast but still hide the loading view
				// below.
				switch (failType) {
				case 101: // 网络连接失败
					Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102: // XMPP登录失败
					Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		// The fetch here and the delete below both use request type 0.
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this.getActivity(), mPreProccessListener);
	}

	// 删除收藏店铺项
	private void deleteFavoriteItem(final ShopBean shopBean) {
		if (!MyApplication.getInstance().isLoginSuccess()) {
			Toast.makeText(getActivity(), getString(R.string.un_login), Toast.LENGTH_SHORT).show();
			return;
		}
		// Hidden again by MyReceiver's delete branch or by preProccessFailed.
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				// 请求删除收藏店铺项
				try {
					// shopBean carries the user id and shop id set by the row's delete callback,
					// which has already stored respMerchant for the result handler.
					NotificationService.getmXMPPManager().deleteDp(shopBean, XMPPManager.getToken());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101: // 网络连接失败
					Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102: // XMPP登录失败
					Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this.getActivity(), mPreProccessListener);
	}

	/**
	 * 注册服务端返回的广播接收器
	 */
	protected void startReceiver() {
		if (receiver == null) {
			try {
				// One filter covers both reply actions; MyReceiver tells them apart by comparing
				// getAction().
				IntentFilter filter = new IntentFilter("com.minelin.cfb.GET_DP_BACK_ACTION");
				filter.addAction("com.minelin.cfb.DELETE_DP_BACK_ACTION");
				receiver = new MyReceiver();
				// Registered on the activity rather than the application context, so stopReceiver
				// must unregister through the same activity.
				getActivity().registerReceiver(receiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解除注册接收器
	 */
	protected void stopReceiver() {
		if (receiver != null) {
			try {
				getActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 监听服务端返回的广播事件
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Any exception in either branch is printed and dropped, leaving the current list and
			// loading state as they are.
			try {
				// 获取收藏店铺
				if ("com.minelin.cfb.GET_DP_BACK_ACTION".equals(intent.getAction())) {
					String code = intent.getStringExtra("ResultCode");
					// A ResultCode of "1" with a non-null model counts as success; any other code
					// except SERVER_RESPONSE_ERROR shows no message.
					if ("1".equals(code) // 正确返回业务
							&& intent.getSerializableExtra("GET_DP_RESPONSE_MODEL") != null) {
						@SuppressWarnings("unchecked")
						List<CompanyBean> model = (List<CompanyBean>) intent
								.getSerializableExtra("GET_DP_RESPONSE_MODEL");
						// An empty result keeps the old adapter, so rows bound earlier stay
						// visible beside the "no favourites" toast.
						if (model != null && model.size() > 0) {
							// 重新绑定数据...
							adapterShop = new SampleAdapterShop(getActivity(), R.layout.fragment_my_favorite_item_2,
									model);
							setListAdapter(adapterShop);
						} else {
							Toast.makeText(getActivity().getApplicationContext(), "您还没有收藏，请选择商家及商品添加收藏",
									Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {// 服务器错误返回
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getSherlockActivity(), getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
					// Runs for every ResultCode, including unrecognised ones, so the loading view
					// never stays up after a fetch reply.
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				}

				// 删除收藏店铺项
				if ("com.minelin.cfb.DELETE_DP_BACK_ACTION".equals(intent.getAction())) {
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code) // 正确返回业务
							&& intent.getStringExtra("DELETE_DP_RESPONSE_MODEL") != null) {
						String response = intent.getStringExtra("DELETE_DP_RESPONSE_MODEL");
						// A model value of "1" means the server deleted it; the row is matched by
						// shopId through SampleAdapterShop.remove(CompanyBean).
						if ("1".equals(response)) {
							adapterShop.remove(respMerchant);
							Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getSherlockActivity(), getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					} else {
						// Unlike the fetch branch, the delete branch reports every other result
						// code as a generic error.
						Toast.makeText(getActivity(), R.string.server_response_error, Toast.LENGTH_SHORT).show();
					}
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 收藏店铺列表数据适配器
	 */
	public class SampleAdapterShop extends ArrayAdapter<CompanyBean> {

		private LayoutInflater layoutInflater = null;
		private int mResourceId;
		/**
		 * The same list object is handed to the superclass, so removing from it and calling
		 * notifyDataSetChanged updates what getItem and the rows show.
		 */
		List<CompanyBean> listMyPackageBeans = null;

		public SampleAdapterShop(Context context, int textViewResourceId, List<CompanyBean> listBeans) {
			super(context, textViewResourceId, listBeans);
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = textViewResourceId;
			listMyPackageBeans = listBeans;
		}

		public void remove(int position) {
			listMyPackageBeans.remove(position);
			notifyDataSetChanged();
		}

		@Override
		public void remove(CompanyBean object) {
			try {
				for (CompanyBean rBean : listMyPackageBeans) {
					// Matches on shopId rather than on object identity, so a bean with the same
					// shop id still finds its row. The break stops the for-each right after the
					// removal, before the iterator sees the changed list; a null shopId on a
					// listed bean throws and is caught.
					if (rBean.getShopId().equals(object.getShopId())) {
						listMyPackageBeans.remove(rBean);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their old state, so every branch below resets backgrounds and
			// icons explicitly.
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);
			}

			View rView = convertView.findViewById(R.id.root_layout);
			final TextView temp_view = (TextView) convertView.findViewById(R.id.temp_view);
			final ImageView logoImg = (ImageView) convertView.findViewById(R.id.logoImg);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			RatingBar storeratings = (RatingBar) convertView.findViewById(R.id.storeratings);
			TextView delivery = (TextView) convertView.findViewById(R.id.delivery);
			final ImageView deleteSp = (ImageView) convertView.findViewById(R.id.DeleteSp);

			name.setText(getItem(position).getName());
			delivery.setText(listMyPackageBeans.get(position).getDeliverytime() + "分钟送达");
			// This value is always overwritten by the score branch below.
			storeratings.setRating(position);
			// Empty URLs and URLs ending in "null" fall back to the placeholder image.
			if (!TextUtils.isEmpty(getItem(position).getLogoImg())
					&& !getItem(position).getLogoImg()
							.endsWith("null")) {
				ImageLoader.getInstance().displayImage(getItem(position).getLogoImg(), logoImg);
			} else {
				logoImg.setImageResource(R.drawable.no_image);
			}

			if(getItem(position) != null && getItem(position).getScore() != null)
			{
				// The score is halved onto the star scale, then turned into a string and parsed
				// back. For example, a score of 9 gives 9 / 2.0 = 4.5, the string "4.5" and a
				// rating of 4.5f.
				float fl = Float.parseFloat("" + getItem(position).getScore() / 2.0);
				storeratings.setRating(fl);
			}
			else
			{
				storeratings.setRating(0);
			}
			
			final ImageView method_icon_1 = (ImageView) convertView.findViewById(R.id.method_icon_1);
			final ImageView method_icon_2 = (ImageView) convertView.findViewById(R.id.method_icon_2);
			final ImageView method_icon_3 = (ImageView) convertView.findViewById(R.id.method_icon_3);

			// Status "1" means open; every other value gets the dark "resting" overlay on
			// temp_view.
			if ("1".equals(getItem(position).getStatus())) {// 正常
				rView.setBackgroundResource(R.drawable.selector_list_view_item_bg);
				temp_view.setBackgroundResource(android.R.color.transparent);
			} else {// 休息
				rView.setBackgroundResource(R.drawable.item_btm);
				temp_view.setBackgroundResource(R.drawable.business_dark_bg);
			}
			// Values other than "0" or "1" leave an icon as the recycled row had it; icon 2 is
			// hidden in both branches.
			if ("0".equals(getItem(position).getIf_mp())) {
				method_icon_1.setImageResource(R.drawable.shop_select_method_dark_1);
				method_icon_1.setVisibility(View.GONE);
			} else if ("1".equals(getItem(position).getIf_mp())) {
				method_icon_1.setImageResource(R.drawable.shop_select_method_1);
				method_icon_1.setVisibility(View.VISIBLE);
			}
			if ("0".equals(getItem(position).getIf_fp())) {
				method_icon_2.setImageResource(R.drawable.shop_select_method_dark_2);
				method_icon_2.setVisibility(View.GONE);
			} else if ("1".equals(getItem(position).getIf_fp())) {
				method_icon_2.setImageResource(R.drawable.shop_select_method_2);
				method_icon_2.setVisibility(View.GONE);
			}
			if ("0".equals(getItem(position).getIf_newShop())) {
				method_icon_3.setImageResource(R.drawable.shop_select_method_dark_3);
				method_icon_3.setVisibility(View.GONE);
			} else if ("1".equals(getItem(position).getIf_newShop())) {
				method_icon_3.setImageResource(R.drawable.shop_select_method_3);
				method_icon_3.setVisibility(View.VISIBLE);
			}

			deleteSp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps are ignored while a request shows the loading view, so this button
					// never starts a second request until the first ends.
					if (loadingView == null || loadingView.getVisibility() != View.VISIBLE) {
						MTool.showAlertDialog(getActivity(), "操作提示", "确定要删除收藏的店铺吗？", new RespCallback() {

							@Override
							public void onFinished(Object object) {
								try {
									// position is captured from getView, and the item is looked up
									// again when the dialog callback runs.
									respMerchant = getItem(position);
									ShopBean shopBean = new ShopBean();
									shopBean.setUserId(MyApplication.getInstance().getCacheBean().getLoginResult()
											.getMemberResult().getUserId());
									shopBean.setShopId(getItem(position).getShopId());
									deleteFavoriteItem(shopBean);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
					}
				}
			});

			// 根布局点击事件
			rView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// 仅正常营业的商家可点击进入
						if ("1".equals(getItem(position).getStatus())) {
							Intent intent = new Intent(getActivity(), GoodsListActivityNew.class);
							intent.putExtra("intent_obj", (Serializable) getItem(position));
							MyFavoriteFragment.this.startActivity(intent);
							// Called after startActivity so the custom slide animation replaces
							// the default transition.
							getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,
									R.anim.translate_from_left_to_right_b);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
	}
}
