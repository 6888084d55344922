package cn.fenletro.hrbp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.home.HomeApplyFragment;
import cn.fenletro.hrbp.feature.home.MessageContactHomeFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.ui.base.LsBaseActivity;
import cn.fenletro.hrbp.ui.base.LsFragmentTabHost;
import cn.fenletro.hrbp.utils.LinkUtils;
import cn.fenletro.hrbp.widget.LsCommonTitleBuilder;
import cn.fenletro.hrbp.widget.MainTab;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MainActivity extends LsBaseActivity implements View.OnTouchListener, TabHost.OnTabChangeListener {

    @BindView(id = R.id.tab_host)
    private LsFragmentTabHost mTabHost;
    @BindView(click = true, id = R.id.btn_help)
    private TextView mBtnHelp;
    @BindView(id = R.id.iv_help)
    private ImageView mBgHelp;
    @BindView(id = R.id.rl_help)
    private RelativeLayout mRlHelp;
    @BindView(click = true, id = R.id.iv_new)
    private ImageView mIvNew;
    private LsCommonTitleBuilder titleBuilder;
    int backPressCount;
    long lastBackPressTime;
    long currentPressTime;
    private TextView messageTipView;

    public LsCommonTitleBuilder getTitleBuilder() {
        return titleBuilder;
    }

    public ViewGroup releaseResources() {
        return mRlHelp;
    }
    public ImageView getHelpImage() {
        return mBgHelp;
    }
    public TextView getHelpButton() {
        return mBtnHelp;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void setupTabs() {
        // A user without a stored token goes to the login page, which opens this screen again
        // (this one ends, so the login page does not close onto it).
        if (!UserManager.isLoggedIn()) {
            LoginUtils.checkLogin(this, false, new LoginResultListener() {
            });
            finish();
            return;
        }
        this.titleBuilder = createTitleBuilder();
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.setOnTabChangedListener(this);
        // Hide the dividers between tabs
        if (Build.VERSION.SDK_INT > 10) {
            mTabHost.getTabWidget().setShowDividers(0);
        }
        MainTab[] values = MainTab.values();
        for (int i = 0, count = values.length; i < count; i++) {
            MainTab tab = values[i];
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(tab.getTitleRes()));
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_indicator, null);
            TextView mTab_title = (TextView) view.findViewById(R.id.tab_title);
            Drawable drawable = getResources().getDrawable(tab.getIconRes());
            drawable.setBounds(0, 0, DensityUtils.a(this, 21.12f), DensityUtils.a(this, 21.12f));//This sets the image size
            mTab_title.setCompoundDrawables(null, drawable, null, null);
            mTab_title.setCompoundDrawablePadding(DensityUtils.a(this, 3.84f));
            mTab_title.setText(getString(tab.getTitleRes()));
            mTab_title.setGravity(Gravity.CENTER);
            tabSpec.setIndicator(view);
            tabSpec.setContent(new TabHost.TabContentFactory() {

                @Override
                public View createTabContent(String tag) {
                    return new View(MainActivity.this);
                }
            });
            mTabHost.addTab(tabSpec, tab.getFragmentClass(), null);
            mTabHost.getTabWidget().getChildAt(i).setOnTouchListener(this);
            if (tab.equals(MainTab.MESSAGE)) {
                messageTipView = (TextView) view.findViewById(R.id.ctiv_tip);
            }
        }
        handleIntent(getIntent());
        super.setupTabs();
        //设置页面状态栏padding 或 高度
        int STATUS_BAR_HEIGHT = DensityUtils.f(AppContext.getInstance());
        mRlHelp.setPadding(0, STATUS_BAR_HEIGHT, 0, 0);
    }

    protected LsCommonTitleBuilder createTitleBuilder() {
        return new LsCommonTitleBuilder(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    private void handleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }

        //自实定消息推送跳转
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                int tab_index = intent.getIntExtra("tab_index",-1);

                if (tab_index < MainTab.MESSAGE.getValue() || tab_index > MainTab.USER.getValue()){
                    return;
                }
                mTabHost.setCurrentTab(tab_index);
            }
        });

        //连接跳转
        String jsonLink = intent.getStringExtra("JPJSON");
        if (!StringUtils.a(jsonLink)) {
            try {
                LinkUtils.openLink(this,new JSONObject(jsonLink).optString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.removeExtra("JPJSON");
            setIntent(intent);
            return ;
        }
        String browser_path = intent.getStringExtra("BROWSER_PATH");
        if (!StringUtils.a(browser_path)) {
            intent.removeExtra("BROWSER_PATH");
            setIntent(intent);
        }

    }

    // --------------------------------------------------------------------------------------------------
    // Ui update
    // --------------------------------------------------------------------------------------------------

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }

    @Override
    public void onTabChanged(String tabId) {
        final int size = mTabHost.getTabWidget().getTabCount();
        for (int i = 0; i < size; i++) {
            View v = mTabHost.getTabWidget().getChildAt(i);
            if (i == mTabHost.getCurrentTab()) {
                v.setSelected(true);
                Fragment fragment = getCurrentFragment();
                if (fragment != null) {
                    if (fragment instanceof OnTabSelectedListener) {
                        ((OnTabSelectedListener) fragment).onTabSelected();
                    }
                    if (fragment instanceof MessageContactHomeFragment){
                        MobclickAgent.onEvent(this, "app_home_messageclick");
                    }
                }
            } else {
                v.setSelected(false);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && v.equals(mTabHost.getCurrentTabView())) {
            Fragment fragment = getCurrentFragment();
            if (fragment != null && fragment instanceof OnTabSelectedListener) {
                ((OnTabSelectedListener) fragment).onTabReselected();
                return true;
            }
        }
        return false;
    }

    public interface OnTabSelectedListener {
        public void onTabSelected();

        public void onTabReselected();
    }

    @Override
    public void onWidgetClick(View v) {
        if (v.getId() == mIvNew.getId()) {
            HomeApplyFragment.open(this);
        }
        super.onWidgetClick(v);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    public void handleBackPress() {
        backPressCount++;
        if (backPressCount < 2) {
            showToast("再点一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else if (backPressCount >= 2) {
            currentPressTime = System.currentTimeMillis();
            if (currentPressTime - lastBackPressTime > 2000) {
                showToast("再点一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
                backPressCount = 1;
            } else {
                finish();
                backPressCount = 0;
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "message_tip")
    protected void acceptEventBus(AndroidBUSBean event) {
        switch (event.getStatus()) {
            case 0:
                UserManager.fetchUnreadNotifications(this, new RequestCallBack() {
                    @Override
                    public void onNextJson(JSONObject json) {
                        int count = json.optInt("num");
                        AppContext.getInstance().setPageIndex(count);
                        updateUnreadCount(count);
                    }
                });
                break;
            case 1:
                int unreadCount = (Integer) event.getObject();
                AppContext.getInstance().setPageIndex(unreadCount);
                updateUnreadCount(unreadCount);
                break;
        }
    }

    private void updateUnreadCount(int appCount) {
        if (messageTipView != null) {
            int totalCount = DemoHelper.getUnreadMsgCount() + appCount;
            messageTipView.setText(totalCount > 99 ? "99+" : String.valueOf(totalCount));
            messageTipView.setVisibility(totalCount > 0 ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                DemoHelper.getInstance().getNotifier().vibrateAndPlayTone(message);
            }
            notifyImChanged();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            notifyImChanged();
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            notifyImChanged();
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    private void notifyImChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int count = AppContext.getInstance().getPageIndex();
                updateUnreadCount(count);
                EventBus.getDefault().post(
                        new AndroidBUSBean(0),
                        "refresh_im");
            }
        });

    }

    private void ignoreText(String str) {
    }

}
