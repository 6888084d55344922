/*
 * Shows a web page in a fragment built on ApprovalDetailFragment, sends it request parameters from
 * the launching intent, and trades named messages with it through webView.a. readIntentExtras
 * builds params, and initView, reloadPage, setTitle and handleBackPressed all read it. When
 * webview_type is 17, getActivity3 turns the page into a report editor: it adds submit and modify
 * actions to the title, a speech-input panel that sits alongside the soft keyboard, and a back
 * flow that may ask before discarding edits. Reports reach the server through submitReport, and
 * emitEvent announces outcomes to React Native listeners. isSpeeching and the SpeechUtil listener
 * are shared by the panel, keyboard and back handlers.
 */
package cn.fenletro.hrbp.feature.home;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.approval.ApprovalDetailFragment;
import cn.fenletro.hrbp.feature.card.utils.CheckerUtils;
import cn.fenletro.hrbp.feature.driver.DateRangeSelectDialog;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.utils.ParamsUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.utils.permissions.PermissionUtil;
import cn.fenletro.hrbp.utils.speech.SpeechUtil;
import cn.fenletro.hrbp.widget.RhythmView;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;
import cn.fenletro.hrbp.widget.dialog.ReportReplayDialog;
import cn.fenletro.hrbp.widget.kpswitch.util.KPSwitchConflictUtil;
import cn.fenletro.hrbp.widget.kpswitch.util.KeyBoardSharedPreferences;
import cn.fenletro.hrbp.widget.kpswitch.util.KeyboardUtil;
import cn.fenletro.hrbp.widget.kpswitch.widget.KPSwitchFSPanelLinearLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;

public class WebViewFragment extends ApprovalDetailFragment {

    protected LinearLayout sendMsgLayout;
    protected TextView speechTextView;
    protected RhythmView rhythmView;
    /**
     * True while recording runs. onGranted and onBeginOfSpeech2 set it; onEndOfSpeech2, onError2
     * and confirmUrge clear it. It decides whether back and the left icon stop speech instead of
     * leaving, and whether showSpeechView is ignored.
     */
    protected boolean isSpeeching;
    /**
     * Last state reported by the KeyboardUtil listener. Together with isSpeeching it decides when
     * the panel is hidden.
     */
    protected boolean keyboardShowing;
    protected KPSwitchFSPanelLinearLayout panelRoot;
    /**
     * Token from the latest showSpeechView payload, sent back with each recognised text in
     * getSpeechValue.
     */
    private String token2;
    /**
     * Height from the showSpeechView payload multiplied by webView.getScale(), so it is in the
     * same units as screenHeight.
     */
    private int inputHeight;
    /**
     * Stays 0 until getActivity3 reads the stored value, with def_panel_height as the fallback.
     */
    private int keyboardHeight = 0;
    private boolean speechEnabled;
    private int screenHeight;
    private int toolbarHeight;
    protected LinearLayout panelLayout;

    private ReportReplayDialog reportReplayDialog;
    /**
     * Callback from the most recent inputText request. The dialog's submit listener is created
     * only once, so it reads this field to reply to the newest request rather than the first.
     */
    private CallBackFunction pendingCallback = null;
    protected String requestData;
    /**
     * request_data parsed into a map, plus the current token. It is never null after
     * readIntentExtras.
     */
    protected HashMap<String, Object> params;
    /**
     * Set in getActivity3 depending on whether report_id is empty, and shown by
     * handleBackPressed's discard sheet.
     */
    private String discardHintText;
    private String discardButtonText;
    private DateRangeSelectDialog dateRangeDialog;

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        url = getActivityIntent().getStringExtra("url");
        requestData = getActivityIntent().getStringExtra("request_data");
        HashMap<String, Object> defaultMap = new HashMap<>();
        // The null check after this call keeps params non-null, so later containsKey and get calls
        // need no guard.
        params = ParamsUtils.parseJsonMap(requestData, defaultMap);
        if (params == null) {
            params = new HashMap<>();
        }
        //填充 Token
        params.put("token", UserManager.getToken());
        fromMessage = true;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The handler under selectDateRange passes the page's string and its callback to
        // showDateRangeDialog, so the chosen range is returned to the page.
        webView.a("selectDateRange", new BridgeHandler() {
            @Override
            public void a(String s, CallBackFunction callBackFunction) {
                String text = emptyIfNull(s);
                showDateRangeDialog(text, callBackFunction);
            }
        });

