/*
 * Shows the employees of the signed-in user's own department and opens an employee's card when a
 * row is tapped. The base class fetches the department and its staff, then calls showData.
 * showData puts the department title in the title bar and fills the list from the parsed
 * ContactList.
 */
package cn.fenletro.hrbp.feature.contact;

import cn.fenletro.hrbp.feature.contact.home.EmployeeInfoFragment;
import android.view.View;
import android.widget.AdapterView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.feature.contact.base.ContactDepartmentBaseFragment;
import cn.fenletro.hrbp.home.support.ContactAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

/**
 * 名称：部门通讯录
 * 描述：用于显示该部门的所有员工
 */
public class ContactDepartmentFragment extends ContactDepartmentBaseFragment {

    @Override
    protected void initView(View view) {
        super.initView(view);

        // 点击跳转到该员工的名片页
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read through the parent's adapter, which is the ContactAdapter set in
                // showData.
                ContactList.Contact item = (ContactList.Contact) parent.getAdapter().getItem(position);
                EmployeeInfoFragment.openEmployeeInfo(activity, item.getId());
            }
        });
    }

    @Override
    protected void showData() {
        // title is filled in by the base class's first request, which runs before the employee
        // list is fetched, so it already holds the department name here.
        getTitleBar().setTitle(title);

        // entity is cast to ContactList because the base class's parseResponse returns the result
        // of parseList.
        listView.setAdapter(new ContactAdapter(
                listView, ((ContactList) entity).getList(), R.layout.item_contact));

        // 3：无数据，4：隐藏空布局
        if (listView.getAdapter().getCount() == 0)
            emptyLayout.setErrorType(3);
        else
            emptyLayout.setErrorType(4);
    }
}
