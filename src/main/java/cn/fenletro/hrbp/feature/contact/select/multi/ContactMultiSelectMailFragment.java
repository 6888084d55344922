/*
 * Builds a contact picker for choosing mail recipients on top of the inherited multi-select
 * screen, with two extra sections filled by two server requests: recent mail contacts and mail
 * groups. The recent section, the main contact list and the group list each hold their own Contact
 * or group objects. Selection is copied between them by matching ids. Ticking a mail group selects
 * its members in the main list. Opening a group launches the full multi-select page with the
 * group's members grouped under letter headers. When the inherited selection is replaced, each
 * group's own selected flag is recomputed from its members.
 */
package cn.fenletro.hrbp.feature.contact.select.multi;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.MailGroupItemBean;
import cn.fenletro.hrbp.bean.MailGroupListBean;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.contact.supprot.ContactSelectAdapter;
import cn.fenletro.hrbp.feature.contact.supprot.MaiGroupAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactMultiSelectMailFragment extends ContactMultiSelectFragment implements
        MaiGroupAdapter.OnStructureClickListener {
    /**
     * Adapter for the recent-contacts list, created anew on each successful response; it is
     * separate from the inherited contactAdapter, which holds the main list's own Contact objects.
     */
    private ContactSelectAdapter contactAdapter2;
    private MaiGroupAdapter mailGroupAdapter;
    /**
     * Stays null until the mail-group response has been parsed.
     */
    private MailGroupListBean mailGroupList;
    /**
     * Recent contacts from the last successful response; null until then, which makes
     * onContactSelected skip its sync.
     */
    private ContactList contactList;

    /**
     * Always asks for result code 111, hides the top section and sets isWriteMail to true; only
     * the title and choose_self vary per caller.
     */
    public static void launchMultiSelectMail(Fragment fragment, String title, boolean chooseSelf) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("title", title);
        arguments.put("show_top", false);
        arguments.put("isWriteMail",true);
        arguments.put("choose_self", chooseSelf);
        LsSimpleBackActivity.startForResult(fragment, arguments,
                SimpleBackPage.CONTACT_MULTI_MAIL, 111);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search page gets the current organizeId as a string, along with a true flag.
                ContactMultiSearchFragment.startSearch(ContactMultiSelectMailFragment.this,true,String.valueOf(organizeId));
            }
        });

        // The two requests run independently and either may finish first. That is why
        // onContactSelected checks contactList for null and onSelectedContactsReplaced checks
        // mailGroupAdapter for null.
        loadEmployees();

        syncContactSelection();

    }

    /**
     * Requests the recent mail contacts and, once parsed, shows them in their own list and reveals
     * the recent section.
     */
    private void loadEmployees() {
        DataManage.request("/mail_recent_contacts", true, null, null, new RequestCallBack() {
            @Override
            public void onNext(String result) {
                super.onNext(result);
                try {
                    contactList = Parser.parseObject(new ContactList(), result);
                    contactAdapter2 = new ContactSelectAdapter(recentListView, contactList.getList(),
                            R.layout.item_contact_expect);
                    // Choosing oneself is always allowed here, whatever choose_self the page was
                    // launched with.
                    contactAdapter2.setChooseSelf(true);
                    contactAdapter2.setSelectedListener(new ContactSelectAdapter.ContactSelectedListener() {
                        @Override
                        public void onContactSelected(ContactList.Contact contact) {
                            // Copies each recent contact's selected flag onto the main-list
                            // contact with the same id. Recent contacts absent from the main list
                            // are skipped, and the inner break stops at the first id match.
                            List<ContactList.Contact> items = contactAdapter.getItems();
                            List<ContactList.Contact> itemsRecent = contactList.getList();
                            for (int i = 0; i < itemsRecent.size(); i++) {
                                ContactList.Contact c = itemsRecent.get(i);
                                for (int j = 0; j < items.size(); j++) {
                                    ContactList.Contact item = items.get(j);
                                    if (item.getId() == c.getId()) {
                                        item.setSelected(c.isSelected());
                                        break;
                                    }
                                }
                            }
                            contactAdapter.notifyDataSetChanged();
                            selectedAdapter.notifyDataSetChanged();
                            // Both adapters are redrawn first, and then updateSelectedContacts
                            // recomputes the inherited selection from the updated main list.
                            updateSelectedContacts();
                        }
                    });
                    recentListView.setAdapter(contactAdapter2);
                    // Clears any item click listener on this list, so a row's selection goes only
                    // through the adapter's selected listener set above.
                    recentListView.setOnItemClickListener(null);
                    recentLayout.setVisibility(View.VISIBLE);
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                    e.showToast(activity);
                    handleErrorCode(e.getErrorCode(), e.getErrorMsg());
                }
            }


            @Override
            public void logError(String errorLog) {
                super.logError(errorLog);
            }
        });

    }

    /**
     * Requests the mail groups, shows the group section, and makes this fragment the receiver of
     * the adapter's group clicks.
     */
    private void syncContactSelection() {
        DataManage.request("/mail_group_index", true, null, null, new RequestCallBack() {
            @Override
            public void onNext(String result) {
                super.onNext(result);
                try {
                    mailGroupList = Parser.parseObject(new MailGroupListBean(), result);
                    mailGroupLayout.setVisibility(View.VISIBLE);
                    mailGroupAdapter = new MaiGroupAdapter(mailGroupListView,
                            mailGroupList.getList(), R.layout.item_structure_expect);
                    mailGroupAdapter.setStructureClickListener(ContactMultiSelectMailFragment.this);
                    mailGroupListView.setAdapter(mailGroupAdapter);
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                    e.showToast(activity);
                    handleErrorCode(e.getErrorCode(), e.getErrorMsg());
                }
            }


            @Override
            public void logError(String errorLog) {
                super.logError(errorLog);
            }
        });

    }

    /**
     * Syncs in the opposite direction from the recent list's listener: each main-list contact's
     * selected flag is copied onto the recent contact with the same id, so ticking someone in the
     * main list also ticks them under recent contacts.
     */
    @Override
    public void onContactSelected(ContactList.Contact contact) {
        super.onContactSelected(contact);
        if (contactAdapter != null && contactList != null) {
            List<ContactList.Contact> items = contactAdapter.getItems();
            List<ContactList.Contact> itemsRecent = contactList.getList();
            if (items != null && itemsRecent != null) {
                for (int i = 0; i < items.size(); i++) {
                    ContactList.Contact c = items.get(i);
                    for (int j = 0; j < itemsRecent.size(); j++) {
                        ContactList.Contact item = itemsRecent.get(j);
                        if (item.getId() == c.getId()) {
                            item.setSelected(c.isSelected());
                            break;
                        }
                    }
                }
            }
            // This only runs when contactList is set, and the response handler assigns
            // contactAdapter2 right after contactList.
            contactAdapter2.notifyDataSetChanged();
        }
    }

    /**
     * When hasClicked is true and the group is not yet selected, its member page is opened; an
     * already selected group ignores the click. When hasClicked is false, isSelected is applied to
     * every main-list contact whose id belongs to the group.
     */
    @Override
    public void onStructureClick(boolean hasClicked, boolean isSelected, MailGroupItemBean structure) {
        if (hasClicked) {
            if (!structure.isSelected()) {
                List<ContactList.Contact> contacts = new ArrayList<>();
                List<MailGroupItemBean.ItemBean> item = structure.getItem();
                // The "-" start value makes the first member get a header row, unless its letter
                // is itself "-".
                String letter = "-";
                String itemLetter;
                for (MailGroupItemBean.ItemBean chooseSelfLists : item) {
                    itemLetter = chooseSelfLists.getLetter();
                    if (!TextUtils.equals(letter, itemLetter)) {
                        // A header row is inserted each time the letter changes, with id 0 and a
                        // last argument of 1, while member rows use 0. For example, members
                        // lettered A, A, B become header A, member, member, header B, member.
                        // Headers only follow changes in order, so unsorted letters give repeated
                        // headers.
                        ContactList.Contact letterContact = new ContactList.Contact(0, "", "", "", itemLetter, 1);
                        contacts.add(letterContact);
                        letter = itemLetter;
                    }
                    ContactList.Contact contact = new ContactList.Contact(chooseSelfLists.getId(),
                            chooseSelfLists.getOrganize_name(), chooseSelfLists.getName(),
                            chooseSelfLists.getAvatar(), chooseSelfLists.getLetter(), 0);
                    contacts.add(contact);
                }

                // Passes the group id, the current selection and the group's reported count along
                // with the prebuilt rows, so the next page shows just this group.
                ContactMultiSelectFragment.startMultiSelectFull(this, title, structure.getId(),
                        selectedContacts, chooseSelf, true, contacts, structure.getCount());
            }
        } else {
            // Members with no matching contact in the main list are ignored. After all flags are
            // set, updateSelectedContacts rebuilds the selection from them.
            List<MailGroupItemBean.ItemBean> item = structure.getItem();
            List<ContactList.Contact> items = contactAdapter.getItems();
            for (int j = 0; j < items.size(); j++) {
                ContactList.Contact chooseSelf = items.get(j);
                for (int i = 0; i < item.size(); i++) {
                    MailGroupItemBean.ItemBean chooseSelfLists = item.get(i);
                    if (chooseSelf.getId() == chooseSelfLists.getId()) {
                        chooseSelf.setSelected(isSelected);
                        break;
                    }
                }
            }

            contactAdapter.notifyDataSetChanged();
            updateSelectedContacts();
        }

    }

    /**
     * Marks a group selected when every member found in the main list is selected. Members not
     * found there do not count against it. For example, members 5 and 7, with 5 selected and 7
     * not, gives false; if 7 is not in the list at all, it gives true.
     */
    @Override
    protected void onSelectedContactsReplaced() {
        if(mailGroupAdapter == null)
            return;

        List<MailGroupItemBean> mailLists = mailGroupAdapter.getItems();
        List<ContactList.Contact> contacts = contactAdapter.getItems();
        MailGroupItemBean mailGroup;
        List<MailGroupItemBean.ItemBean> member;
        boolean isMultiSelected;
        for (int j = 0; j < mailLists.size(); j++) {
            mailGroup = mailLists.get(j);
            member = mailGroup.getItem();
            isMultiSelected = true;
            // The outer loop stops at the first unselected member, since one is enough to clear
            // the group.
            for(int i = 0; i < member.size(); i++) {
                for(int n = 0; n < contacts.size(); n++) {
                    ContactList.Contact contact = contacts.get(n);
                    if(member.get(i).getId() == contact.getId()) {
                        if(!contact.isSelected()) {
                            isMultiSelected = false;
                        }
                        break;
                    }
                }
                if(!isMultiSelected)
                    break;
            }
            // A group with no members has nothing to check, so it keeps its current selected flag
            // instead of becoming true by default.
            if(member.size() <= 0) {
                isMultiSelected = mailGroup.isSelected();
            }
            mailGroup.setSelected(isMultiSelected);
        }
        mailGroupAdapter.notifyDataSetChanged();
    }
}
