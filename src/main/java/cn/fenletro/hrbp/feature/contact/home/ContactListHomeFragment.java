/*
 * Shows the home contact list on top of the inherited contact-list fragment and adds a letter
 * sidebar that scrolls the list to a chosen section. Data is loaded only when the network is up;
 * otherwise the empty layout is set to error type 4. After the superclass binds a load, bindData
 * rebuilds the letter-to-row map and the sidebar letters, and the sidebar callback reads that map.
 * A static flag makes the "message_tip" event post at most once until onStop sees the app leave
 * the foreground, and a "wifi_change" event with status 0 reloads the list.
 */
package cn.fenletro.hrbp.feature.contact.home;

import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.contact.Structure;
import cn.fenletro.hrbp.feature.card.utils.CheckerUtils;
import cn.fenletro.hrbp.feature.contact.ContactListFragment;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 通讯录 首页
 */
public class ContactListHomeFragment extends ContactListFragment implements SideBar.OnTouchingLetterChangedListener {

    @BindView(id = R.id.sidebar)
    private SideBar mSideBar;
    /**
     * Sidebar letter to absolute ListView position (headers included); filled only in bindData, so
     * it is empty until the first load binds.
     */
    private Map<String, Integer> letterPositions;

    public ContactListHomeFragment() {
        letterPositions = new HashMap<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_home_list;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mSideBar.setOnTouchingLetterChangedListener(this);
    }

    @Override
    protected void loadData() {
        if (CheckerUtils.isNetworkAvailable()) {
            super.loadData();
        } else {
            emptyLayout.setErrorType(4);
        }
    }

    @Override
    protected void bindData() {
        super.bindData();
        // A fresh map per bind, so letters from an earlier load cannot point at rows that no
        // longer exist.
        letterPositions = new HashMap<>();
        List<String> letters = new ArrayList<>();
        List<ContactList.Contact> list = ((ContactList) entity).getList();
        // The "部门" entry is always first and maps to position 0, the very top of the list
        // including headers.
        letters.add("部门");
        letterPositions.put("部门", 0);
        for (int i = 0; i < list.size(); i++) {
            ContactList.Contact contact = list.get(i);
            // Only type-1 rows add a letter. The sidebar jumps to their row, which sits below the
            // list's header.
            if (contact.getType() == 1) {
                letters.add(contact.getLetter());
                // Example: with one header view, a type-1 row at list index 5 maps to position 6.
                // If two type-1 rows share a letter, the letter appears twice in the sidebar and
                // the map keeps the later position.
                letterPositions.put(contact.getLetter(), i + contactListView.getHeaderViewsCount());
            }
        }

        mSideBar.setLetters(letters);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // The letter must be one that bindData put in the map: get returns an Integer that is
        // unboxed here.
        int pos = letterPositions.get(s);
        contactListView.setSelection(pos);
    }

    /**
     * Static, so it is shared by every instance; true once the tip has been handled for the
     * current foreground session.
     */
    public static boolean sTipShown;

    @Override
    public void onResume() {
        // The flag is set even when offline, so an offline first resume suppresses the tip until
        // onStop resets it.
        if (!sTipShown) {
            sTipShown = true;
            if (CheckerUtils.isNetworkAvailable()) {
                EventBus.getDefault().post(new AndroidBUSBean(0), "message_tip");
            }
        }
        super.onResume();
        CheckerUtils.showNoNetworkToast();
    }

    @Override
    public void onStop() {
        // Resets only when the whole app has left the foreground, so moving between screens inside
        // the app does not post the tip again.
        if (!Utils.isForeground()) {
            sTipShown = false;
        }
        super.onStop();
    }

    //网络改变
    @Subscriber(tag = "wifi_change", mode = ThreadMode.MAIN)
    protected void acceptEventBus(AndroidBUSBean busbean) {
        // Only status 0 reloads; loadData checks the network again before requesting.
        if (busbean.getStatus() == 0) {
            loadData();
        }
    }

    @Override
    public void onStructureClick(Structure s) {
        // Opens the contact list scoped by the clicked structure's name and id.
        ContactListFragment.startWithSearch(activity, s.getName(), s.getId(), false, false, true);
    }

}
