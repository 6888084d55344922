/*
 * Searchable contact picker opened from the select page. Tapping a result returns that single
 * contact, as a one-element list under EXTRA_SELECTED, with result code 1011.
 * ContactListSelectFragment.onActivityResult reads it from there.
 */
package cn.fenletro.hrbp.expect.contact;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.ContactList.Contact;
import cn.fenletro.hrbp.expect.contact.supprot.ContactSelectAdapter;
import cn.fenletro.hrbp.feature.contact.base.ContactSearchBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactSelectSearchFragment extends ContactSearchBaseFragment {

	public static void launch(Fragment context) {
		Map<String, Object> args = new HashMap<>();
		args.put("show_top", false);
		// Request code 111 and show_top false match those used by
		// ContactListSelectFragment.launchSelect.
		LsSimpleBackActivity.startForResult(context, args, SimpleBackPage.CONTACT_SELECT_SEARCH, 111);
	}

	@Override protected void bindData() {
		ContactSelectAdapter adapter = new ContactSelectAdapter(listView, ((ContactList) data).getList(), R.layout.item_contact_expect);
		adapter.setOnContactSelectedListener(new ContactSelectAdapter.ContactSelectedListener() {
			@Override public void onContactSelected(final Contact contact) {
				Intent intent = new Intent();
				// The anonymous ArrayList subclass holds only the tapped contact. The receiving
				// page replaces its selection with this list.
				intent.putExtra(ContactListSelectFragment.EXTRA_SELECTED, new ArrayList<Contact>() {{
					add(contact);
				}});
				activity.setResult(1011, intent);
				activity.finish();
			}
		});
		listView.setAdapter(adapter);
		// 3: empty state, 4: hide the state view
		if (listView.getAdapter().getCount() == 0) {
			errorView.setErrorType(3);
		}
		else {
			errorView.setErrorType(4);
		}
	}
}
