/*
 * Shows recruitment lists as a tab strip over a ViewPager of three RecruitmentItemFragment pages,
 * chosen by the "type" argument as either the pending set (indices 0–2) or the processed set
 * (indices 3–5). Lazy properties read the type, then build the pages and the tab entries, and the
 * switch to the processed titles happens as a side effect of those lazies. Tab taps move the pager
 * and pager swipes move the tab, so the two stay in step. An event bus handler tagged with this
 * class's name passes a position to the tab layout, for the pending type only.
 */
package cn.fenletro.hrbp.feature.recruitment

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.bean.AndroidBUSBean
import cn.fenletro.hrbp.bean.RecruitmentReadPointBean
import cn.fenletro.hrbp.ui.base.KotlinBaseFragment
import cn.fenletro.hrbp.ui.base.LsBaseFragment
import cn.fenletro.hrbp.widget.ViewPagerAdapter
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.fragment_recruitment_page.*
import org.simple.eventbus.Subscriber

class RecruitmentPageFragment : KotlinBaseFragment(), OnTabSelectListener {

    companion object {
        const val TYPE_KEY = "type"
        // 待处理
        const val PROCESS_TYPE = "PROCESS"
        // 已处理
        const val PROCESSED_TYPE = "PROCESSED"

        /**
         * Stores the type in the arguments bundle so it survives fragment recreation; the lazy
         * type property reads it back.
         */
        fun newInstance(type: String): RecruitmentPageFragment {
            val args = Bundle()
            args.putString(TYPE_KEY, type)
            val fragment = RecruitmentPageFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override val contentLayoutId: Int get() = R.layout.fragment_recruitment_page

    /**
     * 待处理：新推荐、待面试、面试待评价
     */
    private val titleArray1 by lazy {
        listOf("新推荐", "待面试", "面试待评价")
    }

    /**
     * 已处理： 推荐已评价、面试已评价、已录用
     */
    private val titleArray2 by lazy {
        listOf("推荐已评价", "面试已评价", "已录用")
    }

    /**
     * Starts as the pending titles and is reassigned to the processed titles inside the
     * mTabEntities and pageAdapter lazies, so its value depends on which of them has already been
     * read.
     */
    private var mTitleArray = titleArray1

    private val mTabEntities by lazy {
        if (PROCESSED_TYPE == type) {
            mTitleArray = titleArray2
        }
        val list = arrayListOf<CustomTabEntity>()
        mTitleArray.forEachIndexed { index, s ->
            val tabEntity = object : CustomTabEntity {
                // Reads mTitleArray when called instead of using the captured s, so the title
                // follows whatever list the field holds when the tab layout asks for it.
                override fun getTabTitle(): String = mTitleArray[index]

                override fun getTabSelectedIcon(): Int = R.drawable.red_point

                override fun getTabUnselectedIcon(): Int = R.drawable.red_point
            }
            list.add(tabEntity)
        }
        list
    }

    private val type by lazy {
        // A missing arguments bundle or missing key falls back to the pending type.
        arguments?.getString(TYPE_KEY) ?: PROCESS_TYPE
    }

    private val pageAdapter by lazy {
        val fragments = arrayListOf<LsBaseFragment>()
        when (type) {
            PROCESS_TYPE -> {
                //3个界面
                for (i in 0..2) {
                    fragments.add(RecruitmentItemFragment.newInstance(i))
                }
            }
            PROCESSED_TYPE -> {
                mTitleArray = titleArray2
                //3个界面
                for (i in 3..5) {
                    fragments.add(RecruitmentItemFragment.newInstance(i))
                }
            }
        }
        // Receives mTitleArray after the processed branch may have switched it; a type matching
        // neither constant yields an empty page list with the pending titles.
        ViewPagerAdapter(childFragmentManager, fragments, mTitleArray)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //ViewPager加载页面
        setupViewPager()
        showNetworkError()
    }

    private fun setupViewPager() {
        // Reading pageAdapter first means the titles are already switched for the processed type
        // before the page limit is computed; with three titles the limit is 2, which keeps all
        // three pages alive.
        view_pager?.adapter = pageAdapter
        //缓存界面
        view_pager?.offscreenPageLimit = mTitleArray.size - 1
        //绑定ViewPager和TabLayout
        tab_layout?.setTabData(mTabEntities)
        //监听
        tab_layout?.setOnTabSelectListener(this)
        //TabLayout随着ViewPager切换而改变
        view_pager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tab_layout?.currentTab = position
            }
        })
    }

    override fun onTabSelect(position: Int) {
        view_pager?.currentItem = position
    }

    override fun onTabReselect(position: Int) {
    }

    @Subscriber(tag = "RecruitmentPageFragment")
    private fun onEvent(androidBUSBean: AndroidBUSBean) {
        // Only status 0 is handled, and the payload is cast unchecked, so a different object type
        // arriving with that status throws ClassCastException.
        if (androidBUSBean.status == 0) {
            val recruitmentReadPointBean = androidBUSBean.`object` as RecruitmentReadPointBean
            // Only the pending type reacts; the bean's position picks the tab and isShowRedPoint
            // picks which tab layout call is made.
            when (type) {
                PROCESS_TYPE -> {
                    if (recruitmentReadPointBean.isShowRedPoint) {
                        tab_layout?.c(recruitmentReadPointBean.position)
                    } else {
                        tab_layout?.d(recruitmentReadPointBean.position)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the pager's child views when the fragment's view is torn down.
        view_pager?.removeAllViews()
    }

}
