/*
 * Adds a search entry and a filter dialog to the finished-applications list. Filter choices are
 * copied into the inherited filter fields, and the list is reloaded from the start. The search
 * screen is started for a result with the current mode and selection. A 1014 result from it is
 * passed straight on to this activity's caller, which then closes.
 */
package cn.fenletro.hrbp.feature.apply.list;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.approval.widget.AttendanceListFilterDialog;

import com.umeng.analytics.MobclickAgent;

import org.kymjs.kjframe.ui.BindView;

public class AppliedListFragment extends AppliedBaseListFragment implements AttendanceListFilterDialog.OnSelectedListener {

    /**
     * click = true routes taps on these views to onViewClicked.
     */
    @BindView(id = R.id.ll_filter, click = true)
    private ViewGroup mLlFilter;

    @BindView(id = R.id.tv_search, click = true)
    private TextView mTvSearch;

    private AttendanceListFilterDialog filterDialog;

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        emptyLayout.setNoDataContent("暂无申请信息");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_apply_list;
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        int id = view.getId();
        if (id == mTvSearch.getId()) {
            // The current mode and selectedItems are passed along so the search screen starts with
            // the same picks and the same behaviour.
            AppliedSearchFragment.startForResult(AppliedListFragment.this, selectedType, selectedItems);
        } else if (id == mLlFilter.getId()) {
            MobclickAgent.onEvent(activity, "apply_filter");
            // The dialog is built once and reused, so its earlier choices remain when it is opened
            // again.
            if (filterDialog == null) {
                filterDialog = new AttendanceListFilterDialog(activity).buildDialog();
                filterDialog.loadCategories();
                filterDialog.setSectionVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
                // The status section is shown only outside multi-select.
                if (selectedType != ApplyViewPageFragment.MODE_SELECT_MULTI) {
                    filterDialog.setStatusVisibility(View.VISIBLE);
                }
                filterDialog.setOnSelectedListener(AppliedListFragment.this);
            }
            filterDialog.show();
        }
    }

    @Override
    public void onFilterSelected(String categoryIds, String formIds, String status, String userId,
                                 String groupId, String proposerTimeFrom, String proposerTimeTo) {
        this.categoryIds = categoryIds;
        this.formIds = formIds;
        this.status = status;
        this.proposerTimeFrom = proposerTimeFrom;
        this.proposerTimeTo = proposerTimeTo;
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 1014 result holds items picked on the search screen. It is passed on as-is and this
        // activity finishes; the request code is not checked.
        if (resultCode == 1014 && data != null) {
            activity.setResult(1014, data);
            activity.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
