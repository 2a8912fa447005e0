/*
 * Shows the result of a traffic violation query for one vehicle and lets the user run the query
 * again. The data comes from Gson-parsed JSON intent extras or, when MyApplication's not-get-data
 * flag is set, from beans kept in MyApplication plus the local car table. A new query runs as
 * action dialog, then captcha dialog, then GetCode. GetCode sends "GetCode" over the XMPP manager
 * once NotificationService.preProccess succeeds. BaseReceiver stores the returned session id and
 * captcha image; confirming calls searchViolation, which sends q_cb as "WzList", and its reply
 * broadcast redraws the list. The receiver lives from onCreate to onDestroy and shares the view
 * and bean fields with the dialogs.
 */
package com.minelin.cfb.violation;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CardBean;
import cn.com.honor.cy.bean.ResponseWzBean;
import cn.com.honor.cy.bean.WzxxBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.BaseFlingRightActivity;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.adapter.ViolationResultAdapter;
import com.minelin.cfb.database.THData;
import com.minelin.cfb.model.CarBean;
import com.minelin.cfb.model.CodeBean;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.utils.ToolsUtil;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 违章查询结果
 */
public class ViolationResultActivity extends BaseFlingRightActivity {
    /**
     * Shows rwb.getWztx() from initData or from a fresh reply in BaseReceiver; initData hides it
     * when nobody is logged in.
     */
    private TextView textView2;     // 违章信息状况
    private TextView tv_cph;
    private TextView tv_cjh;
    private EditText ed_cx;
    private ListView lv_violation;

    private Button btn_down;
    private Button button1;
    private TextView textView4;
    private TextView textView5;
    private ImageView imageView1;

    private RelativeLayout rl_top;

    /**
     * Tracks whether btn_down has collapsed lv_violation; init resets it to false so the list
     * starts visible.
     */
    private Boolean isFewer = false;        //是否折叠listView
    private Boolean isEdit = false;         // 是否是编辑操作
    private ProgressBar pb2;    // 进度条

    /**
     * Current result bean, replaced only when a WzList reply has pd "1".
     */
    private ResponseWzBean rwb;
    private List<WzxxBean> wbList;
    private ViolationResultAdapter va;
    /**
     * Query bean that searchViolation fills and serializes; it comes from the "q_data" extra, the
     * bean kept in MyApplication, or onActivityResult.
     */
    private CardBean q_cb;
    private CarBean s_cb;
    private String[] cz1 = new String[]{};
    /**
     * Session id from the last GetCode reply, required before the captcha dialog will start a
     * search.
     */
    private String sessionID;

    /**
     * These three views belong to the latest captcha dialog and stay null until ShowYZMDialog
     * first runs, so the receiver null-checks them.
     */
    private EditText edt_yzm;        // 验证码
    private ImageView iv_yzm;        // 显示验证码图片
    private ProgressBar progressBar1;       // 进度条
    private Bitmap bitmap;      // 验证码图片，在onDestroy中释放

