/*
 * Shows a paged list of pending notifications, grouped under sticky headers. Each page is
 * requested from the wait-list endpoint, and parseResponse parses it into WaitList items. When the
 * fragment is hosted in a MessageViewPageFragment, parseResponse also pushes the message count to
 * that parent's first badge. A forced refresh rebuilds the header decoration before reloading. An
 * error code of -2 triggers a login that reloads the list once it succeeds. onItemClick routes a
 * tapped item to a screen chosen by its type.
 */
package cn.fenletro.hrbp.expect.message;

import android.support.v4.app.Fragment;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.message.WaitList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.approval.ApprovalDetailFragment;
import cn.fenletro.hrbp.expect.approval.list.ApprovalViewPageFragment;
import cn.fenletro.hrbp.expect.message.support.WaitListAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersDecoration;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WaitListFragment extends LsBaseListRecyclerViewFragment<WaitList.Item> {

    /**
     * Both are created in createAdapter; the decoration is replaced on every forced refresh.
     */
    private WaitListAdapter adapter;
    private StickyRecyclerHeadersDecoration headerDecoration;

    @Override
    protected void initView(View root) {
        super.initView(root);
        emptyLayout.setNotDataImgResoure(R.mipmap.page_notice_empty);
        emptyLayout.setNoDataContent("暂无通知提醒");
    }

    @Override
    protected LsBaseRecyclerViewAdapter<WaitList.Item> createAdapter() {
        adapter = new WaitListAdapter(recyclerView.getRecyclerView(), new ArrayList<WaitList.Item>());

        // The decoration draws group headers from the adapter's header ids and header views.
        headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headerDecoration);
        return adapter;
    }

    @Override
    protected void onRefresh(boolean force) {
        // A forced refresh removes the old decoration and adds a new one built on the same
        // adapter, so the new data is drawn with a fresh decoration; this happens before the base
        // class reloads.
        if (force) {
            recyclerView.removeItemDecoration(headerDecoration);
            headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
            recyclerView.addItemDecoration(headerDecoration);
        }

        super.onRefresh(force);
    }

    @Override
    protected void loadData(int curPage) {
        Map<String, Object> map = new HashMap<>();
        // The page number is the only request parameter.
        map.put("page", curPage);

        DataManage.request("/notification_wait_list", true, null, map, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                handleResponse(response);
            }

            @Override
            public void onFailure(String result) {
                super.onFailure(result);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<WaitList.Item> parseResponse(String response) throws HttpResponseResultException {
        WaitList waitList = Parser.parseObject(new WaitList(), response);

        // The badge is updated only when the parent is a MessageViewPageFragment; in any other
        // host the parsed list is still returned unchanged.
        Fragment parent = getParentFragment();
        if (parent instanceof MessageViewPageFragment) {
            MessageViewPageFragment pageFragment = (MessageViewPageFragment) parent;
            // Badge index 0 receives the message count that came with this page.
            pageFragment.updateBadge(0, waitList.getMessageCount());
        }
        return waitList;
    }

    @Override
    protected void onRequestError(int code) {
        // For code -2, the user is sent to log in, and the list is reloaded through reloadData
        // only if the login succeeds.
        if (code == -2) {
            LoginUtils.login(activity, new LoginResultListener() {
                @Override
                public void onLoginSuccess() {
                    reloadData();
                }
            });
        }

        // The base error handling runs for every code, including -2, alongside the login prompt.
        super.onRequestError(code);
    }

    @Override
    public void onClick(View v) {
        v.getId();
        super.onClick(v);
    }

    @Override
    protected void onItemClick(View view, WaitList.Item bean, int position) {
        // Type 5 items ignore taps; this check comes before the status check, so a withdrawn type
        // 5 item shows no toast either.
        if (bean.getType() == 5) {
            return;
        }

        // Status -1 means the application was withdrawn: a toast is shown and no screen opens.
        if (bean.getStatus() == -1) {
            ToastUtils.show(activity, "申请单被撤回");
            return;
        }

        // Types 1 and 3 both open the approval detail, with modes 4 and 3; type 2 calls
        // UserManager.open, and type 4 opens the approval pager. Any other type does nothing.
        switch (bean.getType()) {
            case 1:
                ApprovalDetailFragment.startFromMessage(activity, bean.getDoc_id(), 4, true);
                break;
            case 2:
                UserManager.open(activity);
                break;
            case 3:
                ApprovalDetailFragment.startFromMessage(activity, bean.getDoc_id(), 3, true);
                break;
            case 4:
                ApprovalViewPageFragment.launch(activity);
                break;
        }
    }
}
