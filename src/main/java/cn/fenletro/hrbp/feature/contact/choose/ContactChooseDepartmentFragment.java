/*
 * Shows one department's contacts as a choosable list and returns the tapped contact to the
 * activity that opened it. showData builds a ContactChooseAdapter over the loaded ContactList. A
 * tap on a row background toggles that row's check box. Half a second later, id, icon, name and
 * organize name go back as extras with result code 1004, and the activity finishes.
 */
package cn.fenletro.hrbp.feature.contact.choose;

import android.content.Intent;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.feature.contact.base.ContactDepartmentBaseFragment;
import cn.fenletro.hrbp.feature.contact.support.ContactChooseAdapter;

/**
 * 通讯录-通用-选择-部门
 */
public class ContactChooseDepartmentFragment extends ContactDepartmentBaseFragment {

    @Override
    protected void showData() {
        getTitleBar().setTitle(title);
        // A new adapter is built on each showData call, so check box states from an earlier
        // adapter are not carried over.
        ContactChooseAdapter contactAdapter = new ContactChooseAdapter(listView, ((ContactList) entity).getList(), R.layout.item_contact_choose);
        contactAdapter.setOnItemBgClickListener(new ContactChooseAdapter.OnItemBgClickListener() {
            @Override
            public void onItemBgClick(final ContactList.Contact contact, int position) {
                // The adapter has already toggled this row's check box when the listener runs; the
                // result is sent 500 ms later.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("id", contact.getId());
                        intent.putExtra("icon", contact.getAvatar_img());
                        intent.putExtra("name", contact.getName());
                        intent.putExtra("title", contact.getOrganize_name());

                        activity.setResult(1004, intent);
                        activity.finish();
                    }
                }, 500);

            }
        });
        listView.setAdapter(contactAdapter);

        // 3: no data, 4: hide the state view
        if (listView.getAdapter().getCount() == 0) {
            emptyLayout.setErrorType(3);
        } else {
            emptyLayout.setErrorType(4);
        }
    }

}
