/*
 * Shows a paged list of applications fetched from "/adapp_vacate_apply_listd", filterable only by
 * type, with sticky group headers from ApplyingListAdapter. loadData(page) sends the type filter
 * and page. Its callback passes the raw response back to the base list fragment, and parseResponse
 * turns the response into an ApplyingList. A filter choice updates vacateType before refresh() is
 * called. In create mode a tapped row is sent back to the host activity as a result; otherwise it
 * opens the approval detail page with type 1.
 */
package cn.fenletro.hrbp.expect.apply.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.ApprovalConfig;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.apply.ApplyingList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.expect.approval.ApprovalDetailFragment;
import cn.fenletro.hrbp.expect.approval.widget.AttendanceListFilterDialog;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersDecoration;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ApplyingListFragment extends LsBaseListRecyclerViewFragment<ApplyingList.ApplyingItem> implements AttendanceListFilterDialog.OnSelectedListener {
    /**
     * click = true routes taps on the filter bar to onClick below.
     */
    @BindView(id = R.id.ll_filter,click = true)
    private ViewGroup mLlFilter;
    private ApplyingListAdapter adapter;
    private StickyRecyclerHeadersDecoration headerDecoration;
    private AttendanceListFilterDialog filterDialog;
    /**
     * Taken from ARG_CREATE in the arguments. It decides whether rows show a selection box and
     * what a row tap does.
     */
    protected boolean createMode;

    /**
     * Empty means no type filter; onSelected replaces it with the dialog's sub-position.
     */
    protected String vacateType = "";//申请类型

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            // Must be set before createAdapter(), which passes it to setSelectable.
            createMode = args.getBoolean(ApplyViewPageFragment.ARG_CREATE);
        }
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_apply_list;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        mEmptyLayout.setNoDataContent("暂无申请信息");
    }

    @Override
    protected LsBaseRecyclerViewAdapter<ApplyingList.ApplyingItem> createAdapter() {
        // Kept in a field so onItemClick can redraw a single row and onRefresh can build a new
        // decoration on the same adapter.
        adapter = new ApplyingListAdapter(recyclerView.getRecyclerView(), new ArrayList<ApplyingList.ApplyingItem>());
        adapter.setSelectable(createMode);
        headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headerDecoration);
        return adapter;
    }

    @Override
    protected void onRefresh(boolean isReload) {
        // A full reload swaps in a new header decoration before the base refresh; other refreshes
        // keep the current one.
        if (isReload) {
            recyclerView.removeItemDecoration(headerDecoration);
            headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
            recyclerView.addItemDecoration(headerDecoration);
        }
        super.onRefresh(isReload);
    }

    @Override
    protected void loadData(int page) {
        // Unlike the applied list, no status key is sent; an unset type still goes out as an empty
        // string.
        Map<String, Object> params = new HashMap<>();
        params.put("vacate_type",vacateType);
        params.put("page", page);
        DataManage.request("/adapp_vacate_apply_listd",
                true, null, params, new RequestCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // Success and failure both hand control back to the base list fragment;
                        // the failure text is not passed on.
                        ApplyingListFragment.this.onLoadSuccess(response);
                    }

                    @Override
                    public void onFailure(String response) {
                        super.onFailure(response);
                        ApplyingListFragment.this.onLoadFailure();
                    }
                });
    }

    @Override
    protected ListEntityImpl<ApplyingList.ApplyingItem> parseResponse(String response) throws HttpResponseResultException {
        // A new ApplyingList is filled on each parse.
        return Parser.parseObject(new ApplyingList(), response);
    }

    @Override
    protected void onResultCode(int resultCode) {
        // -2: not logged in
        if(resultCode == -2){
            // The list refreshes only after a successful login, and super.onResultCode runs for
            // every code.
            LoginUtils.login(mActivity, new LoginResultListener() {
                @Override
                public void onLoginSuccess() {
                    ApplyingListFragment.this.refresh();
                }
            });
        }
        super.onResultCode(resultCode);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mLlFilter.getId()) {
            // Built once and reused. The wait list from the approval config is bound only if the
            // config exists at that first build.
            if (filterDialog == null) {
                filterDialog = new AttendanceListFilterDialog(mActivity).build();
                filterDialog.setOnSelectedListener(this);
                ApprovalConfig data = UserManager.getApprovalConfig();
                if (data != null) {
                    filterDialog.bind(data.getMyWaitList());
                }
            }
            // reset() runs on every tap of the filter bar, including the one that built the
            // dialog.
            filterDialog.reset();
        }
        super.onClick(v);
    }

    @Override
    public void onSelected(int selectedPosition, int selectedSubPosition) {
        // Only the sub-position is used: onSelected(2, 5) sets vacateType to "5", and a
        // sub-position of 99 clears it to "". The first argument is ignored here.
        vacateType = (selectedSubPosition==99?"":String.valueOf(selectedSubPosition));
        refresh();
    }

    @Override
    protected void onItemClick(View itemView, final ApplyingList.ApplyingItem itemData, int position) {
        // In create mode the row is marked and redrawn at once, and the result follows after a
        // delay. Otherwise the detail page opens with type 1, matching the check_type this list
        // returns.
        if (createMode) {
            itemData.setSelected(true);
            adapter.notifyItemChanged(position);
            // The 500 ms delay leaves the updated selection on screen before finish() closes the
            // activity.
            mEmptyLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    // The extras are the avatar, the vacate id as a string, an empty check_id,
                    // check_type "1", and a title built from the applicant name and type name.
                    // They are returned under result code 1014.
                    intent.putExtra("employee_icon", itemData.getAvatar());
                    intent.putExtra("vacate_id", String.valueOf(itemData.getVacate_id()));
                    intent.putExtra("check_id", "");
                    intent.putExtra("check_type", String.valueOf(1));
                    intent.putExtra("check_title", itemData.getName() + "的" + itemData.getType_name() + "单");
                    mActivity.setResult(1014, intent);
                    mActivity.finish();
                }
            }, 500);

        } else {
            ApprovalDetailFragment.start(mActivity, itemData.getVacate_id(), 1);
        }
    }

    @Override
    public void registerListeners() {
        // Paired with the unregister below so the subscriber is removed from the default bus.
        EventBus.getDefault().register(this);
        super.registerListeners();
    }

    @Override
    public void unregisterListeners() {
        EventBus.getDefault().unregister(this);
        super.unregisterListeners();
    }

    @Subscriber(tag = "apply_refresh")
    protected void acceptEventBus(AndroidBUSBean event) {
        // Only status 0 refreshes the list. AppliedListFragment listens on the same tag, so one
        // post reaches both lists while they are registered.
        switch (event.getStatus()) {
            case 0:
                refresh();
                break;
        }
    }

}
