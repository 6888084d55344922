/*
 * Shows the personal attendance web page and answers two bridge calls from it: one starts a
 * sign-in through SignUtils, the other opens a menu of apply forms. The URL comes from the
 * fragment arguments when this page is a tab, or from the intent when launch starts it alone.
 * After a sign-in result, the record is posted to the server and the outcome is shown as a dialog,
 * popup or toast. A successful sign-in and an apply_refresh event both send the token to the page
 * again through sendInitInfo.
 */
package cn.fenletro.hrbp.expect.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.SignInfo;
import cn.fenletro.hrbp.bean.apply.ApplyDetail;
import cn.fenletro.hrbp.bean.home.WorkHomeExpect;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.expect.apply.commit.ApplyHolidayFragment;
import cn.fenletro.hrbp.expect.apply.commit.ApplyLeaveFragment;
import cn.fenletro.hrbp.expect.apply.commit.ApplySignFragment;
import cn.fenletro.hrbp.expect.apply.commit.ApplyTravelFragment;
import cn.fenletro.hrbp.expect.dialog.SignDialog;
import cn.fenletro.hrbp.feature.login.LoginFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseWebFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.sign.SignResultListener;
import cn.fenletro.hrbp.utils.sign.SignUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.AlertPopup;
import cn.fenletro.hrbp.widget.popup.SelectPopWin;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AttendanceMyFragment extends LsBaseWebFragment implements SignResultListener {
    private SignUtils signUtils;
    /**
     * Set when the page asks for a sign-in and cleared at the next result, so results that arrive
     * without a page request are ignored.
     */
    private boolean signPending = false;
    private SelectPopWin applyPopup;
    /**
     * Holds the latest JSON from the page's choose call. The popup listener is built once, so it
     * reads this field instead of keeping the first json argument.
     */
    private String applyJson;

    public static void launch(Activity activity, String url) {
        Map<String, Object> paragramsMap = new HashMap<>();
        paragramsMap.put("url", url);
        LsSimpleBackActivity.start(activity, paragramsMap, SimpleBackPage.ATTENDANCE_MY);
    }

    @Override
    protected void initData() {
        // Arguments exist when the manager fragment adds this page as a tab; launch passes the URL
        // through the activity instead, so the intent is read then.
        Bundle bundle = getArguments();
        if (bundle == null) {
            Intent intent = getIntent();
            mUrl = intent.getStringExtra("url");
        } else {
            mUrl = bundle.getString("url");
        }
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_web;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // SignUtils is created and configured from the stored sign settings before the sign
        // handler is registered, so the handler's null check passes once initView has run.
        signUtils = new SignUtils(this);
        SignInfo signInfo = UserManager.getSignInfo();
        signUtils.setSignConfig(signInfo.getSignType(),
                signInfo.getLocationList(), signInfo.getWifiMap());
        signUtils.setSignResultListener(this);
        mWebView.registerHandler("sign", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if (signUtils != null) {
                    // Marks that the next onSignResult answers this page request.
                    signPending = true;
                    signUtils.startSign();
                }
            }
        });

        mWebView.registerHandler("choose", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                showApplyPopup(data, function);
            }
        });

        // The token goes to the page through the init handler before the page URL is loaded.
        sendInitInfo();

        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
        // The flag is written before the guide is shown, so the guide appears only on the first
        // visit. The cast requires the host activity to be LsSimpleBackActivity.
        if (!PreferenceHelper.readBoolean(AppContext.getInstance(), LoginFragment.PREF_FILE, "attendance_first", false)) {
            PreferenceHelper.write(AppContext.getInstance(), LoginFragment.PREF_FILE, "attendance_first", true);
            ((LsSimpleBackActivity) getActivity()).showGuide();
        }
    }

    private void sendInitInfo() {
        Map<String, Object> paragraphsMap = new HashMap<>();
        paragraphsMap.put("token", UserManager.getToken());
        JSONObject params = new JSONObject();
        params = DataManage.mapToJson(params, paragraphsMap);
        mWebView.callHandler("init", params.toString(), new CallBackFunction() {

            @Override
            public void onCallBack(String data) {
            }
        });
    }

    @Override
    protected void onTitleChanged(String title) {
        // With no manager fragment as parent, as when launch starts this page alone, the title
        // change is dropped.
        AttendanceManagerFragment parentFragment = (AttendanceManagerFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.onTabSelected(title);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (signUtils != null) {
            // Every activity result is also passed on to SignUtils.
            signUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSignResult(int errorCode, final String msg) {
        // A result without a pending page request, or with an empty msg, posts nothing. The flag
        // is still cleared when msg is empty.
        if (signPending) {
            signPending = false;
            if (!StringUtils.isEmpty(msg)) {
                Map<String, Object> paramMap = new HashMap<>();
                // errorCode 1 and 2 each set their own type text; any other code leaves type out
                // of the request.
                switch (errorCode) {
                    case 1:
                        paramMap.put("type", "1");
                        break;
                    case 2:
                        paramMap.put("type", "2");
                        break;
                }
                paramMap.put("name", msg);
                paramMap.put("model", Build.MODEL);
                DataManage.request("/adapp_add_card", true, null, paramMap, new RequestCallBack() {

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            CommonHttpPostResponse postResponse = Parser.parseCommonHttpPostResponse(t);
                            if (postResponse.getCode() == 0) {
                                //签到成功
                                long signTimeStampCurrent = System.currentTimeMillis() / 1000;
                                long signTimeStamp = Long.valueOf((String) postResponse.getData());
                                int bgResId = R.mipmap.home_sign_in_bg;
                                String message = "";
                                String tip = "";
                                String time = DateUtils.formatTime(signTimeStamp * 1000, "HH:mm:ss");
                                WorkHomeExpect expect = AppContext.getInstance().getWorkHomeExpect();
                                if (expect != null) {
                                    String cardFirst = expect.getCard_first();
                                    long wst = expect.getWork_start_stamp();
                                    long wet = expect.getWork_end_stamp();
                                    // With no first card yet, a sign before work end counts as
                                    // signing in and a later one as signing out; once a first card
                                    // exists, every sign counts as signing out. The background
                                    // follows the same choice. Example: cardFirst empty, current
                                    // 30000, wet 64800 gives the sign-in text and background.
                                    message = TextUtils.isEmpty(cardFirst) ? signTimeStampCurrent < wet ? "签到成功" : "签退成功" : "签退成功";
                                    bgResId = TextUtils.isEmpty(cardFirst) ? signTimeStampCurrent < wet ? R.mipmap.home_sign_in_bg : R.mipmap.home_sign_out_bg : R.mipmap.home_sign_out_bg;
                                    // A server sign time strictly between work start and work end
                                    // gets a tip: the late tip when no first card exists, the
                                    // early-leave tip otherwise. Example: wst 32400, wet 64800,
                                    // signTimeStamp 36000, cardFirst empty gives the late tip;
                                    // 32400 itself gives none.
                                    if (signTimeStamp > wst && signTimeStamp < wet) {
                                        tip = TextUtils.isEmpty(cardFirst) ? "迟到" : "早退";
                                    }
                                }
                                SignDialog dialog = new SignDialog(mActivity)
                                        .setBackgroundRes(bgResId)
                                        .setMessage(message)
                                        .setTime(time)
                                        .setTip(tip);
                                dialog.showPopupWindow();
                                // After a successful sign, the token is sent to the page again.
                                sendInitInfo();
                            } else if (postResponse.getCode() == -2) {
                                LoginUtils.login(mActivity, new LoginResultListener() {

                                    @Override
                                    public void onLoginResult() {
                                    }
                                });
                            } else if (postResponse.getCode() == 4) {
                                AlertPopup.showSimple(mActivity, "无效打卡\n请在规定时间内打卡", "知道了", null, false);
                            } else {
                                ToastUtils.show(mActivity, postResponse.getMsg());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String t) {
                        super.onFailure(t);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }
        }
    }

    public void showApplyPopup(final String json, final CallBackFunction function) {
        applyJson = json;
        // The popup and its four options are built on the first call only and reused after that.
        if (applyPopup == null) {
            LinkedHashMap<String, String> paragramsMap = new LinkedHashMap<>();
            paragramsMap.put("1", "请假");
            paragramsMap.put("2", "补签");
            paragramsMap.put("3", "出差");
            paragramsMap.put("4", "外出");
            SelectPopWin.Builder builder = new SelectPopWin.Builder(mActivity,
                    new SelectPopWin.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(String what) {
                            //请假 = 1 补签 = 2 出差 = 3 外出 = 4
                            int type = 0;
                            String date = "";
                            // If the JSON cannot be parsed, type stays 0 and date stays empty, and
                            // the chosen form still opens with those values.
                            try {
                                JSONObject object = new JSONObject(applyJson);
                                type = object.optInt("type");
                                date = object.optString("date");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int itemType = -1;
                            // Option keys 1 to 4 map to 0 to 3; any other key leaves -1, and the
                            // next switch opens nothing.
                            switch (what) {
                                case "1":
                                    itemType = 0;
                                    break;
                                case "2":
                                    itemType = 1;
                                    break;
                                case "3":
                                    itemType = 2;
                                    break;
                                case "4":
                                    itemType = 3;
                                    break;
                            }
                            switch (itemType) {
                                case 0:
                                    ApplyHolidayFragment.launchWithDate(mActivity, date);
                                    break;
                                case 1:
                                    // Only the sign correction form gets the page's type; the
                                    // other forms get just the date.
                                    ApplyDetail detail = new ApplyDetail();
                                    detail.setType(type);
                                    detail.setCard_date(date);
                                    ApplySignFragment.startWithDetail(mActivity, detail);
                                    break;
                                case 2:
                                    ApplyTravelFragment.startWithDate(mActivity, date);
                                    break;
                                case 3:
                                    ApplyLeaveFragment.startWithDate(mActivity, date);
                                    break;
                            }
                        }
                    })
                    .setConfirmText("完成").setCancelText("取消")
                    .setTitle("")
                    .setButtonTextSize(15.36f)
                    .setItemTextSize(21.12f)
                    .setCancelColor(Color.parseColor("#999999"))
                    .setConfirmColor(Color.parseColor("#0A8CE6"))
                    .setData(paragramsMap);
            applyPopup = builder.build();
        }
        applyPopup.showPopWin(mActivity);
    }

    @Override
    public void onStart() {
        // The subscription lasts only from onStart to onStop, so apply_refresh events posted while
        // the fragment is stopped are not received.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscriber(tag = "apply_refresh")
    protected void acceptEventBus(AndroidBUSBean eb) {
        // Status 0 sends the token to the page again; other statuses are ignored.
        switch (eb.getStatus()) {
            case 0:
                sendInitInfo();
                break;
        }
    }

}
