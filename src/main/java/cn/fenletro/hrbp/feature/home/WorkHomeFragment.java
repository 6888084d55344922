/*
 * Runs the app's home screen in two modes chosen by HomePresenter.getPageType(): 0 is the work
 * page with attendance sign-in, shortcut panels and schedule, and 1 is the manager page with team
 * attendance counts, notices and schedule. CardPresenter sends its sign and card results back
 * through cardListener, which fills the card views, rebuilds the shortcut panels and shows or
 * hides the shared wait dialog. HomePresenter loads schedules and messages and calls back through
 * the HomeView methods. initView must create homePresenter, then cardPresenter, before
 * refreshWorkData runs. onResume, onActivityResult and showProgress choose which refresh runs, and
 * onDestroy nulls both presenters so the asynchronous callbacks that check homePresenter return
 * early.
 */
package cn.fenletro.hrbp.feature.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.HelperActivity;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.ParserListener;
import cn.fenletro.hrbp.bean.home.DailyVacate;
import cn.fenletro.hrbp.bean.home.HomeManager;
import cn.fenletro.hrbp.bean.home.WorkHomeExpect;
import cn.fenletro.hrbp.bean.manager.PanelDriver;
import cn.fenletro.hrbp.bean.manager.PanelItem;
import cn.fenletro.hrbp.bean.manager.ScheduleList;
import cn.fenletro.hrbp.bean.notice.NoticeItem;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.apply.list.ApplyViewPageFragment;
import cn.fenletro.hrbp.feature.approval.list.ApprovalViewPageFragment;
import cn.fenletro.hrbp.feature.card.AttendanceCardViewPage;
import cn.fenletro.hrbp.feature.card.utils.CardListener;
import cn.fenletro.hrbp.feature.card.utils.CardPresenter;
import cn.fenletro.hrbp.feature.card.utils.CheckerUtils;
import cn.fenletro.hrbp.feature.dialog.AniWaitDialog;
import cn.fenletro.hrbp.feature.driver.LeaderDriverHomeFragment;
import cn.fenletro.hrbp.feature.home.support.HomePanelViewPageAdapter;
import cn.fenletro.hrbp.feature.home.support.HomePresenter;
import cn.fenletro.hrbp.feature.home.support.HomeView;
import cn.fenletro.hrbp.feature.mail.MailContainerActivity;
import cn.fenletro.hrbp.feature.meeting.MeetingListFragment;
import cn.fenletro.hrbp.feature.notice.NoticeListViewPage;
import cn.fenletro.hrbp.feature.recruitment.RecruitmentFragment;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.DownloadUtils;
import cn.fenletro.hrbp.utils.GsonUtils;
import cn.fenletro.hrbp.utils.LinkUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.HackyViewPager;
import cn.fenletro.hrbp.widget.MeasureViewPager;
import cn.fenletro.hrbp.widget.NoScrollListView;
import cn.fenletro.hrbp.widget.StateButton;
import cn.fenletro.hrbp.widget.twowayview.widget.TwoWayView;
import cn.fenletro.hrbp.widget.viewpageindicator.CirclePageIndicator;
import cn.fenletro.hrbp.widget.wave.WaveHelper;
import cn.fenletro.hrbp.widget.wave.WaveView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.simple.eventbus.EventBus;

/**
 * 主页面
 */
public class WorkHomeFragment extends LsBaseFragment implements CardPresenter.CardView, HomeView {

    @BindView(id = R.id.rl_title_bar)
    private View mRlTitleBar;

    @BindView(id = R.id.rl_work_title)
    private ViewGroup mRlWorkTitle;

    @BindView(id = R.id.rl_manager_title)
    private ViewGroup mRlManagerTitle;

    @BindView(id = R.id.iv_mask)
    private ImageView mIvMask;

    @BindView(id = R.id.wv_sign_bg, click = true)
    private WaveView mWvSignBg;

    @BindView(id = R.id.iv_warning)
    private ImageView mIvWaring;

    @BindView(id = R.id.tv_sign_time)
    private TextView mTvSignTime;

    @BindView(id = R.id.iv_wifi)
    private ImageView mIvWifi;

    @BindView(id = R.id.iv_gps)
    private ImageView mIvGps;

    @BindView(id = R.id.tv_sign_tip)
    private TextView mTvSignTip;

    @BindView(id = R.id.tv_sign_check, click = true)
    private TextView mTvSignCheck;

    @BindView(id = R.id.tv_sign_title)
    private TextView mTvSignTitle;

    //工作周
    @BindView(id = R.id.lv_work_date)
    private TwoWayView mLvWorkDate;

    //工作日历
    @BindView(id = R.id.nsv_work_meeting)
    private NoScrollListView mNsvWorkMeeting;

    //打卡记录
    @BindView(click = true, id = R.id.ll_time)
    private ViewGroup mLlTime;

    @BindView(id = R.id.tv_first_time)
    private TextView mTvFirstTime;

    @BindView(id = R.id.tv_last_time)
    private TextView mTvLastTime;

