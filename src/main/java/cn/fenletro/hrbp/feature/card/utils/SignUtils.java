/*
 * Runs one check-in attempt and reports it through SignResultListener. startSign fetches the card
 * rules through requestSignInfo. When isSignDataAvailable accepts the rules, prepareSign stores
 * the sign type and first step and gives the rules to both checkers. onParserFinish then calls
 * dispatchSign, which starts the location or WiFi check; the checker calls handleResult, which
 * either moves the combined type on to the WiFi step or reports the result. The static helpers
 * requestSignInfo and isSignDataAvailable are shared with CheckerUtils, and writeSignLog appends
 * lines to a log file in the cache directory.
 */
package cn.fenletro.hrbp.feature.card.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.bean.LocationInfo;
import cn.fenletro.hrbp.bean.ParserListener;
import cn.fenletro.hrbp.bean.SignInfo;
import cn.fenletro.hrbp.bean.SignResult;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.wifi.GetManagerUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤工具类
 */
public class SignUtils {
    /**
     * 流程分发: 无需打卡、位置打卡、Wifi打卡、混合打卡
     */
    public static final int TYPE_NONE = 0;
    /**
     * Values of SignInfo.getSignType() from the server; TYPE_LOCATION_AND_WIFI runs the location
     * step first and then the WiFi step.
     */
    public static final int TYPE_LOCATION = 1;
    public static final int TYPE_WIFI = 2;
    public static final int TYPE_LOCATION_AND_WIFI = 3;

    private int signType; //签到类型
    /**
     * 1 is the location step and 2 the WiFi step; prepareSign sets it, and handleResult moves it
     * from 1 to 2 for the combined type.
     */
    private int currentStep; //签到步骤

    private Context context;
    private LocationChecker locationChecker; // 定位签到
    private WifiChecker wifiChecker; // WIFI签到
    /**
     * The raw server text on success, or the failure cause; it is carried in the TYPE_NONE result
     * from dispatchSign.
     */
    private String lastResponse; //上次响应
    /**
     * Set true only by prepareSign; while it is false, dispatchSign reports TYPE_NONE.
     */
    private boolean inProgress = false; //签到信息已就绪
    private SignResultListener resultListener; // 签到结果回调

    /**
     * Each instance builds its own WifiChecker and LocationChecker; the LocationChecker
     * constructor registers its listener on the shared location service.
     */
    public SignUtils(SignResultListener listener) {
        this.context = AppContext.getInstance();
        this.wifiChecker = new WifiChecker(context);
        this.locationChecker = new LocationChecker();
        this.resultListener = listener;
    }

