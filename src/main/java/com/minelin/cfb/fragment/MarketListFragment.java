/*
 * Shows a paged list of nearby merchants under a rotating ad gallery, with two drop-down filters
 * and a location title in the action bar. Every request goes through
 * NotificationService.preProccess and then the XMPP manager. Replies arrive only as broadcasts,
 * which MarketListFragmentReceiver matches by action and applies to the merchant list, the filter
 * pop-ups, the ad gallery or a product jump. The receiver, the pop-up clicks and the pull-up
 * refresh all share the paging state (pageNo, listCompanyBeans) and the filter state (mOrderId,
 * mClassId), and any filter or location change resets pageNo to 1 and empties the list before
 * refetching. isContinue is true from onStart or onResume until onPause, and it gates both the
 * receiver and the carousel thread; the receiver is registered in onResume and unregistered in
 * onStop.
 */
package com.minelin.cfb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.BusiClassBean;
import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.ProductBean;
import cn.com.honor.cy.bean.ReqMerchantBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.entity.Ad;
import cn.dorbebex.cy.bean.entity.AdListType;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.AboutADActivity;
import com.minelin.cfb.activity.GoodsListActivity;
import com.minelin.cfb.activity.GoodsSearchListActivity;
import com.minelin.cfb.activity.LocationSettingActivity;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.activity.YCGoodActivity;
import com.minelin.cfb.adapter.PopItemAdapter;
import com.minelin.cfb.model.UserLocation;
import com.minelin.cfb.utils.ListViewUtils;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;
import com.minelin.cfb.xmpp.util.NetworkReceiver;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hosted by MainSlidingActivity: onCreate casts getActivity() to that type, so any other host
 * throws ClassCastException on creation.
 */
public class MarketListFragment extends SherlockFragment {

	public static final String tag = MarketListFragment.class.getSimpleName();
	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Merchant list adapter. bindAdapterData replaces it on the first non-empty page, and from
	 * then on it wraps the same list object as listCompanyBeans, so clearing either one empties
	 * both.
	 */
	private SampleAdapter adapter = null;
	/**
	 * Holds whichever filter adapter was built by the latest SEARCH_ORDER or SEARCH_ORDERS reply;
	 * both pop-up click handlers read their chosen item from this one field.
	 */
	private PopItemAdapter popItemAdapter = null;
	private View rootView = null;
	/**
	 * Taken from MyApplication in onCreate; autoGetLocation configures and starts it.
	 */
	private LocationClient mLocClient;
	private ListView popListView1;
	private ListView popListView2;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	/**
	 * The host activity, cast in onCreate; onResume writes to its radio0 button.
	 */
	MainSlidingActivity mActivity;

	private View customView;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	ScrollView mScrollView;
	RelativeLayout rl_ad;
	ImageView iv_cancel;
	// 上部轮播图
	Gallery gallery_sc;

	/**
	 * Action-bar title: shows the cached street when one is usable, otherwise a placeholder, and
	 * opens LocationSettingActivity when tapped.
	 */
	private TextView locationTextView;
	/**
	 * Initial labels of the two filter radio buttons, set in bindViews; choosing an item in a
	 * pop-up replaces them with that item's name.
	 */
	public static final String DEFAULT_RADIO_TEXT1 = "默认排序";
	public static final String DEFAULT_RADIO_TEXT2 = "全部";

	/**
	 * Created in onCreate, which runs before the SearchTopAD call in onStart that first uses it.
	 */
	private Gson gson;
	/**
	 * Sort pop-up, rebuilt on each click of radioButton1; the preProccess failure handlers for the
	 * list, ad and product requests dismiss it too.
	 */
	private PopupWindow mPopWindow;
	private PopupWindow mPopWindow2 = null;
	/**
	 * Spinner inside the most recently opened pop-up; both pop-ups write this field, so a reply
	 * hides the spinner of whichever pop-up was opened last.
	 */
	private View popLoadingView = null;
	/**
	 * Loading indicator of the main layout, shown only for first-page merchant loads and hidden by
	 * replies and request failures.
	 */
	private View loadingView = null;

	/** 当前选中订单类型 */
	private String mOrderId;
	/** 当前选中业务类型 */
	private String mClassId = "";

	/************************************************ 轮播图操作 **************************************************/
	int showcount = 0;
	/**
	 * Every receiver branch and every carousel tick checks this flag, so broadcasts arriving after
	 * onPause but before onStop unregisters the receiver are dropped.
	 */
	private boolean isContinue = true;
	/**
	 * Carousel ticker started in bindListeners and interrupted in onDestroyView.
	 */
	private Thread mTopADThread;
	ImageLoader specitalImageLoader = null;
	DisplayImageOptions options = null;
	/**
	 * Rows requested per page, sent with pageNo in every merchant request.
	 */
	private int pageSize = 20;
	/**
	 * Next page to request, starting at 1. It advances only when a reply brings rows: after pages
	 * 1 and 2 return 20 rows each it is 3, and an empty reply while it is above 1 shows the
	 * end-of-list toast.
	 */
	private int pageNo = 1;
	/**
	 * Inner merchant list; its height is set from code in changeListViewHeight.
	 */
	private PullToRefreshListView mPullToRefreshListView = null;
	/** 返回的数据 */
	private List<CompanyBean> listCompanyBeans = null;

	/************************************************ 广播 **************************************************/
	private MarketListFragmentReceiver receiver = null;

