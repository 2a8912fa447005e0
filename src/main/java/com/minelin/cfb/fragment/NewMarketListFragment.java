/*
 * Shows merchants near the user's cached location in a paged list, with a rotating ad banner and
 * two drop-downs that filter and sort the list. Each server call goes through
 * NotificationService.preProccess. When preparation succeeds, its listener sends an XMPP request;
 * the answer arrives later as a broadcast that MyReceiver routes by action into listBeans, a popup
 * adapter or the ad gallery. pageNo, mOrderValue and mClassValue are shared by every merchant
 * query. A new query resets pageNo to 1 and clears listBeans, and each non-empty reply moves
 * pageNo on by one. A background thread steps the banner index while isContinue is true: onStart
 * sets it true and asks for ads, onPause sets it false, and onDestroyView interrupts the thread.
 */
package com.minelin.cfb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.ProductBean;
import cn.com.honor.cy.bean.ReqMerchantBean;
import com.minelin.cfb.update.Version;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.dto.MerchantBean;
import cn.dorbebex.cy.bean.dto.SelectBean;
import cn.dorbebex.cy.bean.entity.Ad;
import cn.dorbebex.cy.bean.entity.AdList;
import cn.dorbebex.cy.bean.entity.AdListType;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.AboutADActivity;
import com.minelin.cfb.activity.GoodsListActivityNew;
import com.minelin.cfb.activity.LocationSettingActivity;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.activity.YCGoodActivity;
import com.minelin.cfb.adapter.NewPopItemAdapter;
import com.minelin.cfb.model.UserLocation;
import com.minelin.cfb.update.AutoUpdate;
import com.minelin.cfb.utils.ListViewUtils;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;
import com.minelin.cfb.xmpp.util.NetworkReceiver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lifecycle order matters here: onCreate builds the adapter, registers MyReceiver and may start
 * locating, then onCreateView binds the views, starts the banner thread and issues the first
 * merchant query when a location is cached.
 */
@SuppressLint("NewApi")
public class NewMarketListFragment extends SherlockFragment {
	/**
	 * Log tag, taken from MarketListFragment's simple name, so log lines from this class appear
	 * under that name.
	 */
	public static final String tag = MarketListFragment.class.getSimpleName();
	private View rootView = null;
	private View customView;
	/**
	 * Title view in the action bar; it is also handed to MyApplication as mLocationResult, so code
	 * outside this class can write a location into it.
	 */
	private TextView locationTextView;
	/**
	 * Shared location client owned by MyApplication; autoGetLocation only sets options on it and
	 * starts it.
	 */
	private LocationClient mLocClient;


	/**
	 * Spinner shown while a merchant query is pending; merchant replies and failed requests hide
	 * it again.
	 */
	private View loadingView;
	private TextView tishi;

	// ///////////////////////////////////////////
	private RadioButton radioButton1, radioButton2;

	/**
	 * Filter popup, rebuilt on every click of radioButton1; failure callbacks of the ad, product
	 * and filter requests dismiss it as well.
	 */
	private PopupWindow mPopWindow;
	/**
	 * Each ListView belongs to the popup opened last and gets its adapter from MyReceiver when the
	 * filter or sort list arrives.
	 */
	private ListView popListView1, popListView2;
	private SampleAdapter adapter = null;
	/**
	 * One adapter for both popups, replaced by whichever list arrived last; the item click
	 * handlers of both popups read the chosen item from it.
	 */
	private NewPopItemAdapter popItemAdapter = null;
	private PopupWindow mPopWindow2 = null;
	/**
	 * Spinner inside whichever popup was opened most recently, hidden once that popup's list
	 * arrives.
	 */
	private View popLoadingView = null;
	/**
	 * Sort id from the chosen sort item; it starts empty and is sent with every merchant query.
	 */
	private String mOrderValue = "";
	/**
	 * Filter id from the chosen filter item; it starts empty and is sent with every merchant
	 * query.
	 */
	private String mClassValue = "";
	/**
	 * The same list object is given to SampleAdapter, so adding to it or clearing it changes the
	 * rows after notifyDataSetChanged.
	 */
	private List<MerchantBean> listBeans = null;
	// ///////////////////////////////////////////
	private PullToRefreshListView mPullToRefreshListView = null;
	/**
	 * Outer scroll view around the list; pulling it from the end loads the next page.
	 */
	private PullToRefreshScrollView mPullToRefreshScrollView;
	ScrollView mScrollView;
    RelativeLayout rl_ad;
    private AdList adList;
	/**
	 * Number of ads in the gallery. While it is 0 the banner index does not move and
	 * viewTopADHandler does not select anything.
	 */
	int showcount = 0;
	// ////////////////////////////////////////////////////
	private boolean isContinue = true;

	/**
	 * 1-based page number sent with the next merchant query.
	 */
	private int pageNo = 1;
	/**
	 * Page size, sent as a string in every merchant query.
	 */
	private int pageSize = 20;
	private MyReceiver receiver = null;
	private Thread adThread = null;
	// 广告 控制显示下标
	AtomicInteger whatTopAD = new AtomicInteger(0);

