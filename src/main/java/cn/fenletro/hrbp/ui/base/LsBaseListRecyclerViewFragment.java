/*
 * Base for paged RecyclerView lists with pull-down refresh and load-more. Setup binds the
 * RefreshRecyclerView and the EmptyLayout, builds the adapter and its
 * RefreshRecyclerAdapterManager, and asks for page 1 through refresh, refreshList and reloadData.
 * A page's response body goes through loadData or handleResponse to a ParserTask. The task runs
 * parseResponse, writes currentPage, maxPage and totalCount into this fragment, and then either
 * shows the rows or reports the failure. showData replaces or appends rows by page and sets the
 * list mode from hasNextPage.
 */
package cn.fenletro.hrbp.ui.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.refreshrecyclerview.RefreshRecyclerView;
import cn.fenletro.hrbp.widget.refreshrecyclerview.adapter.RefreshRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.refreshrecyclerview.listener.OnBothRefreshListener;
import cn.fenletro.hrbp.widget.refreshrecyclerview.manager.RecyclerMode;
import cn.fenletro.hrbp.widget.refreshrecyclerview.manager.RefreshRecyclerAdapterManager;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.http.KJAsyncTask;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 基于RecyclerView的列表页面的全拉刷新
 */
public abstract class LsBaseListRecyclerViewFragment<T extends Entity> extends
        LsBaseFragment implements
        RefreshRecyclerViewAdapter.OnItemClickListener,
        RefreshRecyclerViewAdapter.OnItemLongClickListener,
        OnBothRefreshListener {
    protected RefreshRecyclerView recyclerView;
    protected RefreshRecyclerAdapterManager adapterManager;
    protected LsBaseRecyclerViewAdapter<T> adapter;
    protected ParserTask parserTask;

    protected EmptyLayout emptyLayout;
    protected int pageSize = 20;
    /**
     * Paging counters overwritten from each parsed response. reloadData sets them to zero before
     * asking for page 1 again.
     */
    protected int currentPage = 0;
    protected int maxPage = 0;
    protected int totalCount = 0;
    private boolean autoRefresh;

    @Override
    protected void initWidget(View view) {
        recyclerView = (RefreshRecyclerView) e(R.id.content_list_recyclerview);
        emptyLayout = (EmptyLayout) a(R.id.error_layout,
                true);
        // The layout starts in state 2, and its clicks reach onViewClicked below, which can reload
        // from it.
        emptyLayout.setErrorType(2);
        emptyLayout.setOnLayoutClickListener(this);
        initRecyclerView();
        initExtra();
        // Called before super.initWidget(view), so the first requestPage(1) happens during setup.
        refresh();
        super.initWidget(view);
    }


    protected boolean isListEmpty() {
        // True when maxPage is below 1 or the adapter holds no items. Before any response maxPage
        // is 0, so it starts out true.
        return maxPage < 1 || adapter.getItemCount() <= 0;
    }

    protected void reloadData() {
        // Unlike onPullDown, this resets the counters and puts the layout back in state 2 before
        // asking for page 1.
        currentPage = 0;
        maxPage = 0;
        totalCount = 0;
        emptyLayout.setErrorType(2);
        requestPage(1);
    }

    /**
     * Loads the list from the first page. The first load goes through here too, so a search page
     * can override it to wait for a keyword.
     */
    protected void refresh() {
        refreshList();
    }

    /** The other name pages use for refresh; the first load goes through here as well. */
    protected void refreshList() {
        reloadData();
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    protected void showData(List<T> entities) {
        // A null list is treated as empty, so a first page with null clears the rows.
        if (entities == null) {
            entities = new ArrayList<>();
        }
        // Page 0 or 1 replaces the rows, and any higher page appends. Example: currentPage 3 from
        // the parser adds the new entities after the existing ones.
        if (currentPage == 0 || currentPage == 1) {
            adapter.setItems(entities);
        } else {
            adapter.addAll(entities);
        }
        // When the item count is 0, isListEmpty is already true, so this comes down to the count:
        // 0 gives state 3, and otherwise state 4.
        if (adapter.getItemCount() == 0 && isListEmpty()) {
            emptyLayout.setErrorType(3);
        } else {
            emptyLayout.setErrorType(4);
        }
        // Example: currentPage 2 with maxPage 2 means no next page, so the mode becomes TOP; with
        // maxPage 5 it stays BOTH.
        if (!hasNextPage()) {
            recyclerView.setMode(RecyclerMode.TOP);
        } else {
            recyclerView.setMode(RecyclerMode.BOTH);
        }
        // These three hooks run in this order, after the rows, state and mode are set.
        onLoadComplete(true);
        onDataShown();
        onPostShow();
    }

    protected boolean hasNextPage() {
        return maxPage > currentPage;
    }

    protected void onDataShown() {
    }

    protected void onPostShow() {
    }

    protected void initRecyclerView() {
        // The adapter is created before the manager, which takes it together with
        // createLayoutManager's result. The listeners and BOTH mode are set before attachTo, and
        // the two hooks run only after it, Ready first.
        recyclerView.getRecyclerView().setHasFixedSize(true);
        recyclerView.getRecyclerView().stopScroll();
        adapter = createAdapter();
        adapterManager = new RefreshRecyclerAdapterManager(adapter, createLayoutManager());
        adapterManager.setOnBothRefreshListener(this);
        adapterManager.setOnItemClickListener(this);
        adapterManager.setOnItemLongClickListener(this);
        adapterManager.setMode(RecyclerMode.BOTH);
        adapterManager.attachTo(recyclerView, activity);
        onAdapterManagerReady(adapterManager);
        onAdapterManagerCreated(adapterManager);
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    protected void onAdapterManagerCreated(RefreshRecyclerAdapterManager adapterManager) {
    }

    protected void onAdapterManagerReady(RefreshRecyclerAdapterManager adapterManager) {
    }

    protected void initExtra() {
    }

    protected abstract LsBaseRecyclerViewAdapter<T> createAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pull_refresh_list_recyclerview;
    }

    @Override
    protected void onViewClicked(View v) {
        if (v.getId() == emptyLayout.getId()) {
            // Only states 1, 3 and 5 reload; the super call still runs for every click.
            if (emptyLayout.getErrorState() == 1
                    || emptyLayout.getErrorState() == 3
                    || emptyLayout.getErrorState() == 5) {
                reloadData();
            }
        }
        super.onViewClicked(v);
    }

    /**
     * 判断当前页面是否允许使用分页
     */
    protected boolean isPaginationEnabled() {
        return true;
    }

    protected void onEntityParsed(ListEntityImpl<T> entity) {
    }

    protected abstract ListEntityImpl<T> parseResponse(String response)
            throws HttpResponseResultException;

    protected abstract void requestPage(final int nowPage);

    @Override
    public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
        // With no items the click is ignored; position is used directly as an index into getItems.
        if (adapter.getItems() == null || adapter.getItems().isEmpty()) {
            return;
        }
        final T bean = adapter.getItems().get(position);
        // Items whose isEnd returns true are never dispatched.
        if (bean.isEnd()) {
            return;
        }
        //跳转逻辑
        String linkType = bean.getLinkType();
        String linkUrl = bean.getLinkUrl();
        // Only an item whose linkType is not "url" (ignoring case), or that fails either
        // StringUtils.a check, reaches onItemClick.
        if(StringUtils.a(linkType) || !"url".equalsIgnoreCase(linkType) || StringUtils.a(linkUrl)) {
            onItemClick(v, bean, position);
        } else {
            // This is the remaining case: linkType equals url and neither check holds. Only
            // toast(linkType) runs, and the abstract onItemClick is not called.
            toast(linkType);
        }
    }

    protected abstract void onItemClick(View v, T bean, int position);

    @Override
    public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder,
                         int position) {
        if (adapter.getItems() == null || adapter.getItems().isEmpty()) {
            // Returns true without a callback when there are no items. Otherwise onItemLongClicked
            // runs and false is returned.
            return true;
        }
        final T bean = adapter.getItems().get(position);
        onItemLongClicked(v, bean, position);
        return false;
    }

    protected void onItemLongClicked(View v, T bean, int position) {
    }

    /**
     * Pull-down asks for page 1 directly, without resetting the counters or the layout state.
     * showData still replaces the rows when the parsed currentPage is 0 or 1.
     */
    @Override
    public void onPullDown() {
        //下拉刷新
        requestPage(1);
    }

    @Override
    public void onLoadMore() {
        // 上拉加载
        loadNextPage();
    }

    protected void loadNextPage() {
        // Example: currentPage 3 and maxPage 3 give 4, which is above 3, so nothing is requested;
        // with maxPage 4, page 4 is requested.
        if ((currentPage + 1) <= maxPage) {
            requestPage(currentPage + 1);
        }
    }

    protected void notifyDataChanged() {
        adapterManager.onRefreshCompleted();
    }

    protected void onLoadFailed() {
        // A failure on the first page shows state 1. On a later page the rows stay, and only the
        // manager's refresh is completed.
        if (currentPage == 0 || currentPage == 1) {
            emptyLayout.setErrorType(1);
        } else {
            notifyDataChanged();
        }
        onLoadComplete(false);
    }

    protected void onLoadComplete(boolean success) {

    }

    protected void onRequestError(int errorCode, String errorMsg) {

    }

    private void cancelParserTask() {
        // Before a new task is made, any earlier task is handed a(true) and dropped, so parserTask
        // refers only to the newest response.
        if (parserTask != null) {
            parserTask.a(true);
            parserTask = null;
        }
    }

    private void startParser(String content) {
        cancelParserTask();
        parserTask = new ParserTask(content);
        parserTask.d();
    }

    /**
     * Despite the parameter name, the string is passed unchanged to parseResponse through
     * ParserTask.
     */
    protected void loadData(String url) {
        startParser(url);
    }

    /** The other name pages use for loadData(String): the response body goes to parseResponse. */
    protected void handleResponse(String response) {
        loadData(response);
    }

    @Override
    public void onDestroy() {
        if(emptyLayout != null) {
            emptyLayout.release();
        }
        super.onDestroy();
    }

    /**
     * 在后台解析返回的数据
     */
    class ParserTask extends KJAsyncTask<Void, Void, Boolean> {

        /**
         * Holds the response body that a(Void...) hands to parseResponse.
         */
        private String requestUrl;
        private boolean failed = false;
        private int errorCode = 0;
        private String errorMsg = "";
        private List<T> entities;

        public ParserTask(String requestUrl) {
            this.requestUrl = requestUrl;
        }

        @Override
        protected Boolean a(Void... params) {
            try {
                // These assignments write the fragment's own paging counters, which showData,
                // hasNextPage and loadNextPage read afterwards.
                ListEntityImpl<T> baseList = parseResponse(requestUrl);
                currentPage = baseList.getCurrentPage();
                maxPage = baseList.getMaxPage();
                totalCount = baseList.getTotal();
                entities = baseList.getList();
                onEntityParsed(baseList);
            } catch (HttpResponseResultException e) {
                failed = true;
                errorCode = e.getErrorCode();
                errorMsg = e.getErrorMsg();
                e.showToast(activity);
                e.printStackTrace();
            }
            // Always returns true; the outcome is carried by failed instead.
            return true;
        }

        @Override
        protected void a(Boolean result) {
            if (!failed) {
                showData(entities);
            } else {
                onLoadFailed();
                onRequestError(errorCode, errorMsg);
            }
            // Runs after success and failure alike, so the manager's refresh is always completed;
            // after a later-page failure it follows the call already made in onLoadFailed.
            notifyDataChanged();
            super.a(result);
        }
    }
}
