/*
 * A paged list fragment that sets up a SwipeRefreshLayout and a RecyclerView, and counts pages and
 * loaded items so the adapter knows when load-more should end. refresh resets the counters, shows
 * the spinner, disables load-more and calls loadData(true); swipe-down and clicks on the status
 * views also lead there. The adapter's load-more callback calls loadData(false). Subclasses answer
 * through onDataLoadedWithTotal or onDataError, which stop the spinner and re-enable load-more
 * after a refresh. onDataLoaded updates the list and the counters, then picks loadMoreEnd or
 * loadMoreComplete by comparing loaded with total.
 */
package cn.fenletro.hrbp.ui.base

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.widget.RecycleViewDivider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

abstract class RecyclerViewFragment<T> : KotlinBaseFragment() {

    /**
     * Set to 1 by refresh and incremented by each onDataLoaded, so while loadData runs it holds
     * the next page number: 1 for a refresh, then 2, 3 and so on.
     */
    protected var pageIndex = 0
    protected var pageSize = 20

    /**
     * Only set by onDataLoadedWithTotal, where a null total counts as 0. With a total of 0,
     * updateLoadMoreState ends load-more after any load.
     */
    private var totalCount = 0
    private var loadedCount = 0

    /**
     * Built on first use and needs the fragment's view, since view!! throws without it.
     */
    protected val notDataView: View by lazy { createStatusView(R.layout.list_empty_view) }
    protected val errorView: View by lazy { createStatusView(R.layout.list_error_view) }

    /**
     * Inflates the status layout using the RecyclerView's parent for layout params without
     * attaching it. A click swaps the adapter's empty view to the loading layout and starts
     * refresh.
     */
    private fun createStatusView(layoutId: Int): View {
        val layoutInflater = layoutInflater
        val parent = view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        val view = layoutInflater.inflate(layoutId, parent, false)
        view.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                adapter.setEmptyView(R.layout.list_loading_view, this@RecyclerViewFragment.view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup)
                refresh()
            }

        })
        return view
    }

    override fun initViews() {
        setupRecyclerView()
        refresh()
        showNetworkError()
    }

    private fun setupRecyclerView() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setColorSchemeResources(R.color.main_color)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        activity?.let {
            view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(RecycleViewDivider(it, LinearLayoutManager.VERTICAL))
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setOnLoadMoreListener({ loadData(false) }, view!!.findViewById(R.id.recyclerView))
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener { refresh() }
    }

    protected abstract fun loadData(isRefresh: Boolean)

    protected fun refresh() {
        pageIndex = 1
        loadedCount = 0
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
        // Load-more stays off until onDataLoadedWithTotal or onDataError re-enables it for the
        // refresh, so no page load starts mid-refresh. onDataLoaded alone neither re-enables it
        // nor stops the spinner.
        adapter.setEnableLoadMore(false)
        loadData(true)
    }

    protected abstract fun getListAdapter(): BaseQuickAdapter<T, BaseViewHolder>

    /**
     * Calls getListAdapter on every access, so the subclass must return one kept instance.
     * Otherwise the RecyclerView, the listeners and the data would end up on different adapters.
     */
    private val adapter: BaseQuickAdapter<T, BaseViewHolder>
        get() = getListAdapter()

    protected fun onDataLoaded(isRefresh: Boolean, datas: List<T>?) {
        pageIndex++
        val size = datas?.size ?: 0
        loadedCount += size
        // A refresh replaces the list and shows notDataView when nothing came back. A load-more
        // only appends, and an empty page changes only the counters.
        if (isRefresh) {
            if (size <= 0) {
                adapter.setNewData(null)
                adapter.setEmptyView(notDataView)
            } else {
                adapter.setNewData(datas)
            }
        } else {
            if (size > 0) {
                adapter.addData(datas!!)
            }
        }
        updateLoadMoreState()
    }

    protected fun onDataLoadedWithTotal(isRefresh: Boolean,
                                        datas: List<T>?,
                                        total: Int?) {
        totalCount = total?.toInt() ?: 0
        onDataLoaded(isRefresh, datas)

        if (isRefresh) {
            adapter.setEnableLoadMore(true)
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
        }
    }

    /**
     * A failed refresh clears the list and shows errorView, whose click retries through refresh. A
     * failed page keeps the data and marks load-more as failed.
     */
    protected fun onDataError(isRefresh: Boolean) {
        if (isRefresh) {
            adapter.setEnableLoadMore(true)
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
            adapter.setNewData(null)
            adapter.setEmptyView(errorView)
        } else {
            adapter.loadMoreFail()
        }
    }

    private fun updateLoadMoreState() {
        // Example with a total of 45: over three pages loadedCount runs 20, 40, 45, giving
        // complete, complete, then end.
        if (loadedCount >= totalCount) {
            adapter.loadMoreEnd(true)
        } else {
            adapter.loadMoreComplete()
        }
    }

    /**
     * This layout must contain the ids recyclerView and swipeLayout, which the methods here look
     * up with view!!.
     */
    override val contentLayoutId: Int
        get() = R.layout.fragment_recyclerview_list

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
