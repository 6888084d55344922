/*
 * Loads and shows the staff of the current user's department in two chained requests. loadData
 * first fetches the user's own info to learn the department id and name. It then calls
 * loadEmployees with that id. The employee reply goes to handleResponse, which parses it through
 * parseResponse and parseList. Subclasses draw the list and read title, which the first request
 * has already set.
 */
package cn.fenletro.hrbp.feature.contact.base;

import android.view.View;
import android.widget.ListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.userinfo.MainInfo;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;

import java.util.HashMap;
import java.util.Map;

public abstract class ContactDepartmentBaseFragment extends LsBaseSimpleFragment {

    /**
     * This is written in the first request's success callback before the employee request starts.
     * Subclasses read it when they show data, so it is null until that first reply arrives.
     */
    protected String title;
    protected ListView listView;

    @Override
    protected Entity parseResponse(String s) throws HttpResponseResultException {
        return parseList(s);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_department;
    }

    @Override
    protected void initView(View view) {
        // A fixed title is shown right away. Subclasses replace it with the department-specific
        // title once data arrives.
        getTitleBar().setTitle("我的部门");
        // listView must be found before super.initView, in case the base setup already triggers
        // loading that ends up in a subclass's showData.
        listView = (ListView) findView(R.id.lv_contact);

        super.initView(view);
    }

    @Override
    protected void loadData() {
        // 先获取部门ID
        DataManage.request("/app_employee_token_info", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                try {
                    // If this parse fails, the exception skips the employee request altogether, so
                    // nothing further is loaded.
                    MainInfo info = Parser.parseObject(new MainInfo(), response);
                    title = "我的部门(" + info.getOrganize_name() + ")";
                    loadEmployees(info.getOrganize());
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                    // The network error view is shown first. The server's error code is then
                    // handed to handleErrorCode so subclasses can react to it.
                    showNetworkError();
                    handleErrorCode(e.getErrorCode(), e.getErrorMsg());
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                showNetworkError();
            }
        });
    }

    /**
     * Sends the department id as the "organize" parameter. On success the raw reply is passed to
     * handleResponse; on failure the network error view is shown.
     */
    private void loadEmployees(String organize) {
        Map<String, Object> map = new HashMap<>();
        map.put("organize", organize);
        DataManage.request("/app2_employee_list", true, null,
                map, new RequestCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        showNetworkError();
                    }
                }
        );
    }

    /**
     * Kept separate from parseResponse so subclasses can override parsing without touching the
     * request flow.
     */
    protected ContactList parseList(String response) throws HttpResponseResultException {
        return Parser.parseObject(new ContactList(), response);
    }

}