    @BindView(id = R.id.tv_start_time)
    private TextView mTvStartTime;

    @BindView(id = R.id.tv_end_time)
    private TextView mTvEndTime;

    @BindView(id = R.id.tv_first_status)
    private TextView mTvFirstStatus;

    @BindView(id = R.id.tv_last_status)
    private TextView mTvLastStatus;

    @BindView(click = true, id = R.id.ll_work_meeting)
    private ViewGroup mLlWorkMeeting;

    @BindView(click = true, id = R.id.btn_schedule_more)
    private StateButton mBtnScheduleMore;

    @BindView(id = R.id.tv_work_meeting_number)
    private TextView mTvWorkMeetingNumber;

    @BindView(id = R.id.tv_work_no_meeting)
    private TextView mTvWorkNoMeeting;

    @BindView(id = R.id.tv_work_month)
    private TextView mTvWorkMonth;

    @BindView(id = R.id.ll_work_layout)
    private ViewGroup mLlWorkLayout;

    @BindView(id = R.id.nsg_panel)
    private MeasureViewPager mGvPanel;

    @BindView(id = R.id.nsg_indicator)
    private CirclePageIndicator mNsgIndicator;

    //选择切换界面
    @BindView(id = R.id.rl_manager_layout)
    private ViewGroup mRlManagerLayout;

    @BindView(click = true, id = R.id.btn_change)
    private ImageView mBtnChange;

    @BindView(id = R.id.iv_selected)
    private ImageView mIvSelected;

    @BindView(click = true, id = R.id.ll_selected)
    private ViewGroup mLlSelected;

    @BindView(id = R.id.tv_selected)
    private TextView mTvSelected;

    @BindView(id = R.id.tv_title)
    private TextView mTvTitle;

    @BindView(id = R.id.ll_organization)
    private LinearLayout mLlOrganization;

    @BindView(id = R.id.hsv_organization)
    private HorizontalScrollView mHsvOrganization;

    //日程提示
    @BindView(id = R.id.nsv_meeting)
    private NoScrollListView mNsvMeeting;

    @BindView(click = true, id = R.id.ll_meeting)
    private ViewGroup mLlMeeting;

    @BindView(click = true, id = R.id.btn_schedule_manager_more)
    private StateButton mBtnScheduleManagerMore;

    @BindView(id = R.id.tv_meeting_number)
    private TextView mTvMeetingNumber;

    @BindView(id = R.id.tv_no_meeting)
    private TextView mTvNoMeeting;

    @BindView(click = true, id = R.id.rl_bg)
    private ViewGroup mRlBg;

    @BindView(id = R.id.rl_tip)
    private ViewGroup mRlTip;

    @BindView(id = R.id.iv_tip)
    private ImageView mIvTip;

    @BindView(id = R.id.tv_tip)
    private TextView mTvTip;

    //消息记录
    @BindView(id = R.id.ll_notice)
    private ViewGroup mLlNotice;

    @BindView(click = true, id = R.id.btn_notice)
    private StateButton mBtnNotice;

    @BindView(id = R.id.cpi_indicator)
    private CirclePageIndicator mCpiSlide;

    @BindView(click = true, id = R.id.ll_notice_title)
    private ViewGroup mLlNoticeTitle;

    @BindView(id = R.id.hvp_notice)
    private HackyViewPager mHvpNotice;

    @BindView(id = R.id.tv_month)
    private TextView mTvMonth;

    //经理背景
    @BindView(id = R.id.sv_manager_bg)
    private NestedScrollView mSvManagerBg;

    @BindView(id = R.id.hvp_panel)
    private MeasureViewPager mHvpPanel;

    @BindView(id = R.id.cpi_panel)
    private CirclePageIndicator mCpiPanel;

    @BindView(id = R.id.ll_driver)
    private ViewGroup mLlDriver;

    @BindView(click = true, id = R.id.v_time_click)
    private View mViewClick;
    @BindView(click = true, id = R.id.ll_absenteeism)
    private ViewGroup mLlAbsenteeism;

    @BindView(id = R.id.tv_absenteeism)
    private TextView mTvAbsenteeism;

    @BindView(click = true, id = R.id.ll_late)
    private ViewGroup mLlLate;

    @BindView(id = R.id.tv_date)
    private TextView mTvDate;

    @BindView(id = R.id.tv_late)
    private TextView mTvLate;

    @BindView(click = true, id = R.id.ll_leave_early)
    private ViewGroup mLlLeaveEarly;

    @BindView(id = R.id.tv_leave_early)
    private TextView mTvLeaveEarly;

    @BindView(id = R.id.tv_week)
    private TextView mTvWeek;

    @BindView(id = R.id.sv_panel)
    private NestedScrollView mSvPanel;

    @BindView(id = R.id.lv_date)
    private TwoWayView mLvDate;

    /**
     * Created in initView and set to null in onDestroy. The request callback, the posted runnable
     * and the driver listener test homePresenter for null before touching views.
     */
    private CardPresenter cardPresenter;
    private HomePresenter homePresenter;

