/*
 * Home screen fragment that, on each resume, asks the server for product categories,
 * advertisements and recommended products and fills its views from the replies. Each request goes
 * through NotificationService.preProccess and, once that reports done, is sent with
 * requestServerData as JSON in a CommPacket. Replies come back later as broadcasts, which
 * MyReceiver turns into a category grid of at most eight cells, an auto-advancing ad carousel with
 * dot indicators, a list of single-image ads and a grid of recommended products. The
 * "ChooseWhichOne" preference, read once in onCreate, decides which activities the search,
 * category, ad and product clicks open. The isContinue flag gates every reply branch: it is false
 * from onPause until the end of onResume, so replies that arrive in that window are dropped.
 */
package com.minelin.cfb.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.ProductBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.dto.MerchantBean;
import cn.dorbebex.cy.bean.entity.Ad;
import cn.dorbebex.cy.bean.entity.AdListType;
import cn.dorbebex.cy.bean.entity.ProductCategoryBean;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.AboutADActivity;
import com.minelin.cfb.activity.BGoodsDetailsActivity;
import com.minelin.cfb.activity.GoodsListActivity;
import com.minelin.cfb.activity.GoodsListActivityNew;
import com.minelin.cfb.activity.GoodsSearchListActivity;
import com.minelin.cfb.activity.MainSlidingActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.activity.NewGoodsSearchListActivity;
import com.minelin.cfb.activity.YCGoodActivity;
import com.minelin.cfb.adapter.HomeGvAdapter;
import com.minelin.cfb.adapter.HomeLvAdapter;
import com.minelin.cfb.adapter.TextAdapter;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.widget.ClearEditText;
import com.minelin.cfb.widget.FixedGridView;
import com.minelin.cfb.widget.MyViewPager;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The OnShowMenu callback it implements, onShow, is empty, so registering as the pager's listener
 * has no visible effect here.
 */
