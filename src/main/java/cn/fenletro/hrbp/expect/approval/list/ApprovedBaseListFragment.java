/*
 * Paged list of approvals already handled, fetched from /personal_get_checked and shown under
 * sticky date headers. readArguments sets createMode, and createAdapter wires the adapter and the
 * header decoration. loadPage sends the keyword, status, type and page, then routes the reply to
 * the base class's handlers, and parseResponse turns it into an ApprovedList. In create mode a tap
 * returns the item to the caller with result 1014; otherwise it opens the detail. While the page
 * is started, an approval_refresh event with status 0 reloads the list.
 */
package cn.fenletro.hrbp.expect.approval.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.approval.ApprovedList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.expect.approval.ApprovalDetailFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersDecoration;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ApprovedBaseListFragment
        extends LsBaseListRecyclerViewFragment<ApprovedList.ApprovedItem>{

    /**
     * Left at 0 here; a value of 0 or less keeps the status filter out of the request.
     */
    protected int status;
    protected boolean createMode;
    protected String keyword = "";
    /**
     * Sent with every request, with "app" as the default.
     */
    protected String type = "app";

    protected ApprovedListAdapter adapter;
    protected StickyRecyclerHeadersDecoration stickyDecoration;

    @Override
    protected void readArguments() {
        Bundle arguments = getArguments();
        // Without fragment arguments the page stands alone and takes the flag from its activity
        // intent; as a pager page it reads the Bundle built by ApprovalViewPageFragment.
        if (null == arguments) {
            createMode = getActivityIntent().getBooleanExtra("create", false);
        } else {
            // A Bundle that lacks the key gives false.
            createMode = arguments.getBoolean("create");
        }
        super.readArguments();
    }

    @Override
    protected LsBaseRecyclerViewAdapter<ApprovedList.ApprovedItem> createAdapter() {
        adapter = new ApprovedListAdapter(recyclerView.getRecyclerView(), new ArrayList<ApprovedList.ApprovedItem>());
        adapter.setSelectMode(createMode);

        // The decoration needs the adapter, so it is built here once the adapter exists.
        stickyDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(stickyDecoration);
        return adapter;
    }


    @Override
    protected void onRefresh(boolean isDown) {
        // The decoration is replaced with a fresh one only when isDown is true; otherwise the
        // current one stays for the reload.
        if (isDown) {
            recyclerView.removeItemDecoration(stickyDecoration);
            stickyDecoration = new StickyRecyclerHeadersDecoration(adapter);
            recyclerView.addItemDecoration(stickyDecoration);
        }
        super.onRefresh(isDown);
    }

    @Override
    protected void loadPage(final int page) {
        Map<String, Object> params = new HashMap<>();
        // For example, keyword "" and status 0 on page 2 send only type=app and page=2.
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (status > 0) {
            params.put("status", status);
        }
        params.put("type", type);
        params.put("page", page);
        // Each callback runs its superclass first, then routes the reply to the list's shared
        // success or failure handler.
        DataManage.request("/personal_get_checked", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                ApprovedBaseListFragment.this.handleResponse(t);
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                ApprovedBaseListFragment.this.handleFailure();
            }
        });
    }

    @Override
    protected ListEntityImpl<ApprovedList.ApprovedItem> parseResponse(String responseMessage) throws HttpResponseResultException {
        ApprovedList entity = Parser.parseObject(new ApprovedList(), responseMessage);
        return entity;
    }


    @Override
    protected void onError(int errorNo) {
        // On -2 the user is asked to log in, and the list reloads after a successful login. Every
        // code, -2 included, still goes to the superclass.
        if(errorNo == -2) {
            LoginUtils.login(mActivity, new LoginResultListener() {
                @Override
                public void onLoginSuccess() {
                    ApprovedBaseListFragment.this.loadData();
                }
            });
        }

        super.onError(errorNo);
    }


    @Override
    protected void onItemClick(View view, final ApprovedList.ApprovedItem item, final int position) {
        if (createMode) {
            // The row is ticked at once and the result is sent 500 ms later, so the tick is
            // visible before the screen closes.
            item.setSelected(true);
            adapter.notifyItemChanged(position);
            mTipLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent it = new Intent();

                    it.putExtra("employee_icon", item.getAvatar());
                    it.putExtra("vacate_id", String.valueOf(item.getVacate_id()));
                    // check_id is sent empty and check_type as "5"; 5 is also the type passed to
                    // the detail page below.
                    it.putExtra("check_id", "");
                    it.putExtra("check_type", String.valueOf(5));
                    // 以type和emplyee_name 创建title
                    String title = item.getEmployee_name() + "的" + item.getDoc_type_name() + "单";
                    it.putExtra("check_title", title);

                    // 1014 is the code that ApprovalViewPageFragment.onActivityResult passes on to
                    // its own caller.
                    mActivity.setResult(1014, it);
                    mActivity.finish();
                }
            }, 500);
        } else {
            ApprovalDetailFragment.start(mActivity, item.getVacate_id(), 5);
        }
    }

    @Override
    public void onStart() {
        // The page is registered only between onStart and onStop, so refresh events sent while it
        // is stopped are not received.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscriber(tag = "approval_refresh")
    protected void acceptEventBus(AndroidBUSBean busBean) {
        // Only status 0 reloads; other statuses are ignored.
        switch (busBean.getStatus()) {
            case 0:
                loadData();
                break;
        }
    }
}
