/*
 * Lists every member of the current user's department using two chained requests.
 * "/app_employee_token_info" yields the user's organize value and department name.
 * "/app2_employee_list" then fetches that organize's employees, and its body goes through
 * handleResponse and parseResponse into a ContactList. bindData builds the adapter, writes a title
 * with the member count, sets the empty state, and opens EmployeeInfoFragment when a member is
 * tapped.
 */
package cn.fenletro.hrbp.feature.contact.home;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.userinfo.MainInfo;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.contact.supprot.MyDepartmentAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的部门
 */
public class MyDepartmentFragment extends LsBaseSimpleFragment {

    protected ListView listView;
    protected MyDepartmentAdapter adapter;
    protected TextView departmentTitle;
    /**
     * Set by the first request before the second is sent, so bindData can read it.
     */
    protected String departmentName;

    @Override
    protected Entity parseResponse(String body) throws HttpResponseResultException {
        return parseContactList(body);
    }

    public static void start(Activity context) {
        LsSimpleBackActivity.start(context, null, SimpleBackPage.MY_DEPARTMENT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_department;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        listView = (ListView) findView(R.id.lv_contact);
        departmentTitle = (TextView) findView(R.id.tv_department);
        // Image and text for the no-members state.
        emptyLayout.setNotDataImgResoure(R.mipmap.page_member_empty);
        emptyLayout.setNoDataContent("暂无成员");
    }

    @Override
    protected void loadData() {
        // Sent without parameters; the answer describes the current user.
        DataManage.request("/app_employee_token_info", true, (Map) null,
                (Map) null,
                new RequestCallBack() {
                    @Override
                    public void onNext(String response) {
                        super.onNext(response);
                        try {
                            MainInfo info = Parser.parseObject(new MainInfo(), response);
                            // Stored before loadEmployees starts, so the name is in place by the
                            // time the second response binds.
                            departmentName = info.getOrganize_name();
                            loadEmployees(info.getOrganize());
                        } catch (HttpResponseResultException e) {
                            e.printStackTrace();
                            showNetworkError();
                            handleErrorCode(e.getErrorCode(), e.getErrorMsg());
                        }
                    }

                    @Override
                    public void logError(String msg) {
                        super.logError(msg);
                        showNetworkError();
                    }
                });
    }

    private void loadEmployees(String organize) {
        Map<String, Object> params = new HashMap<>();
        // Passes the organize value from the first response unchanged.
        params.put("organize", organize);
        DataManage.request("/app2_employee_list", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String response) {
                super.onNext(response);
                handleResponse(response);
            }

            @Override
            public void logError(String msg) {
                super.logError(msg);
                showNetworkError();
            }
        });
    }

    /**
     * Protected hook used by parseResponse, so overriding it changes the parsed list.
     */
    protected ContactList parseContactList(String body) throws HttpResponseResultException {
        return Parser.parseObject(new ContactList(), body);
    }

    @Override
    protected void bindData() {
        // A new adapter is built on every bind from the freshly parsed list.
        adapter = new MyDepartmentAdapter(listView, ((ContactList) entity).getList(), R.layout.item_my_department);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter at the tapped position; a null item is ignored.
                ContactList.Contact contact = (ContactList.Contact) parent.getAdapter().getItem(position);
                if (contact != null) {
                    EmployeeInfoFragment.openEmployeeInfo(activity, contact.getId());
                }
            }
        });
        // Example: department "研发部" with 12 rows gives "研发部全员12人".
        departmentTitle.setText(departmentName + "全员" + listView.getAdapter().getCount() + "人");
        // Error type 3 when there are no rows, 4 otherwise.
        emptyLayout.setErrorType(listView.getAdapter().getCount() == 0 ? 3 : 4);
    }

}
