/*
 * Lists contact search results for choosing and returns the tapped one to the opener. Each tap
 * toggles the row's check box in the adapter. After 500 ms it puts id, icon, name and organize
 * name extras into a result with code 1004 and finishes the activity. When the result list is
 * empty, showData also switches the state view to no-data.
 */
package cn.fenletro.hrbp.feature.contact.choose;

import android.content.Intent;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.feature.contact.base.ContactSearchBaseFragment;
import cn.fenletro.hrbp.feature.contact.support.ContactChooseAdapter;

/**
 * 通讯录-选择-搜索
 */

public class ContactChooseSearchFragment extends ContactSearchBaseFragment {

    @Override
    protected void showData() {
        ContactChooseAdapter contactAdapter = new ContactChooseAdapter(listView, ((ContactList) entity).getList(), R.layout.item_contact_choose);
        contactAdapter.setOnItemBgClickListener(new ContactChooseAdapter.OnItemBgClickListener() {
            @Override
            public void onItemBgClick(final ContactList.Contact contact, int position) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("id", contact.getId());
                        intent.putExtra("icon", contact.getAvatar_img());
                        intent.putExtra("name", contact.getName());
                        intent.putExtra("title", contact.getOrganize_name());

                        // Code 1004 is the one ContactChooseHomeFragment.onActivityResult passes
                        // on as 1003.
                        activity.setResult(1004, intent);
                        activity.finish();
                    }
                }, 500);

            }
        });
        // The emptiness check reads the count back from this adapter.
        listView.setAdapter(contactAdapter);

        // 3: no data, 4: hide the state view
        if (listView.getAdapter().getCount() == 0) {
            emptyLayout.setErrorType(3);
        } else {
            emptyLayout.setErrorType(4);
        }
    }

}
