/*
 * Searches contacts for a single-selection page and, when a contact is picked, runs the same
 * action the page it came from would run. The type, message and path go through the launch
 * arguments to readArguments. After a short delay, the chosen contact is handed to a
 * ContactSingleSelectClickListener: it is returned as a card result, a message is forwarded to it,
 * or an image is shared with it.
 */
package cn.fenletro.hrbp.feature.contact.select.single;

import android.support.v4.app.Fragment;

import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.feature.contact.select.ContactSearchBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

public class ContactSingleSearchFragment extends ContactSearchBaseFragment {
    private int selectType;
    private String message;
    private String path;

    protected ContactSingleSelectClickListener clickListener;

    /**
     * Always started for result with request code 111, so a card result can pass back through the
     * page that launched it.
     */
    public static void launchSearch(Fragment fragment, int type, boolean chooseSelf, String message, String path) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("type", type);
        arguments.put("choose_self", chooseSelf);
        arguments.put("message", message);
        arguments.put("path", path);
        LsSimpleBackActivity.startForResult(fragment, arguments, SimpleBackPage.CONTACT_SINGLE_SELECT_SEARCH, 111);
    }

    @Override
    protected void readArguments() {
        // The type defaults to 0 when missing, and no action matches 0. Message and path may be
        // null.
        selectType = getActivityIntent().getIntExtra("type", 0);
        message = getActivityIntent().getStringExtra("message");
        path = getActivityIntent().getStringExtra("path");
        super.readArguments();
    }

    @Override
    protected void onContactSelected(final ContactList.Contact contact) {
        super.onContactSelected(contact);
        if (clickListener == null) {
            clickListener = new ContactSingleSelectClickListener();
        }
        // The listener is created on first use and reused after that. The action runs 500 ms later
        // on the list view's queue, not at once, and it uses the contact object captured at
        // selection time.
        contactListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any type other than the three known constants does nothing here.
                switch (selectType) {
                    case ContactSingleSelectFragment.TYPE_CARD:
                        clickListener.returnContactResult(activity, contact);
                        break;
                    case ContactSingleSelectFragment.TYPE_CONTACT:
                        clickListener.confirmForward(activity, contact, message);
                        break;
                    case ContactSingleSelectFragment.TYPE_COLLEAGUE:
                        clickListener.shareContact(activity, adapter, contact, path);
                        break;
                }
            }
        }, 500);
    }

    @Override
    public boolean handleBackPressed() {
        if (selectType == ContactSingleSelectFragment.TYPE_CARD) {
            return super.handleBackPressed();
        } else {
            return super.handleBackPressed();
        }
    }
}
