/*
 * Hosts a web page for one driver detail view and connects it to native controls through a JS
 * bridge. start packs a JSON string into the launch extras. initData parses that string into the
 * page type, title, preselected key and ordered dropdown options. initView then picks the URL and
 * header for the type, registers the date-range handler, sends the init params and loads the URL.
 * The parsed params object is kept between calls, and reloadPage adds the login token to it each
 * time before posting it to the page's "init" handler.
 */
package cn.fenletro.hrbp.feature.driver;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.ui.base.LsBaseWebFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.dialog.DropDownMenu;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverDetailFragment extends LsBaseWebFragment {
    public static final int TYPE_COMPANY = 1;
    public static final int TYPE_DEPARTMENT = 2;
    public static final int TYPE_TEAM = 3;
    public static final int TYPE_DETAIL_LIST = 4;
    private JSONObject params;
    private int type;
    private String title;
    public static final String EXTRA_DATA = "data";

    /**
     * Opens the simple-back host on the driver detail page; data must be a JSON object string,
     * which initData parses later.
     */
    public static void start(Activity activity,String data){
        Map<String,Object> map = new HashMap<>();
        map.put(EXTRA_DATA,data);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.DRIVER_DETAIL);
    }

    /**
     * Does nothing, so the header text comes only from the getTitleBuilder calls in initView.
     */
    @Override
    protected void setTitle(String title) {

    }

    @Override
    protected void initData() {
        // If the string does not parse, params stays null and type stays 0, so initView matches no
        // case and reloadPage sends nothing.
        try {
            String data = getActivityIntent().getStringExtra(EXTRA_DATA);
            params = new JSONObject(data);
            type = params.optInt("type");
            title = params.optString("title");
            checkedKey = params.optString("checked");
            // Insertion order follows checkList, so the dropdown lists entries in the order sent;
            // a repeated key keeps its first position but takes the last label.
            titleOptions = new LinkedHashMap<>();
            JSONArray array = params.optJSONArray("checkList");
            if(array!=null){
                for(int i = 0;i<array.length();i++){
                    JSONObject obj = array.getJSONObject(i);
                    titleOptions.put(obj.optString("key"),obj.optString("label"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.initData();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Company and department show a dropdown menu in the header, while team and detail list
        // show the passed title. Any other type sets no URL here.
        switch (type){
            case TYPE_COMPANY:
            case TYPE_DEPARTMENT:
                getTitleBuilder().setSelectedMenu(checkedKey, titleOptions, new DropDownMenu.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(String s, String s1) {
                        // Passes the selection's first argument to the page's navPicker handler;
                        // the page's reply is ignored.
                        webView.callHandler("navPicker", s, new CallBackFunction() {
                            @Override
                            public void onCallBack(String s) {
                            }
                        });
                    }

                    @Override
                    public void onDismiss2() {

                    }
                });
                url = type==TYPE_COMPANY? "https://hybrid.example/#/driver_company_detail":"https://hybrid.example/#/driver_department_detail";
                break;
            case TYPE_TEAM:
                url = "https://hybrid.example/#/driver_team_detail";
                getTitleBuilder().setTitle(title);
                break;
            case TYPE_DETAIL_LIST:
                url = "https://hybrid.example/#/detail_list";
                getTitleBuilder().setTitle(title);
                break;
        }

        // The page asks for a date range with a type string, and the chosen range comes back
        // through the same callback as JSON text.
        webView.registerHandler("selectDateRange", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                showDateRangePicker(emptyIfNull(data), callback);
            }
        });

        // Posts the init params over the bridge before the URL load starts.
        reloadPage();

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            errorLayout.setErrorType(2);
        }
    }

    private DateRangeSelectDialog dateRangeDialog;

    /**
     * Only one picker exists at a time, because an earlier dialog is dismissed before it is
     * replaced. If the range is null, no reply is sent to the page.
     */
    private void showDateRangePicker(String type, final CallBackFunction callback) {
        if (dateRangeDialog != null) {
            dateRangeDialog.dismiss();
        }
        dateRangeDialog = new DateRangeSelectDialog();
        dateRangeDialog.showDialog(getFragmentManager(), type, new DateRangeSelectDialog.OnSelectedListener() {
            @Override
            public void onSelected(JSONObject dateRange) {
                if (dateRange != null) {
                    callback.onCallBack(dateRange.toString());
                }
            }
        });
    }

    @Override
    protected void reloadPage() {
        // The token is written into params again on every reload, so the page always receives the
        // current value and an older token is overwritten.
        if(params!=null){
            try {
                params.put("token", UserManager.getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.callHandler("init", params.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String s) {

                }
            });
        }

    }
}
