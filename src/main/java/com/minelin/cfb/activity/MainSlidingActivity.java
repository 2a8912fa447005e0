/*
 * Hosts the app's main screen: a content frame whose fragment can be swapped, a sliding left menu,
 * and a four-button tab bar. In onCreate the start page is chosen from three inputs: the global
 * MyApplication.HOME_LEFT_FLAG (taken from the launching intent or from a push payload), the saved
 * "ChooseWhichOne" preference, and whether a login or binding has succeeded. Later navigation from
 * the tabs, from onResume and from login broadcasts goes through switchFragment and switchContent,
 * which replace the content fragment and record it in mContent. A BroadcastReceiver lives from
 * onCreate to onDestroy and finishes auto-login: it copies the returned login result into the
 * application cache and then redraws the tab bar and the menu labels.
 */
package com.minelin.cfb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.dorbebex.cy.bean.entity.LoginResult;
import cn.dorbebex.cy.bean.entity.SendMessage;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minelin.cfb.R;
import com.minelin.cfb.callback.OnTitleSelectedListener;
import com.minelin.cfb.fragment.ANewOrderFragment;
import com.minelin.cfb.fragment.AboutShopFragment;
import com.minelin.cfb.fragment.HomeFragment;
import com.minelin.cfb.fragment.HomeLeftFragment;
import com.minelin.cfb.fragment.InsuranceFragment;
import com.minelin.cfb.fragment.MarketListFragment;
import com.minelin.cfb.fragment.MessageNotificationFragment;
import com.minelin.cfb.fragment.MyPackgeFragmentNew;
import com.minelin.cfb.fragment.MyReserveFragment;
import com.minelin.cfb.fragment.NewAboutShopFragment;
import com.minelin.cfb.fragment.NewMarketListFragment;
import com.minelin.cfb.fragment.NewOrderFragment;
import com.minelin.cfb.fragment.OrderSearchFragment;
import com.minelin.cfb.fragment.UserSettingFragment;
import com.minelin.cfb.fragment.WebViewFragment;
import com.minelin.cfb.utils.MSharePrefsUtils;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.util.TagUtil;

/**
 * Passes R.string.app_name to the base sliding activity and listens for title selections through
 * OnTitleSelectedListener, which here only logs the text.
 */
public class MainSlidingActivity extends BaseSlidingFragmentActivity implements OnTitleSelectedListener {

    public static final String tag = MainSlidingActivity.class.getSimpleName();
    /**
     * The fragment now shown in R.id.content_frame. switchContent keeps it current,
     * onSaveInstanceState stores it under "mContent", and onCreate reads it back on recreation.
     */
    private Fragment mContent;

    /**
     * Read from the "prefs_is_first_rigister" preference, default true. While it is true, every
     * onCreate opens MaskActivity, because this class never writes the preference back.
     */
    private boolean isFirstUsed = true;// 判断是否是第一次登陆
    /**
     * Set only by executeAutoLogin and cleared by the receiver the first time it handles a login
     * reply, so only one login_back_action is acted on per auto-login attempt.
     */
    private boolean isContinue = false;
    private DisplayImageOptions options = null;
    /**
     * Holds "A", "B", or "" when the preference is missing. Each A/B branch below creates a
     * fragment only for "A" or "B", so with "" those branches do nothing.
     */
    String choose = null;

