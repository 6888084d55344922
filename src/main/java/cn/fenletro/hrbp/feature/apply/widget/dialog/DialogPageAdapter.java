/*
 * Backs the picker dialog's tab strip: page count and titles come from the titles array, and each
 * page is a PopupFragment.
 */
package cn.fenletro.hrbp.feature.apply.widget.dialog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.fenletro.hrbp.expect.apply.widget.dialog.PopupFragment;

/**
 * Pager adapter of a picker dialog: one empty page per title, so that the tab strip shows the
 * titles and the dialog can switch its pickers as the page changes.
 */
public class DialogPageAdapter extends FragmentPagerAdapter {

    private final String[] titles;

    public DialogPageAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position must be within titles; the array is the caller's own and is not copied.
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position, so each
        // page is built once per fragment manager.
        return PopupFragment.newInstance(position);
    }
}