    /**
     * 请求签到信息：包括定位或WIFI信息
     */
    public static void requestSignInfo(final ParserListener<SignInfo> listener){
        // Requests /adapp_get_cardinfo with null maps; only a JSON reply whose code is 0 is parsed
        // and reported as success.
        DataManage.request("/adapp_get_cardinfo",true,(Map) null,(Map) null,new RequestCallBack(){
           @Override
            public void onNext(String t) {
               super.onNext(t);
                try{
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("code");
                    // Any other code calls neither onParserSuccess nor onParserFail, so the
                    // listener gets only the finish call from onCompleted.
                    if (code == 0){
                        JSONObject data = jsonObject.getJSONObject("data");
                        SignInfo info = new SignInfo();
                        info.setDataFromJson(data);
                        // The parsed rules are cached in AppContext before the listener runs, so
                        // the listener can also read them from there.
                        AppContext.getInstance().setSignInfo(info);

                        if (listener != null){
                            listener.onParserSuccess(t,info);
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    if (listener != null ){
                        // Malformed JSON is reported with the raw response text, not with the
                        // exception message.
                        listener.onParserFail(t);
                    }
                }
            }

            @Override
            public void logError(String cause) {
                super.logError(cause);
                if(listener != null){
                    listener.onParserFail(cause);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (listener != null ){
                    listener.onParserFinish();
                }
            }
        });
    }

    /**
     * 检测企业设置的考勤规则是否可用
     */
    public static boolean isSignDataAvailable(boolean isShowError, Activity activity, int signType, List<LocationInfo> locationInfos, Map<String, String> wifiMap) {
        // Example: type 3 with an empty WiFi map but one location returns true. Type 1 with no
        // locations, TYPE_NONE, and any unknown type fall through to false.
        if (signType == TYPE_WIFI) {
            if (!wifiMap.isEmpty()) {
                return true;
            }
        } else if (signType == TYPE_LOCATION) {
            if (!locationInfos.isEmpty()) {
                return true;
            }
        } else if (signType == TYPE_LOCATION_AND_WIFI) {
            if (!wifiMap.isEmpty() || !locationInfos.isEmpty()) {
                return true;
            }
        }

        // The alert is optional, so callers that run silently can pass false.
        if (isShowError) {
            CheckerUtils.showNoAttendanceRuleAlert(activity);
        }

        return false;
    }

    /**
     * 开启签到定位
     */
    public void startSign(final boolean showError, final Activity activity) {
        // Reset first, so a fetch that fails or brings no usable rules ends in dispatchSign's
        // TYPE_NONE branch instead of reusing an earlier run's type.
        inProgress = false;
        signType = TYPE_NONE;

        requestSignInfo(new ParserListener<SignInfo>() {
            @Override
            public void onParserSuccess(String info, SignInfo signInfo) {
                handleSignInfo(info, signInfo);
            }

            public void handleSignInfo(String info, SignInfo signInfo) {
                super.onParserSuccess(info, signInfo);

                if (SignUtils.isSignDataAvailable(showError, activity,
                        signInfo.getSignType(), signInfo.getLocationList(), signInfo.getWifiMap())) {
                    // Only usable rules configure the checkers; otherwise inProgress stays false.
                    prepareSign(signInfo.getSignType(), signInfo.getLocationList(), signInfo.getWifiMap());
                }
                // Recorded whether or not the rules were usable.
                lastResponse = info;
            }

            @Override
            public void onParserFail(String cause) {
                super.onParserFail(cause);
                lastResponse = cause;
            }

            @Override
            public void onParserFinish() {
                super.onParserFinish();
                // Dispatch waits for the finish callback, so it runs after the success or failure
                // handler has already set the state.
                dispatchSign();
            }
        });
    }

    /**
     * 设定签到类型和开始的步骤
     */
    public void prepareSign(int signType, List<LocationInfo> locationInfos, Map<String, String> wifiMap) {
        this.signType = signType;
        // Types other than 1, 2 and 3 would leave currentStep unchanged, but isSignDataAvailable
        // lets only 1 to 3 through.
        switch (this.signType) {
            case SignUtils.TYPE_LOCATION:
            case SignUtils.TYPE_LOCATION_AND_WIFI: // 先定位，定位之后再判WIFI
                currentStep = 1;
                break;
            case SignUtils.TYPE_WIFI:
                currentStep = 2;
                break;
        }

        // Both checkers get the rules even when only one will run, so the WiFi step of the
        // combined type already has its map.
        if (locationChecker != null) {
            locationChecker.setCheckParams(this, locationInfos);
        }

        if (wifiChecker != null) {
            wifiChecker.setCheckParams(this, wifiMap);
        }
        inProgress = true;
    }

    /**
     * 调用对应的签到方式
     */
    private void dispatchSign() {
        // Covers a failed fetch, unusable rules and a server-side TYPE_NONE; the result is
        // reported as a success with step 0.
        if (!inProgress || signType == TYPE_NONE) { // 不需要打卡
            if (resultListener != null) {
                resultListener.onSignResult(new SignResult(TYPE_NONE, 0, true, lastResponse));
            }
            return;
        }

        switch (currentStep) {
            case 1:
            case 3:
                startLocationSign();
                break;
            case 2:
                startWifiSign();
                break;
            default:
                break;
        }
    }

    /**
     * 开启定位签到
     */
    private void startLocationSign() {
        if (locationChecker != null) {
            locationChecker.requestLocation();
        }
    }

    /**
     * 开启WIFI签到
     */
    private void startWifiSign() {
        if (wifiChecker != null) {
            wifiChecker.checkWifi();
        }
    }

    /**
     * 处理定位或WiFi检测结果
     */
    public void handleResult(String info) {
        boolean success = true;
        if (!TextUtils.isEmpty(info) && !GetManagerUtil.getInstance().isDefaultMacAddress(info)) {
            success = false;
        }
        // 混合签到，定位步骤之后还要进行WiFi签到
        if (signType == TYPE_LOCATION_AND_WIFI && currentStep == 1 && success) {
            currentStep = 2;
            startWifiSign(); // 还需要WiFi签到
        } else if (resultListener != null) {
            // 否则直接通知签到结果
            resultListener.onSignResult(new SignResult(signType, currentStep, success, info));
        }
    }


    public static final String EVENT_SIGN_CLICK = "sign_click";
    public static final String EVENT_SIGN_SUCCESS = "sign_success";
    public static final String EVENT_SIGN_FAILURE = "sign_failure";

    // 记打卡的日志到本地文件中
    public static void writeSignLog(String event, String message) {
        // Each line is the time in the pattern yyyy-MM-dd_HH-mm-ss-SSS, four spaces and the event;
        // success and failure events add four more spaces and the message, while click and unknown
        // events log no message.
        StringBuffer logMessage = new StringBuffer();
        String nowDate = DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd_HH-mm-ss-SSS");
        logMessage.append(nowDate + "    " + event);

        switch (event) {
            case EVENT_SIGN_SUCCESS:
            case EVENT_SIGN_FAILURE:
                logMessage.append("    " + message);
                break;
            case EVENT_SIGN_CLICK:
            default:
                break;
        }

        logMessage.append("\n");

        BufferedWriter out = null;
        try {
            // The true flag opens the file for appending, so lines from earlier runs are kept; the
            // writer is closed in finally even when the write throws.
            out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(getLogFilePath(),
                            true)));
            out.write(logMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getLogFilePath() {
        // getExternalCacheDir returns null when external storage is unavailable, so the download
        // cache directory is the fallback.
        String logFilePath = Environment.getDownloadCacheDirectory().getAbsolutePath();
        File externalDir = AppContext.getInstance().getExternalCacheDir();
        if (externalDir != null) {
            logFilePath = externalDir.getAbsolutePath();
        }
        logFilePath = logFilePath + File.separator + "sign-logger.log";
        return logFilePath;
    }

    /**
     * 结果监听
     */
    public interface SignResultListener {
        /**
         * Receives the SignResult built by dispatchSign or handleResult.
         */
        void onSignResult(SignResult signResult);
    }


}
