/*
 * Lists every member of the signed-in user's department. loadData first fetches the token's
 * employee info to learn the department name and organize id, then loadEmployees requests that
 * department's employee list. The list is parsed into a ContactList that bindData places in the
 * list view, together with a header that shows the head count. Tapping a member opens that
 * employee's profile page. departmentName is shared between the two requests: it is set in the
 * first callback and read in bindData.
 */
package cn.fenletro.hrbp.expect.contact;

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
import cn.fenletro.hrbp.expect.contact.supprot.MyDepartmentAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class MyDepartmentFragment extends LsBaseSimpleFragment {

    @BindView(id = R.id.lv_contact)
    protected ListView mLvContact;
    @BindView(id = R.id.tv_department)
    protected TextView mTvDepartment;

    //region var

    protected String departmentName;

    //endregion

    //region init

    public static void openPage(Activity activity) {
        // No arguments are passed, because the department comes from the current user's token
        // info.
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.MY_DEPARTMENT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_department;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The empty layout is given its image and text here, before any data arrives, so a
        // zero-member result shows a member-specific empty page.
        emptyLayout.setNotDataImgResoure(R.mipmap.page_member_empty);
        emptyLayout.setNoDataContent("暂无成员");
    }

    @Override
    protected void loadData() {
        // The first request sends no parameters; its reply supplies the organize id that the
        // second request needs.
        DataManage.request("/app_employee_token_info", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);

                try {
                    MainInfo mainInfo = Parser.parseObject(new MainInfo(), str);
                    // Stored before the employee request starts, so the name is already there when
                    // bindData builds the header.
                    departmentName = mainInfo.getOrganize_name();
                    loadEmployees(mainInfo.getOrganize());
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                    showNetworkError();
                    handleError(e.getErrorCode());
                }
            }

            @Override
            public void onFailure(String str) {
                super.onFailure(str);
                showNetworkError();
            }
        });
    }

    /**
     * Second step of loading; its reply goes to handleResponse, which leads to parseResponse and
     * the entity that bindData reads.
     */
    private void loadEmployees(String organizeId) {

        Map<String, Object> map = new HashMap<>();
        map.put("organize", organizeId);

        DataManage.request("/app2_employee_list", true, null, map, new RequestCallBack() {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                handleResponse(str);
            }

            @Override
            public void onFailure(String str) {
                super.onFailure(str);
                showNetworkError();
            }
        });
    }

    //endregion

    //region fill data

    protected ContactList parseContactList(String str) throws HttpResponseResultException {
        // Fills a fresh ContactList from the reply and lets parse errors propagate to the caller.
        return Parser.parseObject(new ContactList(), str);
    }

    @Override
    protected Entity parseResponse(String json) throws HttpResponseResultException {
        return parseContactList(json);
    }

    @Override
    protected void bindData() {
        // A new adapter is built from the parsed list on each bind, so a reload replaces the rows
        // rather than adding to them.
        mLvContact.setAdapter(new MyDepartmentAdapter(mLvContact, ((ContactList) entity).getList(), R.layout.item_my_department));
        mLvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read back from the adapter; a null item is ignored, so nothing
                // opens.
                ContactList.Contact contact = (ContactList.Contact) parent.getAdapter().getItem(position);
                if (contact != null) {
                    EmployeeInfoFragment.openEmployeeInfo(activity, contact.getId());
                }
            }
        });

        // Header joins the department name with the row count, e.g. "Sales" with 12 rows reads
        // "Sales全员12人".
        mTvDepartment.setText(departmentName + "全员" + mLvContact.getAdapter().getCount() + "人");
        // 3: no data, 4: hide the empty layout
        emptyLayout.setErrorType(mLvContact.getAdapter().getCount() == 0 ? 3 : 4);
    }

    //endregion

}
