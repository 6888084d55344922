/*
 * Shows the user's own attendance web page and serves the page's bridge requests. initView
 * registers a "sign" handler that starts SignUtils, whose result comes back through onSignResult
 * and is posted to the server, and a "choose" handler that fetches approval forms and opens the
 * picked one with the page's data. The token is pushed to the page through its "init" handler at
 * start, after a successful sign and when an "apply_refresh" event arrives while started. Page
 * titles go to the parent AttendanceManagerFragment when this fragment is nested as its tab.
 */
package cn.fenletro.hrbp.feature.manager;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.HelperActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.apply.CategoryList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.apply.ApplyCommitFragment;
import cn.fenletro.hrbp.feature.card.dialog.SignSuccessActivity;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseWebFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.GsonUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.sign.SignResultListener;
import cn.fenletro.hrbp.utils.sign.SignUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.AlertPopup;
import cn.fenletro.hrbp.widget.popup.SelectPopWin;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AttendanceMyFragment extends LsBaseWebFragment implements SignResultListener {

    /**
     * Set when the page asks to sign and cleared by the first onSignResult after it, so results
     * that arrive without a pending bridge request are dropped.
     */
    private boolean waitingSign = false;
    private SignUtils signUtils;
    /**
     * Payload from the page's latest "choose" call; it is forwarded unchanged to
     * ApplyCommitFragment when a form is picked, and a later choose call replaces it.
     */
    private String pendingChooseData;

    public static void open(Activity context, String url) {
        Map<String, Object> data = new HashMap<>();
        data.put("url", url);
        LsSimpleBackActivity.start(context, data, SimpleBackPage.ATTENDANCE_MY);
    }

    @Override
    protected void initData() {
        Bundle b = getArguments();
        // Arguments exist when this is created as a pager tab through buildTabArgs; without them
        // the URL comes from the activity intent's "url" extra.
        if (b == null) {
            url = getIntent().getStringExtra("url");
        } else {
            url = b.getString("url");
        }
        // url is set before the base class initialises.
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_web;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        signUtils = new SignUtils();
        signUtils.setSignResultListener(this);
        // The page calls this to record an attendance sign; the flag is set before startSign so
        // the resulting onSignResult is accepted.
        webView.registerHandler("sign", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MobclickAgent.onEvent(mActivity, "attendance_card");
                if (signUtils != null) {
                    waitingSign = true;
                    signUtils.startSign();
                }
            }
        });
        // The page asks to pick an approval form; its data is kept until the user chooses from the
        // list fetched by loadApprovalForms.
        webView.registerHandler("choose", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                pendingChooseData = s;
                loadApprovalForms();
            }
        });
        // Sends the token to the page before the URL is loaded.
        pushInitData();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            errorLayout.setErrorType(2);
        }
        HelperActivity.checkAndShowGuide(mActivity, HelperActivity.KEY_MY_ATTENDANCE);
    }

    /**
     * Re-sends the init data rather than loading the URL again.
     */
    protected void onReload() {
        this.pushInitData();
    }

    /**
     * Passes the current token to the page as a JSON object and ignores the reply; it is also
     * called after a successful sign and on an "apply_refresh" event with status 0 so the page can
     * refresh its data.
     */
    private void pushInitData() {
        Map<String, Object> data = new HashMap<>();
        data.put("token", UserManager.getToken());
        JSONObject map = DataManage.mapToJson(new JSONObject(), data);
        webView.callHandler("init", map.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    @Override
    protected void setTitle(String data) {
        // getParentFragment is null when this fragment is not nested in another, and the title is
        // then left unchanged.
        AttendanceManagerFragment managerFragment = (AttendanceManagerFragment) getParentFragment();
        if (managerFragment != null) {
            managerFragment.onTabSelected(data);
        }
    }

    @Override
    public void onSignResult(int result, int type, boolean useId, String info, int addressType) {
        // Each bridge "sign" call accepts one result; the flag is cleared even when useId causes
        // the early return below.
        if (!waitingSign) {
            return;
        } else {
            waitingSign = false;
        }
        // With useId set nothing is posted to the server.
        if (useId) {
            return;
        }
        Map<String, Object> postData = new HashMap<>();
        // Only types 1 and 2 add a "type" entry; any other type posts without it.
        switch (type) {
            case 1:
                postData.put("type", "1");
                break;
            case 2:
                postData.put("type", "2");
                break;
        }
        postData.put("name", info);
        postData.put("model", android.os.Build.MODEL);
        DataManage.request("/adapp_add_card", true, null, postData, new
                RequestCallBack() {

                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        try {
                            CommonHttpPostResponse response = Parser
                                    .parseCommonHttpPostResponse(data);
                            // On code 0 the data object supplies the rank ("rangk"), consecutive
                            // days and card time for the success screen, then the page is
                            // re-initialised to show the new record.
                            if (response.getCode() == 0) {
                                JSONObject JSresult = (JSONObject) response.getData();
                                int rankNo = JSresult.optInt("rangk");
                                int duration = JSresult.optInt("continue_day");
                                long sign_time = JSresult.optInt("card_time");
                                SignSuccessActivity.start(mActivity, rankNo, duration, sign_time);
                                pushInitData();
                            } else if (response.getCode() == -2) {
                                LoginUtils.login(mActivity, new LoginResultListener() {
                                    @Override
                                    public void onLoginSuccess() {
                                        // LoginSuccess, do nothing
                                    }
                                });
                            } else if (response.getCode() == 4) {
                                // 打卡无效提示
                                AlertPopup.showSimple(mActivity, "无效打卡\n请在规定时间内打卡", "知道了", null, false);
                            } else {
                                ToastUtils.showLong(mActivity, response.getMsg());
                            }
                        } catch (JSONException e) {
                            // Parse errors are only logged; the user sees no message.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Fetches the form list with only_preset set to 1 and shows it in a picker; a non-zero code
     * shows the server message, and malformed data shows a generic error toast.
     */
    private void loadApprovalForms() {
        Map<String, Object> data = new HashMap<>();
        data.put("only_preset", 1);
        DataManage.request("/approval_form_list", true, null, data, new RequestCallBack() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(data);
                    if (response.getCode() == 0) {
                        List<CategoryList.FormItem>
                                list = GsonUtils.parseJsonArray(((JSONArray) response.getData()).toString(),
                                CategoryList.FormItem.class);
                        showFormPopup(list);
                    } else {
                        ToastUtils.show(mActivity, response.getMsg());
                    }
                } catch (JSONException e) {
                    ToastUtils.show(mActivity, "服务器返回数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String data) {
                super.onFailure(data);
            }
        });
    }

    /**
     * Keys are the list indices as strings, kept in list order by the LinkedHashMap, and disabled
     * forms stay listed with a suffix. For example, [A enabled, B disabled] gives {"0": "A", "1":
     * "B（停用）"}, and picking "1" maps back to index 1, where B's disabled state produces a toast
     * instead of opening the form.
     */
    public void showFormPopup(final List<CategoryList.FormItem> list) {
        // 遍历添加类别
        LinkedHashMap<String, String> kindMap = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CategoryList.FormItem item = list.get(i);
            kindMap.put(String.valueOf(i), item.getName() + (item.enabled() ? "" : "（停用）"));
        }
        new SelectPopWin.Builder(mActivity, new SelectPopWin.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String selectedKey) {
                int index = StringUtils.toInt(selectedKey);
                // Guards against a key that does not map back to a list index.
                if (null == list || index >= list.size()) {
                    return;
                }
                CategoryList.FormItem item = list.get(index);
                if (item.enabled()) {
                    ApplyCommitFragment.start(mActivity, item.getName(), item.getId(), pendingChooseData);
                } else {
                    ToastUtils.showLong(mActivity, item.getName() + "已被停用，请联系流程管理员");
                }
            }
        }).setConfirmText("完成").setCancelText("取消").setTitle("").setTextSize(15.36f).setPickerTextSize(21.12f)
                .setCancelColor(Color.parseColor("#999999")).setConfirmColor(Color
                .parseColor("#0A8CE6")).setData(kindMap).build().showAtBottom(mActivity);
    }

    @Override
    public void onStart() {
        // Registration is paired with the unregister in onStop.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Only status 0 re-sends the init data; other statuses are ignored. Events arrive only between
     * onStart and onStop, while registered.
     */
    @Subscriber(tag = "apply_refresh")
    protected void acceptEventBus(AndroidBUSBean event) {
        int status = event.getStatus();
        switch (status) {
            case 0:
                pushInitData();
                break;
        }
    }
}
