/*
 * A home tab that pages between a message list and a contact list under a tab strip, with a search
 * icon and an add icon in its header. The pager is locked and is fed by HomePagerAdapter, which
 * builds a new fragment for each page through the child fragment manager. The search icon opens
 * ContactHomeSearchFragment. The add icon toggles a GroupAddPopWindow anchored to it, whose
 * callbacks come back to this fragment. When the view is set up and the stored "message_first"
 * flag is false, the host MainActivity is asked to show its message guide.
 */
package cn.fenletro.hrbp.expect.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.widget.PagerSlidingTabStrip;
import cn.fenletro.hrbp.expect.contact.ContactListHomeFragment;
import cn.fenletro.hrbp.expect.contact.ContactListSelectFragment;
import cn.fenletro.hrbp.expect.contact.GroupAddPopWindow;
import cn.fenletro.hrbp.expect.message.MessageHomeFragment;
import cn.fenletro.hrbp.feature.login.LoginFragment;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.widget.HackyViewPager;

import java.util.ArrayList;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.PreferenceHelper;

public class MessageContactHomeFragment extends LsBaseFragment implements MainActivity.OnTabSelectedListener, GroupAddPopWindow.PopClickListener {
    @BindView(id = R.id.tab_strip)
    private PagerSlidingTabStrip mTabStrip;

    @BindView(id = R.id.hvp_fragment)
    private HackyViewPager mHvpFragment;

    @BindView(click = true, id = R.id.iv_add)
    private ImageView mIvAdd;

    @BindView(click = true, id = R.id.iv_search)
    private ImageView mIvSearch;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_contact_home;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        hideHeaderAction();
        mHvpFragment.setLocked(true);
        mHvpFragment.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
        // The adapter is set before the tab strip is bound, so the strip can read the page count
        // and titles from it.
        mTabStrip.setViewPager(mHvpFragment);
        // Reads "message_first" from LoginFragment.PREF_FILE with a default of false, so the guide
        // shows until something stores true. The cast requires the host activity to be a
        // MainActivity.
        if (!PreferenceHelper.readBoolean(AppContext.getInstance(), LoginFragment.PREF_FILE, "message_first", false)) {
            ((MainActivity) getActivity()).showMessageGuide();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mIvSearch.getId()) {
            ContactHomeSearchFragment.start(mActivity);
        } else if (id == mIvAdd.getId()) {
            // A new popup is created on every tap, and this fragment registers as its listener
            // before the popup is toggled at mIvAdd.
            GroupAddPopWindow window = new GroupAddPopWindow(mActivity);
            window.setListener(this);
            window.toggle(mIvAdd);
        }
        super.onClick(v);
    }

    @Override
    public void onSelect(int position) {
        // Only position 3 is handled: it starts contact selection with 0 and an empty list. Other
        // positions do nothing.
        switch (position) {
            case 3:
                ContactListSelectFragment.launchSelect(this, 0, new ArrayList<ContactList.Contact>());
                break;
        }
    }

    @Override
    public void onTabSelected() {

    }

    @Override
    public void onTabReselected() {

    }

    @Override
    public void onPopItemClick() {
        // Hides the title bar's right icon again after a popup item is chosen, as initViews does.
        hideHeaderAction();
    }

    @Override
    public void onPopDismiss() {

    }

    public class HomePagerAdapter extends FragmentPagerAdapter {
        /**
         * The titles array fixes the page count at two. getItem maps 0 to MessageHomeFragment and
         * any other position to ContactListHomeFragment.
         */
        private String[] titles = new String[]{"消息", "通讯录"};

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new MessageHomeFragment() : new ContactListHomeFragment();
        }
    }

    private void hideHeaderAction() {
        getTitleBar().getRightIcon().setVisibility(View.GONE);
    }
}
