/*
 * Base list for items awaiting approval, shared by the pending list screen and its search page.
 * createAdapter builds the adapter and its sticky-header decoration. requestPage posts the
 * non-empty filters and the page number to the auditing-list endpoint, and the response goes to
 * loadData, which uses parseResponse. Row taps come back through the adapter listener and act by
 * selectedType: 0 opens the detail page with the current filters, and 1 marks the item and returns
 * it to the caller with result code 1014. Subclasses change the filter fields or keyword and then
 * call refresh.
 */
package cn.fenletro.hrbp.feature.approval.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.approval.ApprovingList;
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
 * 审批-待审批
 */
public class ApprovingBaseListFragment extends LsBaseListRecyclerViewFragment<ApprovingList.ApprovingItem> implements ApprovingListAdapter.OnListItemClickListener {

    /**
     * Read from the "selected_type" argument; stays 0 when there are no arguments or the key is
     * missing.
     */
    protected int selectedType;
    protected ApprovingListAdapter approvingAdapter;
    protected StickyRecyclerHeadersDecoration headerDecoration;

    /**
     * Starts null while the other filters start empty; TextUtils.isEmpty treats both alike, so an
     * unset filter is left out of requests.
     */
    protected String categoryIds;
    protected String formIds = "";
    protected String receivedTimeFrom = "";
    protected String receivedTimeTo = "";
    protected String proposerTimeFrom = "";
    protected String proposerTimeTo = "";
    protected String keyword = "";