public class HomeFragment extends SherlockFragment implements
		MyViewPager.OnShowMenu {
	public final static String tag = HomeFragment.class.getSimpleName();
	private View rootView = null;
	/**
	 * Cleared in onPause and set again at the end of onResume; each MyReceiver branch checks it
	 * before touching any view.
	 */
	private boolean isContinue = true;
	private MyViewPager mViewPager;
	private ImageView imageView; // 内容显示图片
	private RadioGroup groupPoint;
	private ListView lv;// 广告列表
	private GridView gridView;// 分类列表
	private FixedGridView gv;// 推荐商品列表
	private TextView t_tv_hot, ad_title;
	private RelativeLayout layout;
	private Button search_btn;
	RelativeLayout rl_ad;
	ImageView iv_cancel;
	private ClearEditText cet_edit;
	int showcount = 0;
	/**
	 * Backs the recommended-product grid: the same list object is passed to HomeGvAdapter, so grid
	 * positions index it directly. It is replaced only by a non-empty QueryMainDisplay reply.
	 */
	List<ProductBean> tempmodel = new ArrayList<ProductBean>();

	private HomeLvAdapter homeLvAdapter;
	private HomeGvAdapter homeGvAdapter;

	private List<View> mViews = new ArrayList<View>();
	private AutoPlayHandler autoPlayHandler = new AutoPlayHandler();
	/**
	 * Filled from the GetAdList reply; each AdListType entry is routed by its tag into one of the
	 * two lists below.
	 */
	List<AdListType> adlist_model = new ArrayList<AdListType>(); // 广告list
	/**
	 * FTT ads feed the carousel and FTF ads feed the list view. Both are swapped by reference on
	 * each reply, and the carousel adapter and click handlers read the field at call time.
	 */
	List<Ad> FTT_ads_model = new ArrayList<Ad>(), FTF_ads_model = new ArrayList<Ad>(); // FTT广告list
	private Gson gson;
	/**
	 * Number of carousel pages, used by AutoPlayHandler as the wrap-around modulus; while it is 0
	 * the handler only reschedules and never moves the pager. Being static, it is shared by every
	 * instance of this fragment.
	 */
	private static int size;
	MainSlidingActivity mActivity;
	TextAdapter adapter;
	public int arg = 0;
	Gallery gallery_sc;
	/**
	 * Holds "A" or "B" from preferences; each click handler branches on it, and any other value,
	 * including the default empty string, starts no activity.
	 */
	private String choose = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "onCreate...");
		setHasOptionsMenu(true);
		getSherlockActivity().setTitle("首页");
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(
				false);
		// The receiver is registered here and unregistered in onDestroy, so it outlives view
		// recreation between onCreateView calls.
		startReceiver();
		// Read only once, so a preference change has no effect until the fragment is created
		// again.
		String AorB = getActivity()
				.getSharedPreferences("sp", Context.MODE_PRIVATE)
				.getString("ChooseWhichOne", "");
		choose = AorB;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(tag, "onCreateView...");
		rootView = inflater.inflate(R.layout.fragment_tao, null);
		// The host must be a MainSlidingActivity; otherwise this cast throws. onResume and the
		// "more categories" cell use its radio0 and rg views.
		mActivity = (MainSlidingActivity) getActivity();
		// bindViews must run first because bindListeners attaches listeners to the views it looks
		// up.
		bindViews();
		bindListeners();
		return rootView;
	}

	private ScrollView scrollView1;// 轮播图和垂直布局的容器

	private void bindViews() {
		if (rootView != null) {
			scrollView1 = (ScrollView) rootView.findViewById(R.id.scrollView1);// 轮播图和垂直布局的容器
			layout = (RelativeLayout) rootView.findViewById(R.id.layout);
			mViewPager = (MyViewPager) rootView
					.findViewById(R.id.vp_myviewpager);
			imageView = (ImageView) rootView.findViewById(R.id.img);
			groupPoint = (RadioGroup) rootView.findViewById(R.id.groupPoint);
			iv_cancel = (ImageView) rootView.findViewById(R.id.iv_cancel);
			mViewPager.setOnShowMenuListerner(this);
			cet_edit = (ClearEditText) rootView.findViewById(R.id.cet_edit);
			search_btn = (Button) rootView.findViewById(R.id.search_btn);
			gridView = (GridView) rootView.findViewById(R.id.gv_8);
			ad_title = (TextView) rootView.findViewById(R.id.ad_title);

			lv = (ListView) rootView.findViewById(R.id.lv_listview);// 广告列表
			gv = (FixedGridView) rootView.findViewById(R.id.gv_gridview);// 推荐商品列表

			t_tv_hot = (TextView) rootView.findViewById(R.id.t_tv_hot);
			gson = new Gson();
			// ScrollView.requestChildFocus scrolls toward the given child, so the carousel at the
			// top starts in view.
			scrollView1.requestChildFocus(mViewPager, null);
		}
	}

	private void bindListeners() {
		// The trimmed query must be non-empty, or a toast asks for input. Mode "B" opens
		// NewGoodsSearchListActivity and "A" opens GoodsSearchListActivity, each with the text as
		// "keyword".
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cet_edit_str = cet_edit.getText().toString().trim();
				if (cet_edit_str != null && ("").equals(cet_edit_str) == false) {
					if (choose.equals("B")) {
						Intent intent = new Intent(getSherlockActivity(),
								NewGoodsSearchListActivity.class);
						intent.putExtra("keyword", cet_edit_str);
						startActivity(intent);
					} else if (choose.equals("A")) {
						Intent intent = new Intent(getSherlockActivity(),
								GoodsSearchListActivity.class);
						intent.putExtra("keyword", cet_edit_str);
						startActivity(intent);
					}
					// Runs for any mode, right after startActivity, so the slide animation applies
					// to the activity just started.
					getSherlockActivity().overridePendingTransition(
							R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
				} else {
					Toast.makeText(getActivity(), "请填写搜索内容",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Single-image ad taps route on getJump(). 0 opens AboutADActivity only when the ad has a
		// URL. 1 splits productId on commas: "12,34" gives two ids and opens YCGoodActivity with
		// the whole ad, while "12" gives one id and starts findProductListByIds, whose reply opens
		// the shop. Other jump values do nothing.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (FTF_ads_model.get(position).getJump() == 0) {
					if (TextUtils.isEmpty(FTF_ads_model.get(position).getUrl()) == false) {
						Intent intent = new Intent(getSherlockActivity(),
								AboutADActivity.class);
						intent.putExtra("intent_obj", FTF_ads_model.get(position));
						startActivity(intent);
						getSherlockActivity().overridePendingTransition(
								R.anim.translate_from_left_to_right_a,
								R.anim.translate_from_left_to_right_b);
					}
				} else if (FTF_ads_model.get(position).getJump() == 1) {
					// String.split on an empty productId returns one empty string, so that case
					// takes the single-id branch.
					String[] productIds = FTF_ads_model.get(position)
							.getProductId().split(",");
					if (productIds.length > 1) {
						Intent intent = new Intent(getSherlockActivity(),
								YCGoodActivity.class);
						intent.putExtra("intent_obj_AD",
								FTF_ads_model.get(position));
						startActivity(intent);
						getSherlockActivity().overridePendingTransition(
								R.anim.translate_from_left_to_right_a,
								R.anim.translate_from_left_to_right_b);
					} else if (productIds.length == 1) {
						findProductListByIds(productIds);
					}
				}

			}

		});

		// Opens the tapped recommended product. Mode "B" sends the product and a MerchantBean to
		// BGoodsDetailsActivity. Mode "A" sends a CompanyBean and the product to
		// GoodsListActivity.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (tempmodel != null && tempmodel.get(position) != null) {
					if (choose.equals("B")) {
						MerchantBean cb = new MerchantBean();
						cb.setShopId(tempmodel.get(position).getCompanyId());
						cb.setName(tempmodel.get(position).getCompanyName());
						// The shop bean's announcement text is built from the product's company
						// name and mobile.
						cb.setAnnouncement("店铺地址:"
								+ tempmodel.get(position).getCompanyName()
								+ "  联系方式："
								+ tempmodel.get(position).getMobile());
						Intent i_goodlist = new Intent(getActivity(),
								BGoodsDetailsActivity.class);
						i_goodlist.putExtra("intent_obj_GoodsDetails",
								tempmodel.get(position));
						i_goodlist.putExtra("intent_company", cb);
						getSherlockActivity().startActivity(i_goodlist);
					} else if (choose.equals("A")) {

						CompanyBean cb = new CompanyBean();
						cb.setShopId(tempmodel.get(position).getCompanyId());
						cb.setName(tempmodel.get(position).getCompanyName());
						cb.setAnnouncement("店铺地址:"
								+ tempmodel.get(position).getCompanyName()
								+ "  联系方式："
								+ tempmodel.get(position).getMobile());
						Intent i_goodlist = new Intent(getActivity(),
								GoodsListActivity.class);
						i_goodlist.putExtra("intent_obj", cb);
						i_goodlist.putExtra("productbean",
								tempmodel.get(position));
						getSherlockActivity().startActivity(i_goodlist);
					}
				}
			}

		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			default:
				break;
			}
		}
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		isContinue = false;
		// Uses rootView's window token, so it depends on onCreateView having run.
		MTool.closeKeyboard(getSherlockActivity(), rootView.getWindowToken());
		super.onPause();
	}

	/**
	 * Pairs with startReceiver in onCreate.
	 */
	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * 获取首页轮播广告和单图广告
	 */
	private void GetAdListAsync() {

		// Failures are ignored for this request. On success it asks "GetAdList" for the tags FTT
		// and FTF, and the reply arrives as GETADLIST_BACK_ACTION.
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessFailed(int failType) {

			}

			@Override
			public void preProccessDone() {
				CommPacket commPacket = new CommPacket();
				List<String> str1 = new ArrayList<String>();// FTF,FTT
				str1.add("FTT");
				str1.add("FTF");
				// svcCont carries the tag list as a JSON array string, serialized separately from
				// the outer packet.
				commPacket.setSvcCont(gson.toJson(str1));
				NotificationService
						.getmXMPPManager()
						.requestServerData(gson.toJson(commPacket), "GetAdList");
			}
		};
		// All four requests in this class set requestType to 0 before calling preProccess.
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(),
				mPreProccessListener);
	}

	/**
	 * 首页推荐
	 */
	private void getHomeProductList(final String productid) {
		// productid is not read; the request always sends svcCont "1" to "QueryMainDisplay".
		// Failure code 101 shows a network toast and 102 a login toast; other codes are silent.
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessFailed(int failType) {

				switch (failType) {

				case 101:
					Toast.makeText(getActivity(), R.string.network_conn_failed,
							Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getActivity(), R.string.xmpp_login_failed,
							Toast.LENGTH_SHORT).show();

					break;
				}

			}

			@Override
			public void preProccessDone() {
				CommPacket commPacket = new CommPacket();
				commPacket.setSvcCont("1");
				gson = new Gson();
				NotificationService.getmXMPPManager().requestServerData(
						gson.toJson(commPacket), "QueryMainDisplay");
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	/**
	 * 获取所有分类
	 */
	private void GetAllCategory() {

		// Sends an empty CommPacket to "SelectSeconedCatetroySimpleYh". The reply arrives as the
		// matching BACK_ACTION broadcast, and failures are ignored.
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessFailed(int failType) {

			}

			@Override
			public void preProccessDone() {
				CommPacket aCommPacket = new CommPacket();
				Gson gson = new Gson();
				NotificationService.getmXMPPManager().requestServerData(
						gson.toJson(aCommPacket), "SelectSeconedCatetroySimpleYh");
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(),
				mPreProccessListener);
	}

	/**
	 * 根据产品id找商铺
	 * 
	 * @param productIds
	 */
	private void findProductListByIds(final String[] productIds) {

		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessFailed(int failType) {
				// Any exception thrown while showing the toast is caught and printed, so a failure
				// report never propagates.
				try {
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
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void preProccessDone() {
				CommPacket commPacket = new CommPacket();
				List<String> list = new ArrayList<String>();
				// The ids are copied into a list so that they serialize as a JSON array inside
				// svcCont.
				for (int i = 0; i < productIds.length; i++) {
					list.add(productIds[i]);
				}
				commPacket.setSvcCont(gson.toJson(list));
				NotificationService.getmXMPPManager().requestServerData(
						gson.toJson(commPacket), "FindProductListByIds");

			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(),
				mPreProccessListener);
	}

	/**
	 * 接受订阅消息
	 * 
	 */
	private MyReceiver receiver = null;

	/**
	 * Registers with the host activity for the four reply actions. The null check means repeated
	 * calls register one receiver at most; a registration exception is printed, not thrown.
	 */
	protected void startReceiver() {
		if (receiver == null) {
			try {
				IntentFilter localIntentFilter = new IntentFilter();
				localIntentFilter
						.addAction("com.minelin.cfb.SelectSeconedCatetroySimpleYh_BACK_ACTION");
				localIntentFilter.addAction("com.minelin.cfb.GETADLIST_BACK_ACTION");
				localIntentFilter
						.addAction("com.minelin.cfb.QUERYMAINDISPLAY_BACK_ACTION");
				localIntentFilter
						.addAction("com.minelin.cfb.FINDPRODUCTLISTBYIDS_BACK_ACTION");
				receiver = new MyReceiver();
				getSherlockActivity().registerReceiver(receiver, localIntentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An exception from unregistering is printed rather than thrown.
	 */
	protected void stopReceiver() {
		if (receiver != null) {
			try {
				getSherlockActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each broadcast action has its own branch. A branch acts only when isContinue is true,
	 * ResultCode is "1" and the decoded packet's isSuccess is "1". Any exception, such as a
	 * malformed JSON payload, is caught at the end and leaves the views unchanged.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces the shared gson field on every broadcast; the request listeners use
			// whichever instance is current.
			gson = new Gson();
			try {
				/**
				 * 获取分类列表
				 */
				if (intent.getAction().equals(
						"com.minelin.cfb.SelectSeconedCatetroySimpleYh_BACK_ACTION")) {
					if (isContinue) {
						String code = intent.getStringExtra("ResultCode");
						// Called on the extra itself, so a broadcast with no ResultCode throws
						// here and is swallowed by the outer catch.
						if (code.equals("1")) {
							String responseString = intent
									.getStringExtra("SELECTSECONEDCATETROYSIMPLEYH_RESPONSE_MODEL");// 获取响应模型
							CommPacket commPacket = gson.fromJson(responseString,
									CommPacket.class);
							if ("1".equals(commPacket.getIsSuccess())) {
								List<ProductCategoryBean> model = gson.fromJson(
										commPacket.getSvcCont(),
										new TypeToken<List<ProductCategoryBean>>() {
										}.getType());
								if (model != null && model.size() > 0) {
									List<ProductCategoryBean> allcategory = new ArrayList<ProductCategoryBean>();
									for (int i = 0; i < model.size(); i++) {
										allcategory.add(model.get(i));
									}
									final List<ProductCategoryBean> allcategory1 = new ArrayList<ProductCategoryBean>();
									// With more than six categories, the first seven are kept and
									// a synthetic "更多分类" cell is appended at index 7. For example,
									// ten categories give eight cells; six give six cells and no
									// extra.
									if (allcategory.size() > 6) {
										for (int j = 0; j < 7; j++) {
											allcategory1.add(allcategory.get(j));
										}
										ProductCategoryBean pro = new ProductCategoryBean();
										pro.setTypeName("更多分类");
										allcategory1.add(pro);
									} else {
										allcategory1.addAll(allcategory);
									}
									adapter = new TextAdapter(getSherlockActivity(),
											allcategory1);
									gridView.setAdapter(adapter);
									gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
											// Index 7 exists only when the synthetic cell was
											// added, so it always means "more". That tap hides the
											// host's rg view and swaps in a SortFragment.
											if (7 == position) {
												mActivity.rg
														.setVisibility(View.GONE);
												switchFragment(new SortFragment());
											} else {
												// Any other cell opens the mode's search list with
												// the category's classId as "sort_id"; allcategory1
												// is final so this listener can read it.
												if (choose.equals("B")) {
													Intent intent = new Intent();
													intent.setClass(
															getSherlockActivity(),
															NewGoodsSearchListActivity.class);
													intent.putExtra("sort_id",
															allcategory1
																	.get(position)
																	.getClassId());
													startActivity(intent);
												} else if (choose.equals("A")) {
													Intent intent = new Intent();
													intent.setClass(
															getSherlockActivity(),
															GoodsSearchListActivity.class);
													intent.putExtra("sort_id",
															allcategory1
																	.get(position)
																	.getClassId());
													startActivity(intent);
												}

											}
										}
									});
								}
							}
						}
					}
				}
				/**
				 * 获取首页广告列表
				 */
				if ("com.minelin.cfb.GETADLIST_BACK_ACTION".equals(intent.getAction())) {
					// Ad reply: both ad lists are refreshed, then the carousel and the
					// single-image list are rebuilt.
					if (isContinue) {
						String code = intent.getStringExtra("ResultCode");
						if ("1".equals(code)) {
							// A String extra is Serializable, so this check only tests that the
							// response extra is present.
							if (intent.getSerializableExtra("GETADLIST_RESPONSE_MODEL") != null) {
								String responseString = intent
										.getStringExtra("GETADLIST_RESPONSE_MODEL");// 获取响应模型
								CommPacket commPacket = gson.fromJson(responseString,
										CommPacket.class);
								if ("1".equals(commPacket.getIsSuccess())) {
									// 转化广告实体
									Type type = new TypeToken<List<AdListType>>() {
									}.getType();
									adlist_model = gson.fromJson(
											commPacket.getSvcCont(), type);
									if (adlist_model != null
											&& adlist_model.size() > 0) {
										// When several entries share a tag, the last one wins. An
										// entry with a null tag throws here and ends the branch
										// through the outer catch.
										for (AdListType model : adlist_model) {
											if (model.getAdTag().equals("FTT")) {
												FTT_ads_model = model.getAds();
											} else if (model.getAdTag().equals("FTF")) {
												FTF_ads_model = model.getAds();
											}
										}
										// 广告轮播
										if (FTT_ads_model != null
												&& FTT_ads_model.size() > 0) {
											// A fresh adapter and listener are set on each reply,
											// so the pager rereads FTT_ads_model.
											mViewPager.setAdapter(new mPics0Adapter());
											mViewPager.setOnPageChangeListener(new mPics0ChangeListener());
											// size must be set before autoPlay, because the
											// handler's wrap-around reads it. With three ads, page
											// 2 advances to (2+1)%3 = 0.
											size = FTT_ads_model.size();
											addPointView(size);
											autoPlay();
										} else {
											// With no FTT ads, the whole carousel container is
											// hidden.
											layout.setVisibility(View.GONE);
										}
										// 首页单图广告
										if (FTF_ads_model != null
												&& FTF_ads_model.size() > 0) {
												homeLvAdapter = new HomeLvAdapter(
														getActivity(), FTF_ads_model);
												lv.setAdapter(homeLvAdapter);
												MTool.setListViewHeightBasedOnChildren(lv);
										}

									} else {
										if ("SERVER_RESPONSE_ERROR".equals(code)) {
											Toast.makeText(
													getActivity(),
													getString(R.string.server_response_code_error),
													Toast.LENGTH_SHORT).show();
										}
									}

								}
							}
						}
					}
				}
				/**
				 * 获取首页推荐
				 */
				if ("com.minelin.cfb.QUERYMAINDISPLAY_BACK_ACTION".equals(intent
						.getAction())) {
					if (isContinue) {
						String code = intent.getStringExtra("ResultCode");
						if ("1".equals(code)) {
							if (intent.getSerializableExtra("QUERYMAINDISPLAY_RESPONSE_MODEL") != null) {
								String responseString = intent
										.getStringExtra("QUERYMAINDISPLAY_RESPONSE_MODEL");// 获取响应模型
								CommPacket commPacket = gson.fromJson(responseString,
										CommPacket.class);
								if ("1".equals(commPacket.getIsSuccess())) {
									// 转化推荐商品实体
									List<ProductBean> model = gson.fromJson(
											commPacket.getSvcCont(),
											new TypeToken<List<ProductBean>>() {
											}.getType());
									// A non-empty list replaces tempmodel and the grid together,
									// keeping click positions aligned with what is shown.
									if (model != null && model.size() > 0) {
										tempmodel = model;
										homeGvAdapter = new HomeGvAdapter(
												getActivity(), model);
										gv.setAdapter(homeGvAdapter);
									} else {
										// An empty list hides the grid and its heading, while
										// tempmodel keeps its earlier contents.
										gv.setVisibility(View.GONE);
										t_tv_hot.setVisibility(View.GONE);
									}
								}
							}
						}
					}
				}

				/**
				 * 根据产品id获取产品信息，跳转到商铺
				 */
				if ("com.minelin.cfb.FINDPRODUCTLISTBYIDS_BACK_ACTION".equals(intent
						.getAction())) {
					if (isContinue) {
						// Product-lookup reply: only the first product is used, and its company
						// becomes the shop to open.
						showcount = 0;
						String code = intent.getStringExtra("ResultCode");
						if ("1".equals(code)) {
							// This local Gson shadows the field for the rest of this branch.
							Gson gson = new Gson();
							String data = intent
									.getStringExtra("FINDPRODUCTLISTBYIDS_RESPONSE_MODEL");
							if (!TextUtils.isEmpty(data)) {
								CommPacket commPacket = gson.fromJson(data,
										CommPacket.class);
								if ("1".equals(commPacket.getIsSuccess())) {
									List<ProductBean> listProductBean = gson
											.fromJson(commPacket.getSvcCont(),
													new TypeToken<List<ProductBean>>() {
													}.getType());
									if (listProductBean != null
											&& listProductBean.size() > 0) {
										// Mode "B" opens GoodsListActivityNew and "A" opens
										// GoodsListActivity, each with the MerchantBean and the
										// first product.
										MerchantBean cb = new MerchantBean();
										cb.setShopId(listProductBean.get(0)
												.getCompanyId());
										cb.setName(listProductBean.get(0)
												.getCompanyName());

										if (choose.equals("B")) {
											Intent i_goodlist = new Intent(
													getActivity(),
													GoodsListActivityNew.class);
											i_goodlist.putExtra("intent_obj", cb);
											i_goodlist.putExtra("productbean",
													listProductBean.get(0));
											getSherlockActivity().startActivity(
													i_goodlist);
										} else if (choose.equals("A")) {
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
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Drives the carousel on the looper of the thread that constructs the fragment. What 1
	 * advances one page and schedules itself again after 3000 ms. What 2 restarts the countdown.
	 * What 3 cancels both pending kinds.
	 */
	class AutoPlayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Pending restart requests are dropped first, so an advance always follows a full
			// quiet delay.
			case 1:
				removeMessages(2);
				if (size != 0) {
					mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1)
							% size);
				}
				// The loop keeps itself alive by rescheduling, including when size is 0.
				this.sendEmptyMessageDelayed(1, 3000);
				break;
			// Sent on every scroll and page event, so each user swipe moves the next automatic
			// advance to 3000 ms after the last event.
			case 2:
				removeMessages(1);
				autoPlay();
				break;
			// Sent from onStop; onResume starts the loop again through autoPlay.
			case 3:
				if (this.hasMessages(2)) {
					this.removeMessages(2);
				}
				if (this.hasMessages(1)) {
					this.removeMessages(1);
				}
				break;
			}
		}
	}

	// ViewPage适配器
	private class mPics0Adapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The count follows the current FTT list, which is replaced only when a reply has at
			// least one FTT ad.
			return FTT_ads_model.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((MyViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, final int position) {

			// Pages cache images in memory and show the jiazai drawable until the image loads; an
			// ad with a null path keeps that stub.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory().showStubImage(R.drawable.jiazai)
					.build();
			View convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.avdert_item1, null);
			ImageView iv = (ImageView) convertView.findViewById(R.id.image);
			if (FTT_ads_model.get(position).getPath() != null)
				ImageLoader.getInstance().displayImage(
						FTT_ads_model.get(position).getPath(), iv, options);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same routing as the single-image list, except that jump 2 is handled exactly
					// like jump 1. position is captured per page, and the list is read again at
					// tap time.
					if (FTT_ads_model.get(position).getJump() == 0) {
						if (TextUtils.isEmpty(FTT_ads_model.get(position)
								.getUrl()) == false) {
							Intent intent = new Intent(getSherlockActivity(),
									AboutADActivity.class);
							intent.putExtra("intent_obj",
									FTT_ads_model.get(position));
							startActivity(intent);
							getSherlockActivity().overridePendingTransition(
									R.anim.translate_from_left_to_right_a,
									R.anim.translate_from_left_to_right_b);
						}
					} else if (FTT_ads_model.get(position).getJump() == 1) {
						String[] productIds = FTT_ads_model.get(position)
								.getProductId().split(",");
						if (productIds.length > 1) {
							Intent intent = new Intent(getSherlockActivity(),
									YCGoodActivity.class);
							intent.putExtra("intent_obj_AD",
									FTT_ads_model.get(position));
							startActivity(intent);
							getSherlockActivity().overridePendingTransition(
									R.anim.translate_from_left_to_right_a,
									R.anim.translate_from_left_to_right_b);
						} else if (productIds.length == 1) {
							findProductListByIds(productIds);
						}
					} else if (FTT_ads_model.get(position).getJump() == 2) {
						String[] productIds = FTT_ads_model.get(position)
								.getProductId().split(",");
						if (productIds.length > 1) {
							Intent intent = new Intent(getSherlockActivity(),
									YCGoodActivity.class);
							intent.putExtra("intent_obj_AD",
									FTT_ads_model.get(position));
							startActivity(intent);
							getSherlockActivity().overridePendingTransition(
									R.anim.translate_from_left_to_right_a,
									R.anim.translate_from_left_to_right_b);
						} else if (productIds.length == 1) {
							findProductListByIds(productIds);
						}
					}
				}
			});
			((MyViewPager) container).addView(convertView);
			// The page view itself is the key object, which is why isViewFromObject compares by
			// identity.
			return convertView;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null persists no pager state, so pages are rebuilt from the ad list.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Rebuilds one unclickable 16dp dot per carousel page with a 5dp left margin, then checks the
	 * first. The only caller passes the FTT count after checking it is positive; with count 0,
	 * getChildAt(0) would return null.
	 */
	private void addPointView(int count) {
		groupPoint.removeAllViews();
		if (count > 0) {
			RadioButton radBtn;
			for (int i = 0; i < count; i++) {
				radBtn = new RadioButton(getActivity());
				radBtn.setClickable(false);
				int scale = MTool.convertDipOrPx(getActivity(), 16);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
						scale, scale);
				radBtn.setButtonDrawable(R.drawable.page_control_sel);

				int pading = MTool.convertDipOrPx(getActivity(), 5);
				params.setMargins(pading, 0, 0, 0);
				groupPoint.addView(radBtn, params);
			}
		}
		// RadioGroup keeps a single RadioButton checked, so checking one dot unchecks the rest.
		View v = groupPoint.getChildAt(0);
		((RadioButton) v).setChecked(true);
	}

	private class mPics0ChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			oldPosition = position;
			// The modulus maps the page index onto the current ad count, so the index never
			// exceeds the dot children.
			View v = groupPoint.getChildAt(position % FTT_ads_model.size());
			if (v instanceof RadioButton) {
				((RadioButton) v).setChecked(true);
			}
			// Any manual or automatic page change restarts the auto-advance countdown.
			autoPlayHandler.sendEmptyMessage(2);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			autoPlayHandler.sendEmptyMessage(2);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			autoPlayHandler.sendEmptyMessage(2);

		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.i(tag, "onResume");
		// The top-bar radio0 label shows the logged-in company's simname, or else its name cut to
		// four characters, so "ABCDEFG" becomes "ABCD". With a login result but no company bean,
		// it shows empty text.
		if (MyApplication.getInstance().isLoginSuccess()
				&& MyApplication.getInstance().getCacheBean().getLoginResult() != null) {
			mActivity.radio0.setVisibility(View.VISIBLE);
			String str = "";
			if (MyApplication.getInstance().getCacheBean().getLoginResult()
					.getCompanybean() != null
					&& MyApplication.getInstance().getCacheBean()
							.getLoginResult().getCompanybean().getSimname() != null
					&& TextUtils.isEmpty(MyApplication.getInstance()
							.getCacheBean().getLoginResult().getCompanybean()
							.getSimname()) == false) {
				str = MyApplication.getInstance().getCacheBean()
						.getLoginResult().getCompanybean().getSimname();
			} else if (MyApplication.getInstance().getCacheBean()
					.getLoginResult().getCompanybean() != null
					&& MyApplication.getInstance().getCacheBean()
							.getLoginResult().getCompanybean().getName() != null) {
				str = MyApplication.getInstance().getCacheBean()
						.getLoginResult().getCompanybean().getName();
				if (str.length() > 4) {
					str = str.substring(0, 4);
				}
			}
			mActivity.radio0.setText(str);
		} else if (MyApplication.getInstance().isBangdingSuccess()) {
			mActivity.radio0.setVisibility(View.VISIBLE);
			String str = "";
			if (MyApplication.getInstance().getCacheBean() != null
					&& MyApplication.getInstance().getCacheBean()
							.getSweepResult() != null
					&& MyApplication.getInstance().getCacheBean()
							.getSweepResult().getCompanyBean() != null) {

				if (MyApplication.getInstance().getCacheBean()
						.getSweepResult().getCompanyBean().getSimname() != null
						&& TextUtils.isEmpty(MyApplication.getInstance()
								.getCacheBean().getSweepResult()
								.getCompanyBean().getSimname()) == false) {
					str = MyApplication.getInstance().getCacheBean()
							.getSweepResult().getCompanyBean().getSimname();
				} else {
					str = MyApplication.getInstance().getCacheBean()
							.getSweepResult().getCompanyBean().getName();
					if (str.length() > 4) {
						str = str.substring(0, 4);
					}
				}
			}
			mActivity.radio0.setText(str);
		} else {
			// When neither state holds, the label is hidden.
			mActivity.radio0.setVisibility(View.GONE);
		}
		// All three data requests are sent again on every resume, so each return to this screen
		// reloads categories, ads and recommendations.
		GetAllCategory();
		GetAdListAsync();
		getHomeProductList("");
		autoPlay();
		// Set only after the requests are sent. Broadcasts are delivered on the main thread, so
		// replies are handled only after onResume returns.
		isContinue = true;
		super.onResume();
	}

	@Override
	public void onStop() {

		super.onStop();
		// Stops the carousel loop while the fragment is not visible.
		autoPlayHandler.sendEmptyMessage(3);
	}

	/**
	 * Starts the first advance 3000 ms from now through message 1.
	 */
	private void autoPlay() {
		Message message = autoPlayHandler.obtainMessage(1);
		autoPlayHandler.sendMessageDelayed(message, 3000);
	}

	@Override
	public void onShow(boolean isMenu) {
	}

	/**
	 * 切换主div中的fragment
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment) {
		// The fragment may be detached when the category tap arrives; in that case nothing is
		// switched.
		if (getActivity() == null) {
			return;
		}
		// Only the sliding host can swap content; this local variable shadows the field of the
		// same name.
		if (getActivity() instanceof MainSlidingActivity) {
			MainSlidingActivity mActivity = (MainSlidingActivity) getActivity();
			mActivity.switchContent(fragment);
		}
	}
}
