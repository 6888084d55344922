/*
 * Shows a two-tab screen in which a segment control in the title bar picks the page of a view
 * pager. Both pages are RecruitmentPageFragment instances that differ only in their "type" string
 * argument. onViewCreated sets the segments first, because the pager adapter is built with
 * titleBar.segmentView. It then adds the pages and configures the pager. Segment clicks switch
 * pages without animation, and start opens the screen through LsSimpleBackActivity.
 */
package cn.fenletro.hrbp.feature.recruitment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.common.adapter.SpecialViewPagerAdapter
import cn.fenletro.hrbp.ui.base.KotlinBaseFragment
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity
import cn.fenletro.hrbp.widget.HackyViewPager
import cn.fenletro.hrbp.widget.SegmentView
import cn.fenletro.hrbp.widget.SimpleBackPage

class RecruitmentFragment : KotlinBaseFragment(), SegmentView.SegmentViewClickListener {
    private lateinit var pagerAdapter: SpecialViewPagerAdapter
    /**
     * Tab order sets page order: index 0 is the "PROCESS" page and index 1 is the "PROCESSED"
     * page, so a segment position is also a pager index.
     */
    private val tabTitles = arrayOf("待处理", "已处理")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleBar.setSegments(tabTitles, null, this)
        // The adapter is handed the pager and the segment view created by setSegments above, so it
        // must be built after that call.
        pagerAdapter = SpecialViewPagerAdapter(childFragmentManager,
            mAttachedActivity as Context, view!!.findViewById<HackyViewPager>(R.id.hvp_fragment) as ViewPager, titleBar.segmentView)
        setupPages()
        view!!.findViewById<HackyViewPager>(R.id.hvp_fragment).setCurrentItem(0)
        // With two titles this gives 2 - 1 = 1, so the page that is not shown is kept alive while
        // the user switches between the two.
        view!!.findViewById<HackyViewPager>(R.id.hvp_fragment).offscreenPageLimit = tabTitles.size - 1
        view!!.findViewById<HackyViewPager>(R.id.hvp_fragment).setLocked(true)
        showNetworkError()
    }

    private fun setupPages() {
        pagerAdapter.addPage(tabTitles[0], "PROCESS", RecruitmentPageFragment::class.java, createPageArgs("PROCESS"))
        pagerAdapter.addPage(tabTitles[1], "PROCESSED", RecruitmentPageFragment::class.java, createPageArgs("PROCESSED"))
    }

    /**
     * The string key "type" holds either "PROCESS" or "PROCESSED", which is how each page tells
     * which list it is.
     */
    private fun createPageArgs(type: String) = Bundle().apply {
        putString("type", type)
    }

    override val contentLayoutId: Int
        get() = R.layout.fragment_apply_view_page

    /**
     * Uses view?. so that a click arriving after the view is gone does nothing. Passing false
     * jumps straight to the page without a smooth scroll.
     */
    override fun onSegmentClick(v: View, position: Int) {
        view?.findViewById<HackyViewPager>(R.id.hvp_fragment)?.setCurrentItem(position, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun start(context: Activity) {
            LsSimpleBackActivity.start(context, null, SimpleBackPage.RECRUIT_MENT)
        }
    }

}
