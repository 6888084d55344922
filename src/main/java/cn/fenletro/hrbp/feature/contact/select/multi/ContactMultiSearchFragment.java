/*
 * Opens the contact search page and handles a tapped contact. In select mode the contact is
 * returned as a one-element "selected" list with result code 1021, which
 * ContactMultiSelectFragment.onActivityResult merges into its selection; otherwise the employee's
 * info page is opened.
 */
package cn.fenletro.hrbp.feature.contact.select.multi;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.fenletro.hrbp.bean.ContactList.Contact;
import cn.fenletro.hrbp.feature.contact.home.EmployeeInfoFragment;
import cn.fenletro.hrbp.feature.contact.select.ContactSearchBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactMultiSearchFragment extends ContactSearchBaseFragment {
    public static void startSearch(Fragment fragment, boolean choose, String organizeId) {
        startSearchInMode(fragment, choose, true, organizeId);
    }

    /**
     * The map entries become the launch extras for the SIMPLE_BACK page
     * CONTACT_MULTI_SELECT_SEARCH, started for a result with request code 121. startSearch always
     * passes isSelectMode as true.
     */
    public static void startSearchInMode(Fragment fragment, boolean choose, boolean isSelectMode, String organizeId) {
        Map<String, Object> data = new HashMap<>();
        data.put("show_top", false);
        data.put("choose_self", choose);
        data.put("isSelectMode", isSelectMode);
        data.put("organizeId", organizeId);
        LsSimpleBackActivity.startForResult(fragment, data, SimpleBackPage.CONTACT_MULTI_SELECT_SEARCH, 121);
    }
    @Override
    protected void onContactSelected(final Contact entity) {
        super.onContactSelected(entity);
        if (selectMode) {
            Intent data = new Intent();
            // The double-brace ArrayList subclass holds only the tapped entity, so the caller
            // always receives a list of one.
            data.putExtra("selected", new ArrayList<Contact>() {
                { add(entity); }
            });
            // The caller's onActivityResult treats 1021 as "add these", skipping ids it already
            // holds, and does not replace the whole selection.
            activity.setResult(1021, data);
            activity.finish();
        } else {
            EmployeeInfoFragment.openEmployeeInfo(activity, entity.getId());
        }
    }
}
