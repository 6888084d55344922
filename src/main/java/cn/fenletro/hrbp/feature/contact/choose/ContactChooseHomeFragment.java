/*
 * Entry page for choosing a contact, which can also open a department page or a search page for a
 * result. A contact tapped here is returned with result code 1003. A result with code 1004 and
 * data from a page it opened is passed on to its own caller as 1003 with the same extras, so the
 * caller gets one code wherever the choice was made. initViews installs an empty adapter, and
 * showData replaces it with one over the loaded list that reports taps to onItemBgClick.
 */
package cn.fenletro.hrbp.feature.contact.choose;

import android.content.Intent;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.feature.contact.base.ContactHomeBaseFragment;
import cn.fenletro.hrbp.feature.contact.support.ContactChooseAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;

/**
 * 通讯录-选择首页
 */

public class ContactChooseHomeFragment extends ContactHomeBaseFragment implements ContactChooseAdapter.OnItemBgClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_home_base;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // Empty adapter with no tap listener; it stays until showData swaps in the loaded list.
        listView.setAdapter(new ContactChooseAdapter(listView, new ArrayList<ContactList.Contact>(), R.layout.item_contact_choose));

        getTitleBar().setRightIcon(R.mipmap.icon_search).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LsSimpleBackActivity.startForResult(ContactChooseHomeFragment.this, null, SimpleBackPage.CONTACT_CHOOSE_SEARCH, 104);
            }
        });
    }

    @Override
    protected void showData() {
        ContactChooseAdapter contactAdapter = new ContactChooseAdapter(listView, ((ContactList) entity).getList(), R.layout.item_contact_choose);
        contactAdapter.setOnItemBgClickListener(this);
        listView.setAdapter(contactAdapter);
    }

    @Override
    public void onClick(View v) {
        // A department click starts the department page before the base class handles the same
        // click in super.onClick.
        if (v.getId() == departmentContainer.getId()) {
            LsSimpleBackActivity.startForResult(this, null, SimpleBackPage.CONTACT_CHOOSE_DEPARTMENT, 104);
        }
        super.onClick(v);
    }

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

                activity.setResult(1003, intent);
                activity.finish();
            }
        }, 500);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // pass a contact chosen on the department or search page back to the caller
        if (resultCode == 1004 && data != null) {
            // The request code is not checked, so any 1004 result with data is passed on, and its
            // extras go through unchanged.
            activity.setResult(1003, data);
            activity.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
