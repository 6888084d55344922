/*
 * Multi-select contact picker. It lists organization structures and contacts with check states,
 * shows a horizontal strip of chosen contacts, and returns them under "selected" with result code
 * 1011. selectedContacts is the master selection. syncContactSelection and syncStructureSelection
 * re-derive check flags from it, while updateSelectedContacts copies flags back into it. Nested
 * pickers for sub-organizations return 1011, which replaces the selection. Search returns 1021,
 * which merges into it. The sync methods dereference both contactAdapter and structureAdapter2, so
 * they assume bindData and showStructures have already run.
 */
package cn.fenletro.hrbp.feature.contact.select.multi;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.ContactList.Contact;
import cn.fenletro.hrbp.bean.contact.Structure;
import cn.fenletro.hrbp.feature.contact.ContactListFragment;
import cn.fenletro.hrbp.feature.contact.supprot.ContactSelectAdapter;
import cn.fenletro.hrbp.feature.contact.supprot.ContactSelectedAdapter;
import cn.fenletro.hrbp.feature.contact.supprot.StructureSelectedAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.twowayview.widget.TwoWayView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.utils.DensityUtils;

public class ContactMultiSelectFragment extends ContactListFragment implements ContactSelectAdapter.ContactSelectedListener,
        StructureSelectedAdapter.OnStructureClickListener, LsBaseRecyclerViewAdapter.OnItemClickListener {
    /**
     * The same key carries the preselection into the page and the final selection back out.
     */
    public static final String EXTRA_SELECTED = "selected";

    protected TwoWayView selectedView;
    protected ContactSelectAdapter contactAdapter;
    protected StructureSelectedAdapter structureAdapter2;
    protected ContactSelectedAdapter selectedAdapter;
    /**
     * Holds copies of contacts, not the list items themselves, and is matched against list items
     * by id only. Every mutation is followed by selectedAdapter.notifyDataSetChanged() so the
     * strip stays current.
     */
    protected ArrayList<Contact> selectedContacts = new ArrayList<>();
    protected ImageView searchIcon;
    protected TextView searchText;
    /**
     * Read from the "contactList" and "contactList_size" extras. They are used only in mail-group
     * mode: the list to display and the count shown in the total label.
     */
    private List<Contact> contactListExtra;
    private int contactListSize = 0;

    /**
     * Starts with no organize id, preselection or contact list, using request code 111.
     */
    public static void startMultiSelect(Fragment fragment, String title, boolean choose) {
        Map<String, Object> data = new HashMap<>();
        data.put("title", title);
        data.put("show_top", false);
        data.put("choose_self", choose);
        LsSimpleBackActivity.startForResult(fragment, data, SimpleBackPage.CONTACT_MULTI_SELECT, 111);
    }

    public static void startMultiSelectForOrganize(Fragment fragment, String title, int organizeId, ArrayList<Contact> selected, boolean fixedItems) {
        startMultiSelectFull(fragment, title, organizeId, selected, fixedItems, false, null, 0);
    }

    /**
     * fixedItems is stored under "choose_self". Both launchers use request code 111 and page
     * CONTACT_MULTI_SELECT.
     */
    public static void startMultiSelectFull(Fragment fragment, String title, int organizeId, ArrayList<Contact> selected, boolean fixedItems, boolean isMailGroup, List<Contact> list, int size) {
        Map<String, Object> data = new HashMap<>();
        data.put("organize_id", organizeId);
        data.put("title", title);
        data.put(EXTRA_SELECTED, selected);
        data.put("choose_self", fixedItems);
        data.put("isMailGroup", isMailGroup);
        data.put("contactList", list);
        data.put("contactList_size", size);
        data.put("show_top", false);
        LsSimpleBackActivity.startForResult(fragment, data, SimpleBackPage.CONTACT_MULTI_SELECT, 111);
    }

    @Override
    protected void readArguments() {
        // The extras are read before super.readArguments. A missing preselection becomes an empty
        // list, so later code never null-checks selectedContacts.
        selectedContacts = getActivityIntent().getParcelableArrayListExtra(EXTRA_SELECTED);
        contactListExtra = getActivityIntent().getParcelableArrayListExtra("contactList");
        contactListSize = getActivityIntent().getIntExtra("contactList_size", 0);
        if (selectedContacts == null) {
            selectedContacts = new ArrayList<>();
        }
        super.readArguments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_select_list;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        selectedView = (TwoWayView) findView(R.id.lv_selected);
        selectedAdapter = new ContactSelectedAdapter(selectedView, selectedContacts);
        selectedAdapter.setOnItemClickListener(this);
        selectedView.setAdapter(selectedAdapter);

        searchIcon = (ImageView) findView(R.id.iv_search);

        searchText = (TextView) findView(R.id.tv_search);
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mail-group mode an empty organizeId is passed instead of the current one. The
                // search result comes back through the 1021 branch of onActivityResult.
                ContactMultiSearchFragment.startSearch(ContactMultiSelectFragment.this, chooseSelf, mailGroupMode ? "" : String.valueOf(organizeId));
            }
        });

        structureTitleView.setVisibility(View.VISIBLE);

        // Returns the current selection with result code 1011. A parent picker that launched this
        // page handles that code by replacing its own selection.
        getTitleBuilder().setRightText("确定").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra(EXTRA_SELECTED, selectedContacts);
                activity.setResult(1011, result);
                activity.finish();
            }
        });
        // Sizes the strip and sets the button label for the preselected contacts before any list
        // data is bound.
        loadEmployees();

        // In mail-group mode with a supplied list, the entity is built from the passed contacts
        // and bound at once.
        if (mailGroupMode && contactListExtra != null) {
            entity = new ContactList();
            ((ContactList) entity).setContactList(contactListExtra);
            ((ContactList) entity).setSize(contactListExtra.size());
            bindData();
        }
    }

    /**
     * Tapping a chip removes that position from the selection. The list check marks and structure
     * states are then re-derived, and the strip and button are resized.
     */
    @Override
    public void onItemClick(View itemView, Object data, int position) {
        selectedContacts.remove(position);
        selectedAdapter.notifyDataSetChanged();
        syncContactSelection();
        loadEmployees();
    }

    @Override
    protected void showStructures(List<Structure> structures) {
        // A new adapter is built on every call. The structure section is hidden when the list is
        // empty.
        structureLayout.setVisibility(structures.size() > 0 ? View.VISIBLE : View.GONE);
        structureAdapter2 = new StructureSelectedAdapter(structureListView, structures, R.layout.item_structure_expect);
        structureAdapter2.setOnStructureClickListener(this);
        structureListView.setAdapter(structureAdapter2);
    }

    @Override
    public void onStructureClick(boolean isContent, boolean checked, Structure data) {
        // isContent means the row itself was tapped. This opens a nested picker for that
        // organization, but only when the structure is not already fully selected, and passes the
        // current selection as its preselection.
        if (isContent) {
            if (!data.isSelected()) {
                startMultiSelectForOrganize(this, title, data.getId(), selectedContacts, chooseSelf);
            }
        } else {
            // A checkbox tap sets the check flag on every loaded contact whose id is among the
            // structure's children. updateSelectedContacts then copies those flags into the
            // selection.
            List<Integer> children = data.getChildren();
            List<Contact> contacts = contactAdapter.getItems();
            for (int i = 0; i < contacts.size(); i++) {
                Contact contact = contacts.get(i);
                for (int j = 0; j < children.size(); j++) {
                    if (contact.getId() == children.get(j)) {
                        contact.setSelected(checked);
                        break;
                    }
                }
            }
            contactAdapter.notifyDataSetChanged();
            updateSelectedContacts();
        }
    }

    @Override
    protected void bindData() {
        ((ContactList) entity).getList().add(0, new Contact(99999, "", "全员", "", "", 0));
        contactAdapter = new ContactSelectAdapter(contactListView, ((ContactList) entity).getList(), R.layout.item_contact_expect);
        contactAdapter.setChooseSelf(chooseSelf);
        contactAdapter.setSelectedListener(this);
        contactListView.setAdapter(contactAdapter);
        contactListView.setOnItemClickListener(null);
        // Mail-group mode shows the passed contactList_size; otherwise the entity's size is used.
        if (mailGroupMode) {
            totalNumView.setText("全员(" + contactListSize + ")人");
        } else {
            totalNumView.setText("全员(" + ((ContactList) entity).getSize() + ")人");
        }
        // Applies the existing selection to the freshly bound items.
        syncContactSelection();
    }

    @Override
    public void onContactSelected(Contact data) {
        // The select-all row copies its state onto every loaded item, itself included, before the
        // selection is updated.
        if (data.getId() == 99999) {
            List<Contact> contacts = contactAdapter.getItems();
            for (int i = 0; i < contacts.size(); i++) {
                contacts.get(i).setSelected(data.isSelected());
            }
            contactAdapter.notifyDataSetChanged();
        }
        updateSelectedContacts();
        // Structures are set after updateSelectedContacts, which has already synced them from the
        // contacts. This pass forces every structure to match the select-all state.
        if (data.getId() == 99999) {
            List<Structure> structures = structureAdapter2.getItems();
            for (int i = 0; i < structures.size(); i++) {
                structures.get(i).setSelected(data.isSelected());
            }
            structureAdapter2.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 1011 result from a nested picker replaces the whole selection with fresh copies, then
        // runs the onSelectedContactsReplaced hook.
        if (resultCode == 1011) {
            if (data != null) {
                ArrayList<Contact> back = data.getParcelableArrayListExtra(EXTRA_SELECTED);
                if (back != null) {
                    selectedContacts.clear();
                    for (int i = 0; i < back.size(); i++) {
                        Contact contact = back.get(i);
                        selectedContacts.add(new Contact(contact.getId(), contact.getOrganize_name(), contact.getName(), contact.getAvatar_img(), contact.getLetter()));
                    }
                    selectedAdapter.notifyDataSetChanged();
                    syncContactSelection();
                    onSelectedContactsReplaced();
                    loadEmployees();
                }
            }
        } else if (resultCode == 1021) {
            if (data != null) {
                ArrayList<Contact> back = data.getParcelableArrayListExtra("selected");
                if (back != null) {
                    for (int i = 0; i < back.size(); i++) {
                        Contact contact = back.get(i);
                        boolean exists = false;
                        for (int j = 0; j < selectedContacts.size(); j++) {
                            if (selectedContacts.get(j).getId() == contact.getId()) {
                                exists = true;
                                break;
                            }
                        }
                        if (exists) {
                            continue;
                        }
                        selectedContacts.add(new Contact(contact.getId(), contact.getOrganize_name(), contact.getName(), contact.getAvatar_img(), contact.getLetter()));
                    }
                    selectedAdapter.notifyDataSetChanged();
                    syncContactSelection();
                    loadEmployees();
                }
            }

        }
        // The superclass still receives every result, including the two codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Works for each loaded contact. A checked contact that is missing from the selection is
     * appended as a copy. An unchecked contact that is present is removed at the index found.
     * Selected contacts absent from the loaded list are untouched, so picks from other
     * organizations survive. Example: selection [2, 7], loaded items 2 (unchecked) and 4 (checked)
     * give [7, 4].
     */
    protected void updateSelectedContacts() {
        List<Contact> contacts = contactAdapter.getItems();
        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = contacts.get(i);
            boolean isAdd = false, cancel = true;
            int pos = -1;
            for (int j = 0; j < selectedContacts.size(); j++) {
                Contact selected = selectedContacts.get(j);
                if (contact.getId() == selected.getId()) {
                    cancel = false;
                    isAdd = contact.isSelected();
                    pos = j;
                    break;
                }
            }
            if (contact.isSelected()) {
                if (!isAdd) {
                    selectedContacts.add(new Contact(contact.getId(), contact.getOrganize_name(), contact.getName(), contact.getAvatar_img(), contact.getLetter()));
                }
            } else {
                if (!cancel && pos > -1) {
                    selectedContacts.remove(pos);
                }
            }
        }
        selectedAdapter.notifyDataSetChanged();
        syncStructureSelection();
        loadEmployees();
    }

    /**
     * The strip grows with the count until it reaches its cap. One chip gives 0.48 × (76 + 36) =
     * 53.76dp. Seven give 0.48 × 568 = 272.64dp, which equals maxWidth, so counts above 7 stay at
     * the cap. With zero selected, the strip is hidden, the search icon is shown and the confirm
     * button is disabled.
     */
    private void loadEmployees() {
        int count = selectedContacts.size();
        int maxWidth = DensityUtils.a(activity, 272.64f);
        int width = DensityUtils.a(activity, 0.48f * (76 * count + 36));
        selectedView.getLayoutParams().width = count <= 7 ? width : maxWidth;
        selectedView.setselection(count - 1);
        selectedView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        searchIcon.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        getTitleBuilder().setRightText(count == 0 ? "确定" : ("确定(" + count + "人)"));
        getTitleBuilder().setRightEnabled(count > 0);
    }

    /**
     * Every item is cleared first and then re-marked if its id is in the selection. Items whose
     * contacts were removed elsewhere therefore lose their check.
     */
    private void syncContactSelection() {
        List<Contact> contacts = contactAdapter.getItems();
        for (int i = 0; i < contacts.size(); i++) {
            Contact itemData = contacts.get(i);
            itemData.setSelected(false);
            for (int j = 0; j < selectedContacts.size(); j++) {
                Contact selected = selectedContacts.get(j);
                if (itemData.getId() == selected.getId()) {
                    itemData.setSelected(true);
                    break;
                }
            }
        }
        contactAdapter.notifyDataSetChanged();
        syncStructureSelection();
    }

    /**
     * A structure counts as selected when each child id that appears among the loaded contacts is
     * selected. Child ids not in the loaded list are ignored. For example, children [1, 2, 9] with
     * 1 and 2 selected and 9 not loaded yields selected. A structure with no children keeps its
     * current flag.
     */
    private void syncStructureSelection() {
        List<Contact> contacts = contactAdapter.getItems();
        List<Structure> structures = structureAdapter2.getItems();
        for (int i = 0; i < structures.size(); i++) {
            Structure itemData = structures.get(i);
            List<Integer> children = itemData.getChildren();
            boolean isAllSelected = true;
            for (int j = 0; j < children.size(); j++) {
                for (int k = 0; k < contacts.size(); k++) {
                    Contact contact = contacts.get(k);
                    if (children.get(j) == contact.getId()) {
                        if (!contact.isSelected()) {
                            isAllSelected = false;
                        }
                        break;
                    }
                }
                if (!isAllSelected) {
                    break;
                }
            }
            if (children.size() <= 0) {
                isAllSelected = itemData.isSelected();
            }
            itemData.setSelected(isAllSelected);
        }
        structureAdapter2.notifyDataSetChanged();
    }

    /**
     * Called only after a 1011 result replaces the selection. It does nothing here, so subclasses
     * can react.
     */
    protected void onSelectedContactsReplaced() {
    }
}
