/*
 * Shows the current user's pending applications as a paged list with sticky date-group headers,
 * filtered by protected keyword, form, category and time fields that subclasses set before calling
 * refreshList. requestPage builds the query from whichever filters are non-empty and posts it, and
 * the callback passes the raw response to the inherited loadData or reports failure through
 * onLoadFailed. A row tap either opens the approval detail with the current filters serialized as
 * JSON, or, when selected_type is 1, marks the row and returns it to the calling activity as a
 * selection. An "apply_refresh" bus event with status 0 reloads the list.
 */
package cn.fenletro.hrbp.feature.apply.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.apply.ApplyingList;
import cn.fenletro.hrbp.bean.approval.AttendanceSelectedItem;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.approval.ApprovalDetailFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersDecoration;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * <Pre>
 * 申请列表基础
 * </>
 */
public class ApplyingBaseListFragment extends LsBaseListRecyclerViewFragment<ApplyingList.ApplyingItem>
        implements ApplyingListAdapter.OnListItemClickListener {

    /**
     * Filters default to empty strings so that requestPage leaves them out of the query until a
     * subclass assigns them from search or filter input.
     */
    protected String categoryIds = "";
    protected String formIds = "";
    protected String proposerTimeFrom = "";
    protected String proposerTimeTo = "";
    protected String keyword = "";

    /**
     * Chooses what a row tap does: 0 opens the detail screen, 1 returns the tapped item to the
     * caller, and any other value does nothing.
     */
    protected int selectedType;

    @Override
    protected void readArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            // A missing bundle or key leaves selectedType at 0, the detail-opening mode.
            selectedType = bundle.getInt("selected_type", 0);
        }
        super.readArguments();
    }

    private ApplyingListAdapter listAdapter;
    private StickyRecyclerHeadersDecoration headerDecoration;

    @Override
    protected LsBaseRecyclerViewAdapter<ApplyingList.ApplyingItem> createAdapter() {
        // The adapter is kept in a field so that onLoadComplete can rebuild the header decoration
        // around it and onItemClick can redraw a single row.
        listAdapter = new ApplyingListAdapter(recyclerView.getRecyclerView(), new ArrayList<ApplyingList.ApplyingItem>());
        listAdapter.setItemClickListener(this);
        headerDecoration = new StickyRecyclerHeadersDecoration(listAdapter);
        recyclerView.addItemDecoration(headerDecoration);
        return listAdapter;
    }

    /**
     * 重新绘制界面
     */
    @Override
    protected void onLoadComplete(boolean isRefresh) {
        // On refresh the old decoration is removed before a fresh one is added for the same
        // adapter; without the removal the view would hold two decorations, both drawing headers.
        if (isRefresh) {
            recyclerView.removeItemDecoration(headerDecoration);
            headerDecoration = new StickyRecyclerHeadersDecoration(listAdapter);
            recyclerView.addItemDecoration(headerDecoration);
        }
        super.onLoadComplete(isRefresh);
    }

    @Override
    protected void requestPage(int page) {

        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(keyword))
            params.put("keyword", keyword);

        // formIds wins over categoryIds: with formIds "3" and categoryIds "1", only form_ids=3 is
        // sent.
        if (!TextUtils.isEmpty(formIds)) {
            params.put("form_ids", formIds);
        } else if (!TextUtils.isEmpty(categoryIds)) {
            params.put("category_ids", categoryIds);
        }
        if (!TextUtils.isEmpty(proposerTimeFrom)) {
            params.put("proposer_time_from", proposerTimeFrom);
        }
        if (!TextUtils.isEmpty(proposerTimeTo)) {
            params.put("proposer_time_to", proposerTimeTo);
        }

        // The page number is always sent, even when every filter is empty.
        params.put("page", page);

        DataManage.request("/app_approval_form_apply_my_pending_list"
                , true, null, params, new RequestCallBack() {
                    @Override
                    public void onNext(String response) {
                        super.onNext(response);
                        loadData(response);
                    }

                    @Override
                    public void logError(String error) {
                        super.logError(error);
                        onLoadFailed();
                    }
                });

    }

    @Override
    protected ListEntityImpl<ApplyingList.ApplyingItem> parseResponse(String response)
            throws HttpResponseResultException {
        // Each response is parsed into a new ApplyingList, so no parsed state carries over between
        // pages.
        ApplyingList datas = new ApplyingList();
        return Parser.parseObject(datas, response);
    }

    @Override
    protected void onRequestError(int error, String msg) {
        // Code -2 shows the offline alert and reloads the list once login finishes; the base
        // handler still runs for every code, -2 included.
        if (error == -2) {
            LoginUtils.showOfflineAlert(activity, msg, new LoginResultListener() {
                @Override
                public void onFinished() {
                    refreshList();
                }
            });

        }
        super.onRequestError(error, msg);
    }

    /**
     * Row taps come through the adapter listener registered in createAdapter, so this inherited
     * hook is left empty.
     */
    @Override
    protected void onItemClick(View view, ApplyingList.ApplyingItem entity, int position) {

    }

    @Override
    public void onItemClick(int type, final ApplyingList.ApplyingItem item, final int position) {
        switch (selectedType) {
            case 0:
                Map<String, Object> filters = new HashMap<>();
                // Unlike requestPage, the keyword and both time fields are put in even when empty,
                // while form and category keep the same precedence.
                filters.put("keyword", keyword);
                if (!TextUtils.isEmpty(formIds)) {
                    filters.put("form_ids", formIds);
                } else if (!TextUtils.isEmpty(categoryIds)) {
                    filters.put("category_ids", categoryIds);
                }
                filters.put("proposer_time_from", proposerTimeFrom);
                filters.put("proposer_time_to", proposerTimeTo);
                JSONObject jsonObject = new JSONObject();
                jsonObject = DataManage.mapToJson(jsonObject, filters);

                ApprovalDetailFragment.start(activity, item.getId()
                        , 1, jsonObject.toString());
                MobclickAgent.onEvent(activity, "app_applydetailclick_fromapplylist");
                break;
            case 1:
                // The row is redrawn on its own so its selected marker shows before the screen
                // closes.
                item.setSelected(true);
                listAdapter.notifyItemChanged(position);

                // The result is sent 500 ms after the tap, on the empty layout's message queue, so
                // the updated row is drawn first.
                emptyLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra(
                                "attendance_selected",
                                new ArrayList<AttendanceSelectedItem>() {{
                                    // The tapped item is wrapped in a one-element list under
                                    // "attendance_selected".
                                    add(new AttendanceSelectedItem(item.getId(),
                                            item.getAvatarUrl(), item.getProposerName(), "",
                                            item.getProposerTime(), item.getTitle(), item.getNumber(), String.valueOf(2)));
                                }}
                        );
                        // The caller receives that list with result code 1014, and this activity
                        // then finishes.
                        activity.setResult(1014, intent);
                        activity.finish();
                    }
                }, 500);

                break;
            default:

                break;
        }
    }

    @Subscriber(tag = "apply_refresh")
    protected void acceptEventBus(AndroidBUSBean busBean) {
        // Events with any other status are ignored.
        if (busBean.getStatus() == 0) {
            refreshList();
        }
    }
}