	/**
	 * Ad gallery, filled by NoticeAdapter when an ad reply arrives.
	 */
	Gallery gallery_sc;
    ImageView iv_cancel;
	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that builds the fragment; the banner thread posts the index to select as msg.what.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler viewTopADHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			// Skipped while no ads are loaded, so an index is never selected on an empty gallery.
			if (showcount > 0)
				gallery_sc.setSelection(msg.what);
			super.handleMessage(msg);
		}
	};

	// 专门用来 界面controls 控制的Handler
	@SuppressLint("HandlerLeak")
	private Handler listViewChangeHeightHandler = new Handler()
	{
		// Receives a pixel height in msg.what, sent from changeListViewHeight, and applies it to
		// the list.
		@Override
		public void handleMessage(Message msg)
		{
			// Fixes the list's height to the measured value so that all rows fit inside the outer
			// scroll view.
			LayoutParams params = mPullToRefreshListView.getLayoutParams();
			params.height = msg.what;
			mPullToRefreshListView.setLayoutParams(params);
			super.handleMessage(msg);
		}
	};

	// 默认显示的字段
	public static final String DEFAULT_RADIO_TEXT1 = "筛选";
	/**
	 * Labels restored on the two radio buttons each time bindViews runs; a choice in a popup
	 * replaces them.
	 */
	public static final String DEFAULT_RADIO_TEXT2 = "排序";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Runs once per fragment instance, before any view exists, so the adapter and its list
		// outlive a recreated view.
		super.onCreate(savedInstanceState);
		Log.i(tag, "onCreate...");
		setHasOptionsMenu(false);
		// Title is cleared so only the custom location view shows in the action bar.
		getSherlockActivity().setTitle("");
		// Asks the server for its version; the reply comes back later as GET_VERSION_BACK_ACTION
		// and is handled in MyReceiver.
		checkNewVersion();
		customView = ((LayoutInflater) getSherlockActivity().getSystemService(
				"layout_inflater")).inflate(
				R.layout.location_action_view_layout, null);
		// listBeans and adapter are built here once; the list view gets this adapter in
		// bindAdapterData.
		listBeans = new ArrayList<MerchantBean>();
		adapter = new SampleAdapter(getSherlockActivity(),
				R.layout.new_fragment_marketlist_item, listBeans);

		// The custom view holds the location title and icon, and enabling custom display makes the
		// action bar show it.
		getSherlockActivity().getSupportActionBar().setCustomView(customView);
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
		locationTextView = (TextView) customView.findViewById(R.id.title);

		// title导航位置更换
		final View tView = customView.findViewById(R.id.location_tv);
		final View iView = customView.findViewById(R.id.location_iv);
		// Shows a placeholder title when nothing has been written into the view yet.
		if (TextUtils.isEmpty(locationTextView.getText()))
		{
			locationTextView.setText("位置");
		}
		// Shared by the location label and icon; it opens the location screen with request code
		// 1001, which onActivityResult handles.
		OnClickListener mLoctionOnClickListener = new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getSherlockActivity(),
						LocationSettingActivity.class);
				// CLEAR_TOP removes any activities above an existing LocationSettingActivity
				// instead of stacking a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1001);
				getSherlockActivity().overridePendingTransition(
						R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			}
		};
		tView.setOnClickListener(mLoctionOnClickListener);
		iView.setOnClickListener(mLoctionOnClickListener);
		// A tap on the title toggles the sliding menu, but only when the host is
		// MainSlidingActivity; any exception is logged and dropped.
		locationTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				try
				{
					if (getSherlockActivity() != null
							&& (getSherlockActivity() instanceof MainSlidingActivity))
					{
						MainSlidingActivity mActivity = (MainSlidingActivity) getActivity();
						mActivity.toggle();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		// The application keeps this view so that location updates can write the street into it
		// directly.
		MyApplication.getInstance().mLocationResult = locationTextView;
		mLocClient = MyApplication.getInstance().mLocationClient;

		// Shows the cached street if one is valid, before any new location arrives.
		resetUesrLocationText();
		// Registered here so that replies to requests sent later in the fragment's life are
		// received.
		startReceiver();
		// Locates automatically when there is no cached location or its street is empty.
		if (MyApplication.getInstance().getCacheBean() == null
				|| MyApplication.getInstance().getCacheBean()
						.getUserLocation() == null
				|| TextUtils.isEmpty(MyApplication.getInstance().getCacheBean()
						.getUserLocation().getStreet()))
		{
			autoGetLocation();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Log.i(tag, "onCreateView...");
		// Inflated with no parent; the fragment manager attaches the returned view.
		rootView = inflater.inflate(R.layout.new_fragment_marklist, null);
		// The scroll view and list come first because bindViews and bindListeners rely on views
		// found under rootView, and bindListeners needs the radio buttons bindViews sets up.
		initPullRefreshScrollView();
		initPullRefreshListView();
		bindViews();
		bindListeners();
		// The first page is requested only when a location is cached; otherwise the list waits for
		// a LOCATION_ACTION broadcast or a result for request 1001.
		if (MyApplication.getInstance().getCacheBean() != null
				&& MyApplication.getInstance().getCacheBean()
						.getUserLocation() != null)
		{
			// pageNo is still 1 here, so this asks for the first page with the current sort and
			// filter.
			getListMerchant(mOrderValue, mClassValue);
		} else
		{
			Log.e(tag, "尚未定位成功");
		}
		return rootView;
	}

	private void initPullRefreshListView()
	{
		// The inner list uses the platform list id; it only pulls from the start, while paging
		// comes from the outer scroll view.
		mPullToRefreshListView = (PullToRefreshListView) rootView
				.findViewById(android.R.id.list);
		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		// A pull from the start reloads from page 1 when a location is cached; otherwise it shows
		// a toast asking the user to pick a location.
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>()
				{
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView)
					{
						Log.d(tag, ":::: onRefresh");
						// Do work to refresh the list here.
						if (Mode.PULL_FROM_START == refreshView
								.getCurrentMode())
						{
							if (MyApplication.getInstance().getCacheBean() != null
									&& MyApplication.getInstance()
											.getCacheBean().getUserLocation() != null)
							{
								// Page and rows are reset before the query, so the reply fills an
								// empty list.
								pageNo = 1;
								if (listBeans != null)
									listBeans.clear();
								getListMerchant(mOrderValue, mClassValue);
							} else
							{
								Log.e(tag, "尚未定位成功");
								Toast.makeText(getSherlockActivity(), "请先选择位置",
										Toast.LENGTH_SHORT).show();
							}
						} else if (Mode.PULL_FROM_END == refreshView
								.getCurrentMode())
						{
						}
					}
				});
		// Add an end-of-list listener
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener()
				{
					// Only logs; reaching the last row does not load more, since paging comes from
					// the outer scroll view.
					@Override
					public void onLastItemVisible()
					{
						Log.v(tag, "End of List!");
					}
				});
	}

	/**
	 * The argument is not read; the adapter already wraps listBeans, so this reattaches it,
	 * refreshes it and resizes the list.
	 */
	private void bindAdapterData(List<MerchantBean> listBeans)
	{
		try
		{
			mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// The height is recomputed after each data change so every row stays visible inside
			// the scroll view.
			changeListViewHeight(mPullToRefreshListView);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void bindViews()
	{
		if (rootView != null)
		{
			loadingView = rootView.findViewById(R.id.loading_view);
			radioButton1 = ((RadioButton) rootView.findViewById(R.id.radio0));
			radioButton2 = ((RadioButton) rootView.findViewById(R.id.radio1));
			radioButton1.setText(DEFAULT_RADIO_TEXT1);
			radioButton2.setText(DEFAULT_RADIO_TEXT2);
			gallery_sc = (Gallery) rootView.findViewById(R.id.gallery_sc);
			rl_ad =(RelativeLayout) rootView.findViewById(R.id.rl_ad);
            // The ad area stays hidden until an ad reply with at least one ad of the QMG tag
            // arrives.
            rl_ad.setVisibility(View.GONE);
           iv_cancel = (ImageView) rootView.findViewById(R.id.iv_cancel);

		}
	}

	/**
	 * Each radio click first opens its popup with a spinner and then requests that popup's list;
	 * the reply fills whichever popup is current.
	 */
	private void bindListeners()
	{
		radioButton1.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Log.v(tag, "--CLICK----1---");
				showPopupWindow1();
				getRadioList1();
			}
		});
		radioButton2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Log.v(tag, "--CLICK----2---");
				showPopupWindow2();
				getRadioList2();
			}
		});
		// A new banner thread starts each time the view is built; onDestroyView interrupts it.
		adThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on the banner thread and calls getActivity() once, so the fragment must
				// still be attached when the thread starts.
				KeyguardManager mKeyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
				// This loop runs until the view is destroyed. Each pass posts the current ad
				// index to viewTopADHandler and then moves it on. It skips both steps while the
				// keyguard is showing or while isContinue is false, so the gallery does not move
				// when the screen is locked or the fragment is paused.
				while(!Thread.currentThread().isInterrupted())
				{
					try {
						// True while the keyguard restricts input, so the banner does not advance
						// on a locked screen.
						boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode();
						if(!flag && isContinue == true)
						{
							// The current index is sent before it is advanced, so the first ad
							// shown is index 0.
							viewTopADHandler.sendEmptyMessage(whatTopAD.get());
							whatOptionText();
						}
						// 2秒 切换一下图片
							Thread.sleep(2000);
					} catch (InterruptedException e) {
						// Interrupting during sleep clears the interrupt flag, so the thread
						// returns here instead of testing the loop condition again.
						e.printStackTrace();
						return;
					}
				}
			}
		});
		adThread.start();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 位置修改后的返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK replies are handled; a cancelled location screen leaves the list as it
		// was.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			// Request 1001 comes from the location label; the list reloads from page 1 only if a
			// cached location now exists.
			case 1001:
				if (MyApplication.getInstance().getCacheBean() != null
						&& MyApplication.getInstance().getCacheBean()
								.getUserLocation() != null)
				{
					resetUesrLocationText();
					pageNo = 1;
					// The rows are cleared before the query so the new location's merchants
					// replace the old ones.
					if (listBeans.size() > 0 && listBeans != null)
						listBeans.clear();
					getListMerchant(mOrderValue, mClassValue);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 重新设置当前位置的文本
	 */
	private void resetUesrLocationText()
	{
		try
		{
			// Updates the title only for a non-empty street that does not contain "error";
			// otherwise the previous text stays, and any exception is logged and dropped.
			if (MyApplication.getInstance().getCacheBean() != null
					&& MyApplication.getInstance().getCacheBean()
							.getUserLocation() != null
					&& !TextUtils.isEmpty(MyApplication.getInstance()
							.getCacheBean().getUserLocation().getStreet())
					&& !MyApplication.getInstance().getCacheBean()
							.getUserLocation().getStreet().contains("error"))
			{
				locationTextView.setText(MyApplication.getInstance()
						.getCacheBean().getUserLocation().getStreet());
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void showPopupWindow1()
	{
		// 利用layoutInflater获得View
		try
		{
			// A new popup is built on each click; its width matches the radio button and its
			// height wraps the content.
			View view = LayoutInflater.from(getSherlockActivity()).inflate(
					R.layout.pop_window_type, null);
			mPopWindow = new PopupWindow(view, radioButton1.getWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT, false);
			popListView1 = (ListView) view.findViewById(R.id.list_view);
			popLoadingView = view.findViewById(R.id.loading_view);
			// The spinner stays visible until MyReceiver attaches the filter list and hides it.
			popLoadingView.setVisibility(View.VISIBLE);

			// 需要设置一下此参数，点击外边可消失
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置点击窗口外边窗口消失
			mPopWindow.setOutsideTouchable(true);
			// 设置此参数获得焦点，否则无法点击
			mPopWindow.setFocusable(true);
			// 显示窗口
			mPopWindow.showAsDropDown(radioButton1); // 设置layout在PopupWindow中显示的位置
			// Picking an item dismisses the popup, shows the item's name on the button, stores its
			// id as mClassValue and reloads from page 1.
			popListView1.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					if (mPopWindow != null)
					{
						mPopWindow.dismiss();
					}
					pageNo = 1;
					// Reads from popItemAdapter, which holds the list that arrived last.
					radioButton1.setText(popItemAdapter.getItem(position)
							.getName());
					try
					{
						// The chosen id is kept for the later paging and refresh queries too.
						mClassValue = popItemAdapter.getItem(position).getId();
						if (listBeans.size() > 0 && listBeans != null)
							listBeans.clear();
						pageNo = 1;
						getListMerchant(mOrderValue, mClassValue);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void showPopupWindow2()
	{
		// 利用layoutInflater获得View
		try
		{
			View view = LayoutInflater.from(getSherlockActivity()).inflate(
					R.layout.pop_window_type, null);
			// Built like the filter popup but anchored to radioButton2; its choice sets
			// mOrderValue instead of mClassValue.
			mPopWindow2 = new PopupWindow(view, radioButton2.getWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT, false);
			popListView2 = (ListView) view.findViewById(R.id.list_view);
			popLoadingView = view.findViewById(R.id.loading_view);
			popLoadingView.setVisibility(View.VISIBLE);

			// 需要设置一下此参数，点击外边可消失
			mPopWindow2.setBackgroundDrawable(new BitmapDrawable());
			// 设置点击窗口外边窗口消失
			mPopWindow2.setOutsideTouchable(true);
			// 设置此参数获得焦点，否则无法点击
			mPopWindow2.setFocusable(true);
			// 显示窗口
			mPopWindow2.showAsDropDown(radioButton2); // 设置layout在PopupWindow中显示的位置
			// Picking a sort item dismisses the popup, shows its name, stores its id as
			// mOrderValue and reloads from page 1.
			popListView2.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					if (mPopWindow2 != null)
					{
						mPopWindow2.dismiss();
					}
					pageNo = 1;
					radioButton2.setText((popItemAdapter.getItem(position)
							.getName()));
					try
					{
						// The sort id stays in force for later pages and refreshes until another
						// item is chosen.
						mOrderValue = popItemAdapter.getItem(position).getId();
						if (listBeans.size() > 0 && listBeans != null)
							listBeans.clear();
						pageNo = 1;
						getListMerchant(mOrderValue, mClassValue);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 重新 自动定位
	 */
	private void autoGetLocation()
	{
		// Locates only when a network is available; otherwise it shows a toast. The position is
		// not returned by this method.
		if (NetworkReceiver.checkNetwork(getSherlockActivity()))
		{
			Toast.makeText(getSherlockActivity(), "请求位置中", Toast.LENGTH_SHORT)
					.show();
			// High-accuracy mode, bd09ll coordinates and an address are asked for, and the address
			// supplies the street shown in the title.
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
			option.setIsNeedAddress(true);
			option.setNeedDeviceDirect(true);
			mLocClient.setLocOption(option);
			// The client is started if needed before requestLocation, because a request is only
			// sent when isStarted() reports true.
			if (!mLocClient.isStarted())
			{
				mLocClient.start();
			}
			if (mLocClient != null && mLocClient.isStarted())
			{
				mLocClient.requestLocation();
			} else
			{
				Log.d("LocSDK3", "locClient is null or not started");
			}
		} else
		{
			Toast.makeText(getSherlockActivity(), R.string.network_conn_failed,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Ads are requested on every start, so returning to the screen reloads the banner.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		// 获取广告
		SearchTopAD();
		// Lets the banner thread advance again and makes ad and product replies be handled.
		isContinue = true;
	}

	@Override
	public void onResume()
	{
		Log.i(tag, "onResume");
		super.onResume();

	}

	@Override
	public void onPause()
	{
		Log.i(tag, "onPause");
		// Stops the banner and makes later ad and product replies be ignored until onStart.
		isContinue = false;
		MyApplication.HOME_LEFT_FLAG = 0;
		MTool.closeKeyboard(getSherlockActivity(), rootView.getWindowToken());

		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		// The interrupt ends the banner loop; bindListeners starts a new thread when the view is
		// built again.
		if (adThread != null)
			adThread.interrupt();
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		Log.i(tag, "onDestroy...");
		// Unregistered here, matching startReceiver in onCreate.
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * 广告查询方法
	 */
	private void SearchTopAD()
	{
		// The payload is a JSON array with a single tag, and the ad reply handler only accepts a
		// first group carrying that same tag.
		List<String> list = new ArrayList<String>();
		Gson gson = new Gson();
		list.add("QMG");
		CommPacket commPacket = new CommPacket();
		// The tag list is stored as JSON in svcCont; getTopAD then serializes the whole packet
		// once more.
		commPacket.setSvcCont(gson.toJson(list));
		getTopAD(commPacket);
	}

	/**
	 * 获取广告方法
	 */
	private void getTopAD(final CommPacket packet)
	{
		// preProccess calls preProccessDone when the request can be sent and preProccessFailed
		// with a code otherwise; codes 101 and 102 show network and login toasts.
		PreProccessListener mPreProccessListener = new PreProccessListener()
		{
			@Override
			public void preProccessDone()
			{
				Gson gson = new Gson();
				// Sent under the GetAdList name; the reply arrives as GETADLIST_BACK_ACTION.
				NotificationService.getmXMPPManager().requestServerData(
						gson.toJson(packet), "GetAdList");
			}

			@Override
			public void preProccessFailed(int failType)
			{
				try
				{
					switch (failType)
					{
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
					default:
						break;
					}
					// Failure also closes the filter popup and hides the list spinner, the same
					// cleanup as the other request failures.
					if (mPopWindow != null)
					{
						mPopWindow.dismiss();
					}
					if (loadingView != null)
					{
						loadingView.setVisibility(View.GONE);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		// Uses the same requestType value as every other request in this class.
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(),
				mPreProccessListener);
	}

	/**
	 * 广告商品查询方法
	 */
	private void findProductListByIds(final String[] productIds)
	{
		// Called for an ad that points to exactly one product; the reply,
		// FINDPRODUCTLISTBYIDS_BACK_ACTION, opens the goods list for that product.
		PreProccessListener mPreProccessListener = new PreProccessListener()
		{
			@Override
			public void preProccessDone()
			{
				CommPacket commPacket = new CommPacket();
				Gson gson = new Gson();
				List<String> list = new ArrayList<String>();

				// The ids are copied into a list so Gson writes a JSON array into svcCont.
				for (int i = 0; i < productIds.length; i++) {
					list.add(productIds[i]);
				}
				commPacket.setSvcCont(gson.toJson(list));
				NotificationService.getmXMPPManager().requestServerData(
						gson.toJson(commPacket), "FindProductListByIds");
			}

			@Override
			public void preProccessFailed(int failType)
			{
				try
				{
					switch (failType)
					{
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
					default:
						break;
					}
					if (mPopWindow != null)
					{
						mPopWindow.dismiss();
					}
					if (loadingView != null)
					{
						loadingView.setVisibility(View.GONE);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(),
				mPreProccessListener);
	}

	/**
	 * 获取Radio列表或数据
	 */
	private void getRadioList1()
	{
		// Asks for the filter list; the reply comes back as SearchScreeningList_back_action and
		// fills popListView1.
		PreProccessListener mPreProccessListener = new PreProccessListener()
		{
			@Override
			public void preProccessDone()
			{
				Gson gson = new Gson();
				// Sent under the SearchScreeningList name.
				NotificationService.getmXMPPManager().requestServerData(
						gson.toJson(""), "SearchScreeningList");
			}

			@Override
			public void preProccessFailed(int failType)
			{
				try
				{
					switch (failType)
					{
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
					default:
						break;
					}
					if (mPopWindow != null)
					{
						mPopWindow.dismiss();
					}
					if (loadingView != null)
					{
						loadingView.setVisibility(View.GONE);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(),
				mPreProccessListener);
	}

	/**
	 * 数据查询
	 */
	private void getRadioList2()
	{
		// Asks for the sort list; the reply comes back as SearchSortList_back_action and fills
		// popListView2.
		PreProccessListener mPreProccessListener = new PreProccessListener()
		{
			@Override
			public void preProccessDone()
			{
				Gson gson = new Gson();
				NotificationService.getmXMPPManager().requestServerData(
						gson.toJson(""), "SearchSortList");
			}

			@Override
			public void preProccessFailed(int failType)
			{
				try
				{
					switch (failType)
					{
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
					default:
						break;
					}
					// This failure path closes the sort popup, unlike the other failure paths,
					// which close the filter popup.
					if (mPopWindow2 != null)
					{
						mPopWindow2.dismiss();
					}
					if (loadingView != null)
					{
						loadingView.setVisibility(View.GONE);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(),
				mPreProccessListener);
	}

	/**
	 * 搜索商家接口
	 * 
	 */
	private void getListMerchant(final String orderId, final String classId)
	{
		// Callers clear listBeans before calling, so this refresh removes the old rows before the
		// spinner shows.
		if (adapter != null)
			adapter.notifyDataSetChanged();

		loadingView.setVisibility(View.VISIBLE);
		// Nothing is sent from here; the request is built inside preProccessDone, so the
		// coordinates, sort, filter and page are the values current at that moment.
		PreProccessListener mPreProccessListener = new PreProccessListener()
		{
			@Override
			public void preProccessDone()
			{
				// Two packets: the inner one carries the query and paging, and the outer one
				// carries the inner packet's JSON in its svcCont.
				CommPacket aCommPacket = new CommPacket();
				CommPacket aCommPacket1 = new CommPacket();
				Gson gson = new Gson();

				ReqMerchantBean reqMerchantBean = new ReqMerchantBean();
				// Reads the cached location when sending, so a cached bean without a location
				// fails here and not at the call site.
				reqMerchantBean.setLongitude(""
						+ MyApplication.getInstance().getCacheBean()
								.getUserLocation().getLontitude());
				reqMerchantBean.setLatitude(""
						+ MyApplication.getInstance().getCacheBean()
								.getUserLocation().getLatitude());

				// Only null is skipped, so the empty default sort and filter ids are still sent.
				if (orderId != null)
				{
					reqMerchantBean.setOrder(orderId);
				}
				if (classId != null)
				{
					reqMerchantBean.setClassId(classId);
				}
				aCommPacket.setSvcCont(gson.toJson(reqMerchantBean));
				// Paging travels as strings, for example pageNo 3 with pageSize 20 is sent as
				// currentPage "3" and pageSize "20".
				aCommPacket.setPageSize(String.valueOf(pageSize));
				aCommPacket.setCurrentPage(String.valueOf(pageNo));

				// The outer packet's svcCont holds the inner packet already serialized, and the
				// outer packet is serialized once more when sent.
				aCommPacket1.setSvcCont(gson.toJson(aCommPacket));
				// Sent under the SearchMerchantList name; MyReceiver handles the reply as
				// SearchMerchantList_back_action.
				NotificationService.getmXMPPManager().requestServerData(
						gson.toJson(aCommPacket1), "SearchMerchantList");
			}

			@Override
			public void preProccessFailed(int failType)
			{
				// On failure the loading view is hidden and both pull-to-refresh views are
				// released here.
				switch (failType)
				{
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
				default:
					break;
				}
				if (loadingView != null)
				{
					loadingView.setVisibility(View.GONE);
				}
				if (mPullToRefreshListView != null)
					mPullToRefreshListView.onRefreshComplete();
				if (mPullToRefreshScrollView != null)
					mPullToRefreshScrollView.onRefreshComplete();
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(),
				mPreProccessListener);
	}

	/**
	 * The classId argument is not read; the query uses the current mOrderValue and mClassValue and
	 * keeps the current pageNo.
	 */
	private void getListMerchantAfterXMPPLogined(String classId)
	{
		Log.e(tag, "getListMerchantAfterXMPPLogined............");
		try
		{
			// A null cache bean throws here, and the exception is logged and dropped, so no query
			// is sent.
			if (MyApplication.getInstance().getCacheBean()
					.getUserLocation() != null)
			{
				getListMerchant(mOrderValue, mClassValue);
			}
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * 检测新版本
	 */
	private void checkNewVersion()
	{
		// Failures are ignored without a toast; the reply is handled in MyReceiver under
		// GET_VERSION_BACK_ACTION.
		PreProccessListener mPreProccessListener = new PreProccessListener()
		{
			@Override
			public void preProccessDone()
			{
				// Sends the literal "3" together with the current XMPP token.
				NotificationService.getmXMPPManager().getVersion("3",
						XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType)
			{
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService
				.preProccess(getActivity(), mPreProccessListener);
	}

	// 注册广播
	protected void startReceiver()
	{
		// The null check keeps one registration per instance; the receiver is registered on the
		// host activity, not on the fragment.
		if (receiver == null)
		{
			try
			{
				// The filter covers every reply this class handles: sort, filter, merchants,
				// location, version, XMPP login, ads and products.
				IntentFilter localIntentFilter = new IntentFilter(
						"com.minelin.cfb.SearchSortList_back_action");
				localIntentFilter
						.addAction("com.minelin.cfb.SearchScreeningList_back_action");
				localIntentFilter
						.addAction("com.minelin.cfb.SearchMerchantList_back_action");
				localIntentFilter.addAction("LOCATION_ACTION");
				localIntentFilter.addAction("com.minelin.cfb.GET_VERSION_BACK_ACTION");
				localIntentFilter.addAction("com.minelin.cfb.buyer.ACTION_XMPP_LOGIN_SUCCESS");
				localIntentFilter.addAction("com.minelin.cfb.GETADLIST_BACK_ACTION");
				localIntentFilter.addAction("com.minelin.cfb.FINDPRODUCTLISTBYIDS_BACK_ACTION");
				receiver = new MyReceiver();
				getSherlockActivity().registerReceiver(receiver,
						localIntentFilter);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	// 注销广播
	protected void stopReceiver()
	{
		if (receiver != null)
		{
			try
			{
				// Unregistering a receiver that the activity does not hold throws, so the call is
				// wrapped and the error only logged.
				getSherlockActivity().unregisterReceiver(receiver);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	// --------------------------------------------------------------------------

	public class MyReceiver extends BroadcastReceiver
	{
		/**
		 * Registered without a handler, so it runs on the main thread. Each action has its own
		 * if-block, and any exception in any of them is logged and dropped.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				String code;
				if ("com.minelin.cfb.SearchScreeningList_back_action"
						.equals(intent.getAction()))
				{
					Gson gson = new Gson();
					code = intent.getStringExtra("ResultCode");
					// "1" means success. The payload is checked with getSerializableExtra and read
					// with getStringExtra, then unwrapped from the packet's svcCont into a list.
					if ("1".equals(code)
							&& intent.getSerializableExtra("SearchScreeningList_bean") != null)
					{
						String responseString = intent
								.getStringExtra("SearchScreeningList_bean");

						CommPacket commPacket = gson.fromJson(responseString,
								CommPacket.class);

						List<SelectBean> model = gson.fromJson(
								commPacket.getSvcCont(),
								new TypeToken<List<SelectBean>>()
								{
								}.getType());

						// An empty or null list shows a timeout toast and leaves the popup spinner
						// showing.
						if (model != null && model.size() > 0)
						{
							popItemAdapter = new NewPopItemAdapter(
									getSherlockActivity(), model);
							popListView1.setAdapter(popItemAdapter);
							if (popLoadingView != null)
								popLoadingView.setVisibility(View.GONE);
						} else
						{
							Toast.makeText(
									getSherlockActivity()
											.getApplicationContext(), "请求超时",
									Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code))
					{
						// A server error hides the list spinner, not the popup's.
						if (loadingView != null)
						{
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}

				if ("com.minelin.cfb.SearchSortList_back_action".equals(intent
						.getAction()))
				{
					code = intent.getStringExtra("ResultCode");
					Gson gson = new Gson();
					if ("1".equals(code)
							&& intent.getSerializableExtra("SearchSortList_bean") != null)
					{
						String responseString = intent
								.getStringExtra("SearchSortList_bean");

						CommPacket commPacket = gson.fromJson(responseString,
								CommPacket.class);
						List<SelectBean> model = gson.fromJson(
								commPacket.getSvcCont(),
								new TypeToken<List<SelectBean>>()
								{
								}.getType());

						if (model != null && model.size() > 0)
						{
							popItemAdapter = new NewPopItemAdapter(
									getSherlockActivity(), model);
							// Goes into popListView2 of the popup opened last, replacing the
							// shared popItemAdapter used by both click handlers.
							popListView2.setAdapter(popItemAdapter);
							if (popLoadingView != null)
								popLoadingView.setVisibility(View.GONE);
						} else
						{
							Toast.makeText(
									getSherlockActivity()
											.getApplicationContext(), "请求超时",
									Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code))
					{
						if (loadingView != null)
						{
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}

				if ("com.minelin.cfb.SearchMerchantList_back_action"
						.equals(intent.getAction()))
				{
					// Both pull views stop their animation for every merchant reply, success or
					// not.
					if (mPullToRefreshListView != null)
						mPullToRefreshListView.onRefreshComplete();
					if (mPullToRefreshScrollView != null)
						mPullToRefreshScrollView.onRefreshComplete();

					// Resetting this stops the banner from advancing until the next ad reply sets
					// the count again.
					showcount = 0;
					Gson gson = new Gson();
					// ///////////////////////////////////////////////////
					code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)
							&& intent.getSerializableExtra("SearchMerchantList_bean") != null)
					{
						String responseString = intent
								.getStringExtra("SearchMerchantList_bean");

						CommPacket commPacket = gson.fromJson(responseString,
								CommPacket.class);

						// svcCont holds a JSON array of merchants for the requested page.
						List<MerchantBean> model = gson.fromJson(
								commPacket.getSvcCont(),
								new TypeToken<List<MerchantBean>>()
								{
								}.getType());
						if (model != null && model.size() > 0)
						{
							if (listBeans != null)
							{
								// Merchants already in the list are skipped; contains uses
								// MerchantBean.equals, so overlapping pages add no duplicates.
								for (MerchantBean cb : model)
								{
									if (!listBeans.contains(cb))
										listBeans.add(cb);
								}
								Log.e("devtag",
										"listbean size" + listBeans.size());
								// Reattaches the adapter and resizes the list to the new row
								// count.
								bindAdapterData(listBeans);
								adapter.notifyDataSetChanged();
								// The page moves on only after a non-empty reply, for example page
								// 2 with 20 rows makes the next request ask for page 3.
								pageNo = pageNo + 1;
							} else
							{
								// Only reached when listBeans is null; the reply list takes its
								// place.
								listBeans = model;
								bindAdapterData(listBeans);
								pageNo = pageNo + 1;
							}
						} else
						{
							loadingView.setVisibility(View.GONE);
							// An empty reply after page 1 means the end was reached and shows a
							// toast; an empty first page shows none.
							if (pageNo > 1)
								Toast.makeText(getActivity(), "已加载到底部",
										Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code))
					{
						if (loadingView != null)
						{
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
					// The spinner is hidden after every merchant reply, whatever the result code.
					if (loadingView != null)
					{
						loadingView.setVisibility(View.GONE);
					}
				}
				// 位置 相关广播
				if ("LOCATION_ACTION".equals(intent.getAction()))
				{
					// The new location in the extra is only logged; the reload reads the cached
					// location and starts again from page 1.
					if (intent.hasExtra("new_location")
							&& intent.getSerializableExtra("new_location") != null)
					{
						UserLocation uLocation = (UserLocation) intent
								.getSerializableExtra("new_location");
						Log.w(tag,
								"新的位置： " + new Gson().toJson(uLocation));
						if (MyApplication.getInstance().getCacheBean() != null
								&& MyApplication.getInstance().getCacheBean()
										.getUserLocation() != null)
						{
							pageNo = 1;
							if (listBeans != null)
								listBeans.clear();
							getListMerchant(mOrderValue, mClassValue);
						}
					} else
					{
						Log.w(tag, "新的位置：???? ");
					}
				}

				// xmpp 登陆后的通知来另行赋值
				if ("com.minelin.cfb.buyer.ACTION_XMPP_LOGIN_SUCCESS".equals(intent
						.getAction()))
				{
					// After the XMPP login, reload only when no merchants are shown yet, so a list
					// that is already on screen is not reloaded.
					if (adapter == null || adapter.getCount() <= 0)
					{
						// Passes "1", but the query uses the current sort and filter fields.
						getListMerchantAfterXMPPLogined("1");
					}
				}
				// 版本信息
				if ("com.minelin.cfb.GET_VERSION_BACK_ACTION".equals(intent
						.getAction()))
				{
					code = intent.getStringExtra("ResultCode");
					if ("1".equals(code))
					{
						Version appVersion = (Version) intent
								.getSerializableExtra("GET_VERSION_RESPONSE_MODEL");
						if (appVersion != null)
						{
							// The toast shows only when the local version compares equal to or
							// above the server's verCode.
							int version = AutoUpdate.getInstance().getVersionName(getActivity()).compareTo(appVersion.getVerCode());
							if (version >= 0){
								Toast.makeText(getSherlockActivity(),
										"已是最新版本", Toast.LENGTH_SHORT).show();
							}
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code))
					{
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}

				}

				if ("com.minelin.cfb.GETADLIST_BACK_ACTION".equals(intent.getAction()))
				{
					// Ignored while paused, so an ad reply arriving in the background leaves the
					// banner as it is.
					if(isContinue) {
						showcount = 0;
						String code1 = intent.getStringExtra("ResultCode");
						if ("1".equals(code1)) {
							Gson gson = new Gson();
							String data = intent.getStringExtra("GETADLIST_RESPONSE_MODEL");
							if (!TextUtils.isEmpty(data)) {
								CommPacket commPacket = gson.fromJson(data, CommPacket.class);
								// Both the broadcast's ResultCode and the packet's isSuccess must
								// be "1" before the ads are read.
								if ("1".equals(commPacket.getIsSuccess())) {
									List<AdListType> adListType = gson.fromJson(commPacket.getSvcCont(), new TypeToken<List<AdListType>>() {
									}.getType());
									if (adListType != null && adListType.size() > 0) {
										// Only the first ad group is used, and only when its tag
										// matches the one SearchTopAD asked for.
										final AdListType adListBean = adListType.get(0);
										if (adListBean != null && "QMG".equals(adListBean.getAdTag())) {
											if (adListBean.getAds() != null && adListBean.getAds().size() > 0) {
												// Shown on the first reply with ads, or again after
												// the close button hid it.
												if (rl_ad.getVisibility()==View.GONE)
                                                    rl_ad.setVisibility(View.VISIBLE);

												// A non-zero count lets the banner thread advance
												// and the handler select items.
												showcount = adListBean.getAds().size();
												NoticeAdapter na = new NoticeAdapter(getActivity(), R.layout.fragment_notice_item, adListBean.getAds());
												gallery_sc.setAdapter(na);
                                                // The close button hides the ad area until the next
                                                // ad reply shows it again.
                                                iv_cancel.setOnClickListener(new OnClickListener() {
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
					}
				}
				if ("com.minelin.cfb.FINDPRODUCTLISTBYIDS_BACK_ACTION".equals(intent.getAction()))
				{
					// Ignored while paused, so a late reply does not open a screen.
					if(isContinue) {
						showcount = 0;
						String code1 = intent.getStringExtra("ResultCode");
						if ("1".equals(code1)) {
							Gson gson = new Gson();
							String data = intent.getStringExtra("FINDPRODUCTLISTBYIDS_RESPONSE_MODEL");
							if (!TextUtils.isEmpty(data)) {
								CommPacket commPacket = gson.fromJson(data, CommPacket.class);
								if ("1".equals(commPacket.getIsSuccess())) {
									List<ProductBean> listProductBean = gson.fromJson(commPacket.getSvcCont(), new TypeToken<List<ProductBean>>() {
									}.getType());
									if (listProductBean != null && listProductBean.size() > 0) {
										// A MerchantBean is built from the first product's company
										// id and name so GoodsListActivityNew receives the same
										// kind of object as a list tap.
										CompanyBean cb = new MerchantBean();
										cb.setShopId(listProductBean.get(0).getCompanyId());
										cb.setName(listProductBean.get(0).getCompanyName());
										Intent i_goodlist = new Intent(getActivity(), GoodsListActivityNew.class);
										i_goodlist.putExtra("intent_obj", cb);
										i_goodlist.putExtra("productbean", listProductBean.get(0));
										getSherlockActivity().startActivity(i_goodlist);
									}
								}
							}
						}
					}
				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 切换广告显示下标
	 */
	private void whatOptionText()
	{
		// Moves the banner index forward by one and wraps it. For example, with three ads it goes
		// 0, 1, 2, then 3 becomes 0.
		if (showcount > 0)
		{
			whatTopAD.incrementAndGet();
			if (whatTopAD.get() > (showcount - 1))
			{
				// Subtracts the count instead of setting 0, so one step above the range wraps back
				// to 0.
				whatTopAD.getAndAdd(showcount * (-1));
			}
			try
			{
				// This sleep comes on top of the loop's own, so while ads are loaded each step
				// takes about four seconds.
				Thread.sleep(2000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
				// Restores the interrupt flag, so the banner loop's condition ends the thread.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Row adapter for the merchant list; mCompanyBeanList is the same object as listBeans, and
	 * each row is rebound on every getView call.
	 */
	public class SampleAdapter extends ArrayAdapter<MerchantBean>
	{
		List<MerchantBean> mCompanyBeanList;

		/**
		 * Empties the shared list as well as the adapter's own data.
		 */
		@Override
		public void clear()
		{
			if (mCompanyBeanList != null)
			{
				mCompanyBeanList.clear();
			}
			super.clear();
		}

		public SampleAdapter(Context context, int textViewResourceId,
				List<MerchantBean> mCompanyBeanList)
		{
			super(context, textViewResourceId, mCompanyBeanList);
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = textViewResourceId;
			this.mCompanyBeanList = mCompanyBeanList;
			this.context = context;
		}

		private LayoutInflater layoutInflater;
		private int mResourceId;
		private Context context;

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			// Rows are recycled, so every field below is set on each call to clear the values of
			// the last merchant.
			if (null == convertView)
			{
				convertView = layoutInflater.inflate(mResourceId, null);
			}

			View rView = (View) convertView.findViewById(R.id.root_layout);

			RelativeLayout ll_temp_view = (RelativeLayout) convertView
					.findViewById(R.id.ll_temp_view);
			TextView jindiangouwu = (TextView) convertView
					.findViewById(R.id.jindiangouwu);
			TextView tv_rest = (TextView) convertView.findViewById(R.id.tv_rest);

			TextView typeTextView = (TextView) convertView
					.findViewById(R.id.name);
			RatingBar ratingBar = (RatingBar) convertView
					.findViewById(R.id.pingfen);
			TextView qisong = (TextView) convertView.findViewById(R.id.qisong);
			TextView distance = (TextView) convertView.findViewById(R.id.distance);
			TextView endTime = (TextView) convertView
					.findViewById(R.id.end_time);
			TextView shopaddress = (TextView) convertView
					.findViewById(R.id.peisong);
			ImageView imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			ImageView method_icon_1 = (ImageView) convertView
					.findViewById(R.id.method_icon_1);
			TextView goods_num = (TextView) convertView
					.findViewById(R.id.goods_num);

			TextView shop_address = (TextView) convertView
					.findViewById(R.id.shop_address);

			 // A shipment value that is present and non-zero hides the method icon, while missing
			 // or zero shows it; the if_mp check further down can override this.
			 if(mCompanyBeanList.get(position).getShipment()!=null&&!TextUtils.isEmpty(mCompanyBeanList.get(position).getShipment())&&Double.valueOf(mCompanyBeanList.get(position).getShipment())!=0)
			 {
				 method_icon_1.setVisibility(View.GONE);
			 }else{
				 method_icon_1.setVisibility(View.VISIBLE); 
				 } 

			typeTextView.setText(mCompanyBeanList.get(position).getName());
			qisong.setText(MTool.doubleFormat(mCompanyBeanList.get(position)
					.getDeliveryFee())
					+ "元起送");
			// A missing shipping time is shown as 0 minutes.
			if (mCompanyBeanList.get(position).getShippingTime() == null)
			{
				endTime.setText("0" + "分钟送到");
			} else
			{
				endTime.setText((String.valueOf(mCompanyBeanList.get(position)
						.getShippingTime()) + "分钟送达"));
			}
			// The distance value from getJl is formatted by MTool before the units text is added.
			distance.setText("距离"+MTool.doubleFormat(String.valueOf(mCompanyBeanList.get(position).getJl()))
					+ "公里");
			// 厂家 地址改为 服务范围
			if (!TextUtils.isEmpty(mCompanyBeanList.get(position)
					.getServiceArea()))
			{
				shopaddress.setText(mCompanyBeanList.get(position)
						.getServiceArea());
			} else
			{
				shopaddress.setText("周边社区均可送达");
			}

			// Reset first so a recycled row does not keep the previous merchant's logo while the
			// new one loads.
			imageView1.setImageResource(R.drawable.no_image);
			// Any status other than "1" or "3" shows the row as closed: dimmed background, the
			// rest label shown and the shop-entry label hidden.
			if (!"1".equals(mCompanyBeanList.get(position).getStatus())
					&& !"3".equals(mCompanyBeanList.get(position).getStatus()))
			{
				rView.setBackgroundResource(R.drawable.item_btm);
				// Alpha 120 out of 255 dims the overlay to roughly half opacity.
				ll_temp_view.getBackground().setAlpha(120);
				jindiangouwu.setVisibility(View.GONE);
				tv_rest.setVisibility(View.VISIBLE);
			} else
			{
				rView.setBackgroundResource(R.drawable.selector_list_view_item_bg);

				ll_temp_view.setBackgroundResource(android.R.color.transparent);

				tv_rest.setVisibility(View.GONE);
			}
			// The logo is loaded only when the URL is non-empty and does not end in "null";
			// otherwise the default image stays.
			if (!TextUtils.isEmpty(getItem(position).getLogoImg())
					&& !getItem(position).getLogoImg().endsWith("null"))
			{
				ImageLoader.getInstance().displayImage(
						getItem(position).getLogoImg(), imageView1);
			} else
			{
				imageView1.setImageResource(R.drawable.no_image);
			}

			// if_mp "0" hides the method icon and "1" shows it, overriding the shipment check; any
			// other value keeps that earlier result.
			if ("0".equals(mCompanyBeanList.get(position).getIf_mp()))
			{
				method_icon_1
						.setImageResource(R.drawable.shop_select_method_dark_1);
				method_icon_1.setVisibility(View.GONE);
			} else if ("1".equals(mCompanyBeanList.get(position).getIf_mp()))
			{
				method_icon_1.setImageResource(R.drawable.shop_select_method_1);
				method_icon_1.setVisibility(View.VISIBLE);
			}

			goods_num.setText(getItem(position).getTotal() + "种商品");
			shop_address.setText(getItem(position).getAddress());

			if (getItem(position) != null && getItem(position).getScore() != null)
			{
				// The score is halved for the rating bar, for example a score of 9 gives 4.5
				// stars.
				float fl = (float) ((getItem(position).getScore()) / 2.0);
				ratingBar.setRating(fl);
			} else
			{
				ratingBar.setRating(0);
			}

			// Only rows with status "1" or "3" open the goods list; taps on closed rows do
			// nothing.
			rView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if ("1".equals(mCompanyBeanList.get(position).getStatus())
							|| "3".equals(mCompanyBeanList.get(position)
									.getStatus()))
					{
						Intent intent = new Intent(getSherlockActivity(),
								GoodsListActivityNew.class);
						intent.putExtra("intent_obj", getItem(position));
						startActivity(intent);
						getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,R.anim.translate_from_left_to_right_b);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Gallery adapter for the ad banner; each ad's click does one of three things depending on its
	 * jump type and product ids.
	 */
	public class NoticeAdapter extends ArrayAdapter<Ad>
	{

		@Override
		public void clear()
		{
			if (mCompanyBeanList != null)
			{
				mCompanyBeanList.clear();
			}
			super.clear();
		}

		public NoticeAdapter(Context context, int textViewResourceId,
				List<Ad> mCompanyBeanList)
		{
			super(context, textViewResourceId, mCompanyBeanList);
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = textViewResourceId;
			this.mCompanyBeanList = mCompanyBeanList;
			// Ads are cached in memory and show a stub image while loading.
			options = new DisplayImageOptions.Builder().cacheInMemory()
					.showStubImage(R.drawable.jiazai).build();
			this.context = context;
		}

		private LayoutInflater layoutInflater;
		private int mResourceId;
		List<Ad> mCompanyBeanList;
		DisplayImageOptions options;
		private Context context;

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			if (null == convertView)
			{
				convertView = layoutInflater.inflate(mResourceId, null);
			}
			ImageView iv_ad = (ImageView) convertView.findViewById(R.id.iv_ad);
			// The position is checked against the list size, and an ad without a path is left with
			// no image and no click handler.
			if (position < mCompanyBeanList.size())
			{
				final Ad cb = mCompanyBeanList.get(position);
				if (cb != null && !TextUtils.isEmpty(cb.getPath()))
				{
					ImageLoader.getInstance().displayImage(cb.getPath(), iv_ad,
							options);

					iv_ad.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Jump 0 opens the ad's page when it has a URL; jump 1 uses the ad's
							// product ids; other values do nothing.
							if (cb.getJump() == 0) {
								if (!TextUtils.isEmpty(cb.getUrl())) {
									Intent intent = new Intent(
											getSherlockActivity(),
											AboutADActivity.class);
									intent.putExtra(
											"intent_obj",
											(Serializable) getItem(position));
									startActivity(intent);
									getSherlockActivity()
											.overridePendingTransition(
													R.anim.translate_from_left_to_right_a,
													R.anim.translate_from_left_to_right_b);
								}
							} else if (cb.getJump().intValue() == 1) {

								if (cb.getProductId() != null) {
									// For example, "12,34" gives two ids and opens YCGoodActivity
									// with the ad, while "12" gives one id and first fetches that
									// product.
									String[] productIds = cb.getProductId().split(",");
									if (productIds.length > 1) {
										Intent intent = new Intent(getSherlockActivity(), YCGoodActivity.class);
										intent.putExtra("intent_obj_AD", cb);
										startActivity(intent);
										getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);

									} else if (productIds.length == 1) {
										// The goods screen opens later from the
										// FINDPRODUCTLISTBYIDS reply, and only if the fragment is
										// not paused by then.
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

	private void initPullRefreshScrollView()
	{
		mPullToRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.mPullToRefreshScrollView);

		mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		mPullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("请继续拉动。。。。");
		mPullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("数据正在加载。。。");
		mPullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松手后加载数据");

		// Only a pull from the end is enabled, and it serves as load-more for the inner list.
		mPullToRefreshScrollView.setMode(Mode.PULL_FROM_END);
		mPullToRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				Log.d(tag, ":::: onRefresh");

				// pageNo and listBeans are kept, so this asks for the page after the last one that
				// had rows, and new merchants are added below.
				if (Mode.PULL_FROM_END == refreshView.getCurrentMode())
				{
					getListMerchant(mOrderValue,mClassValue);
				}
			}
		});

		// Keeps the inner ScrollView that wraps the banner and the list.
		mScrollView = mPullToRefreshScrollView.getRefreshableView();


	}

	/**
	 * The parameter is not read; the measurement uses the mPullToRefreshListView field.
	 */
	private void changeListViewHeight(final PullToRefreshListView listView)
	{
		// Measures the list height on the main thread after the caller returns and sends the
		// result as msg.what. The list then takes its full height inside the outer
		// pull-to-refresh scroll view.
		listViewChangeHeightHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The measured height goes to listViewChangeHeightHandler, which applies
				// setLayoutParams on the looper that handler was created on.
				int height = new ListViewUtils()
						.setListViewHeightBasedOnChildren(mPullToRefreshListView);
				// The height travels as msg.what, the field the handler reads it from.
				listViewChangeHeightHandler.sendEmptyMessage(height);
			}
		});
	}
}
