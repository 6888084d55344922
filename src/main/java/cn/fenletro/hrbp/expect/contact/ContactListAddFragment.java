/*
 * Multi-select variant of the contact picker. It opens either from an activity or, for a
 * sub-department, for a result with the current selection passed along under "selected". The title
 * bar's right button posts the selected contacts on EventBus under the "contact_close" tag.
 * Tapping a department either opens it as another page of this type or selects or clears its
 * members in the current list.
 */
package cn.fenletro.hrbp.expect.contact;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.contact.Structure;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * 联系人选择
 */
public class ContactListAddFragment extends ContactListSelectFragment {

    public static void openFromActivity(Activity fromActivity) {
        Map<String, Object> args = new HashMap<>();
        args.put("show_top", false); // 不显示顶部的部门信息
        args.put("title", "选择联系人");
        LsSimpleBackActivity.start(fromActivity, args, SimpleBackPage.CONTACT_ADD);
    }

    public static void openForOrganize(Fragment fromFragment, int organizeId, ArrayList<ContactList.Contact> selectedContacts) {
        Map<String, Object> args = new HashMap<>();
        args.put("organize_id", organizeId);
        args.put("selected", selectedContacts);
        args.put("show_top", false);
        args.put("title", "选择联系人");
        LsSimpleBackActivity.startForResult(fromFragment, args, SimpleBackPage.CONTACT_ADD, 111);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        titleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidBUSBean androidBUSBean = new AndroidBUSBean(0);
                androidBUSBean.setObject(selectedContacts);
                EventBus.getDefault().post(androidBUSBean, "contact_close");
            }
        });
    }

    @Override
    public void onStructureSelected(boolean isLeftContact, boolean isSelected, Structure structure) {
        if (isLeftContact) {
            // 跳转到该部门页面
            if (!structure.isSelected()) {
                // A department that is already ticked is not opened; otherwise the current
                // selection goes along with the new page.
                openForOrganize(this, structure.getId(), selectedContacts);
            }
        } else {
            // 选中或取消该部门下的成员
            List<Integer> childEmployees = structure.getChildren();
            List<ContactList.Contact> contacts = contactAdapter.getSelectableContacts();
            // Each selectable contact whose id appears among the department's child ids takes the
            // new state, and the inner loop stops at the first match. Contacts outside the
            // department keep their state.
            for (int i = 0; i < contacts.size(); i++) {
                ContactList.Contact contact = contacts.get(i);
                for (int j = 0; j < childEmployees.size(); j++) {
                    if (contact.getId() == childEmployees.get(j)) {
                        contact.setSelected(isSelected);
                        break;
                    }
                }
            }
            contactAdapter.notifyDataSetChanged();

            refreshSelectedState();
        }
    }
}
