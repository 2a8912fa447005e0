/*
 * Shows the logged-in member's saved addresses and lets the user set a default, edit or delete
 * one, or, when started with the "cart" flag, pick one and hand it back to the caller. Each server
 * call goes through NotificationService.preProccess. Its done callback turns a CommPacket into
 * Gson JSON and sends it through the XMPP manager under a named request. Replies come back later
 * as broadcasts caught by the inner receiver, which hides the loading view, rebuilds the list or
 * re-queries, and shows a toast on failure. The shared list field is replaced on every query reply
 * and read by position in the click handlers.
 */
package com.minelin.cfb.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.AreaBook;
import cn.dorbebex.cy.bean.comm.CommPacket;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.adapter.AddressManageAdapter;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends BaseFlingRightActivity {

	public static final String tag = AddressListActivity.class
			.getSimpleName();
	/**
	 * Stays null until startReceiver creates it; the null check there keeps the receiver from
	 * being registered twice.
	 */
	private AddressBroadcastReceiver receiver = null;

	private TextView tv_no_data;
	private View loading_view;
	private ListView lv_listview;
	private AddressManageAdapter adapter;

	/**
	 * Addresses from the latest query reply. Click handlers read it by list position, so it must
	 * match the rows the adapter shows. A query reply replaces it outright, and a successful
	 * delete clears it.
	 */
	private List<AreaBook> list;

	@Override
	protected void onResume() {
		super.onResume();
		// Re-queries each time the screen comes back, so addresses added or edited in the new/edit
		// screens show up; those screens are started without waiting for a result.
		bindData(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_listview);
		getSupportActionBar().setTitle("地址管理");
		init();
		// Registered after init() so the views exist before any reply handler touches them.
		startReceiver();
	}

	/**
	 * Sends the whole bean (only the member id is set by callers) as JSON svcCont under
	 * "FindAddress"; the reply arrives on the query broadcast action. The request is sent only
	 * from preProccessDone, and preProccessFailed does nothing, so the loading view is left as it
	 * is.
	 */
	private void executeAddress(final AreaBook bean) {
		loading_view.setVisibility(View.VISIBLE);
		tv_no_data.setVisibility(View.GONE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				try {
					CommPacket aCommPacket = new CommPacket();
					aCommPacket.setPageSize("0");
					String jsonStringAreaInfo = new Gson().toJson(bean);
					aCommPacket.setSvcCont(jsonStringAreaInfo);
					String jsonString = new Gson().toJson(aCommPacket);
					NotificationService.getmXMPPManager().requestServerData(
							jsonString, "FindAddress");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void preProccessFailed(int failType) {

			}

		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(AddressListActivity.this,
				mPreProccessListener);
	}

	/**
	 * Unlike the query and default calls, svcCont here is the bare id string, not the bean as
	 * JSON; the reply comes back on the delete action.
	 */
	private void executeAddressDel(final AreaBook bean) {
		loading_view.setVisibility(View.VISIBLE);
		tv_no_data.setVisibility(View.GONE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				try {
					CommPacket aCommPacket = new CommPacket();
					aCommPacket.setPageSize("0");
					aCommPacket.setSvcCont(bean.getId().toString());
					String jsonString = new Gson().toJson(aCommPacket);
					NotificationService.getmXMPPManager().requestServerData(
							jsonString, "RemoveAreaBook");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void preProccessFailed(int failType) {

			}

		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(AddressListActivity.this,
				mPreProccessListener);
	}

	/**
	 * Sends the bean with id and member id as JSON under "ModifyDefaultForAreaBook"; the reply
	 * comes back on the default action.
	 */
	private void executeAddressDefult(final AreaBook bean) {
		loading_view.setVisibility(View.VISIBLE);
		tv_no_data.setVisibility(View.GONE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				try {
					CommPacket aCommPacket = new CommPacket();
					aCommPacket.setPageSize("0");
					String jsonStringAreaInfo = new Gson().toJson(bean);
					aCommPacket.setSvcCont(jsonStringAreaInfo);
					String jsonString = new Gson().toJson(aCommPacket);
					NotificationService.getmXMPPManager().requestServerData(
							jsonString, "ModifyDefaultForAreaBook");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void preProccessFailed(int failType) {

			}

		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(AddressListActivity.this,
				mPreProccessListener);
	}

	/**
	 * Only num 0 does anything, and only once login has succeeded; otherwise no request is sent
	 * and the loading view is not shown.
	 */
	private void bindData(int num) {
		switch (num) {
		case 0:
			if (MyApplication.getInstance().isLoginSuccess()) {
				AreaBook bean = new AreaBook();
				// Assumes the cached bean holds a login result with member data whenever
				// isLoginSuccess is true.
				bean.setMemberId(MyApplication.getInstance().getCacheBean()
						.getLoginResult().getMemberResult().getUserId());
				executeAddress(bean);
			}
			break;
		default:
			break;
		}
	}

	private void init() {
		list = new ArrayList<AreaBook>();

		lv_listview = (ListView) findViewById(R.id.adressListView);
		loading_view = (RelativeLayout) findViewById(R.id.loading_view);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		
		// With no "flag" extra, a long press opens the action dialog. With flag "cart" it returns
		// the pressed address to the caller.
		lv_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The index is captured so the dialog buttons can use list.get(index) later; a
				// query reply that replaces the list before a tap changes which entry that index
				// points to.
				final int index = position;
				String flag = getIntent().getStringExtra("flag");
				// A null or empty flag means plain management mode.
				if(flag == null || "".equals(flag)){
					final AlertDialog dialog = new AlertDialog.Builder(AddressListActivity.this).create();
					LayoutInflater lf = LayoutInflater.from(AddressListActivity.this);
					View viewDialog = lf.inflate(R.layout.alert_dialog_address, null);
					TextView addr_defult = (TextView)viewDialog.findViewById(R.id.addr_defult);
					TextView addr_edit = (TextView)viewDialog.findViewById(R.id.addr_edit);
					TextView addr_del = (TextView)viewDialog.findViewById(R.id.addr_del);
					ImageView addr_close = (ImageView)viewDialog.findViewById(R.id.close);
					
					addr_defult.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (dialog != null) {
								dialog.dismiss();
								}
							AreaBook areabook = new AreaBook();
							areabook.setId(list.get(index).getId());
							areabook.setMemberId(MyApplication.getInstance()
									.getCacheBean().getLoginResult()
									.getMemberResult().getUserId());
							executeAddressDefult(areabook);
						}
					});
					
					addr_edit.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (dialog != null) {
								dialog.dismiss();
								}
							Intent intent = new Intent(AddressListActivity.this,
									AddRessEditActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("addressedit",
									(Serializable) list.get(index));
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					
					addr_del.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (dialog != null) {
								dialog.dismiss();
								}
							AreaBook areabook = new AreaBook();
							areabook.setId(list.get(index).getId());
							executeAddressDel(areabook);
						}
					});
					
					addr_close.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (dialog != null) {
								dialog.dismiss();
								}
						}
					});
					
					// Both settings, together with setCancelable(false), mean only the four dialog
					// buttons close it.
					dialog.setCanceledOnTouchOutside(false);
					dialog.setView(viewDialog,0,0,0,0);
					
					Display display = getWindowManager().getDefaultDisplay();
					int mwidth=display.getWidth();
					android.view.WindowManager.LayoutParams lp= dialog.getWindow().getAttributes(); 
					// The dialog is the screen width minus 50 pixels, centred; for example, a
					// 720-pixel display gives a 670-pixel dialog.
					lp.width=mwidth-50;
					lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
					lp.gravity=Gravity.CENTER;
					dialog.getWindow().setAttributes(lp);
					dialog.setCancelable(false);
					dialog.show();
					// The long press is reported as not consumed in management mode.
					return false;	
				}else{
					// In cart mode a long press acts like a tap: the address goes back under
					// "addressCart" with "norefresh"="true" and RESULT_OK, and the screen closes.
					// Any other non-empty flag does nothing but still consumes the press.
					if("cart".equals(flag)){
						Intent it = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("addressCart",(Serializable) list.get(index));
						bundle.putString("norefresh", "true");
						it.putExtras(bundle);
						setResult(RESULT_OK, it);
						finish();
					}
					return true;
				}
			}
		}); 
		
		// Taps act only in cart mode; in management mode the long-press dialog is the only way to
		// act on an address.
		lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final int index = position;
				String flag = getIntent().getStringExtra("flag");
				if(flag != null && !"".equals(flag)){
					if("cart".equals(flag)){
						Intent it = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("addressCart",(Serializable) list.get(index));
						bundle.putString("norefresh", "true");
						it.putExtras(bundle);
						setResult(RESULT_OK, it);
						finish();
					}
				}
				
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopReceiver();
	}

	/**
	 * Listens for the three reply actions. Passing TagUtil.REPLY_BROADCAST_PERMISSION means only
	 * senders holding that permission can deliver them.
	 */
	private void startReceiver() {
		Log.v(tag, "startReceiver");
		if (receiver == null) {
			Log.v(tag, "receiver null");
			IntentFilter filter = new IntentFilter(
					"com.cheyou.addareabookquery.back.action");
			filter.addAction("com.cheyou.addareabookdefult.back.action");
			filter.addAction("com.cheyou.addareabookdel.back.action");

			receiver = new AddressBroadcastReceiver();
			this.registerReceiver(receiver, filter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
		}
	}

	/**
	 * Unregisters only if startReceiver created a receiver.
	 */
	private void stopReceiver() {
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
	}

	/**
	 * Replaces the menu with one image item that opens the new-address screen; the new entry
	 * appears through the onResume re-query.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();

		ImageView ic = new ImageView(AddressListActivity.this);
		ic.setImageResource(R.drawable.address_pic);
		ic.setPadding(5, 5, 15, 5);
		ic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(AddressListActivity.this,AddRessNewActivity.class);
				startActivity(it);
			}
		});
		// The empty title leaves the item's look to the image view set as its action view.
		menu.add(Menu.NONE, 1, 1, "").setActionView(ic)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Registered with a null scheduler, so onReceive runs on the main thread and can change views
	 * directly.
	 */
	public class AddressBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Gson gson = new Gson();

			String code = intent.getStringExtra("ResultCode");
			Log.v(tag, "code:" + code);
			Log.v(tag, "intent.getAction():" + intent.getAction());
			// Each broadcast carries one action, so at most one of these three branches runs.
			if (intent.getAction().equals(
					"com.cheyou.addareabookquery.back.action")) {
				loading_view.setVisibility(View.GONE);
				String responseString = intent
						.getStringExtra("AreaBookQuery");

				CommPacket commPacket = gson.fromJson(responseString,
						CommPacket.class);
				// svcCont holds a JSON array of AreaBook; the list field is replaced by the parsed
				// result, which may be null.
				list = gson.fromJson(commPacket.getSvcCont(),
						new TypeToken<List<AreaBook>>() {
						}.getType());

				// A null or empty result shows a toast and the no-data text instead of building a
				// new adapter.
				if (list != null && list.size() > 0) {
					adapter = new AddressManageAdapter(AddressListActivity.this,
							list);
					lv_listview.setAdapter(adapter);
				} else {
					Toast.makeText(AddressListActivity.this, "暂无数据",
							Toast.LENGTH_SHORT).show();
					tv_no_data.setVisibility(View.VISIBLE);
				}

			}

			if (intent.getAction().equals(
					"com.cheyou.addareabookdel.back.action")) {
				loading_view.setVisibility(View.GONE);
				String responseString = intent.getStringExtra("AreaBookDel");

				CommPacket commPacket = gson.fromJson(responseString,
						CommPacket.class);
				String isSuccess = commPacket.getIsSuccess();
				// "1" means success. A fresh query is started, then the current list is cleared
				// and the adapter notified; because the query reply is asynchronous, the clear
				// happens before that reply rebuilds the adapter.
				if ("1".equals(isSuccess)) {
					AreaBook bean = new AreaBook();
					bean.setMemberId(MyApplication.getInstance()
							.getCacheBean().getLoginResult().getMemberResult()
							.getUserId());
					executeAddress(bean);
					if (list != null && list.size() > 0 && adapter != null) {
						list.clear();
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(AddressListActivity.this, "删除地址失败",
							Toast.LENGTH_SHORT).show();
				}

			}

			// This branch does not hide the loading view itself. On success the re-query it starts
			// hides it when that reply arrives; on failure only a toast is shown.
			if (intent.getAction().equals(
					"com.cheyou.addareabookdefult.back.action")) {
				String responseString = intent
						.getStringExtra("AreaBookDefult");

				CommPacket commPacket = gson.fromJson(responseString,
						CommPacket.class);
				String isSuccess = commPacket.getIsSuccess();
				if ("1".equals(isSuccess)) {
					AreaBook bean = new AreaBook();
					bean.setMemberId(MyApplication.getInstance()
							.getCacheBean().getLoginResult().getMemberResult()
							.getUserId());
					executeAddress(bean);
				} else {
					Toast.makeText(AddressListActivity.this, "设置默认地址失败",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}
}
