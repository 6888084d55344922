/*
 * Runs one-time guide overlays for each logged-in user, with per-user "seen" flags kept through
 * PreferenceHelper under a store named "login_cache" plus the user id. fetchGuideStatus copies the
 * flags from the /app_guide_get response into that store, and markGuideShown reports a guide to
 * /app_guide_setting. checkAndShowGuide opens this activity with the key in EXTRA_TYPE; initViews
 * picks which image and button to show, and onWidgetClick advances, finishes or chains to the next
 * guide. checkAndShowHelp, bindHelpSteps and layoutHelpStep instead step an overlay inside the
 * caller's own views. The static isGuiding flag is shared by both paths so that only one guide
 * runs at a time.
 */
package cn.fenletro.hrbp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.message.notification.WorkListFragment;
import cn.fenletro.hrbp.feature.message.notification.WorkListViewPageFragment;
import cn.fenletro.hrbp.ui.base.LsBaseActivity;
import cn.fenletro.hrbp.widget.popup.AlertPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

public class HelperActivity extends LsBaseActivity {
    // 进入应用后的新手指导
    public static final String KEY_MY_ATTENDANCE = "my_attendance";// 我的考勤
    public static final String KEY_NOTICE_HOME_PAGE = "notice_home_page";// 消息首页第一次进入
    public static final String KEY_NOTICE_SETTING = "notice_setting";// 消息设置
    public static final String KEY_NOTICE_DIALOG = "notice_dialog";// 升级引导
    public static final String KEY_MY_HOME_PAGE = "my_home_page";// 我的首页

    /**
     * Not in GUIDE_KEYS, so fetchGuideStatus never syncs this key; initViews still shows a guide
     * for it.
     */
    public static final String KEY_HUBBLE_JOB_ITEM = "hubble_job_item";
    public static final String KEY_HUBBLE_PAGE_NAV = "hubble_page_nav";// 页面间跳转
    public static final String KEY_HUBBLE_PAGE_DATE = "hubble_page_date";// 年月选择
    public static final String KEY_HUBBLE_PAGE_DATE_SWITCH = "hubble_page_date_switch";// 年月跳转

    // 经理模式提示
    public static final String KEY_MANAGER_CHANGE_MODE = "manager_changeMode";// 进入经理模式
    public static final String KEY_MANAGER_CHANGE_COMPANY = "manager_changeCmpany";// 切换公司

    /**
     * Intent extra holding the guide key; initData reads it into currentType.
     */
    public static final String EXTRA_TYPE = "type";

    @BindView(id = R.id.rl_bg) private ViewGroup mRlBg;
    @BindView(click = true, id = R.id.btn_message_first) private View mBtnMessageFirst;
    @BindView(id = R.id.iv_message_first) private ImageView mIvMessageFirst;
    @BindView(id = R.id.ll_message_first) private ViewGroup mLlMessageFirst;
    @BindView(id = R.id.iv_message_second) private ImageView mIvMessageSecond;
    @BindView(click = true, id = R.id.btn_message_second) private View mBtnMessageSecond;
    @BindView(id = R.id.iv_set_first) private ImageView mIvSetFirst;
    @BindView(click = true, id = R.id.btn_set_first) private View mBtnSetFirst;
    @BindView(id = R.id.iv_set_second) private ImageView mIvSetSecond;
    @BindView(click = true, id = R.id.btn_set_second) private View mBtnSetSecond;
    @BindView(click = true, id = R.id.btn_attendance) private View mBtnAttendance;
    @BindView(id = R.id.iv_attendance) private ImageView mIvAttendance;
    @BindView(id = R.id.iv_message_set) private ImageView mIvMessageSet;
    @BindView(click = true, id = R.id.btn_message_set) private View mBtnMessageSet;
    @BindView(id = R.id.iv_driver_help1) private ImageView mIvDriverHelp1;
    @BindView(click = true, id = R.id.btn_driver_help1) private View mBtnDriverHelp1;
    @BindView(id = R.id.iv_driver_help2) private ImageView mIvDriverHelp2;
    @BindView(click = true, id = R.id.btn_driver_help2) private View mBtnDriverHelp2;
    @BindView(id = R.id.iv_driver_help3) private ImageView mIvDriverHelp3;
    @BindView(click = true, id = R.id.btn_driver_help3) private View mBtnDriverHelp3;
    @BindView(id = R.id.iv_driver_help4) private ImageView mIvDriverHelp4;
    @BindView(click = true, id = R.id.btn_driver_help4) private View mBtnDriverHelp4;
    @BindView(id = R.id.iv_manager_help1) private ImageView mIvManagerHelp1;
    @BindView(click = true, id = R.id.btn_manager_help1) private View mBtnManagerHelp1;

