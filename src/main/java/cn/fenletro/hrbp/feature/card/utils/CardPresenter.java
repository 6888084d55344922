/*
 * Runs the attendance punch panel: a one-second timer on the main thread hands the cached panel
 * data (workExpect) and leave record (dailyVacate) to a CardListener, and loadWorkHome and
 * loadDailyVacate fill those caches from the server. sign checks the punch window and then starts
 * SignUtils; its result comes back through signResultListener, which posts a map to the
 * main-thread handler for the listener and, for Fragment views, runs handleSignResult, which may
 * post the punch through addCard. The signing flag is set by sign and cleared after each result.
 * The static helpers render panel data and result maps into views, and openFieldWork gates the
 * field work screen on a leader status request.
 */
package cn.fenletro.hrbp.feature.card.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.SignResult;
import cn.fenletro.hrbp.bean.home.DailyVacate;
import cn.fenletro.hrbp.bean.home.WorkHomeExpect;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.RequestListener;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.card.dialog.SignSuccessActivity;
import cn.fenletro.hrbp.feature.fieldwork.FieldWorkViewPageFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.BasePresenter;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.utils.permissions.PermissionsRequestListener;
import cn.fenletro.hrbp.utils.wifi.GetManagerUtil;
import cn.fenletro.hrbp.widget.popup.AlertPopup;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * Every callback to the UI goes through the optional CardListener passed to the constructor; the
 * view supplies the Activity used for alerts, permission prompts and SignUtils.
 */
public class CardPresenter extends BasePresenter<CardPresenter.CardView> {

    /**
     * getActivity3 is the only member this presenter calls on its view.
     */
    public interface CardView {
        Activity getActivity3();
    }

    /**
     * Panel data from the last successful loadWorkHome; null until then. sign reads it to gate the
     * punch window, and each timer tick hands it to the listener.
     */
    private WorkHomeExpect workExpect;
    /**
     * Today's leave record, set only by loadDailyVacate and read on each tick; it may stay null if
     * that request never delivers.
     */
    private DailyVacate dailyVacate;

    /**
     * May be null; every call site checks it before use.
     */
    private CardListener listener;

    private SignUtils signUtils;
    /**
     * Called by SignUtils when a sign attempt ends; a null result only clears the signing flag.
     */
    private SignUtils.SignResultListener signResultListener = new SignUtils.SignResultListener() {
        @Override
        public void onSignResult(SignResult result) {
            // 签到过程已完成
            if(result != null) {
                int type = result.getType();
                int mode = result.getMode();
                boolean unable = result.isUnable();
                String name = result.getResult();

                // The keys and value types here (Integer, Integer, Boolean, String) must match the
                // casts in bindSignResult, which unboxes them directly.
                Message msg = handler.obtainMessage();
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("type", type);
                resultMap.put("mode", mode);
                resultMap.put("unable", unable);
                resultMap.put("result", name);
                msg.obj = resultMap;
                // 2 is the only message code the handler reacts to.
                msg.what = 2;

                handler.sendMessage(msg); //向handler发送消息

                // Follow-up handling such as permission checks and posting the punch runs only
                // when the view is a support Fragment. It receives the signing value from before
                // the reset below.
                if(view instanceof Fragment){
                    Fragment fragment = (Fragment)view;
                    handleSignResult(signing, fragment.getActivity(), fragment,
                            type, mode, unable, name);

                }
            }
            // Cleared after every result, including a null one, so the next sign call starts from
            // a clean state.
            signing = false;
        }

    };

    /**
     * A Handler built with the no-argument constructor binds to the Looper of the constructing
     * thread, so the presenter must be created on a thread that has one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message paramMessage) {

            if (paramMessage.what == 2) {
                if (listener != null) {
                    // This unchecked cast holds only because what-2 messages are built with a Map
                    // in signResultListener.
                    listener.onSignResult((Map<String, Object>) paramMessage.obj);
                }
            }
            super.handleMessage(paramMessage);
        }
    };


    /**
     * The timer starts right away, so ticks reach the listener with null data until the loads
     * finish.
     */
    public CardPresenter(CardListener listener) {
        this.listener = listener;

        signUtils = new SignUtils(signResultListener);

        startTimer();
    }

