/*
 * Search page for picking a contact: opened for a result by openChooseSearch, it binds the loaded
 * search results to a selectable list, and a tap on one contact sends that contact's id, avatar,
 * name and organization name back to the caller with result code 1011 and closes the page at once.
 */
package cn.fenletro.hrbp.expect.contact;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.expect.contact.supprot.ContactSelectAdapter;
import cn.fenletro.hrbp.feature.contact.base.ContactSearchBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

/**
 * 联系人选择 -- 搜索
 */
public class ContactChooseSearchFragment extends ContactSearchBaseFragment {

    public static void openChooseSearch(Fragment fromFragment) {
        Map<String, Object> args = new HashMap<>();
        args.put("show_top", false);
        // ContactListChooseFragment, which opens this page, checks only the result code 1011 and
        // passes the returned data on to its own caller.
        LsSimpleBackActivity.startForResult(fromFragment, args, SimpleBackPage.CONTACT_CHOOSE_SEARCH_EXPECT, 111);
    }

    @Override
    protected void bindData() {
        ContactSelectAdapter contactAdapter = new ContactSelectAdapter(listView, ((ContactList) data).getList(), R.layout.item_contact_expect);
        contactAdapter.setOnContactSelectedListener(new ContactSelectAdapter.ContactSelectedListener() {
            @Override
            public void onContactSelected(final ContactList.Contact contact) {
                Intent intent = new Intent();
                intent.putExtra("id", contact.getId());
                intent.putExtra("icon", contact.getAvatar_img());
                intent.putExtra("name", contact.getName());
                intent.putExtra("title", contact.getOrganize_name());
                activity.setResult(1011, intent);
                activity.finish();
            }
        });
        listView.setAdapter(contactAdapter);
        // The count is read after the adapter is set, so an empty result picks error type 3 and
        // any hit picks 4.
        if (listView.getAdapter().getCount() == 0) {
            errorView.setErrorType(3);
        } else {
            errorView.setErrorType(4);
        }
    }
}
