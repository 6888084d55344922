/*
 * Shows a paged list of applications fetched from "/adapp_vacate_apply_listy", filterable by type
 * and status, with sticky group headers from AppliedListAdapter. loadData(page) sends the current
 * filters and page. Its callback hands the raw response back to the base list fragment through
 * onLoadSuccess or onLoadFailure, and parseResponse turns the response into an AppliedList. The
 * filter dialog's choice is stored in vacateType and status before refresh() is called. In create
 * mode a tapped row is returned to the host activity as a result; otherwise it opens the approval
 * detail page.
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
import cn.fenletro.hrbp.bean.apply.AppliedList;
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

public class AppliedListFragment extends LsBaseListRecyclerViewFragment<AppliedList.AppliedItem> implements AttendanceListFilterDialog.OnSelectedListener {
    /**
     * Bound by the view framework with click = true, so taps on it reach onClick below.
     */
    @BindView(id = R.id.ll_filter,click = true)
    private ViewGroup mLlFilter;
    private AppliedListAdapter adapter;
    private StickyRecyclerHeadersDecoration headerDecoration;
    private AttendanceListFilterDialog filterDialog;
    /**
     * Copied from the ARG_CREATE argument. It makes rows selectable and switches onItemClick from
     * opening details to returning a result.
     */
    protected boolean createMode;

    /**
     * An empty string means no filter. onSelected fills vacateType from the dialog's sub-position
     * and status from its position.
     */
    protected String vacateType = "";//申请类型
    protected String status = "";//申请状态

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            // Read before super.initData(). createAdapter() passes this flag to setSelectable, so
            // it must be known before the adapter is built.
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
    protected LsBaseRecyclerViewAdapter<AppliedList.AppliedItem> createAdapter() {
        // The adapter starts on an empty list. It is kept in a field so onItemClick can redraw
        // single rows and onRefresh can rebuild the decoration around it.
        adapter = new AppliedListAdapter(recyclerView.getRecyclerView(), new ArrayList<AppliedList.AppliedItem>());
        adapter.setSelectable(createMode);
        headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headerDecoration);
        return adapter;
    }

    @Override
    protected void onRefresh(boolean isReload) {
        // On a full reload the header decoration is removed, and a new one built on the same
        // adapter is added before the base refresh runs. For other refreshes the existing
        // decoration is kept.
        if (isReload) {
            recyclerView.removeItemDecoration(headerDecoration);
            headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
            recyclerView.addItemDecoration(headerDecoration);
        }
        super.onRefresh(isReload);
    }

    @Override
    protected void loadData(int page) {
        // Unset filters go out as empty strings, so the request always carries all three keys.
        Map<String, Object> params = new HashMap<>();
        params.put("vacate_type",vacateType);
        params.put("status",status);
        params.put("page", page);
        DataManage.request("/adapp_vacate_apply_listy",
                true, null, params, new RequestCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // Both outcomes are routed back to the base list fragment's handlers; the
                        // failure path drops the response text.
                        AppliedListFragment.this.onLoadSuccess(response);
                    }

                    @Override
                    public void onFailure(String response) {
                        super.onFailure(response);
                        AppliedListFragment.this.onLoadFailure();
                    }
                });
    }

    @Override
    protected ListEntityImpl<AppliedList.AppliedItem> parseResponse(String response) throws HttpResponseResultException {
        // Each call parses into a fresh AppliedList instance.
        return Parser.parseObject(new AppliedList(), response);
    }

    @Override
    protected void onResultCode(int resultCode) {
        // -2: not logged in
        if(resultCode == -2){
            // After a successful login the list is refreshed. super.onResultCode still runs for
            // every code, -2 included.
            LoginUtils.login(mActivity, new LoginResultListener() {
                @Override
                public void onLoginSuccess() {
                    AppliedListFragment.this.refresh();
                }
            });
        }
        super.onResultCode(resultCode);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mLlFilter.getId()) {
            // The dialog is built once and reused. The config list is bound only if an approval
            // config exists when the dialog is first built, so a config that appears later is not
            // picked up.
            if (filterDialog == null) {
                filterDialog = new AttendanceListFilterDialog(mActivity).build();
                filterDialog.setOnSelectedListener(this);
                ApprovalConfig data = UserManager.getApprovalConfig();
                if (data != null) {
                    filterDialog.bind(data.getMyEndList());
                }
            }
            // reset() runs on every tap of the filter bar, the first one included.
            filterDialog.reset();
        }
        super.onClick(v);
    }

    @Override
    public void onSelected(int selectedPosition, int selectedSubPosition) {
        // The sub-position becomes the type filter and the position becomes the status filter; 99
        // maps to an empty string. Example: onSelected(3, 99) gives status "3" and vacateType "".
        vacateType = (selectedSubPosition==99?"":String.valueOf(selectedSubPosition));
        status = (selectedPosition==99?"":String.valueOf(selectedPosition));
        refresh();
    }

    @Override
    protected void onItemClick(View itemView, final AppliedList.AppliedItem itemData, int position) {
        // In create mode the row is marked and redrawn at once, and the result is posted later.
        // Otherwise the detail page opens with type 2, the same value sent as check_type.
        if (createMode) {
            itemData.setSelected(true);
            adapter.notifyItemChanged(position);
            t_postResult(itemData);

        } else {
            ApprovalDetailFragment.start(mActivity, itemData.getVacate_id(), 2);
        }
    }

    private void t_postResult(final AppliedList.AppliedItem itemData) {
        // Posted on mEmptyLayout with a 500 ms delay, so the newly drawn selection is on screen
        // before finish() closes the activity.
        mEmptyLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // The result carries the avatar, the vacate id as a string, an empty check_id,
                // check_type "2", and a title built from the applicant name and type name. It is
                // returned under result code 1014.
                intent.putExtra("employee_icon", itemData.getAvatar());
                intent.putExtra("vacate_id", String.valueOf(itemData.getVacate_id()));
                intent.putExtra("check_id", "");
                intent.putExtra("check_type", String.valueOf(2));
                intent.putExtra("check_title", itemData.getName() + "的" + itemData.getType_name() + "单");
                mActivity.setResult(1014, intent);
                mActivity.finish();
            }
        }, 500);
    }

    @Override
    public void registerListeners() {
        // Registration here and unregistration below must stay paired, so this subscriber is not
        // left on the default bus.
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
        // Only status 0 triggers a refresh; other statuses are ignored. ApplyingListFragment
        // subscribes to the same tag, so one post refreshes each list that is registered.
        switch (event.getStatus()) {
            case 0:
                refresh();
                break;
        }
    }
}
