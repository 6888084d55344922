/*
 * Home tab with two pages, messages and contacts, held in a pager bound to a sliding tab strip.
 * Which fragment fills the messages page depends on AppContext.isImEnabled: the conversation list
 * when it is true, otherwise the notification list. isAdmin caches that flag; onResume compares it
 * with the current value and, only on a change, rebuilds the pages and refreshes the header
 * buttons. The add button, visible only while the flag is true, opens a popup whose item 3 starts
 * multi-select group creation.
 */
package cn.fenletro.hrbp.feature.home;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.HelperActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.contact.home.ContactListHomeFragment;
import cn.fenletro.hrbp.feature.contact.home.GroupAddPopWindow;
import cn.fenletro.hrbp.feature.contact.select.multi.ContactMultiSelectCreateFragment;
import cn.fenletro.hrbp.feature.message.NotificationListFragment;
import cn.fenletro.hrbp.im.chat.ConversationListFragment;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.widget.HackyViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;

public class MessageContactHomeFragment extends LsBaseFragment
        implements GroupAddPopWindow.PopClickListener {

    @BindView(id = R.id.rl_bg)
    private ViewGroup mRlBg;
    @BindView(id = R.id.tab_strip)
    private SlidingTabLayout mTabStrip;
    @BindView(id = R.id.hvp_fragment)
    private HackyViewPager mHvpFragment;
    @BindView(click = true, id = R.id.iv_search)
    private ImageView mIvSearch;
    @BindView(click = true, id = R.id.iv_add)
    private ImageView mIvAdd;

    private String[] tabTitles = {"消息", "通讯录"};
    private HomePagerAdapter pagerAdapter;

    private boolean isAdmin;

    @Override
    protected void initView(View view) {
        super.initView(view);

        AppContext appContext = AppContext.getInstance();
        int statusHeight = DensityUtils.f(appContext);
        mRlBg.setPadding(0, statusHeight, 0, 0);

        // The child fragment manager makes the page fragments children of this fragment rather
        // than of the activity.
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        mHvpFragment.setLocked(true);
        mHvpFragment.setAdapter(pagerAdapter);
        mTabStrip.setViewPager(mHvpFragment);

        // Read after the adapter is set; getItem checks isImEnabled itself when building page 0,
        // so the adapter does not depend on this field.
        isAdmin = appContext.isImEnabled();

        updateHeaderButtons();

        HelperActivity.checkAndShowGuide(activity, "notice_home_page");
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean isAdminPreviously = isAdmin;
        boolean isAdminCurrently = AppContext.getInstance().isImEnabled();
        // Without a change nothing is rebuilt, so returning to the tab keeps the existing page
        // fragments and their state.
        if (isAdminPreviously != isAdminCurrently) {
            isAdmin = isAdminCurrently;
            // Together with getItemPosition returning POSITION_NONE this makes the pager discard
            // both pages and call getItem again, so page 0 switches between conversation and
            // notification lists.
            pagerAdapter.notifyDataSetChanged();

            updateHeaderButtons();
        }
    }

    private void updateHeaderButtons() {
        Resources resources = AppContext.getInstance().getResources();
        int maginRight24 = resources.getDimensionPixelSize(R.dimen.space_24px);
        int maginRight30 = resources.getDimensionPixelSize(R.dimen.space_24px);
        // The search icon's right padding and the add icon's visibility both follow isAdmin, so
        // the header stays in step with the flag.
        mIvSearch.setPadding(
                maginRight30,
                maginRight30,
                isAdmin ? maginRight24 : maginRight30,
                maginRight30);
        mIvAdd.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewClicked(View v) {
        int vId = v.getId();
        if (vId == mIvSearch.getId()) {
            ContactHomeSearchFragment.start(activity);
        } else if (vId == mIvAdd.getId()) {
            // A new popup is created on each click, with this fragment as its item listener, and
            // toggled under the add icon.
            GroupAddPopWindow popWindow = new GroupAddPopWindow(activity);
            popWindow.setPopClickListener(this);
            popWindow.toggle(mIvAdd);
        }
        super.onViewClicked(v);
    }

    @Override
    public void onPopItemClick(int vId) {
        // Only item id 3 is handled here; any other id from the popup does nothing in this
        // fragment.
        if (vId == 3) {
            ContactMultiSelectCreateFragment.startCreate(activity, true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_contact_home;
    }

    public class HomePagerAdapter extends FragmentStatePagerAdapter {
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            // Two pages, one per entry in tabTitles, which also supplies each tab's label.
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The flag is read when the fragment is created, so the choice changes only when the
            // pages are rebuilt.
            if (position == 0) {
                return AppContext.getInstance().isImEnabled() ?
                        new ConversationListFragment() :
                        new NotificationListFragment();
            } else {
                return new ContactListHomeFragment();
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE tells the pager that every existing page is gone after
            // notifyDataSetChanged, so FragmentStatePagerAdapter creates fresh fragments through
            // getItem.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
