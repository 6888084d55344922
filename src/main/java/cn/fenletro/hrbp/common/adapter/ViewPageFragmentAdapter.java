/*
 * Fragment pager adapter that keeps a PagerSlidingTabStrip, its tab views and a list of pages in
 * step. Each appended page inflates a tab with a title and a BadgeView. The message count stored
 * under MSG_NUM_KEY in the page's args decides what the badge shows. The constructor attaches the
 * adapter to the pager and the pager to the strip. setPrimaryItem records the visible fragment and
 * notifies the optional OnCurrentFragmentChanged listener when it changes.
 */
package cn.fenletro.hrbp.common.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.widget.BadgeView;
import cn.fenletro.hrbp.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 选项卡+多页滚动Adapter，标签上可显示消息数气泡（超过99显示"99+"）
 */
public class ViewPageFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * The args key that appendPage reads as an int message count, with 0 as the default.
     */
    public static final String MSG_NUM_KEY = "MSGNUM";
    protected final ArrayList<ViewPageInfo> pages = new ArrayList<>();
    protected ArrayList<Fragment> fragments = new ArrayList<>();
    protected Fragment currentFragment;
    protected final Context context;
    protected final ViewPager viewPager;
    protected PagerSlidingTabStrip tabStrip;
    private OnCurrentFragmentChanged fragmentChangedListener;
    // 消息气泡列表,与标签页对应
    protected ArrayList<BadgeView> badges = new ArrayList<BadgeView>();

    public ViewPageFragmentAdapter(FragmentManager fm, PagerSlidingTabStrip tabStrip, ViewPager pager) {
        super(fm);
        // The context comes from the pager, so inflation and fragment creation use the pager's
        // context.
        context = pager.getContext();
        this.tabStrip = tabStrip;
        viewPager = pager;
        viewPager.setAdapter(this);
        // The strip is bound after setAdapter, so it sees the adapter already attached to the
        // pager.
        this.tabStrip.setViewPager(viewPager);
    }

    public void setOnCurrentFragmentChangedListener(OnCurrentFragmentChanged fragmentChangedListener){
        this.fragmentChangedListener = fragmentChangedListener;
    }

    public void addPage(String title, String name, Class<?> clss, Bundle args) {
        appendPage(new ViewPageInfo(title, name, clss, args));
    }

	/**
	 * pos indexes the badges list, which appendPage adds to and which removePage and clearPages
	 * leave as is, so pos counts every page ever appended.
	 */
	public void setBadgeVisibility(int pos, int visible) {
		BadgeView badgeView = badges.get(pos);
		badgeView.setVisibility(visible);
	}

    public void addPages(ArrayList<ViewPageInfo> pages) {
        for (ViewPageInfo info : pages) {
            appendPage(info);
        }
    }


    private void appendPage(ViewPageInfo info) {
        if (info == null)
            return;
        // Inflated with no parent because tabStrip.addTab attaches the tab view.
        View tab = LayoutInflater.from(context).inflate(R.layout.base_viewpage_fragment_tab_item, null, false);
        TextView text = (TextView) tab.findViewById(R.id.tab_title);
        BadgeView badgeView = new BadgeView(context, text);
        badgeView.setBadgePosition(2);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        badgeView.setGravity(Gravity.CENTER);
        badges.add(badgeView);
        // If a page has no args, its badge is neither shown nor hidden and keeps the BadgeView's
        // own initial state.
        if (info.args != null) {
            int msgCount = info.args.getInt(MSG_NUM_KEY, 0);
            if(msgCount > 0){
                // A count of 150 shows "99+", a count of 5 shows "5", and a count of 0 or less
                // hides the badge.
                if(msgCount > 99){
                    badgeView.setText("99+");
                } else{
                    badgeView.setText(""+msgCount);
                }
                badgeView.show();
            } else{
                badgeView.hide();
            }
        }
        text.setText(info.title);
        // The tab is added before the page, so the strip already holds the new tab when
        // notifyDataSetChanged runs.
        tabStrip.addTab(tab);
        pages.add(info);
        notifyDataSetChanged();
    }


    public void removeFirstPage() {
        removePage(0);
    }


    public void removePage(int index) {
        if (pages.isEmpty())
            return;
        if (index < 0)
            index = 0;
        if (index >= pages.size())
            index = pages.size() - 1;

        pages.remove(index);
        // Removes one tab at the same clamped index as the page, so tabs and pages stay aligned.
        tabStrip.removeTab(index, 1);
        notifyDataSetChanged();
    }


    public void clearPages() {
        if (pages.isEmpty())
            return;
        tabStrip.removeAllTabs();
        pages.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return pages.size();
    }


    @Override
    public Fragment getItem(int position) {
        ViewPageInfo info = pages.get(position);
        // Each call creates a new fragment from the class name and args and adds it to fragments,
        // which is never trimmed here.
        Fragment frag = Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
        fragments.add(frag);
        return frag;

    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = ((Fragment) object);
        // currentFragment 记录当前显示的 Fragment
        if (currentFragment != fragment) {
            currentFragment = fragment;
            if (fragmentChangedListener != null) {
                fragmentChangedListener.onFragmentChanged(currentFragment);
            }
        }
        super.setPrimaryItem(container, position, object);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    public Fragment getCurrentFragment() {
        return this.currentFragment;
    }

    public ArrayList<Fragment> getFragments() {
        return this.fragments;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every notifyDataSetChanged makes the pager drop and recreate its fragments, which then
        // pass through getItem again.
        return POSITION_NONE;
    }

    public static interface OnCurrentFragmentChanged {
        void onFragmentChanged(Fragment fragment);
    }
}