    /**
     * 更新列表View的广播接收者
     */
    private BaseReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.violation_result);
        getSupportActionBar().hide();
        MyApplication.isTiShi = true;
        System.out.println("MyApplication.isTiShi  ======  " + MyApplication.isTiShi);
        // Views must be bound before the receiver is registered, because BaseReceiver writes
        // straight into pb2, lv_violation and the text views.
        init();
        startReceiver();
        // ed_cx is an editable field filled in bindingView, so the soft keyboard is closed once
        // setup is done.
        MTool.closeKeyboard(ViolationResultActivity.this, tv_cph.getWindowToken());
    }

    private void init() {
        // Ensures every fresh creation starts with the list expanded, matching the VISIBLE state
        // set by the toggle.
        isFewer = false;
        // bindingView must run first; both bindingClick and initData dereference the fields it
        // assigns.
        bindingView();
        bindingClick();
        initData();
    }

    private void bindingView() {
        textView2 = (TextView) findViewById(R.id.textView2);
        tv_cph = (TextView) findViewById(R.id.tv_cph);
        lv_violation = (ListView) findViewById(R.id.lv_violation);
        btn_down = (Button) findViewById(R.id.btn_down);
        button1 = (Button) findViewById(R.id.button1);
        textView4 = (TextView) findViewById(R.id.textView4);
        textView5 = (TextView) findViewById(R.id.textView5);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        pb2 = (ProgressBar) findViewById(R.id.pb2);
        pb2.setVisibility(View.GONE);
        tv_cjh = (TextView) findViewById(R.id.tv_cjh);
        ed_cx = (EditText) findViewById(R.id.tv_cx);
        Intent intent = getIntent();
        // This plate text is provisional: initData overwrites tv_cph with q_cb.getCphm() whenever
        // a query bean is found.
        tv_cph.setText(intent.getStringExtra("cphm"));
        ed_cx.setText(intent.getStringExtra("cx"));
    }

    private void bindingClick() {
        btn_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between VISIBLE and GONE, so two taps return the list to its
                // starting state.
                if (isFewer) {
                    lv_violation.setVisibility(View.VISIBLE);
                    isFewer = false;
                } else {
                    lv_violation.setVisibility(View.GONE);
                    isFewer = true;
                }
            }
        });
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTool.closeKeyboard(ViolationResultActivity.this, button1.getWindowToken());
                // Opens the action dialog; its only wired action leads to the captcha dialog.
                showListDialog1(cz1);
            }
        });
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 显示操作选择框，点击查询时弹出验证码输入框
     */
    private void showListDialog1(String[] items){
        AlertDialog al = new android.app.AlertDialog.Builder(this).create();
        // show() comes before the window changes so the custom content at the next steps replaces
        // the default dialog layout; rl_find can only be found after that inflate.
        al.show();
        al.getWindow().setGravity(Gravity.NO_GRAVITY);
        al.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        al.getWindow().setBackgroundDrawableResource(R.drawable.bg5);
        al.getWindow().setContentView(getLayoutInflater().inflate(R.layout.alertdialog, null));
        RelativeLayout rl_find = (RelativeLayout) al.findViewById(R.id.rl_find);

        rl_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Passes an empty qb, unlike the vehicle-change path in onActivityResult, which
               // passes "未缴款".
               ShowYZMDialog("");
            }
        });
        al.setCanceledOnTouchOutside(true);
    }

    private void initData() {
        // Runs before any data loading, so textView2 stays hidden even if rwb later fills its
        // text.
        if (!MyApplication.getInstance().isLoginSuccess()) {
            textView2.setVisibility(View.GONE);
        }
        // Normal path: everything comes from extras passed by the caller; the else branch restores
        // state left in MyApplication, for example by onActivityResult.
        if (!MyApplication.isNotGetData()) {
            if (getIntent().getStringExtra("data") != null) {
                String data = getIntent().getStringExtra("data");
                Gson gson = new Gson();
                Type listRet = new TypeToken<ResponseWzBean>() {}.getType();
                rwb = gson.fromJson(data, listRet);
            }
            if (getIntent().getStringExtra("q_data") != null) {
                String q_data = getIntent().getStringExtra("q_data");
                Gson gson = new Gson();
                Type listRet = new TypeToken<CardBean>() {}.getType();
                q_cb = gson.fromJson(q_data, listRet);
            }
            String isEditStr = getIntent().getStringExtra("isEdit");
            // Only the exact string "true" turns on edit mode and parses the "search" extra as a
            // CarBean; "TRUE" or a missing extra leaves isEdit false.
            if (isEditStr != null && isEditStr.equals("true")) {
                isEdit = true;
                Gson gson = new Gson();
                String search_data = getIntent().getStringExtra("search");
                Type listRet = new TypeToken<CarBean>() {}.getType();
                s_cb = gson.fromJson(search_data, listRet);
            }
        } else {
            String edt_n_id = MyApplication.getEdit_n_id();
            // An empty or null id skips the lookup; a set id such as 12 gives the where clause "
            // n_id = 12" sorted by car_type, and the first row becomes s_cb.
            if (edt_n_id != null && !edt_n_id.equals("")) {
                String where;
                where = " n_id = " + edt_n_id;
                String sortOrder = " car_type asc ";
                Cursor c = THData.selectCar(this, null, where, null, sortOrder);
                List<CarBean> cbList = ToolsUtil.getHCCar(c);
                if (cbList != null && cbList.size() > 0) {
                    s_cb = cbList.get(0);
                }
                // The id is cleared after use so the next stored-path load does not repeat the
                // lookup.
                MyApplication.setEdit_n_id("");
            }
            CardBean l_cb = MyApplication.getEdit_card_bean();
            // The kept card bean is taken once and cleared, so a later launch through the stored
            // path keeps the q_cb it already has only if something stores a new one.
            if (l_cb != null) {
                q_cb = l_cb;
                MyApplication.setEdit_card_bean(null);
            }
            rwb = MyApplication.getRwb();
            // The stored path always counts as an edit, whatever the extras say.
            isEdit = true;
        }
        if (q_cb != null) {
            tv_cph.setText(q_cb.getCphm());
            // With a datetime of, say, a time string T, the label reads "与T更新"; with no query bean
            // the label is blank.
            textView5.setText("与" + q_cb.getDatetime() + "更新");
        } else {
            textView5.setText("");
        }
        if (rwb != null) {
            textView2.setText(rwb.getWztx());
            wbList = rwb.getWzxxList();
            // An adapter is built only for a non-empty list; three records give "共3条违章", and an
            // empty or null list gives the no-data text.
            if (wbList != null && wbList.size() > 0) {
                va = new ViolationResultAdapter(this,wbList);
                lv_violation.setAdapter(va);
                textView4.setText("共" + wbList.size() + "条违章");
            } else {
                textView4.setText("未查到违章数据");
            }
        } else {
            textView2.setText("");
            textView4.setText("");
        }
        if (MyApplication.isNotGetData()) {
            // Resets the flag after use, so the next launch reads extras unless onActivityResult
            // sets it again.
            MyApplication.setNotGetData(false);
        }
    }


    /**
     * 查询违章数据
     */
    private void searchViolation(String qb, String sessionID, String yzm) {
        // q_cb must already be set, because its qb, session cookie and captcha fields are
        // overwritten here and the whole bean is then sent as the request body.
        q_cb.setQb(qb);
        q_cb.setCooks(sessionID);
        q_cb.setYzm(yzm);
        if (pb2 != null) {
            // Hidden again either by BaseReceiver when any WzList reply arrives or by
            // preProccessFailed below.
            pb2.setVisibility(View.VISIBLE);
        }
        // preProccess calls exactly one of these callbacks; on success the request is
        // fire-and-forget and the answer only comes back through the WzList broadcast.
        PreProccessListener mPreProccessListener = new PreProccessListener() {
            @Override
            public void preProccessDone() {
                try {
                    //联网数据
                    String jsonString = new Gson().toJson(q_cb);
                    NotificationService.getmXMPPManager().requestServerData(jsonString, "WzList");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void preProccessFailed(int failType) {
                // 101 shows the network-connection message and 102 the XMPP-login message; any
                // other value shows nothing, but the progress bar is still hidden.
                switch (failType) {
                    case 101:
                        Toast.makeText(ViolationResultActivity.this, R.string.network_conn_failed,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(ViolationResultActivity.this, R.string.xmpp_login_failed,
                                Toast.LENGTH_SHORT).show();
                        break;
                }
                if (pb2 != null){
                    pb2.setVisibility(View.GONE);
                }
            }
        };
        mPreProccessListener.requestType = 0;
        // Same setup as GetCode, except that this listener sends the query bean under the "WzList"
        // request name.
        NotificationService.preProccess(this, mPreProccessListener);
    }

    private void startReceiver() {
        // The null check keeps a second call from registering a duplicate receiver; one receiver
        // handles both the query and the captcha reply actions.
        if (receiver == null) {
            IntentFilter filter = new IntentFilter("com.minelin.cfb.WzList.back.action");
            filter.addAction("com.minelin.cfb.GetCode.back.action");
            receiver = new BaseReceiver();
            registerReceiver(receiver, filter);
        }
    }

    private void stopReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDestroy() {
        // The captcha bitmap is recycled before the activity is torn down; the receiver is
        // unregistered so no broadcast reaches destroyed views.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        stopReceiver();
        super.onDestroy();
        System.out.println("onDestroy---------------------------------------");
    }

    /**
     * Tells the two reply broadcasts apart by action string and updates the activity's fields and
     * views in place.
     */
    public class BaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.minelin.cfb.WzList.back.action")) {
                String code = intent.getStringExtra("ResultCode");
                // The progress bar is hidden for every query reply, even when the result code is
                // not "1" and nothing else changes.
                pb2.setVisibility(View.GONE);
                if (code.equals("1")
                        && intent.getSerializableExtra("ResponseWzBean") != null) {
                    ResponseWzBean rb = (ResponseWzBean) intent.getSerializableExtra("ResponseWzBean");
                    if (rb != null) {
                        // Only pd "1" replaces the shown data; "0", "2" and "3" each show a long
                        // toast and leave the list as it was, and any other value does nothing.
                        String state = rb.getPd();
                        if (state != null && !state.equals("") && state.equals("0")) {
                            Toast.makeText(ViolationResultActivity.this, "您所选车辆已超过免费查询期限", Toast.LENGTH_LONG).show();
                        }
                        if (state != null && !state.equals("") && state.equals("1")) {
                            rwb = rb;
                            textView2.setText(rwb.getWztx());
                            wbList = rwb.getWzxxList();
                            if (wbList != null && wbList.size() > 0) {
                                // Both the adapter field and the list are updated; an empty result
                                // sets the adapter to null so rows from the previous query
                                // disappear.
                                lv_violation.setAdapter(va = new ViolationResultAdapter(ViolationResultActivity.this, wbList));
                                textView4.setText("共" + wbList.size() + "条违章");
                            } else {
                                lv_violation.setAdapter(va = null);
                                textView4.setText("未查到违章数据");
                            }
                            // While the stored path is active, the new result is also saved in
                            // MyApplication so a re-created activity shows it rather than the old
                            // rwb.
                            if (MyApplication.isNotGetData()) {
                                MyApplication.setRwb(rb);
                            }
                        }
                        if (state != null && !state.equals("") && state.equals("2")) {
                            Toast.makeText(ViolationResultActivity.this, "验证码输入错误，请刷新验证码后重新输入", Toast.LENGTH_LONG).show();
                        }
                        if (state != null && !state.equals("") && state.equals("3")) {
                            Toast.makeText(ViolationResultActivity.this, "很遗憾，您输入的车牌号或车架号有误，未能查询出相关车辆", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ViolationResultActivity.this, "很抱歉,没有查到违章纪录！", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (intent.getAction().equals("com.minelin.cfb.GetCode.back.action")) {
                String code = intent.getStringExtra("ResultCode");
                // The captcha dialog may never have been opened, so its progress bar can still be
                // null here.
                if (progressBar1 != null) {
                    progressBar1.setVisibility(View.GONE);
                }
                if (code.equals("1")
                        && intent.getSerializableExtra("CodeBean") != null) {
                    CodeBean cb = (CodeBean) intent.getSerializableExtra("CodeBean");
                    if (cb != null) {
                        // The session id is stored even when no image comes back, because
                        // ShowYZMDialog only checks that it is non-empty.
                        sessionID = cb.getCooks();
                        String str_yzm = cb.getYzm();
                        // An absent, empty or literal "null" captcha shows the placeholder
                        // drawable; otherwise the string is turned into a bitmap by
                        // ToolsUtil.stringtoBitmap.
                        if (str_yzm == null || str_yzm.equals("") || str_yzm.equals("null")) {
                            if (iv_yzm != null) {
                                iv_yzm.setBackgroundResource(R.drawable.yzm);
                            }
                        } else {
                            bitmap = ToolsUtil.stringtoBitmap(cb.getYzm());
                            if (iv_yzm != null) {
                                iv_yzm.setImageBitmap(bitmap);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 911 with RESULT_OK is acted on; any other result is ignored.
        switch (requestCode) {
            case 911:
                if (resultCode == RESULT_OK) {
                    // The edited bean is stamped with the current time, flag "1", qb "未缴款" and pd
                    // "1" before being shown to the user.
                    CardBean l_cb = MyApplication.getEdit_card_bean();
                    if (l_cb != null) {
                        q_cb = l_cb;
                        String changeTime = ToolsUtil.getCurrentTime();
                        q_cb.setDatetime(changeTime);
                        q_cb.setFlag("1");
                        q_cb.setQb("未缴款");
                        q_cb.setPd("1");
                        // "更新" opens the captcha dialog with qb "未缴款"; "以后再说" just closes the
                        // prompt.
                        AlertDialog al = new AlertDialog.Builder(this).setTitle("您的车辆信息已发生变化，是否更新车辆违章数据?")
                                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ShowYZMDialog("未缴款");
                                    }
                                })
                                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                        al.show();
                        // The stamped bean and the not-get-data flag are saved at once, whichever
                        // button is chosen, so the next creation of this screen takes the stored
                        // path in initData.
                        MyApplication.setEdit_card_bean(q_cb);
                        MyApplication.setNotGetData(true);
                    }
                }
                break;
        }
    }

    /**
     * 验证码验证弹出框
     */
    private void ShowYZMDialog(final String qb){
        // The dialog keeps no state of its own; the entered code and the session id in the field
        // are read when the positive button is pressed.
        AlertDialog al = new AlertDialog.Builder(this).setTitle("请输入验证码")
                .setView(getLayoutInflater().inflate(R.layout.alertdialog_yzm, null))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String yzm = edt_yzm.getText().toString();
                        // The session is checked before the typed code, so with no captcha loaded
                        // the user is asked to refresh even if a code was typed; the literal
                        // "null" fails both checks.
                        if (sessionID == null || sessionID.equals("") || sessionID.equals("null")) {
                            Toast.makeText(ViolationResultActivity.this,
                                    "请点击验证码，刷新验证码图片", Toast.LENGTH_SHORT).show();
                        } else if (yzm == null || yzm.equals("") || yzm.equals("null")) {
                            Toast.makeText(ViolationResultActivity.this,
                                    "请输入验证码", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // The keyboard helper is wrapped in try/catch so a failure there
                                // cannot stop the search call that follows.
                                MTool.closeKeyboard(ViolationResultActivity.this, edt_yzm.getWindowToken());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            searchViolation(qb,sessionID, yzm);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            MTool.closeKeyboard(ViolationResultActivity.this, edt_yzm.getWindowToken());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
        al.show();
        al.getWindow().setGravity(Gravity.NO_GRAVITY);
        // These fields are reassigned each time the dialog opens, so BaseReceiver always draws
        // into the newest dialog's views.
        edt_yzm = (EditText)al.findViewById(R.id.edt_yzm);
        iv_yzm = (ImageView)al.findViewById(R.id.iv_yzm);
        progressBar1 = (ProgressBar)al.findViewById(R.id.pb1);
        if (progressBar1 != null) {
            progressBar1.setVisibility(View.GONE);
        }
        // Tapping the image requests a fresh captcha, which also replaces sessionID when the reply
        // arrives.
        iv_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetCode();
            }
        });
        al.setCanceledOnTouchOutside(false);
        // Loads a captcha as soon as the dialog opens, so the user does not have to tap the image
        // first.
        GetCode();
    }

    /**
     * 获取验证码
     */
    private void GetCode() {
        if (progressBar1 != null) {
            // Hidden by BaseReceiver on the GetCode reply or by preProccessFailed below.
            progressBar1.setVisibility(View.VISIBLE);
        }
        PreProccessListener mPreProccessListener = new PreProccessListener() {
            @Override
            public void preProccessDone() {
                try {
                    //联网数据
                    String jsonString = new Gson().toJson("");
                    NotificationService.getmXMPPManager().requestServerData(jsonString, "GetCode");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void preProccessFailed(int failType) {
                switch (failType) {
                    case 101:
                        // Failure toasts here use the application context, while searchViolation's
                        // listener uses the activity.
                        Toast.makeText(ViolationResultActivity.this.getApplicationContext(), R.string.network_conn_failed,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(ViolationResultActivity.this.getApplicationContext(), R.string.xmpp_login_failed,
                                Toast.LENGTH_SHORT).show();
                        break;
                }
                if (progressBar1 != null){
                    progressBar1.setVisibility(View.GONE);
                }
            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(this, mPreProccessListener);
    }
}
