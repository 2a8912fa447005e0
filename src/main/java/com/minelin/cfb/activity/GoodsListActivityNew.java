/*
 * Shows one shop's products in a paged pull-to-refresh list, with search, a category popup, a
 * rotating ad banner and an add-to-cart dialog. Each server call goes through
 * NotificationService.preProccess, which calls back preProccessDone to send an XMPP request.
 * Replies come back as broadcasts to MyReceiver, which parses the CommPacket JSON with Gson and
 * updates shared state: mProductBeanList, pageNo, mCompanyBean and showcount. isContinue, true
 * only between start/resume and pause, gates most reply handling and the ad rotation thread. The
 * receiver must be registered before the first requests, which onCreate does.
 */
package com.minelin.cfb.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.ProductBean;
import cn.com.honor.cy.bean.ReqRroductBean;
import cn.com.honor.cy.bean.ShopBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.dto.ClassificationDto;
import cn.dorbebex.cy.bean.dto.MerchantBean;
import cn.dorbebex.cy.bean.dto.ReqClassiDto;
import cn.dorbebex.cy.bean.dto.ShopDto;
import cn.dorbebex.cy.bean.entity.Ad;
import cn.dorbebex.cy.bean.entity.AdList;
import cn.dorbebex.cy.bean.entity.AdPosition;
import cn.dorbebex.cy.bean.entity.ShoppingCartParam;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minelin.cfb.R;
import com.minelin.cfb.adapter.NewPopItemAdapter2;
import com.minelin.cfb.callback.CountChangedListener;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.widget.AlwaysMarqueeTextView;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The activity registers itself as its own CountChangedListener in onCreate, so onCountPlus can
 * update the running cart total shown in the bottom bar.
 */