    @Override
    protected void initData() {
        // Read before super.initData, so selectedType is already set while the base initialization
        // runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedType = bundle.getInt("selected_type", 0);
        }
        super.initData();
    }

    @Override
    protected LsBaseRecyclerViewAdapter<ApprovingList.ApprovingItem> createAdapter() {
        // The fragment registers itself as the row listener, and the decoration is built on this
        // same adapter so headers follow its group indices.
        approvingAdapter = new ApprovingListAdapter(recyclerView.getRecyclerView(), new ArrayList<ApprovingList.ApprovingItem>());
        approvingAdapter.setOnListItemClickListener(this);

        headerDecoration = new StickyRecyclerHeadersDecoration(approvingAdapter);
        recyclerView.addItemDecoration(headerDecoration);

        return approvingAdapter;
    }

    @Override
    protected void onLoadComplete(boolean isRefresh) {
        if (isRefresh) {
            // On refresh, the decoration is replaced by a new one on the same adapter. The old one
            // is removed first, so only one draws headers and nothing it held carries over into
            // the reloaded list. This happens before super so the new decoration is in place when
            // the base finishes the load.
            recyclerView.removeItemDecoration(headerDecoration);
            headerDecoration = new StickyRecyclerHeadersDecoration(approvingAdapter);
            recyclerView.addItemDecoration(headerDecoration);
        }

        super.onLoadComplete(isRefresh);
    }

    @Override
    protected void requestPage(int page) {
        Map<String, Object> args = new HashMap<>();
        // Only non-empty filters are sent. formIds takes precedence over categoryIds: with formIds
        // "12" and categoryIds "3", only form_ids=12 goes out, and category_ids is sent only when
        // formIds is empty. page is always sent.
        if (!TextUtils.isEmpty(keyword)) {
            args.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(formIds)) {
            args.put("form_ids", formIds);
        } else if (!TextUtils.isEmpty(categoryIds)) {
            args.put("category_ids", categoryIds);
        }
        if (!TextUtils.isEmpty(receivedTimeFrom)) {
            args.put("received_time_from", receivedTimeFrom);
        }
        if (!TextUtils.isEmpty(receivedTimeTo)) {
            args.put("received_time_to", receivedTimeTo);
        }
        if (!TextUtils.isEmpty(proposerTimeFrom)) {
            args.put("proposer_time_from", proposerTimeFrom);
        }
        if (!TextUtils.isEmpty(proposerTimeTo)) {
            args.put("proposer_time_to", proposerTimeTo);
        }
        args.put("page", page);
        // Success hands the raw response to loadData; logError ends the load through onLoadFailed.
        DataManage.request("/app_approval_form_apply_auditing_list", true, null, args, new RequestCallBack() {
            @Override
            public void onNext(String response) {
                super.onNext(response);
                loadData(response);
            }

            @Override
            public void logError(String msg) {
                super.logError(msg);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<ApprovingList.ApprovingItem> parseResponse(String responseString)
            throws HttpResponseResultException {
        // Parser fills a new ApprovingList from the response; its HttpResponseResultException
        // propagates to the caller.
        final ApprovingList result = Parser.parseObject(new ApprovingList(), responseString);
        return result;
    }

    @Override
    protected void onRequestError(int resultCode, String msg) {
        // Code -2 shows the offline alert and refreshes once that alert reports finished; super
        // runs for every code, -2 included.
        if (resultCode == -2) {
            LoginUtils.showOfflineAlert(activity, msg, new LoginResultListener() {

                @Override
                public void onFinished() {
                    refresh();
                }
            });
        }
        super.onRequestError(resultCode, msg);
    }

    /**
     * Left empty; row taps arrive through the adapter-listener overload below.
     */
    @Override
    protected void onItemClick(View view, ApprovingList.ApprovingItem item, int position) {

    }

    @Override
    public void onItemClick(int viewId, final ApprovingList.ApprovingItem item, final int position) {
        // viewId is not read, so both tap areas act the same; any selectedType other than 0 or 1
        // does nothing.
        switch (selectedType) {
            case 0://非选
                // Every filter value is put in the map, empty ones included, except that form_ids
                // and category_ids follow the same precedence as in requestPage. The map is passed
                // to the detail page as a JSON string.
                Map<String, Object> map = new HashMap<>();
                map.put("keyword", keyword);
                map.put("received_time_from", receivedTimeFrom);
                map.put("received_time_to", receivedTimeTo);
                map.put("proposer_time_from", proposerTimeFrom);
                map.put("proposer_time_to", proposerTimeTo);
                if (!TextUtils.isEmpty(formIds)) {
                    map.put("form_ids", formIds);
                } else if (!TextUtils.isEmpty(categoryIds)) {
                    map.put("category_ids", categoryIds);
                }
                JSONObject params = new JSONObject();
                params = DataManage.mapToJson(params, map);
                ApprovalDetailFragment.start(activity, item.getId(), ApprovalDetailFragment.AUDITING, params.toString());
                MobclickAgent.onEvent(activity, "app_applydetailclick_fromapplylist");
                break;
            case 1://单选（返回选中数据及类型）
                // The item is marked and its row redrawn first, so the selection is visible during
                // the 500 ms before the screen closes.
                item.setSelected(true);
                approvingAdapter.notifyItemChanged(position);
                emptyLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent data = new Intent();
                        // A one-element list built with an instance initializer. It is returned
                        // under "attendance_selected" with result code 1014, which the list
                        // screens pass on to their own callers.
                        ArrayList<AttendanceSelectedItem> mItems = new ArrayList<AttendanceSelectedItem>() {
                            {
                                add(new AttendanceSelectedItem(item.getId(), item.getAvatarUrl(), item.getProposerName(),
                                        "", item.getProposerTime(), item.getTitle(), item.getNumber(),
                                        String.valueOf(5)));
                            }
                        };
                        data.putParcelableArrayListExtra("attendance_selected", mItems);
                        activity.setResult(1014, data);
                        activity.finish();
                    }
                }, 500L);
                break;
        }

    }

    /**
     * On the "approval_refresh" tag, only status 0 reloads the list; any other status is ignored.
     */
    @Subscriber(tag = "approval_refresh")
    protected void acceptEventBus(AndroidBUSBean andoridBUS) {
        if (andoridBUS.getStatus() == 0) {
            refresh();
        }
    }

}
