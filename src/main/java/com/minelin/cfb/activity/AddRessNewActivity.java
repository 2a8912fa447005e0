/*
 * Validates the form, builds an AreaBook and sends it over the XMPP connection, while a three-step
 * region picker fills areaNames and areaIds from FindArea replies. Every request first goes
 * through NotificationService.preProccess, whose callback either sends the request or reports a
 * failure code. Replies arrive as broadcasts to MyReceiver, which tells them apart by action:
 * pickingLevel says which level a region reply belongs to, and savedAction and savedExtra say
 * which save reply to expect. onCreate must set the edit-mode action before startReceiver builds
 * its filter, because the filter is fixed at registration.
 */
package com.minelin.cfb.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.AreaBook;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.entity.AreaInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.util.List;

/**
 * 新增地址. AddressListActivity opens it from its action-bar icon without extras and reloads its
 * list in onResume. The region is picked level by level with "FindArea" (CommPacket{pageSize "0",
 * svcCont = AreaInfo{areaId}}; no areaId = provinces; reply com.cheyou.addressmanagelist.back.action,
 * "Area" = CommPacket with svcCont List<AreaInfo>): province → name1, city → name2/areaId2,
 * district → name3/areaId3. Saving sends "AddAreaBook" with CommPacket{pageSize "0", svcCont =
 * AreaBook{memberId, name, phone, addr, name1..3, areaId2, areaId3}}; the reply
 * (com.cheyou.addareabook.back.action, "AreaBook" = CommPacket) with isSuccess "1" closes the
 * screen with RESULT_OK. The server sends the address replies only on success, so a failure
 * leaves the loading view up; Back still leaves. With an AreaBook as Serializable "addressedit"
 * (AddRessEditActivity) the form edits that address instead: it starts filled in, keeps the id
 * and isDefault, and saves with "ModifyAreaBook" (reply com.cheyou.addareabookedit.back.action,
 * "AreaBookEdit").
 */
public class AddRessNewActivity extends BaseFlingRightActivity {

	public static final String tag = AddRessNewActivity.class.getSimpleName();

	/**
	 * Indexed by level 0 to 2 for the picker dialog title, matching the indexes of areaNames and
	 * areaIds.
	 */
	private static final String[] LEVEL_NAMES = { "省份", "城市", "区县" };

	private View loadingView;
	private EditText nameEditText;
	private EditText phoneEditText;
	private TextView areaView;
	private EditText addrEditText;

	/** The picked region: names per level and ids per level (index 0 province ... 2 district). */
	private final String[] areaNames = new String[3];
	/**
	 * save sends only areaIds[1] and areaIds[2]; the province goes out by name alone.
	 */
	private final String[] areaIds = new String[3];
	/** Level of the FindArea request in flight, -1 when none. */
	private int pickingLevel = -1;

	/** The address being edited; null for a new one. */
	private AreaBook editAreaBook;
	/** The save reply's action and extra: adding or editing. */
	private String savedAction = "com.cheyou.addareabook.back.action";
	/**
	 * Both defaults are the add case. onCreate switches them to the edit pair before
	 * startReceiver, so the filter and MyReceiver agree.
	 */
	private String savedExtra = "AreaBook";

