/*
 * Fragment pager adapter whose pages come from a list of ViewPageInfo and whose selection stays in
 * step with a SegmentView. The constructor attaches the adapter to the pager and sends each page
 * selection to clickSegment, so swiping moves the segment control. Adding or removing pages
 * changes the list and then calls notifyDataSetChanged. Because getItemPosition returns
 * POSITION_NONE, the pager rebuilds its fragments after every change, and each fragment it builds
 * goes through getItem.
 */
package cn.fenletro.hrbp.common.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import cn.fenletro.hrbp.widget.SegmentView;

import java.util.ArrayList;

/**
 * 选项卡+多页滚动Adapter
 */
public class SpecialViewPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<ViewPageInfo> pages = new ArrayList<>();
    /**
     * Collects every fragment that getItem creates. Nothing here removes entries, so a position
     * that is recreated leaves older instances in the list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
	private Fragment currentFragment;
    private final Context context;
    private final ViewPager viewPager;
    protected SegmentView segmentView;

    public SpecialViewPagerAdapter(
            FragmentManager fm,
            Context ctxt,
            ViewPager pager,
            SegmentView seg
    ) {
        super(fm);

        context = ctxt;
        viewPager = pager;
        segmentView = seg;
        // The adapter is attached before any page exists, so the pager starts with a count of 0.
        viewPager.setAdapter(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
				// Only selection is forwarded; scroll callbacks are left empty.
				segmentView.clickSegment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

	public ArrayList<Fragment> getFragmentList() {
		return fragments;
	}

    public void addPage(String title, String name, Class<?> clss, Bundle args) {
        appendPage(new ViewPageInfo(title, name, clss, args));
    }


    public void addPages(ArrayList<ViewPageInfo> pages) {
        for (ViewPageInfo info : pages) {
            appendPage(info);
        }
    }


    private void appendPage(ViewPageInfo info) {
        if (info == null)
            return;
        pages.add(info);
        notifyDataSetChanged();
    }


    public void removeFirstPage() {
        removePage(0);
    }


    public void removePage(int index) {
        // An index out of range is clamped instead of rejected. With 3 pages, removePage(7)
        // removes index 2 and removePage(-1) removes index 0.
        if (pages.isEmpty())
            return;
        if (index < 0)
            index = 0;
        if (index >= pages.size())
            index = pages.size() - 1;

        pages.remove(index);
        notifyDataSetChanged();
    }


    public void clearPages() {
        if (pages.isEmpty())
            return;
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
		// The fragment is built by class name, and the page's args Bundle is passed as its
		// arguments.
		Fragment frag = Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
		fragments.add(frag);
		return frag;
    }

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = ((Fragment) object);
		// currentFragment 记录当前显示的 Fragment
		if (currentFragment != fragment) {
			// Holds the fragment the pager last marked as primary, which getCurrentFragment
			// returns.
			currentFragment = fragment;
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

	/**
	 * Returns the same list as getFragmentList.
	 */
	public ArrayList<Fragment> getFragments() {
		return this.fragments;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
