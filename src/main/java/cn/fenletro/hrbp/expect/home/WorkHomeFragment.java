/*
 * Drives the attendance home tab: it shows a live clock, today's punch-in and punch-out status,
 * and counters for anomalies, approvals and applications, and it submits a sign-in punch when the
 * wave button is tapped. A one-second Timer posts message 1 to uiHandler, which redraws the clock
 * and date and calls updateSignViews. That method draws nothing until both the panel entity from
 * loadData and dailyVacate from loadDailyVacate are present. Tapping the wave view sets
 * pendingSign and starts SignUtils. Its onSignResult callback posts message 2 to update the GPS,
 * Wifi or warning icon, then calls submitSignCard, which sends a punch only while pendingSign is
 * set and reloads the panel when the punch succeeds.
 */
package cn.fenletro.hrbp.expect.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.SignInfo;
import cn.fenletro.hrbp.bean.home.DailyVacate;
import cn.fenletro.hrbp.bean.home.WorkHomeExpect;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.expect.apply.list.ApplyViewPageFragment;
import cn.fenletro.hrbp.expect.approval.list.ApprovalViewPageFragment;
import cn.fenletro.hrbp.expect.dialog.SignDialog;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.DownloadUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.utils.sign.SignResultListener;
import cn.fenletro.hrbp.utils.sign.SignUtils;
import cn.fenletro.hrbp.widget.popup.AlertPopup;
import cn.fenletro.hrbp.widget.wave.WaveHelper;
import cn.fenletro.hrbp.widget.wave.WaveView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class WorkHomeFragment extends LsBaseSimpleFragment implements MainActivity.OnTabSelectedListener, SignResultListener {


    /**
     * Acts as the sign button: click = true routes its taps to onClick, and waveHelper animates it
     * between onResume and onPause.
     */
    @BindView(id = R.id.wv_sign_bg, click = true)
    private WaveView mWvSignBg;

    /**
     * 签到 GPS 图标
     */
    @BindView(id = R.id.iv_gps)
    private ImageView mIvGps;

    /**
     * 签到 Wifi 图标
     */
    @BindView(id = R.id.iv_wifi)
    private ImageView mIvWifi;

    /**
     * 签到不在考勤范围内 图标
     */
    @BindView(id = R.id.iv_warning)
    private ImageView mIvWaring;

    /**
     * 当前时间
     */
    @BindView(id = R.id.tv_sign_time)
    private TextView mTvSignTime;

    /**
     * 周几
     */
    @BindView(id = R.id.tv_week)
    private TextView mTvWeek;

    /**
     * 当前日期
     */
    @BindView(id = R.id.tv_date)
    private TextView mTvDate;

    /**
     * 签到按钮标题
     */
    @BindView(id = R.id.tv_sign_title)
    private TextView mTvSignTitle;

    /**
     * 上下班时间与打卡状态
     */
    @BindView(id = R.id.tv_start_time)
    private TextView mTvStartTime;
    /**
     * Shows the first punch time, or a placeholder such as 上班, 缺卡 or 今日休息 chosen in
     * updateSignViews.
     */
    @BindView(id = R.id.tv_first_time)
    private TextView mTvFirstTime;
    /**
     * Shows either the leave title from dailyVacate or the server's first-punch status, and is
     * cleared on every redraw.
     */
    @BindView(id = R.id.tv_first_status)
    private TextView mTvFirstStatus;
    /**
     * Shows the scheduled end time on workdays, or 下班 on rest days.
     */
    @BindView(id = R.id.tv_end_time)
    private TextView mTvEndTime;
    /**
     * Shows the last punch time, or a placeholder such as 下班, 缺卡 or 今日休息.
     */
    @BindView(id = R.id.tv_last_time)
    private TextView mTvLastTime;
    /**
     * Shows either the leave end title or the server's last-punch status.
     */
    @BindView(id = R.id.tv_last_status)
    private TextView mTvLastStatus;
    /**
     * Tapping the time row opens attendance, the same target as mLlHomeAttendance.
     */
    @BindView(id = R.id.ll_time, click = true)
    private ViewGroup mLlTime;

    /**
     * 首页 提醒文案
     */
    @BindView(id = R.id.tv_sign_tip)
    private TextView mTvSignTip;

    /**
     * 首页 异常:
     */
    @BindView(id = R.id.tv_odd)
    private TextView mTvOdd;

    /**
     * Attendance entry; onClick handles it together with mLlTime.
     */
    @BindView(id = R.id.ll_home_attendance, click = true)
    private ViewGroup mLlHomeAttendance;

    /**
     * 首页 审批与抄送
     */
    @BindView(id = R.id.tv_task_copy)
    private TextView mTvTaskCopy;

    /**
     * 首页 审批 待办
     */
    @BindView(id = R.id.ll_home_backlog, click = true)
    private ViewGroup mLlHomeBacklog;

    /**
     * 首页 申请:
     */
    @BindView(id = R.id.tv_vacate)
    private TextView mTvVacate;

    /**
     * 首页 申请
     */
    @BindView(id = R.id.ll_home_apply, click = true)
    private ViewGroup mLlHomeApply;

    /**
     * 首页 发函
     */
    @BindView(id = R.id.ll_home_mail, click = true)
    private ViewGroup mLlHomeMail;

    /**
     * Application context from AppContext, used by onClick for the network check and the error
     * toast.
     */
    private Context context;
    /**
     * Created in initView; onResume starts it, onPause pauses it and onDestroy releases it.
     */
    private WaveHelper waveHelper;
    /**
     * Created in initView with this fragment as both host and result listener; until then it is
     * null, which startLocating and onActivityResult check for.
     */
    private SignUtils signUtils;//签到类

    /**
     * Ticks once per second for the clock and status redraw; restartRefreshTimer replaces it and
     * onDestroy cancels it.
     */
    private Timer refreshTimer;
    /**
     * Starts empty, so onTabSelected before the first panel load sets a blank title.
     */
    private String tenantName = "";
    /**
     * True only between a user tap (or a re-login) and the next submitSignCard; locating started
     * by initView leaves it false, so that result only updates the tip and icons.
     */
    private boolean pendingSign = false;
    /**
     * Stays null until the first daily-vacate response parses; a later failed parse keeps the
     * previous value, because the assignment is skipped.
     */
    private DailyVacate dailyVacate;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_home_expect;
    }

    /**
     * Cancels any earlier timer first so two timers never post ticks together. The task runs on
     * the Timer thread, so it only posts message 1 to uiHandler, with a 0 ms delay and a 1000 ms
     * period, and never touches views itself.
     */
    private void restartRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                uiHandler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    @Override
    protected void initView(View content) {
        super.initView(content);
        // The timer starts before the data loads; early ticks are harmless because updateSignViews
        // returns while entity or dailyVacate is null.
        restartRefreshTimer();

        context = AppContext.getInstance();
        waveHelper = new WaveHelper(mWvSignBg);

        signUtils = new SignUtils(this);
        signUtils.setSignResultListener(this);

        // With no stored SignInfo, startSign runs without any config from this method.
        SignInfo signInfo = UserManager.getSignInfo();
        if (null != signInfo)
            signUtils.setSignConfig(signInfo.getSignType(), signInfo.getLocationList(), signInfo.getWifiMap());

        // Runs with pendingSign false, so the result only fills the tip and icons and no punch is
        // sent.
        startLocating();
        loadDailyVacate();

        // Passes null as the callback, so this fragment does not react to the user-info result.
        UserManager.loadUserInfo(activity, null);

        DownloadUtils.getInstance().startDownload();
    }

    /**
     * Requests today's leave with the date formatted as yyyy-MM-dd, for example 2-digit month and
     * day as in "yyyy-07-05". On success it stores the parsed DailyVacate for updateSignViews; a
     * parse exception is only logged, and a network failure changes nothing.
     */
    private void loadDailyVacate() {
        // 获取当日请假信息
        Map<String, Object> params = new HashMap<>();
        params.put("date", DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"));
        DataManage.request("/adapp_manager_personal_daily_vacate", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    dailyVacate = Parser.parseObject(new DailyVacate(), s);
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
            }
        });
    }

    /**
     * 数据加载
     */
    @Override
    protected void loadData() {
        // The panel response goes to onDataLoaded and failures go to onDataLoadFailed;
        // parseResponse below supplies the parser that turns the panel JSON into WorkHomeExpect.
        DataManage.request("/adapp_manager_pannel", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                onDataLoaded(result);
            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                onDataLoadFailed();
            }
        });
    }

    @Override
    protected Entity parseResponse(String json) throws HttpResponseResultException {
        return parseHomeExpect(json);
    }

    /**
     * Builds a fresh WorkHomeExpect and fills it from the JSON; Parser throws
     * HttpResponseResultException when the response is not usable.
     */
    protected WorkHomeExpect parseHomeExpect(String json) throws HttpResponseResultException {
        return Parser.parseObject(new WorkHomeExpect(), json);
    }

    /**
     * entity ==> ui
     */
    @Override
    protected void showData() {
        // Publishes the panel to AppContext so code outside this fragment can read the same
        // WorkHomeExpect.
        AppContext.getInstance().setWorkHomeExpect((WorkHomeExpect) entity);

        tenantName = ((WorkHomeExpect) entity).getTenant_name();
        // Also stored in tenantName so onTabSelected can restore the title without a reload.
        getTitleBar().setTitle(tenantName);

        int odd = ((WorkHomeExpect) entity).getOdd_count();
        int task_count = ((WorkHomeExpect) entity).getTask_count();
        int copy_count = ((WorkHomeExpect) entity).getCopy_count();
        int vacate_count = ((WorkHomeExpect) entity).getVacate_count();

        // 异常
        mTvOdd.setText(odd > 0 ? "" + odd + "条考勤有异常，请及时申诉" : "移动签到，出勤统计一目了然");

        // 审批与抄送
        if (task_count > 0 && copy_count > 0) {
            mTvTaskCopy.setText(task_count + "条审批与" + copy_count + "条抄送，请及时查阅");
        } else if (task_count > 0) {
            mTvTaskCopy.setText(task_count + "条审批，请及时查阅");
        } else if (copy_count > 0) {
            mTvTaskCopy.setText(copy_count + "条抄送，请及时查阅");
        } else {
            mTvTaskCopy.setText("高效沟通，实时完成在线审批");
        }

        mTvVacate.setText(vacate_count > 0 ? vacate_count + "条申请未审批，请保持关注" : "无纸办公，随时随地发起申请");
    }

    /**
     * Redraws the punch area on every one-second tick, so status text flips to 缺卡 once a deadline
     * passes without any reload. The stamps and now are epoch seconds.
     */
    private void updateSignViews() {
        // 首页数据和请假数据都获取到才更新
        if (null == entity || dailyVacate == null)
            return;

        Resources resources = AppContext.getInstance().getResources();

        long now = System.currentTimeMillis() / 1000; // 系统当前时间戳
        // Converts hours to seconds, for example getEffcet_end_time() = 2 gives 7200, a grace
        // period after work end before a missing last punch counts as 缺卡.
        int restriction_time = 3600 * ((WorkHomeExpect) entity).getEffcet_end_time(); // 有效签到时间
        long work_start_stamp = ((WorkHomeExpect) entity).getWork_start_stamp(); // 上班时间戳
        long work_end_stamp = ((WorkHomeExpect) entity).getWork_end_stamp(); // 下班时间戳
        String work_start = ((WorkHomeExpect) entity).getWork_start(); // 上班时间
        String work_end = ((WorkHomeExpect) entity).getWork_end(); // 下班时间
        String card_first = ((WorkHomeExpect) entity).getCard_first(); // 首次打卡
        String card_last = ((WorkHomeExpect) entity).getCard_last(); // 末次打卡
        String card_first_status = ((WorkHomeExpect) entity).getCard_first_status(); // 首次打卡状态
        String card_last_status = ((WorkHomeExpect) entity).getCard_last_status(); // 末次打卡状态

        long start_time = dailyVacate.getStart();
        String start_status = dailyVacate.getStart_title();
        long end_time = dailyVacate.getEnd();
        String end_status = dailyVacate.getEnd_title();

        // 重置状态
        mTvSignTitle.setTextSize(30.71f);
        mTvFirstTime.setTextColor(resources.getColor(R.color.color_8));
        mTvLastTime.setTextColor(resources.getColor(R.color.color_8));
        mTvFirstStatus.setText("");
        mTvLastStatus.setText("");

        // Both stamps positive marks a workday; otherwise the rest-day branch shows 今日休息
        // placeholders.
        if (work_start_stamp > 0 && work_end_stamp > 0) {
            mTvStartTime.setText(work_start);
            // Leave that starts at or before work start replaces the first-punch status; if its
            // title contains 补签, the first time shows work_start as if punched on time.
            if (start_time > 0 && start_time <= work_start_stamp) {
                if (start_status.contains("补签")) {
                    card_first = work_start;
                }
                mTvFirstStatus.setText(start_status);
            } else {
                // Colors the time with color_15 only when the server reports a non-empty
                // first-punch status.
                mTvFirstStatus.setText(card_first_status);//首次打卡状态
                if (!TextUtils.isEmpty(card_first_status))
                    mTvFirstTime.setTextColor(resources.getColor(R.color.color_15));
            }

            if (TextUtils.isEmpty(card_first)) {
                // A missing first punch shows 缺卡 only after work end has passed; before that it
                // shows 上班.
                mTvFirstTime.setText(now > work_end_stamp ? "缺卡" : "上班"); //首次打卡时间
            } else {
                mTvFirstTime.setText(card_first);//首次打卡时间
            }

            mTvEndTime.setText(work_end);
            // Mirrors the start logic: leave that ends at or after work end replaces the
            // last-punch status, and a 补签 title shows work_end as the last time.
            if(end_time > 0 && end_time >= work_end_stamp){
                if(end_status.contains("补签")){
                    card_last = work_end;
                }
                mTvLastStatus.setText(end_status);
            } else {
                mTvLastStatus.setText(card_last_status);//末次打卡状态
                if(!TextUtils.isEmpty(card_last_status))
                    mTvLastTime.setTextColor(resources.getColor(R.color.color_15));
            }

            if(TextUtils.isEmpty(card_last)){
                // For example, with work_end_stamp = T and restriction_time = 7200, a missing last
                // punch shows 下班 up to T + 7200 and 缺卡 from T + 7201.
                mTvLastTime.setText(now > restriction_time + work_end_stamp ? "缺卡" : "下班"); //末次打卡时间
            }else{
                mTvLastTime.setText(card_last);//末次打卡时间
            }

            // Before work end the button reads 签到 until a first punch exists, then 签退, then 更新签退
            // in a smaller font once a last punch exists. After work end a missing first punch no
            // longer matters, and the button goes straight to 签退.
            if(now < work_end_stamp){
                if(TextUtils.isEmpty(card_first)){
                    mTvSignTitle.setText("签到");
                }else{
                    if(TextUtils.isEmpty(card_last)){
                        mTvSignTitle.setText("签退");
                    }else{
                        mTvSignTitle.setTextSize(24);
                        mTvSignTitle.setText("更新签退");
                    }
                }
            }else{
                if(TextUtils.isEmpty(card_last)){
                    mTvSignTitle.setText("签退");
                }else{
                    mTvSignTitle.setTextSize(24);
                    mTvSignTitle.setText("更新签退");
                }
            }
        }else{
            mTvStartTime.setText("上班");
            mTvFirstTime.setText(TextUtils.isEmpty(card_first) ? "今日休息" : card_first);
            mTvFirstStatus.setText("");
            mTvEndTime.setText("下班");
            mTvLastTime.setText(TextUtils.isEmpty(card_last) ? "今日休息" : card_last);
            mTvLastStatus.setText("");

            if(TextUtils.isEmpty(card_first)){
                mTvSignTitle.setText("签到");
            }else{
                if(TextUtils.isEmpty(card_last)){
                    mTvSignTitle.setText("签退");
                }else{
                    mTvSignTitle.setTextSize(24);
                    mTvSignTitle.setText("更新签退");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Checks the network before locating, so an offline tap shows a toast and leaves
        // pendingSign unchanged.
        if (id == mWvSignBg.getId()) { //签到
            //判断是否已经连网,没网提示
            if (!Utils.isNetworkConnected(context)) {
                ToastUtils.show(context, context.getResources().getString(R.string.tip_network_error));
                return;
            }
            // Set before startLocating so the location result this tap triggers is submitted as a
            // punch.
            pendingSign = true;
            startLocating();
        } else if (id == mLlTime.getId() || id == mLlHomeAttendance.getId()) { // 考勤
            UserManager.openAttendance(activity);
        } else if (id == mLlHomeBacklog.getId()) { // 审批
            ApprovalViewPageFragment.start(activity);
        } else if (id == mLlHomeApply.getId()) { // 申请
            ApplyViewPageFragment.start(activity);
        } else if (id == mLlHomeMail.getId()) { // 发函
        }
        // Runs after the branches, so the base class also sees every click.
        super.onClick(v);
    }

    @Override
    public void onTabSelected(){
        getTitleBar().getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setTitle(tenantName);
        getTitleBar().setLeftVisibility(0);
        getTitleBar().setRightVisibility(0);

        loadData();
        loadDailyVacate();
    }

    @Override
    public void onTabUnselected() {

    }

    /**
     * Does nothing if called before initView has created signUtils.
     */
    private void startLocating() {
        if (null != signUtils)
            signUtils.startSign();
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        // Forwards every result to signUtils so SignUtils can finish any flow it started from this
        // fragment.
        super.onActivityResult(req, res, data);
        if (null != signUtils)
            signUtils.onActivityResult(req, res, data);
    }

    /**
     * 签到定位结果回调
     * @param from 1 GPS 2 Wifi
     * @param name 考勤区域名称，不在考勤范围内时为空
     */
    @Override
    public void onSignResult(int from, String name) {
        Message msg = uiHandler.obtainMessage();
        Map<String, Object> params = new HashMap<>();
        params.put("type", from);
        params.put("result", name);
        msg.obj = params;
        msg.what = 2;
        uiHandler.sendMessage(msg);

        submitSignCard(from, name);
    }

    /**
     * Clears pendingSign before the request so a second location result cannot send a duplicate
     * punch. An empty name means out of range, so the method shows a toast and sends nothing. A
     * from value other than 1 or 2 sends no type.
     */
    private void submitSignCard(int from, String name) {
        if (pendingSign) {
            pendingSign = false;
            if (StringUtils.isEmpty(name)) {
                ToastUtils.show(activity, "不在考勤范围内");
            } else {
                Map<String, Object> params = new HashMap<>();
                switch (from) {
                    case 1:
                        //type 1: gps  2: wifi
                        params.put("type", "1");
                        break;
                    case 2:
                        params.put("type", "2");
                        break;
                }
                params.put("name", name);
                //model 手机型号
                params.put("model", Build.MODEL);
                DataManage.request("/adapp_add_card", true, null, params, new RequestCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        try {
                            CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(s);
                            if (response.getCode() == 0) {
                                //签到或者签退成功提示
                                // 服务器日期转为本地时间用户显示
                                long now = System.currentTimeMillis() / 1000;
                                // The server's data is a string of epoch seconds, shown to the
                                // user as HH:mm:ss local time.
                                long timestamp = Long.valueOf((String) response.getData());
                                String time = DateUtils.formatTime(timestamp * 1000, "HH:mm:ss");
                                String tip = "";
                                String signIn = "", signOut = "";
                                // 弹窗背景
                                int backgroundRes = R.mipmap.home_sign_in_bg;

                                // Uses the panel as it was before this punch. With no first punch
                                // before work end, the dialog says 签到成功 on the sign-in background;
                                // otherwise it says 签退成功 on the sign-out background. If entity is
                                // null, the message and tip are empty.
                                if (null != entity) {
                                    String card_first = ((WorkHomeExpect) entity).getCard_first(); // 首次打卡
                                    long work_start_stamp = ((WorkHomeExpect) entity).getWork_start_stamp(); // 上班时间戳
                                    long work_end_stamp = ((WorkHomeExpect) entity).getWork_end_stamp(); // 下班时间戳

                                    if (TextUtils.isEmpty(card_first)) {
                                        if (now < work_end_stamp) { // 下班之前
                                            signIn = "签到成功";
                                        }else{
                                            signIn = "签退成功";
                                        }
                                    } else {
                                        signOut = "签退成功";
                                    }

                                    // 签退样式
                                    if (TextUtils.isEmpty(card_first)) {
                                        if(now < work_end_stamp){ // 下班之前
                                            backgroundRes = R.mipmap.home_sign_in_bg;
                                        }else {
                                            backgroundRes = R.mipmap.home_sign_out_bg;
                                        }
                                    } else {
                                        backgroundRes = R.mipmap.home_sign_out_bg;
                                    }

                                    // A punch strictly between work start and work end gets a tip:
                                    // 迟到 for a first punch and 早退 for a later one. For example,
                                    // with a 09:00–18:00 day, a first punch at 09:05 gives 迟到.
                                    if (timestamp > work_start_stamp && timestamp < work_end_stamp) {
                                        if(TextUtils.isEmpty(card_first)){
                                            tip = "迟到";
                                        }else {
                                            tip = "早退";
                                        }
                                    }
                                }

                                SignDialog dialog = new SignDialog(activity)
                                        .setBackgroundRes(backgroundRes)
                                        .setMessage(signIn + signOut)
                                        .setTime(time)
                                        .setTip(tip);
                                dialog.showPopupWindow();
                                //更新首页状态
                                loadData();
                            } else if (response.getCode() == -2) {
                                // Code -2: after the user logs in again, the same punch is
                                // resubmitted with the same from and name, and pendingSign is set
                                // back to true because it was cleared above.
                                LoginUtils.login(activity, new LoginResultListener() {
                                    @Override
                                    public void onLoginSuccess() {
                                        pendingSign = true;
                                        submitSignCard(from, name);
                                    }
                                });
                            } else if(response.getCode() == 4){
                                // Code 4 shows a blocking notice that the punch fell outside the
                                // allowed time.
                                AlertPopup.showSimple(activity,
                                        "无效打卡\n请在规定时间内打卡",
                                        "知道了",
                                        null,
                                        false);
                            } else {
                                ToastUtils.show(activity, response.getMsg());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String s) {
                        super.onFailure(s);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs on both success and failure, so any progress dialog is always
                        // closed.
                        dismissDialog();
                    }
                });
            }
        }
    }

    /**
     * Created with the no-argument Handler, so messages run on the thread that built the fragment.
     * what 1 is the clock tick and what 2 is a location result.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 时间跳动
                    if (null != mTvSignTime) {
                        mTvSignTime.setText(DateUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss"));
                    }

                    // 日期更新
                    if (null != mTvWeek) {
                        // EEE gives the short weekday name in the default locale.
                        mTvWeek.setText(DateUtils.formatTime(System.currentTimeMillis(), "EEE"));
                    }
                    if (null != mTvDate) {
                        mTvDate.setText(DateUtils.formatTime(System.currentTimeMillis(), "MM/dd"));
                    }

                    // 刷新打卡状态
                    updateSignViews();
                    break;
                case 2: {
                    // Hides all three icons first, then shows one: the warning for an empty name,
                    // or GPS or Wifi by from. Any other from shows no icon.
                    Map<String, Object> result = (Map<String, Object>) msg.obj;
                    int from = (int) result.get("type");
                    String name = (String) result.get("result");
                    mIvWifi.setVisibility(View.GONE);
                    mIvGps.setVisibility(View.GONE);
                    mIvWaring.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(name)) {
                        mTvSignTip.setText("当前不在考勤范围内");
                        mIvWaring.setVisibility(View.VISIBLE);
                    } else {
                        mTvSignTip.setText("已进入考勤范围：" + name);
                        switch (from) {
                            case 1:
                                mIvGps.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                mIvWifi.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Waves animate only while the fragment is resumed; onPause pauses them.
        waveHelper.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        waveHelper.pause();
    }

    @Override
    public void onDestroy() {
        // Releases the wave helper and stops the timer so no more ticks reach uiHandler after
        // destruction.
        super.onDestroy();

        waveHelper.release();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }
}
