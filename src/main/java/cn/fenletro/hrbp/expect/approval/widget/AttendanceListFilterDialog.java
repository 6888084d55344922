/*
 * A bottom-right dialog with two grids of filter chips, one for statuses and one for types, whose
 * choices are linked. Picking an item in one grid enables only those items of the other grid whose
 * ids appear in the picked item's range. The calls must come in order: build() creates the views,
 * adapters and dialog, bind() loads the lists and applies the saved picks, and reset() shows the
 * dialog. Confirm stores the current indexes and ids, sends the ids to the listener and closes.
 * Reopening with reset() restores the last confirmed picks, so taps that were never confirmed are
 * discarded.
 */
package cn.fenletro.hrbp.expect.approval.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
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
import cn.fenletro.hrbp.bean.ApprovalConfig;
import cn.fenletro.hrbp.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 底部弹窗，显示考勤列表的筛选条件
 */
public class AttendanceListFilterDialog implements View.OnClickListener {
    private static final int NO_SELECTION = -1;
    /**
     * Tells each FilterAdapter which grid its own selection constrains.
     */
    private static final int TYPE_STATUS = 1;
    private static final int TYPE_CATEGORY = 2;

    private Context context;
    private Dialog dialog;
    private Display display;

    private View statusLayout;
    private View typeLayout;
    private NoScrollGridView statusGrid;
    private NoScrollGridView typeGrid;
    private TextView confirmButton;

    /**
     * bind() replaces these lists, and FilterAdapter.selectItem reads these fields rather than its
     * adapter's own data to update the other grid, so they must hold the lists last bound.
     */
    List<ApprovalConfig.ApprovalItem> statuses = new ArrayList<>();
    List<ApprovalConfig.ApprovalItem> types = new ArrayList<>();
    private FilterAdapter statusAdapter;
    private FilterAdapter typeAdapter;

    /**
     * Last confirmed indexes. They start at 0, the first item, and are updated only by the confirm
     * button.
     */
    private int statusPosition;
    private int typePosition;

    /**
     * The value is -1 when the group is empty or when its selected item is disabled.
     */
    private int selectedStatusId;
    private int selectedTypeId;

    private OnSelectedListener selectedListener;