	private MyReceiver receiver = null;
	/**
	 * One Gson serves both directions. Requests are a CommPacket in JSON whose svcCont is itself a
	 * JSON string, and replies are parsed the same two-step way.
	 */
	private final Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_new);
		// Edit mode is chosen by the presence of the key alone; an extra that is present but null
		// or lacks an id then closes the screen below.
		boolean editing = getIntent().hasExtra("addressedit");
		getSupportActionBar().setTitle(editing ? "编辑地址" : "新增地址");

		loadingView = findViewById(R.id.loading_view);
		nameEditText = (EditText) findViewById(R.id.adr_name);
		phoneEditText = (EditText) findViewById(R.id.adr_phone);
		areaView = (TextView) findViewById(R.id.adr_area);
		addrEditText = (EditText) findViewById(R.id.adr_addr);
		if (editing) {
			editAreaBook = (AreaBook) getIntent().getSerializableExtra("addressedit");
			// The id is required because save copies it into the ModifyAreaBook request.
			if (editAreaBook == null || TextUtils.isEmpty(editAreaBook.getId())) {
				toastShort("暂无详情");
				finish();
				return;
			}
			savedAction = "com.cheyou.addareabookedit.back.action";
			savedExtra = "AreaBookEdit";
			nameEditText.setText(editAreaBook.getName());
			phoneEditText.setText(editAreaBook.getPhone());
			addrEditText.setText(editAreaBook.getAddr());
			areaNames[0] = editAreaBook.getName1();
			areaNames[1] = editAreaBook.getName2();
			areaNames[2] = editAreaBook.getName3();
			// Only the names and the city and district ids are restored, which is exactly what
			// save reads back, so saving without re-picking keeps the old region.
			areaIds[1] = editAreaBook.getAreaId2();
			areaIds[2] = editAreaBook.getAreaId3();
			showArea();
		}

		areaView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKeyboard();
				// Every tap restarts the pick at provinces. The old region stays shown until a
				// province is picked, and that pick clears the lower levels.
				findArea(0, null);
			}
		});
		findViewById(R.id.adr_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKeyboard();
				save();
			}
		});
		startReceiver();
	}

	/**
	 * Checks run in form order and stop at the first problem, so only one toast shows. The region
	 * check looks at the province only, so a pick that ended at province or city still passes.
	 */
	private void save() {
		String name = nameEditText.getText().toString().trim();
		String phone = phoneEditText.getText().toString().trim();
		String addr = addrEditText.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			toastShort("请输入收货人姓名");
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			toastShort("请输入联系电话");
			return;
		}
		if (TextUtils.isEmpty(areaNames[0])) {
			toastShort("请选择所在地区");
			return;
		}
		if (TextUtils.isEmpty(addr)) {
			toastShort("请输入详细地址");
			return;
		}
		// The member id below is read from the cached login result, which this check guards.
		if (!MyApplication.getInstance().isLoginSuccess()) {
			toastShort(getString(R.string.un_login));
			return;
		}
		AreaBook bean = new AreaBook();
		// Copying the id and isDefault keeps both in the update instead of leaving them empty.
		if (editAreaBook != null) {
			bean.setId(editAreaBook.getId());
			bean.setIsDefault(editAreaBook.getIsDefault());
		}
		bean.setMemberId(MyApplication.getInstance().getCacheBean().getLoginResult()
				.getMemberResult().getUserId());
		bean.setName(name);
		bean.setPhone(phone);
		bean.setAddr(addr);
		bean.setName1(areaNames[0]);
		bean.setName2(areaNames[1]);
		bean.setName3(areaNames[2]);
		bean.setAreaId2(areaIds[1]);
		bean.setAreaId3(areaIds[2]);
		sendAreaBook(bean);
	}

	private void sendAreaBook(final AreaBook bean) {
		// The loading view stays up until a save reply arrives or preProccess reports a failure.
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				try {
					CommPacket aCommPacket = new CommPacket();
					aCommPacket.setPageSize("0");
					aCommPacket.setSvcCont(gson.toJson(bean));
					NotificationService.getmXMPPManager().requestServerData(gson.toJson(aCommPacket),
							editAreaBook == null ? "AddAreaBook" : "ModifyAreaBook");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void preProccessFailed(int failType) {
				showFailure(failType);
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/** Asks for the regions of one level; parentId is the picked region one level up. */
	private void findArea(final int level, final String parentId) {
		loadingView.setVisibility(View.VISIBLE);
		// Set before the request so the receiver knows which level the reply fills. A second tap
		// before the reply overwrites it, and the reply then fills the newer level.
		pickingLevel = level;
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				try {
					AreaInfo areaInfo = new AreaInfo();
					// Without an areaId the packet asks for the top level; otherwise it asks for
					// the children of parentId.
					if (parentId != null) {
						areaInfo.setAreaId(parentId);
					}
					CommPacket aCommPacket = new CommPacket();
					aCommPacket.setPageSize("0");
					aCommPacket.setSvcCont(gson.toJson(areaInfo));
					NotificationService.getmXMPPManager().requestServerData(gson.toJson(aCommPacket),
							"FindArea");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void preProccessFailed(int failType) {
				// Cleared so a late region broadcast is ignored instead of opening a picker.
				pickingLevel = -1;
				showFailure(failType);
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/**
	 * Codes 101 and 102 each get their own message. Any other code only hides the loading view.
	 */
	private void showFailure(int failType) {
		switch (failType) {
		case 101:
			Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT)
					.show();
			break;
		case 102:
			Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/** Shows the regions of one level; picking one asks for the next level. */
	private void showAreaList(final int level, final List<AreaInfo> list) {
		// Names are copied in list order, so the dialog's which index maps straight back to
		// list.get(which).
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).getName();
		}
		new AlertDialog.Builder(this).setTitle("选择" + LEVEL_NAMES[level])
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AreaInfo picked = list.get(which);
						areaNames[level] = picked.getName();
						areaIds[level] = picked.getAreaId();
						// Clearing the deeper levels keeps a stale district from surviving a new
						// city. For example, re-picking at level 1 nulls index 2 only.
						for (int i = level + 1; i < areaNames.length; i++) {
							areaNames[i] = null;
							areaIds[i] = null;
						}
						showArea();
						// The chain stops after level 2: picking a district makes no further
						// request.
						if (level < areaNames.length - 1) {
							findArea(level + 1, picked.getAreaId());
						}
					}
				}).show();
	}

	/**
	 * Joins the non-empty names with single spaces. For example, {"A", null, "C"} shows "A C", and
	 * all-empty names show an empty string.
	 */
	private void showArea() {
		StringBuilder sb = new StringBuilder();
		for (String name : areaNames) {
			if (!TextUtils.isEmpty(name)) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(name);
			}
		}
		areaView.setText(sb.toString());
	}

	/**
	 * Uses the address field's window token to hide the keyboard for the whole window.
	 */
	private void closeKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(addrEditText.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy...");
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * The null check prevents a second registration. On SDK 33 and up the receiver is registered
	 * as not exported.
	 */
	protected void startReceiver() {
		if (receiver == null) {
			try {
				IntentFilter filter = new IntentFilter(savedAction);
				filter.addAction("com.cheyou.addressmanagelist.back.action");
				receiver = new MyReceiver();
				if (Build.VERSION.SDK_INT >= 33) {
					registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(receiver, filter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Failures to unregister are caught and printed, so onDestroy always reaches super.onDestroy.
	 */
	protected void stopReceiver() {
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.cheyou.addressmanagelist.back.action".equals(intent.getAction())) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					// Reading and clearing pickingLevel first means each FindArea request is
					// answered at most once; a reply with no request in flight only hides the
					// loading view.
					int level = pickingLevel;
					pickingLevel = -1;
					if (level < 0) {
						return;
					}
					String responseString = intent.getStringExtra("Area");
					CommPacket commPacket = TextUtils.isEmpty(responseString) ? null : gson.fromJson(
							responseString, CommPacket.class);
					List<AreaInfo> list = null;
					// A reply counts only if isSuccess is "1" and svcCont is non-empty. svcCont is
					// JSON for a list of AreaInfo, parsed through a TypeToken because the type is
					// generic.
					if (commPacket != null && "1".equals(commPacket.getIsSuccess())
							&& !TextUtils.isEmpty(commPacket.getSvcCont())) {
						list = gson.fromJson(commPacket.getSvcCont(),
								new TypeToken<List<AreaInfo>>() {
								}.getType());
					}
					if (list != null && list.size() > 0) {
						showAreaList(level, list);
					} else if (level == 0) {
						Toast.makeText(getApplicationContext(), "暂无地区数据", Toast.LENGTH_SHORT).show();
					}
					// An empty lower level simply ends the pick with the levels chosen so far.
				}

				// savedAction and savedExtra were fixed in onCreate, so this block matches only
				// the save reply for the current mode.
				if (savedAction.equals(intent.getAction())) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					String responseString = intent.getStringExtra(savedExtra);
					CommPacket commPacket = TextUtils.isEmpty(responseString) ? null : gson.fromJson(
							responseString, CommPacket.class);
					// Success sets RESULT_OK for the caller and closes; any other reply keeps the
					// form open so the save can be tried again.
					if (commPacket != null && "1".equals(commPacket.getIsSuccess())) {
						Toast.makeText(getApplicationContext(), editAreaBook == null ? "添加地址成功" : "修改地址成功",
								Toast.LENGTH_SHORT).show();
						AddRessNewActivity.this.setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), editAreaBook == null ? "添加地址失败" : "修改地址失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
