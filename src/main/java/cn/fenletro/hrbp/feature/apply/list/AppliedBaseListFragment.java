/*
 * Loads the user's finished applications page by page from one endpoint. The request is filtered
 * by keyword, form or category, status and a proposer-time range, all held in protected fields
 * that subclasses fill before calling refresh(). The selectedType mode decides what a row tap
 * does: open the detail page, return that one item to the caller, or toggle it in selectedItems.
 * After each successful load, rows are regrouped by proposer time in multi-select mode, the sticky
 * header decoration is rebuilt, and rows already in selectedItems are re-marked by id. Picked
 * items go back through activity.setResult with code 1014 under "attendance_selected".
 */
package cn.fenletro.hrbp.feature.apply.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.apply.AppliedList;
import cn.fenletro.hrbp.bean.approval.AttendanceSelectedItem;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.approval.ApprovalDetailFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersDecoration;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

public class AppliedBaseListFragment extends LsBaseListRecyclerViewFragment<AppliedList.AppliedItem>
        implements AppliedListAdapter.OnListItemClickListener {

    /**
     * Compared against ApplyViewPageFragment's MODE_VIEW, MODE_SELECT_SINGLE and
     * MODE_SELECT_MULTI; it is 0 (MODE_VIEW) when no extra is supplied.
     */
    protected int selectedType;

    private ViewGroup selectedLayout;
    private TextView selectedCountView;
    private TextView confirmButton;

    private StickyRecyclerHeadersDecoration stickyDecoration;
    /**
     * The multi-select picks, kept across page loads. onLoadComplete matches them to freshly
     * loaded rows by id, because the objects here can come from an earlier load or from the
     * intent.
     */
    protected ArrayList<AppliedList.AppliedItem> selectedItems = new ArrayList<>();
    protected AppliedListAdapter appliedAdapter;
    //过滤条件
    protected String categoryIds = "";
    /**
     * Each filter goes into the request only when non-empty, and a non-empty formIds replaces
     * categoryIds.
     */
    protected String formIds = "";
    protected String status = "";
    protected String proposerTimeFrom = "";
    protected String proposerTimeTo = "";
    protected String keyword = "";

    @Override
    protected void readArguments() {
        // A fragment with arguments, such as a tab, takes only the mode from its Bundle and starts
        // with an empty selection. A fragment without arguments reads both the mode and the
        // earlier selection from the activity intent.
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedType = bundle.getInt(ApplyViewPageFragment.EXTRA_SELECTED_TYPE, 0);
        } else {
            selectedType = getActivityIntent().getIntExtra(ApplyViewPageFragment.EXTRA_SELECTED_TYPE, 0);
            selectedItems = getActivityIntent().getParcelableArrayListExtra(ApplyViewPageFragment.EXTRA_SELECTED_LIST);
            // getParcelableArrayListExtra returns null when the extra is absent, so an empty list
            // keeps later size(), add() and loop calls from throwing.
            if (selectedItems == null) {
                selectedItems = new ArrayList<>();
            }
        }
        super.readArguments();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        selectedLayout = (ViewGroup) findView(R.id.ll_selected);
        selectedCountView = (TextView) findView(R.id.tv_selected);
        // Passing true registers the confirm button for clicks, so taps on it arrive in
        // onViewClicked.
        confirmButton = (TextView) bindView(R.id.btn_selected, true);

        // The bar with the selected count and the confirm button appears only in multi-select
        // mode.
        selectedLayout.setVisibility(selectedType == ApplyViewPageFragment.MODE_SELECT_MULTI ? View.VISIBLE : View.GONE);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<AppliedList.AppliedItem> createAdapter() {
        // The adapter starts with an empty list, and only multi-select rows show a checkbox
        // column.
        appliedAdapter = new AppliedListAdapter(recyclerView.getRecyclerView(), new ArrayList<AppliedList.AppliedItem>());
        appliedAdapter.setSelectable(selectedType == ApplyViewPageFragment.MODE_SELECT_MULTI);
        appliedAdapter.setOnListItemClickListener(this);
        // The decoration takes its header ids from the adapter. It is kept in a field so that
        // onLoadComplete can remove it and add a new one.
        stickyDecoration = new StickyRecyclerHeadersDecoration(appliedAdapter);
        recyclerView.addItemDecoration(stickyDecoration);
        return appliedAdapter;
    }

    @Override
    protected void requestPage(int pageIndex) {
        // For example, keyword "trip", formIds "3" and categoryIds "7" on page 2 send keyword,
        // form_ids=3 and page=2; category_ids is dropped because formIds is set.
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(formIds)) {
            params.put("form_ids", formIds);
        } else if (!TextUtils.isEmpty(categoryIds)) {
            params.put("category_ids", categoryIds);
        }
        if (!TextUtils.isEmpty(status)) {
            params.put("status", status);
        }
        if (!TextUtils.isEmpty(proposerTimeFrom)) {
            params.put("proposer_time_from", proposerTimeFrom);
        }
        if (!TextUtils.isEmpty(proposerTimeTo)) {
            params.put("proposer_time_to", proposerTimeTo);
        }
        // associated_apply=1 is added only when picking several applications.
        if (selectedType == ApplyViewPageFragment.MODE_SELECT_MULTI) {
            params.put("associated_apply", 1);
        }
        params.put("page", pageIndex);
        // Both outcomes go back to the base list: a success body goes to loadData for parsing and
        // paging, and an error calls onLoadFailed.
        DataManage.request("/app_approval_form_apply_my_finished_list", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String responseBody) {
                super.onNext(responseBody);
                loadData(responseBody);
            }

            @Override
            public void logError(String errorBody) {
                super.logError(errorBody);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<AppliedList.AppliedItem> parseResponse(String responseBody) throws HttpResponseResultException {
        // Parses the body into a new AppliedList, which serves as the list entity for the base
        // class; a failed result surfaces as HttpResponseResultException.
        return Parser.parseObject(new AppliedList(), responseBody);
    }

    /**
     * Left empty because row taps arrive through the adapter's listener at onItemClick(int,
     * AppliedItem, int) instead.
     */
    @Override
    protected void onItemClick(View view, AppliedList.AppliedItem appliedItem, int position) {

    }

    @Override
    public void onItemClick(int viewType, final AppliedList.AppliedItem appliedItem, int position) {
        switch (selectedType) {
            case ApplyViewPageFragment.MODE_VIEW:
                // Unlike requestPage, this map always carries keyword, status and both time
                // bounds, even when they are empty. It is turned into JSON and handed to the
                // detail page with the MY_FINISHED type.
                Map<String, Object> params = new HashMap<>();
                params.put("keyword", keyword);
                if (!TextUtils.isEmpty(formIds)) {
                    params.put("form_ids", formIds);
                } else if (!TextUtils.isEmpty(categoryIds)) {
                    params.put("category_ids", categoryIds);
                }
                params.put("status", status);
                params.put("proposer_time_from", proposerTimeFrom);
                params.put("proposer_time_to", proposerTimeTo);
                JSONObject jo = DataManage.mapToJson(new JSONObject(), params);
                ApprovalDetailFragment.start(activity, appliedItem.getId(), ApprovalDetailFragment.MY_FINISHED, jo.toString());
                MobclickAgent.onEvent(activity, "app_applydetailclick_fromapplylist");
                break;
            case ApplyViewPageFragment.MODE_SELECT_SINGLE:
                // The row is marked and redrawn first so the check mark shows. The result is
                // returned 500 ms later through a runnable posted on emptyLayout.
                appliedItem.setSelected(true);
                appliedAdapter.notifyItemChanged(position);
                emptyLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent data = new Intent();
                        final AppliedList.AppliedItem item = appliedItem;
                        // The returned list holds exactly one entry built from the tapped item,
                        // with "" as the fourth field and "2" as the last argument; the
                        // confirm-button path uses "5" there instead.
                        ArrayList<AttendanceSelectedItem> selectedLists = new ArrayList<AttendanceSelectedItem>() {
                            {
                                add(new AttendanceSelectedItem(item.getId(), item.getAvatarUrl(), item.getProposerName(), "",
                                        item.getProposerTime(), item.getTitle(),
                                        item.getNumber(), String.valueOf(2)));
                            }
                        };
                        data.putParcelableArrayListExtra("attendance_selected", selectedLists);
                        // Result code 1014 is the one AppliedListFragment.onActivityResult checks
                        // for when forwarding a pick made on the search screen.
                        activity.setResult(1014, data);
                        activity.finish();
                    }
                }, 500L);
                break;
            case ApplyViewPageFragment.MODE_SELECT_MULTI:
                // In multi-select, a tap on the ll_item area opens a read-only detail page. A tap
                // with any other view id, such as the adapter's ll_bg, toggles the selection.
                if (viewType == R.id.ll_item) {
                    //查看详情
                    ApprovalDetailFragment.startFromMessage(activity, appliedItem.getId(), ApprovalDetailFragment.READ_ONLY, true);
                } else {
                    //选择
                    appliedItem.setSelected(!appliedItem.isSelected());
                    appliedAdapter.notifyItemChanged(position);
                    // The selection is removed by id, not by object identity. Only the first match
                    // is removed.
                    if (!appliedItem.isSelected()) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            if (selectedItems.get(i).getId() == appliedItem.getId()) {
                                selectedItems.remove(i);
                                break;
                            }
                        }
                    } else {
                        // There is no duplicate check here; an item is added only when its flag
                        // has just turned on. onLoadComplete sets that flag for rows already in
                        // the list.
                        selectedItems.add(appliedItem);
                    }
                    updateSelectedCount();
                }
                break;
        }
    }

    protected void updateSelectedCount() {
        selectedCountView.setText("已选" + selectedItems.size() + "个");
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        int id = view.getId();
        // Every selected item becomes an AttendanceSelectedItem with "5" as the last argument. An
        // empty selection still returns 1014 with an empty list.
        if (id == confirmButton.getId()) {
            Intent data = new Intent();
            ArrayList<AttendanceSelectedItem> selectedLists = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                AppliedList.AppliedItem item = selectedItems.get(i);
                selectedLists.add(new AttendanceSelectedItem(item.getId(), item.getAvatarUrl(), item.getProposerName(),
                        "", item.getProposerTime(), item.getTitle(), item.getNumber(),
                        String.valueOf(5)));
            }
            data.putParcelableArrayListExtra("attendance_selected", selectedLists);
            activity.setResult(1014, data);
            activity.finish();
        }
    }

    @Override
    protected void onLoadComplete(boolean requestSuccess) {
        if (requestSuccess) {
            // These are the adapter's own item objects, so flags and group indexes set here are
            // what the adapter reads when it binds rows and headers.
            List<AppliedList.AppliedItem> dataList = appliedAdapter.getItems();
            if (selectedType == ApplyViewPageFragment.MODE_SELECT_MULTI) {
                for (int i = 0; i < dataList.size(); i++) {
                    // In multi-select, groupIndex becomes the proposer time in milliseconds,
                    // parsed with the pattern yyyy-MM-dd HH:mm. The adapter uses it both as the
                    // header id and for the header label.
                    dataList.get(i).setGroupIndex(
                            DateUtils.parseToMillis(dataList.get(i).getProposerTime(), "yyyy-MM-dd HH:mm"));
                }
            }
            // 重新添加分组悬停头
            recyclerView.removeItemDecoration(stickyDecoration);
            // A new decoration is built after every load, so headers are worked out from the new
            // rows' ids.
            stickyDecoration = new StickyRecyclerHeadersDecoration(appliedAdapter);
            recyclerView.addItemDecoration(stickyDecoration);
            // Every pair of selection and row is compared by id, costing selected × rows checks.
            // Matching rows get their flag set; no flag is cleared here.
            for (int i = 0; i < selectedItems.size(); i++) {
                for (int j = 0; j < dataList.size(); j++) {
                    if (selectedItems.get(i).getId() == dataList.get(j).getId()) {
                        dataList.get(j).setSelected(true);
                    }
                }
            }
            updateSelectedCount();
        }
        // The base class runs only after the rows have been regrouped and re-marked.
        super.onLoadComplete(requestSuccess);
    }

    @Override
    protected void onRequestError(int errType, String errMsg) {
        // Error type -2 shows the offline alert, and the list reloads once that flow reports it is
        // finished. The base error handling runs for every error type.
        if (errType == -2) {
            LoginUtils.showOfflineAlert(activity, errMsg, new LoginResultListener() {
                @Override
                public void onFinished() {
                    refresh();
                }
            });
        }
        super.onRequestError(errType, errMsg);
    }

    /**
     * Reloads the list on an "apply_refresh" bus event whose status is 0; any other status is
     * ignored.
     */
    @Subscriber(tag = "apply_refresh")
    protected void acceptEventBus(AndroidBUSBean androidBUSBean) {
        if (androidBUSBean.getStatus() == 0) {
            refresh();
        }
    }
}
