package com.minelin.cfb.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.honor.cy.bean.MemberResult;
import cn.com.honor.cy.bean.ProductBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.dto.MerchantBean;
import cn.dorbebex.cy.bean.entity.ReservationRecord;

import com.google.gson.Gson;
import com.minelin.cfb.R;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;

/**
 * 预定/预约 (book a product or service, flow B). Opened, after a login check, from the "reserve"
 * button of GoodsListActivityNew and NewAboutShopFragment with the Serializable extras
 * "aProductBean" (ProductBean) and "aCompanyBean" (MerchantBean). Same booking as ServiceReserve:
 * the member picks date and time and gives a contact, and the screen sends
 * "AddReservationRecord" with CommPacket{svcCont = ReservationRecord{product_id, member_id,
 * type = pOrS, state "1", shopDate, shopTime, contacts, phone, productName, companyName,
 * numPrice}}. The reply (com.minelin.cfb.ADDRESERVATIONRECORD_BACK_ACTION,
 * ADDRESERVATIONRECORD_RESPONSE_MODEL = the CommPacket text) with isSuccess "1" shows a toast and
 * closes the screen.
 */
public class NewServiceReserve extends BaseFlingRightActivity {

	public static final String tag = NewServiceReserve.class.getSimpleName();

	private ProductBean mProductBean;
	private MerchantBean mCompanyBean;

	private View loadingView;
	private TextView dateView;
	private TextView timeView;
	private EditText contactsEditText;
	private EditText phoneEditText;

	/** "yyyy-MM-dd" and "HH:mm" once picked, else null. */
	private String shopDate;
	private String shopTime;
	/** 预定 (goods, pOrS "1") or 预约 (service). */
	private String reserveName = "预约";

