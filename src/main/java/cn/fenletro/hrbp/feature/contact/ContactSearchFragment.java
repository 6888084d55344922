/*
 * Shows the results of an employee keyword search and opens an employee's card when a result is
 * tapped. The base class runs the search when the user submits a keyword and parses the reply.
 * showData then rebuilds the list from that reply. A new adapter is built for every search, so
 * earlier results are replaced rather than appended.
 */
package cn.fenletro.hrbp.feature.contact;

import cn.fenletro.hrbp.feature.contact.home.EmployeeInfoFragment;
import android.view.View;
import android.widget.AdapterView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.feature.contact.base.ContactSearchBaseFragment;
import cn.fenletro.hrbp.home.support.ContactAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

public class ContactSearchFragment extends ContactSearchBaseFragment {

    @Override
    protected void initView(View view) {
        super.initView(view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is a ContactList.Contact, and only its id is passed on to the card
                // page.
                ContactList.Contact item = (ContactList.Contact) parent.getAdapter().getItem(position);
                EmployeeInfoFragment.openEmployeeInfo(activity, item.getId());
            }
        });
    }

    @Override
    protected void showData() {
        // entity holds whatever the base class's parseList returned for the latest search, which
        // is always a ContactList.
        ContactAdapter adapter = new ContactAdapter(listView, ((ContactList) entity).getList(), R.layout.item_contact);
        listView.setAdapter(adapter);

        // 3：无数据，4：隐藏空布局
        if (listView.getAdapter().getCount() == 0)
            emptyLayout.setErrorType(3);
        else
            emptyLayout.setErrorType(4);
    }
}
