/*
 * Loads, filters and picks copied-to-me approvals. readArguments fixes the mode and any earlier
 * picks, initView and createAdapter show the pick bar and the select boxes only in multi mode, and
 * requestPage turns the filter fields into request parameters. Each successful load rebuilds the
 * headers and ticks again the rows whose ids are in selectedItems. That one list is read and
 * changed by taps, the count label and the confirm button. Picks go back as AttendanceSelectedItem
 * lists under "attendance_selected".
 */
package cn.fenletro.hrbp.feature.approval.list;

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
import cn.fenletro.hrbp.bean.approval.ApprovalCcList;
import cn.fenletro.hrbp.bean.approval.AttendanceSelectedItem;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.apply.list.ApplyViewPageFragment;
import cn.fenletro.hrbp.feature.approval.ApprovalDetailFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersDecoration;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * List of the applications copied to me, from /app_approval_form_apply_copy_list, shown in date
 * groups under sticky headers. selectedType picks what a tap does, as in the other approval
 * lists: open the detail (MODE_VIEW), pick one and hand it back (MODE_SELECT_SINGLE), or tick
 * several and confirm (MODE_SELECT_MULTI); a pick is handed back with result code 1014.
 */
public class ApprovalCcBaseFragment
        extends LsBaseListRecyclerViewFragment<ApprovalCcList.ApprovalCcItem>
        implements ApprovalCcListAdapter.OnListItemClickListener {

    /**
     * One of ApplyViewPageFragment's MODE_VIEW, MODE_SELECT_SINGLE or MODE_SELECT_MULTI. It
     * defaults to 0 when no extra or argument is given, and it must be read before initView and
     * createAdapter use it.
     */
    protected int selectedType;

    /**
     * Picks kept across pages and reloads; rows are matched to it by id, not by object.
     */
    protected ArrayList<ApprovalCcList.ApprovalCcItem> selectedItems = new ArrayList<>();

    //过滤条件
    protected String categoryIds = "";
    /**
     * These stay "" until set elsewhere. requestPage sends only the non-empty ones, while a
     * MODE_VIEW tap passes all of them to the detail page.
     */
    protected String formIds = "";
    protected String receivedTimeFrom = "";
    protected String receivedTimeTo = "";
    protected String proposerTimeFrom = "";
    protected String proposerTimeTo = "";
    protected String keyword = "";

    /**
     * Kept so the decoration rebuild and the selection code can reach the adapter and its rows.
     */
    protected ApprovalCcListAdapter ccAdapter;
    protected StickyRecyclerHeadersDecoration stickyDecoration;

    /**
     * Views of the bottom pick bar, found in initView; the bar is visible only in multi mode.
     */
    private ViewGroup selectedLayout;
    private TextView selectedCountView;
    private TextView confirmButton;

    @Override
    protected void readArguments() {
        Bundle arguments = getArguments();
        // A Bundle, as the pager supplies, carries only the mode; on a page of its own the mode
        // and any earlier selection come from the host activity's intent.
        if (null == arguments) {
            selectedType = getActivityIntent().getIntExtra(ApprovalViewPageFragment.KEY_SELECTED_TYPE, 0);
            selectedItems = getActivityIntent().getParcelableArrayListExtra(ApprovalViewPageFragment.KEY_SELECTED_LIST);
            // getParcelableArrayListExtra gives null when the extra is absent, and an empty list
            // keeps the later loops and size calls valid.
            if (selectedItems == null) {
                selectedItems = new ArrayList<>();
            }
        } else {
            // In this branch selectedItems keeps the empty list from its declaration.
            selectedType = arguments.getInt(ApprovalViewPageFragment.KEY_SELECTED_TYPE, 0);
        }
        super.readArguments();
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        selectedLayout = (ViewGroup) findView(R.id.ll_selected);
        selectedCountView = (TextView) findView(R.id.tv_selected);
        // The button's clicks reach onViewClicked, where the confirm branch returns the picks.
        confirmButton = (TextView) bindView(R.id.btn_selected, true);

        selectedLayout.setVisibility(selectedType == ApplyViewPageFragment.MODE_SELECT_MULTI ? View.VISIBLE : View.GONE);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<ApprovalCcList.ApprovalCcItem> createAdapter() {
        ccAdapter = new ApprovalCcListAdapter(recyclerView.getRecyclerView(), new ArrayList<ApprovalCcList.ApprovalCcItem>());
        // Select boxes appear only in multi mode; single mode marks the row through setSelected in
        // onItemClick instead.
        ccAdapter.setSelectMode(selectedType == ApplyViewPageFragment.MODE_SELECT_MULTI);
        ccAdapter.setOnListItemClickListener(this);

        stickyDecoration = new StickyRecyclerHeadersDecoration(ccAdapter);
        recyclerView.addItemDecoration(stickyDecoration);
        return ccAdapter;
    }

    @Override
    protected void requestPage(final int page) {
        Map<String, Object> params = new HashMap<>();
        // Empty filters are left out, so an empty search asks for the unfiltered list.
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        // form_ids takes precedence. With form_ids "4" and category_ids "2", only form_ids=4 is
        // sent.
        if (!TextUtils.isEmpty(formIds)) {
            params.put("form_ids", formIds);
        } else if (!TextUtils.isEmpty(categoryIds)) {
            params.put("category_ids", categoryIds);
        }
        if (!TextUtils.isEmpty(receivedTimeFrom)) {
            params.put("received_time_from", receivedTimeFrom);
        }
        if (!TextUtils.isEmpty(receivedTimeTo)) {
            params.put("received_time_to", receivedTimeTo);
        }
        if (!TextUtils.isEmpty(proposerTimeFrom)) {
            params.put("proposer_time_from", proposerTimeFrom);
        }
        if (!TextUtils.isEmpty(proposerTimeTo)) {
            params.put("proposer_time_to", proposerTimeTo);
        }
        // Multi mode adds associated_apply=1 to every page request.
        if (selectedType == ApplyViewPageFragment.MODE_SELECT_MULTI) {
            params.put("associated_apply", 1);
        }
        params.put("page", page);
        DataManage.request("/app_approval_form_apply_copy_list", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String json) {
                // onNext hands the JSON to the base loadData, and logError marks the load as
                // failed.
                super.onNext(json);
                loadData(json);
            }

            @Override
            public void logError(String msg) {
                super.logError(msg);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<ApprovalCcList.ApprovalCcItem> parseResponse(String responseMessage) throws HttpResponseResultException {
        return Parser.parseObject(new ApprovalCcList(), responseMessage);
    }

    @Override
    protected void onRequestError(int code, String msg) {
        // Code -2 shows the offline alert, and the list reloads once login is done.
        if (code == -2) {
            LoginUtils.showOfflineAlert(activity, msg, new LoginResultListener() {
                @Override
                public void onFinished() {
                    refresh();
                }
            });
        }
        super.onRequestError(code, msg);
    }

    @Override
    protected void onLoadComplete(boolean isSuccess) {
        if (isSuccess) {
            // The headers are rebuilt for the new rows, and rows picked before show as picked.
            recyclerView.removeItemDecoration(stickyDecoration);
            stickyDecoration = new StickyRecyclerHeadersDecoration(ccAdapter);
            recyclerView.addItemDecoration(stickyDecoration);
            // Each kept pick is compared with each loaded row. With picks of ids 3 and 9 and rows
            // 1 to 10, rows 3 and 9 come back ticked; picks whose ids are not among the loaded
            // rows stay in the list without showing.
            List<ApprovalCcList.ApprovalCcItem> itemList = ccAdapter.getItems();
            for (int i = 0; i < selectedItems.size(); i++) {
                for (int j = 0; j < itemList.size(); j++) {
                    if (selectedItems.get(i).getId() == itemList.get(j).getId()) {
                        itemList.get(j).setSelected(true);
                    }
                }
            }
            // The label is refreshed even when nothing matched, so it shows the full count of kept
            // picks.
            updateSelectedCount();
        }
        super.onLoadComplete(isSuccess);
    }

    /**
     * Left empty: taps arrive instead through the adapter listener set in createAdapter, handled
     * by the onItemClick below that also receives the tapped view id.
     */
    @Override
    protected void onItemClick(View view, ApprovalCcList.ApprovalCcItem item, int position) {
    }

    @Override
    public void onItemClick(int viewId, final ApprovalCcList.ApprovalCcItem item, final int position) {
        switch (selectedType) {
            case ApplyViewPageFragment.MODE_VIEW:
                // Unlike requestPage, this puts in the keyword and the four times even when they
                // are empty; the detail page gets them as one JSON string.
                Map<String, Object> args = new HashMap<>();
                args.put("keyword", keyword);
                if (!TextUtils.isEmpty(formIds)) {
                    args.put("form_ids", formIds);
                } else if (!TextUtils.isEmpty(categoryIds)) {
                    args.put("category_ids", categoryIds);
                }
                args.put("received_time_from", receivedTimeFrom);
                args.put("received_time_to", receivedTimeTo);
                args.put("proposer_time_from", proposerTimeFrom);
                args.put("proposer_time_to", proposerTimeTo);
                JSONObject query = DataManage.mapToJson(new JSONObject(), args);
                ApprovalDetailFragment.start(activity, item.getId(), ApprovalDetailFragment.CARBON_COPY, query.toString());
                break;
            case ApplyViewPageFragment.MODE_SELECT_SINGLE:
                // The row is ticked and the result is sent 500 ms later, so the tick shows before
                // the screen closes. Only this item is returned, whatever selectedItems holds.
                item.setSelected(true);
                ccAdapter.notifyItemChanged(position);
                emptyLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<AttendanceSelectedItem> selectedList = new ArrayList<>();
                        selectedList.add(toSelectedItem(item));
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("attendance_selected", selectedList);
                        // 1014 is the result code that ApprovalCcListFragment.onActivityResult
                        // forwards to its own caller.
                        activity.setResult(1014, intent);
                        activity.finish();
                    }
                }, 500);
                break;
            case ApplyViewPageFragment.MODE_SELECT_MULTI:
                // A tap on the row body opens the detail; a tap on the select box toggles it.
                if (viewId == R.id.ll_item) {
                    ApprovalDetailFragment.startFromMessage(activity, item.getId(), ApprovalDetailFragment.READ_ONLY, true);
                } else {
                    // The flag is flipped first, and selectedItems is then synced with the new
                    // state: an untick removes the first kept entry with the same id, and a tick
                    // appends this row object.
                    item.setSelected(!item.isSelected());
                    ccAdapter.notifyItemChanged(position);
                    if (!item.isSelected()) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            if (selectedItems.get(i).getId() == item.getId()) {
                                selectedItems.remove(i);
                                break;
                            }
                        }
                    } else {
                        selectedItems.add(item);
                    }
                    updateSelectedCount();
                }
                break;
        }
    }

    private AttendanceSelectedItem toSelectedItem(ApprovalCcList.ApprovalCcItem item) {
        // Carries the row's id, avatar, proposer name, proposer time, title and number; the fourth
        // value is empty and the last is the string "3" for every item.
        return new AttendanceSelectedItem(item.getId(), item.getAvatarUrl(), item.getProposerName(), "",
                item.getProposerTime(), item.getTitle(), item.getNumber(), String.valueOf(3));
    }

    /**
     * Needs initView to have run, since the count view is found there.
     */
    protected void updateSelectedCount() {
        // For example, three picks show 已选3个.
        selectedCountView.setText("已选" + selectedItems.size() + "个");
    }

    @Override
    public void onViewClicked(View view) {
        // The base handler runs first; only then is the confirm button checked.
        super.onViewClicked(view);
        if (view.getId() == confirmButton.getId()) {
            // Every kept selection is returned, in the order picked; none gives an empty list.
            ArrayList<AttendanceSelectedItem> selectedList = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                selectedList.add(toSelectedItem(selectedItems.get(i)));
            }
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("attendance_selected", selectedList);
            activity.setResult(1014, intent);
            activity.finish();
        }
    }

    @Subscriber(tag = "approval_refresh")
    protected void acceptEventBus(AndroidBUSBean busBean) {
        // Only status 0 refreshes; other statuses are ignored.
        if (busBean.getStatus() == 0) {
            refresh();
        }
    }
}
