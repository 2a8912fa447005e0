/*
 * Shows product categories as a two-level expandable list that is filled from server replies
 * arriving as broadcasts. onActivityCreated registers a receiver, wires the list's child-click
 * handler and then asks NotificationService to send the request, so the receiver is in place
 * before any reply comes back. MyReceiver parses the reply JSON into a CommPacket, then into a
 * category list, and swaps the list's adapter. A later child click reads that adapter and opens a
 * search screen with the chosen id as sort_id. The receiver lives on the host activity and is
 * removed in onDestroy.
 */
package com.minelin.cfb.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.entity.Categroy;
import cn.dorbebex.cy.bean.entity.ProductCategoryBean;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.GoodsSearchListActivity;
import com.minelin.cfb.activity.NewGoodsSearchListActivity;
import com.minelin.cfb.adapter.ExpandableAdapter;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.util.List;

public class SortFragment extends SherlockFragment {

	public static final String tag = SortFragment.class.getSimpleName();

	private View rootView;
	private ExpandableListView expandableListView;

	/**
	 * Set to a fresh instance on every broadcast in MyReceiver before parsing; the request methods
	 * build their own local Gson instead.
	 */
	private Gson gson;
	/** 广播 **/
	private MyReceiver receiver = null;

	/**
	 * Adapter for the SelectCategroy reply; null until that reply is parsed, and read by the click
	 * handler set in init.
	 */
	MyExpandableListAdapter myEadapter;
	/**
	 * Adapter for the QueryProductClassify reply; the click handler installed together with it
	 * reads it.
	 */
	ExpandableAdapter eAdapter;

	public void onCreate(LayoutInflater inflater, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "onCreate...");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(tag, "onCreateView");

		// Turns off this fragment's options menu and the custom action-bar view, and sets the
		// title, each time the view is created.
		setHasOptionsMenu(false);

		getSherlockActivity().setTitle("全部分类");
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(
				false);

		rootView = inflater.inflate(R.layout.fragment_sort, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(tag, "onActivityCreated");
		// Order matters: the receiver is registered before the request goes out so a fast reply is
		// not missed, and init runs first so expandableListView is set when the receiver uses it.
		startReceiver();
		init();
		SelectCategroy();
	}

