/*
 * Shows the cc-to-me list and adds a search entry and a filter dialog on top of the list behavior
 * inherited from ApprovalCcBaseFragment. A search tap opens ApprovalCcSearchFragment with the
 * current type and selection. A filter choice copies the chosen values into the inherited filter
 * fields and reloads the list. When a child screen returns result code 1014 with data, that result
 * is passed on to this activity, which then closes.
 */
package cn.fenletro.hrbp.feature.approval.list;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.approval.widget.AttendanceListFilterDialog;

import com.umeng.analytics.MobclickAgent;

import org.kymjs.kjframe.ui.BindView;

/**
 * 描述：抄送列表
 */
public class ApprovalCcListFragment extends ApprovalCcBaseFragment
        implements AttendanceListFilterDialog.OnSelectedListener {

    @BindView(id = R.id.ll_filter, click = true)
    private ViewGroup mLlFilter;
    @BindView(id = R.id.tv_search, click = true)
    private TextView mTvSearch;

    private AttendanceListFilterDialog filterDialog;

    @Override
    protected void initView(View root) {
        super.initView(root);

        emptyLayout.setNoDataContent("暂无审批信息");
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);

        int i = view.getId();
        if (i == mTvSearch.getId()) {
            MobclickAgent.onEvent(activity, "approval_search");
            // Hands over the current selection so that search starts from the same set of picks.
            ApprovalCcSearchFragment.start(this, selectedType, selectedItems);

        } else if (i == mLlFilter.getId()) {
            MobclickAgent.onEvent(activity, "approval_filter");
            // The dialog is built, loaded and wired only on first use and then reused on later
            // taps.
            if (filterDialog == null) {
                filterDialog = new AttendanceListFilterDialog(activity).buildDialog();
                filterDialog.loadCategories();
                filterDialog.setSectionVisibility(0, 0, 0);
                filterDialog.setOnSelectedListener(this);
            }
            filterDialog.show();
        }
    }

    @Override
    public void onFilterSelected(String categoryId, String formId, String status,
                                 String receivedTimeFrom, String receivedTimeTo,
                                 String proposerTimeFrom, String proposerTimeTo) {
        // The chosen values replace the inherited filter fields, and refresh then reloads the list
        // with them.
        categoryIds = categoryId;
        formIds = formId;
        this.receivedTimeFrom = receivedTimeFrom;
        this.receivedTimeTo = receivedTimeTo;
        this.proposerTimeFrom = proposerTimeFrom;
        this.proposerTimeTo = proposerTimeTo;
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ApprovedBaseListFragment finishes with this code after a pick. Forwarding it lets those
        // picks reach whoever opened this screen. A 1014 result without data is not forwarded.
        if (resultCode == 1014) {
            if (data != null) {
                activity.setResult(1014, data);
                activity.finish();
            }
        }
        // The base handling runs for every result, whether or not it was forwarded.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_approval_list;
    }
}
