/*
 * Shows the department's contacts with checkboxes, keeps the running selection that was passed in,
 * and returns it to the caller. The data comes from the base fragment in `loadData`, which puts
 * each already-selected id into the checked state of `chooseAdapter`. Checkbox events in
 * `onSelectionChanged` and taps in the selected strip in `onItemClick` both edit
 * `selectedContacts`. Both then refresh the strip and the count. Pressing back returns the list
 * with result code 1011, and confirming also sets `EXTRA_CREATE`.
 */
package cn.fenletro.hrbp.im.choose.multiple;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.ContactList.Contact;
import cn.fenletro.hrbp.feature.contact.base.ContactDepartmentBaseFragment;
import cn.fenletro.hrbp.im.choose.support.ContactMultipleChooseAdapter;
import cn.fenletro.hrbp.im.choose.support.ContactSelectedAdapter;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.twowayview.widget.TwoWayView;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * 多选联系人 -- 部门
 */
public class ContactDepartMultipleChooseFragment extends
        ContactDepartmentBaseFragment
        implements ContactMultipleChooseAdapter.ContactSelectedListener, LsBaseRecyclerViewAdapter.OnItemClickListener {

    @BindView(id = R.id.ll_selected)
    private ViewGroup mLlSelected;

    @BindView(id = R.id.lv_selected)
    private TwoWayView mLvSelected;

    @BindView(id = R.id.tv_number)
    private TextView mTvNumber;

    /**
     * Because `click = true`, taps on the confirm bar go to `onClick`.
     */
    @BindView(id = R.id.ll_confirm, click = true)
    private ViewGroup mLlConfirm;

    private String title2;
    /**
     * Matched by id only. `updateSelected` keeps at most one entry per id.
     */
    private ArrayList<Contact> selectedContacts = new ArrayList<>();
    private ContactMultipleChooseAdapter chooseAdapter;
    private ContactSelectedAdapter selectedAdapter;

    @Override
    protected void readIntentExtras() {
        // Reads the extras before `super.readIntentExtras()`, so the title and the selection are
        // set before the base fragment handles its own extras.
        title2 = getIntent().getStringExtra(ContactHomeMultipleChooseFragment.EXTRA_TITLE);
        // This is null when the caller passed no selection; `initView` replaces null with an empty
        // list.
        selectedContacts = getIntent().getParcelableArrayListExtra(ContactHomeMultipleChooseFragment.EXTRA_SELECTED);
        super.readIntentExtras();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_depart_multiple;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);

        getTitleBar().setTitle(title2 + "（我的部门）");

        // Gives the list an empty adapter until `loadData` installs the real one.
        listView.setAdapter(new ContactMultipleChooseAdapter(listView, new ArrayList<Contact>(), R.layout.item_contact_choose));

        if (selectedContacts == null) {
            selectedContacts = new ArrayList<>();
        }
        selectedAdapter = new ContactSelectedAdapter(mLvSelected, selectedContacts);
        selectedAdapter.setOnItemClickListener(this);
        mLvSelected.setAdapter(selectedAdapter);

        // Hides the selected bar at start if the passed selection is empty.
        refreshSelectedCount();
    }

    @Override
    protected void loadData() {
        ContactList list = (ContactList) entity;
        // Inserts an empty `Contact` at index 0, so every loop over the adapter items starts at 1
        // to skip it.
        list.getList().add(0, new Contact());
        chooseAdapter = new ContactMultipleChooseAdapter(listView, list.getList(), R.layout.item_contact_choose);
        chooseAdapter.setSelectedListener(this);
        // Marks each passed-in id as checked with refresh off, then refreshes the select state
        // once after the loop.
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
                // Select all: adds every real row. Rows already selected are skipped by the id
                // check in `updateSelected`.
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
     * Finds an entry by id, then adds a copy or removes the match. Example: with the selected ids
     * [5, 7], adding 7 changes nothing, and removing 5 leaves [7].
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
        // The id is read before the entry at `position` is removed, so the matching row in the
        // choose list is unchecked and redrawn first.
        setContactChecked(selectedContacts.get(position).getId(), false, true);
        selectedContacts.remove(position);
        selectedAdapter.notifyDataSetChanged();
        refreshSelectedCount();
    }

    //直接在chooseAdapter操作
    private void setContactChecked(int id, boolean checked, boolean refresh) {
        // `onItemClick` can run before `loadData` has built `chooseAdapter`; in that case only the
        // selected list changes.
        if (chooseAdapter == null) {
            return;
        }
        List<Contact> contacts = chooseAdapter.getItems();
        // Compares ids and stops at the first match. Row 0 is skipped.
        for (int i = 1; i < contacts.size(); i++) {
            if (contacts.get(i).getId() == id) {
                contacts.get(i).setSelected(checked);
                break;
            }
        }
        // Bulk callers pass false and refresh the select state once themselves.
        if (refresh) {
            chooseAdapter.refreshSelectState();
            chooseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == mLlConfirm.getId()) {
            confirmSelection();
        }
        super.onClick(view);
    }

    @Override
    public boolean handleBackPressed() {
        // Back returns the current selection without `EXTRA_CREATE`. The home page merges it into
        // its own list and stays open.
        Intent intent = new Intent();
        intent.putExtra(ContactHomeMultipleChooseFragment.EXTRA_SELECTED, selectedContacts);
        activity.setResult(1011, intent);
        activity.finish();
        return super.handleBackPressed();
    }

    private void confirmSelection() {
        Intent intent = new Intent();
        // `EXTRA_CREATE` tells the home page to confirm the merged selection at once and finish as
        // well.
        intent.putExtra(ContactHomeMultipleChooseFragment.EXTRA_CREATE, true);
        intent.putExtra(ContactHomeMultipleChooseFragment.EXTRA_SELECTED, selectedContacts);
        activity.setResult(1011, intent);
        activity.finish();
    }
}
