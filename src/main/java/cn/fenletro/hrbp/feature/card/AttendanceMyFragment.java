/*
 * Shows attendance management as a bridged web page. initData sets the page address, and initView
 * registers the "choose" handler, sends the token and employee id through the "init" handler, and
 * loads the page. When the page calls "choose", its data is kept and the preset approval form list
 * is fetched, sorted and offered in a bottom picker. Picking an enabled form opens
 * ApplyCommitFragment with the kept data. reloadPage and an "apply_refresh" event with status 0
 * both send the init data again.
 */
package cn.fenletro.hrbp.feature.card;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.apply.CategoryList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.apply.ApplyCommitFragment;
import cn.fenletro.hrbp.ui.base.LsBaseWebFragment;
import cn.fenletro.hrbp.utils.GsonUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.popup.SelectPopWin;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.Subscriber;

public class AttendanceMyFragment extends LsBaseWebFragment {
    /**
     * Last data received from the page's "choose" call, passed as the final argument to
     * ApplyCommitFragment.start; null until the page first calls "choose".
     */
    private String chosenValue;

    @Override
    protected int getLayoutId() {
        return cn.fenletro.hrbp.R.layout.fragment_base_web;
    }

    @Override
    protected void initData() {
        // Set before super.initData so the base setup already sees this address.
        url = "https://hybrid.company.example/#/attendance_mine";
        super.initData();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Registered before the init call and the page load, so "choose" is available to the page
        // as soon as it runs.
        webView.registerHandler("choose", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                chosenValue = data;
                requestFormList();
            }
        });
        sendInitData();

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            errorLayout.setErrorType(2);
        }
    }

    @Override
    protected void setTitle(String title) {
    }

    @Override
    protected void reloadPage() {
        sendInitData();
    }

    private void sendInitData() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("employee_id", UserManager.getEmployeeId2());

        // The params map is merged into a fresh JSONObject and sent as a string; the page's reply
        // is ignored.
        JSONObject data = DataManage.mapToJson(new JSONObject(), params);
        webView.callHandler("init", data.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    private void requestFormList() {
        Map<String, Object> params = new HashMap<>();
        params.put("only_preset", 1);

        DataManage.request("/approval_form_list", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String response) {
                super.onNext(response);
                try {
                    CommonHttpPostResponse result = Parser.parseCommonHttpPostResponse(response);
                    // Code 0 means success and the data is cast to a JSONArray of forms; any other
                    // code shows the server's message, and a JSONException shows a generic
                    // data-error toast.
                    if (result.getCode() == 0) {
                        JSONArray data = (JSONArray) result.getData();
                        List<CategoryList.FormItem> forms = GsonUtils.parseJsonArray(data.toString(), CategoryList.FormItem.class);
                        forms = sortForms(forms);
                        showFormPicker(forms);
                    } else {
                        ToastUtils.show(activity, result.getMsg());
                    }
                } catch (JSONException e) {
                    ToastUtils.show(activity, "服务器返回数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String error) {
                super.logError(error);
            }
        });
    }

    private List<CategoryList.FormItem> sortForms(List<CategoryList.FormItem> forms) {
        // Sorts a copy in an array; Arrays.asList returns a fixed-size list backed by that array.
        CategoryList.FormItem[] temp = forms.toArray(new CategoryList.FormItem[forms.size()]);
        Arrays.sort(temp, new CompareItem());
        return Arrays.asList(temp);
    }

    class CompareItem implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return this.compareItems((CategoryList.FormItem) o1, (CategoryList.FormItem) o2);
        }

        public int compareItems(CategoryList.FormItem o1, CategoryList.FormItem o2) {
            // The sign depends only on the first item's name, with the second name checked in two
            // cases. Example: compare(leave form "请假单", outing form "外出单") gives -1 because the
            // second name is not the re-sign form "补签单". Names not listed give 0.
            String item1 = o2.getName();
            switch (o1.getName()) {
                case "补签单":
                    return -1;
                case "外出单":
                    return "出差单".equals(item1) ? -1 : 1;
                case "请假单":
                    return !"补签单".equals(item1) ? -1 : 1;
                case "出差单":
                    return 1;
                default:
                    return 0;
            }
        }
    }

    /**
     * 选择审批列表
     */
    public void showFormPicker(final List<CategoryList.FormItem> forms) {
        // Keys are the list indices as strings, and LinkedHashMap keeps the sorted order; disabled
        // forms get the "（停用）" suffix.
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        for (int i = 0; i < forms.size(); i++) {
            CategoryList.FormItem item = forms.get(i);
            String key = String.valueOf(i);
            String value = item.getName() + (item.enabled() ? "" : "（停用）");
            data.put(key, value);
        }
        // No forms means no picker is shown.
        if (data.isEmpty()) {
            return;
        }
        new SelectPopWin.Builder(AppContext.getInstance(), new SelectPopWin.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String key) {
                // The picked key is turned back into an index with StringUtils.a and
                // bounds-checked against forms before use.
                int position = StringUtils.a((Object) key);
                if (forms != null && position < forms.size()) {
                    CategoryList.FormItem formItem = forms.get(position);
                    // Only enabled forms open the apply screen; a disabled one shows a toast that
                    // names the form instead.
                    if (formItem.enabled()) {
                        ApplyCommitFragment.start(activity, formItem.getName(), formItem.getId(), chosenValue);
                    } else {
                        ToastUtils.show(activity, formItem.getName() + "已被停用，请联系流程管理员");
                    }
                }
            }
        }).setConfirmText("确定").setCancelText("取消").setTitle("").setTextSize(15.36f)
                .setPickerTextSize(21.12f).setCancelColor(Color.parseColor("#999999")).setConfirmColor(Color.parseColor("#0A8CE6"))
                .setData(data).build().showAtBottom(activity);
    }


    /**
     * Event-bus subscriber on the "apply_refresh" tag; only status 0 re-sends the init data to the
     * page.
     */
    @Subscriber(tag = "apply_refresh")
    protected void acceptEventBus(AndroidBUSBean bus) {
        if (bus.getStatus() == 0) {
            sendInitData();
        }
    }
}