	/**
	 * Dispatches reply broadcasts by action. The whole body sits in one try, so any exception, for
	 * example from getSherlockActivity() returning null after detach, is printed and the rest of
	 * the broadcast is skipped.
	 */
	public class MarketListFragmentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Shared by every branch; each branch reads it again from its own intent.
				String ResultCode = null;
				// Reply to getRadioList1. A non-empty list fills the sort pop-up; an empty list
				// shows the timeout toast.
				if ("com.minelin.cfb.SEARCH_ORDER_BACK_ACTION".equals(intent
						.getAction()) && isContinue) {
					ResultCode = intent.getStringExtra("ResultCode");
					// The data branch runs only for ResultCode "1" with the model extra present.
					// "SERVER_RESPONSE_ERROR" shows the server error toast, and any other code
					// changes nothing.
					if ("1".equals(ResultCode)
							&& intent.getSerializableExtra("SEARCH_ORDER_RESPONSE_MODEL") != null) {
						List<BusiClassBean> userModel = (List<BusiClassBean>) intent
								.getSerializableExtra("SEARCH_ORDER_RESPONSE_MODEL");
						if (userModel != null && userModel.size() > 0) {
							popItemAdapter = new PopItemAdapter(
									getSherlockActivity(), userModel);
							// popListView1 exists only after showPopupWindow1 has run, which is
							// why the radio click opens the pop-up before it sends the request.
							popListView1.setAdapter(popItemAdapter);
							popItemAdapter.notifyDataSetChanged();
							if (popLoadingView != null)
								popLoadingView.setVisibility(View.GONE);
						} else {
							Toast.makeText(getSherlockActivity()
									.getApplicationContext(), "请求超时", 0).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(ResultCode)) {
						if (loadingView != null)
							loadingView.setVisibility(View.GONE);
						Toast.makeText(getSherlockActivity(),
								getString(R.string.server_response_code_error),
								0).show();
					}
				}

				// Reply to getRadioList2, handled the same way but filling popListView2 in the
				// class pop-up.
				if ("com.minelin.cfb.SEARCH_ORDERS_BACK_ACTION"
						.equals(intent.getAction()) && isContinue) {
					ResultCode = intent.getStringExtra("ResultCode");
					if ("1".equals(ResultCode)
							&& intent
									.getSerializableExtra("SEARCH_ORDERS_RESPONSE_MODEL") != null) {
						List<BusiClassBean> userModel = (List<BusiClassBean>) intent
								.getSerializableExtra("SEARCH_ORDERS_RESPONSE_MODEL");
						if (userModel != null && userModel.size() > 0) {
							popItemAdapter = new PopItemAdapter(
									getSherlockActivity(), userModel);
							popListView2.setAdapter(popItemAdapter);
							popItemAdapter.notifyDataSetChanged();
							if (popLoadingView != null)
								popLoadingView.setVisibility(View.GONE);
						} else {
							Toast.makeText(getSherlockActivity()
									.getApplicationContext(), "请求超时", 0).show();
						}

					} else if ("SERVER_RESPONSE_ERROR".equals(ResultCode)) {
						if (loadingView != null)
							loadingView.setVisibility(View.GONE);
						Toast.makeText(getSherlockActivity(),
								getString(R.string.server_response_code_error),
								0).show();
					}
				}

				// Reply to getListMerchant, whether it came from the first load, a filter change,
				// a location change or a pull-up.
				if ("com.minelin.cfb.Get_List_Merchant_BACK_ACTION"
						.equals(intent.getAction()) && isContinue) {
					// Ends the pull-up spinner before the result code is checked, so it stops on
					// errors as well.
					mPullToRefreshScrollView.onRefreshComplete();
					ResultCode = intent.getStringExtra("ResultCode");
					if ("1".equals(ResultCode)
							&& intent
									.getSerializableExtra("Get_List_Merchant_RESPONSE_MODEL") != null) {
						List<CompanyBean> listCompanyBeans_tmp = (List<CompanyBean>) intent
								.getSerializableExtra("Get_List_Merchant_RESPONSE_MODEL");
						if (listCompanyBeans_tmp == null
								|| listCompanyBeans_tmp.size() <= 0) {
							// An empty page after at least one loaded page means the end of the
							// list. An empty first page with nothing listed means no merchants
							// near the location in use.
							if (pageNo > 1) {
								Toast.makeText(getSherlockActivity(),
										"已加载到底部", Toast.LENGTH_SHORT).show();
							} else {
								// 没有数据
								if (listCompanyBeans == null
										|| listCompanyBeans.size() <= 0) {
									Toast.makeText(getSherlockActivity(),
											"已使用位置附近没有商家",
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							// The list already exists, possibly emptied by a filter or location
							// change: append the rows, redraw, re-measure the list height, then
							// advance the page.
							if (listCompanyBeans != null) {
								if (listCompanyBeans_tmp != null
										&& listCompanyBeans_tmp.size() > 0) {
									// After bindAdapterData the adapter wraps this same list
									// object, so addAll followed by notifyDataSetChanged is enough
									// for the new rows to appear.
									listCompanyBeans.addAll(listCompanyBeans_tmp);
									adapter.notifyDataSetChanged();
									changeListViewHeight(mPullToRefreshListView);
									pageNo = pageNo + 1;

								}
							} else {
								// First non-empty reply: keep the reply list itself, bind a new
								// adapter over it, and move to page 2.
								if (listCompanyBeans_tmp != null
										&& listCompanyBeans_tmp.size() > 0) {
									listCompanyBeans = listCompanyBeans_tmp;
									bindAdapterData(listCompanyBeans);
									pageNo = pageNo + 1;
								}

							}
						}

					} else if ("SERVER_RESPONSE_ERROR".equals(ResultCode)) {
						if (loadingView != null)
							loadingView.setVisibility(View.GONE);
						Toast.makeText(getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}

					// Hides the spinner whatever the result code was.
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
				}

				// A new location, with a cached user location present, resets both filters and
				// paging, empties the list and requests page 1 again.
				if ("LOCATION_ACTION".equals(intent.getAction())
						&& isContinue) {
					if (intent.hasExtra("new_location")
							&& intent.getSerializableExtra("new_location") != null) {
						UserLocation newLocal = (UserLocation) intent
								.getSerializableExtra("new_location");
						Log.w(tag, "新的位置： " + new Gson().toJson(newLocal));
						if (MyApplication.getInstance().getCacheBean() != null
								&& MyApplication.getInstance().getCacheBean()
										.getUserLocation() != null) {
							mOrderId = "";
							mClassId = "";
							pageNo = 1;
							if (listCompanyBeans != null) {
								listCompanyBeans.clear();
							}
							getListMerchant(mOrderId, mClassId);
						}
					} else {
						Log.w(tag, "新的位置：???? ");
					}
				}

				// Once the XMPP session is up, fetches the first page, but only if nothing is
				// listed yet.
				if ("com.minelin.cfb.buyer.ACTION_XMPP_LOGIN_SUCCESS".equals(intent
						.getAction()) && isContinue) {
					if ((adapter == null || adapter.getCount() <= 0)) {
						getListMerchantAfterXMPPLogined("1");
					}
				}
				// Ad-list reply. showcount is zeroed first, so the carousel handler stops moving
				// the gallery until a valid ad set is parsed.
				if ("com.minelin.cfb.GETADLIST_BACK_ACTION".equals(intent
						.getAction()) && isContinue) {
					showcount = 0;
					ResultCode = intent.getStringExtra("ResultCode");
					if ("1".equals(ResultCode)) {
						String GETADLIST_RESPONSE_MODEL = intent
								.getStringExtra("GETADLIST_RESPONSE_MODEL");
						Gson gson = new Gson();
						if (!TextUtils.isEmpty(GETADLIST_RESPONSE_MODEL)) {
							// The reply is CommPacket JSON whose svcCont holds a JSON array of
							// AdListType. Only the first entry is used, and only when its tag is
							// "QMG", the same tag SearchTopAD asks for.
							CommPacket commPacket = gson.fromJson(
									GETADLIST_RESPONSE_MODEL, CommPacket.class);
							if ("1".equals(commPacket.getIsSuccess())) {
								List<AdListType> adListType = gson
										.fromJson(
												commPacket.getSvcCont(),
												new TypeToken<List<AdListType>>() {
												}.getType());
								if (adListType != null && adListType.size() > 0) {
									AdListType adListBean = adListType.get(0);
									if (adListBean != null
											&& "QMG".equals(adListBean
													.getAdTag())
											&& adListBean.getAds() != null
											&& adListBean.getAds().size() > 0) {
										// Shows the banner again on each valid reply, even after
										// the close button hid it.
										if (rl_ad.getVisibility() == View.GONE) {
											rl_ad.setVisibility(View.VISIBLE);
										}

										// showcount bounds the rotation index: 3 ads make
										// whatTopAD cycle through 0, 1 and 2.
										showcount = adListBean.getAds().size();
										NoticeAdapter na = new NoticeAdapter(
												getActivity(),
												R.layout.fragment_notice_item,
												adListBean.getAds());
										gallery_sc.setAdapter(na);
										// The close button only hides the banner; the ticker keeps
										// running in the background.
										iv_cancel
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														rl_ad.setVisibility(View.GONE);
													}
												});

									}
								}
							}
						}
					}
				}

				// Reply to findProductListByIds. The first product's company id and name form a
				// CompanyBean, and GoodsListActivity opens with that bean and the product.
				if ("com.minelin.cfb.FINDPRODUCTLISTBYIDS_BACK_ACTION"
						.equals(intent.getAction()) && isContinue) {
					// Also zeroes showcount, which stops the carousel until the next ad-list reply
					// arrives after the next onStart.
					showcount = 0;
					ResultCode = intent.getStringExtra("ResultCode");
					if ("1".equals(ResultCode)) {
						String FINDPRODUCTLISTBYIDS_RESPONSE_MODEL = intent
								.getStringExtra("FINDPRODUCTLISTBYIDS_RESPONSE_MODEL");
						Gson gson = new Gson();
						if (!TextUtils.isEmpty(FINDPRODUCTLISTBYIDS_RESPONSE_MODEL)) {
							CommPacket commPacket = gson
									.fromJson(
											FINDPRODUCTLISTBYIDS_RESPONSE_MODEL,
											CommPacket.class);
							if ("1".equals(commPacket.getIsSuccess())) {

								List<ProductBean> listProductBean = gson
										.fromJson(
												commPacket.getSvcCont(),
												new TypeToken<List<ProductBean>>() {
												}.getType());
								if (listProductBean != null
										&& listProductBean.size() > 0) {
									CompanyBean cb = new CompanyBean();
									cb.setShopId(listProductBean.get(0)
											.getCompanyId());
									cb.setName(listProductBean.get(0)
											.getCompanyName());
									Intent i_goodlist = new Intent(
											getActivity(),
											GoodsListActivity.class);
									i_goodlist.putExtra("intent_obj", cb);
									i_goodlist.putExtra("productbean",
											listProductBean.get(0));
									getSherlockActivity().startActivity(
											i_goodlist);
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
	 * Puts a custom view in the action bar. Its title shows the location and opens
	 * LocationSettingActivity with request 1001, while the other two views open
	 * GoodsSearchListActivity with request 1002. Automatic location starts only when no cached
	 * street exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "onCreate...");

		setHasOptionsMenu(false);

		getSherlockActivity().setTitle("");
		mActivity = (MainSlidingActivity) getActivity();

		LayoutInflater mInflater = (LayoutInflater) getSherlockActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		customView = mInflater.inflate(
				R.layout.market_list_action_view_layout, null);
		getSherlockActivity().getSupportActionBar().setCustomView(customView);
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(
				true);
		locationTextView = (TextView) customView.findViewById(R.id.title);
		locationTextView.setCompoundDrawablePadding(3);
		View tView = customView.findViewById(R.id.location_tv);
		View iView = customView.findViewById(R.id.location_iv);
		iView.setVisibility(View.GONE);
		// Placeholder title until resetUesrLocationText finds a usable street.
		if (TextUtils.isEmpty(locationTextView.getText())) {
			locationTextView.setText("位置");
		}
		View.OnClickListener mLoctionOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getSherlockActivity(),
						GoodsSearchListActivity.class);
				// CLEAR_TOP reuses an existing instance of the search screen in the task instead
				// of stacking a new one on top of it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1002);
				getSherlockActivity().overridePendingTransition(
						R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);

			}
		};
		tView.setOnClickListener(mLoctionOnClickListener);
		iView.setOnClickListener(mLoctionOnClickListener);

		locationTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getSherlockActivity(),
						LocationSettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1001);
				getSherlockActivity().overridePendingTransition(
						R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);

			}
		});
		// Gives MyApplication a reference to the title view through its mLocationResult field.
		MyApplication.getInstance().mLocationResult = locationTextView;
		mLocClient = MyApplication.getInstance().mLocationClient;
		// Shows a cached street straight away, before any new location fix.
		resetUesrLocationText();
		// 定位
		if (MyApplication.getInstance().getCacheBean() == null
				|| MyApplication.getInstance().getCacheBean()
						.getUserLocation() == null
				|| TextUtils.isEmpty(MyApplication.getInstance().getCacheBean()
						.getUserLocation().getStreet())) {
			// Runs only when the cache, its location or its street is missing or empty.
			autoGetLocation();
		}
		
		gson = new Gson();

	}

	/**
	 * Views must be bound before any load: getListMerchant uses loadingView without a null check,
	 * so bindViews runs first. bindListeners also starts one carousel thread for each created
	 * view, and onDestroyView stops it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(tag, "onCreateView...");
		rootView = inflater.inflate(R.layout.fragment_market_list, null);
		
		initPullRefreshScrollView();

		// 列表初始化
		initPullRefreshListView();
		bindViews();
		bindListeners();
		specitalImageLoader = ImageLoader.getInstance();
		initImageLoaderOptions();
		// Starts with its own empty list; the first non-empty reply replaces this adapter in
		// bindAdapterData.
		adapter = new SampleAdapter(getSherlockActivity(),
				new ArrayList<CompanyBean>());
		mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
		mOrderId = "";
		mClassId = ""; // 默认获取所有

		// Without a cached location, the first load waits for a LOCATION_ACTION broadcast, an XMPP
		// login broadcast or a result from LocationSettingActivity.
		if (MyApplication.getInstance().getCacheBean() != null
				&& MyApplication.getInstance().getCacheBean()
						.getUserLocation() != null) {
			getListMerchant(mOrderId, mClassId);
		}

		return rootView;
	}

	/**
	 * 初始化PullToRefreshListView
	 */
	private void initPullRefreshListView() {
		// The inner list never pulls; the outer PullToRefreshScrollView drives paging.
		mPullToRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.plistview);

		// 不在下拉刷新
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

	}

	/**
	 * Display options: the jiazai drawable as stub, empty-URI and failure image, memory and disc
	 * caching, exact scaling and RGB_565 bitmaps at 2 bytes per pixel.
	 */
	private void initImageLoaderOptions() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.jiazai)
				.showImageForEmptyUri(R.drawable.jiazai)
				.showImageOnFail(R.drawable.jiazai).resetViewBeforeLoading()
				.cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.displayer(new SimpleBitmapDisplayer()).build();

	}

	/**
	 * Does nothing until onCreateView has inflated rootView. The ad banner starts hidden until an
	 * ad-list reply containing ads shows it.
	 */
	private void bindViews() {
		if (rootView != null) {
			loadingView = rootView.findViewById(R.id.loading_view);
			radioButton1 = (RadioButton) rootView.findViewById(R.id.radio0);
			radioButton2 = (RadioButton) rootView.findViewById(R.id.radio1);
			radioButton1.setText(DEFAULT_RADIO_TEXT1);
			radioButton2.setText(DEFAULT_RADIO_TEXT2);
			gallery_sc = (Gallery) rootView.findViewById(R.id.gallery_sc);
			rl_ad = (RelativeLayout) rootView.findViewById(R.id.rl_ad);
			rl_ad.setVisibility(View.GONE);
			iv_cancel = (ImageView) rootView.findViewById(R.id.iv_cancel);
		}
	}

	private void bindListeners() {
		// Each radio click opens its pop-up first and then requests that pop-up's options.
		radioButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(tag, "--CLICK----1---");
				showPopupWindow1();
				getRadioList1();
			}
		});

		radioButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(tag, "--CLICK----2---");
				showPopupWindow2();
				getRadioList2();
			}
		});

		// Carousel ticker. Every 2 s, if the screen is not locked and isContinue is true, it sends
		// the current index to viewTopADHandler and advances the index through whatOptionText.
		mTopADThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// getActivity() is read once, when the thread starts.
				KeyguardManager mKeyguardManager = (KeyguardManager) getActivity()
						.getSystemService(Context.KEYGUARD_SERVICE);
				while (!Thread.currentThread().isInterrupted()) {
					try {
						if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
							if (isContinue) {
								// Only the index crosses threads; the gallery itself is changed on
								// the handler's looper.
								viewTopADHandler.sendEmptyMessage(whatTopAD
										.get());
								whatOptionText();
							}
						}
						// When ads are loaded, whatOptionText sleeps another 2 s, so one rotation
						// step takes about 4 s; with no ads a tick takes 2 s.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});
		mTopADThread.start();

	}

	/**
	 * Wraps the given list itself instead of a copy, so later changes to that list reach the
	 * adapter.
	 */
	private void bindAdapterData(List<CompanyBean> listModels) {
		try {
			adapter = new SampleAdapter(getSherlockActivity(), listModels);
			mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Re-measures the list height so all rows are laid out.
			changeListViewHeight(mPullToRefreshListView);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only request 1001 (LocationSettingActivity) returning RESULT_OK with a cached location
	 * reloads: new title text, both filters and paging reset, list emptied, page 1 requested.
	 * Other request codes, 1002 included, do nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1001:
				if (MyApplication.getInstance().getCacheBean() != null
						&& MyApplication.getInstance().getCacheBean()
								.getUserLocation() != null) {
					resetUesrLocationText();
					mOrderId = "";
					mClassId = "";
					pageNo = 1;
					// After bindAdapterData this empties the same list as the next statement;
					// before it, it empties the adapter's own initial list.
					if (adapter != null)
						adapter.clear();
					if (listCompanyBeans != null)
						listCompanyBeans.clear();
					getListMerchant(mOrderId, mClassId);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Copies the cached street into the title only when the street is non-empty and does not
	 * contain "error"; otherwise the title keeps its current text.
	 */
	private void resetUesrLocationText() {
		try {
			if (MyApplication.getInstance().getCacheBean() != null
					&& MyApplication.getInstance().getCacheBean()
							.getUserLocation() != null
					&& !TextUtils.isEmpty(MyApplication.getInstance()
							.getCacheBean().getUserLocation().getStreet())
					&& !MyApplication.getInstance().getCacheBean()
							.getUserLocation().getStreet().contains("error")) {
				locationTextView.setText(MyApplication.getInstance()
						.getCacheBean().getUserLocation().getStreet());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示PopupWindow下拉框
	private void showPopupWindow1() {
		// 加载布局文件
		try {
			// Builds a new pop-up on every call, as wide as radioButton1, with its spinner visible
			// until the SEARCH_ORDER reply hides it.
			View view = LayoutInflater.from(getSherlockActivity()).inflate(
					R.layout.pop_window_type, null);// 取得view对象
			// 实例化窗体
			mPopWindow = new PopupWindow(view, radioButton1.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popListView1 = (ListView) view.findViewById(R.id.list_view);
			popLoadingView = view.findViewById(R.id.loading_view);
			popLoadingView.setVisibility(View.VISIBLE);
			// The background drawable, outside touch and focus together let a tap outside the
			// pop-up dismiss it.
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());

			mPopWindow.setOutsideTouchable(true);// 设置外部可触摸
			mPopWindow.setFocusable(true);// 设置获取焦点，否则无法点击
			// 在指定位置显示PopupWindow窗体
			mPopWindow.showAsDropDown(radioButton1);

			// 添加列表项的单击事件
			popListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}

					// Reads from popItemAdapter, whichever adapter the most recent reply of either
					// kind created.
					radioButton1.setText(popItemAdapter.getItem(position).getName());
					// The chosen class id becomes the order filter while mClassId is kept, so the
					// two filters combine.
					mOrderId = popItemAdapter.getItem(position).getClassId();
					// A new filter always restarts at page 1 with an empty list.
					pageNo = 1;
					if (adapter != null)
						adapter.clear();
					if (listCompanyBeans != null)
						listCompanyBeans.clear();
					try {
						// 获取数据
						getListMerchant(popItemAdapter.getItem(position)
								.getClassId(), mClassId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 显示PopupWindow下拉框
	private void showPopupWindow2() {
		// 加载布局文件
		try {
			// Same as showPopupWindow1, but anchored to and sized from radioButton2, and filled by
			// the SEARCH_ORDERS reply.
			View view = LayoutInflater.from(getSherlockActivity()).inflate(
					R.layout.pop_window_type, null);// 取得view对象
			// 实例化窗体
			mPopWindow2 = new PopupWindow(view, radioButton2.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popListView2 = (ListView) view.findViewById(R.id.list_view);
			popLoadingView = view.findViewById(R.id.loading_view);
			popLoadingView.setVisibility(View.VISIBLE);
			mPopWindow2.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow2.setOutsideTouchable(true);// 设置外部可触摸

			mPopWindow2.setFocusable(true);// 设置获取焦点，否则无法点击
			// 在指定位置显示PopupWindow窗体
			mPopWindow2.showAsDropDown(radioButton2);

			// 添加列表项的单击事件
			popListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (mPopWindow2 != null) {
						mPopWindow2.dismiss();
					}
					radioButton2.setText(popItemAdapter.getItem(position).getName());
					// The chosen class id becomes the class filter, combined with the current
					// mOrderId.
					mClassId = popItemAdapter.getItem(position).getClassId();
					pageNo = 1;
					if (adapter != null)
						adapter.clear();
					if (listCompanyBeans != null)
						listCompanyBeans.clear();
					try {
						// 获取数据
						getListMerchant(mOrderId, popItemAdapter.getItem(position)
								.getClassId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only with a network connection: sets high-accuracy mode, bd09ll coordinates, address and
	 * device direction, starts the client if it is not running, then requests a fix. Without a
	 * network it only shows the connection-failed toast.
	 */
	private void autoGetLocation() {
		if (NetworkReceiver.checkNetwork(getSherlockActivity())) {
			Toast.makeText(getSherlockActivity(), "请求位置中",
					Toast.LENGTH_SHORT).show();
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
			option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向

			mLocClient.setLocOption(option);

			// The client is started at most once; later calls only request a new fix.
			if (!mLocClient.isStarted()) {
				mLocClient.start(); // 开始定位
			}

			if (mLocClient != null && mLocClient.isStarted()) {
				mLocClient.requestLocation();
			} else
				Log.d("LocSDK3", "locClient is null or not started");

		} else {
			Toast.makeText(getSherlockActivity(), R.string.network_conn_failed,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Asks for ads tagged "QMG": the payload is a CommPacket whose svcCont is the JSON array
	 * ["QMG"].
	 */
	private void SearchTopAD() {
		List<String> adtype = new ArrayList<String>();
		adtype.add("QMG");
		CommPacket commPacket = new CommPacket();
		commPacket.setSvcCont(gson.toJson(adtype));
		getTopAD(commPacket);
	}

	/**
	 * Looks up products by id; the reply, FINDPRODUCTLISTBYIDS_BACK_ACTION, opens the first
	 * product's shop.
	 */
	private void findProductListByIds(final String[] productIds) {
		// 联网检测器
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {

				CommPacket commPacket = new CommPacket();
				List<String> pids = new ArrayList<String>();
				// Copies the ids in order into a list so Gson writes them as a JSON array in
				// svcCont.
				for (int j = 0 ; j < productIds.length;j++) {
					pids.add(productIds[j]);
				}
					commPacket.setSvcCont(gson.toJson(pids));
				// Sent as "FindProductListByIds" once preProccess reports the network and XMPP
				// session ready.
				NotificationService.getmXMPPManager().requestServerData(
						gson.toJson(commPacket),
						"FindProductListByIds");
			}

			@Override
			public void preProccessFailed(int failType) {
				// Code 101 shows the network toast and 102 the XMPP-login toast; other codes show
				// nothing. In every case the sort pop-up is dismissed and the spinner hidden.
				try {
					switch (failType) {
					case 101:
						Toast.makeText(getSherlockActivity(),
								R.string.network_conn_failed,
								Toast.LENGTH_SHORT).show();
						break;
					case 102:
						Toast.makeText(getSherlockActivity(),
								R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
								.show();
						break;
					}
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(),
				mPreProccessListener);
	}

	/**
	 * Sends the packet as "GetAdList" once preProccess succeeds; the reply arrives as
	 * GETADLIST_BACK_ACTION.
	 */
	private void getTopAD(final CommPacket ap) {
		// 联网检测器
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().requestServerData(
						gson.toJson(ap), "GetAdList");
			}

			@Override
			public void preProccessFailed(int failType) {
				try {
					switch (failType) {
					case 101:
						Toast.makeText(getSherlockActivity(),
								R.string.network_conn_failed,
								Toast.LENGTH_SHORT).show();
						break;
					case 102:
						Toast.makeText(getSherlockActivity(),
								R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
								.show();
						break;
					}
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(),
				mPreProccessListener);
	}

	/**
	 * Requests the ad list on every start, so the gallery is refilled each time the screen comes
	 * back.
	 */
	@Override
	public void onStart() {
		super.onStart();
		SearchTopAD();
		isContinue = true;
	}

	/**
	 * Stops carousel ticks and receiver handling; the receiver itself stays registered until
	 * onStop.
	 */
	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		isContinue = false;
		super.onPause();
	}

	/**
	 * Registers the receiver, replacing any earlier registration, then labels the host's radio0:
	 * from the login company when logged in, otherwise from the sweep-result company when bound,
	 * otherwise radio0 is hidden.
	 */
	@Override
	public void onResume() {
		Log.i(tag, "onResume");
		startReceiver();
		isContinue = true;

		if (MyApplication.getInstance().isLoginSuccess()
				&& MyApplication.getInstance().getCacheBean().getLoginResult() != null) {
			mActivity.radio0.setVisibility(View.VISIBLE);
			String rTitle = "";
			if (MyApplication.getInstance().getCacheBean().getLoginResult()
					.getCompanybean() != null
					&& MyApplication.getInstance().getCacheBean()
							.getLoginResult().getCompanybean().getSimname() != null
					&& !TextUtils.isEmpty(MyApplication.getInstance()
							.getCacheBean().getLoginResult().getCompanybean()
							.getSimname())) {
				rTitle = MyApplication.getInstance().getCacheBean()
						.getLoginResult().getCompanybean().getSimname();
			} else if (MyApplication.getInstance().getCacheBean()
					.getLoginResult().getCompanybean() != null) {
				rTitle = MyApplication.getInstance().getCacheBean()
						.getLoginResult().getCompanybean().getName();
				// Without a simname, a name longer than 4 characters keeps only its first 4; a
				// 6-character name shows 4.
				if (rTitle.length() > 4) {
					rTitle = rTitle.substring(0, 4);
				}
			}
			mActivity.radio0.setText(rTitle);
		} else if (MyApplication.getInstance().isBangdingSuccess()) {
			mActivity.radio0.setVisibility(View.VISIBLE);
			String rTitle = "";
			if (MyApplication.getInstance().getCacheBean() != null
					&& MyApplication.getInstance().getCacheBean()
							.getSweepResult() != null
					&& MyApplication.getInstance().getCacheBean()
							.getSweepResult().getCompanyBean() != null) {
				if (MyApplication.getInstance().getCacheBean()
						.getSweepResult().getCompanyBean().getSimname() != null
						&& !TextUtils.isEmpty(MyApplication.getInstance()
								.getCacheBean().getSweepResult()
								.getCompanyBean().getSimname())) {
					rTitle = MyApplication.getInstance().getCacheBean()
							.getSweepResult().getCompanyBean().getSimname();
				} else {
					rTitle = MyApplication.getInstance().getCacheBean()
							.getSweepResult().getCompanyBean().getName();
					if (rTitle.length() > 4) {
						rTitle = rTitle.substring(0, 4);
					}
				}
			}
			mActivity.radio0.setText(rTitle);
		} else {
			mActivity.radio0.setVisibility(View.GONE);
		}
		super.onResume();
	}

	/**
	 * Closes the soft keyboard against rootView's window and unregisters the receiver.
	 */
	@Override
	public void onStop() {
		Log.i(tag, "onPause");
		
		MTool.closeKeyboard(getSherlockActivity(), rootView.getWindowToken());
		stopReceiver();

		super.onStop();

	}

	@Override
	public void onDestroyView() {
		// Ends the carousel thread; the next onCreateView starts a new one.
		if (mTopADThread != null) {
			mTopADThread.interrupt();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Unregisters again; if onStop already did, the exception is caught inside stopReceiver.
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * Requests the sort options with the XMPP token; the reply comes back as
	 * SEARCH_ORDER_BACK_ACTION.
	 */
	private void getRadioList1() {
		// 联网检测器
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().searchOrder(
						XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				try {
					switch (failType) {
					case 101:
						Toast.makeText(getSherlockActivity(),
								R.string.network_conn_failed,
								Toast.LENGTH_SHORT).show();
						break;
					case 102:
						Toast.makeText(getSherlockActivity(),
								R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
								.show();
						break;
					}
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	/**
	 * Requests the class options with the XMPP token; the reply comes back as
	 * SEARCH_ORDERS_BACK_ACTION.
	 */
	private void getRadioList2() {
		// 联网检测器
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().searchOrders(
						XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				try {
					switch (failType) {
					case 101:
						Toast.makeText(getActivity(),
								R.string.network_conn_failed, Toast.LENGTH_SHORT)
								.show();
						break;
					case 102:
						Toast.makeText(getActivity(),
								R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
								.show();
						break;
					}
					// A failure here closes the class pop-up, not the sort pop-up.
					if (mPopWindow2 != null) {
						mPopWindow2.dismiss();
					}
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	/**
	 * Registers one receiver for all seven reply actions that MarketListFragmentReceiver handles.
	 */
	protected void startReceiver() {
		try {
			IntentFilter localIntentFilter = new IntentFilter(
					"com.minelin.cfb.SEARCH_ORDER_BACK_ACTION");
			localIntentFilter
					.addAction("com.minelin.cfb.SEARCH_ORDERS_BACK_ACTION");
			localIntentFilter
					.addAction("com.minelin.cfb.Get_List_Merchant_BACK_ACTION");
			localIntentFilter.addAction("LOCATION_ACTION");
			localIntentFilter.addAction("com.minelin.cfb.buyer.ACTION_XMPP_LOGIN_SUCCESS");
			localIntentFilter.addAction("com.minelin.cfb.GETADLIST_BACK_ACTION");
			localIntentFilter.addAction("com.minelin.cfb.FINDPRODUCTLISTBYIDS_BACK_ACTION");
			// Unregisters any earlier instance first, so repeated onResume calls never stack
			// registrations.
			stopReceiver();
			receiver = new MarketListFragmentReceiver();
			// Only senders holding TagUtil.REPLY_BROADCAST_PERMISSION can deliver these
			// broadcasts.
			getActivity().registerReceiver(receiver, localIntentFilter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * receiver is not set to null here, so a later call unregisters the same instance again; the
	 * exception Android throws for a receiver that is not registered is caught.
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
	 * Merchant row adapter over a list it does not copy: changes to that list show after
	 * notifyDataSetChanged, and clear() empties the caller's list.
	 */
	class SampleAdapter extends BaseAdapter {
		List<CompanyBean> mCompanyBeanList;
		private Context ctx;
		private LayoutInflater inflater;

		public SampleAdapter(Context ctx, List<CompanyBean> mCompanyBeanList) {
			super();
			this.ctx = ctx;
			this.mCompanyBeanList = mCompanyBeanList;
			inflater = LayoutInflater.from(ctx);
		}

		public void clear() {
			if (mCompanyBeanList != null) {
				mCompanyBeanList.clear();
			}
		}

		@Override
		public int getCount() {
			return mCompanyBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCompanyBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its child views cached in a ViewHolder tag; a recycled row
			// reuses that holder.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.fragment_market_item, null);
				holder = new ViewHolder();
				holder.rView = convertView.findViewById(R.id.root_layout);
				holder.temp_view = (TextView) convertView
						.findViewById(R.id.temp_view);
				holder.typeTextView = (TextView) convertView
						.findViewById(R.id.name);
				holder.ratingBar = (RatingBar) convertView
						.findViewById(R.id.pingfen);
				holder.qisong = (TextView) convertView.findViewById(R.id.qisong);
				holder.send_money = (TextView) convertView
						.findViewById(R.id.send_money);
				holder.endTime = (TextView) convertView
						.findViewById(R.id.end_time);
				holder.distanceTextView = (TextView) convertView
						.findViewById(R.id.n_distance);

				holder.imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.temp_image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every field below is set on each call, so a recycled row never shows data from its
			// previous position.
			final CompanyBean cr = mCompanyBeanList.get(position);
			if (cr != null) {

				holder.typeTextView.setText(mCompanyBeanList.get(position)
						.getName());

				if (TextUtils.isEmpty(mCompanyBeanList.get(position)
						.getAnnouncement())) {
					holder.qisong.setText("");
				} else {
					holder.qisong.setText(mCompanyBeanList.get(position)
							.getAnnouncement());
				}

				// Delivery fee text, formatted by MTool.doubleFormatNoDot after a fixed prefix.
				holder.send_money.setText("配送费"
						+ MTool.doubleFormatNoDot(mCompanyBeanList.get(position)
								.getDffe()));
				// Delivery time followed by a fixed minutes suffix.
				holder.endTime.setText(new StringBuilder(String
						.valueOf(mCompanyBeanList.get(position)
								.getDeliverytime())).append("分钟送达")
						.toString());
				DecimalFormat df = new DecimalFormat("0.00");

				// If the value's text form is empty, a fixed 1.0km is shown; otherwise it is
				// formatted with pattern 0.00, so 1.234 gives 1.23km and 0.5 gives 0.50km.
				if (TextUtils.isEmpty(""
						+ mCompanyBeanList.get(position).getJl())) {
					holder.distanceTextView.setText("距离1.0km");
				} else {
					holder.distanceTextView.setText("距离"
							+ df.format(mCompanyBeanList.get(position).getJl())+"km");
				}

				// 默认背景
				holder.imageView1.setImageResource(R.drawable.no_image);
				// Status "1" gets the normal selector background and a clear overlay; any other
				// status gets the dark overlay, and its clicks do nothing.
				if ("1".equals(mCompanyBeanList.get(position).getStatus())) {
					holder.rView
							.setBackgroundResource(R.drawable.selector_list_view_item_bg);
					holder.temp_view
							.setBackgroundResource(android.R.color.transparent);
				} else {
					holder.rView.setBackgroundResource(R.drawable.item_btm); 
					holder.temp_view
							.setBackgroundResource(R.drawable.business_dark_bg);
				}

				// A logo that is empty or ends in "null" is not loaded; an empty URI is passed to
				// the loader in its place.
				if (!TextUtils.isEmpty(cr.getLogoImg())
						&& !cr.getLogoImg().endsWith("null")) {
					ImageLoader.getInstance().displayImage(cr.getLogoImg(),
							holder.imageView1);
				} else {
					ImageLoader.getInstance().displayImage("", holder.imageView1);
				}
				holder.imageView.setVisibility(View.GONE);
				
				// The score is halved for the rating bar, so 7 gives 3.5 stars; a null score gives
				// 0.
				if (cr != null && cr.getScore()!=null) {
					float fl = (float) (cr.getScore() * 1.0/2);
					holder.ratingBar.setRating(fl);
				} else {
					holder.ratingBar.setRating(0);
				}
				
				// Opens GoodsListActivity with this row's CompanyBean, but only while its status
				// is "1".
				holder.rView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ("1".equals(cr.getStatus())) {
							Intent intent = new Intent(getSherlockActivity(),
									GoodsListActivity.class);
							intent.putExtra("intent_obj", cr);
							startActivity(intent);
							getSherlockActivity().overridePendingTransition(
									R.anim.translate_from_left_to_right_a,
									R.anim.translate_from_left_to_right_b);
						}
					}
				});

				

			}
			return convertView;
		}

		/**
		 * Inflates and tags a row the same way getView does, but binds no data.
		 */
		public View getView2(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.fragment_market_item, null);
				holder = new ViewHolder();
				holder.rView = convertView.findViewById(R.id.root_layout);
				holder.temp_view = (TextView) convertView
						.findViewById(R.id.temp_view);
				holder.typeTextView = (TextView) convertView
						.findViewById(R.id.name);
				holder.ratingBar = (RatingBar) convertView
						.findViewById(R.id.pingfen);
				holder.qisong = (TextView) convertView.findViewById(R.id.qisong);
				holder.send_money = (TextView) convertView
						.findViewById(R.id.send_money);
				holder.endTime = (TextView) convertView
						.findViewById(R.id.end_time);
				holder.distanceTextView = (TextView) convertView
						.findViewById(R.id.n_distance);

				holder.imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.temp_image);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setTag(holder);
			return convertView;
		}

		/**
		 * Caches a row's child views in its tag so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			View rView;
			TextView temp_view;
			TextView typeTextView;
			TextView qisong;
			TextView send_money;
			TextView endTime;
			TextView distanceTextView;
			RatingBar ratingBar;
			ImageView imageView;
			/** 商家图片 **/
			ImageView imageView1;
		}
	}

	/**
	 * Sends one merchant page request for the given order and class filters; the reply arrives as
	 * Get_List_Merchant_BACK_ACTION.
	 */
	private void getListMerchant(final String order_id, final String class_id) {
		// The spinner appears only for first-page loads; pull-up pages use the scroll view's own
		// indicator.
		if (pageNo<=1){
			loadingView.setVisibility(View.VISIBLE);
		}
		// 联网检测器
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {

				// Built inside the preProccess callback, so pageNo and the cached user location
				// are read when preProccess succeeds, not when getListMerchant is called. Requires
				// a cached user location.
				ReqMerchantBean reqMerchantBean = new ReqMerchantBean();
				reqMerchantBean.setLongitude(""
						+ MyApplication.getInstance().getCacheBean()
								.getUserLocation().getLontitude());
				reqMerchantBean.setLatitude(""
						+ MyApplication.getInstance().getCacheBean()
								.getUserLocation().getLatitude());
				// A null filter is left out of the request, while an empty string is still sent.
				if (order_id != null)
					reqMerchantBean.setOrder(order_id);
				if (class_id != null)
					reqMerchantBean.setClassId(class_id);
				reqMerchantBean.setPageNo(pageNo);
				reqMerchantBean.setPageSize(pageSize);

				NotificationService.getmXMPPManager().getListMerchant(
						reqMerchantBean, XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				// Same 101/102 toasts as the other requests, then the spinner is hidden; no pop-up
				// is dismissed here.
				switch (failType) {
				case 101:
					Toast.makeText(getSherlockActivity(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(getSherlockActivity(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(),
				mPreProccessListener);
	}

	/**
	 * Reloads page 1 after XMPP login when a user location is cached. getListMerchant builds and
	 * sends the request from mOrderId, mClassId and the reset pageNo; a null cache bean throws and
	 * is only printed.
	 */
	private void getListMerchantAfterXMPPLogined(String class_id) {
		try {
			if (MyApplication.getInstance().getCacheBean().getUserLocation() != null) {
				ReqMerchantBean reqMerchantBean = new ReqMerchantBean();
				reqMerchantBean
						.setLongitude(""
								+ MyApplication.getInstance().getCacheBean()
										.getUserLocation().getLontitude());
				reqMerchantBean.setLatitude(""
						+ MyApplication.getInstance().getCacheBean()
								.getUserLocation().getLatitude());
				if (class_id != null)
					reqMerchantBean.setOrder(class_id);
				loadingView.setVisibility(View.VISIBLE);
				pageNo = 1;
				reqMerchantBean.setPageNo(pageNo);
				reqMerchantBean.setPageSize(pageSize);
				getListMerchant(mOrderId, mClassId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* ***************************************** Begin of 轮播处理 **************************************** */
	AtomicInteger whatTopAD = new AtomicInteger(0);
	/**
	 * Bound to the looper of the thread that constructs the fragment. It moves the gallery to the
	 * index sent as msg.what, but only while ads are loaded.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler viewTopADHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (showcount > 0) {
				gallery_sc.setSelection(msg.what);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Advances the carousel index, wrapping at showcount, then sleeps 2 s; with no ads loaded it
	 * returns at once.
	 */
	private void whatOptionText() {
		if (showcount > 0) {
			whatTopAD.incrementAndGet();
			if (whatTopAD.get() > showcount - 1) {
				// Subtracting showcount wraps the index: with 3 ads, 2 becomes 3 and then 0.
				whatTopAD.getAndAdd(showcount * -1);
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restores the interrupt flag so the ticker's while condition sees it and the
				// thread ends.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Gallery adapter over the ad list from the ad-list reply; each ad image is clickable.
	 */
	public class NoticeAdapter extends ArrayAdapter<Ad> {

		List<Ad> mCompanyBeanList;
		private LayoutInflater layoutInflater;
		private int mResourceId;
		DisplayImageOptions options;
		private Context context;

		@Override
		public void clear() {
			if (mCompanyBeanList != null) {
				mCompanyBeanList.clear();
			}
			super.clear();
		}

		public NoticeAdapter(Context context, int textViewResourceId,
				List<Ad> mCompanyBeanList) {
			super(context, textViewResourceId, mCompanyBeanList);
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = textViewResourceId;
			this.mCompanyBeanList = mCompanyBeanList;
			// Its own options, memory cache and jiazai stub only, separate from the fragment's
			// options.
			options = new DisplayImageOptions.Builder().cacheInMemory()
					.showStubImage(R.drawable.jiazai).build();
			this.context = context;
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);
			}
			ImageView iv_ad = (ImageView) convertView.findViewById(R.id.iv_ad);

			// Guards against positions beyond the list, leaving the row without an image or click
			// handler.
			if (position<mCompanyBeanList.size()) {
				final Ad cb = mCompanyBeanList.get(position);
				if (cb != null && !TextUtils.isEmpty(cb.getPath())) {
					ImageLoader.getInstance().displayImage(cb.getPath(), iv_ad,
							options);
					// Jump 0 with a URL opens AboutADActivity with the ad. Jump 1 splits productId
					// on commas: "12,34" opens YCGoodActivity with the ad, while a single id, for
					// which split returns one element, goes to findProductListByIds. Other jump
					// values do nothing.
					iv_ad.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 跳转地址
							if (cb.getJump() == 0) {
								if (!TextUtils.isEmpty(cb.getUrl())) {
									Intent intent = new Intent(
											getSherlockActivity(),
											AboutADActivity.class);
									intent.putExtra("intent_obj",
											(Serializable) getItem(position));
									startActivity(intent);
									getSherlockActivity().overridePendingTransition(
											R.anim.translate_from_left_to_right_a,
											R.anim.translate_from_left_to_right_b);
								}
								// 跳转商品
							} else if (cb.getJump() == 1) {
								if (cb.getProductId() != null) {
									final String[] productIds = cb.getProductId().split(",");
									if (productIds.length>1){
										Intent intent = new Intent(getSherlockActivity(),
												YCGoodActivity.class);
										intent.putExtra("intent_obj_AD", cb);
										startActivity(intent);
										getSherlockActivity().overridePendingTransition(
												R.anim.translate_from_left_to_right_a,
												R.anim.translate_from_left_to_right_b);
									}else if (productIds.length == 1) {
												findProductListByIds(productIds);
									}
								}
							}
						}
					});
				}
			}
			
			return convertView;
		}
	}

	/**
	 * Sets the pull labels and enables pulling only from the end, so dragging up at the bottom
	 * loads the next page.
	 */
	private void initPullRefreshScrollView() {
		mPullToRefreshScrollView = (PullToRefreshScrollView) this.rootView
				.findViewById(R.id.mPullToRefreshScrollView);
		mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"");
		mPullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel(
				"请继续拉动。。。。");
		mPullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(
				"数据正在加载。。。");
		mPullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(
				"松手后加载数据");
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						Log.d(tag, ":::: onRefresh");
						// Only an end pull loads, using the current filters and pageNo; the
						// receiver calls onRefreshComplete when the reply arrives.
						if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView.getCurrentMode()) {
							getListMerchant(mOrderId, mClassId);
						}
					}
				});

		mScrollView = mPullToRefreshScrollView.getRefreshableView();

	}

	/**
	 * Measures the list on a short-lived background thread, then applies the height on
	 * listViewChangeHeightHandler's looper.
	 */
	private void changeListViewHeight(final PullToRefreshListView listView) {
		new Thread() {
			@Override
			public void run() {
				// new Handler() below needs a Looper on this thread, so one is prepared before it
				// is created.
				Looper.prepare();
				ListViewUtils listViewUtils = new ListViewUtils();
				int height = listViewUtils
						.setListViewHeightBasedOnChildren(mPullToRefreshListView);
				listViewChangeHeightHandler.sendEmptyMessage(height);
				// Queues a quit for this thread's own looper, so Looper.loop() returns after
				// running it and the thread ends.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						Looper.myLooper().quit();
					}
				});
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Applies the measured height, carried in msg.what, to the list's layout params on the looper
	 * it is bound to.
	 */
	@SuppressLint("HandlerLeak")
	private Handler listViewChangeHeightHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			ViewGroup.LayoutParams params = mPullToRefreshListView.getLayoutParams();
			params.height = msg.what;
			mPullToRefreshListView.setLayoutParams(params);
			super.handleMessage(msg);
		}
	};

}
