/*
 * Serves the category pages to a ViewPager and lets the whole page list be replaced at runtime.
 * updateFragments removes the old fragments from the manager synchronously before it installs the
 * new list. getItemPosition returns POSITION_NONE for every page, so after notifyDataSetChanged
 * the pager drops all current pages and builds them again from the new list.
 */
package cn.fenletro.hrbp.feature.apply;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ApprovalCategoryAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private FragmentManager fragmentManager;

    /**
     * This constructor leaves fragments null, so getCount would throw until updateFragments
     * supplies a list.
     */
    public ApprovalCategoryAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    public ApprovalCategoryAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = list;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void updateFragments(ArrayList<Fragment> fragments) {
        if (null != this.fragments) {
            // Old fragments are removed and committed at once, so that the new list is not mixed
            // with fragments still held by the manager under the same positions.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commitNow();
            fragmentManager.executePendingTransactions();
        }

        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so an update always recreates all pages rather than
        // reusing stale ones.
        return POSITION_NONE;
    }

}
