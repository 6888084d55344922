/*
 * Shows a filter panel in a dialog anchored to the bottom-right corner, with four sections:
 * approval category, status, received-date range and started-date range. buildDialog inflates the
 * views and adapters and must run before any other call that touches them, including the arrival
 * of the loadCategories response, which fills every section through resetFilters. Taps on grid
 * cells go to FilterItemAdapter, which edits the shared selection state (categoryItems,
 * isRootCategory, categoryFilter and each item's selected flag). Every dismissal, whether from the
 * confirm button or not, runs notifySelection, which turns the selections into strings and passes
 * them to the OnSelectedListener.
 */
package cn.fenletro.hrbp.feature.approval.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.apply.CategoryList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class AttendanceListFilterDialog implements DialogInterface.OnDismissListener, View.OnClickListener
{
    /**
     * Section types passed as the last constructor argument of each FilterItemAdapter (the
     * literals 1 to 4 in buildDialog); the cell click handler switches on them.
     */
    private static final int TYPE_CATEGORY = 1;
    private static final int TYPE_STATUS = 2;
    private static final int TYPE_RECEIVE = 3;
    private static final int TYPE_START = 4;
    private Context context;
    private Display display;
    /**
     * Result strings rebuilt by notifySelection on every dismissal; each date field holds a
     * yyyy-MM-dd string, or "" when its section has no pick.
     */
    private String categoryIds;
    private String statusIds;
    private String receiveBeginDate;
    private String receiveEndDate;
    private String startBeginDate;
    private String startEndDate;
    private Dialog dialog;
    private OnSelectedListener selectedListener;
    /**
     * "[id]" of the top-level category the user drilled into, or "" while the grid still shows
     * top-level categories.
     */
    private String categoryFilter;
    /**
     * Parsed response of the category request; stays null until the first successful parse, and
     * bindCategories and the drill-down both return early while it is null.
     */
    private CategoryList categoryList;
    private View categoryContainer;
    private TextView categoryLabel;
    private TextView arrowIcon;
    private View arrowContainer;
    private NoScrollGridView categoryGrid;
    private FilterItemAdapter categoryAdapter;
    private View statusContainer;
    private TextView statusLabel;
    private NoScrollGridView statusGrid;
    private FilterItemAdapter statusAdapter;
    private View receiveContainer;
    private TextView receiveLabel;
    private NoScrollGridView receiveGrid;
    private FilterItemAdapter receiveAdapter;
    private View startContainer;
    private TextView startLabel;
    private NoScrollGridView startGrid;
    private FilterItemAdapter startAdapter;
    private TextView resetButton;
    private TextView confirmButton;
    /**
     * True while the category grid lists top-level categories, so a tap drills into that
     * category's forms; false once it lists forms, so a tap toggles selection.
     */
    private boolean isRootCategory = false;
    /**
     * Full item list for the current category level; the grid may show only its first four, and
     * the click handler reads positions from it.
     */
    private List<FilterItem> categoryItems = new ArrayList<>();
    private List<FilterItem> statusItems = new ArrayList<>();
    private List<FilterItem> receiveItems = new ArrayList<>();
    private List<FilterItem> startItems = new ArrayList<>();

    public AttendanceListFilterDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Must be called before show, setCancelable, setCanceledOnTouchOutside or the category
     * response, since those dereference dialog and the views assigned here.
     */
    public AttendanceListFilterDialog buildDialog() {
        // 获取自定义Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.v_approval_filter_dialog, null);

        // 审批类型部分
        categoryContainer = view.findViewById(R.id.ll_category);
        arrowContainer = view.findViewById(R.id.ll_arrow);
        arrowIcon = (TextView) view.findViewById(R.id.iv_arrow);
        categoryLabel = (TextView) view.findViewById(R.id.tv_category);
        categoryLabel.setOnClickListener(this);
        categoryGrid = (NoScrollGridView) view.findViewById(R.id.nsv_category);

        // 状态部分
        statusContainer = view.findViewById(R.id.ll_status);
        statusLabel = (TextView) view.findViewById(R.id.tv_status);
        statusLabel.setOnClickListener(this);
        statusGrid = (NoScrollGridView) view.findViewById(R.id.nsv_status);

        receiveContainer = view.findViewById(R.id.ll_receive);
        receiveLabel = (TextView) view.findViewById(R.id.tv_receive);
        receiveLabel.setOnClickListener(this);
        receiveGrid = (NoScrollGridView) view.findViewById(R.id.nsv_receive);

        startContainer = view.findViewById(R.id.ll_start);
        startLabel = (TextView) view.findViewById(R.id.tv_start);
        startLabel.setOnClickListener(this);
        startGrid = (NoScrollGridView) view.findViewById(R.id.nsv_start);

        // 操作按钮部分
        resetButton = (TextView) view.findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(this);
        confirmButton = (TextView) view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        // 审批类型部分的grid数据
        categoryAdapter = new FilterItemAdapter(categoryGrid, new ArrayList<FilterItem>(),
                R.layout.item_approval_filter, 1);
        categoryGrid.setAdapter(categoryAdapter);

        // 状态部分的grid数据
        statusAdapter = new FilterItemAdapter(statusGrid, statusItems, R.layout.item_approval_filter, 2);
        statusGrid.setAdapter(statusAdapter);

        receiveAdapter = new FilterItemAdapter(receiveGrid, receiveItems, R.layout.item_approval_filter, 3);
        receiveGrid.setAdapter(receiveAdapter);

        startAdapter = new FilterItemAdapter(startGrid, startItems, R.layout.item_approval_filter, 4);
        startGrid.setAdapter(startAdapter);

        // 定义自定义布局，设置其宽度
        dialog = new Dialog(context, R.style.ApprovalFilterDialogStyle);
        // Width wraps the content while height fills the window, giving a full-height side panel.
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnDismissListener(this);

        Window dialogWindow = dialog.getWindow();
        // Right|bottom gravity with zero x/y offsets pins the window to the bottom-right corner.
        dialogWindow.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = 0;
        dialogWindow.setAttributes(layoutParams);
        return this;
    }

    /**
     * Requests the category list and, when it arrives, rebuilds all four sections, so any
     * selection the user made before the response is cleared.
     */
    public AttendanceListFilterDialog loadCategories() {
        Map<String, Object> param = new HashMap<>();
        param.put("with_forms", 1);
        DataManage.sendRequest("/approval_form_category_list", true, null, param, new RequestCallBack() {
            @Override
            public void onNext(String result) {
                try {
                    categoryList = Parser.parseObject(new CategoryList(), result);
                    // resetFilters touches the views, so buildDialog must already have run by the
                    // time this callback fires.
                    resetFilters();
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                }
                super.onNext(result);
            }

            @Override
            public void logError(String e) {
                super.logError(e);
            }
        });
        return this;
    }

    /**
     * Shared by the reset button and the category response; each section returns to its
     * unselected, expanded state.
     */
    private void resetFilters() {
        bindCategories();
        bindStatusItems();
        bindReceiveItems();
        bindStartItems();
    }

    private void bindCategories() {
        // Back to the top level: the drilled-in filter is cleared and the label that showed the
        // chosen category is hidden.
        categoryFilter = "";
        isRootCategory = true;
        categoryLabel.setVisibility(View.GONE);

        // With no data yet, the method returns with only the flags and label reset, so the grid
        // keeps whatever it last showed.
        if (null == categoryList) {
            return;
        }

        List<CategoryList.CategoryItem> categoryItemList = categoryList.getList();
        if (null == categoryItemList) {
            return;
        }

        int size = categoryItemList.size();
        categoryItems.clear();
        for (int idx = 0; idx < size; ++idx) {
            CategoryList.CategoryItem item = categoryItemList.get(idx);
            categoryItems.add(new FilterItem(String.valueOf(item.getId()), item.getName()));
        }

        // The expand arrow appears only for more than four categories. It starts collapsed
        // (unselected), and each tap flips it and redraws the grid.
        if (size > 4) {
            arrowIcon.setSelected(false);
            arrowContainer.setVisibility(View.VISIBLE);
            arrowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    arrowIcon.setSelected(!arrowIcon.isSelected());
                    refreshCategoryGrid();
                }
            });
        }
        refreshCategoryGrid();
    }

    /**
     * Shows a prefix of categoryItems. With the arrow visible and collapsed, at most four show;
     * for example, six categories show the first four until the arrow is tapped, then all six.
     */
    private void refreshCategoryGrid() {
        int size = categoryItems.size();
        if (View.VISIBLE == arrowContainer.getVisibility() && !arrowIcon.isSelected()
                && size >= 4) {
            size = 4;
        }

        // New FilterItem copies start unselected, so selection flags on the previous copies are
        // not carried over.
        List<FilterItem> items = new ArrayList<>();
        for (int idx = 0; idx < size; ++idx) {
            FilterItem item = categoryItems.get(idx);
            items.add(new FilterItem(String.valueOf(item.getId()), item.getItemName()));
        }
        categoryAdapter.a(items);
    }

    private void bindStatusItems() {
        statusLabel.setVisibility(View.GONE);
        // A new list each time, so re-binding drops earlier selections. The ids are the status
        // values reported in statusIds.
        statusItems = new ArrayList<FilterItem>() {
            {
                add(new FilterItem("active", "审批通过"));
                add(new FilterItem("reject", "审批拒绝"));
                add(new FilterItem("obsoleted", "已作废"));
                add(new FilterItem("editing", "修改中"));
            }
        };

        statusAdapter.a(statusItems);
        statusGrid.setVisibility(View.VISIBLE);
    }

    private void bindReceiveItems() {
        receiveLabel.setVisibility(View.GONE);
        // Codes "1" to "7" are the same keys resolveDateByCode switches on.
        receiveItems = new ArrayList<FilterItem>() {
            {
                add(new FilterItem("1", "最近7天"));
                add(new FilterItem("2", "最近1个月"));
                add(new FilterItem("3", "最近2个月"));
                add(new FilterItem("4", "最近3个月"));
                add(new FilterItem("5", "最近6个月"));
                add(new FilterItem("6", "最近1年"));
                add(new FilterItem("7", "更早"));
            }
        };
        receiveAdapter.a(receiveItems);
        receiveGrid.setVisibility(View.VISIBLE);
    }

    private void bindStartItems() {
        startLabel.setVisibility(View.GONE);
        startItems = new ArrayList<FilterItem>() {
            {
                add(new FilterItem("1", "最近7天"));
                add(new FilterItem("2", "最近1个月"));
                add(new FilterItem("3", "最近2个月"));
                add(new FilterItem("4", "最近3个月"));
                add(new FilterItem("5", "最近6个月"));
                add(new FilterItem("6", "最近1年"));
                add(new FilterItem("7", "更早"));
            }
        };
        startAdapter.a(startItems);
        startGrid.setVisibility(View.VISIBLE);
    }

    public AttendanceListFilterDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AttendanceListFilterDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Arguments are View visibility constants. The null checks make calls before buildDialog
     * no-ops rather than crashes.
     */
    public AttendanceListFilterDialog setSectionVisibility(int category, int receive, int start) {
        if (null != categoryContainer) {
            categoryContainer.setVisibility(category);
        }
        if (null != receiveContainer) {
            receiveContainer.setVisibility(receive);
        }
        if (null != startContainer) {
            startContainer.setVisibility(start);
        }
        return this;
    }

    public AttendanceListFilterDialog setStatusVisibility(int status) {
        if (null != statusContainer) {
            statusContainer.setVisibility(status);
        }
        return this;
    }

    public AttendanceListFilterDialog setOnSelectedListener(OnSelectedListener listener) {
        selectedListener = listener;
        return this;
    }

    /**
     * Runs on any dismissal (confirm, back or outside touch when allowed), so the listener always
     * receives the current selections.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        notifySelection();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Tapping a section's label (shown only after a pick) rebinds that section, undoing its
        // selection and showing the grid again; for categories it returns to the top level.
        if (viewId == categoryLabel.getId()) {
            bindCategories();
        } else if (viewId == statusLabel.getId()) {
            bindStatusItems();
        } else if (viewId == receiveLabel.getId()) {
            bindReceiveItems();
        } else if (viewId == startLabel.getId()) {
            bindStartItems();
        } else if (viewId == resetButton.getId()) {
            resetFilters();
        } else if (viewId == confirmButton.getId()) {
            // Confirm only dismisses; the results are delivered from onDismiss.
            dismiss();
        }
    }

    private void notifySelection() {
        int idx, size;
        FilterItem item;
        // 获取选中的审批类型
        categoryIds = "";
        // At the top level no form can be selected, so categoryIds stays "".
        if (!isRootCategory) {
            size = categoryAdapter.getCount();
            for (idx = 0; idx < size; ++idx) {
                item = categoryAdapter.getItem(idx);
                if (item.isSelected()) {
                    categoryIds += item.getItemId();
                    categoryIds += ",";
                }
            }
        }
        // Every id is followed by a comma, so any non-empty result is not digits only, and
        // TextUtils.isDigitsOnly("") is true, keeping "" away from substring(0, -1). Example:
        // selected ids 12 and 34 give "12,34," then "[12,34]".
        if (!TextUtils.isDigitsOnly(categoryIds)) {
            categoryIds = categoryIds.substring(0, categoryIds.length() - 1);
            categoryIds = "[" + categoryIds + "]";
        }

        // 获取选中的审批状态
        statusIds = "";
        size = statusAdapter.getCount();
        for (idx = 0; idx < size; ++idx) {
            item = statusAdapter.getItem(idx);
            if (item.isSelected()) {
                statusIds += item.getItemId();
                statusIds +=  ",";
            }
        }
        // Same trailing-comma trim, without brackets. Example: "active,reject," becomes
        // "active,reject".
        if (!TextUtils.isDigitsOnly(statusIds)) {
            statusIds = statusIds.substring(0, statusIds.length() - 1);
        }

        receiveBeginDate = "";
        receiveEndDate = "";
        size = receiveAdapter.getCount();
        // Stops at the first selected item. clearSelection in the click handler leaves at most one
        // selected, and the range always ends today.
        for (idx = 0; idx < size; ++idx) {
            item = receiveAdapter.getItem(idx);
            if (item.isSelected()) {
                receiveBeginDate = resolveDateByCode(item.getItemId());
                receiveEndDate = getTodayDate();
                break;
            }
        }

        startBeginDate = "";
        startEndDate = "";
        size = startAdapter.getCount();
        for (idx = 0; idx < size; ++idx) {
            item = startAdapter.getItem(idx);
            if (item.isSelected()) {
                startBeginDate = resolveDateByCode(item.getItemId());
                startEndDate = getTodayDate();
                break;
            }
        }

        // 回调通知使用者
        if (null != selectedListener) {
            selectedListener.onFilterSelected(categoryFilter, categoryIds, statusIds, receiveBeginDate,
                    receiveEndDate, startBeginDate, startEndDate);
        }
    }

    /**
     * Walks a Calendar back from now by the period for the code and formats the result as
     * yyyy-MM-dd. For example, "1" gives seven days ago and "6" gives one year ago. Any other code
     * matches no case and gives today.
     */
    private String resolveDateByCode(String code) {
        // 获取当前时间
        Calendar calendar = Calendar.getInstance();
        switch (code) {
            case "1":     // 最近7天
                calendar.add(Calendar.DAY_OF_YEAR, -7);
                break;
            case "2":     // 最近1个月
                calendar.add(Calendar.MONTH, -1);
                break;
            case "3":     // 最近2个月
                calendar.add(Calendar.MONTH, -2);
                break;
            case "4":     // 最近3个月
                calendar.add(Calendar.MONTH, -3);
                break;
            case "5":     // 最近6个月
                calendar.add(Calendar.MONTH, -6);
                break;
            case "6":     // 最近1年
                calendar.add(Calendar.YEAR, -1);
                break;
            case "7":     // 更早
                // "更早" is represented as ten years back from today.
                calendar.add(Calendar.YEAR, -10);
                break;
        }
        return DateUtils.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
    }

    private String getTodayDate() {
        return DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    public void show() {
        dialog.show();
    }

    /**
     * Safe before buildDialog: reports false while dialog is null.
     */
    public boolean isShowing() {
        if (!(null == dialog)) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * No-op when not built or not showing; otherwise the dismissal triggers onDismiss and
     * notifySelection.
     */
    public void dismiss() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * categoryFilter is the "[id]" of the drilled-in category or "". categoryIds is a bracketed
     * comma list or "". statusIds is a plain comma list or "". Each date is yyyy-MM-dd or "".
     */
    public interface OnSelectedListener
    {
        void onFilterSelected(String categoryFilter, String categoryIds, String statusIds, String receiveBeginDate,
                              String receiveEndDate, String startBeginDate, String startEndDate);
    }

    /*================================================================================================================*
     |                                                内部类定义                                                       |
     *================================================================================================================*/
    private class FilterItem extends Entity {
        /**
         * itemId is the value reported to the listener (category or form id, status key, or
         * date-range code); itemName is the text shown in the cell.
         */
        private String itemId;
        private String itemName;
        /**
         * Defaults to false, so every newly created item starts unselected.
         */
        boolean selected;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getItemId() {
            return itemId;
        }

        public String getItemName() {
            return itemName;
        }

        public FilterItem(String id, String name) {
            itemId = id;
            itemName = name;
        }
    }

    /**
     * One adapter class serves all four grids; type picks the tap behaviour: drill-down or
     * multi-select for categories, multi-select for status, single-select that collapses the grid
     * for the date ranges.
     */
    private class FilterItemAdapter extends KJAdapter<FilterItem> {
        private int type;

        public FilterItemAdapter(AbsListView view, Collection<FilterItem> mDatas,
                                 int itemLayoutId, int type) {
            super(view, mDatas, itemLayoutId);
            this.type = type;
        }

        /**
         * Binds one cell: shows the name, mirrors the item's selected flag on the TextView, wires
         * the tap handler and applies the selected or unselected colours.
         */
        @Override
        public void a(AdapterHolder adapterHolder, final FilterItem item,
                             boolean b, int position) {
            final TextView tv = adapterHolder.a(R.id.tv_title);
            tv.setSelected(item.isSelected());
            tv.setText(item.getItemName());

            // Captured so the tap handler can index categoryItems and categoryList's list at the
            // same position.
            final int fPosition = position;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (type) {
                        case TYPE_CATEGORY:   // 审批类型
                            // 判断是否是根节点
                            if (isRootCategory) {
                                isRootCategory = false;
                                // Read before categoryItems.clear() below, which replaces the
                                // entries at this position with the form list.
                                categoryFilter = "[" + categoryItems.get(fPosition).getItemId() + "]";
                                categoryLabel.setText(item.getItemName());
                                categoryLabel.setVisibility(View.VISIBLE);
                                arrowContainer.setVisibility(View.GONE);

                                // 切换选项
                                if (null == categoryList) {
                                    return;
                                }
                                List<CategoryList.CategoryItem> categoryItemList = categoryList.getList();
                                // Guards against a list that no longer matches the grid; the view
                                // state above is already switched to drilled-in even when this
                                // returns.
                                if (null == categoryItemList || fPosition >= categoryItemList.size()) {
                                    return;
                                }
                                CategoryList.CategoryItem categoryItem = categoryItemList.get(fPosition);
                                if (null == categoryItem) {
                                    return;
                                }
                                List<CategoryList.FormItem> formItemList = categoryItem.getFormList();
                                if (null == formItemList) {
                                    return;
                                }
                                int size = formItemList.size();
                                categoryItems.clear();
                                for (int idx = 0; idx < size; ++idx) {
                                    CategoryList.FormItem item = formItemList.get(idx);
                                    categoryItems.add(new FilterItem(String.valueOf(item.getId()), item.getName()));
                                }
                                // Hands over categoryItems itself, so later bindCategories calls
                                // that clear and refill it act on the same list object.
                                categoryAdapter.a(categoryItems);
                            } else {
                                // 处理选中状态
                                item.setSelected(!item.isSelected());
                                notifyDataSetChanged();
                            }
                            break;
                        case TYPE_STATUS:   // 状态
                            item.setSelected(!item.isSelected());
                            notifyDataSetChanged();
                            break;
                        case TYPE_RECEIVE:
                            // 只有一个option是选中的
                            clearSelection();
                            item.setSelected(!item.isSelected());
                            receiveLabel.setText(item.getItemName());
                            receiveLabel.setVisibility(View.VISIBLE);
                            // The grid collapses and the label shows the pick; tapping the label
                            // runs bindReceiveItems to start over.
                            receiveGrid.setVisibility(View.GONE);
                            break;
                        case TYPE_START:
                            // 只有一个option是选中的
                            clearSelection();
                            item.setSelected(!item.isSelected());
                            startLabel.setText(item.getItemName());
                            startLabel.setVisibility(View.VISIBLE);
                            startGrid.setVisibility(View.GONE);
                            break;
                    }
                }
            });

            // 设置选中颜色
            Resources res = AppContext.getInstance().getResources();
            // Colours follow the selected flag on every bind, so a notifyDataSetChanged after a
            // toggle redraws the highlight.
            if (item.isSelected()) {
                tv.setTextColor(res.getColor(R.color.main_color));
                tv.setBackgroundResource(R.drawable.bg_blue_conner_filter);
            } else {
                tv.setTextColor(res.getColor(R.color.color_14));
                tv.setBackgroundResource(R.drawable.bg_gray_conner_big);
            }
        }

        /**
         * Resets the flag on each item in the adapter's collection c; no redraw is requested
         * because the calling branches hide the grid right afterwards.
         */
        private void clearSelection() {
            List<FilterItem> filterItems = (List<FilterItem>) c;
            int size = filterItems.size();
            for (int idx = 0; idx < size; ++idx) {
                FilterItem filterItem = filterItems.get(idx);
                filterItem.setSelected(false);
            }
        }
    }
}
