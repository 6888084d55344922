/*
 * Main pending-applications screen that adds a search entry, which opens ApplyingSearchFragment,
 * and a filter entry, which opens an AttendanceListFilterDialog. A choice in the dialog overwrites
 * the inherited category, form and time fields and reloads the list.
 */
package cn.fenletro.hrbp.feature.apply.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.approval.widget.AttendanceListFilterDialog;

import com.umeng.analytics.MobclickAgent;

import org.kymjs.kjframe.ui.BindView;

/**
 * <Pre>
 *  申请列表
 * </>
 */
public class ApplyingListFragment extends ApplyingBaseListFragment implements AttendanceListFilterDialog.OnSelectedListener {

    /**
     * Both views are bound with click = true, and onViewClicked tells them apart by view id.
     */
    @BindView(click = true, id = R.id.tv_search)
    private TextView mTvSearch;
    @BindView(click = true, id = R.id.ll_filter)
    private ViewGroup mLlFilter;


    private AttendanceListFilterDialog filterDialog;

    @Override
    protected void initView(View view) {
        super.initView(view);
        emptyLayout.setNoDataContent("暂无申请信息");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_apply_list;
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        if (v.getId() == mTvSearch.getId()) {
            ApplyingSearchFragment.start(activity);
        } else if (v.getId() == mLlFilter.getId()) {
            MobclickAgent.onEvent(activity, "apply_filter");
            // The dialog is built once on first open and reused afterwards, so categories load
            // only on that first open.
            if (filterDialog == null) {
                filterDialog = new AttendanceListFilterDialog(activity).buildDialog();
                filterDialog.loadCategories();
                filterDialog.setSectionVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
                filterDialog.setOnSelectedListener(this);
            }
            filterDialog.show();
        }
    }

    @Override
    public void onFilterSelected(String approvalClassifyId, String approvalTypeId, String selectTypeValue
            , String selectStatusValue, String shortName
            , String proposeTimeStart, String proposeTimeEnd) {
        // Only category, form and time values are applied; the select type, status and short name
        // arguments are ignored, and keyword keeps its value.
        this.categoryIds = approvalClassifyId;
        this.formIds = approvalTypeId;
        this.proposerTimeFrom = proposeTimeStart;
        this.proposerTimeTo = proposeTimeEnd;
        refreshList();
    }
}
