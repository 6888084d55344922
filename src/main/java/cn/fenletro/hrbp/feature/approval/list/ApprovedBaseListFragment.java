/*
 * Loads pages of audited approval items from "/app_approval_form_apply_audited_list" into a
 * sticky-header list, and uses listType to decide what a row tap does. initData reads the type and
 * any saved selection. requestPage turns the non-empty filters into request parameters.
 * onLoadComplete rebuilds the headers and re-marks rows that are already in selectedItems. In the
 * approved type one tap returns that item and closes the activity; in the cc type taps either open
 * details or toggle picks that the confirm button returns; in the approving type a tap opens the
 * detail screen with the current filters. Picks go back to the caller as result code 1014 under
 * "attendance_selected".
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
import cn.fenletro.hrbp.bean.approval.ApprovedList;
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
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * 描述：审批列表 - 已审批
 */
public class ApprovedBaseListFragment
        extends LsBaseListRecyclerViewFragment<ApprovedList.ApprovedItem> implements
        ApprovedListAdapter.OnListItemClickListener {

    /**
     * Replaced after each successful load, so code should not keep an older instance.
     */
    protected StickyRecyclerHeadersDecoration headerDecoration;

    protected ApprovedListAdapter approvedAdapter;

    private TextView confirmButton;

    private ViewGroup selectedLayout;

    private TextView selectedText;

    /**
     * 审批列表的类型
     */
    protected int listType;

    /**
     * Picks that persist across reloads. They are seeded from the launch intent, changed by taps
     * in the cc type, used to re-mark loaded rows, and returned by the confirm button. The list is
     * never null after initData.
     */
    protected ArrayList<ApprovedList.ApprovedItem> selectedItems;

    /**
     * 分类ID
     */
    protected String categoryIds = "";

    /**
     * 类别ID
     */
    protected String formIds = "";

    /**
     * Each time bound is sent only when non-empty; an empty string means no bound.
     */
    protected String receivedTimeFrom = "";

    protected String receivedTimeTo = "";

    protected String proposerTimeFrom = "";

    protected String proposerTimeTo = "";

    /**
     * 搜索关键字
     */
    protected String keyword = "";

    public ApprovedBaseListFragment() {
        /*
         * 初始化变量
         */
        selectedItems = new ArrayList<>();
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        // With arguments, such as the bundles ApprovalViewPageFragment builds, only the type is
        // read and the selection starts empty. Without arguments, both the type and earlier picks
        // come from the launch intent.
        if (args != null) {
            listType = args.getInt("selected_type", 0);
        } else {
            listType = getActivityIntent().getIntExtra("selected_type", 0);
            selectedItems = getActivityIntent().getParcelableArrayListExtra
                    ("selected_list");
            // A missing extra would leave the list null, and the count and matching loops both
            // iterate it.
            if (selectedItems == null) {
                selectedItems = new ArrayList<>();
            }
        }

        super.initData();
    }

    @Override
    protected void initView(View root) {
        super.initView(root);

        selectedLayout = (ViewGroup) findView(R.id.ll_selected);
        selectedText = (TextView) findView(R.id.tv_selected);
        confirmButton = (TextView) bindView(R.id.btn_selected, true);

        // The selected-count bar shows only in the cc type.
        selectedLayout.setVisibility(listType == ApprovalViewPageFragment.TYPE_CC ? View.VISIBLE : View.GONE);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<ApprovedList.ApprovedItem> createAdapter() {
        approvedAdapter = new ApprovedListAdapter(recyclerView.getRecyclerView(), new ArrayList<ApprovedList.ApprovedItem>());
        // Only the cc type allows rows to be selected.
        approvedAdapter.setSelectable(listType == ApprovalViewPageFragment.TYPE_CC);
        approvedAdapter.setOnListItemClickListener(this);
        headerDecoration = new StickyRecyclerHeadersDecoration(approvedAdapter);
        // The decoration draws headers from the adapter's header ids.
        recyclerView.addItemDecoration(headerDecoration);
        return approvedAdapter;
    }

    @Override
    protected void requestPage(final int page) {
        Map<String, Object> params = new HashMap<>();

        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        // Form ids take precedence: category ids are sent only when no form id is set, so at most
        // one of the two goes out. For example, formIds "12" with categoryIds "3" sends only
        // form_ids=12.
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
        // Only the cc type adds associated_apply=1; the same endpoint serves the other types
        // without it.
        if (listType == ApprovalViewPageFragment.TYPE_CC) {
            params.put("associated_apply", 1);
        }

        params.put("page", page);
        // On success the raw JSON goes to the base loadData. A logged error ends the load through
        // onLoadFailed.
        DataManage.request("/app_approval_form_apply_audited_list", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String json) {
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
    protected ListEntityImpl<ApprovedList.ApprovedItem> parseResponse(String json)
            throws HttpResponseResultException {
        return Parser.parseObject(new ApprovedList(), json);
    }

    @Override
    protected void onRequestError(int code, String msg) {
        // Code -2 shows the offline alert and refreshes once its login flow finishes. The base
        // error handling still runs for every code, -2 included.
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
            // 数据更新后重建头部decoration
            recyclerView.removeItemDecoration(headerDecoration);
            // The old decoration is removed before the new one is added, so the list never carries
            // two header decorations at once.
            headerDecoration = new StickyRecyclerHeadersDecoration(approvedAdapter);
            recyclerView.addItemDecoration(headerDecoration);
            // 修改抄送我中，已选项和列表选择
            List<ApprovedList.ApprovedItem> itemList = approvedAdapter.getItems();
            // Matching by id re-marks picks from earlier loads or from launch. With picks 7 and 9
            // and a page holding items 5, 7 and 8, only item 7 is marked. This loop never
            // unselects a row.
            for (int i = 0; i < selectedItems.size(); i++) {
                for (int j = 0; j < itemList.size(); j++) {
                    if (selectedItems.get(i).getId() == itemList.get(j).getId()) {
                        itemList.get(j).setSelected(true);
                    }
                }
            }
            updateSelectedCount();
        }
        // Base completion runs only after the rows have been marked.
        super.onLoadComplete(isSuccess);
    }

    /**
     * Left empty because taps arrive through the adapter listener below instead.
     */
    @Override
    protected void onItemClick(View view, ApprovedList.ApprovedItem data, int position) {
    }

    @Override
    public void onItemClick(final int viewId, final ApprovedList.ApprovedItem data,
                            final int position) {
        switch (listType) {
            case ApprovalViewPageFragment.TYPE_APPROVED:
                // 已审批
                data.setSelected(true);
                // The row is redrawn in its selected state first, and the 500 ms delay leaves it
                // visible before the activity finishes with the single picked item.
                approvedAdapter.notifyItemChanged(position);
                emptyLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        ArrayList<AttendanceSelectedItem> selectedList = new ArrayList<AttendanceSelectedItem>() {
                            {
                                // Same fields as the confirm-button entries: an empty fourth value
                                // and "5" as the last.
                                add(new AttendanceSelectedItem(data.getId(), data.getAvatarUrl(),
                                        data.getProposerName(), "", data
                                        .getProposerTime(), data.getTitle(), data.getNumber(),
                                        String.valueOf(5)));
                            }
                        };
                        intent.putParcelableArrayListExtra("attendance_selected", selectedList);
                        activity.setResult(1014, intent);
                        activity.finish();
                    }
                }, 500);
                break;
            case ApprovalViewPageFragment.TYPE_CC:
                // 抄送我
                if (viewId == R.id.ll_item) {
                    // The item body opens the detail screen; any other view id toggles selection.
                    ApprovalDetailFragment.startFromMessage(activity, data.getId(),
                            6, true);
                } else {
                    data.setSelected(!data.isSelected());
                    approvedAdapter.notifyItemChanged(position);
                    // 更新抄送我已选择结果
                    if (!data.isSelected()) {
                        // Removes the first entry with the same id and stops; selecting appends
                        // the item itself. For example, with picks 7 and 9, deselecting 9 leaves 7
                        // and the count reads one.
                        for (int i = 0; i < selectedItems.size(); i++) {
                            if (selectedItems.get(i).getId() == data.getId()) {
                                selectedItems.remove(i);
                                break;
                            }
                        }
                    } else {
                        selectedItems.add(data);
                    }
                    updateSelectedCount();
                }
                break;
            case ApprovalViewPageFragment.TYPE_APPROVING:
                // 待我审批
                Map<String, Object> args = new HashMap<>();
                // Unlike requestPage, every time filter is passed here even when empty, and the
                // keyword is always included. Only form and category ids follow the same
                // precedence as requestPage.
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

                // The filters reach the detail screen as one JSON string.
                JSONObject jsonData = DataManage.mapToJson(new JSONObject(), args);

                ApprovalDetailFragment.start(activity, data.getId(), ApprovalDetailFragment.AUDITED,
                        jsonData.toString());
                MobclickAgent.onEvent(activity, "app_applydetailclick_fromapplylist");

                break;
        }
    }

    /**
     * Depends on selectedText from initView, so it must not run before the view exists. For three
     * picks the text reads "已选3个".
     */
    protected void updateSelectedCount() {
        selectedText.setText("已选" + selectedItems.size() + "个");
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        // Returns every pick, or an empty list when there are none, with result 1014, and then
        // closes the activity.
        if (view.getId() == confirmButton.getId()) {
            Intent intent = new Intent();
            ArrayList<AttendanceSelectedItem> selectedList = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                selectedList.add(new AttendanceSelectedItem(selectedItems.get(i)
                        .getId(), selectedItems.get(i).getAvatarUrl(),
                        selectedItems.get(i).getProposerName(), "", selectedItems
                        .get(i)
                        .getProposerTime(), selectedItems.get(i).getTitle(),
                        selectedItems.get(i).getNumber(), String.valueOf(5)
                ));
            }
            intent.putParcelableArrayListExtra("attendance_selected",
                    selectedList);
            activity.setResult(1014, intent);
            activity.finish();
        }
    }

    @Subscriber(tag = "approval_refresh")
    protected void acceptEventBus(AndroidBUSBean msgEvent) {
        // Only status 0 triggers a reload; any other status is ignored.
        if (msgEvent.getStatus() == 0) {
            refresh();
        }
    }
}