    public MainSlidingActivity() {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(tag, "onCreate...");

        // Restores the fragment saved in onSaveInstanceState. Any of the login, binding or guest
        // branches below that assigns mContent replaces this restored value before the first
        // commit.
        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
        // The receiver tests WHEN_LOGIN == 1 before it applies a login reply, so setting it here
        // is what lets this activity take auto-login results.
        MyApplication.WHEN_LOGIN = 1;
        // A missing "MainJump" extra gives -1. No case in switchFragment matches -1, so the first
        // onResume then keeps the fragment picked in this method.
        MyApplication.HOME_LEFT_FLAG = getIntent().getIntExtra("MainJump", -1);
        SharedPreferences aSharedPreferences = getSharedPreferences("sp", MODE_PRIVATE);

        // Both the preference file name "sp" and the key must match wherever the A/B choice is
        // written, or choose will stay "" and the A/B-dependent fragments never appear.
        String AorB = aSharedPreferences.getString("ChooseWhichOne", "");
        choose = AorB;
        Log.e("ccccc", choose + "华丽分割线--------------------------------------------------------------------------------------");
        try {
            // A "push_mes" extra holds a SendMessage as JSON. When it is present, its type1
            // overrides the "MainJump" flag.
            String pushMessage = getIntent().getStringExtra("push_mes");
            Gson gson = new Gson();
            SendMessage aSendMessage = new SendMessage();

            if (pushMessage != null) {
                // Redundant with the unconditional assignment at the end of onCreate. Either way,
                // the first onResume will run switchFragment with the flag set here.
                needsFragmentSwitch = true;
                aSendMessage = gson.fromJson(pushMessage, SendMessage.class);
                if (aSendMessage != null) {
                    // Maps push type to page: "0" gives 25 (my orders), "1" and "2" give 7
                    // (message center), "3" gives 20 (reservation records). For example,
                    // {"type1":"3"} opens MyReserveFragment on the first onResume. Any other type
                    // leaves the "MainJump" value in place.
                    if ("0".equals(aSendMessage.getType1())) {

                        MyApplication.HOME_LEFT_FLAG = 25;
                    } else if ("1".equals(aSendMessage.getType1())) {

                        MyApplication.HOME_LEFT_FLAG = 7;
                    } else if ("2".equals(aSendMessage.getType1())) {

                        MyApplication.HOME_LEFT_FLAG = 7;
                    } else if ("3".equals(aSendMessage.getType1())) {

                        MyApplication.HOME_LEFT_FLAG = 20;
                    }
                }

            }
        } catch (Exception e) {
            // If the JSON fails to parse, the exception is only logged. HOME_LEFT_FLAG keeps its
            // "MainJump" value, and needsFragmentSwitch has already been set.
            e.printStackTrace();
        }
        // The layout has to be inflated before the findViewById calls below, or the tab views
        // would all be null.
        setContentView(R.layout.content_frame);

        initImageLoaderOptions();
        // The tab bar is kept in public fields so that switchFragment, onStart and the receiver
        // can show, hide or check tabs later.
        rg = (RadioGroup) findViewById(R.id.home_radioGroup);
        radio0 = (RadioButton) findViewById(R.id.rb_1);
        radio1 = (RadioButton) findViewById(R.id.rb_2);
        radio2 = (RadioButton) findViewById(R.id.rb_3);
        radio3 = (RadioButton) findViewById(R.id.rb_4);
        // A logged-in user gets the shop tab (radio0) labelled with the company name and checked,
        // with the about-shop page as the first content.
        if (MyApplication.getInstance().isLoginSuccess()) {
            radio0.setVisibility(View.VISIBLE);
            String shopName;
            // The label uses the company short name (simname) when it is non-empty. Otherwise it
            // uses the full name cut to its first four characters, for example "ABCDEFG" becomes
            // "ABCD". With no company bean it is the empty string. The same rule is repeated in
            // switchFragment, onStart and the receiver.
            if (MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean() != null && MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getSimname() != null
                    && !TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getLoginResult()
                    .getCompanybean().getSimname())) {
                shopName = MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getSimname();
            } else {
                shopName = MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean() != null
                        ? MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getName() : "";
                if (shopName.length() > 4) {
                    shopName = shopName.substring(0, 4);
                }
            }
            radio0.setText(shopName);
            radio0.setChecked(true);
            rg.setVisibility(View.VISIBLE);
//选择改变fragment
            if (choose.equals("B")) {
                mContent = new NewAboutShopFragment();
            } else if(choose.equals("A")){
                mContent = new AboutShopFragment();
            }



        } else if (MyApplication.getInstance().isBangdingSuccess()) {
            radio0.setVisibility(View.VISIBLE);
            String shopName = null;
            if (MyApplication.getInstance().getCacheBean() != null && MyApplication.getInstance().getCacheBean().getSweepResult() != null && MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean() != null) {
                if (MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean().getSimname() != null
                        && !TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getSweepResult()
                        .getCompanyBean().getSimname())) {
                    shopName = MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean().getSimname();
                } else {
                    shopName = MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean().getName();
                    if (shopName.length() > 4) {
                        shopName = shopName.substring(0, 4);
                    }
                }
            }

            radio0.setText(shopName);
            radio0.setChecked(true);

            rg.setVisibility(View.VISIBLE);

