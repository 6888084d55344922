/*
 * Hands a fixed fragment list, with optional tab titles, to a ViewPager and tracks which page is
 * current. getItem and getCount read the list directly. setPrimaryItem stores the shown fragment
 * for getPrimaryFragment, which returns null until the pager first calls it.
 */
package cn.fenletro.hrbp.widget

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup

import cn.fenletro.hrbp.ui.base.LsBaseFragment

class ViewPagerAdapter(fm: FragmentManager, private val fragments: List<LsBaseFragment>,
                       private val mTitleArray: List<String> = emptyList())
    : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment = getFragment(position)

    fun getFragment(position: Int) = fragments[position]

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles use the same index as fragments, so a non-empty title list needs an entry for
        // every page.
        if (mTitleArray.isNotEmpty()) return mTitleArray[position]
        return super.getPageTitle(position)
    }

    private var primaryFragment: LsBaseFragment? = null

    fun getPrimaryFragment():LsBaseFragment?{
        return primaryFragment
    }
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        if (primaryFragment != obj){
            primaryFragment = obj as LsBaseFragment
        }
    }
}