    /**
     * Only looks up the display; build() must run before any method that uses the dialog or the
     * adapters.
     */
    public AttendanceListFilterDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public AttendanceListFilterDialog build() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.v_approval_filter_dialog, null);
        statusLayout = view.findViewById(R.id.ll_status);
        typeLayout = view.findViewById(R.id.ll_type);
        statusGrid = (NoScrollGridView) view.findViewById(R.id.nsv_status);
        typeGrid = (NoScrollGridView) view.findViewById(R.id.nsv_type);
        confirmButton = (TextView) view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        statusAdapter = new FilterAdapter(statusGrid, statuses, R.layout.item_approval_filter, TYPE_STATUS);
        statusGrid.setAdapter(statusAdapter);

        typeAdapter = new FilterAdapter(typeGrid, types, R.layout.item_approval_filter, TYPE_CATEGORY);
        typeGrid.setAdapter(typeAdapter);

        Context appContext = AppContext.getInstance();
        int titleHeight = appContext.getResources().getDimensionPixelSize(R.dimen.common_title_height);
        // The dialog height is the display height minus DensityUtils.d(appContext) and the title
        // height; for example, 1920 − 72 − 144 = 1704 px.
        int newHeight = display.getHeight() - DensityUtils.d(appContext) - titleHeight;
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ApprovalFilterDialogStyle);
        // The content has wrap width and the computed height; together with bottom gravity, the
        // dialog fills the space below the title bar.
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, newHeight));

        // 设置dialog位置
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // No offset from the bottom-right corner.
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        dialogWindow.setAttributes(lp);
        return this;
    }

    /**
     * Needs build() first. The status pick runs before the type pick: each selection rewrites the
     * other group's enabled flags, so the type pick is the last to set which statuses are enabled.
     */
    public AttendanceListFilterDialog bind(ApprovalConfig.ApprovalList approvalList) {
        statuses = approvalList.getStatus();
        statusAdapter.a(statuses);
        types = approvalList.getType();
        typeAdapter.a(types);

        // An empty group hides its section and reports -1. No selection is attempted for it, so
        // its adapter leaves the other group's enabled flags unchanged.
        if (approvalList.getStatus().size() > 0) {
            statusAdapter.selectItem(statusPosition);
            selectedStatusId = statusAdapter.getSelectedId();
        } else {
            statusLayout.setVisibility(View.GONE);
            selectedStatusId = -1;
        }

        if (types.size() > 0) {
            typeAdapter.selectItem(typePosition);
            selectedTypeId = typeAdapter.getSelectedId();
        } else {
            typeLayout.setVisibility(View.GONE);
            selectedTypeId = -1;
        }
        return this;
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
     * The null checks make this a no-op for any section build() has not yet created.
     */
    public AttendanceListFilterDialog setLayoutVisibility(int statusVisibility, int typeVisibility) {
        if (statusLayout != null) {
            statusLayout.setVisibility(statusVisibility);
        }
        if (typeLayout != null) {
            typeLayout.setVisibility(typeVisibility);
        }
        return this;
    }

    public AttendanceListFilterDialog setOnSelectedListener(OnSelectedListener listener) {
        selectedListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == confirmButton.getId()) {
            // Saving the indexes here is what lets reset() bring back this choice the next time
            // the dialog opens.
            statusPosition = statusAdapter.getSelectedIndex();
            typePosition = typeAdapter.getSelectedIndex();
            selectedStatusId = statusAdapter.getSelectedId();
            selectedTypeId = typeAdapter.getSelectedId();
            if (selectedListener != null) {
                // Either id may be -1 when its group is empty or its pick is disabled.
                selectedListener.onSelected(selectedStatusId, selectedTypeId);
            }
            dismiss();
        }
    }

    /**
     * Acts as the show call. It first re-applies the confirmed indexes, which also re-runs the
     * cross-enabling, so picks that were never confirmed disappear.
     */
    public void reset() {
        statusAdapter.selectItem(statusPosition);
        typeAdapter.selectItem(typePosition);
        dialog.show();
    }

    public int getSelectedStatusId() {
        return selectedStatusId;
    }

    public int getSelectedTypeId() {
        return selectedTypeId;
    }

    public boolean isShowing() {
        // false before build().
        return dialog != null ? dialog.isShowing() : false;
    }

    public void dismiss() {
        // Safe to call before build() or when the dialog is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * One adapter per grid; filterType decides which of the two lists a selection here enables or
     * disables.
     */
    private class FilterAdapter extends KJAdapter<ApprovalConfig.ApprovalItem> {
        private int filterType;
        private int selectedIndex = 0; // 默认选中第一项

        public FilterAdapter(AbsListView view, Collection<ApprovalConfig.ApprovalItem> mDatas, int itemLayoutId, int filterType) {
            super(view, mDatas, itemLayoutId);
            this.filterType = filterType;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public void a(AdapterHolder helper, ApprovalConfig.ApprovalItem item, boolean autoItemClick, final int position) {
            final TextView tv = (TextView) helper.a(R.id.tv_title);
            tv.setSelected(item.isSelected());
            tv.setText(item.getName());

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A disabled chip gets no click, because Android does not run click listeners
                    // for disabled views.
                    selectItem(position);
                }
            });

            final Resources resources = AppContext.getInstance().getResources();
            if (item.isEnable()) {
                tv.setEnabled(true);
                if (item.isSelected()) {
                    tv.setTextColor(resources.getColor(R.color.main_color));
                    tv.setBackgroundResource(R.drawable.bg_blue_conner_filter);
                } else {
                    tv.setTextColor(resources.getColor(R.color.color_14));
                    tv.setBackgroundResource(R.drawable.bg_gray_conner_big);
                }
            } else {
                tv.setEnabled(false);
                tv.setTextColor(resources.getColor(R.color.color_8));
                tv.setBackgroundResource(R.drawable.bg_gray_conner_big);
            }
        }

        /**
         * Positions at or beyond getCount() are ignored. Otherwise only the given item stays
         * selected, and the other group is re-enabled by id match against its range: with range
         * ids {1,3} and types with ids 1, 2 and 3, only type 2 is disabled.
         */
        public void selectItem(int position) {
            if (k != null && position < getCount()) {
                selectedIndex = position;
                for (int i = 0; i < getCount(); i++) {
                    ((ApprovalConfig.ApprovalItem) getItem(i)).setSelected(false);
                }
                ((ApprovalConfig.ApprovalItem) getItem(position)).setSelected(true);
                notifyDataSetInvalidated();

                // 根据选中项的可用范围，更新另一组筛选项的可用状态
                List<ApprovalConfig.Item> range = ((ApprovalConfig.ApprovalItem) getItem(position)).getRange();
                switch (filterType) {
                    // The loops below use the outer dialog's lists and adapters, so the other
                    // grid's flags are set on the same objects it draws.
                    case TYPE_STATUS:
                        for (int i = 0; i < types.size(); i++) {
                            ApprovalConfig.ApprovalItem itemType = types.get(i);
                            boolean isContain = false;
                            for (int j = 0; j < range.size(); j++) {
                                ApprovalConfig.Item itemRange = range.get(j);
                                if (itemType.getId() == itemRange.getId()) {
                                    isContain = true;
                                    break;
                                }
                            }
                            itemType.setEnable(isContain);
                        }
                        typeAdapter.notifyDataSetInvalidated();
                        break;
                    case TYPE_CATEGORY:
                        for (int i = 0; i < statuses.size(); i++) {
                            ApprovalConfig.ApprovalItem itemStatus = statuses.get(i);
                            boolean isContain = false;
                            for (int j = 0; j < range.size(); j++) {
                                ApprovalConfig.Item itemRange = range.get(j);
                                if (itemStatus.getId() == itemRange.getId()) {
                                    isContain = true;
                                    break;
                                }
                            }
                            itemStatus.setEnable(isContain);
                        }
                        statusAdapter.notifyDataSetInvalidated();
                        break;
                }
            }
        }

        public int getSelectedId() {
            // Returns the id of the selected item, or -1 when the index is out of range or that
            // item has been disabled by the other group's pick.
            return k != null && selectedIndex < getCount() ? (((ApprovalConfig.ApprovalItem) getItem(selectedIndex)).isEnable() ? ((ApprovalConfig.ApprovalItem) getItem(selectedIndex)).getId() : -1) : -1;
        }
    }

    public interface OnSelectedListener {
        void onSelected(int statusId, int typeId);
    }
}