            if (choose.equals("B")) {
                mContent = new NewAboutShopFragment();
            } else if(choose.equals("A")){
                mContent = new AboutShopFragment();
            }
        } else {
            radio0.setVisibility(View.GONE);
            radio1.setChecked(true);
            mContent = new NewMarketListFragment();
        }
        // replace作用:以类声明的变量id对象位置生成一个布局或插件来替代。
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

        // set the Behind View
        setBehindContentView(R.layout.menu_frame);
        // The sliding menu always holds a HomeLeftFragment in R.id.menu_frame. resetUserInfo and
        // the receiver look it up by this id to set its two labels.
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        HomeLeftFragment homeLeftFragment = new HomeLeftFragment();
        t.replace(R.id.menu_frame, homeLeftFragment);
        t.commit();

        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        // Full-screen touch mode lets a swipe from anywhere on the content open the menu.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        setSlidingActionBarEnabled(false);
        // Both closing and opening the menu refresh the user labels, so the menu shows the current
        // login state whenever it is seen.
        getSlidingMenu().setOnCloseListener(new SlidingMenu.OnCloseListener() {

            @Override
            public void onClose() {
                resetUserInfo();
            }
        });

        getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                resetUserInfo();
            }
        });

        // The receiver is registered before executeAutoLogin starts, so a login reply broadcast
        // sent after that point reaches it.
        startReceiver();
        executeAutoLogin();

        // The default is true, so on a fresh install with no stored value the mask screen opens
        // over this activity.
        isFirstUsed = MSharePrefsUtils.getBooleanPrefs(
                "prefs_is_first_rigister", getApplicationContext(),
                true);
        if (isFirstUsed) {
            Intent intent = new Intent(this, MaskActivity.class);
            startActivity(intent);
        }

        // Each tab stores its page number in HOME_LEFT_FLAG (22, 21, 24, 23) and then swaps the
        // content right away. Of these numbers, switchFragment handles only 21, 22 and 24.
        radio0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.HOME_LEFT_FLAG = 22;

                if (choose.equals("B")) {
                    switchContent(new NewAboutShopFragment());
                } else if(choose.equals("A")){
                    switchContent(new AboutShopFragment());
                }
            }
        });
        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Note the mapping is the reverse of the shop tab: for the market tab "A" gives
                // MarketListFragment and "B" gives NewMarketListFragment.
                MyApplication.HOME_LEFT_FLAG = 21;

                if (choose.equals("B")) {
                    switchContent(new NewMarketListFragment());
                } else if(choose.equals("A")){
                    switchContent(new MarketListFragment());
                }
            }
        });
        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.HOME_LEFT_FLAG=24;
                switchContent(new HomeFragment());
            }
        });

        radio3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 23 has no case in switchFragment. The web page is opened only from this
                // listener.
                MyApplication.HOME_LEFT_FLAG=23;
                switchContent(new WebViewFragment());
            }
        });
        // Set on every creation, so the first onResume always calls switchFragment with the
        // current HOME_LEFT_FLAG.
        needsFragmentSwitch = true;
    }

    /**
     * Public so that the menu fragments or other code can toggle the tab bar. switchFragment hides
     * it for full-page entries such as orders and settings.
     */
    public RadioGroup rg;
    public RadioButton radio0, radio1, radio2, radio3;

    /**
     * All three fallback images are the user icon. RGB_565 stores a bitmap in 2 bytes per pixel
     * instead of 4, and EXACTLY scaling decodes images to the target view size.
     */
    private void initImageLoaderOptions() {
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_icon).showImageForEmptyUri(R.drawable.user_icon).showImageOnFail(R.drawable.user_icon)
                .resetViewBeforeLoading().cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).displayer(new SimpleBitmapDisplayer()).build();
    }

    /**
     * 重新设置用户信息label
     */
    private void resetUserInfo() {
        // Used as both the open and the close listener of the sliding menu. It writes the username
        // and points into the two labels of the menu fragment.
        HomeLeftFragment homeLeftFragment = null;
        try {
            homeLeftFragment = (HomeLeftFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            // The user counts as logged in only when a member result is cached, the login flag is
            // set, and the cached username equals the XMPP manager's username. A mismatch shows
            // the login prompt.
            if (MyApplication.getInstance().getCacheBean().getLoginResult() != null
                    && MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult() != null
                    && MyApplication.getInstance().isLoginSuccess()
                    && MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult()
                    .getUsername()
                    .equals(NotificationService.getmXMPPManager().getUsername())) {

                homeLeftFragment.gettView1().setText(
                        ""
                                + MyApplication.getInstance().getCacheBean()
                                .getLoginResult().getMemberResult()
                                .getUsername());

                if (!TextUtils
                        .isEmpty(MyApplication.getInstance().getCacheBean()
                                .getLoginResult().getMemberResult()
                                .getJf())) {
                    // Points (jf) are formatted by MTool.doubleFormatNoDot. An empty or null jf
                    // shows a fixed zero value instead.
                    homeLeftFragment.gettView2().setText(
                            "积分:"
                                    + MTool.doubleFormatNoDot(MyApplication
                                            .getInstance()
                                            .getCacheBean()
                                            .getLoginResult()
                                            .getMemberResult()
                                            .getJf()));
                } else {
                    homeLeftFragment.gettView2().setText("积分: 0");
                }
            } else {
                homeLeftFragment.gettView1().setText("登录/注册");
                homeLeftFragment.gettView2().setText("登录可享更多特权");
            }
        } catch (Exception e) {
            // Any exception in the lookup chain, such as a missing cache object or XMPP manager,
            // falls back to the login/register prompt. If homeLeftFragment itself is null, these
            // calls throw again.
            e.printStackTrace();
            homeLeftFragment.gettView1().setText("登录/注册");
            homeLeftFragment.gettView2().setText("登录可享更多特权");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(tag, "onSaveInstanceState...");
        // Saves the current content fragment so that onCreate can get it back from
        // savedInstanceState.
        getSupportFragmentManager().putFragment(outState, "mContent", mContent);
    }

    /**
     * 切换Fragment
     *
     * @param fragment
     */
    public void switchContent(final Fragment fragment) {
        // Assigned before the transaction, so a state save that follows still stores the new
        // fragment.
        mContent = fragment;
        // commitAllowingStateLoss lets this run after onSaveInstanceState, for example from the
        // broadcast receiver or from onResume, without the IllegalStateException that commit()
        // would throw there. The price is that the change may be lost if the activity is
        // recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
        // Closes the sliding menu, so choosing an entry from the menu also reveals the new page.
        getSlidingMenu().showContent();
    }

    @Override
    public void onTitleSelected(String txt) {
        Log.v(tag, "onTitleSelected= " + txt);
    }

    /**
     * 返回键：侧滑菜单未显示时执行退出逻辑
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled here. Auto-repeats and other keys go
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // With the menu closed, exitApp from the base class decides, and the result comes from
            // isExitApp. With the menu open, this method returns false without calling super.
            if (!getSlidingMenu().isMenuShowing()) {
                exitApp();
                if (isExitApp) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A one-shot request for onResume to rebuild the content from HOME_LEFT_FLAG. It is cleared
     * right after it is used.
     */
    private boolean needsFragmentSwitch = false;

    @Override
    protected void onResume() {
        // Apart from the first resume, only flag 2 (the home entry) forces a switch on resume. Any
        // other flag set while the activity was paused is not applied here.
        if (MyApplication.HOME_LEFT_FLAG == 2) {
            needsFragmentSwitch = true;
        }

        // Runs before super.onResume, so the fragment transaction is queued before the fragments
        // are resumed.
        if (needsFragmentSwitch) {
            switchFragment(MyApplication.HOME_LEFT_FLAG);
            needsFragmentSwitch = false;
        }

        super.onResume();
    }

    // 根据HOME_LEFT_FLAG换fragment
    public void switchFragment(int flag) {
        // Maps a HOME_LEFT_FLAG value to a content fragment and to the tab bar state. Full-page
        // entries hide the tab bar, and home, market and shop pages show it with the matching tab
        // checked. Values with no case, such as -1 or 23, change nothing.
        switch (flag) {
            // Home: shows the shop tab only when logged in. The binding-only state is not checked
            // here, so a bound but not logged-in user gets no shop tab on this page.
            case 2:// 首页
                if (MyApplication.getInstance().isLoginSuccess()) {
                    radio0.setVisibility(View.VISIBLE);
                    String shopName;
                    if (MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean() != null && MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getSimname() != null
                            && !TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getLoginResult()
                            .getCompanybean().getSimname())) {
                        shopName = MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getSimname();
                    } else {
                        shopName = MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean() != null
                                ? MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getName() : "";
                        if (shopName.length() > 4) {
                            shopName = shopName.substring(0, 4);
                        }
                    }
                    radio0.setText(shopName);
                    radio0.setChecked(true);
                } else {
                    radio0.setVisibility(View.GONE);
                    radio1.setChecked(true);
                }
                rg.setVisibility(View.VISIBLE);
                switchContent(new HomeFragment());
                break;
            // Package page. No login check is made here.
            case 4:
                rg.setVisibility(View.GONE);
                switchContent(new MyPackgeFragmentNew());

                break;
            // Order search, settings (16) and insurance (14) need the same login check as
            // resetUserInfo: cached username equal to the XMPP username. Otherwise only the
            // un_login toast is shown.
            case 5:// 订单查询
                if (MyApplication.getInstance().isLoginSuccess()
                        && MyApplication.getInstance().getCacheBean()
                        .getLoginResult().getMemberResult()
                        .getUsername()
                        .equals(NotificationService.getmXMPPManager()
                                .getUsername())) {
                    rg.setVisibility(View.GONE);
                    switchContent(new OrderSearchFragment());
                } else {
                    Toast.makeText(MainSlidingActivity.this,
                            R.string.un_login, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case 7:// 消息中心
                rg.setVisibility(View.GONE);
                switchContent(new MessageNotificationFragment());

                break;
            case 14:// 我的保险
                // Wrapped in try because getMemberResult or getmXMPPManager may give null. Any
                // exception ends in the same un_login toast as the not-logged-in case.
                try {
                    if (MyApplication.getInstance().isLoginSuccess()
                            && MyApplication.getInstance().getCacheBean()
                            .getLoginResult().getMemberResult()
                            .getUsername()
                            .equals(NotificationService.getmXMPPManager()
                                    .getUsername())) {
                        // On Android release exactly "4.4.2" the insurance page opens in the
                        // external browser, with the user id appended to TagUtil.MY_BAO_XIAN_URL.
                        // On every other release it uses InsuranceFragment inside the app.
                        String phone = android.os.Build.VERSION.RELEASE;
                        if ("4.4.2".equals(phone)) {
                            MTool.callBrowser(MainSlidingActivity.this,
                                    TagUtil.MY_BAO_XIAN_URL
                                            + MyApplication.getInstance()
                                            .getCacheBean()
                                            .getLoginResult()
                                            .getMemberResult()
                                            .getUserId());
                        } else {

                            rg.setVisibility(View.GONE);
                            switchContent(new InsuranceFragment());
                            // The left-to-right animation is requested right after the fragment
                            // swap.
                            overridePendingTransition(
                                    R.anim.translate_from_left_to_right_a,
                                    R.anim.translate_from_left_to_right_b);
                        }

                    } else {
                        Toast.makeText(MainSlidingActivity.this,
                                R.string.un_login, Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainSlidingActivity.this,
                            R.string.un_login, Toast.LENGTH_SHORT).show();
                }
                break;
            case 16:// 设置
                if (MyApplication.getInstance().isLoginSuccess()
                        && MyApplication.getInstance().getCacheBean()
                        .getLoginResult().getMemberResult()
                        .getUsername()
                        .equals(NotificationService.getmXMPPManager()
                                .getUsername())) {
                    rg.setVisibility(View.GONE);
                    switchContent(new UserSettingFragment());
                } else {
                    Toast.makeText(MainSlidingActivity.this,
                            R.string.un_login, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            // Reservation records need no login. This is also where push type "3" leads.
            case 20: // 预约记录
                rg.setVisibility(View.GONE);
                switchContent(new MyReserveFragment());

                break;
            case 21: // 服务市场
                // Market page. When logged in, radio2 is checked even though the market tab
                // listener belongs to radio1. In the binding-only branch no tab is checked at all.
                if (MyApplication.getInstance().isLoginSuccess()) {
                    radio0.setVisibility(View.VISIBLE);
                    String shopName;
                    if (MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean() != null && MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getSimname() != null
                            && !TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getLoginResult()
                            .getCompanybean().getSimname())) {
                        shopName = MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getSimname();
                    } else {
                        shopName = MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean() != null
                                ? MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getName() : "";
                        if (shopName.length() > 4) {
                            shopName = shopName.substring(0, 4);
                        }
                    }
                    radio0.setText(shopName);
                    radio2.setChecked(true);
                } else if (MyApplication.getInstance().isBangdingSuccess()) {
                    radio0.setVisibility(View.VISIBLE);
                    String shopName = null;

                    if (MyApplication.getInstance().getCacheBean() != null && MyApplication.getInstance().getCacheBean().getSweepResult() != null && MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean() != null) {

                        if (MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean().getSimname() != null
                                && !TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getSweepResult()
                                .getCompanyBean().getSimname())) {
                            shopName = MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean().getSimname();
                        } else {
                            shopName = MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean().getName();
                            if (shopName.length() > 4) {
                                shopName = shopName.substring(0, 4);
                            }
                        }

                    }
                    radio0.setText(shopName);
                } else {
                    radio0.setVisibility(View.GONE);

                    radio2.setChecked(true);

                }
                rg.setVisibility(View.VISIBLE);
                // For this page "A" means MarketListFragment and "B" means NewMarketListFragment.
                // With neither value the tab bar is updated but the content stays as it was.
                if (choose.equals("A")) {
                    switchContent(new MarketListFragment());
                } else if(choose.equals("B")){
                    switchContent(new NewMarketListFragment());
                }
                break;


            // About shops, also reached through the receiver and the radio0 tab. The shop tab is
            // checked when logged in or bound. Guests fall back to the market tab.
            case 22:// about shops
                if (MyApplication.getInstance().isLoginSuccess()) {
                    radio0.setVisibility(View.VISIBLE);
                    String shopName;
                    if (MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean() != null && MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getSimname() != null
                            && !TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getLoginResult()
                            .getCompanybean().getSimname())) {
                        shopName = MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getSimname();
                    } else {
                        shopName = MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean() != null
                                ? MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getName() : "";
                        if (shopName.length() > 4) {
                            shopName = shopName.substring(0, 4);
                        }
                    }
                    radio0.setText(shopName);
                    radio0.setChecked(true);
                } else if (MyApplication.getInstance().isBangdingSuccess()) {
                    radio0.setVisibility(View.VISIBLE);
                    String shopName = null;

                    if (MyApplication.getInstance().getCacheBean() != null && MyApplication.getInstance().getCacheBean().getSweepResult() != null && MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean() != null) {

                        if (MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean().getSimname() != null
                                && !TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getSweepResult()
                                .getCompanyBean().getSimname())) {
                            shopName = MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean().getSimname();
                        } else {
                            shopName = MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean().getName();
                            if (shopName.length() > 4) {
                                shopName = shopName.substring(0, 4);
                            }
                        }

                    }
                    radio0.setText(shopName);
                    radio0.setChecked(true);
                } else {
                    radio0.setVisibility(View.GONE);
                    radio1.setChecked(true);

                }
                rg.setVisibility(View.VISIBLE);

                //选择切换为相应的fragment
                if (choose.equals("B")) {
                    switchContent(new NewAboutShopFragment());
                } else if(choose.equals("A")){
                    switchContent(new AboutShopFragment());
                }


                break;

            // Flag 24 is what the radio2 listener stores. It shows HomeFragment like case 2, but
            // here it checks radio1 and also handles the binding-only state.
            case 24:
                if (MyApplication.getInstance().isLoginSuccess()) {
                    radio0.setVisibility(View.VISIBLE);
                    String shopName;
                    if (MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean() != null && MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getSimname() != null
                            && !TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getLoginResult()
                            .getCompanybean().getSimname())) {
                        shopName = MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getSimname();
                    } else {
                        shopName = MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean() != null
                                ? MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getName() : "";
                        if (shopName.length() > 4) {
                            shopName = shopName.substring(0, 4);
                        }
                    }
                    radio0.setText(shopName);
                    radio1.setChecked(true);

                } else if (MyApplication.getInstance().isBangdingSuccess()) {
                    radio0.setVisibility(View.VISIBLE);
                    String shopName = null;

                    if (MyApplication.getInstance().getCacheBean() != null && MyApplication.getInstance().getCacheBean().getSweepResult() != null && MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean() != null) {

                        if (MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean().getSimname() != null
                                && !TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getSweepResult()
                                .getCompanyBean().getSimname())) {
                            shopName = MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean().getSimname();
                        } else {
                            shopName = MyApplication.getInstance().getCacheBean().getSweepResult().getCompanyBean().getName();
                            if (shopName.length() > 4) {
                                shopName = shopName.substring(0, 4);
                            }
                        }

                    }
                    radio0.setText(shopName);
                    radio1.setChecked(true);
                } else {
                    radio0.setVisibility(View.GONE);
                    radio1.setChecked(true);
                }
                rg.setVisibility(View.VISIBLE);
                switchContent(new HomeFragment());
                break;
            // My orders, the target of push type "0". "A" selects ANewOrderFragment and "B"
            // selects NewOrderFragment, the reverse of the letter-to-"New" pairing used for the
            // shop pages.
            case 25: // 我的订单

                    Log.e("eeeeeeeeeeee","============================");

                    rg.setVisibility(View.GONE);
                    if (choose.equals("A")) {
                        switchContent(new ANewOrderFragment());
                    } else if(choose.equals("B")){
                        switchContent(new NewOrderFragment());
                    }

                break;

        }
    }

    @Override
    protected void onRestart() {
        Log.i(tag, "onRestart...");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        Log.i(tag, "onStart...");
        // When returning to the about-shops page, the shop tab label is rebuilt in case the login
        // or company data changed while the activity was stopped. Only the login state is checked
        // here, not binding.
        if (MyApplication.HOME_LEFT_FLAG == 22) {// about shops
            if (MyApplication.getInstance().isLoginSuccess()) {
                radio0.setVisibility(View.VISIBLE);
                String shopName;
                if (MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean() != null && MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getSimname() != null
                        && !TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getLoginResult()
                        .getCompanybean().getSimname())) {
                    shopName = MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getSimname();
                } else {
                    shopName = MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean() != null
                            ? MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getName() : "";
                    if (shopName.length() > 4) {
                        shopName = shopName.substring(0, 4);
                    }
                }
                radio0.setText(shopName);
                radio0.setChecked(true);
            } else {
                radio0.setVisibility(View.GONE);
                radio1.setChecked(true);
            }
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        Log.i(tag, "onDestroy...");
        // Unregistered here to match the registration made in onCreate. Any unregister failure is
        // only logged.
        stopReceiver();
        super.onDestroy();
    }

    /*
     * 执行自动登录
     */
    private void executeAutoLogin() {
        // Only when no login has succeeded and the "prefs_is_auto_login" preference is true
        // (default false) does this start the preprocessing step in NotificationService.
        if (!MyApplication.getInstance().isLoginSuccess()) {
            // 如果没有登录过，则检查是否可以自动登录
            if (MSharePrefsUtils.getBooleanPrefs(
                    "prefs_is_auto_login",
                    getApplicationContext(), false)) {
                // Marks that a login reply is expected, so that the receiver will accept one
                // login_back_action broadcast.
                isContinue = true;
                PreProccessListener mPreProccessListener = new PreProccessListener() {

                    // A failed preprocess does nothing, and isContinue stays true until a login
                    // reply arrives.
                    @Override
                    public void preProccessFailed(int failType) {
                    }

                    @Override
                    public void preProccessDone() {
                        // Once preprocessing is done, the XMPP manager is asked to check the
                        // login. The result is expected back as a login_back_action broadcast.
                        NotificationService.getmXMPPManager().checkLogin();
                    }
                };
                // The request type is set before preProccess is called, so NotificationService
                // sees it when it runs the listener.
                mPreProccessListener.requestType = 0;
                NotificationService.preProccess(MainSlidingActivity.this,
                        mPreProccessListener);
            }
        }
    }

    protected void startReceiver() {
        // The null check makes repeated calls register only one receiver.
        if (receiver == null) {
            IntentFilter localIntentFilter = new IntentFilter(
                    "com.minelin.cfb.login_back_action");
            localIntentFilter.addAction("com.minelin.cfb.LoginAlready.back.action");
            localIntentFilter.addAction("com.minelin.cfb.noAccount.back.action");
            localIntentFilter.addAction("com.minelin.cfb.buyer.ACTION_XMPP_LOGIN_SUCCESS");
            receiver = new AutoLoginReceiver();
            registerReceiver(receiver, localIntentFilter);
        }
    }

    protected void stopReceiver() {
        // If no receiver was registered, nothing is done. The reference is not cleared after
        // unregistering.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private AutoLoginReceiver receiver = null;

    /**
     * Inner class, so it reads and writes the activity's fields (isContinue, choose, the tab
     * views) and calls switchContent directly on the main thread.
     */
    public class AutoLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            try {
                Log.i(tag, "action = " + paramIntent.getAction());
                // All three conditions are needed: the login reply action, a pending auto-login
                // (isContinue), and WHEN_LOGIN == 1. Replies with no pending request are ignored.
                if ("com.minelin.cfb.login_back_action"
                        .equals(paramIntent.getAction()) && isContinue && MyApplication.WHEN_LOGIN == 1) {
                    // Cleared before the result is examined, so a failed or malformed reply still
                    // ends the pending attempt.
                    isContinue = false;
                    String code = paramIntent.getStringExtra("ResultCode");

                    // "1" is treated as success only if a serialized LoginResult is attached under
                    // "login_response_model".
                    if ("1".equals(code) && paramIntent.getSerializableExtra("login_response_model") != null) {
                        LoginResult model = (LoginResult) paramIntent.getSerializableExtra("login_response_model");

                        try {
                            HomeLeftFragment homeLeftFragment = (HomeLeftFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.menu_frame);
                            // The cache is updated only for a model with status "1" and a member
                            // result. Any other model resets the menu labels to the login prompt.
                            if (model != null && "1".equals(model.getStatus()) && model.getMemberResult() != null) {
                                MyApplication.getInstance().getCacheBean().setLoginResult(model);

                                homeLeftFragment.gettView1().setText("" + MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername());

                                if (!TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getJf())) {
                                    homeLeftFragment.gettView2().setText("积分:" + MTool.doubleFormatNoDot(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getJf()));
                                } else {
                                    homeLeftFragment.gettView2().setText("积分: 0");
                                }

                                // isLoginSuccess is read after the cache update. If true, the page
                                // moves to about shops (flag 22) with the shop tab labelled and
                                // checked. Otherwise HomeFragment is shown with the market tab
                                // checked.
                                if (MyApplication.getInstance().isLoginSuccess()) {
                                    MyApplication.HOME_LEFT_FLAG = 22;
                                    Log.e(tag, "onResume... HOME_LEFT_FLAG 4 = "
                                            + MyApplication.HOME_LEFT_FLAG);
                                    rg
                                            .setVisibility(View.VISIBLE);
                                    radio0.setVisibility(View.VISIBLE);
                                    String shopName;
                                    if (MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean() != null && MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getSimname() != null
                                            && !TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getLoginResult()
                                            .getCompanybean().getSimname())) {
                                        shopName = MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getSimname();
                                    } else {
                                        shopName = MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean() != null
                                                ? MyApplication.getInstance().getCacheBean().getLoginResult().getCompanybean().getName() : "";
                                        if (shopName.length() > 4) {
                                            shopName = shopName.substring(0, 4);
                                        }
                                    }
                                    radio0.setText(shopName);
                                    radio0.setChecked(true);

                                    if (choose.equals("B")) {
                                        switchContent(new NewAboutShopFragment());
                                    } else if(choose.equals("A")){
                                        switchContent(new AboutShopFragment());
                                    }
                                } else {
                                    rg
                                            .setVisibility(View.VISIBLE);
                                    radio0.setVisibility(View.GONE);
                                    radio1.setChecked(true);
                                    switchContent(new HomeFragment());

                                }

                                // The model is also passed to MyApplication.setModel, after the
                                // tab bar and content have been updated.
                                MyApplication.getInstance().setModel(model);
                            } else {
                                homeLeftFragment.gettView1().setText("登录/注册");
                                homeLeftFragment.gettView2().setText("登录可享更多特权");

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if ("SERVER_RESPONSE_ERROR".equals(code)) {

                    }
                } else if (paramIntent.getAction().equals("com.minelin.cfb.LoginAlready.back.action")) {
                } else if (paramIntent.getAction().equals("com.minelin.cfb.noAccount.back.action")) {
                }

                // This is checked separately from the chain above, so an XMPP login success always
                // retries auto-login while no login has succeeded. The retry still depends on the
                // auto-login preference.
                if ("com.minelin.cfb.buyer.ACTION_XMPP_LOGIN_SUCCESS".equals(paramIntent.getAction())) {
                    try {
                        if (!MyApplication.getInstance().isLoginSuccess()) {
                            // 如果没有登录过，则检查是否可以自动登录
                            executeAutoLogin();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