    private void startTimer() {
        // interval(0, 1, SECONDS) emits 0, 1, 2, … with the first value at once. Observing on the
        // main thread lets the listener update views; addDisposable registers the subscription
        // with the base presenter.
        addDisposable(Observable.interval(0,1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {

                    @Override
                    public void accept(Object o) throws Exception {
                        onTick((Long) o);
                    }

                    // The tick count is ignored. The listener gets whatever workExpect and
                    // dailyVacate hold at that second, so newly loaded data appears within one
                    // tick.
                    private void onTick(Long aLong) throws Exception {
                        if(listener != null){
                            listener.onTimerTick(workExpect, dailyVacate);
                        }
                    }


                }));
    }

    /**
     * Reports loading, then requests the leave record for the device's current day.
     */
    public void loadDailyVacate(){

        if(listener != null){
            listener.onDailyVacateLoading();
        }

        Map<String, Object> params = new HashMap<>();
        // The date is formatted from the device clock, so a wrong device date asks for the wrong
        // day.
        params.put("date", DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"));

        DataManage.requestBean("/adapp_manager_personal_daily_vacate", true, null, params, new DailyVacate(), new RequestListener<DailyVacate>(){

            @Override
            public void onNext(DailyVacate dailyVacate) {
                super.onNext(dailyVacate);

                // Only caches the record; the next timer tick delivers it to the listener.
                CardPresenter.this.dailyVacate = dailyVacate;
            }

            @Override
            public void onCompleted() {
                super.onCompleted();

                // Runs from onCompleted, whether or not onNext delivered a record.
                if(listener != null){
                    listener.onDailyVacateFinished();
                }
            }
        });
    }

    /**
     * 工作台首页签到面板数据
     */
    public void loadWorkHome() {
        // Captured before the request so error toasts and the offline alert use the same Activity.
        final Activity activity = view.getActivity3();

        HashMap<String, Object> params = new HashMap<>();

        // Both timestamps are read from the "login_cache" preferences under keys that start with
        // the employee id. A missing message time falls back to the current time with seconds.
        String messageTime = PreferenceHelper.readString(AppContext.getInstance(), "login_cache", UserManager.getEmployeeId2() + "ReportNewMessageUpdateTime");
        String date = TextUtils.isEmpty(messageTime) ? DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") : messageTime;
        params.put("message_from_time", date);
        String reportTime = PreferenceHelper.readString(AppContext.getInstance(), "login_cache", UserManager.getEmployeeId2() + "ReportDepartmentUpdateTime");
        // A missing report time is sent as an empty string, not the current time.
        String reportDate = TextUtils.isEmpty(reportTime) ? "" : reportTime;
        params.put("report_from_time", reportDate);

        DataManage.request("/adapp_manager_panel", true, null, params, new RequestCallBack() {

            @Override
            public void onNext(String s) {
                super.onNext(s);
                try {
                    // The parsed panel is cached here, stored on AppContext, and passed to the
                    // listener.
                    workExpect = Parser.parseObject(new WorkHomeExpect(), s);
                    AppContext.getInstance().setWorkHomeExpect(workExpect);

                    if(listener != null){
                        listener.onWorkHomeLoaded(workExpect);
                    }
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                    e.showToast(activity);
                    // Error code -2 shows the offline alert, and once it finishes the panel is
                    // requested again. A repeated -2 shows another alert, so the loop ends only
                    // when the request succeeds or the user stops.
                    if (e.getErrorCode() == -2) {
                        LoginUtils.showOfflineAlert(activity, e.getErrorMsg(), new LoginResultListener() {

                            @Override
                            public void onFinished() {
                                loadWorkHome();
                            }
                        });
                    }
                }
            }

            // Adds nothing to the base error handling.
            @Override
            public void logError(String paramAnonymousString) {
                super.logError(paramAnonymousString);
            }
        });
    }

    /**
     * True while a user-started sign attempt is in flight. sign sets it, the result callback
     * clears it, and handleSignResult only acts when it was set.
     */
    private boolean signing = false;
    /**
     * 签到、签退
     */
    public void sign(boolean showDialog) {
        // showDialog true means a user-started punch; false cancels through SignUtils and notifies
        // onSignCancelled.
        if (showDialog) {
            signing = true;
            // With no panel loaded, every check is skipped and signing stays true, so the punch
            // proceeds.
            if(workExpect != null){
                // A group id of 0 stops the punch and shows the no-rule alert.
                if(workExpect.getGroupId() == 0){
                    signing = false;
                    CheckerUtils.showNoAttendanceRuleAlert(view.getActivity3());
                }else{
                    // The panel stamps are compared in epoch seconds, so milliseconds are divided
                    // down.
                    long now = System.currentTimeMillis()/1000;

                    // The margins come in minutes. With a start margin of 30 and a work start
                    // stamp S, punching opens at S − 1800. With an end margin of 60 and an end
                    // stamp E, it closes after E + 3600.
                    int startMargin = workExpect.getEffcet_start_time() * 60;
                    int endMargin = workExpect.getEffcet_end_time() * 60;

                    long workStartTime = workExpect.getWork_start_stamp();
                    long workEndTime = workExpect.getWork_end_stamp();

                    // If either stamp is not positive, as on a rest day, the window check is
                    // skipped and the punch goes ahead.
                    if(workStartTime > 0 && workEndTime > 0) {
                        if (now < workStartTime - startMargin
                                || now > workEndTime + endMargin ) {
                            signing = false;
                            CheckerUtils.showInvalidPunchAlert(view.getActivity3());
                        } else {
                            boolean unAttend = workExpect.isUnAttend();
                            String card_first = workExpect.getCard_first();

                            // An attending user who already has a first punch and is still before
                            // work start gets an already-signed toast instead of a second punch.
                            if (!unAttend && !TextUtils.isEmpty(card_first) && now < workStartTime) {
                                signing = false;
                                CheckerUtils.showLocationFailureToast(R.mipmap.tick, "已成功签到了！");
                            }
                        }
                    }
                }
            }

            // Only reached when none of the checks above cleared the flag.
            if(signing){
                SignUtils.writeSignLog("sign_click", "");

                if (signUtils != null) {
                    signUtils.startSign(signing, view.getActivity3());
                }
            }
        } else {
            // Cancel path: SignUtils is started with false, and the listener hears
            // onSignCancelled.
            signing = false;
            if (signUtils != null) {
                signUtils.startSign(signing, view.getActivity3());
            }

            if(listener != null){
                listener.onSignCancelled();
            }
        }
    }

    /**
     * The signing parameter shadows the field and holds its value when the result arrived. unable
     * means verification failed, and type names the check: 1 and 3 location, 2 WiFi, 0 rule
     * lookup. Otherwise the punch is posted.
     */
    private void handleSignResult(boolean signing, Activity activity, Fragment fragment,
                                 int type, int mode, boolean unable, String name) {
        if (unable) {
            switch (type) {
                case 1:
                case 3:
                    if(listener != null){
                        listener.onLocationCheckStart();
                    }

                    // The listener is told a location check began, then permissions are requested.
                    // Both permission outcomes end with onSignFlowFinished, even when signing was
                    // false.
                    CheckerUtils.requestLocationPermissions(activity, fragment, new PermissionsRequestListener() {

                        @Override
                        public void onPermissionsGranted() {
                            if(signing){
                                // With GPS and WiFi both on, the out-of-range toast is shown;
                                // otherwise the switch that is off is written to the sign log.
                                if(CheckerUtils.checkGpsEnabled(activity)){
                                    if(CheckerUtils.checkWifiEnabled(activity)){
                                        ToastUtils.show(activity, "不在考勤范围内");
                                    }else{
                                        SignUtils.writeSignLog("sign_failure", "WiFi开关未开启");
                                    }
                                }else{
                                    SignUtils.writeSignLog("sign_failure", "GPS开关未开启");
                                }
                            }

                            if (listener != null) {
                                listener.onSignFlowFinished();
                            }
                        }

                        @Override
                        public void onPermissionsDenied() {
                            if(signing){
                                SignUtils.writeSignLog("sign_failure", "权限未开启");
                            }

                            if (listener != null) {
                                listener.onSignFlowFinished();
                            }
                        }

                    });
                    break;
                case 2:
                    // In the WiFi case, name is passed to isDefaultMacAddress. A false answer
                    // gives the out-of-range toast. A true answer also requires GPS on and
                    // location permission, and ends in the same toast. onSignFlowFinished is
                    // reached here only through the permission callbacks.
                    if(signing){
                        if(CheckerUtils.checkWifiEnabled(activity)){
                            boolean macValid = GetManagerUtil.getInstance().isDefaultMacAddress(name);

                            if (!macValid) {
                                ToastUtils.show(activity, "不在考勤范围内");
                            } else {
                                boolean isGpsOpen = Utils.isGpsEnabled(AppContext.getInstance());
                                if (!isGpsOpen) {
                                    SignUtils.writeSignLog("sign_failure", "GPS定位开关未开");
                                    ToastUtils.show(activity, "请打开GPS定位开关");
                                } else {
                                    CheckerUtils.requestLocationPermissions(activity, fragment, new PermissionsRequestListener() {

                                        @Override
                                        public void onPermissionsGranted() {
                                            ToastUtils.show(activity, "不在考勤范围内");

                                            if (listener != null) {
                                                listener.onSignFlowFinished();
                                            }
                                        }

                                        @Override
                                        public void onPermissionsDenied() {
                                            SignUtils.writeSignLog("sign_failure", "权限未开启");

                                            if (listener != null) {
                                                listener.onSignFlowFinished();
                                            }
                                        }

                                    });
                                }
                            }
                        }else{
                            SignUtils.writeSignLog("sign_failure", "WiFi开关未开启");
                        }
                    }
                    break;
                // Rule lookup failure: only a log entry, carrying the result text.
                case 0:
                    if (signing) {
                        SignUtils.writeSignLog("sign_failure", "打卡规则请求失败：" + name);
                    }
                    break;
            }
        } else {
            // A verified result posts the punch only when the attempt was user-started.
            if(signing){
                addCard(activity, mode, name);
            }
        }
    }

    /**
     * Posts one punch. Code 0 opens the success screen and reloads the panel. Code -2 retries
     * after the offline alert. Other codes show a popup or toast and report the code to the
     * listener.
     */
    private void addCard(final Activity activity, final int signMode, final String name) {
        if(listener != null){
            listener.onAddCardStart();
        }
        HashMap<String, Object> params = new HashMap<>();
        // Mode 1 or 2 sends the matching type; any other mode sends no type field.
        switch (signMode) {
            case 1:
                params.put("type", "1");
                break;
            case 2:
                params.put("type", "2");
                break;
        }

        params.put("name", name);
        params.put("model", Build.MODEL);

        DataManage.request("/adapp_add_card", true, null, params, new RequestCallBack() {

            @Override
            public void onNext(String paramAnonymousString) {
                super.onNext(paramAnonymousString);
                try {
                    CommonHttpPostResponse result = Parser.parseCommonHttpPostResponse(paramAnonymousString);
                    // On success the data object supplies rank ("rangk"), consecutive days and
                    // card time, with optInt giving 0 for missing fields. loadWorkHome then
                    // refreshes the punch times.
                    if(result.getCode() == 0){
                        JSONObject localJSONObject = (JSONObject) result.getData();
                        int rank = localJSONObject.optInt("rangk");
                        int continueDay = localJSONObject.optInt("continue_day");
                        // optInt reads card_time as an int before widening, so it must fit in int
                        // range.
                        long currentTime = localJSONObject.optInt("card_time");
                        SignSuccessActivity.start(activity, rank, continueDay, currentTime);
                        loadWorkHome();
                    }else{
                        // After the offline alert finishes, the same punch is posted again with
                        // the same mode and name.
                        if (result.getCode() == -2) {
                            LoginUtils.showOfflineAlert(activity, result.getMsg(), new LoginResultListener() {

                                @Override
                                public void onFinished() {
                                    addCard(activity, signMode, name);
                                }
                            });
                        } else if(result.getCode() == 4){
                            AlertPopup.showSimple(activity, "无效打卡\n请在规定时间内打卡",
                                    "知道了", null, false);
                        }else{
                            ToastUtils.show(AppContext.getInstance(), result.getMsg());
                        }

                        // Every non-zero code, -2 and 4 included, is reported here.
                        if(listener != null){
                            listener.onAddCardResult(result.getCode());
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();

                    if(listener != null){
                        listener.onAddCardError();
                    }
                }
                // Every response that reaches onNext is logged under sign_success with its raw
                // text, whatever its code or parse outcome.
                SignUtils.writeSignLog("sign_success", "打卡请求成功：" + paramAnonymousString);
            }

            @Override
            public void logError(String paramAnonymousString) {
                super.logError(paramAnonymousString);
                SignUtils.writeSignLog("sign_failure", paramAnonymousString);

                if(listener != null){
                    listener.onAddCardError();
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();

                if(listener != null){
                    listener.onAddCardFinished();
                }
            }
        });
    }

    ////////////// field work ///////////

    static boolean signEnabled = false;

    /**
     * The static flag is reset, then set to true only when the response has code 0 and data 1. The
     * screen opens from onCompleted with whatever value the flag holds then, so a failed or
     * malformed response opens it with signing off. Overlapping calls share the same flag.
     */
    public static void openFieldWork(Activity activity){
        signEnabled = false;
        UserManager.fetchLeaderStatus(new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                try {
                    JSONObject object = new JSONObject(s);
                    int code = object.getInt("code");
                    int signStatus = object.optInt("data");
                    if(code == 0 && signStatus == 1){
                        signEnabled = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Opened on completion, not in onNext, so the screen still opens when parsing
                // fails.
                FieldWorkViewPageFragment.start(activity, 0, signEnabled);
            }
        });
    }

    /**
     * Renders the panel from the given snapshots. The three clock views may be null. All other
     * views are used without checks, and only when workExpect is not null; with a null workExpect
     * only the clock is updated.
     */
    public static void bindCardViews(boolean darkMode, TextView tvCurrentTime, TextView tvWeek, TextView tvDay,
                                     WorkHomeExpect workExpect, DailyVacate dailyVacate,
                                     TextView tvWorkStartTime, TextView tvWorkEndTime,
                                     TextView tvCardFirstName, TextView tvCardFirst, TextView tvCardFirstSuggest,
                                     TextView tvCardEnd, TextView tvCardEndSuggest){

        long currentTime = System.currentTimeMillis();

        if(tvCurrentTime != null){
            tvCurrentTime.setText(DateUtils.formatTime(currentTime, "HH:mm:ss"));
        }

        if(tvWeek != null){
            tvWeek.setText(DateUtils.formatTime(currentTime, "EEE"));
        }

        if(tvDay != null){
            // Dark mode uses a numeric month/day form; light mode uses the Chinese month and day
            // suffixes.
            tvDay.setText(DateUtils.formatTime(currentTime, darkMode ? "MM/dd" : "MM月dd日"));
        }

        Resources resources = AppContext.getInstance().getResources();
        // Defaults for the no-group branch: time labels with placeholder text and neutral color.
        String workEnd = "";
        String cardTime = "上班";
        String cardTime2 = "下班";
        int colorTime = resources.getColor(R.color.color_8);
        int colorTime2 = resources.getColor(R.color.color_8);

        if(workExpect != null) {

            // Epoch seconds, to match the stamps as in sign.
            long now = System.currentTimeMillis() / 1000;

            int endMargin = workExpect.getEffcet_end_time() * 60;

            long workStartTime = workExpect.getWork_start_stamp();
            long workEndTime = workExpect.getWork_end_stamp();

            String workStart = workExpect.getWork_start();
            String workOff = workExpect.getWork_end();

            String cardFirst = workExpect.getCard_first();
            String cardEnd = workExpect.getCard_last();

            String cardFirstStatus = workExpect.getCard_first_status();
            String cardSuggest2 = workExpect.getCard_last_status();

            boolean noNeedOut = workExpect.isNoNeedOut();
            boolean unAttend = workExpect.isUnAttend();

            // 是否归属考勤组：0不存在；>0存在
            int groupId = workExpect.getGroupId();

            // emptyFirst and emptyEnd drive most choices below: no sign-in punch and no sign-out
            // punch.
            boolean emptyFirst = TextUtils.isEmpty(cardFirst);
            boolean emptyEnd = TextUtils.isEmpty(cardEnd);

            String openSign;
            float cardFirstSize;
            String cardSuggest;
            float openSignSize;
            int endVisible;
            float cardEndSize;

            // Action button sizes: 30.72 for a plain sign-in or sign-out, 21.12 for the other
            // labels.
            if (groupId > 0) {//需要打卡
                openSignSize = 21.12f;
                // Rest-day branch: either stamp not positive. The button offers sign-in with no
                // first punch, update sign-out with both punches, and sign-out with only the
                // first.
                if(workStartTime <= 0 || workEndTime <= 0){//休息
                    if (emptyFirst) {
                        openSign = "签到";
                        openSignSize = 30.72f;
                    } else if(!emptyEnd){
                        openSign = "更新签退";
                    } else {
                        openSign = "签退";
                        openSignSize = 30.72f;
                    }

                    // Each punch row shows its time with a label, or a rest label when empty. A
                    // punched row is enlarged in main color in light mode and stays small in dark
                    // mode.
                    cardTime = emptyFirst ? "休息" : (cardFirst + "  签到");
                    if (emptyFirst) {
                        colorTime = resources.getColor(R.color.color_8);
                        cardFirstSize = 14.4f;
                    } else {
                        colorTime = resources.getColor(R.color.color_6);
                        if(!darkMode){
                            colorTime = resources.getColor(R.color.main_color);
                            cardFirstSize = 30.72f;
                        } else {
                            cardFirstSize = 14.4f;
                        }
                    }

                    cardTime2 = emptyEnd ? "休息" : (cardEnd + "  签退");
                    if (emptyEnd) {
                        colorTime2 = resources.getColor(R.color.color_8);
                        cardEndSize = 14.4f;
                    } else {
                        colorTime2 = resources.getColor(R.color.color_6);
                        if(!darkMode){
                            colorTime2 = resources.getColor(R.color.main_color);
                            cardEndSize = 30.72f;
                        } else {
                            cardEndSize = 14.4f;
                        }
                    }

                    // Scheduled times and suggestions are cleared and both schedule views are
                    // hidden on rest days.
                    workStart = "";
                    cardSuggest = "";
                    cardSuggest2 = "";
                    endVisible = View.GONE;
                }else {
                    // An unattended day uses the rest-day button rule and ignores the clock.
                    if (unAttend) {//未出勤
                        if (emptyFirst) {
                            openSign = "签到";
                            openSignSize = 30.72f;
                        } else if(!emptyEnd){
                            openSign = "更新签退";
                        } else {
                            openSign = "签退";
                            openSignSize = 30.72f;
                        }
                    } else if (now < workEndTime) {// 上班未结束时
                        if (now < workStartTime) {
                            openSign = "签到";
                            openSignSize = 30.72f;
                        } else if (emptyFirst) {
                            openSign = "迟到签到";
                        } else if(!emptyEnd){
                            openSign = "更新签退";
                        } else {
                            openSign = "签退";
                            openSignSize = 30.72f;
                        }
                    } else if(!emptyEnd){
                        openSign = "更新签退";
                    } else {
                        openSign = "签退";
                        openSignSize = 30.72f;
                    }

                    colorTime = resources.getColor(R.color.color_6);
                    colorTime2 = resources.getColor(R.color.color_6);

                    // Leave that starts on or before the work start stamp takes over the first
                    // row. Its title becomes the suggestion, and when the title is part of the
                    // fixed makeup label the scheduled start is shown instead of the punch time.
                    if(dailyVacate != null && dailyVacate.getStart() > 0 && dailyVacate.getStart() <= workStartTime){
                        cardTime = "补签".contains(dailyVacate.getStart_title()) ? workStart : cardFirst;
                        cardSuggest = dailyVacate.getStart_title();
                    } else {
                        cardSuggest = unAttend ? "" : cardFirstStatus;
                        if(darkMode && !TextUtils.isEmpty(cardSuggest)){
                            colorTime = resources.getColor(R.color.color_15);
                        }
                        cardTime = cardFirst;
                    }

                    // Same rule for the end row: leave ending on or after the work end stamp
                    // supplies the title, and the makeup label shows the scheduled end.
                    if(dailyVacate != null && dailyVacate.getEnd() > 0 && dailyVacate.getEnd() >= workEndTime){
                        cardTime2 = "补签".contains(dailyVacate.getEnd_title()) ? workOff : cardEnd;
                        cardSuggest2 = dailyVacate.getEnd_title();
                    }else{
                        if(unAttend){
                            cardSuggest2 = "";
                        }
                        // Both branches show the end punch; dark mode also recolors it when a
                        // suggestion exists.
                        if(darkMode && !TextUtils.isEmpty(cardSuggest2)){
                            colorTime2 = resources.getColor(R.color.color_15);
                            cardTime2 = cardEnd;
                        }else{
                            cardTime2 = cardEnd;
                        }
                    }

                    // With no first punch and no suggestion, an attending user past work end sees
                    // the missing-card label; otherwise the placeholder shows. This check has no
                    // margin, while the end row waits for E + margin: with a 30-minute margin, the
                    // end row flags missing only after E + 1800.
                    if (emptyFirst) {
                        if(TextUtils.isEmpty(cardSuggest)){
                            if (!unAttend && now > workEndTime) {
                                cardTime = "缺卡";
                                colorTime = darkMode ? resources.getColor(R.color.color_15) : resources.getColor(R.color.color_8);
                            }else{
                                cardTime = "上班";
                                colorTime = resources.getColor(R.color.color_8);
                            }
                        }
                        cardFirstSize = 14.4f;
                    } else {
                        // With a first punch and no suggestion, dark mode appends the success text
                        // to the time, and light mode uses it as the suggestion.
                        if(TextUtils.isEmpty(cardSuggest)){
                            if(darkMode){
                                cardTime = cardFirst + "  签到成功";
                            }else{
                                cardSuggest = "签到成功";
                            }
                        }
                        if(!darkMode){
                            colorTime = resources.getColor(R.color.main_color);
                            cardFirstSize = 30.72f;
                        } else {
                            cardFirstSize = 14.4f;
                        }
                    }

                    if (emptyEnd) {
                        if(TextUtils.isEmpty(cardSuggest2)){
                            // noNeedOut and unattended days never show the end row as missing.
                            if (!unAttend && !noNeedOut && now > workEndTime + endMargin) {
                                cardTime2 = "缺卡";
                                colorTime2 = resources.getColor(darkMode ? R.color.color_15 : R.color.color_8);
                            }else{
                                cardTime2 = "下班";
                                colorTime2 = resources.getColor(R.color.color_8);
                            }
                        }
                        // Both end-row branches show the scheduled end and make both schedule
                        // views visible.
                        workEnd = workOff;
                        endVisible = View.VISIBLE;
                        cardEndSize = 14.4f;
                    } else {
                        if(TextUtils.isEmpty(cardSuggest2)){
                            if(darkMode){
                                cardTime2 = cardEnd + "  签退成功";
                            }else{
                                cardSuggest2 = "签退成功";
                            }
                        }

                        if(!darkMode){
                            colorTime2 = resources.getColor(R.color.main_color);
                            cardEndSize = 30.72f;
                        } else {
                            cardEndSize = 14.4f;
                        }
                        workEnd = workOff;
                        endVisible = View.VISIBLE;
                    }
                }
            }else{//不需要打卡
                // No attendance group: plain sign-in button, small empty rows, schedule views
                // hidden.
                workStart = "";
                cardSuggest = "";
                cardSuggest2 = "";
                openSign = "签到";
                openSignSize = 30.72f;
                endVisible = View.GONE;
                cardFirstSize = 14.4f;
                cardEndSize = 14.4f;
            }

            // Every branch above assigns each of these locals, so all target views are updated on
            // every call with data.
            tvCardFirstName.setText(openSign);
            tvCardFirstName.setTextSize(openSignSize);
            tvWorkStartTime.setVisibility(endVisible);
            tvWorkStartTime.setText(workStart);
            tvWorkEndTime.setVisibility(endVisible);
            tvWorkEndTime.setText(workEnd);
            tvCardFirst.setText(cardTime);
            tvCardFirst.setTextColor(colorTime);
            tvCardFirst.setTextSize(cardFirstSize);
            tvCardEnd.setText(cardTime2);
            tvCardEnd.setTextColor(colorTime2);
            tvCardEnd.setTextSize(cardEndSize);
            tvCardFirstSuggest.setText(cardSuggest);
            tvCardEndSuggest.setText(cardSuggest2);
        }
    }

    /**
     * Reads a map built by signResultListener. A missing key fails on unboxing, so callers must
     * pass that map unchanged.
     */
    public static void bindSignResult(boolean darkMode, Map<String, Object> resultMap,
                                      TextView signResult, TextView signTips, ImageView ivWifi, ImageView ivLocationCheck,
                                      ImageView ivSignAlert, TextView signText, TextView openLocationAuth){

        boolean unable = (boolean) resultMap.get("unable");
        int type = (int) resultMap.get("type");
        int mode = (int) resultMap.get("mode");
        String result = (String) resultMap.get("result");

        // All three icons are hidden first, so at most one shows after the branches below.
        ivWifi.setVisibility(View.GONE);
        ivLocationCheck.setVisibility(View.GONE);
        ivSignAlert.setVisibility(View.GONE);

        signText.setTextColor(darkMode ? Color.parseColor("#FFFFFF") : Color.parseColor("#999999"));
        openLocationAuth.setTextColor(darkMode ? Color.parseColor("#FFFFFF") : Color.parseColor("#0A8CE6"));

        // A failed check shows the alert icon and a link whose text depends on type. Type 0 blanks
        // both texts but leaves them visible.
        if (unable) {
            signResult.setTextColor(darkMode ? Color.parseColor("#7BC7FC") : Color.parseColor("#FFFFFF"));
            signTips.setTextColor(darkMode ? Color.parseColor("#7BC7FC") : Color.parseColor("#FFFFFF"));

            ivSignAlert.setVisibility(View.VISIBLE);
            openLocationAuth.setVisibility(View.VISIBLE);

            switch (type) {
                case 1:
                case 3:
                    // For location checks, available location means out of range with a link to
                    // the range; otherwise the weak-signal text with a retry link.
                    if (Utils.isLocationAvailable(AppContext.getInstance())) {
                        signText.setText("当前不在考勤范围内，");//不在范围内
                        openLocationAuth.setText("查看考勤范围");
                    } else {
                        signText.setText("当前定位信号弱，");//GPS信号弱
                        openLocationAuth.setText("去重新定位");
                    }
                    break;
                case 2:
                    signText.setText("当前不在考勤范围内，");//不在范围内
                    openLocationAuth.setText("查看考勤WiFi");
                    break;
                case 0:
                    signText.setText("");
                    openLocationAuth.setText("");
                    break;
            }
        } else {
            // A successful check shows the matched result name, hides the link, and shows the GPS
            // icon for mode 1 or the WiFi icon for mode 2. Other modes show no icon.
            signResult.setTextColor(darkMode ? Color.parseColor("#0A8CE6") : Color.parseColor("#FFFFFF"));
            signTips.setTextColor(darkMode ? Color.parseColor("#0A8CE6") : Color.parseColor("#FFFFFF"));

            signText.setText("已进入考勤范围：" + result);
            openLocationAuth.setVisibility(View.GONE);

            switch (mode) {
                case 1:
                    ivLocationCheck.setVisibility(View.VISIBLE);//GPS验证通过
                    break;
                case 2:
                    ivWifi.setVisibility(View.VISIBLE);//wifi验证通过
                    break;
            }
        }
    }

}