    private HomePanelViewPageAdapter panelAdapter;
    /**
     * List of shortcut tiles handed to every adapter that initPanelAdapter builds.
     * updatePanelItems clears and refills this same list before it builds a fresh adapter.
     */
    private List<PanelItem> panelItems;
    /**
     * Created lazily by showWaitDialog and dropped by hideWaitDialog, so a show after a hide
     * builds a new dialog. The card callbacks and setRefreshing share it.
     */
    private AniWaitDialog waitDialog;

    private WaveHelper waveHelper;
    /**
     * True between onCardStart and onCardEnd. While it is set, refreshWorkData returns at once, so
     * a refresh cannot start new card requests in the middle of a sign.
     */
    private boolean cardLoading;//正在打卡
    /**
     * Receives CardPresenter's results. Each override calls the base implementation first and then
     * applies the result to this fragment's views, panel list or wait dialog.
     */
    private CardListener cardListener = new CardListener() {
        @Override
        public void onCardInfoLoaded(WorkHomeExpect home, DailyVacate vacate) {
            super.onCardInfoLoaded(home, vacate);
            updateCardInfo(home, vacate);
        }

        @Override
        public void onShowLoading() {
            super.onShowLoading();
            showWaitDialog();
        }

        @Override
        public void onHideLoading() {
            super.onHideLoading();
            hideWaitDialog();
        }

        @Override
        public void onHomeExpectLoaded(WorkHomeExpect home) {
            super.onHomeExpectLoaded(home);
            // Card counts arrive here, so the panel tiles are rebuilt with badge numbers whenever
            // the work home data reloads.
            updatePanelItems(home);
        }

        @Override
        public void onMaskAnimate() {
            super.onMaskAnimate();
            CheckerUtils.rotateLoadingIcon(mIvMask, 700);
        }

        @Override
        public void onSignResult(Map<String, Object> map) {
            super.onSignResult(map);
            CardPresenter.bindSignResult(true, map, mTvSignTitle, mTvSignTime, mIvWifi, mIvGps, mIvWaring,
                    mTvSignTip, mTvSignCheck);
        }

        @Override
        public void onCardStart() {
            super.onCardStart();
            cardLoading = true;
        }

        @Override
        public void onCardEnd() {
            super.onCardEnd();
            cardLoading = false;
        }

        @Override
        public void onShowWaiting() {
            super.onShowWaiting();
            showWaitDialog();
        }

        @Override
        public void onHideWaiting() {
            super.onHideWaiting();
            hideWaitDialog();
        }
    };

    private AppContext appContext;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_home_view_page;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        appContext = AppContext.getInstance();

        // The value DensityUtils.f returns becomes the top padding of all three title bars, so
        // their content starts below that offset.
        int statusBarHeight = DensityUtils.f(appContext);
        mRlTitleBar.setPadding(0, statusBarHeight, 0, 0);
        mRlWorkTitle.setPadding(0, statusBarHeight, 0, 0);
        mRlManagerTitle.setPadding(0, statusBarHeight, 0, 0);
        mIvMask.setAlpha(0.8f);
        // The wave animation is started in onResume, cancelled in onPause and released in
        // onDestroy, where the field is also cleared.
        waveHelper = new WaveHelper(mWvSignBg);

        //设置文字下划线
        mTvSignCheck.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // This needs only the panel pager and indicator. It shows the eight default tiles with
        // zero badges until onHomeExpectLoaded supplies the real counts.
        initPanelItems();

        homePresenter = new HomePresenter();
        // attachView runs before any load call, so presenter callbacks always have a view to
        // report to.
        homePresenter.attachView(this);
        homePresenter.initPanels(mGvPanel, mNsgIndicator);
        homePresenter.initSchedule(34.56f, mLvWorkDate, mNsvWorkMeeting,
                23.04f, mLvDate, mNsvMeeting);
        homePresenter.loadPublicMessages(HomeView.MSG_LOAD_TYPE.MANAGER_REFRESH);
        homePresenter.loadSchedule(HomeView.SCHEDULE_LOAD_TYPE.ALL_REFRESH);
        // Despite its name, hideProgress requests the manager panel model. It runs before
        // cardPresenter exists, which works because it only uses homePresenter.
        hideProgress();
        // cardPresenter must exist before refreshWorkData, because refreshWorkData calls it
        // without a null check.
        cardPresenter = new CardPresenter(cardListener);
        cardPresenter.attachView(this);

        // This is the first work-page refresh. onResume skips its own refresh on the first resume,
        // so the two do not overlap.
        refreshWorkData();
        DownloadUtils.getInstance().clearCache();

