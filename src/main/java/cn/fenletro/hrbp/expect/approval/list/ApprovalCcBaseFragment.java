package cn.fenletro.hrbp.expect.approval.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.approval.ApprovalCcList;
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

/**
 * List of records from /adapp_vacate_copy_to_list_search, shown in date groups under sticky
 * headers. In create mode a tap picks a record and hands it back to the caller instead of opening
 * its detail.
 */
public class ApprovalCcBaseFragment
        extends LsBaseListRecyclerViewFragment<ApprovalCcList.ApprovalCcItem> {

    protected boolean createMode;

    protected String keyword = "";
    /**
     * Sent as the "type" parameter on every page request; ApprovalCcListFragment replaces it from
     * its filter.
     */
    protected String type = "app";

    protected ApprovalCcListAdapter adapter;
    protected StickyRecyclerHeadersDecoration stickyDecoration;

    @Override
    protected void readArguments() {
        Bundle arguments = getArguments();
        if (null == arguments) {
            // A Bundle, as the pager supplies, takes precedence; without one the host activity's
            // "create" extra decides. createAdapter copies this flag into the adapter once, so
            // later changes do not reach it.
            createMode = getActivityIntent().getBooleanExtra("create", false);
        } else {
            createMode = arguments.getBoolean("create");
        }
        super.readArguments();
    }

    @Override
    protected LsBaseRecyclerViewAdapter<ApprovalCcList.ApprovalCcItem> createAdapter() {
        adapter = new ApprovalCcListAdapter(mRecyclerLayout.getRecyclerView(), new ArrayList<ApprovalCcList.ApprovalCcItem>());
        adapter.setSelectMode(createMode);

        stickyDecoration = new StickyRecyclerHeadersDecoration(adapter);
        mRecyclerLayout.addItemDecoration(stickyDecoration);
        return adapter;
    }


    @Override
    protected void onRefresh(boolean isDown) {
        if (isDown) {
            // The old decoration has to be removed before the new one is added, or both would draw
            // headers. Nothing it held about the previous rows carries over.
            mRecyclerLayout.removeItemDecoration(stickyDecoration);
            stickyDecoration = new StickyRecyclerHeadersDecoration(adapter);
            mRecyclerLayout.addItemDecoration(stickyDecoration);
        }
        super.onRefresh(isDown);
    }

    @Override
    protected void loadPage(final int page) {
        Map<String, Object> params = new HashMap<>();
        // The keyword is sent only when non-empty, so an empty search asks for the unfiltered
        // list.
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        params.put("type", type);
        params.put("page", page);
        DataManage.request("/adapp_vacate_copy_to_list_search", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                ApprovalCcBaseFragment.this.handleResponse(t);
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                ApprovalCcBaseFragment.this.handleFailure();
            }
        });
    }

    @Override
    protected ListEntityImpl<ApprovalCcList.ApprovalCcItem> parseResponse(String responseMessage) throws HttpResponseResultException {
        ApprovalCcList entity = Parser.parseObject(new ApprovalCcList(), responseMessage);
        return entity;
    }


    @Override
    protected void onError(int errorNo) {
        // Error -2 sends the user through login, and the list reloads once login succeeds.
        // super.onError still runs for every code, -2 included.
        if(errorNo == -2) {
            LoginUtils.login(mActivity, new LoginResultListener() {
                @Override
                public void onLoginSuccess() {
                    ApprovalCcBaseFragment.this.loadData();
                }
            });
        }

        super.onError(errorNo);
    }


    @Override
    protected void onItemClick(View view, final ApprovalCcList.ApprovalCcItem item, final int position) {
        if (createMode) {
            // The row shows its check mark, and the 500 ms delay keeps it on screen before the
            // activity closes.
            item.setSelected(true);
            adapter.notifyItemChanged(position);
            mTipLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent it = new Intent();

                    it.putExtra("employee_icon", item.getAvatar());
                    it.putExtra("vacate_id", String.valueOf(item.getVacate_id()));
                    // check_id stays empty and check_type is 3 for this list, the same 3 used for
                    // the detail page below.
                    it.putExtra("check_id", "");
                    it.putExtra("check_type", String.valueOf(3));
                    // 以type和emplyee_name 创建title
                    String title = item.getEmployee_name() + "的" + item.getDoc_type_name() + "单";
                    it.putExtra("check_title", title);

                    // 1014 is the result code that ApprovalViewPageFragment.onActivityResult
                    // forwards to its own caller.
                    mActivity.setResult(1014, it);
                    mActivity.finish();
                }
            }, 500);
        } else {
            ApprovalDetailFragment.start(mActivity, item.getVacate_id(), 3);
        }
    }

    @Override
    public void onStart() {
        // The subscription lasts only from start to stop, so refresh events posted while the
        // fragment is stopped are not received.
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
        // Only status 0 on the "approval_refresh" tag reloads; other statuses do nothing.
        switch (busBean.getStatus()) {
            case 0:
                loadData();
                break;
        }
    }
}