public class GoodsListActivityNew extends BaseFlingRightActivity implements
		CountChangedListener {
	/*
	 * 1、列表显示商家所有商品
	 * 2、采用PopupWindow形式展示分类，选中某个分类显示该分类下商品
	 */
	AlwaysMarqueeTextView shop_desc;
	private TextView cartIconTextView;
	private View mView;

	private SampleAdapter adapter = null;
	public static final String tag = GoodsListActivity.class.getSimpleName();
	private ProgressDialog mDialog;
	/**
	 * Backing list for SampleAdapter, which holds this same instance. Clearing or appending here
	 * and then calling notifyDataSetChanged is how the list view refreshes. Created in onCreate
	 * after initPullRefreshListView.
	 */
	private LinkedList<ProductBean> mProductBeanList = null;
	private PopupWindow mPopWindow = null;
	private RadioButton radioButton1 = null; // 分类
	private RadioButton radioButton2 = null; // 店家描述
	private TextView submitTextView = null; // 店家送货费用
	CountChangedListener countChangedListener = null;
	MerchantBean mCompanyBean;
	/**
	 * Product passed in through the "productbean" extra. When set, each page reply moves it, or
	 * the server's copy with the same productId, to the head of the list.
	 */
	ProductBean finalPB = null;
	ImageView iv_cancel2;
	private View loadingView = null;
	private View bottomView = null;
	public static final String ALL_PRODUCTS = "所有商品";
	ImageLoader specitalImageLoader = null;
	DisplayImageOptions options = null;
	private String intentTag = null;
	/**
	 * Set true in onStart and onResume and false in onPause. While false, product-list, ad, cart
	 * and lookup replies are ignored and the ad thread stops posting.
	 */
	private boolean isContinue = true;
	/**
	 * Loop condition of the ad rotation thread started in bindListeners. It is volatile so that
	 * thread sees the write made in onDestroy; the thread exits after its current sleep.
	 */
	private volatile boolean adThreadRunning = true;
	private View popLoadingView;
	ReqRroductBean mReqRroductBean;
	MerchantBean aCompanyBean;
	private ShopDto shopDto;
	boolean flag;
	private String classId = null;
	private String keyword = null;
	/**
	 * Page index sent with each product request. It is reset to 0 on refresh, search or category
	 * change and incremented after each non-empty page is appended. For example, after two
	 * non-empty pages it is 2, so an empty third reply shows the end-of-list toast rather than the
	 * no-products one.
	 */
	private int pageNo = 0;
	private int pageSize = 20;
	private TextView tv_org_price;
	private Gson gson = new Gson();
	RelativeLayout rl_ad2;
	private Gallery gallery_sc2;
	/**
	 * Number of ads in the banner gallery. While it is 0, whatOptionText does not advance and
	 * viewTopADHandler does not move the gallery.
	 */
	int showcount = 0;
	private NewPopItemAdapter2 popItemAdapter = null;
	private LayoutInflater inflater;
	private ViewGroup anim_mask_layout;// 动画层
	private ImageView iv;
	private Animation animationBottom = null;
	private PullToRefreshListView mPullToRefreshListView = null;

	@SuppressLint("HandlerLeak")
	private Handler listViewChangeHeightHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ViewGroup.LayoutParams params = mPullToRefreshListView
					.getLayoutParams();
			params.height = msg.what;
			mPullToRefreshListView.setLayoutParams(params);
			super.handleMessage(msg);
		}
	};
	private MyReceiver receiver = null;

	/**
	 * Handles every XMPP reply this screen asks for, with one block per action string. It is
	 * registered without a scheduler Handler, so it runs on the main thread and can touch views
	 * directly. One outer try catches a malformed reply in any block, logs it and skips the rest
	 * of that delivery.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			try {
				if ("com.minelin.cfb.GET_PRODUCT_LIST_SPECIFICATION_BACK_ACTION"
						.equals(intent.getAction())) {
					if (isContinue) {
						loadingView.setVisibility(View.GONE);
						// Ends the pull spinner for every product reply, whatever its outcome, so
						// the list can be pulled again.
						mPullToRefreshListView.onRefreshComplete();
						String code = intent.getStringExtra("ResultCode");
						gson = new Gson();
						if ("1".equals(code)) {

							// The extra is tested with getSerializableExtra but read with
							// getStringExtra; a String extra satisfies both.
							if (intent
									.getSerializableExtra("GET_PRODUCT_LIST_SPECIFICATION_RESPONSE_MODEL") != null) {
								// 请求完成
								
								CommPacket aCommPacket = gson
										.fromJson(
												intent.getStringExtra("GET_PRODUCT_LIST_SPECIFICATION_RESPONSE_MODEL"),
												CommPacket.class);
								// A getIsSuccess of "1" is the server-side success flag, separate
								// from the transport-level ResultCode checked above.
								if ("1".equals(aCommPacket.getIsSuccess())) {

									List<ProductBean> model = gson
											.fromJson(
													aCommPacket.getSvcCont(),
													new TypeToken<List<ProductBean>>() {
													}.getType());

									// An empty or missing page falls to the toast branch and
									// leaves pageNo unchanged, so the next pull-up asks for the
									// same page again.
									if (model != null && model.size() > 0) {

										if (mProductBeanList != null) {

											// Pins finalPB to the top. The old copy is removed;
											// the page is scanned from the end so removals don't
											// shift indexes not yet visited; any match by
											// productId replaces finalPB and is dropped from the
											// page. Example: empty list, page [A,P,B], finalPB
											// with P's id gives the list [P,A,B].
											if (finalPB != null) {
												// contains and remove rely on ProductBean.equals,
												// while the page scan matches by productId.
												if (mProductBeanList
														.contains(finalPB)) {
													mProductBeanList
															.remove(finalPB);
												}
												for (int i = model.size() - 1; i >= 0; i--) {
													ProductBean p = model
															.get(i);
													if (p != null
															&& p.getProductId()
																	.equals(finalPB
																			.getProductId())) {
														finalPB = p;
														model.remove(i);
													}
												}
												mProductBeanList
														.addFirst(finalPB);
											}

											// The adapter already wraps this same list, so
											// notifying is enough. The adapter is only built on
											// the first non-empty page.
											mProductBeanList.addAll(model);
											if (adapter != null) {
												adapter.notifyDataSetChanged();
											} else {
												bindAdapterData(mProductBeanList);
											}
											pageNo++;

										} else {

											if (finalPB != null) {			
												if (mProductBeanList != null
														&& mProductBeanList
																.contains(finalPB)) {
													mProductBeanList
															.remove(finalPB);
												}
												for (int i = model.size() - 1; i >= 0; i--) {
													ProductBean p = model
															.get(i);
													if (p != null
															&& p.getProductId()
																	.equals(finalPB
																			.getProductId())) {
														finalPB = p;
														model.remove(i);
													}
												}
												mProductBeanList
														.addFirst(finalPB);
											}
											mProductBeanList.addAll(model);
											bindAdapterData(mProductBeanList);
											pageNo++;	
										}
									} else {// 为空
										// pageNo counts pages already appended: 2 or more means
										// earlier pages exist, so an empty reply is treated as the
										// end of the list.
										if (pageNo > 1) {
											Toast.makeText(
													GoodsListActivityNew.this,
													"已加载到底部", Toast.LENGTH_SHORT)
													.show();
										} else {
											Toast.makeText(
													GoodsListActivityNew.this,
													"暂无商品", Toast.LENGTH_SHORT)
													.show();
										}
									}

								} else if ("SERVER_RESPONSE_ERROR"
										.equals(code)) {// 服务器响应错误
									Toast.makeText(
											GoodsListActivityNew.this,
											getString(R.string.server_response_code_error),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}

				// Replaces mCompanyBean with the server's merchant record, then shows its delivery
				// minimum on the submit button. Ads, categories and cart requests sent afterwards
				// read this object.
				if ("com.minelin.cfb.GetMerchantInfo_back_action"
						.equals(intent.getAction())) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					String code = intent.getStringExtra("ResultCode");
					gson = new Gson();
					if ("1".equals(code)
							&& intent
									.getSerializableExtra("GetMerchantInfo_bean") != null) {
						// 请求完成
						String data = (String) intent
								.getSerializableExtra("GetMerchantInfo_bean");
						CommPacket packet = gson.fromJson(data,
								CommPacket.class);
						if (packet.getIsSuccess().equals("1")) {
							mCompanyBean=gson.fromJson(packet.getSvcCont(),MerchantBean.class);
							// MTool.doubleFormat formats the fee before the minimum-order suffix
							// is appended.
							submitTextView.setText(MTool
									.doubleFormat(mCompanyBean
											.getDeliveryFee()) + "元起送");
						}
					} else if ("SERVER_RESPONSE_ERROR"
							.equals(code)) {// 服务器响应错误
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(),

						getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					} else {
						toastShort(getString(R.string.server_response_error));
					}
				}

				// Only an AdList whose status is "QMT" and which holds at least one ad is shown.
				// showcount is then set to the ad count, which lets the rotation thread start
				// moving the gallery.
				if ("com.minelin.cfb.SHOWAD_BACK_ACTION"
						.equals(intent.getAction())) {
					if (isContinue) {
						Log.e("gj", "广告==" + intent.getAction());
						// Zeroed before parsing, so an unusable reply leaves rotation stopped on
						// the old gallery.
						showcount = 0;
						String code = intent.getStringExtra("ResultCode");
						if ("1".equals(code)) {// 请求成功，继续判断响应报文
							String data = intent
									.getStringExtra("SHOWAD_RESPONSE_MODEL");
							if (!TextUtils.isEmpty(data)) {
								CommPacket commPacket = gson.fromJson(data,
										CommPacket.class);
								if ("1".equals(commPacket.getIsSuccess())) {

									AdList adList = gson.fromJson(
											commPacket.getSvcCont(),
											AdList.class);
									if (adList.getListAd() != null
											&& adList.getListAd().size() > 0) {
										Ad map_title = adList.getListAd()
												.get(0);
										if (map_title != null) {
											
											if ("QMT"
													.equals(adList.getStatus())) {

												if (adList.getListAd() != null
														&& adList.getListAd()
																.size() > 0) {
													if (rl_ad2.getVisibility() == View.GONE) {
														rl_ad2.setVisibility(View.VISIBLE);
													}
											
													showcount = adList
															.getListAd().size();
													NoticeAdapter na = new NoticeAdapter(
															GoodsListActivityNew.this,
															R.layout.fragment_notice_item,
															adList.getListAd());
													gallery_sc2.setAdapter(na);

													// Closing only hides the banner; showcount is kept,
													// so the handler keeps moving the hidden gallery.
													iv_cancel2
															.setOnClickListener(new OnClickListener() {
																@Override
																public void onClick(
																		View v) {
																	rl_ad2.setVisibility(View.GONE);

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
				}
				if ("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION"
						.equals(intent.getAction())) {
					// Dismissed before the isContinue check, so the progress dialog shown by the
					// cart button closes even when the reply arrives while paused.
					mDialog.dismiss();
					if (isContinue) {
						loadingView.setVisibility(View.GONE);
						String code = intent.getStringExtra("ResultCode");
						if ("1".equals(code)) {// 请求成功，继续判断响应报文
							String data = intent
									.getStringExtra("ADDBUYSHOPPINGCART_BEAN");
							if (!TextUtils.isEmpty(data)) {
								CommPacket commPacket = gson.fromJson(data,
										CommPacket.class);
								if ("1".equals(commPacket.getIsSuccess())) {
									int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
									// mView is the "add to cart" button saved in SampleAdapter's
									// click handler; its window position is where the flying icon
									// starts.
									mView.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
									ImageView addToCartImageAnimView = new ImageView(
											GoodsListActivityNew.this);
									addToCartImageAnimView
											.setImageResource(R.drawable.sign);
									setAnim(addToCartImageAnimView,
											start_location);// 开始执行动画
									toastShort("添加购物车成功");
								} else {
									toastShort("添加购物车失败,请重新添加");
								}
							} else {
								toastShort("添加购物车失败,请重新添加");
							}
						}
					}
				}
				
				// A single-product ad lookup: opens a new instance of this activity for the first
				// returned product's shop and passes the product as "productbean", so it is pinned
				// at the top of that list.
				if ("com.minelin.cfb.FINDPRODUCTLISTBYIDS_BACK_ACTION".equals(intent.getAction())) {
					if (isContinue) {		
						String code = intent.getStringExtra("ResultCode");
						// Stops ad rotation while the lookup reply is handled.
						showcount = 0;
						if ("1".equals(code)) {// 请求成功，继续判断响应报文
							Gson gson = new Gson();
							String data = intent.getStringExtra("FINDPRODUCTLISTBYIDS_RESPONSE_MODEL");
							if (!TextUtils.isEmpty(data)) {
								CommPacket commPacket = gson.fromJson(data, CommPacket.class);
								if ("1".equals(commPacket.getIsSuccess())) {										
									List<ProductBean> listProductBean = gson.fromJson(commPacket.getSvcCont(),new TypeToken<List<ProductBean>>() {}.getType());
									if (listProductBean != null && listProductBean.size() > 0) {																										
										// Built as MerchantBean because onCreate casts the
										// "intent_obj" extra to MerchantBean; only shopId and name
										// are filled.
										CompanyBean	cb=new MerchantBean();
										cb.setShopId(listProductBean.get(0).getCompanyId());
										cb.setName(listProductBean.get(0).getCompanyName());				
										Intent i_goodlist = new Intent(GoodsListActivityNew.this,GoodsListActivityNew.class);
										i_goodlist.putExtra("intent_obj", cb);
										i_goodlist.putExtra("productbean", listProductBean.get(0));								
										startActivity(i_goodlist);
									} 
								}
							}
						} 
					}
				}
				
				// Fills the category popup. popListView1 exists only after showPopupWindow1, and
				// the category radio button calls that before getProductCategory.
				if ("com.minelin.cfb.SearchCategoryList_back_action"
						.equals(intent.getAction())) {
					// 请求完成
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						if (intent.getSerializableExtra("SearchCategoryList_bean") != null) {
			
							String responseString = intent
									.getStringExtra("SearchCategoryList_bean");
							CommPacket commPacket = gson.fromJson(
									responseString, CommPacket.class);
							List<ClassificationDto> model = gson
									.fromJson(
											commPacket.getSvcCont(),
											new TypeToken<List<ClassificationDto>>() {
											}.getType());
							if (model != null && model.size() > 0) {
								popItemAdapter = new NewPopItemAdapter2(GoodsListActivityNew.this, model);
								popListView1.setAdapter(popItemAdapter);
								if (popLoadingView != null) {
									popLoadingView.setVisibility(View.GONE);
								}
							} else {
								// An empty category list shows a timeout toast and leaves the
								// popup's spinner visible.
								Toast.makeText(getApplicationContext(),
										"请求超时", Toast.LENGTH_SHORT).show();
							}
						}
					} else if ("SERVER_RESPONSE_ERROR"
							.equals(code)) {// 服务器响应错误
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

	

	/**
	 * 显示广告
	 * 
	 */
	private void showAd() {
		// Pattern shared by every request here: preProccess calls preProccessDone once the XMPP
		// link is usable, or preProccessFailed with a code. In each listener, 101 shows the
		// network-failure toast and 102 the login-failure toast.
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				CommPacket commPacket = new CommPacket();
				AdPosition ap = new AdPosition();
				// The same "QMT" value is checked against AdList.getStatus in the SHOWAD reply
				// handler. mCompanyBean must be non-null here, which onStart checks before calling
				// showAd.
				ap.setDescription("QMT");
				ap.setCompanyId(mCompanyBean.getShopId());
				commPacket.setSvcCont(new Gson().toJson(ap));

				NotificationService.getmXMPPManager().requestServerData(
						new Gson().toJson(commPacket), "ShowAd");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					try {
						Toast.makeText(GoodsListActivityNew.this,
								R.string.network_conn_failed, Toast.LENGTH_SHORT)
								.show();
					} catch (Exception e) {

						e.printStackTrace();
					}
					break;
				case 102:
					try {
						Toast.makeText(GoodsListActivityNew.this,
								R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
								.show();
					} catch (Exception e) {

						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(GoodsListActivityNew.this,
				mPreProccessListener);
	}

	// 获取商店详情
	private void getCompnayListFromServer(final ShopDto bean) {
		// Shown here and hidden either by the GetMerchantInfo reply or by the failure branch
		// below.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}

		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				Gson gson = new Gson();
				CommPacket commPacket = new CommPacket();
				commPacket.setSvcCont(gson.toJson(bean));
				NotificationService.getmXMPPManager().requestServerData(
						gson.toJson(commPacket), "GetMerchantInfo");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(GoodsListActivityNew.this.getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(GoodsListActivityNew.this.getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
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
		NotificationService.preProccess(GoodsListActivityNew.this,
				mPreProccessListener);
	}

	// 此方法描述的是：用XMPP请求获取商家下商品列表
	private void getProductList(final String classId, final String keyword) {
		// The spinner appears only for pageNo 0 or 1; later pages rely on the pull-to-refresh
		// footer instead.
		if (pageNo <= 1) {
			loadingView.setVisibility(View.VISIBLE);
		}
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {

				mReqRroductBean = new ReqRroductBean();
				try {
					// Re-reads the shop from the intent extra into the shared mCompanyBean before
					// each page request. If the extra is missing, the exception is caught and the
					// request is still sent without company or paging fields.
					mCompanyBean = (MerchantBean) getIntent()
							.getSerializableExtra("intent_obj");
					mReqRroductBean.setCompanyId(mCompanyBean.getShopId());
					mReqRroductBean.setPageNo(pageNo);
					mReqRroductBean.setPageSize(pageSize);
				} catch (Exception e) {

					e.printStackTrace();
				}

				// Optional filters are only set when present; Gson leaves null fields out of the
				// JSON by default.
				if (keyword != null) {
					mReqRroductBean.setKeyword(keyword);
				}
				if (classId != null) {
					mReqRroductBean.setClassId(classId);
				}

				CommPacket commPacket = new CommPacket();
				String jsonSvcCont = new Gson().toJson(mReqRroductBean);
				commPacket.setSvcCont(jsonSvcCont);
				String jsonString = new Gson().toJson(commPacket);

				NotificationService.getmXMPPManager().requestServerData(
						jsonString, "GetProductListSpecification");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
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
		NotificationService.preProccess(GoodsListActivityNew.this,
				mPreProccessListener);
	}

	// 根据id获取商品列表
		private void findProductListByIds(final String []productIds) {									
			PreProccessListener mPreProccessListener = new PreProccessListener() {
				@Override
				public void preProccessDone() {
					CommPacket commPacket = new CommPacket();
					Gson gson = new Gson();
					List<String> list = new ArrayList<String>();
					// Copies the id array into a List so Gson writes it as a JSON array in
					// svcCont.
					for (int i=0;i<productIds.length;i++) {	
						list.add(productIds[i]);
					}
					commPacket.setSvcCont(gson.toJson(list));
					NotificationService.getmXMPPManager().requestServerData(gson.toJson(commPacket),"FindProductListByIds");
				}
				@Override
				public void preProccessFailed(int failType) {
					try {
						switch (failType) {
						case 101:
							Toast.makeText(GoodsListActivityNew.this,R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
							break;
						case 102:
							Toast.makeText(GoodsListActivityNew.this,R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
						// On failure the category popup and the loading view are closed as well.
						if (mPopWindow != null) {
							mPopWindow.dismiss();
						}
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mPreProccessListener.requestType = 0;
			NotificationService.preProccess(GoodsListActivityNew.this,mPreProccessListener);
		}
	// 此方法描述的是：用XMPP请求将商品添加到购买车
	private void addShoppingCart(final String str) {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				// str is already a complete CommPacket JSON built in SampleAdapter's confirm
				// callback.
				NotificationService.getmXMPPManager().requestServerData(str,"AddBuyShoppingCart");
			}
			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(),R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(),R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				// Closes the progress dialog that the cart confirm callback showed before calling
				// this method.
				mDialog.dismiss();
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(GoodsListActivityNew.this,
				mPreProccessListener);
	}

	// 获取分类
	private void getProductCategory() {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				ReqClassiDto rcd = new ReqClassiDto();
				// Asks for categories at level "1" for the current shop; the reply is shown in the
				// popup list.
				rcd.setLevel("1");
				rcd.setShopId(mCompanyBean.getShopId());
				CommPacket aCommPacket = new CommPacket();
				aCommPacket.setSvcCont(gson.toJson(rcd));
				String jsonString = new Gson().toJson(aCommPacket);
				NotificationService.getmXMPPManager().requestServerData(jsonString,"SearchCategoryList");
			}
			@Override
			public void preProccessFailed(int failType) {
				try {
					switch (failType) {
					case 101:
						Toast.makeText(
								GoodsListActivityNew.this.getApplicationContext(),
								R.string.network_conn_failed, Toast.LENGTH_SHORT)
								.show();
						break;
					case 102:
						Toast.makeText(
								GoodsListActivityNew.this.getApplicationContext(),
								R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
								.show();
						break;
					default:
						break;
					}
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(GoodsListActivityNew.this,
				mPreProccessListener);
	}

	private int mGroupPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the extras are read and checked first, views are bound, the receiver is
		// registered, and only then are the merchant and first product page requested, so no reply
		// arrives before its handler exists.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list_activity_new);
		MyApplication.HOME_LEFT_FLAG = 0;
		intentTag = getIntent().getStringExtra("activity_enter_flag");
		countChangedListener = this;
		mReqRroductBean = new ReqRroductBean();
		try {
			mCompanyBean = (MerchantBean) getIntent().getSerializableExtra(
					"intent_obj");
			finalPB = (ProductBean) getIntent().getSerializableExtra(
					"productbean");
			// Without a shop id the screen cannot build any request. finish plus return stops
			// onCreate before the later code dereferences mCompanyBean.
			if (mCompanyBean == null
					|| TextUtils.isEmpty(mCompanyBean.getShopId())) {
				toastShort("暂无发布商品");
				finish();
				return;
			}
			getSupportActionBar().setTitle(mCompanyBean.getName());
			intentTag = getIntent().getStringExtra("activity_enter_flag");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared together with mProductBeanList whenever the list is reset.
		map = new HashMap<String, ProductBean>();
		mDialog = new ProgressDialog(this);
		mDialog.setTitle("请等待");
		mDialog.setMessage("加载中，请等待...");
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(true);
		specitalImageLoader = ImageLoader.getInstance();
		initImageLoaderOptions();
		loadingView = findViewById(R.id.loading_view);
		bottomView = findViewById(R.id.bottom_layout);
		cartIconTextView = (TextView) findViewById(R.id.tv_price);
		tv_org_price = (TextView) findViewById(R.id.tv_org_price);
		radioButton1 = (RadioButton) findViewById(R.id.radio00);
		radioButton2 = (RadioButton) findViewById(R.id.radio11);
		submitTextView = (TextView) findViewById(R.id.btn_buy);
		shop_desc = (AlwaysMarqueeTextView) findViewById(R.id.shop_desc);
		gallery_sc2 = (Gallery) findViewById(R.id.gallery_sc2);
		rl_ad2 = (RelativeLayout) findViewById(R.id.rl_ad2);
		iv_cancel2 = (ImageView) findViewById(R.id.iv_cancel2);
		bindListeners();
		initPullRefreshListView();
		mProductBeanList = new LinkedList<ProductBean>();
		startReceiver();
		shopDto = new ShopDto();
		shopDto.setShopId(mCompanyBean.getShopId());
		getCompnayListFromServer(shopDto);
		getProductList(null, null);
		inflater = getLayoutInflater();
		// 底部购物车：未登录先跳转登录，否则进入购物车
		bottomView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyApplication.getInstance().isLoginSuccess()) {
					Toast.makeText(getApplicationContext(), R.string.un_login,
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(GoodsListActivityNew.this,
							LoginRegisterActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.translate_from_left_to_right_a,R.anim.translate_from_left_to_right_b);
				} else {
					Intent intent = new Intent(GoodsListActivityNew.this,
							NewMyPackageActivity.class);
					intent.putExtra("shopID", mCompanyBean.getShopId());
					intent.putExtra("shopname", mCompanyBean.getName());
					intent.putExtra("intent_companybean", mCompanyBean);
					intent.putExtra("jump", "jump");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.translate_from_left_to_right_a,R.anim.translate_from_left_to_right_b);
				}
			}
		});
		// Reads the announcement from the intent's shop object; the server copy loaded later does
		// not update this text.
		if (mCompanyBean != null
				&& !TextUtils.isEmpty(mCompanyBean.getAnnouncement())) {
			shop_desc.setVisibility(View.VISIBLE);
			shop_desc.setText(mCompanyBean.getAnnouncement());
			shop_desc.startScroll();
		} else {
			shop_desc.setText("该商家暂无公告");
		}
	}

	// 赋值，为ImageLoader设置默认值（加载中图片，空图片）
	private void initImageLoaderOptions() {
		// Builder setters overwrite, so the later displayer call replaces the fade-in one. RGB_565
		// uses 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_product_s)
				.showImageForEmptyUri(R.drawable.no_product_s)
				.showImageOnFail(R.drawable.no_product_s).resetViewBeforeLoading()
				.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	private void startAnimToBottom() {
	}

	private void stopAnimToBottom() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Builds a search box used as the collapsible action view of the "search" menu item.
		LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.goods_list_search_layout_new, null);
		ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		final EditText et = (EditText) ll.findViewById(R.id.et);
		iv = (ImageView) ll.findViewById(R.id.search);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String str = et.getText().toString();
				// A search resets paging and clears the list before requesting. It sends a null
				// classId, but the stored classId is kept, so a later pull-to-refresh sends both
				// classId and keyword.
				MTool.closeKeyboard(GoodsListActivityNew.this, et.getWindowToken());
				if (!TextUtils.isEmpty(str)) {
					
					pageNo = 0;			
					if (mProductBeanList != null) {
						mProductBeanList.clear();				
						map.clear();
					}
					keyword = str;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					getProductList(null,keyword);
				}
			}
		});
	
			com.actionbarsherlock.view.MenuItem actiontMenuItem = menu.add("搜索").setIcon(R.drawable.search_icon_white);
			actiontMenuItem	.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(com.actionbarsherlock.view.MenuItem item) {
					// Expanding the search clears the box and the stored keyword. The list already
					// shown is not reloaded.
					et.setText("");	
					keyword = null;
					return true;
				}				
				@Override
				public boolean onMenuItemActionCollapse(com.actionbarsherlock.view.MenuItem item) {
					MTool.closeKeyboard(GoodsListActivityNew.this, et.getWindowToken());
					return true;
				}
			}).setActionView(ll).setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
							| com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	// PullToRefreshListView
	private void initPullRefreshListView() {
		// Mode.BOTH enables both gestures: pull from the top restarts at page 0 with an empty
		// list, and pull from the bottom requests the current pageNo as the next page.
		mPullToRefreshListView = (PullToRefreshListView) findViewById(android.R.id.list);
		// Set a listener to be invoked when the list should be refreshed.

		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.d(tag, ":::: onRefresh");
						if (Mode.PULL_FROM_START == refreshView
								.getCurrentMode()) {
							pageNo = 0;
							if (mProductBeanList != null) {
								mProductBeanList.clear();
								map.clear();
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							getProductList(classId, keyword);
						} else if (Mode.PULL_FROM_END == refreshView
								.getCurrentMode()) {
							getProductList(classId, keyword);
						}
					}
				});

		// Set OnLastItemVisibleListener
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						Log.v(tag, "End of List!");
					}
				});

	}

	private void bindAdapterData(List<ProductBean> mProductBeanList) {
		try {
			// Each call creates a new adapter over the same list instance and attaches it to the
			// inner ListView.
			adapter = new SampleAdapter(this, mProductBeanList);
			mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 绑定菜单、头部广告监听事件 **/
	private void bindListeners() {
		radioButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is created before the category request, so popListView1 exists when
				// the reply arrives.
				showPopupWindow1();
				getProductCategory();

			}
		});

		radioButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopBean shopBean = new ShopBean();
				// Passes only the shop id and name to the details screen, in a new ShopBean.
				shopBean.setShopId(mCompanyBean.getShopId());
				shopBean.setShopName(mCompanyBean.getName());
				Intent intent = new Intent(GoodsListActivityNew.this,
						ShopDetailsNewActivity.class);
				intent.putExtra("intent_obj_ShopDetails",
						shopBean);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_from_left_to_right_a,R.anim.translate_from_left_to_right_b);
			}
		});

		// Ad rotation thread. Each loop, while the screen is unlocked and visible, it posts the
		// current index and advances it. It sleeps 2 s, and whatOptionText adds another 2 s when
		// ads exist, so the banner moves about every 4 s.
		new Thread(new Runnable() {
			@Override
			public void run() {
				KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				while (adThreadRunning) {
					try {
						boolean flag = mKeyguardManager
								.inKeyguardRestrictedInputMode();
						if (!flag && isContinue) {
							// viewTopADHandler was created on the main thread, so the gallery is
							// moved there even though this call comes from the background thread.
							viewTopADHandler.sendEmptyMessage(whatTopAD.get());
							whatOptionText();
						}
						Thread.sleep(2000); // 休眠2秒钟
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private void showPopupWindow1() {
		try {
			View view = LayoutInflater.from(this).inflate(
					R.layout.pop_window_type, null);
			// The popup is as wide as the category button and drops down beneath it.
			mPopWindow = new PopupWindow(view, radioButton1.getWidth(),
					LayoutParams.WRAP_CONTENT, false);
			popListView1 = (ListView) view.findViewById(R.id.list_view);
			popLoadingView = view.findViewById(R.id.loading_view);
			popLoadingView.setVisibility(View.VISIBLE);
			// A background drawable is set because PopupWindow handles outside touches, and so
			// dismisses on them, only when it has a background.
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);
			mPopWindow.showAsDropDown(radioButton1);
			popListView1.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					// Choosing a category relabels the button, resets paging and the list, and
					// loads the first page for that classId. The keyword is not sent, though the
					// stored field keeps its value.
					radioButton1.setText(popItemAdapter.getItem(position)
							.getName());

					pageNo = 0;
					if (mProductBeanList != null) {
						mProductBeanList.clear();
						map.clear();
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}				
					try {
						classId = popItemAdapter.getItem(position).getId();
						getProductList(classId, null);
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
	 * Running cart total for this shop. onResume sets it from the local database; onCountPlus adds
	 * to it.
	 */
	double zongjia = 0.0;

	@Override
	public void onResume() {

		Log.i(tag, "onResume");
		isContinue = true;
		try {
			// The total comes back through RespCallback as a Double. A positive value sets the
			// orange bottom bar; otherwise the dark one with the price shown as zero.
			MyApplication.getInstance().getMasterDBService()
					.getTotalPriceInCart2(mCompanyBean, new RespCallback() {
						@Override
						public void onFinished(final Object object) {
							if (object != null) {
								zongjia = (Double) object;
								if (zongjia > 0) {
									tv_org_price.setText(MTool.doubleFormat(zongjia+"")
											);
									bottomView
											.setBackgroundResource(R.drawable.selector_btn_orange_dark);

									startAnimToBottom();
								} else {
									tv_org_price.setText(MTool.doubleFormat("0")
											);
									bottomView
											.setBackgroundResource(R.drawable.selector_btn_dark);

									stopAnimToBottom();
								}
							}
						}
					});

			// Rebinds the visible rows so stock and quantity labels reflect changes made on other
			// screens.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}

	@Override
	public void onStart() {

		super.onStart();

		// Ads are requested on every start, so the banner reloads when the user returns to this
		// screen.
		if (mCompanyBean != null) {
			showAd();
		}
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
		// Stops the rotation thread, drops any queued gallery moves, then unregisters the
		// receiver, so no reply or message reaches the views after destruction.
		adThreadRunning = false;
		viewTopADHandler.removeCallbacksAndMessages(null);
		stopReceiver();
		super.onDestroy();
	}

	// 列表适配器
	public class SampleAdapter extends BaseAdapter {
		private class ViewHolder {
			TextView name, desc, now_price, reserve, plus;
			ImageView imageView1;
			View rView;
		}

		private LayoutInflater inflater;

		List<ProductBean> mProductBean;

		private Context ctx;

		public SampleAdapter(Context ctx, List<ProductBean> mCompanyBeanList) {
			this.ctx = ctx;
			this.mProductBean = mCompanyBeanList;
			inflater = LayoutInflater.from(ctx);
		}

		public void clear() {
			if (mProductBean != null) {
				mProductBean.clear();
			}
		}

		@Override
		public int getCount() {
			return mProductBean.size();
		}

		@Override
		public Object getItem(int position) {
			return mProductBean.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;

			// Inflates and caches view lookups only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.goods_list_item_new,
						null);

				holder = new ViewHolder();
				holder.rView = (View) convertView.findViewById(R.id.root_layout);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.now_price = (TextView) convertView
						.findViewById(R.id.now_price);
				holder.reserve = (TextView) convertView
						.findViewById(R.id.image_yud);
				holder.imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.plus = ((TextView) convertView
						.findViewById(R.id.image_plus));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ProductBean cr = (ProductBean) mProductBean.get(position);
			if (cr != null) {
				if (!TextUtils.isEmpty(cr.getImage())) {
					ImageLoader.getInstance().displayImage(
							cr.getImage(),
							holder.imageView1,
							options);
				} else {
					// The loader is still called without an image path so a recycled row's old
					// picture is replaced by the configured placeholder.
					ImageLoader.getInstance().displayImage("",
							holder.imageView1,
							options);
				}

				holder.desc.setText("销量:"+cr.getSales());
				holder.name.setText(cr.getName());
				if ("1".equals(cr.getpOrS())) {
					holder.reserve.setText("预定");
				} else if ("2".equals(cr.getpOrS())) {
					holder.reserve.setText("预约");
				}
				holder.now_price.setText("￥"+MTool.doubleFormat(cr.getPrice() + ""));
				holder.plus.setEnabled(true);
				try {
					// Quantity and stock are parsed with empty treated as 0. When num >= stock the
					// add button is disabled and booking hidden: num 3 and stock 3 means out of
					// stock, and a missing stock makes any row out of stock. A non-numeric value
					// throws, the catch skips the update, and the button keeps the enabled state
					// set just above.
					int num = Integer
							.valueOf(TextUtils.isEmpty(cr.getNum()) ? "0"
									: cr.getNum());
					int count = Integer.valueOf(TextUtils
							.isEmpty(cr.getStock()) ? "0" : cr.getStock());

						if (num>=count) {											
							holder.plus.setText("库存不足");
							holder.plus.setEnabled(false);
							holder.reserve.setVisibility(View.GONE);
						}else{		
							holder.plus.setText("加入购物车");
							holder.plus.setEnabled(true);
							holder.reserve.setVisibility(View.VISIBLE);
						}		

				} catch (Exception e) {
					e.printStackTrace();
				}

				holder.reserve.setEnabled(true);
				holder.reserve.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!MyApplication.getInstance().isLoginSuccess()) {
							Toast.makeText(ctx, R.string.un_login,
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ctx,
									LoginRegisterActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.translate_from_left_to_right_a,R.anim.translate_from_left_to_right_b);
						} else {
							Intent intent1 = new Intent(ctx,
									NewServiceReserve.class);
							intent1.putExtra("aProductBean", cr);
							intent1.putExtra("aCompanyBean", mCompanyBean);

							startActivity(intent1);
							overridePendingTransition(R.anim.translate_from_left_to_right_a,R.anim.translate_from_left_to_right_b);
						}
					}
				});

				holder.plus.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!MyApplication.getInstance().isLoginSuccess()) {
							Toast.makeText(ctx, R.string.un_login,
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ctx,
									LoginRegisterActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.translate_from_left_to_right_a,R.anim.translate_from_left_to_right_b);
						} else {
							// Saves the tapped button so the add-to-cart reply handler can start
							// the flying-icon animation from its position.
							mView = v;
							showCustomAlertDialog(ctx, cr, new RespCallback() {
								@Override
								public void onFinished(final Object object) {
									// The dialog stays up until the cart reply arrives or
									// preProccessFailed dismisses it.
									mDialog.show();

									ShoppingCartParam scp = new ShoppingCartParam();
									scp.setUserId(MyApplication.getInstance()
											.getCacheBean().getLoginResult()
											.getMemberResult().getUserId());
									scp.setShopId(mCompanyBean.getShopId());
									scp.setProductId(cr.getProductId());
									// The dialog returns the typed quantity as text;
									// Integer.valueOf turns it into the cart count.
									scp.setNum(Integer.valueOf(object
											.toString()));

									CommPacket aCommPacket = new CommPacket();
									aCommPacket.setSvcCont(gson.toJson(scp));
									String jsonString = gson
											.toJson(aCommPacket);
									addShoppingCart(jsonString);
								}
							});
						}
					}
				});

				holder.rView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ctx,
								BGoodsDetailsActivity.class);
						intent.putExtra(
								"intent_obj_GoodsDetails", cr);
						intent.putExtra("intent_company",
								mCompanyBean);
						startActivity(intent);
						overridePendingTransition(R.anim.translate_from_left_to_right_a,R.anim.translate_from_left_to_right_b);
					}
				});
			}
			return convertView;
		}
	}

	@Override
	public void onCountPlus(Object object, int count) {
		try {
			ProductBean mProductBean = (ProductBean) object;
			// Adds one unit price per call; the count argument is not used in the total.
			zongjia += mProductBean.getPrice();
			tv_org_price.setText(MTool.doubleFormat(zongjia + ""));

			if (zongjia > 0) {
				bottomView
						.setBackgroundResource(R.drawable.selector_btn_orange_dark);
				startAnimToBottom();
			} else {
				bottomView.setBackgroundResource(R.drawable.selector_btn_dark);
				stopAnimToBottom();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCountMinus(Object object, int count) {
	}

	// 创建动画层
	private ViewGroup createAnimLayout() {
		// Adds a full-screen transparent layer to the window's decor view, so the animated icon
		// can move over the whole screen, action bar included.
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	// 设置视图在动画层中的起始位置
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// location holds window coordinates; they become left and top margins inside the
		// full-screen layer, which places the icon where the button was.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	// 执行动画
	private void setAnim(final View v, int[] start_location) {
		try {
			anim_mask_layout = null;
			anim_mask_layout = createAnimLayout();
			anim_mask_layout.addView(v);
			View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
			int[] end_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
			cartIconTextView.getLocationInWindow(end_location);// 购物车图标的坐标

			// X moves the icon to 40 px from the left edge: starting at x=600 gives endX=-560. Y
			// moves it to the cart icon's row: cart y 1800 and start y 700 give endY=1100.
			int endX = 0 - start_location[0] + 40;// 动画位移的X坐标
			int endY = end_location[1] - start_location[1];// 动画位移的y坐标
			TranslateAnimation translateAnimationX = new TranslateAnimation(0,
					endX, 0, 0);
			translateAnimationX.setInterpolator(new LinearInterpolator());
			translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
			translateAnimationX.setFillAfter(true);

			TranslateAnimation translateAnimationY = new TranslateAnimation(0,
					0, 0, endY);
			// Linear X with accelerating Y makes the icon fall along a curve. AnimationSet(false)
			// lets each child keep its own interpolator, and the 300 ms duration applies to both.
			translateAnimationY.setInterpolator(new AccelerateInterpolator());
			translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
			translateAnimationX.setFillAfter(true);

			AnimationSet set = new AnimationSet(false);
			set.setFillAfter(false);
			set.addAnimation(translateAnimationY);
			set.addAnimation(translateAnimationX);
			set.setDuration(300);// 动画的执行时间
			view.startAnimation(set);
			// 动画监听事件
			set.setAnimationListener(new AnimationListener() {
				// 动画的开始
				@Override
				public void onAnimationStart(Animation animation) {
					v.setVisibility(View.VISIBLE);
					Log.i(tag, "onAnimationStart...");
				}

				// 动画的结束
				@Override
				public void onAnimationEnd(Animation animation) {
					// Hiding the icon at the end matters because the set does not fill after,
					// which would otherwise snap it back to its start.
					v.setVisibility(View.GONE);
					Log.i(tag, "onAnimationEnd...");
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Index of the next ad to show. It is atomic because the rotation thread changes it while the
	 * main handler receives it as msg.what.
	 */
	AtomicInteger whatTopAD = new AtomicInteger(0);
	@SuppressLint("HandlerLeak")
	private final Handler viewTopADHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Moves the gallery only while the current reply has ads.
			if (showcount > 0) {
				gallery_sc2.setSelection(msg.what);
			}
			
			super.handleMessage(msg);
		}
	};



	/**
	 * Called on the rotation thread. It wraps the index: with showcount 3, index 2 becomes 3,
	 * which is greater than 2, so 3 is subtracted back to 0. The sleep here is the second 2 s of
	 * each cycle.
	 */
	private void whatOptionText() {

		if (showcount>0) {
			whatTopAD.incrementAndGet();
			if (whatTopAD.get() > showcount - 1) {
				whatTopAD.getAndAdd(showcount * -1);
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	protected void startReceiver() {
		// The null check keeps the receiver from being registered twice.
		if (receiver == null) {
			try {
				IntentFilter localIntentFilter = new IntentFilter();
				localIntentFilter
						.addAction("com.minelin.cfb.GET_PRODUCT_LIST_BACK_ACTION");
				localIntentFilter
						.addAction("com.minelin.cfb.SearchCategoryList_back_action");
				localIntentFilter
						.addAction("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION");
				localIntentFilter
						.addAction("com.minelin.cfb.GET_PRODUCT_LIST_SPECIFICATION_BACK_ACTION");
				localIntentFilter
						.addAction("com.minelin.cfb.SHOWAD_BACK_ACTION");
				localIntentFilter
						.addAction("com.minelin.cfb.get_company_list_back_action");
				localIntentFilter
				.addAction("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION");
				localIntentFilter
						.addAction("com.minelin.cfb.FINDPRODUCTLISTBYIDS_BACK_ACTION");
				localIntentFilter
						.addAction("com.minelin.cfb.GetMerchantInfo_back_action");		
				receiver = new MyReceiver();
				// Registered with TagUtil.REPLY_BROADCAST_PERMISSION, so only senders holding that
				// permission reach MyReceiver.
				registerReceiver(receiver, localIntentFilter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}
	protected void stopReceiver() {
		// Unregister errors are caught and logged, so a receiver that was never registered cannot
		// crash onDestroy.
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private ListView popListView1;


	/**
	 * Shows ad images in the banner gallery. A tap opens the ad page when jump is 0 and a url
	 * exists. When jump is 1, several product ids open the multi-product screen, and one id
	 * triggers findProductListByIds, whose reply opens this activity for that product.
	 */
	public class NoticeAdapter extends ArrayAdapter<Ad> {

		private int mResourceId;
		private Context context;
		private LayoutInflater layoutInflater;
		List<Ad> mCompanyBeanList;

		DisplayImageOptions options;

		@Override
		public void clear() {
			// The same list was passed to super, so the subclass clears it directly and
			// ArrayAdapter then clears its own view of it.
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
			// Ads are cached in memory and show a loading stub until the image arrives.
			options = new DisplayImageOptions.Builder().
					cacheInMemory().
					showStubImage(R.drawable.jiazai)
					.build();
			this.context = context;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);
			}
			ImageView iv_ad = (ImageView) convertView.findViewById(R.id.iv_ad);
	
			final Ad cb = mCompanyBeanList.get(position);		
			
			if (cb != null) {
				if (!TextUtils.isEmpty(cb.getPath())) {
					ImageLoader
							.getInstance()
							.displayImage(
									cb.getPath(),iv_ad, options);	

					iv_ad.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (cb.getJump() == 0) {
								if (!TextUtils.isEmpty(cb.getUrl())) {
									Intent intent = new Intent(
											GoodsListActivityNew.this,
											AboutADActivity.class);
									intent.putExtra(
											"intent_obj",
											(Serializable) getItem(position));
									startActivity(intent);
									overridePendingTransition(R.anim.translate_from_left_to_right_a,R.anim.translate_from_left_to_right_b);
								}
							} else if (cb.getJump() == 1) {
							
							
								if (cb.getProductId() != null) {
									
									// Product ids are comma-separated: "a,b" gives two ids and
									// opens the multi-product screen; "a" gives one and triggers
									// the lookup.
									String[] productIds = cb.getProductId().split(",");

									if (productIds.length > 1) {// 多个
									
										Intent intent = new Intent(
												GoodsListActivityNew.this,
												YCGoodActivity.class);
										intent.putExtra("intent_obj_AD",
												cb);
										startActivity(intent);
										overridePendingTransition(R.anim.translate_from_left_to_right_a,R.anim.translate_from_left_to_right_b);
										
									} else if (productIds.length == 1) {// 单个商品并跳转
									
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
	private Map<String, ProductBean> map;
	/**
	 * Quantity picker for adding to the cart. It starts at 1, and on confirm it closes the
	 * keyboard and dialog and hands the raw text to callback.onFinished.
	 */
	public void showCustomAlertDialog(Context context, final ProductBean sb,
			final RespCallback callback) {
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View dialogView = inflater.inflate(R.layout.editviewdialog, null);

			final EditText edt_num = (EditText) dialogView
					.findViewById(R.id.edt_num);
			RelativeLayout rl_minus_sign = (RelativeLayout) dialogView
					.findViewById(R.id.rl_minus_sign);
			RelativeLayout rl_plus = (RelativeLayout) dialogView
					.findViewById(R.id.rl_plus);
			Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
			Button btnSure = (Button) dialogView.findViewById(R.id.btnSure);

			edt_num.setText(String.valueOf(1));
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialogView);
			dialog.show();

			rl_minus_sign.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = edt_num.getText().toString().trim();
					// Empty text counts as 0. The result never drops below 1: "3" becomes 2, and
					// "1" would become 0, so it is set back to 1.
					int count = TextUtils.isEmpty(text) ? 0 : Integer.valueOf(text);
					count--;
					if (count <= 1) {
						edt_num.setText(String.valueOf(1));
					} else {
						edt_num.setText(String.valueOf(count));
					}
				}
			});

			rl_plus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = edt_num.getText().toString().trim();
					// No upper limit here; the stock check is done only when rows are bound.
					int count = TextUtils.isEmpty(text) ? 0 : Integer.valueOf(text);
					count++;
					edt_num.setText(String.valueOf(count));
				}
			});

			// 取消
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						MTool.closeKeyboard(context, edt_num.getWindowToken());
						dialog.dismiss();
					}
				}
			});

			// 确定
			btnSure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					try {
						MTool.closeKeyboard(context, edt_num.getWindowToken());
						if (dialog != null) {
							dialog.dismiss();
						}
						if (callback != null) {
							// Passes the text exactly as typed; SampleAdapter's callback parses it
							// with Integer.valueOf.
							callback.onFinished(edt_num.getText().toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