        // Posting delays this work until the title bar has been laid out. The null check covers a
        // fragment that was destroyed before the runnable ran.
        mRlTitleBar.post(new Runnable() {
            @Override
            public void run() {
                if (homePresenter == null) {
                    return;
                }
                homePresenter.resetAnimation();
                homePresenter.adjustPanelHeights(mRlBg, mRlTip);
                homePresenter.refreshTenantMenu();
                showChangeModeHelper();
            }
        });
    }

    private void showWaitDialog() {
        // The dialog is created lazily on first use and again after each hideWaitDialog.
        if (waitDialog == null) {
            waitDialog = new AniWaitDialog(activity, R.style.DialogWait);
        }
        waitDialog.show();
    }

    private void hideWaitDialog() {
        if (waitDialog != null) {
            // Dismiss is skipped when the activity is gone or finishing. The reference is cleared
            // in every case, so the next show builds a new dialog.
            if (activity != null && !activity.isFinishing()) {
                waitDialog.dismiss();
            }
        }
        waitDialog = null;
    }

    private void initPanelItems() {
        // These are the default tiles: eight titles, every badge 0. The titles also serve as keys
        // in the click switch of initPanelAdapter.
        panelItems = new ArrayList<PanelItem>() {
            {
                add(new PanelItem(R.mipmap.icon_panel_card, "考勤管理", 0));
                add(new PanelItem(R.mipmap.icon_panel_legwork, "外勤签到", 0));
                add(new PanelItem(R.mipmap.icon_panel_apply, "我的申请", 0));
                add(new PanelItem(R.mipmap.icon_panel_attendance, "审批抄送", 0));
                add(new PanelItem(R.mipmap.icon_panel_log, "我的日志", 0));
                add(new PanelItem(R.mipmap.icon_panel_mail, "我的邮箱", 0));
                add(new PanelItem(R.mipmap.icon_panel_meeting, "我的会议", 0));
                add(new PanelItem(R.mipmap.icon_panel_notice, "我的公告", 0));
            }
        };

        initPanelAdapter();
        // The indicator is bound to the pager only once, here. updatePanelItems later changes only
        // its visibility.
        mCpiPanel.setViewPager(mHvpPanel);
    }

    private void initPanelAdapter() {
        // A new adapter is built and set on mHvpPanel on every call, so the pager shows whatever
        // panelItems holds at that moment.
        panelAdapter = new HomePanelViewPageAdapter(panelItems,
                new HomePanelViewPageAdapter.OnPanelClickListener() {
                    @Override
                    public void onPanelItemClick(PanelItem panelItem) {

                        // A tap returns early when Utils.isFastClick(700) reports it as a fast
                        // repeat.
                        if (Utils.isFastClick(700)) {
                            return;
                        }

                        // Dispatch is by exact title text. A tile whose title matches no case does
                        // nothing. "我的招聘" and "领导驾驶舱" can only be clicked after updatePanelItems
                        // has added them.
                        switch (panelItem.getItemTitle()) {
                            case "考勤管理":
                                MobclickAgent.onEvent(activity, "home_manager");
                                MobclickAgent.onEvent(activity, "app_home_clockmgtclick");
                                AttendanceCardViewPage.launch(activity, 1);
                                break;
                            case "外勤签到":
                                MobclickAgent.onEvent(activity, "app_home_outworkclick");
                                CardPresenter.openFieldWork(activity);
                                break;
                            case "审批抄送":
                                MobclickAgent.onEvent(activity, "app_home_todoapplyclick");
                                ApprovalViewPageFragment.start(activity);
                                break;
                            case "我的申请":
                                MobclickAgent.onEvent(activity, "app_home_applyclick");
                                ApplyViewPageFragment.start(activity);
                                break;
                            case "我的会议":
                                MobclickAgent.onEvent(activity, "app_home_meetingclick");
                                MeetingListFragment.launchList(activity,false);
                                break;
                            case "我的公告":
                                NoticeListViewPage.open(activity);
                                break;
                            case "我的邮箱":
                                MobclickAgent.onEvent(activity, "app_home_mailclick");
                                MailContainerActivity.Companion.launch(activity, false);
                                break;
                            case "领导驾驶舱":
                                MobclickAgent.onEvent(activity, "app_home_dataclick");
                                LeaderDriverHomeFragment.start(activity);
                                break;
                            case "我的日志":
                                // The log tile is the one case that goes through homePresenter. It
                                // sends no analytics event first, and neither does the notice
                                // case.
                                homePresenter.openReportList();
                                break;
                            case "我的招聘":
                                RecruitmentFragment.Companion.start(activity);
                                break;
                        }
                    }
                });
        mHvpPanel.setAdapter(panelAdapter);
    }

    @Override
    public Activity getActivity3() {
        return activity;
    }

    /**
     * 更新打卡信息
     *
     * @param home   打卡记录
     */
    private void updateCardInfo(WorkHomeExpect home, DailyVacate vacate) {

        // The shared binder fills the sign time, week, date, shift start and end, and the first
        // and last punch times and statuses from both data objects.
        CardPresenter.bindCardViews(true, mTvSignTime, mTvWeek, mTvDate, home,
                vacate, mTvStartTime, mTvEndTime, mTvSignTitle,
                mTvFirstTime, mTvFirstStatus, mTvLastTime, mTvLastStatus);
    }

    /**
     * 更新面板项
     */
    private void updatePanelItems(WorkHomeExpect home) {
        // The tile order is fixed, with the two optional tiles placed between mail and meeting.
        // For example, hasResume true and hasDriver false gives nine tiles: card, field work,
        // apply, approval, log, mail, recruitment, meeting, notice.
        int taskNumber = home.getTask_count();
        int mailNumber = home.getMail_count();
        int meetingNumber = home.getMeeting_count();
        int noticeNumber = home.getNotice_count();
        boolean hasDriver = home.hasDriver();
        boolean hasResume = home.hasResume();

        // The list is cleared before it is refilled, so repeated loads never duplicate tiles. The
        // list object itself is kept because the adapters hold it.
        panelItems.clear();
        panelItems.add(new PanelItem(R.mipmap.icon_panel_card, "考勤管理", home.getOdd_count()));
        panelItems.add(new PanelItem(R.mipmap.icon_panel_legwork, "外勤签到", 0));
        panelItems.add(new PanelItem(R.mipmap.icon_panel_apply, "我的申请", 0));
        panelItems.add(new PanelItem(R.mipmap.icon_panel_attendance, "审批抄送", taskNumber));
        // The log tile also carries the report-update flag, not only a count.
        panelItems.add(new PanelItem(R.mipmap.icon_panel_log, "我的日志", home.getReportCount(), home.hasReportUpdate()));
        panelItems.add(new PanelItem(R.mipmap.icon_panel_mail, "我的邮箱", mailNumber));

        if (hasResume) {
            panelItems.add(new PanelItem(R.mipmap.icon_recruitment, "我的招聘", home.getResumeCount()));
        }

        if (hasDriver) {
            panelItems.add(new PanelItem(R.mipmap.icon_panel_driver, "领导驾驶舱", 0));
        }

        panelItems.add(new PanelItem(R.mipmap.icon_panel_meeting, "我的会议", meetingNumber));
        panelItems.add(new PanelItem(R.mipmap.icon_panel_notice, "我的公告", noticeNumber));
        // The adapter is rebuilt because the number of tiles may have changed.
        initPanelAdapter();

        // The indicator is hidden when the adapter reports one page or fewer.
        mCpiPanel.setVisibility(panelAdapter.getCount() <= 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setRefreshing(boolean show) {
        // The presenter's refresh state is mapped onto the same wait dialog that the card
        // callbacks use.
        if (show) {
            showWaitDialog();
        } else {
            hideWaitDialog();
        }
    }

    @Override
    public Activity getHostActivity() {
        return activity;
    }

    /**
     * These HomeView accessors give the presenter the title selector views, the two mode
     * containers and the month labels. getNoticeTitle returns the manager month label, and
     * getNoticeSubtitle returns the work one.
     */
    @Override
    public ViewGroup getPanelContainer() {
        return mLlSelected;
    }

    @Override
    public TextView getTitleText() {
        return mTvSelected;
    }

    @Override
    public ImageView getLeftIcon() {
        return mIvSelected;
    }

    @Override
    public ImageView getRightIcon() {
        return mBtnChange;
    }

    @Override
    public ViewGroup getWorkContainer() {
        return mLlWorkLayout;
    }

    @Override
    public ViewGroup getManagerContainer() {
        return mRlManagerLayout;
    }

    @Override
    public TextView getNoticeTitle() {
        return mTvMonth;
    }

    @Override
    public TextView getNoticeSubtitle() {
        return mTvWorkMonth;
    }

    @Override
    public void showProgress() {
        // Despite its name, this is the refresh dispatcher. Page type 0 refreshes work data, and
        // any other type reloads manager data. The help guide check follows in both cases.
        if (homePresenter.getPageType() == 0) {
            refreshWorkData();
        } else {
            reloadManagerData();
        }
        showChangeModeHelper();
    }

    @Override
    public void loadSchedule(SCHEDULE_LOAD_TYPE load_type, ScheduleList scheduleList) {

        // One count feeds both the work and manager schedule sections.
        int calendarNumber = scheduleList.getScheduleCount();

        // ALL_REFRESH updates both sections, while WORK_REFRESH and MANAGER_REFRESH each update
        // only their own. For example, a count of 2 shows "2个日程" and hides the empty text, and a
        // count of 0 hides the label row and shows the empty text.
        if (load_type == SCHEDULE_LOAD_TYPE.ALL_REFRESH) {
            if (calendarNumber > 0) {

                mTvWorkMeetingNumber.setText(calendarNumber + "个日程");
                mLlWorkMeeting.setVisibility(View.VISIBLE);
                mTvWorkNoMeeting.setVisibility(View.GONE);
            } else {
                mLlWorkMeeting.setVisibility(View.GONE);
                mTvWorkNoMeeting.setVisibility(View.VISIBLE);
            }
            if (calendarNumber > 0) {

                mTvMeetingNumber.setText(calendarNumber + "个日程");
                mLlMeeting.setVisibility(View.VISIBLE);
                mTvNoMeeting.setVisibility(View.GONE);

            } else {

                mLlMeeting.setVisibility(View.GONE);
                mTvNoMeeting.setVisibility(View.VISIBLE);
            }
        } else if (load_type == SCHEDULE_LOAD_TYPE.WORK_REFRESH) {
            if (calendarNumber > 0) {

                mTvWorkMeetingNumber.setText(calendarNumber + "个日程");
                mLlWorkMeeting.setVisibility(View.VISIBLE);
                mTvWorkNoMeeting.setVisibility(View.GONE);
            } else {
                mLlWorkMeeting.setVisibility(View.GONE);
                mTvWorkNoMeeting.setVisibility(View.VISIBLE);
            }
        } else if (load_type == SCHEDULE_LOAD_TYPE.MANAGER_REFRESH) {
            if (calendarNumber > 0) {

                mTvMeetingNumber.setText(calendarNumber + "个日程");
                mLlMeeting.setVisibility(View.VISIBLE);
                mTvNoMeeting.setVisibility(View.GONE);
            } else {
                mLlMeeting.setVisibility(View.GONE);
                mTvNoMeeting.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void loadMessages(MSG_LOAD_TYPE load_type, JSONObject jsonObject) {
        // Only MANAGER_REFRESH is handled. Any other load type leaves the notice views unchanged.
        if (load_type == MSG_LOAD_TYPE.MANAGER_REFRESH) {

            // The "data" field is parsed as a JSON array of NoticeItem.
            String msg = jsonObject.optString("data");
            List<NoticeItem> noticeItems = GsonUtils.parseJsonArray(msg, NoticeItem.class);
            int messageCount = noticeItems.size();

            // The notice block is hidden when the list is empty. Notices are bound to the pager
            // and its indicator only when at least one exists.
            mLlNotice.setVisibility(messageCount > 0 ? View.VISIBLE : View.GONE);
            if (messageCount > 0) {
                homePresenter.bindNotices(noticeItems, mHvpNotice, mCpiSlide);
            }
        }
    }

    @Override
    public void hideProgress() {

        // The driver block is hidden first, so it stays hidden unless this response reports a
        // team.
        mLlDriver.setVisibility(View.GONE);

        final HashMap<String, Object> params = new HashMap<>();
        // message_from_time comes from the login_cache preference keyed by employee id plus
        // "ReportNewMessageUpdateTime". When that value is empty, the current time formatted as
        // yyyy-MM-dd HH:mm:ss is sent instead.
        String messageUpdateTime = PreferenceHelper.c(AppContext.getInstance(), "login_cache", UserManager.getEmployeeId2() + "ReportNewMessageUpdateTime");
        params.put("message_from_time", TextUtils.isEmpty(messageUpdateTime) ?
                DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") :
                messageUpdateTime);
        // report_from_time uses the matching department preference. When that value is empty, an
        // empty string is sent rather than the current time.
        String reportUpdateTime = PreferenceHelper.c(AppContext.getInstance(), "login_cache", UserManager.getEmployeeId2() + "ReportDepartmentUpdateTime");
        params.put("report_from_time", TextUtils.isEmpty(reportUpdateTime) ?
                "" :
                reportUpdateTime);
        DataManage.request("/adapp_manager_panel_model", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String response) {
                super.onNext(response);
                // A response that arrives after onDestroy is dropped here, because the presenter
                // has been set to null.
                if (homePresenter == null) {
                    return;
                }
                try {
                    // If parsing throws HttpResponseResultException, the catch below only prints
                    // the trace and nothing on screen is updated.
                    HomeManager homeManager = Parser.parseObject(new HomeManager(), response);
                    final boolean hasTeam = homeManager.isHasTeam();

                    // Only a team manager gets the driver block and the follow-up driver panel
                    // request.
                    if (hasTeam) {
                        mLlDriver.setVisibility(View.VISIBLE);

                        // The parsed driver is shown, with its department tabs, and also stored in
                        // the presenter; the absence, late and early click handlers read it back
                        // from there.
                        homePresenter.loadDriverPanel(new ParserListener() {
                            @Override
                            public void onParserSuccess(String msg, Object bean) {
                                // The parsed bean is cast to PanelDriver and forwarded to the
                                // helper below.
                                onDriverParsed(msg, (PanelDriver) bean);
                            }

                            public void onDriverParsed(String msg, PanelDriver bean) {
                                super.onParserSuccess(msg, bean);
                                if (homePresenter == null) {
                                    return;
                                }
                                // These three counters are the same ones showPanelDriver sets.
                                mTvAbsenteeism.setText(String.valueOf(bean.getUnCardCount()));
                                mTvLate.setText(String.valueOf(bean.getLateCount()));
                                mTvLeaveEarly.setText(String.valueOf(bean.getEarlyCount()));
                                homePresenter.setPanelDriver(bean);
                                homePresenter.showDriverOrganizes(bean);
                            }
                        });
                    }

                    // The home data is shown whether or not the manager has a team.
                    homePresenter.showHomeData(mGvPanel, mNsgIndicator, homeManager, mIvTip, mTvTip);
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String error) {
                super.logError(error);
            }
        });
    }

    @Override
    public LinearLayout getScheduleLayout() {
        return mLlOrganization;
    }

    @Override
    public void showPanelDriver(PanelDriver driver) {
        // This sets the same absence, late and early counters that the driver listener in
        // hideProgress fills.
        mTvAbsenteeism.setText(String.valueOf(driver.getUnCardCount()));
        mTvLate.setText(String.valueOf(driver.getLateCount()));
        mTvLeaveEarly.setText(String.valueOf(driver.getEarlyCount()));
    }

    @Override
    public void reloadData() {
        // Resets the title bar to its selector state: down arrow, selector and change button
        // visible, plain title hidden. restoreTitle does the reverse.
        mIvSelected.setImageResource(R.mipmap.title_arrows_down);
        mLlSelected.setVisibility(View.VISIBLE);
        mTvTitle.setVisibility(View.GONE);
        mBtnChange.setVisibility(View.VISIBLE);
    }

    private void restoreTitle() {
        // The title switches to plain text only when showTenantMenu returns true.
        if (homePresenter.showTenantMenu(mRlTitleBar)) {
            mLlSelected.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.VISIBLE);
            mBtnChange.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewClicked(View v) {

        // The click is dispatched by comparing view ids. The first matching branch wins, and ids
        // that match no branch fall through to the base class.
        int id = v.getId();
        if (id == mLlSelected.getId()) {
            restoreTitle();
        } else if (id == mBtnChange.getId()) {
            // The presenter toggles between the manager and work containers.
            homePresenter.switchMode(mRlManagerLayout, mLlWorkLayout);
        } else if (id == mWvSignBg.getId()) {
            // A tap on the wave background signs with true. The silent refresh in refreshWorkData
            // uses false instead.
            cardPresenter.sign(true);
            MobclickAgent.onEvent(activity, "home_card");
        } else if (id == mTvSignCheck.getId()) {
            // The sign-check flow receives the current check-link text and sign title as they are
            // displayed.
            CheckerUtils.startSignFlow(true, activity, this,
                    mTvSignCheck.getText().toString(),
                    mTvSignTitle.getText().toString());
        } else if (id == mLlTime.getId()) {
            MobclickAgent.onEvent(activity, "home_status");
            AttendanceCardViewPage.launch(activity, 0);
        } else if (id == mRlBg.getId()) {
            // The welcome dialog opens only after the manager panel model has loaded into the
            // presenter.
            if (homePresenter.getHomeManager() != null) {
                new ManagerTipDialog(activity)
                        .setBackgroundImage(homePresenter.getHomeManager().getWelcomeBackground())
                        .setContent(homePresenter.getHomeManager().getWelcomeSpeech())
                        .showPopupWindow();
            }
        } else if (id == mLlNoticeTitle.getId() || id == mBtnNotice.getId()) {
            MobclickAgent.onEvent(activity, "app_home_noticemoreclick");
            NoticeListViewPage.open(activity);
        } else if (id == mLlAbsenteeism.getId()) {
            MobclickAgent.onEvent(activity, "app_home_badnumberclick");
            // The analytics event is logged on every tap. The detail page opens only when driver
            // data exists and that count is above zero. The late and early branches below follow
            // the same rule.
            if (homePresenter.getPanelDriver() != null && homePresenter.getPanelDriver().getUnCardCount() > 0) {
                openDetailPage("未打卡人数", homePresenter.getPanelDriver().getUnCardDetail());
            }
        } else if (id == mLlLate.getId()) {
            MobclickAgent.onEvent(activity, "app_home_badnumberclick");
            if (homePresenter.getPanelDriver() != null && homePresenter.getPanelDriver().getLateCount() > 0) {
                openDetailPage("迟到人数", homePresenter.getPanelDriver().getLateDetail());
            }
        } else if (id == mLlLeaveEarly.getId()) {
            MobclickAgent.onEvent(activity, "app_home_badnumberclick");
            if (homePresenter.getPanelDriver() != null && homePresenter.getPanelDriver().getEarlyCount() > 0) {
                openDetailPage("早退人数", homePresenter.getPanelDriver().getEarlyDetail());
            }
        } else if (mBtnScheduleMore.getId() == id || mBtnScheduleManagerMore.getId() == id) {
            // The schedule assistant is opened with the dates the presenter currently shows.
            ScheduleAssistantFragment.Companion.start(activity, homePresenter.getVisibleDates());
        }

        // The base handler runs after every click, including the ones handled above.
        super.onViewClicked(v);
    }

    /**
     * 打开详情页
     */
    private void openDetailPage(String title, String data) {
        // Builds {"title": title, "data": [...]} from the detail string. If data is not a valid
        // JSON array, the exception is printed and the page still opens with only the title,
        // because title is put first.
        JSONObject params = new JSONObject();
        try {
            params.put("title", title);
            params.put("data", new JSONArray(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LinkUtils.openHtmlPage(activity, "/#/home_detail", params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1026 sets returnedFromCard, so the onResume that follows skips its work
        // refresh, and then signs with true.
        if (resultCode == 1026) {
            returnedFromCard = true;
            cardPresenter.sign(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void refreshWorkData() {
        // No refresh runs while a card operation is in progress.
        if (cardLoading) {
            return;
        }
        // The no-network toast helper runs first, and the availability check that follows stops
        // the refresh when the device is offline.
        CheckerUtils.showNoNetworkToast();
        if (!CheckerUtils.isNetworkAvailable()) {
            return;
        }
        // Order of calls: leave data, a silent sign, work home data (which later rebuilds the
        // panels), the work schedule, an update check, and a message_tip event carrying
        // AndroidBUSBean(0).
        cardPresenter.loadDailyVacate();
        cardPresenter.sign(false);
        cardPresenter.loadWorkHome();
        homePresenter.loadSchedule(HomeView.SCHEDULE_LOAD_TYPE.WORK_REFRESH);
        DownloadUtils.getInstance().checkUpdate();
        EventBus.getDefault().post(new AndroidBUSBean(0), "message_tip");
    }

    private void reloadManagerData() {
        // hideProgress is what reloads the manager panel model. The notices, schedule, update
        // check and message_tip event then mirror the work refresh.
        hideProgress();
        homePresenter.loadPublicMessages(HomeView.MSG_LOAD_TYPE.MANAGER_REFRESH);
        homePresenter.loadSchedule(HomeView.SCHEDULE_LOAD_TYPE.MANAGER_REFRESH);
        DownloadUtils.getInstance().checkUpdate();
        EventBus.getDefault().post(new AndroidBUSBean(0), "message_tip");
    }

    /**
     * 显示引导页
     */
    private void showChangeModeHelper() {
        // Page type 0 shows the mode-change guide, and any other type shows the company-change
        // help through the host activity.
        if (homePresenter.getPageType() == 0) {
            HelperActivity.checkAndShowGuide(activity, "manager_changeMode");
        } else {
            // This cast assumes the host is MainActivity. Any other host would throw here.
            MainActivity mainActivity = (MainActivity) getActivity();
            HelperActivity.checkAndShowHelp(mainActivity, "manager_changeCmpany",
                    mainActivity.getHelpImage(), mainActivity.getHelpButton(),
                    new HelperActivity.OnHelpClickListener() {
                        @Override
                        public void onStepChanged(int step) {
                            // The ViewGroup returned by releaseResources is fetched again on every
                            // help step.
                            ViewGroup theView = ((MainActivity) getActivity()).releaseResources();
                            switch (step) {
                                case 0:
                                    // At step 0 the view is shown with an empty click listener.
                                    // Setting a listener makes the view clickable, so it absorbs
                                    // taps on the area it covers.
                                    theView.setVisibility(View.VISIBLE);
                                    theView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });
                                    break;
                                case 2:
                                    // At step 2 the manager scroll view is scrolled down to the
                                    // notice block's bottom edge, measured in its parent. The
                                    // scroll is posted so it runs after pending layout.
                                    mSvManagerBg.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSvManagerBg.scrollTo(0, mLlNotice.getBottom());
                                        }
                                    });
                                    break;
                                case 4:
                                    // At step 4 the view is hidden and the scroll returns to the
                                    // top. Steps other than 0, 2 and 4 do nothing.
                                    theView.setVisibility(View.GONE);
                                    mSvManagerBg.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSvManagerBg.scrollTo(0, 0);
                                        }
                                    });
                                    break;
                            }
                        }
                    });
        }
    }


    /**
     * firstResume skips the work refresh that initView has already started. returnedFromCard skips
     * the refresh after the 1026 result, which has already signed.
     */
    private boolean firstResume = true;
    private boolean returnedFromCard = false;
    boolean refreshPending;

    @Override
    public void onResume() {
        super.onResume();

        // The work page refreshes on resume except on the first resume and after a card return.
        // The manager page reloads on every resume. Other page types do nothing here.
        switch (homePresenter.getPageType()) {
            case 0:
                if (!firstResume && !returnedFromCard) {
                    refreshWorkData();
                }
                break;
            case 1:
                reloadManagerData();
                break;
        }

        // Both flags are cleared after every resume, so each one skips at most one refresh.
        firstResume = false;
        returnedFromCard = false;
        refreshPending = false;
        if (waveHelper != null) {
            waveHelper.start();
        }
    }

    @Override
    public void onPause() {
        // The wave animation stops before the base pause runs and restarts in onResume.
        if (waveHelper != null) {
            waveHelper.cancel();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Both presenters are detached and set to null, so the request, post and driver callbacks
        // that check homePresenter return early from now on.
        super.onDestroy();
        if (waveHelper != null) {
            waveHelper.release();
            waveHelper = null;
        }
        if (cardPresenter != null) {
            cardPresenter.detachView();
            cardPresenter = null;
        }
        if (homePresenter != null) {
            homePresenter.detachView();
            homePresenter = null;
        }
    }
}
