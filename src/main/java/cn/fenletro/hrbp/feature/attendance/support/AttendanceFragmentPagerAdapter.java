/*
 * Serves a replaceable list of fragments to a ViewPager and remembers which fragment the pager
 * last made primary. getCount reads the list directly, so a list must come from the two-argument
 * constructor or setFragments before the pager first asks for the count. setFragments removes the
 * old fragments from the fragment manager, swaps in the new list and notifies the pager.
 * getItemPosition then returns POSITION_NONE, so every page is rebuilt from the new list.
 */
package cn.fenletro.hrbp.feature.attendance.support;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

public class AttendanceFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept so setFragments can remove the outgoing fragments itself.
     */
    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;
    protected Fragment currentFragment;

    public AttendanceFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    public AttendanceFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    // Makes the pager rebuild every page after notifyDataSetChanged()
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        // Drop the old fragments from the manager before swapping in the new list
        if (this.fragments != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commitAllowingStateLoss();
            // Runs the removal at once. FragmentPagerAdapter finds existing fragments by a tag
            // built from the pager id and position, so leftover fragments would be reattached
            // instead of the new ones being fetched through getItem.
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
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (currentFragment != fragment) {
            currentFragment = fragment;
        }
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Null until the pager has set a primary item.
     */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