	private void init() {
		expandableListView = (ExpandableListView) getView().findViewById(
				R.id.expandableListView);
		expandableListView
				.setOnChildClickListener(new OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Clicks can only reach a child once myEadapter is the list's adapter, so
						// this lookup reads the adapter on screen; a null child makes the click do
						// nothing.
						Categroy p = myEadapter.getChild(groupPosition,
								childPosition);
						if (p != null) {
							Intent intent = null;
							// The target screen comes from the private preferences file "sp", key
							// ChooseWhichOne: "A" opens GoodsSearchListActivity and "B" opens
							// NewGoodsSearchListActivity. An absent key gives "", and that, like
							// any other value, makes the click do nothing.
							String AorB = getActivity().getSharedPreferences("sp", Context.MODE_PRIVATE).getString("ChooseWhichOne", "");
							if (AorB.equals("A")) {
								intent = new Intent(getSherlockActivity(), GoodsSearchListActivity.class);
							}else if(AorB.equals("B")) {
								intent = new Intent(getSherlockActivity(), NewGoodsSearchListActivity.class);
							} else {
								return false;
							}
							intent.putExtra("sort_id", p.getId());
							startActivity(intent);
							getSherlockActivity().overridePendingTransition(
									R.anim.translate_from_left_to_right_a,
									R.anim.translate_from_left_to_right_b);
						}
						// Returning false leaves the click reported as not handled by this
						// listener.
						return false;
					}
				});
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Unregisters before the superclass teardown, while the host activity is still reachable
		// through getSherlockActivity().
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * Asks for the category tree; the result comes back later as the SelectCategroy_Back_Action
	 * broadcast, not as a return value.
	 */
	private void SelectCategroy() {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			// Runs once NotificationService.preProccess reports readiness, and sends a CommPacket
			// whose svcCont is "1" under the request name SelectCategroy.
			public void preProccessDone() {
				CommPacket commPacket = new CommPacket();
				commPacket.setSvcCont("1");

				Gson gson = new Gson();
				NotificationService.getmXMPPManager().requestServerData(
						gson.toJson(commPacket), "SelectCategroy");
			}

			// failType 101 and 102 each show a short toast; any other value is ignored, and an
			// exception while showing the toast is printed and dropped.
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					try {
						Toast.makeText(getSherlockActivity(),
								R.string.network_conn_failed,
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 102:
					try {
						Toast.makeText(getSherlockActivity(),
								R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
								.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};

		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(),
				mPreProccessListener);
	}

	/**
	 * Same pattern as SelectCategroy, but it sends an empty CommPacket under QueryProductClassify;
	 * the QUERYPRODUCTCLASSIFY branch of MyReceiver handles its reply.
	 */
	private void getCategory() {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			public void preProccessDone() {
				CommPacket commPacket = new CommPacket();
				Gson gson = new Gson();
				NotificationService.getmXMPPManager().requestServerData(
						gson.toJson(commPacket),
						"QueryProductClassify");
			}

			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					try {
						Toast.makeText(getSherlockActivity(),
								R.string.network_conn_failed,
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 102:
					try {
						Toast.makeText(getSherlockActivity(),
								R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
								.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};

		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(),
				mPreProccessListener);
	}

	/** 启动广播 */
	protected void startReceiver() {

		// The null check keeps a second call from registering a second receiver; both reply
		// actions share one filter and one receiver.
		if (receiver == null) {
			try {
				IntentFilter localIntentFilter = new IntentFilter(
						"com.minelin.cfb.QUERYPRODUCTCLASSIFY_BACK_ACTION");
				localIntentFilter
						.addAction("com.minelin.cfb.SelectCategroy_Back_Action");
				receiver = new MyReceiver();
				getSherlockActivity().registerReceiver(receiver,
						localIntentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 停止广播 */
	protected void stopReceiver() {
		// unregisterReceiver throws for a receiver that is not registered; the catch prints that
		// and goes on.
		if (receiver != null) {
			try {
				getSherlockActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Two-level adapter over the Categroy list from the SelectCategroy reply: each top-level
	 * Categroy is a group, and its getCategroys() list supplies the children. Positions index
	 * straight into these lists, so the lists must stay unchanged while the adapter is set.
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {
		LayoutInflater layoutInflater;
		private Context mContext;
		private List<Categroy> list;

		MyExpandableListAdapter(Context context, List<Categroy> model) {
			list = model;
			mContext = context;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public Categroy getChild(int groupPosition, int childPosition) {
			// Throws if either position is out of range; the list view asks only for positions
			// within getGroupCount and getChildrenCount.
			return list.get(groupPosition).getCategroys().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions and hasStableIds returns false, so ids are not kept across
			// data changes.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group whose getCategroys() is null throws here; an empty list gives a group with
			// no children.
			return list.get(groupPosition).getCategroys().size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row comes back with its ViewHolder in the tag, so findViewById runs only
			// once per inflated row.
			if (convertView == null) {
				convertView = (LinearLayout) layoutInflater.inflate(
						R.layout.sort_item, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_sort);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Categroy p = list.get(groupPosition).getCategroys()
					.get(childPosition);
			// A null child entry leaves the recycled row's previous text in place.
			if (p != null) {
				holder.tv_name.setText(p.getName());
			}
			return convertView;
		}

		@Override
		public Categroy getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = (LinearLayout) layoutInflater.inflate(
						R.layout.sort_group_item, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_sort);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Group rows use sort_group_item but the same tv_sort id, so one ViewHolder type
			// serves both kinds of row.
			holder.tv_name.setText(list.get(groupPosition).getName());
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Caches the single TextView of a row; being static, it holds no reference to the fragment.
	 */
	private static class ViewHolder {
		TextView tv_name;
	}

	/**
	 * Handles both reply actions. Each branch requires ResultCode "1", parses the extra as a
	 * CommPacket, requires isSuccess "1", then parses svcCont as a JSON array. Any exception, such
	 * as malformed JSON, is printed and the list is left as it was.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			gson = new Gson();
			try {
				if ("com.minelin.cfb.QUERYPRODUCTCLASSIFY_BACK_ACTION"
						.equals(intent.getAction())) {
					String code = intent.getStringExtra("ResultCode");
					// A String extra is Serializable, so this check passes whenever the string
					// extra is present; the value is then read again with getStringExtra.
					if ("1".equals(code)
							&& intent
									.getSerializableExtra("QUERYPRODUCTCLASSIFY_RESPONSE_MODEL") != null) {
						String responseString = intent
								.getStringExtra("QUERYPRODUCTCLASSIFY_RESPONSE_MODEL");
						CommPacket commPacket = gson.fromJson(responseString,
								CommPacket.class);
						if ("1".equals(commPacket.getIsSuccess())) {
							List<ProductCategoryBean> model = gson.fromJson(
									commPacket.getSvcCont(),
									new TypeToken<List<ProductCategoryBean>>() {
									}.getType());
							Log.e(tag,"一级   分类接口返回"+model.get(0).getClassId());
							if (model != null && model.size() > 0) {
								// Replaces both the adapter and the click handler from init: after
								// this reply, child clicks read eAdapter and always open
								// NewGoodsSearchListActivity with the ProductCategoryBean classId
								// as sort_id, whatever ChooseWhichOne holds.
								eAdapter = new ExpandableAdapter(
										getSherlockActivity(), model);
								expandableListView.setAdapter(eAdapter);
								expandableListView
										.setOnChildClickListener(new OnChildClickListener() {
											@Override
											public boolean onChildClick(ExpandableListView parent,
													View v, int groupPosition, int childPosition,
													long id) {
												ProductCategoryBean p = eAdapter
														.getChild(groupPosition,
																childPosition);

												if (p != null) {
													Intent intent = new Intent(
															getSherlockActivity(),
															NewGoodsSearchListActivity.class);
													intent.putExtra("sort_id",
															p.getClassId());
													startActivity(intent);
													getSherlockActivity().overridePendingTransition(
															R.anim.translate_from_left_to_right_a,
															R.anim.translate_from_left_to_right_b);
												}
												return false;
											}
										});
							}
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
					}
				}
				// Separate if rather than else: an intent carries one action, so at most one
				// branch runs.
				if ("com.minelin.cfb.SelectCategroy_Back_Action"
						.equals(intent.getAction())) {
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)
							&& intent
									.getSerializableExtra("SelectCategroy_Bean") != null) {
						String str = intent
								.getStringExtra("SelectCategroy_Bean");
						CommPacket commPacket = gson.fromJson(str,
								CommPacket.class);
						if ("1".equals(commPacket.getIsSuccess())) {
							List<Categroy> model = gson.fromJson(
									commPacket.getSvcCont(),
									new TypeToken<List<Categroy>>() {
									}.getType());
							// A null or empty array keeps the current adapter, so the list stays
							// as it was.
							if (model != null && model.size() > 0) {
								myEadapter = new MyExpandableListAdapter(
										getSherlockActivity(), model);
								expandableListView.setAdapter(myEadapter);
							}
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
