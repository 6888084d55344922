/*
 * Shows the contact list tab and routes taps to other screens through LsSimpleBackActivity pages.
 * initView sets up the title bar and an empty list, and bindData later swaps in a new adapter
 * built from the loaded entity. List taps open a card page keyed by employee_id. The search and
 * add icons are set in setupRefresh, which runs from initView and on each tab selection. The add
 * icon opens a MorePopWindow whose choices arrive in onMenuItemSelected, and onActivityResult
 * reloads or opens group creation depending on the returned codes.
 */
package cn.fenletro.hrbp.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.feature.contact.base.ContactHomeBaseFragment;
import cn.fenletro.hrbp.home.support.ContactAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.MorePopWindow;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * This is the contact tab. The list fills from the entity in bindData, and the title-bar
 * buttons are reinstalled on each tab selection.
 */
public class ContactHomeFragment extends ContactHomeBaseFragment implements MainActivity.OnTabSelectedListener, MorePopWindow.PopClickListener {


    /**
     * With click = true, taps on this view reach onClick, which matches its id to open the group
     * list.
     */
    @BindView(click = true, id = R.id.ll_group)
    private ViewGroup mLlGroup;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_home;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        setupRefresh();
        // This empty adapter lets the list exist before the first load. bindData replaces it.
        listView.setAdapter(new ContactAdapter(listView, new ArrayList<ContactList.Contact>(), R.layout.item_contact));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from whichever adapter is current, so it comes from the latest
                // bindData list. A null item opens nothing.
                ContactList.Contact contact = (ContactList.Contact) parent.getAdapter().getItem(position);
                if (contact != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("employee_id", contact.getId());
                    LsSimpleBackActivity.start(ContactHomeFragment.this.mActivity, params, SimpleBackPage.OTHER_CARD);
                }
            }
        });
    }

    @Override
    protected void bindData() {
        // Each refresh builds a new adapter instead of updating the old one. entity is cast to
        // ContactList, so it must be that type here.
        listView.setAdapter(new ContactAdapter(listView, ((ContactList) entity).getList(), R.layout.item_contact));
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id, and departmentContainer comes from the base class. The super
        // call runs after either branch, so base-class click handling still applies.
        int id = v.getId();
        if (id == departmentContainer.getId()) {
            LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.CONTACT_DEPARTMENT);
        } else if (id == mLlGroup.getId()) {
            LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.GROUP_LIST);
        }
        super.onClick(v);
    }

    @Override
    public void onTabSelected() {
        setupRefresh();
    }

    @Override
    public void onTabReselected() {

    }

    /**
     * Runs on init and on every tab selection. Each call overwrites the title and both right-side
     * icons with their listeners.
     */
    private void setupRefresh() {
        getTitleBar().setTitle("通讯录");
        getTitleBar().setRightIcon2(R.mipmap.icon_search).setRightIcon2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.CONTACT_GROUP_SEARCH);
            }
        });
        // The popup drops down from the right icon view, fetched once here and captured by the add
        // listener below.
        final ImageView anchor = (ImageView) getTitleBar().getRightIcon();
        getTitleBar().setRightIcon(R.mipmap.icon_add).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new pop window is built on each tap, with this fragment receiving its menu
                // choices.
                MorePopWindow popWindow = new MorePopWindow(ContactHomeFragment.this.mActivity);
                popWindow.setPopClickListener(ContactHomeFragment.this);
                popWindow.toggleDropDown(anchor);
            }
        });
    }

    @Override
    public void onMenuItemSelected(int position) {
        // This uses the same position-to-page mapping as MessageHomeFragment.onMenuItemSelected, so
        // keep the two in step. Positions other than 1 to 3 do nothing.
        switch (position) {
            case 1:
                LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.CONTACT_HOME_SINGLE_CHOOSE);
                break;
            case 2:
                LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.RADIO_ADD);
                break;
            case 3:
                Map<String, Object> params = new HashMap<>();
                params.put("title", "创建讨论组");
                // Request code 111 is not matched in onActivityResult. The chosen contacts are
                // handled through the resultCode 1011 branch instead.
                LsSimpleBackActivity.startForResult(ContactHomeFragment.this, params, SimpleBackPage.CONTACT_HOME_MULTIPLE_CHOOSE, 111);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 108 is checked first, so its results never reach the selection branch. Example:
        // request 111 returning result 1011 with a selected list opens GROUP_ADD with that list.
        // If the extra is absent, nothing opens.
        if (requestCode == 108) {
            loadData();
        } else if (resultCode == 1011 && data != null) {
            ArrayList selected = data.getParcelableArrayListExtra("selected");
            if (selected != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("selected", selected);
                LsSimpleBackActivity.start(mActivity, params, SimpleBackPage.GROUP_ADD);
            }
        }
    }
}