        applyNavigationTitle(ParamsUtils.mapToJsonObject(params, new JSONObject()));

        // Must run after super.initView, because it uses webView, findView and the title builder.
        getActivity3();
    }

    @Override
    protected void reloadPage() {
        // Without a network only error type 1 is set, and nothing is sent to the page.
        if (CheckerUtils.isNetworkAvailable()) {
            // The full params map, including the token, goes to the page under init before the url
            // loads.
            String requestParams = ParamsUtils.mapToJsonObject(params, new JSONObject()).toString();
            webView.a("init", requestParams, new CallBackFunction() {
                @Override
                public void a(String s) {

                }
            });

            // With an empty url, neither loadUrl nor setErrorType(2) runs.
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
                errorLayout.setErrorType(2);
            }
        } else {
            errorLayout.setErrorType(1);
        }
    }

    @Override
    protected void setTitle(String title) {
        int typeCode = StringUtils.a(params.get("webview_type"));
        // For type 17, titles from the page are ignored, which keeps the native_title set in
        // getActivity3.
        if (typeCode != 17){
            getTitleBuilder().setTitle(title);
        }
    }

    protected void getActivity3(){
        // All setup depends on webview_type being present. The inputText handler at the end is
        // registered for any type; everything else requires type 17.
        if (params.containsKey("webview_type")) {
            int typeCode = StringUtils.a(params.get("webview_type"));
            if (typeCode == 17){
                if (params.containsKey("native_title")) {
                    JSONObject titleObject = new JSONObject();
                    String title = (String) params.get("native_title");
                    try {
                        titleObject.put("title", title);
                        titleObject.put("isShowNextPre", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getTitleBuilder().setTitle(title);
                    applyNavigationTitle(titleObject);
                }
                // An empty report_id means a new report: the right text is the submit label, and
                // the create-discard texts stay in place.
                String report_id = "";
                if (params.containsKey("report_id")) {
                    report_id = (String) params.get("report_id");
                }
                discardHintText = "返回后，您新建的汇报将不会被保存";
                discardButtonText = "放弃新建";
                String report_employId = null;
                if (params.containsKey("report_employId")){
                    report_employId = (String) params.get("report_employId");
                }
                // Final copy so the click listener can use report_id.
                final String savedReportId = report_id;
                if (TextUtils.isEmpty(report_id)) {
                    getTitleBuilder().setRightText("提交");
                }else{
                    discardHintText = "返回后，您对汇报所做的修改将不会被保存";
                    discardButtonText = "放弃修改";
                    getTitleBuilder().setRightText("修改");
                    // The right action is hidden only when report_employId is non-empty and
                    // differs from the current employee id as text. A missing owner keeps the
                    // action visible.
                    if(!(UserManager.getEmployeeId2() + "").equals(report_employId)) {
                        if (!TextUtils.isEmpty(report_employId)) {
                            getTitleBuilder().getRightText().setVisibility(View.GONE);
                        }
                    }
                }
                // A new report sends submit, then passes the page's reply to submitReport(s,
                // false). An existing report takes two taps: while the text reads 修改, it sends
                // update and the callback switches the text to 提交; the next tap sends
                // update_submit and calls submitReport(s, true).
                getTitleBuilder().setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(savedReportId)) {
                            webView.a("submit", new JSONObject().toString(), new CallBackFunction() {
                                @Override
                                public void a(String s) {
                                    submitReport(s, false);

                                }
                            });
                        } else {
                            if("修改".equals(getTitleBuilder().getRightText().getText().toString())) {
                                webView.a("update", new JSONObject().toString(), new CallBackFunction() {
                                    @Override
                                    public void a(String s) {
                                        getTitleBuilder().setRightText("提交");
                                    }
                                });
                            }else {
                                webView.a("update_submit", new JSONObject().toString(), new CallBackFunction() {
                                    @Override
                                    public void a(String s) {
                                        submitReport(s, true);
                                    }
                                });
                            }
                        }
                    }
                });
                // While recording, the back icon only stops speech; otherwise it runs the same
                // flow as the system back key.
                getTitleBuilder().getLeftIcon().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSpeeching){
                            confirmUrge();
                        }else{
                            handleBackPressed();
                        }
                    }
                });
                // These views are looked up only on the type 17 path. The speech callbacks and
                // confirmUrge depend on them.
                sendMsgLayout = (LinearLayout) findView(R.id.sendMsgLayout);
                panelLayout = (LinearLayout) findView(R.id.ll_panel);
                speechTextView = (TextView) findView(R.id.log_tv_speech);
                panelRoot = (KPSwitchFSPanelLinearLayout) findView(R.id.panel_root);
                rhythmView = (RhythmView) findView(R.id.rhythmView);
                speechTextView.setText("按一下说话，极速输入");

                // Uses the stored keyboard height if one exists, otherwise def_panel_height.
                keyboardHeight = KeyBoardSharedPreferences.getKeyboardHeight(activity,activity.getResources().getDimensionPixelSize(R.dimen.def_panel_height));
                screenHeight = DensityUtils.c(activity);
                toolbarHeight = DensityUtils.a(activity,62.0F);
                // Tapping the panel brings back the keyboard and stops any recording.
                panelRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KPSwitchConflictUtil.showKeyboard(panelRoot,webView);
                        confirmUrge();
                    }
                });

                webView.a("showSpeechView", new BridgeHandler() {
                    @Override
                    public void a(String s, CallBackFunction callBackFunction) {
                        // Requests are ignored while recording, so token2 and the heights stay
                        // fixed for the session in progress.
                        if (isSpeeching){
                            return;
                        }
                        try {
                            // If the payload fails to parse, speechEnabled keeps its previous
                            // value and the keyboard branch below still runs.
                            token2 = new JSONObject(s).optString("token");
                            speechEnabled = new JSONObject(s).optBoolean("speech");
                            inputHeight = (int)(webView.getScale() * new JSONObject(s).optInt("height"));
                            //计算剩余高度
                            int height = screenHeight - inputHeight - toolbarHeight - keyboardHeight;
                            Logger.a("mWebView").a("height ==> " + height + "   inputHeight ==> " + inputHeight + "   缩放比例 ==> " + webView.getScale() + "   KeyboardHeight ==> " + keyboardHeight + "    ===  showSpeechView  ====  mIsSpeeching == " + isSpeeching + "    mKeyboardShowing ==" + keyboardShowing);
                            if (height < 200) {
                                // Continuing the example, 34 < 200 sends (34 + 80) / 3 = "38.0".
                                // Math.abs means a negative height of -150 would send (150 + 80) /
                                // scale.
                                webView.a("heightChange", ((Math.abs(height) + 80) / webView.getScale()) + "", new CallBackFunction() {
                                    @Override
                                    public void a(String s) {}
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // With speech on, the panel-aware keyboard opens and the speech panel is
                        // made visible; otherwise only the plain keyboard opens.
                        if (speechEnabled) {
                            KPSwitchConflictUtil.showKeyboard(panelRoot,webView);
                            panelLayout.setVisibility(View.VISIBLE);
                        }else{
                            KeyboardUtil.showKeyboard(webView);
                        }
                    }
                });
                // Translucent status bar on API 19 and above.
                if (Build.VERSION.SDK_INT >= 19) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                KeyboardUtil.attach(activity, panelRoot, new KeyboardUtil.OnKeyboardShowingListener() {
                    @Override
                    public void onKeyboardShowing(boolean isShowing) {
                        Logger.a("mWebView").a("Keyboard == " + isShowing + "      mIsSpeeching == " + isSpeeching);
                        keyboardShowing = isShowing;
                        // When the keyboard closes and no recording is running, the panel is
                        // hidden and heightBack is sent, which undoes any earlier heightChange.
                        if (!keyboardShowing && !isSpeeching){
                            panelLayout.setVisibility(View.GONE);
                            webView.a("heightBack", new JSONObject().toString(), new CallBackFunction() {
                                @Override
                                public void a(String s) {

                                }
                            });
                        }
                    }
                });
                KPSwitchConflictUtil.attach(panelRoot, sendMsgLayout, webView, new KPSwitchConflictUtil.SwitchClickListener() {
                    @Override
                    public void onClickSwitch(View view, boolean isOnKeyboardOpenToOff) {
                        Logger.a("mWebView").a(" switchToPanel   " + isOnKeyboardOpenToOff);
                        // Moving from keyboard to panel first asks for RECORD_AUDIO and
                        // MODIFY_AUDIO_SETTINGS. Only the granted case is handled: it shows the
                        // panel and starts listening. The opposite direction stops speech through
                        // confirmUrge.
                        if (isOnKeyboardOpenToOff){
                            new PermissionUtil().request(activity, new PermissionUtil.SimpleGrantedListener() {
                                @Override
                                public void onGranted() {
                                    panelLayout.setVisibility(View.VISIBLE);
                                    KPSwitchConflictUtil.showPanel(panelRoot);
                                    isSpeeching = true;
                                    SpeechUtil.INSTANCE.startListening();
                                }
                            }, "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS");
                        }else{
                            confirmUrge();
                        }
                    }
                });

                SpeechUtil.INSTANCE.setListener(new SpeechUtil.OnSpeechListener(){
                    @Override
                    public void onResult2(@NotNull String text) {
                        JsonObject object = new JsonObject();
                        object.addProperty("value", text);
                        // token2 is sent with each result. It comes from the latest
                        // showSpeechView.
                        object.addProperty("token", token2);
                        webView.a("getSpeechValue", object.toString(), new CallBackFunction() {
                            @Override
                            public void a(String s) {}
                        });
                    }

                    @Override
                    public void onBeginOfSpeech2() {
                        // readonly 1 is sent when speech begins, and 0 when it ends or fails.
                        webView.a("readonly", "1", new CallBackFunction() {
                            @Override
                            public void a(String s) {
                                Logger.a("mWebView").a("=====>>>readonly  1");
                            }
                        });
                        isSpeeching = true;
                        speechTextView.setText("按一下，停止录音");
                    }

                    @Override
                    public void onEndOfSpeech2() {
                        isSpeeching = false;
                        speechTextView.setText("按一下说话，极速输入");
                        KPSwitchConflictUtil.showKeyboard(panelRoot, webView);
                        webView.a("readonly", "0", new CallBackFunction() {
                            @Override
                            public void a(String s) {
                                Logger.a("mWebView").a("=====>>>readonly  0");
                            }
                        });
                    }

                    @Override
                    public void onVolumeChanged2(int volume) {
                        // Calls for which Utils.isFastCall(1000L) is true are dropped.
                        if (Utils.isFastCall(1000L)) {
                            return;
                        }
                        if (null != rhythmView) {
                            // Volume is scaled by 1/30; for example, 15 gives 0.5.
                            rhythmView.setPerHeight(volume / 30d);
                        }
                    }

                    @Override
                    public void onError2() {
                        // Resets the state like onEndOfSpeech2, but leaves speechTextView's text
                        // unchanged.
                        isSpeeching = false;
                        KPSwitchConflictUtil.showKeyboard(panelRoot, webView);
                        webView.a("readonly", "0", new CallBackFunction() {
                            @Override
                            public void a(String s) {
                                Logger.a("mWebView").a("=====>>>readonly  0");
                            }
                        });
                    }
                });
            }
            webView.a("inputText", new BridgeHandler() {
                @Override
                public void a(String s, final CallBackFunction callBackFunction) {
                    // Stored before the dialog is shown, so a submit replies to this request.
                    pendingCallback = callBackFunction;
                    // The dialog is reused, with only its hint updated from the page's string.
                    if (reportReplayDialog != null) {
                        reportReplayDialog.setHint(s);
                        reportReplayDialog.show();
                    } else {
                        reportReplayDialog = new ReportReplayDialog(s, activity, new ReportReplayDialog.OnSubmitClickListener() {
                            @Override
                            public void onSubmit(@NotNull String s) {
                                pendingCallback.a(s);
                            }
                        }, R.style.DialogSoftInputStyle);
                        reportReplayDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Returns speech to idle: resets the button text, shows the keyboard, stops listening, clears
     * isSpeeching and sends readonly 0. It is shared by the left icon, the panel tap, the panel
     * switch and back.
     */
    private void confirmUrge(){
        speechTextView.setText("按一下说话，极速输入");
        KPSwitchConflictUtil.showKeyboard(panelRoot, webView);
        SpeechUtil.INSTANCE.stopListening();
        isSpeeching = false;
        webView.a("readonly", "0", new CallBackFunction() {
            @Override
            public void a(String s) {
                Logger.a("mWebView").a("=====>>>readonly  0");
            }
        });
    }

    /**
     * 汇报页面拦截返回：先回退网页、停止语音，否则由网页决定是否提示放弃编辑
     */
    @Override
    public boolean handleBackPressed() {

        // Steps run in order for type 17: web history, then stopping speech, then asking the page.
        // Other types use the parent behaviour.
        int typeCode = StringUtils.a(params.get("webview_type"));
        if (typeCode != 17){
            return super.handleBackPressed();
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (isSpeeching){
            confirmUrge();
            return true;
        }
        // This path always returns true, and the activity closes later from the callback. The
        // string true shows a discard sheet using the texts chosen in getActivity3; any other
        // reply finishes at once.
        webView.a("back", new JSONObject().toString(), new CallBackFunction() {
            @Override
            public void a(String s) {
                if ("true".equals(s)) {
                    new ActionSheetDialog(activity).builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .setTitle(discardHintText)
                            .addItem(discardButtonText, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(int which) {
                                    getActivity2();
                                    activity.finish();
                                }
                            })
                            .show();
                } else {
                    getActivity2();
                    activity.finish();
                }
            }
        });
        return true;
    }

    private void getActivity2(){
        // Emitted with an empty map before each back-driven finish.
        emitEvent("detailBackToRefreshNotice", Arguments.createMap());
    }

    /**
     * If the React instance manager or its current context is null, the event is dropped without
     * error.
     */
    private void emitEvent(String exerciseId, @Nullable WritableMap msg) {
        ReactInstanceManager reactInstanceManager = AppContext.getInstance().getReactInstanceManager();
        if (reactInstanceManager != null) {
            ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
            if (reactContext != null) {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(exerciseId, msg);
            }
        }
    }


    /**
     * 提交汇报
     */
    private void submitReport(String extraDataText, boolean update) {
        // Local map, separate from the params field.
        Map<String, Object> params = new HashMap<>();
        try {
            extraData = new JSONObject(extraDataText);
            // filled is always sent. An update adds report_id; a new report adds template_id and
            // interval. If parsing fails, the map sent is whatever was added before the failure.
            params.put("filled", extraData.optJSONObject("filled"));
            if (update) {
                params.put("report_id", extraData.optString("report_id"));
            }else {
                params.put("template_id", extraData.optString("template_id"));
                params.put("interval", extraData.optString("interval"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Updates post to /save_report and new reports to /create_report.
        DataManage.post(update? "/save_report" : "/create_report", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String t) {
                super.onNext(t);

                try {
                    CommonHttpPostResponse commonResult = Parser.parseCommonHttpPostResponse(t);
                    // Code 0 shows a toast, emits submitReportSuccess and closes the activity.
                    // Code -2 shows the offline alert and, once that finishes, resubmits with the
                    // same arguments. Any other code shows the server message.
                    if (commonResult.getCode() == 0) {
                        if (update) {
                            ToastUtils.show(activity, "修改成功");
                        } else {
                            ToastUtils.show(activity, "提交成功");
                        }
                        //发出编辑成功通知
                        WritableMap map = Arguments.createMap();
                        emitEvent("submitReportSuccess", map);

                        activity.finish();
                    } else if (commonResult.getCode() == -2) {
                        LoginUtils.showOfflineAlert(activity, commonResult.getMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                submitReport(extraDataText, update);
                            }
                        });
                    } else {
                        ToastUtils.show(activity, commonResult.getMsg());
                    }
                } catch (JSONException e) {
                    // An unparseable response only shows this toast; the activity stays open.
                    ToastUtils.show(activity, "服务器返回数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String errorMsg) {
                super.logError(errorMsg);
            }
        });
    }

    private void showDateRangeDialog(String values, final CallBackFunction callback) {
        // A new dialog is made on every call, and any earlier one is dismissed first.
        if (dateRangeDialog != null) {
            dateRangeDialog.dismiss();
        }
        dateRangeDialog = new DateRangeSelectDialog();
        dateRangeDialog.showDialog(getFragmentManager(), values, new DateRangeSelectDialog.OnSelectedListener() {
            @Override
            public void onSelected(JSONObject object) {
                // A null selection sends no reply to the page.
                if (object != null) {
                    callback.a(object.toString());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        String resultObject = data.getStringExtra("result_data");
        if (!TextUtils.isEmpty(resultObject)) {
            // result_data is parsed to a map and converted back to JSON, and the result is passed
            // to the page under pageResult.
            final JSONObject params = ParamsUtils.mapToJsonObject(ParamsUtils.parseJsonMap(resultObject, new HashMap<String, Object>()), new JSONObject());
            // Posting queues the send on webView's message queue instead of running it inside
            // onActivityResult.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.a("pageResult", params.toString(), new CallBackFunction() {
                        @Override
                        public void a(String s) {
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // SpeechUtil is a shared INSTANCE whose listener holds this fragment's views, so it is
        // destroyed together with the view.
        SpeechUtil.INSTANCE.destroy();
    }
}
