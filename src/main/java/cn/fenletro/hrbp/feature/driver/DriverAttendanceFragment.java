/*
 * Hosts a hybrid web page chosen by the type argument and links it to native pickers.
 * readArguments maps type to the page address and keeps data, which reloadPage sends to the page's
 * init handler with the user token. initView registers three bridge handlers: alertSelect opens a
 * bottom picker over the page's options, selectDateRange opens DateRangeSelectDialog with the
 * page's JSON, and jumpDetailPage opens the driver detail screen. The first two answer the page
 * through the handler's callback.
 */
package cn.fenletro.hrbp.feature.driver;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.ui.base.LsBaseWebFragment;
import cn.fenletro.hrbp.widget.popup.SelectPopWin;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.orhanobut.logger.Logger;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverAttendanceFragment extends LsBaseWebFragment {

    public static final String KEY_TYPE = "type"; //数据类型
    public static final String KEY_DATA = "data"; //数据值

    protected SelectPopWin popWin;

    /**
     * type picks the page address; data is JSON array text sent to the page as permissions.
     */
    private int type;
    private String data;
    private DateRangeSelectDialog dateRangeDialog;

    @Override
    protected void readArguments() {
        Bundle extras = getArguments();
        if (extras != null) {
            type = extras.getInt(KEY_TYPE);
            data = extras.getString(KEY_DATA);

            // Types 0 to 3 each pick one page; any other value leaves url unchanged.
            switch (type) {
                case 0: //司机考勤
                    url = "https://hybrid.app.example/#/attendance_driver";
                    break;

                case 1:
                    url = "https://hybrid.app.example/#/quit_cockpit";
                    break;

                case 2: //人员管理结构
                    url = "https://hybrid.app.example/#/personnel_structure";
                    break;

                case 3: //薪酬
                    url = "https://hybrid.app.example/#/salary_driver";
                    break;
            }
        }
        super.readArguments();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // 选择方法
        webView.registerHandler("alertSelect", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                data = emptyIfNull(data);
                showAlertSelect(data, function);
            }
        });

        // 选择日期区间
        webView.registerHandler("selectDateRange", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                data = emptyIfNull(data);
                showDateRangeDialog(data, function);
            }
        });

        // 前往驾驶员明细页
        webView.registerHandler("jumpDetailPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                data = emptyIfNull(data);
                DriverDetailFragment.start(activity, data);
            }
        });

        // The init data is sent before the page address is loaded.
        reloadPage();

        // The page is loaded only when readArguments produced a URL.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            errorLayout.setErrorType(2);
        }
    }

    @Override
    protected void reloadPage() {
        // If data is not JSON array text, the JSONException is logged and the object keeps only
        // the token, without permissions or margin.
        JSONObject initData = new JSONObject();
        try {
            initData.put("token", UserManager.getToken());
            initData.put("permissions", new JSONArray(data));
            initData.put("margin", 11.52f);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        webView.callHandler("init", initData.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String s) {

            }
        });
    }

    // 显示选择日期
    private void showDateRangeDialog(String data, final CallBackFunction function) {
        // Only one date dialog is kept: the previous one is dismissed before a new one is created.
        if (dateRangeDialog != null) {
            dateRangeDialog.dismiss();
        }
        dateRangeDialog = new DateRangeSelectDialog();
        // The page's JSON goes straight through as the dialog params, so the page decides
        // dialog_type and the preselected range; the confirmed JSON is returned as text.
        dateRangeDialog.showDialog(getFragmentManager(), data, new DateRangeSelectDialog.OnSelectedListener() {
            @Override
            public void onSelected(JSONObject params) {
                if (params != null) {
                    function.onCallBack(params.toString());
                }
            }
        });
    }

    // 点击弹出选择
    protected void showAlertSelect(String data, final CallBackFunction function) {
        Logger.d((Object) data);
        // Maps option value to label in page order; a repeated value keeps its first position but
        // takes the later label.
        final LinkedHashMap<String, String> dateList = new LinkedHashMap<>();
        String selectKey = "";
        try {
            JSONObject json = new JSONObject(data);
            selectKey = json.optString("value");
            JSONArray options = json.optJSONArray("options");
            // 选项
            if (options != null) {
                for (int i = 0; i < options.length(); i++) {
                    JSONObject option = options.getJSONObject(i);
                    dateList.put(option.optString("value"), option.optString("label"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no options or unparseable input, no picker is shown and the callback is never
        // called.
        if (dateList.isEmpty()) {
            // 此时无选择项
            return;
        }
        // Replaces a picker that is still open.
        if (popWin != null && popWin.isShowing()) {
            popWin.dismiss();
        }
        // The chosen key is answered as value and label, looking the label up in dateList;
        // selectKey, the page's current value, preselects an entry.
        popWin = new SelectPopWin.Builder(AppContext.getInstance(), new SelectPopWin.OnItemSelectedListener() {

            @Override
            public void onItemSelected(String key) {
                // 选择结果
                if (function != null) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("value", key);
                        json.put("label", dateList.get(key));

                        function.onCallBack(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).setTitle("").setConfirmText("确定")
                .setCancelText("取消")
                .setTextSize(15.36f)
                .setPickerTextSize(21.12f)
                .setCancelColor(Color.parseColor("#999999"))
                .setConfirmColor(Color.parseColor("#0A8CE6"))
                .setData(dateList)
                .setSelectedKey(selectKey).build();
        popWin.showAtBottom(activity);
    }

    /**
     * Left empty, so calls to set a title have no effect in this fragment.
     */
    @Override
    protected void setTitle(String title) {
    }
}
