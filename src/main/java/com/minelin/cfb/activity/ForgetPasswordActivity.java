/*
 * Drives a password-reset screen where the user enters an 11-digit phone number, a new password
 * twice and a verification code. Tapping the code label validates the phone and both passwords,
 * starts a 60-second countdown on the label and asks the XMPP manager for a code. Tapping reset
 * validates again, now also requiring the code, and sends an update request. Each request is sent
 * only after NotificationService.preProccess reports success through a listener, and the answers
 * come back later as broadcasts that MyReceiver turns into toasts. The loading view is shown
 * before each request and hidden on a preprocessing failure or when the broadcast arrives.
 */
package com.minelin.cfb.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.MemberBean;
import cn.com.honor.cy.bean.ResponseYzmBean;
import cn.com.honor.cy.bean.YzmBean;

import com.minelin.cfb.R;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPasswordActivity extends BaseFlingRightActivity {

    public EditText phone;
    public EditText r_password;
    public EditText confirm_password;
    public EditText validate_code;
    public TextView get_validate_code;
    public Button reset_password;

    public View loadingView;

    /**
     * Null until startReceiver registers one; stopReceiver unregisters it only when it is
     * non-null.
     */
    private MyReceiver receiver = null;

    /**
     * Created anew by each startCount call; timerTask is the task it runs, and the handler cancels
     * it when the countdown ends.
     */
    private Timer timer;
    private TimerTask timerTask;
    // 909: 开始倒计时; 112: 显示剩余秒数; 113: 倒计时结束
    @SuppressLint("HandlerLeak")
    private final Handler timeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 909) {
                startCount();
            } else if (msg.what == 112) {
                // The empty-string concatenation selects the String overload of setText, because
                // an int would be taken as a string resource id. The value shown is count as read
                // when the message is handled, and the label stays disabled so no second request
                // can start mid-countdown.
                get_validate_code.setText("" + count);
                get_validate_code.setEnabled(false);
            } else if (msg.what == 113) {
                get_validate_code.setText("获取验证码");
                get_validate_code.setEnabled(true);
                // Stops further ticks of this task; re-enabling the label lets a new click call
                // startCount again, which builds a new Timer.
                timerTask.cancel();
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Seconds left in the countdown, written by the Timer thread and read by the handler on the UI
     * thread.
     */
    int count = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("忘记密码");
        setContentView(R.layout.forget_password);
        // Views must be bound before bindListeners runs, since the listeners dereference these
        // fields.
        bindViews();
        bindListeners();
        startReceiver();
    }

    private void bindViews() {
        phone = (EditText) findViewById(R.id.phone);
        r_password = (EditText) findViewById(R.id.r_password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        validate_code = (EditText) findViewById(R.id.validate_code);
        get_validate_code = (TextView) findViewById(R.id.get_validate_code);
        reset_password = (Button) findViewById(R.id.reset_password);
        loadingView = findViewById(R.id.loading_view);
    }

    private void bindListeners() {
        get_validate_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTool.closeKeyboard(ForgetPasswordActivity.this, phone.getWindowToken());
                MemberBean memberBean = new MemberBean();
                memberBean.setPhone(phone.getText().toString());
                memberBean.setNewPassword(r_password.getText().toString());
                // Passing false skips the code check because no code has been requested yet; the
                // phone and both password fields must still pass.
                if (isValidateRegisterInfo(memberBean, false)) {
                    YzmBean yzmBean = new YzmBean();
                    yzmBean.setMobile(phone.getText().toString());
                    yzmBean.setType("1");
                    // The countdown starts as soon as the input is valid, before and independent
                    // of the request outcome, so the label stays disabled for 60 seconds even if
                    // the request fails.
                    timeHandler.sendEmptyMessage(909);
                    getValidteCode(yzmBean);
                }
            }
        });
        reset_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTool.closeKeyboard(ForgetPasswordActivity.this, phone.getWindowToken());
                MemberBean memberBean = new MemberBean();
                memberBean.setPhone(phone.getText().toString());
                memberBean.setNewPassword(r_password.getText().toString());
                memberBean.setYzm(validate_code.getText().toString());
                // This time the code field must also be non-empty.
                if (isValidateRegisterInfo(memberBean, true)) {
                    updatePassword(memberBean);
                }
            }
        });
    }

    /**
     * Returns true only when every check passes; each failing check shows one toast and returns
     * early, so the user sees only the first problem. Only the model being non-null is checked;
     * field values are read straight from the EditTexts. Any exception yields false with a generic
     * toast.
     */
    private boolean isValidateRegisterInfo(MemberBean model, boolean isCheckValidateCode) {
        boolean result = false;
        try {
            if (model != null) {
                // The length must be exactly 11 characters; the content is not checked, so any 11
                // characters pass.
                if (TextUtils.isEmpty(phone.getText()) || phone.getText().length() != 11) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return result;
                }
                // Lengths 6 to 10 inclusive are accepted: "abc12" (5) fails, "abc123" (6) and any
                // 10-character password pass, and 11 characters fail.
                if (TextUtils.isEmpty(r_password.getText()) || r_password.getText().length() < 6 || r_password.getText().length() > 10) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入6至10位密码", Toast.LENGTH_SHORT).show();
                    return result;
                }
                if (TextUtils.isEmpty(confirm_password.getText()) || confirm_password.getText().length() < 6 || confirm_password.getText().length() > 10) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入6至10位密码", Toast.LENGTH_SHORT).show();
                    return result;
                }
                // Both fields are already known to be non-empty here, so in practice this is an
                // exact, case-sensitive string comparison.
                if (TextUtils.isEmpty(r_password.getText()) || TextUtils.isEmpty(confirm_password.getText()) || !r_password.getText().toString().equals(confirm_password.getText().toString())) {
                    Toast.makeText(ForgetPasswordActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
                    return result;
                }
                if (isCheckValidateCode && TextUtils.isEmpty(validate_code.getText())) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return result;
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ForgetPasswordActivity.this, "请确认您的信息", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    @Override
    public void onPause() {
        Log.i(tag, "onPause");
        MTool.closeKeyboard(this, phone.getWindowToken());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i(tag, "onDestroy...");
        // Pairs with the registration in onCreate; Android reports a receiver still registered on
        // a destroyed activity as leaked.
        stopReceiver();
        super.onDestroy();
    }

    /**
     * Shows the loading view and defers the code request until preprocessing succeeds; the result
     * arrives later as RES_YZM_BACK_ACTION, where MyReceiver hides the loading view.
     */
    private void getValidteCode(final YzmBean yzmBean) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        PreProccessListener mPreProccessListener = new PreProccessListener() {

            @Override
            public void preProccessDone() {
                // Sends the bean with the token held by XMPPManager; nothing is returned here, the
                // answer comes only through the broadcast.
                NotificationService.getmXMPPManager().resYzm(yzmBean, XMPPManager.getToken());
            }

            @Override
            public void preProccessFailed(int failType) {
                // 101 and 102 show the network-connection and XMPP-login failure strings; any
                // other code shows nothing but still hides the loading view below.
                switch (failType) {
                    case 101:
                        Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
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

    /**
     * Same flow as getValidteCode, but sends the member bean holding phone, new password and code;
     * the answer arrives as UPDATE_PASSWORD_BACK_ACTION.
     */
    private void updatePassword(final MemberBean memberBean) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        PreProccessListener mPreProccessListener = new PreProccessListener() {
            @Override
            public void preProccessDone() {
                NotificationService.getmXMPPManager().updatePassword(memberBean, XMPPManager.getToken());
            }

            @Override
            public void preProccessFailed(int failType) {
                switch (failType) {
                    case 101:
                        Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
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

    /**
     * 启动广播接收器
     */
    protected void startReceiver() {
        // The null check keeps repeated calls from registering a second receiver; one filter
        // carries both result actions, so a single receiver handles code and password answers.
        if (receiver == null) {
            try {
                IntentFilter intentFilter = new IntentFilter(
                        "com.minelin.cfb.RES_YZM_BACK_ACTION");
                intentFilter.addAction("com.minelin.cfb.UPDATE_PASSWORD_BACK_ACTION");
                receiver = new MyReceiver();
                registerReceiver(receiver, intentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止广播接收器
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
                // The two actions are tested with separate ifs; an intent carries one action, so
                // at most one branch runs.
                if("com.minelin.cfb.RES_YZM_BACK_ACTION".equals(intent.getAction())) {

                    String code = intent.getStringExtra("ResultCode");
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    // ResultCode "1" means a response arrived; the code counts as sent only if the
                    // response bean's bs is also "1", and a null bean or any other bs shows the
                    // failure toast.
                    if ("1".equals(code)) {
                        ResponseYzmBean model = (ResponseYzmBean) intent.getSerializableExtra("RES_YZM_RESPONSE_MODEL");
                        if (model != null && "1".equals(model.getBs())) {
                            Toast.makeText(getApplicationContext(), "验证码已发送至您的号码", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("SERVER_RESPONSE_ERROR".equals(code)) {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
                    }
                }
                if("com.minelin.cfb.UPDATE_PASSWORD_BACK_ACTION".equals(intent.getAction())) {
                    String code = intent.getStringExtra("ResultCode");
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    // Presence of the response model is checked before the String cast; an extra
                    // of another type would throw ClassCastException, which the outer catch only
                    // logs.
                    if ("1".equals(code) && intent.getSerializableExtra("UPDATE_PASSWORD_RESPONSE_MODEL") != null) {
                        String model = (String) intent.getSerializableExtra("UPDATE_PASSWORD_RESPONSE_MODEL");
                        if (model != null) {
                            // "1" is success; "0", "2", "3" and "4" each map to their own message,
                            // and any other value falls back to the generic failure toast.
                            if ("1".equals(model)) {
                                Toast.makeText(getApplicationContext(), "修改密码成功", Toast.LENGTH_SHORT).show();
                                // On success the saved userName and passWord in the login
                                // preferences are blanked with a synchronous commit before the
                                // screen closes.
                                SharedPreferences.Editor editor = NotificationService.getmXMPPManager().getmLoginSharedPreferences().edit();
                                editor.putString("userName", "");
                                editor.putString("passWord", "");
                                editor.commit();
                                finish();
                            } else if ("2".equals(model)) {
                                Toast.makeText(getApplicationContext(), "原手机不正确", Toast.LENGTH_SHORT).show();
                            } else if ("3".equals(model)) {
                                Toast.makeText(getApplicationContext(), "验证码不正确或已过期", Toast.LENGTH_SHORT).show();
                            } else if ("0".equals(model)) {
                                Toast.makeText(getApplicationContext(), "修改密码失败", Toast.LENGTH_SHORT).show();
                            } else if ("4".equals(model)) {
                                Toast.makeText(getApplicationContext(), "手机号不正确", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "修改密码失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "修改密码失败", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("SERVER_RESPONSE_ERROR".equals(code)) {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other ResultCode, or "1" without a response model, is reported as a
                        // timeout.
                        Toast.makeText(getApplicationContext(), "请求超时", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 倒计时
     */
    public void startCount() {
        // Resets to 60 on each start. The task runs at once and then every 1000 ms: while count is
        // above zero it posts 112, then decrements, so 60 ticks post 112 and the 61st, about 60 s
        // after start, posts 113 and leaves count at -1.
        count = 60;
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                if (count > 0) {
                    timeHandler.sendEmptyMessage(112);
                } else {
                    timeHandler.sendEmptyMessage(113);
                }
                count--;
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }
}
