/*
 * Hosts the multiple-choice contact picker at its entry level and owns the selection that the
 * other pages edit. It passes `selectedContacts` and the title to the department page (request
 * 111) and the search page (request 104). In `onActivityResult` it takes back each list they
 * return with result code 1011 and makes it the current selection through `replaceSelected`. The
 * same checkbox and strip handling as the department page keeps `selectedContacts` and the checked
 * rows of `chooseAdapter` in step. `confirmSelection` ends the picker with result code 1011 and
 * the selection.
 */
package cn.fenletro.hrbp.im.choose.multiple;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.ContactList.Contact;
import cn.fenletro.hrbp.feature.contact.base.ContactHomeBaseFragment;
import cn.fenletro.hrbp.im.choose.support.ContactMultipleChooseAdapter;
import cn.fenletro.hrbp.im.choose.support.ContactSelectedAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.twowayview.widget.TwoWayView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 多选联系人 -- 首页
 */
public class ContactHomeMultipleChooseFragment extends ContactHomeBaseFragment
        implements ContactMultipleChooseAdapter.ContactSelectedListener, LsBaseRecyclerViewAdapter.OnItemClickListener {

    /**
     * The extra keys are shared by the department and search pages, both for their arguments and
     * for their results.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SELECTED = "selected";
    public static final String EXTRA_CREATE = "create";

    @BindView(id = R.id.ll_selected)
    private ViewGroup mLlSelected;

    @BindView(id = R.id.lv_selected)
    private TwoWayView mLvSelected;

    @BindView(id = R.id.tv_number)
    private TextView mTvNumber;

    @BindView(id = R.id.ll_confirm, click = true)
    private ViewGroup mLlConfirm;

    /**
     * Starts empty. Only user actions and the results from child pages fill it, because
     * `readIntentExtras` reads no selection.
     */
    private ArrayList<Contact> selectedContacts = new ArrayList<>();
    private ContactMultipleChooseAdapter chooseAdapter;
    private ContactSelectedAdapter selectedAdapter;
    private String title;

    @Override
    protected void readIntentExtras() {
        title = getIntent().getStringExtra(EXTRA_TITLE);
        super.readIntentExtras();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_home_multiple;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);

        getTitleBar().setTitle(title);
        // The search page gets the current selection and returns an edited one with result code
        // 1011.
        getTitleBar().setRightIcon(R.mipmap.icon_search).setRightClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> args = new HashMap<>();
                args.put(ContactHomeMultipleChooseFragment.EXTRA_SELECTED, selectedContacts);
                LsSimpleBackActivity.startForResult(ContactHomeMultipleChooseFragment.this, args,
                        SimpleBackPage.CONTACT_SEARCH_MULTIPLE_CHOOSE, 104);
            }
        });

        // Gives the list an empty adapter until `loadData` installs the real one.
        listView.setAdapter(new ContactMultipleChooseAdapter(listView, new ArrayList<Contact>(), R.layout.item_contact_choose));

        selectedAdapter = new ContactSelectedAdapter(mLvSelected, selectedContacts);
        selectedAdapter.setOnItemClickListener(this);
        mLvSelected.setAdapter(selectedAdapter);
    }

    @Override
    protected void loadData() {
        ContactList list = (ContactList) entity;
        // Inserts an empty `Contact` at index 0, so every loop over the adapter items starts at 1
        // to skip it.
        list.getList().add(0, new Contact());
        chooseAdapter = new ContactMultipleChooseAdapter(listView, list.getList(), R.layout.item_contact_choose);
        chooseAdapter.setSelectedListener(this);
        // Re-applies the checked state for ids already selected, then refreshes the select state
        // once.
        for (int i = 0; i < selectedContacts.size(); i++) {
            setContactChecked(selectedContacts.get(i).getId(), true, false);
        }
        chooseAdapter.refreshSelectState();
        listView.setAdapter(chooseAdapter);
    }

    // 1: select, 0: unselect, 4: select all, 3: unselect all
    @Override
    public void onSelectionChanged(int actionId, Contact contact) {
        List<Contact> contacts = chooseAdapter.getItems();
        switch (actionId) {
            case 1:
                updateSelected(true, contact);
                break;
            case 0:
                updateSelected(false, contact);
                break;
            case 4:
                // Select all: adds every real row, and ids already present are skipped.
                for (int i = 1; i < contacts.size(); i++) {
                    updateSelected(true, contacts.get(i));
                }
                break;
            case 3:
                for (int i = 1; i < contacts.size(); i++) {
                    updateSelected(false, contacts.get(i));
                }
                break;
        }
        // Runs for every action id, including codes not handled by the switch.
        selectedAdapter.notifyDataSetChanged();
        refreshSelectedCount();
    }

    /**
     * Looks up an entry by id. An add stores a new `Contact` with the id, organization name, name
     * and avatar only, and only if the id is absent. A remove drops the match if there is one.
     */
    private void updateSelected(boolean isAdd, Contact contact) {
        Contact selectedContact = null;
        for (int i = 0; i < selectedContacts.size(); i++) {
            if (selectedContacts.get(i).getId() == contact.getId()) {
                selectedContact = selectedContacts.get(i);
                break;
            }
        }
        if (isAdd) {
            if (selectedContact == null) {
                selectedContacts.add(new Contact(contact.getId(), contact.getOrganize_name(), contact.getName(), contact.getAvatar_img()));
            }
        } else {
            if (selectedContact != null) {
                selectedContacts.remove(selectedContact);
            }
        }
    }

    private void refreshSelectedCount() {
        int selectedCount = selectedContacts.size();
        // Example: 3 selected shows "(3)" and shows the bar; 0 shows "(0)" and hides it.
        mTvNumber.setText("(" + selectedCount + ")");
        mLlSelected.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
    }

    //selectedAdapter调用
    @Override
    public void onItemClick(View view, Object bean, int position) {
        // The id is read before removal, so the row in the choose list is unchecked and redrawn
        // before the entry disappears.
        setContactChecked(selectedContacts.get(position).getId(), false, true);
        selectedContacts.remove(position);
        selectedAdapter.notifyDataSetChanged();
        refreshSelectedCount();
    }

    //直接在chooseAdapter操作
    private void setContactChecked(int id, boolean checked, boolean refresh) {
        List<Contact> contacts = chooseAdapter.getItems();
        // Compares ids and stops at the first match. Row 0 is skipped.
        for (int i = 1; i < contacts.size(); i++) {
            if (contacts.get(i).getId() == id) {
                contacts.get(i).setSelected(checked);
                break;
            }
        }
        // Bulk callers pass false and refresh the select state once at the end.
        if (refresh) {
            chooseAdapter.refreshSelectState();
            chooseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Makes the returned list the selection while keeping existing entries. Example: if the
     * selection is [1, 2] and the result is [2, 3], id 1 is unchecked and removed, and id 3 is
     * added, which gives [2, 3].
     */
    private void replaceSelected(ArrayList<Contact> contacts) {
        //取消未包含在选中列表中的已选择项
        Iterator<Contact> iterator = selectedContacts.iterator();
        // The iterator's `remove` lets entries be dropped while the list is being walked.
        while (iterator.hasNext()) {
            Contact thisContact = iterator.next();
            boolean noMatch = true;
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).getId() == thisContact.getId()) {
                    noMatch = false;
                    break;
                }
            }
            if (noMatch) {
                setContactChecked(thisContact.getId(), false, false);
                iterator.remove();
            }
        }
        //将选中列表添加到已选择列表
        for (int i = 0; i < contacts.size(); i++) {
            updateSelected(true, contacts.get(i));
        }
        selectedAdapter.notifyDataSetChanged();
        refreshSelectedCount();
        //将已选择列表应用到chooseAdapter
        for (int i = 0; i < selectedContacts.size(); i++) {
            setContactChecked(selectedContacts.get(i).getId(), true, false);
        }
        chooseAdapter.refreshSelectState();
        chooseAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // `requestCode` is not checked, so results from both the search page and the department
        // page go through this same path.
        if (resultCode == 1011 && data != null) {
            ArrayList<Contact> contacts = data.getParcelableArrayListExtra(EXTRA_SELECTED);
            if (contacts != null) {
                replaceSelected(contacts);
            }
            // A child page that confirmed sets `EXTRA_CREATE`, so this page also returns the
            // merged selection and finishes.
            if (data.getBooleanExtra(EXTRA_CREATE, false)) {
                confirmSelection();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first, then the containers shown here are matched by view id.
        super.onClick(v);
        if (v.getId() == departmentContainer.getId()) {
            Map<String, Object> args = new HashMap<>();
            args.put(ContactHomeMultipleChooseFragment.EXTRA_TITLE, title);
            args.put(ContactHomeMultipleChooseFragment.EXTRA_SELECTED, selectedContacts);
            LsSimpleBackActivity.startForResult(this, args,
                    SimpleBackPage.CONTACT_DEPART_MULTIPLE_CHOOSE, 111);
        } else if (v.getId() == structureContainer.getId()) {
            // Tapping the structure header scrolls the list back to the top, but only while the
            // structure list is visible.
            if (structureListLayout.getVisibility() == View.VISIBLE) {
                listView.setSelection(0);
            }
        } else if (v.getId() == mLlConfirm.getId()) {
            confirmSelection();
        }
    }

    private void confirmSelection() {
        Intent intent = new Intent();
        // Unlike the child pages, no `EXTRA_CREATE` is added; the selection under result code 1011
        // is the whole result.
        intent.putExtra(EXTRA_SELECTED, selectedContacts);
        activity.setResult(1011, intent);
        activity.finish();
    }
}
