/*
 * Lets the user pick contacts from an organisation's contact list and its sub-structures, then
 * create a chat group from them. selectedContacts is the one shared selection: the chip row, the
 * contact checkboxes and the structure checkboxes are all rebuilt from it. updateSelection copies
 * the checkbox state into it, and syncContactSelection copies it back to the checkboxes.
 * Sub-structures and search open nested pages with request code 111. Those pages return their
 * selection with result code 1011 through onActivityResult. A successful group creation posts
 * "contact_close", which finishes every open page of this kind.
 */
package cn.fenletro.hrbp.expect.contact;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.ContactList.Contact;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.contact.Structure;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.expect.contact.supprot.ContactSelectAdapter;
import cn.fenletro.hrbp.expect.contact.supprot.ContactSelectedAdapter;
import cn.fenletro.hrbp.expect.contact.supprot.StructureSelectedAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.twowayview.widget.TwoWayView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.DensityUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ContactListSelectFragment extends ContactListFragment implements ContactSelectAdapter.ContactSelectedListener, StructureSelectedAdapter.OnStructureClickListener, LsBaseRecyclerViewAdapter.OnItemClickListener {

	public static final String EXTRA_SELECTED = "selected";

	protected ContactSelectAdapter contactAdapter;

	protected StructureSelectedAdapter structureAdapter2;

	private ImageView searchIcon;

	private TextView searchText;

	private TwoWayView selectedListView;

	protected ContactSelectedAdapter selectedAdapter;

	protected ArrayList<Contact> selectedContacts = new ArrayList<>();

	/**
	 * Opens a nested copy of this page for one structure, carrying the current selection. The key
	 * "selected" matches EXTRA_SELECTED, the key initData reads back. The result comes back to
	 * onActivityResult.
	 */
	public static void launchSelect(Fragment fragment, int structureId, ArrayList<Contact> selected) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("organize_id", structureId);
		params.put("selected", selected);
		params.put("show_top", false);
		params.put("title", "选择联系人");

		LsSimpleBackActivity.startForResult(fragment, params, SimpleBackPage.CONTACT_SELECT, 111);
	}

	@Override protected void initData() {
		// The selection is read before super.initData() runs. A missing extra falls back to an
		// empty list, so the loops over selectedContacts never see null.
		selectedContacts = getIntent().getParcelableArrayListExtra(EXTRA_SELECTED);
		if (selectedContacts == null) {
			selectedContacts = new ArrayList<>();
		}
		super.initData();
	}

	@Override protected int getLayoutId() {
		return R.layout.fragment_contact_select_list;
	}

	@Override protected void initViews(View rootView) {
		super.initViews(rootView);

		selectedListView = (TwoWayView) findView(R.id.lv_selected);
		selectedAdapter = new ContactSelectedAdapter(selectedListView, selectedContacts);
		selectedAdapter.setOnItemClickListener(this);
		selectedListView.setAdapter(selectedAdapter);

		searchIcon = (ImageView) findView(R.id.iv_search);
		searchText = (TextView) findView(R.id.tv_search);
		searchText.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				ContactSelectSearchFragment.launch(ContactListSelectFragment.this);
			}
		});

		structureText.setVisibility(View.VISIBLE);

		getTitleBar().setRightText("确定").setRightClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				showCreateGroupDialog();
			}
		});

		// Sets the chip row size and the title button for the initial selection, which may be
		// non-empty when this is a nested page.
		refreshHeader();
	}

	private void showCreateGroupDialog() {
		CreateGroupDialog dialog = new CreateGroupDialog();
		dialog.showDialog(getFragmentManager(), new CreateGroupDialog.OnDismissListener() {
			@Override public void onConfirm(String group_name) {
				createGroup(group_name);
			}
		});
	}

	private void createGroup(final String groupName) {
		if (TextUtils.isEmpty(groupName)) {
			ToastUtils.show(activity, "群组名称不能为空！");
			return;
		}

		// Only ids are sent. An empty selection is rejected before the current user's id is added,
		// so a group can never hold only its creator.
		List<Integer> employee_ids = new ArrayList<>();
		for (int pos = 0; pos < selectedContacts.size(); pos++) {
			employee_ids.add(selectedContacts.get(pos).getId());
		}
		if (employee_ids.isEmpty()) {
			ToastUtils.show(activity, "群组成员不能为空！");
			return;
		}
		// the current user always joins the new group
		if (!employee_ids.contains(UserManager.getEmployeeId2())) {
			employee_ids.add(UserManager.getEmployeeId2());
		}

		Map<String, Object> params = new HashMap<>();
		params.put("group_type", "1");
		params.put("group_name", groupName);
		params.put("employee_ids", employee_ids);

		showLoadingDialog();
		DataManage.request("/im_group_create", true, null, params, new RequestCallBack() {

			@Override public void onSuccess(String response) {
				super.onSuccess(response);

				try {
					CommonHttpPostResponse resultBean = Parser.parseCommonHttpPostResponse(response);
					// Code 0 opens the new group's conversation and broadcasts status 3 on
					// "contact_close". acceptEventBus then finishes each select page still
					// registered, not only this one.
					if (resultBean.getCode() == 0) {
						ToastUtils.show(activity, "创建成功!");
						JSONObject jsonObject = (JSONObject) resultBean.getData();
						int targetId = jsonObject.optInt("group_id");
						RongIM.getInstance().startConversation(activity, Conversation.ConversationType.GROUP, String.valueOf(targetId), groupName);
						EventBus.getDefault().post(new AndroidBUSBean(3), "contact_close");
					}
					else {
						// -2: login required, retry after logging in again
						if (resultBean.getCode() == -2) {
							// Retries with the same name after login. The server message is still
							// toasted below in every non-zero case, -2 included.
							LoginUtils.login(activity, new LoginResultListener() {
								@Override public void onLoginSuccess() {
									createGroup(groupName);
								}
							});
						}

						ToastUtils.show(activity, resultBean.getMsg());
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override public void onFailure(String response) {
				super.onFailure(response);
			}

			@Override public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the loading dialog shown above is always
				// closed.
				dismissDialog();
			}
		});

	}

	/**
	 * Tapping a chip removes that contact by its position in selectedContacts.
	 * syncContactSelection then clears its checkbox and recomputes the structure checkboxes.
	 */
	@Override public void onItemClick2(View view, Object tag, int position) {
		selectedContacts.remove(position);
		selectedAdapter.notifyDataChanged();

		syncContactSelection();
		refreshHeader();
	}

	@Override protected void showStructures(List<Structure> structures) {
		// The structure area is hidden when there are none. Each call builds a new adapter, and
		// the sync methods read structureAdapter2 afterwards.
		structureLayout.setVisibility(structures.size() > 0 ? View.VISIBLE : View.GONE);
		structureAdapter2 = new StructureSelectedAdapter(structureList, structures, R.layout.item_structure_expect);
		structureAdapter2.setOnStructureClickListener(this);
		structureList.setAdapter(structureAdapter2);
	}

	@Override public void onStructureSelected(boolean hasSub, boolean isSelect, Structure structure) {
		if (hasSub) {
			// A structure with sub-structures opens a nested page, unless it is already selected.
			// A leaf structure instead toggles every selectable contact whose id is in its
			// children, then folds the result into selectedContacts.
			if (!structure.isSelected()) {
				ContactListSelectFragment.launchSelect(this, structure.getId(), selectedContacts);
			}
		}
		else {
			List<Integer> children = structure.getChildren();
			List<Contact> contacts = contactAdapter.getSelectableContacts();
			for (int i = 0; i < contacts.size(); i++) {
				Contact contact = contacts.get(i);
				for (int j = 0; j < children.size(); j++) {
					if (contact.getId() == children.get(j)) {
						contact.setSelected(isSelect);
						break;
					}
				}
			}
			contactAdapter.notifyDataSetChanged();

			updateSelection();
		}
	}

	@Override protected void bindData() {
		contactAdapter = new ContactSelectAdapter(contactList, ((ContactList) data).getList(), R.layout.item_contact_expect);
		contactAdapter.setOnContactSelectedListener(this);
		contactList.setAdapter(contactAdapter);
		// Selection is driven by the adapter's ContactSelectedListener, so the list's own item
		// click is turned off.
		contactList.setOnItemClickListener(null);

		totalNumText.setText("全员(" + ((ContactList) data).getSize() + ")人");

		// Ticks the contacts that are already in selectedContacts, for example those passed in by
		// launchSelect.
		syncContactSelection();
	}

	@Override public void onContactSelected(Contact contact) {
		// id 99999 is the "select all" entry
		if (contact.getId() == 99999) {
			List<Contact> contacts = contactAdapter.getSelectableContacts();
			for (int i = 0; i < contacts.size(); i++) {
				contacts.get(i).setSelected(contact.isSelected());
			}
			contactAdapter.notifyDataSetChanged();
		}

		updateSelection();

		// This runs after updateSelection on purpose. Structures with no children keep their old
		// state in syncStructureSelection, so "select all" forces every structure to its state
		// here instead.
		if (contact.getId() == 99999) {
			List<Structure> structures = structureAdapter2.getStructures();
			for (int i = 0; i < structures.size(); i++) {
				structures.get(i).setSelected(contact.isSelected());
			}
			structureAdapter2.notifyDataSetChanged();
		}
	}

	@Override public boolean onBackPressed() {
		// Hands the current selection back to the parent page under result code 1011, the code
		// onActivityResult expects.
		Intent intent = new Intent();
		intent.putExtra(EXTRA_SELECTED, selectedContacts);
		activity.setResult(1011, intent);
		activity.finish();
		return super.onBackPressed();
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1011 && data != null) {
			ArrayList<Contact> selected = data.getParcelableArrayListExtra(EXTRA_SELECTED);
			if (selected != null) {
				// The returned list replaces the whole selection with copies. A search result
				// therefore leaves exactly one contact selected.
				selectedContacts.clear();

				for (int i = 0; i < selected.size(); i++) {
					Contact contact = selected.get(i);
					selectedContacts.add(new Contact(contact.getId(), contact.getOrganize_name(), contact.getName(), contact.getAvatar_img(), contact.getLetter()));

				}

				selectedAdapter.notifyDataChanged();
				syncContactSelection();
				refreshHeader();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * For each selectable contact, flag stays true unless it is found in selectedContacts while
	 * ticked. pos is set only when it is found while unticked. So a ticked contact that is missing
	 * gets a copy added, and an unticked one that is present is removed at pos. Contacts that are
	 * not in the selectable list are never touched, which keeps selections made on other pages.
	 */
	protected void updateSelection() {
		List<Contact> contacts = contactAdapter.getSelectableContacts();
		for (int i = 0; i < contacts.size(); i++) {
			Contact c1 = contacts.get(i);
			int pos = -1;

			boolean flag = true;
			for (int j = 0; j < selectedContacts.size(); j++) {
				Contact c2 = selectedContacts.get(j);
				if (c1.getId() == c2.getId()) {
					if (c1.isSelected()) {
						flag = false;
						pos = -1;
					}
					else {
						flag = true;
						pos = j;
					}
					break;
				}
			}
			if (c1.isSelected()) {
				if (flag) {//数据中没有
					selectedContacts.add(new Contact(c1.getId(), c1.getOrganize_name(), c1.getName(), c1.getAvatar_img(), c1.getLetter()));
				}
			}
			else {
				if (pos > -1) {//有
					selectedContacts.remove(pos);
				}
			}
		}
		selectedAdapter.notifyDataChanged();

		//更新structures
		syncStructureSelection();
		refreshHeader();
	}

	private void refreshHeader() {
		int size = selectedContacts.size();

		int maxWidth = DensityUtils.a(activity, 272.64f);
		// The row grows by 76 units per contact plus 36, scaled by 0.48. At 7 contacts
		// (76*7+36)*0.48 = 272.64, the same as maxWidth, so from the 8th contact on the width
		// stays capped and the row scrolls.
		int width = DensityUtils.a(activity, (76 * size + 36) * 0.48f);
		selectedListView.getLayoutParams().width = size <= 7 ? width : maxWidth;
		// Passes the index of the newest contact, or -1 when the selection is empty.
		selectedListView.setselection(size - 1);

		selectedListView.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
		searchIcon.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
		getTitleBar().setRightText(size == 0 ? "确定" : "确定(" + size + "人)");
		// Group creation is only possible with at least one contact selected.
		getTitleBar().setRightEnabled(size > 0);
	}

	private void syncContactSelection() {
		List<Contact> contacts = contactAdapter.getSelectableContacts();
		for (int i = 0; i < contacts.size(); i++) {
			Contact c1 = contacts.get(i);
			// Every checkbox is reset first, so contacts removed from selectedContacts become
			// unticked. An id match then re-ticks the contact.
			c1.setSelected(false);
			for (int j = 0; j < selectedContacts.size(); j++) {
				Contact c2 = selectedContacts.get(j);
				if (c1.getId() == c2.getId()) {
					c1.setSelected(true);
					break;
				}
			}
		}
		contactAdapter.notifyDataSetChanged();

		syncStructureSelection();
	}

	private void syncStructureSelection() {
		List<Contact> contacts = contactAdapter.getSelectableContacts();
		List<Structure> structures = structureAdapter2.getStructures();
		for (int i = 0; i < structures.size(); i++) {
			Structure item = structures.get(i);
			List<Integer> ids = item.getChildren();
			// A structure is ticked only if every child id that matches a selectable contact is
			// ticked. Child ids with no matching contact are ignored. With children [1, 2] and
			// only contact 1 ticked, the structure is unticked.
			boolean flag = true;
			for (int j = 0; j < ids.size(); j++) {
				for (int k = 0; k < contacts.size(); k++) {
					Contact contact = contacts.get(k);
					if (ids.get(j) == contact.getId()) {
						if (!contact.isSelected()) {
							flag = false;
						}
						break;
					}
				}
				if (!flag) {
					break;
				}
			}
			// A structure with no children keeps whatever state it already had.
			if (ids.size() <= 0) {
				flag = item.isSelected();
			}
			item.setSelected(flag);
		}

		structureAdapter2.notifyDataSetChanged();
	}

	// LsBaseFragment keeps this page registered until onDestroy, also while a nested page covers it.
	@Subscriber(tag = "contact_close", mode = ThreadMode.MAIN)
	protected void acceptEventBus(AndroidBUSBean androidBUSBean) {
		switch (androidBUSBean.getStatus()) {
			case 3:
				finishActivity();
				break;
			default:
				break;
		}
	}
}
