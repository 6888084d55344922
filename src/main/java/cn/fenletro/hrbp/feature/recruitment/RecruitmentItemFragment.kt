/*
 * Shows one of six recruitment lists, chosen by an integer type stored in the fragment arguments
 * by newInstance. loadData turns the type into an endpoint and an optional status filter, posts
 * signed JSON, and hands the result to the paging of RecyclerViewFragment. Types 0–2 set up their
 * views as soon as the view exists, while types 3–5 wait for onLazyLoad. After a refresh of types
 * 0–2, it tells "RecruitmentPageFragment" subscribers whether the list is non-empty. It refreshes
 * again when a status-2 event names its own type, and tapping a row opens ResumePageFragment.
 */
package cn.fenletro.hrbp.feature.recruitment

import android.os.Bundle
import android.view.View
import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.bean.AndroidBUSBean
import cn.fenletro.hrbp.bean.RecruitmentListBean
import cn.fenletro.hrbp.bean.RecruitmentReadPointBean
import cn.fenletro.hrbp.http.HttpManager
import cn.fenletro.hrbp.ui.base.RecyclerViewFragment
import cn.privebex.travel.airporttravel.utils.toSignedJson
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class RecruitmentItemFragment : RecyclerViewFragment<RecruitmentListBean.DataBean>() {

    /**
     * Falls back to 0 when there are no arguments or the key is absent. A type outside 0..5 never
     * reaches initViews.
     */
    private val type by lazy { arguments?.getInt(ARG_TYPE) ?: 0 }
    /**
     * Created once, with the same type, so that each row's time label matches this list.
     */
    private val adapter by lazy { RecruitmentItemListAdapter(null, type) }


    override fun getListAdapter(): BaseQuickAdapter<RecruitmentListBean.DataBean, BaseViewHolder> = adapter

    override fun onLazyLoad() {
        if (type in 3..5) {
            initViews()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (type in 0..2) {
            initViews()
        }
    }

    override fun initViews() {
        super.initViews()
        // Only the row click does anything; the logo branch is empty. The resume id is passed as a
        // string along with this list's type.
        getListAdapter().setOnItemChildClickListener { adapter, view, i ->
            val dataBean = adapter.data[i] as RecruitmentListBean.DataBean
            when (view.id) {
                R.id.cti_logo -> {
                }
                R.id.rel_recruitment_item -> {
                    ResumePageFragment.start(mAttachedActivity, dataBean.resume_id.toString(), type)
                }
            }
        }
    }

    override fun loadData(isRefresh: Boolean) {
        val params = mutableMapOf<String, Any>(
            "page" to pageIndex,
            "size" to pageSize
        )
        // The same endpoint can serve two types, told apart by status. For example, type 0 sends
        // status "wait" and type 3 sends "end", both to "/resume_recommend_list". Types 1 and 5
        // send no status at all.
        val url = when (type) {
            0 -> {
                params["status"] = "wait"
                "/resume_recommend_list"
            }
            1 -> {
                "/resume_wait_interview_list"
            }
            2 -> {
                params["status"] = "wait"
                "/resume_interview_evaluate_list"
            }
            3 -> {
                params["status"] = "end"
                "/resume_recommend_list"
            }
            4 -> {
                params["status"] = "end"
                "/resume_interview_evaluate_list"
            }
            5 -> {
                "/resume_joined_list"
            }
            else -> ""
        }
        trackDisposable(HttpManager.post(url)
            .b(toSignedJson(params))
            .execute(object : SimpleCallBack<RecruitmentListBean>() {
                override fun onSuccess(response: RecruitmentListBean?) {
                    // A null response passes null data and a null total to the base class.
                    onDataLoadedWithTotal(isRefresh, response?.data, response?.total)
                    // A null list counts as 0 items.
                    postReadPoint(isRefresh, response?.data?.size ?: 0)
                }

                override fun onError(e: ApiException?) {
                    onDataError(isRefresh)
                }
            }))
    }

    /**
     * Runs only for refreshes of types 0–2. For example, a refresh of type 2 returning 3 items
     * posts (2, true), while loading a further page posts nothing.
     */
    private fun postReadPoint(isRefresh: Boolean, size: Int) {
        if (isRefresh) {
            val bus = AndroidBUSBean(0)
            val msg = RecruitmentReadPointBean(type, size > 0)
            bus.`object` = msg
            if (type in 0..2) {
                EventBus.getDefault().post(bus, "RecruitmentPageFragment")
            }
        }
    }

    @Subscriber(tag = "RecruitmentItemFragment")
    private fun onEvent(androidBUSBean: AndroidBUSBean) {
        when (androidBUSBean.status) {
            2 -> {//待处理刷新
                val type = androidBUSBean.`object` as Int?
                if (type != null && type in 0..2 && type == this.type) {
                    refresh()
                }
            }
        }
    }

    companion object {
        const val ARG_TYPE = "type"

        fun newInstance(type: Int) = RecruitmentItemFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_TYPE, type)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
