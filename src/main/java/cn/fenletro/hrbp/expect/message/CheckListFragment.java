/*
 * Shows a paged list of CheckList.Item entries from the /notification_check_list endpoint, with
 * the base list fragment driving the paging. loadData sends the request, the callback hands the
 * raw response to the base handleResponse, and parseResponse turns that text into list data. While
 * parsing, it also pushes the response's message count to the badge of an enclosing
 * MessageViewPageFragment. The adapter and its sticky header decoration are built together, and
 * the decoration is rebuilt on every refresh that sends a request. Tapping an item opens the
 * approval detail for that item's document id.
 */
package cn.fenletro.hrbp.expect.message;

import android.support.v4.app.Fragment;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.message.CheckList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.approval.ApprovalDetailFragment;
import cn.fenletro.hrbp.expect.message.support.CheckListAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersDecoration;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CheckListFragment extends LsBaseListRecyclerViewFragment<CheckList.Item> {
    /**
     * Built from the current adapter and replaced in onRefresh, so the old instance has to be
     * removed before a new one is added, or two decorations would sit on the list at once.
     */
    private StickyRecyclerHeadersDecoration headerDecoration;
    private CheckListAdapter adapter;

    @Override
    protected void initView(View view) {
        super.initView(view);

        emptyLayout.setNotDataImgResoure(R.mipmap.page_notice_empty);
        emptyLayout.setNoDataContent("暂无通知提醒");
    }

    @Override
    protected LsBaseRecyclerViewAdapter<CheckList.Item> createAdapter() {
        // The adapter starts with an empty list and is kept in a field because onRefresh needs it
        // to build replacement header decorations.
        adapter = new CheckListAdapter(recyclerView.getRecyclerView(), new
                ArrayList<CheckList.Item>());

        headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headerDecoration);

        return adapter;
    }

    @Override
    protected void onRefresh(boolean sendRequest) {
        // recreate the sticky header decoration for the reloaded data
        if (sendRequest) {
            // Removing before adding keeps exactly one header decoration attached. When
            // sendRequest is false, the existing decoration is left as it is.
            recyclerView.removeItemDecoration(headerDecoration);
            headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
            recyclerView.addItemDecoration(headerDecoration);
        }

        super.onRefresh(sendRequest);
    }

    @Override
    protected void loadData(int pageIndex) {
        Map<String, Object> params = new HashMap<>();
        // The page index goes into the params as an int.
        params.put("page", pageIndex);

        DataManage.request("/notification_check_list", true, null, params,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // A success hands the raw string to the base class. A failure calls
                        // onLoadFailed so the base list can leave its loading state.
                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(String response) {
                        super.onFailure(response);
                        onLoadFailed();
                    }
                });
    }

    @Override
    protected ListEntityImpl<CheckList.Item> parseResponse(String responseStr) throws HttpResponseResultException {
        CheckList data = Parser.parseObject(new CheckList(), responseStr);

        // getParentFragment can be null or another fragment type when this list is hosted
        // elsewhere; the instanceof check covers both cases and then skips the badge update.
        Fragment parentFragment = getParentFragment();
        // Passes type 1, which MessageViewPageFragment.updateBadge applies to its mTvNum1 badge.
        if (parentFragment instanceof MessageViewPageFragment) {
            ((MessageViewPageFragment) parentFragment).updateBadge(1, data.getMessageCount());
        }

        return data;
    }

    @Override
    protected void onRequestError(int errorNo) {
        // Only error number -2 starts the login flow, and a successful login reloads the list. The
        // base onRequestError still runs afterwards for every error number, including -2.
        if (errorNo == -2) {
            LoginUtils.login(mActivity, new LoginResultListener() {
                @Override
                public void onLoginSuccess() {
                    reload();
                }
            });
        }

        super.onRequestError(errorNo);
    }

    @Override
    public void onClick(View v) {
        v.getId();

        super.onClick(v);
    }

    @Override
    protected void onItemClick(View v, CheckList.Item item, int position) {
        // Opens the approval detail with the item's document id, a fixed 2 and an empty string as
        // the remaining arguments.
        ApprovalDetailFragment.start(mActivity, item.getDoc_id(), 2, "");
    }
}