    /**
     * Null or empty when the activity starts without the extra; initViews then shows no guide.
     */
    private String currentType;
    /**
     * Set by chainGuide to whether the next guide took over isGuiding, so that clearHelpImages in
     * this instance's onDestroy does not clear a flag that now belongs to the next guide.
     */
    private boolean guideHandedOff;

    /**
     * Static, so it is shared by every HelperActivity instance and by the in-place help path;
     * while true, both checkAndShowGuide and checkAndShowHelp decline to start anything.
     */
    private static boolean isGuiding;
    /**
     * Static step counter for the in-place help; each bindHelpSteps call resets it to 0 for
     * whichever views were bound last.
     */
    private static int helpStep;

    /**
     * Contacts the server only when at least one local flag is still false, and calls
     * requestCallBack.onCompleted once the work is over, whether or not a request was sent.
     */
    public static void fetchGuideStatus(final RequestCallBack requestCallBack) {
        boolean shouldGetDataFromServer = false;
        // 本地还有未读的引导时，才从服务器获取引导状态
        for (int i = 0; i < GUIDE_KEYS.size(); i++) {
            String key = GUIDE_KEYS.get(i);
            boolean isReaded = PreferenceHelper.b(AppContext
                    .getInstance(), "login_cache"
                    + UserManager.getUserId(), key, false);
            if (!isReaded) {
                // When SystemTool.g returns the literal "1.4.3", any unread key triggers the
                // request. Otherwise an unread KEY_NOTICE_DIALOG is skipped: if only notice_dialog
                // is unread, no request is made.
                if ("1.4.3".equals(SystemTool.g(AppContext
                        .getInstance()))) {
                    shouldGetDataFromServer = true;
                    break;
                } else {
                    if (KEY_NOTICE_DIALOG.equals(key)) {
                        continue;
                    }
                    shouldGetDataFromServer = true;
                    break;
                }
            }
        }

        if (shouldGetDataFromServer) {
            DataManage.sendRequest("/app_guide_get",
                    true, null, null, new RequestCallBack() {
                        @Override
                        public void onNext(String jsonString) {
                            super.onNext(jsonString);
                            try {
                                CommonHttpPostResponse commonHttpPostResponse = Parser
                                        .parseCommonHttpPostResponse(jsonString);
                                // Only code 0 writes anything; any other code leaves the stored
                                // flags as they were.
                                if (commonHttpPostResponse.getCode() == 0) {
                                    JSONObject jsonObject = (JSONObject) commonHttpPostResponse
                                            .getData();
                                    // Overwrites every key in GUIDE_KEYS with the server's value,
                                    // which can turn a locally stored true back to false. A key
                                    // missing from the data gives false through optBoolean, and
                                    // null data writes false for all keys.
                                    for (int i = 0; i < GUIDE_KEYS.size(); i++) {
                                        String key = GUIDE_KEYS.get(i);
                                        PreferenceHelper
                                                .a(
                                                        AppContext
                                                                .getInstance(),
                                                        "login_cache"
                                                                + UserManager
                                                                .getUserId(),
                                                        key,
                                                        jsonObject == null ? false
                                                                : jsonObject
                                                                .optBoolean(key));
                                    }
                                }
                            } catch (JSONException e) {
                                // A parse failure partway through the loop leaves the keys before
                                // it already written.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCompleted() {
                            // Only completion is forwarded to the caller; onNext results are
                            // consumed here.
                            super.onCompleted();
                            if (null != requestCallBack) {
                                requestCallBack.onCompleted();
                            }
                        }
                    });
        } else {
            // No request needed, so the caller's completion runs synchronously, before this method
            // returns.
            if (null != requestCallBack) {
                requestCallBack.onCompleted();
            }
        }
    }

    /**
     * The local flag becomes true only after the server answers with code 0. Until then, reads of
     * this key still return false and the guide can be offered again.
     */
    public static void markGuideShown(final String key) {
        //标记已经读取
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", key);
        DataManage.sendRequest("/app_guide_setting", true, null,
                params, new RequestCallBack() {
                    @Override
                    public void onNext(String jsonString) {
                        super.onNext(jsonString);
                        try {
                            CommonHttpPostResponse commonHttpPostResponse = Parser
                                    .parseCommonHttpPostResponse(jsonString);
                            if (commonHttpPostResponse.getCode() == 0) {
                                PreferenceHelper.a(
                                        AppContext.getInstance(),
                                        "login_cache"
                                                + UserManager.getUserId(), key, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Keys that fetchGuideStatus checks and overwrites. Their order decides which unread key ends
     * the check loop.
     */
    private static final List<String> GUIDE_KEYS = new ArrayList<String>() {
        {
            add(KEY_MY_ATTENDANCE);
            add(KEY_NOTICE_HOME_PAGE);
            add(KEY_NOTICE_SETTING);
            add(KEY_NOTICE_DIALOG);
            add(KEY_MY_HOME_PAGE);
            add(KEY_HUBBLE_PAGE_NAV);
            add(KEY_HUBBLE_PAGE_DATE);
            add(KEY_HUBBLE_PAGE_DATE_SWITCH);
            add(KEY_MANAGER_CHANGE_MODE);
            add(KEY_MANAGER_CHANGE_COMPANY);
        }
    };

    /**
     * Returns true only when the key was already marked as read. It returns false when it starts
     * the guide, when no user is logged in, and when another guide is running, so callers cannot
     * tell these cases apart.
     */
    public static boolean checkAndShowGuide(final Activity activity, String key) {
        boolean isReaded = false;
        // isGuiding allows only one guide at a time across the whole app. It is cleared only in
        // clearHelpImages(), chainGuide() or in the default branch of layoutHelpStep().
        if (UserManager.isLoggedIn() && !isGuiding) {
            isReaded = PreferenceHelper.b(AppContext.getInstance(),
                    "login_cache" + UserManager.getUserId(), key, false);
            if (!isReaded) {
                // Set before startActivity so a second call made before the new activity appears
                // is already blocked.
                isGuiding = true;
                markGuideShown(key);
                Intent intent = new Intent(activity, HelperActivity.class);
                intent.putExtra(HelperActivity.EXTRA_TYPE, key);
                activity.startActivity(intent);
            } else {
                // Key already seen: only KEY_NOTICE_HOME_PAGE has a follow-up, the one-time popup
                // guarded by the KEY_NOTICE_DIALOG flag.
                switch (key) {
                    case KEY_NOTICE_HOME_PAGE:
                        final String versionName = SystemTool.g(activity);
                        boolean isNoticeDialogShown = PreferenceHelper.b(AppContext.getInstance(),
                                "login_cache" + UserManager.getUserId(), KEY_NOTICE_DIALOG, false);
                        if ("1.4.3".equals(versionName) && !isNoticeDialogShown) {
                            // Reported as shown before the popup opens; the flag is stored locally
                            // only once the server acknowledges it.
                            markGuideShown(KEY_NOTICE_DIALOG);
                            AlertPopup.showTwoButtons(activity, "消息总是99+？小秘书优化了\n工作通知的展示与操作，读消息\n更方便",
                                    "知道了", null, "去看看", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The second button opens the work list at position 0
                                            // with the all-notice type.
                                            WorkListViewPageFragment.start(activity, 0, WorkListFragment.TYPE_ALL_NOTICE);
                                        }
                                    }, true);
                        }
                        break;
                }
            }
        }
        return isReaded;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // initViews switches on this value to decide which guide to lay out.
        currentType = intent.getStringExtra(EXTRA_TYPE);
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
        // The background gets top padding equal to the value DensityUtils.e returns.
        int statusBarHeight = DensityUtils.e(AppContext.getInstance());
        mRlBg.setPadding(0, statusBarHeight, 0, 0);
        if (TextUtils.isEmpty(currentType)) {
            return;
        }

        // The two-page guides (notice home, my home) load both images but show only the first
        // page. The single-image guides go through showHelpItem. KEY_NOTICE_DIALOG and
        // KEY_MANAGER_CHANGE_COMPANY have no case here.
        switch (currentType) {
            case KEY_NOTICE_HOME_PAGE:
                mIvMessageFirst.setImageResource(R.mipmap.help_02);
                mIvMessageSecond.setImageResource(R.mipmap.help_03);
                mLlMessageFirst.setVisibility(View.VISIBLE);
                mBtnMessageFirst.setVisibility(View.VISIBLE);
                break;
            case KEY_MY_HOME_PAGE:
                mIvSetFirst.setImageResource(R.mipmap.help_04);
                mIvSetSecond.setImageResource(R.mipmap.help_05);
                mIvSetFirst.setVisibility(View.VISIBLE);
                mBtnSetFirst.setVisibility(View.VISIBLE);
                break;
            case KEY_MY_ATTENDANCE:
                showHelpItem(mIvAttendance, R.mipmap.help_01, mBtnAttendance);
                break;
            case KEY_NOTICE_SETTING:
                showHelpItem(mIvMessageSet, R.mipmap.help_06, mBtnMessageSet);
                break;
            case KEY_HUBBLE_JOB_ITEM:
                showHelpItem(mIvDriverHelp1, R.mipmap.driver_01, mBtnDriverHelp1);
                break;
            case KEY_HUBBLE_PAGE_NAV:
                showHelpItem(mIvDriverHelp2, R.mipmap.driver_02, mBtnDriverHelp2);
                break;
            case KEY_HUBBLE_PAGE_DATE:
                showHelpItem(mIvDriverHelp3, R.mipmap.driver_03, mBtnDriverHelp3);
                break;
            case KEY_HUBBLE_PAGE_DATE_SWITCH:
                showHelpItem(mIvDriverHelp4, R.mipmap.driver_04, mBtnDriverHelp4);
                break;
            case KEY_MANAGER_CHANGE_MODE:
                showHelpItem(mIvManagerHelp1, R.mipmap.help_manager_01, mBtnManagerHelp1);
                break;
        }
    }

    /**
     * Loads the image and makes both it and its tap target visible.
     */
    private void showHelpItem(ImageView iv, int resId, View btn) {
        iv.setImageResource(resId);
        iv.setVisibility(View.VISIBLE);
        btn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWidgetClick(View v) {
        // Each branch acts only while its image is still visible, so a repeat tap after the image
        // is hidden does nothing.
        int id = v.getId();
        if (id == mBtnMessageFirst.getId()) { // 消息
            // First page of the two-page message guide: hide it and reveal the second page with
            // its own button.
            if (mIvMessageFirst.getVisibility() == View.VISIBLE) {
                mLlMessageFirst.setVisibility(View.GONE);
                mBtnMessageFirst.setVisibility(View.GONE);
                mIvMessageSecond.setVisibility(View.VISIBLE);
                mBtnMessageSecond.setVisibility(View.VISIBLE);
            }
        } else if (id == mBtnMessageSecond.getId()) {
            if (mIvMessageSecond.getVisibility() == View.VISIBLE) {
                mIvMessageSecond.setVisibility(View.GONE);
                // Finishing ends the guide; onDestroy then releases isGuiding through
                // clearHelpImages.
                finish();
            }
        } else if (id == mBtnSetFirst.getId()) { // 设置
            if (mIvSetFirst.getVisibility() == View.VISIBLE) {
                mIvSetFirst.setVisibility(View.GONE);
                mBtnSetFirst.setVisibility(View.GONE);
                mIvSetSecond.setVisibility(View.VISIBLE);
                mBtnSetSecond.setVisibility(View.VISIBLE);
            }
        } else if (id == mBtnSetSecond.getId()) {
            if (mIvSetSecond.getVisibility() == View.VISIBLE) {
                mIvSetSecond.setVisibility(View.GONE);
                finish();
            }
        } else if (id == mBtnAttendance.getId()) { // 考勤
            hideHelpItem(mIvAttendance);
        } else if (id == mBtnMessageSet.getId()) { // 消息设置
            hideHelpItem(mIvMessageSet);
        } else if (id == mBtnDriverHelp1.getId()) {
            hideHelpItem(mIvDriverHelp1);
        } else if (id == mBtnDriverHelp2.getId()) {
            // The driver guides chain: the nav guide continues to the date guide, and the date
            // guide to the date-switch guide.
            chainGuide(mIvDriverHelp2, KEY_HUBBLE_PAGE_DATE);
        } else if (id == mBtnDriverHelp3.getId()) {
            chainGuide(mIvDriverHelp3, KEY_HUBBLE_PAGE_DATE_SWITCH);
        } else if (id == mBtnDriverHelp4.getId()) {
            hideHelpItem(mIvDriverHelp4);
        } else if (id == mBtnManagerHelp1.getId()) {
            hideHelpItem(mIvManagerHelp1);
        }

        // The base handler runs after this class's own handling.
        super.onWidgetClick(v);
    }

    /**
     * Hides the image and finishes the activity; does nothing if the image is already hidden.
     */
    private void hideHelpItem(ImageView iv) {
        if (iv.getVisibility() == View.VISIBLE) {
            iv.setVisibility(View.GONE);
            finish();
        }
    }

    /**
     * Passes control to the next guide in the chain. finish() only schedules destruction, so
     * onDestroy runs after guideHandedOff has been set here.
     */
    private void chainGuide(ImageView iv, String nextKey) {
        if (iv.getVisibility() == View.VISIBLE) {
            hideHelpItem(iv);
            // Must be cleared first, otherwise checkAndShowGuide would see this very guide as
            // running and refuse the next key.
            isGuiding = false;
            checkAndShowGuide(this, nextKey);
            // If the next key was unread, checkAndShowGuide set isGuiding back to true and
            // launched a new instance, so the flag is kept. If it was already read, both stay
            // false.
            guideHandedOff = isGuiding;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the flag and the images before the base class destroys the activity.
        clearHelpImages();
        super.onDestroy();
    }

    /**
     * Leaves isGuiding set when a chained guide took it over, then sets every image resource to 0
     * so the guide pictures are dropped.
     */
    private void clearHelpImages() {
        if (!guideHandedOff) {
            isGuiding = false;
        }
        mIvMessageFirst.setImageResource(0);
        mIvMessageSecond.setImageResource(0);
        mIvSetFirst.setImageResource(0);
        mIvSetSecond.setImageResource(0);
        mIvAttendance.setImageResource(0);
        mIvMessageSet.setImageResource(0);
        mIvDriverHelp1.setImageResource(0);
        mIvDriverHelp2.setImageResource(0);
        mIvDriverHelp3.setImageResource(0);
        mIvDriverHelp4.setImageResource(0);
        mIvManagerHelp1.setImageResource(0);
    }

    /**
     * Same read-flag gate as checkAndShowGuide, but it does not check login and shows the steps in
     * the caller's helpImage and helpText instead of starting an activity.
     */
    public static boolean checkAndShowHelp(final Activity activity, final String key,
                                           final ImageView helpImage, final TextView helpText,
                                           final OnHelpClickListener onHelpClickListener) {
        if (isGuiding) {
            // While another guide runs, this returns false, the same value as the not-yet-read
            // case.
            return false;
        }
        boolean isReaded = PreferenceHelper.b(AppContext.getInstance(),
                "login_cache" + UserManager.getUserId(), key, false);
        if (!isReaded) {
            // Claimed here and released only when layoutHelpStep reaches its default branch.
            isGuiding = true;
            markGuideShown(key);
            bindHelpSteps(key, helpImage, helpText, onHelpClickListener);
        } else {
            switch (key) {
                case KEY_NOTICE_HOME_PAGE:
                    final String versionName = SystemTool.g(activity);
                    boolean isNoticeDialogShown = PreferenceHelper.b(AppContext.getInstance(),
                            "login_cache" + UserManager.getUserId(), KEY_NOTICE_DIALOG, false);
                    if ("1.4.3".equals(versionName) && !isNoticeDialogShown) {
                        markGuideShown(KEY_NOTICE_DIALOG);
                        AlertPopup.showTwoButtons(activity, "消息总是99+？小秘书优化了\n工作通知的展示与操作，读消息\n更方便",
                                "知道了", null, "去看看", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        WorkListViewPageFragment.start(activity, 0, WorkListFragment.TYPE_ALL_NOTICE);
                                    }
                                }, true);
                    }
                    break;
            }

        }
        return isReaded;
    }

    /**
     * Resets the step to 0, reports it, and lays out step 0, but only for
     * KEY_MANAGER_CHANGE_COMPANY. For other keys the listener still gets step changes, yet the
     * views are left untouched.
     */
    public static void bindHelpSteps(final String key, final ImageView helpImage,
                                     final TextView helpText,
                                     final OnHelpClickListener onHelpClickListener) {
        helpStep = 0;
        if (null != onHelpClickListener) {
            onHelpClickListener.onStepChanged(helpStep);
        }
        switch (key) {
            case KEY_MANAGER_CHANGE_COMPANY:
                layoutHelpStep(helpStep, helpImage, helpText);
                break;
        }
        // Replaces any earlier click listener on helpText. Each tap advances the shared step by
        // one, reports it, then re-lays out the views; the fifth layout call, at step 4, reaches
        // the default branch and ends the guide.
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpStep++;
                if (null != onHelpClickListener) {
                    onHelpClickListener.onStepChanged(helpStep);
                }
                switch (key) {
                    case KEY_MANAGER_CHANGE_COMPANY:
                        layoutHelpStep(helpStep, helpImage, helpText);
                        break;
                }
            }
        });
    }

    /**
     * Positions the overlay for one step. Sizes are multiples of R.dimen.space_1, and steps 1 to 3
     * take the width from DensityUtils.b and scale the height to keep each image's ratio.
     */
    public static void layoutHelpStep(int step, ImageView helpImage, TextView helpText) {
        helpImage.setVisibility(View.VISIBLE);
        helpText.setVisibility(View.VISIBLE);
        Context context = AppContext.getInstance();
        int screenWidth = DensityUtils.b(context);
        float spaceBig = context.getResources().getDimension(R.dimen.space_1);
        // These casts require both views to sit in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) helpImage.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) helpText.getLayoutParams();
        switch (step) {
            case 0:
                helpImage.setImageResource(R.mipmap.help_manager_02);
                // With space_1 equal to 2.0, the image comes out 486 by 466 pixels, since the int
                // casts drop the fractions.
                layoutParams.width = (int) (243.36 * spaceBig);
                layoutParams.height = (int) (233.33 * spaceBig);
                // The same params objects are reused from step to step, so rules set by an earlier
                // step must be removed; an addRule value of 0 clears that rule.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.setMargins((int) (11.52 * spaceBig), (int) (7.68 * spaceBig), 0, 0);
                layoutParams1.addRule(RelativeLayout.ALIGN_TOP, 0);
                layoutParams1.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                layoutParams1.setMargins((int) (115 * spaceBig), (int) (202 * spaceBig), 0, 0);
                break;
            case 1:
                helpImage.setImageResource(R.mipmap.help_manager_03);
                layoutParams.width = screenWidth;
                // Full-width image kept at 733 to 585 proportions: a width of 1080 gives 1080 /
                // 733 * 585 = 861.9, stored as 861.
                layoutParams.height = (int) (screenWidth / 733f * 585f);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.setMargins(0, (int) (140 * spaceBig), 0, 0);
                layoutParams1.addRule(RelativeLayout.ALIGN_TOP, 0);
                // Puts the text at the image's bottom edge, centred horizontally, with its margins
                // reset.
                layoutParams1.addRule(RelativeLayout.ALIGN_BOTTOM, helpImage.getId());
                layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams1.setMargins(0, 0, 0, 0);
                break;
            case 2:
                helpImage.setImageResource(R.mipmap.help_manager_04);
                layoutParams.width = screenWidth;
                layoutParams.height = (int) (screenWidth / 725f * 677f);
                // From step 2 on, the image is anchored to the parent's bottom and lifted by a
                // bottom margin instead of a top one.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.setMargins(0, 0, 0, (int) (143.04 * spaceBig));
                layoutParams1.addRule(RelativeLayout.ALIGN_TOP, 0);
                layoutParams1.addRule(RelativeLayout.ALIGN_BOTTOM, helpImage.getId());
                layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams1.setMargins(0, 0, 0, 0);
                break;
            case 3:
                helpImage.setImageResource(R.mipmap.help_manager_05);
                layoutParams.width = screenWidth;
                layoutParams.height = (int) (screenWidth / 725f * 654f);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.setMargins(0, 0, 0, (int) (47.04 * spaceBig));
                // Step 3 pins the text to the image's top edge, pushed down by 40 units of
                // space_1.
                layoutParams1.addRule(RelativeLayout.ALIGN_TOP, helpImage.getId());
                layoutParams1.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams1.setMargins(0, (int) (40 * spaceBig), 0, 0);
                break;
            default:
                // Any step other than 0 to 3 ends the guide: it releases isGuiding, drops the
                // image and hides both views.
                isGuiding = false;
                helpImage.setImageResource(0);
                helpImage.setVisibility(View.GONE);
                helpText.setVisibility(View.GONE);
                break;
        }
        // Reapplies the params so the new size, rules and margins take effect; the default branch
        // reapplies the previous step's params unchanged.
        helpImage.setLayoutParams(layoutParams);
        helpText.setLayoutParams(layoutParams1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_helper;
    }

    /**
     * Receives every step value: 0 when bound, then 1, 2, and so on, including the final value
     * that hides the overlay.
     */
    public interface OnHelpClickListener {

        public void onStepChanged(int step);
    }
}