	private MyReceiver receiver = null;
	private final Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_service_reserve);

		mProductBean = (ProductBean) getIntent().getSerializableExtra("aProductBean");
		mCompanyBean = (MerchantBean) getIntent().getSerializableExtra("aCompanyBean");
		if ("1".equals(mProductBean == null ? null : mProductBean.getpOrS())) {
			reserveName = "预定";
		}
		getSupportActionBar().setTitle(reserveName);
		if (mProductBean == null || TextUtils.isEmpty(mProductBean.getProductId())) {
			toastShort("暂无详情");
			finish();
			return;
		}

		bindViews();
		startReceiver();
	}

	private void bindViews() {
		loadingView = findViewById(R.id.loading_view);
		dateView = (TextView) findViewById(R.id.rs_date);
		timeView = (TextView) findViewById(R.id.rs_time);
		contactsEditText = (EditText) findViewById(R.id.rs_contacts);
		phoneEditText = (EditText) findViewById(R.id.rs_phone);

		((TextView) findViewById(R.id.rs_shop)).setText(companyName());
		((TextView) findViewById(R.id.rs_product)).setText(
				("1".equals(mProductBean.getpOrS()) ? "商品名称：" : "服务名称：")
						+ (mProductBean.getName() == null ? "" : mProductBean.getName()));
		((TextView) findViewById(R.id.rs_price)).setText("单价：￥"
				+ (mProductBean.getPrice() == null ? "" : BigDecimal.valueOf(mProductBean.getPrice())
						.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()));
		dateView.setHint("请选择" + reserveName + "日期");
		timeView.setHint("请选择" + reserveName + "时间");

		// The logged-in member is the default contact.
		try {
			MemberResult member = MyApplication.getInstance().getCacheBean().getLoginResult()
					.getMemberResult();
			if (member != null) {
				contactsEditText.setText(member.getUsername());
				phoneEditText.setText(member.getMobile());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		dateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});
		timeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker();
			}
		});
		findViewById(R.id.rs_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKeyboard();
				submit();
			}
		});
	}

	private String companyName() {
		if (mCompanyBean != null && !TextUtils.isEmpty(mCompanyBean.getName())) {
			return mCompanyBean.getName();
		}
		return mProductBean.getCompanyName() == null ? "" : mProductBean.getCompanyName();
	}

	private void showDatePicker() {
		Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				shopDate = String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
				dateView.setText(shopDate);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getDatePicker().setMinDate(c.getTimeInMillis() - (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + 1) * 60000L); // a minute before today
		dialog.show();
	}

	private void showTimePicker() {
		Calendar c = Calendar.getInstance();
		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				shopTime = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
				timeView.setText(shopTime);
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		dialog.show();
	}

	/** True when the picked date and time lie before the current minute. */
	private boolean isPast() {
		try {
			String[] d = shopDate.split("-");
			String[] t = shopTime.split(":");
			Calendar picked = Calendar.getInstance();
			picked.set(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]),
					Integer.parseInt(t[0]), Integer.parseInt(t[1]), 59);
			return picked.before(Calendar.getInstance());
		} catch (Exception e) {
			return false;
		}
	}

	private void submit() {
		String contacts = contactsEditText.getText().toString().trim();
		String phone = phoneEditText.getText().toString().trim();
		if (TextUtils.isEmpty(shopDate)) {
			toastShort("请选择" + reserveName + "日期");
			return;
		}
		if (TextUtils.isEmpty(shopTime)) {
			toastShort("请选择" + reserveName + "时间");
			return;
		}
		if (isPast()) {
			toastShort(reserveName + "时间不能早于当前时间");
			return;
		}
		if (TextUtils.isEmpty(contacts)) {
			toastShort("请输入联系人");
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			toastShort("请输入联系电话");
			return;
		}
		if (!MyApplication.getInstance().isLoginSuccess()) {
			toastShort(getString(R.string.un_login));
			return;
		}

		ReservationRecord reservation = new ReservationRecord();
		try {
			reservation.setProduct_id(Long.valueOf(mProductBean.getProductId()));
			reservation.setMember_id(Long.valueOf(MyApplication.getInstance().getCacheBean()
					.getLoginResult().getMemberResult().getUserId()));
		} catch (Exception e) {
			e.printStackTrace();
			toastShort(reserveName + "失败");
			return;
		}
		reservation.setType(mProductBean.getpOrS());
		// "1" = 等待商家接单, the first state MyReserveFragment shows.
		reservation.setState("1");
		reservation.setShopDate(shopDate);
		reservation.setShopTime(shopTime);
		reservation.setContacts(contacts);
		reservation.setPhone(phone);
		reservation.setProductName(mProductBean.getName());
		reservation.setCompanyName(companyName());
		if (mProductBean.getPrice() != null) {
			reservation.setNumPrice(BigDecimal.valueOf(mProductBean.getPrice()));
		}
		CommPacket commPacket = new CommPacket();
		commPacket.setSvcCont(gson.toJson(reservation));
		addReservationRecord(gson.toJson(commPacket));
	}

	private void addReservationRecord(final String requestServerData) {
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().requestServerData(requestServerData,
						"AddReservationRecord");
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed,
							Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed,
							Toast.LENGTH_SHORT).show();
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
		NotificationService.preProccess(this, mPreProccessListener);
	}

	private void closeKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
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

	protected void startReceiver() {
		if (receiver == null) {
			try {
				IntentFilter intentFilter = new IntentFilter(
						"com.minelin.cfb.ADDRESERVATIONRECORD_BACK_ACTION");
				receiver = new MyReceiver();
				if (Build.VERSION.SDK_INT >= 33) {
					registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(receiver, intentFilter);
				}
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

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.minelin.cfb.ADDRESERVATIONRECORD_BACK_ACTION".equals(intent.getAction())) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						String data = intent.getStringExtra("ADDRESERVATIONRECORD_RESPONSE_MODEL");
						CommPacket commPacket = TextUtils.isEmpty(data) ? null : gson.fromJson(data,
								CommPacket.class);
						if (commPacket != null && "1".equals(commPacket.getIsSuccess())) {
							Toast.makeText(getApplicationContext(), reserveName + "成功，请等待商家接单",
									Toast.LENGTH_SHORT).show();
							finish();
						} else if (commPacket != null && !TextUtils.isEmpty(commPacket.getErrorText())) {
							Toast.makeText(getApplicationContext(), commPacket.getErrorText(),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), reserveName + "失败",
									Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
