/*
 * Pending-approval screen that adds a search entry and a filter dialog on top of
 * ApprovingBaseListFragment. Filter choices overwrite the inherited filter fields and then trigger
 * refresh. The search page opens without arguments and not for a result. A 1014 result that
 * reaches this fragment is forwarded to its activity, which then finishes.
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
 * 审批-待审批
 */
public class ApprovingListFragment extends ApprovingBaseListFragment implements AttendanceListFilterDialog.OnSelectedListener {

    /**
     * Built on the first filter tap and reused, so loadCategories and listener setup run once.
     */
    private AttendanceListFilterDialog filterDialog;

    /**
     * click = true on both bindings routes taps on these views to onViewClicked.
     */
    @BindView(id = R.id.tv_search, click = true)
    private TextView mTvSearch;
    @BindView(id = R.id.ll_filter, click = true)
    private ViewGroup mLlFilter;


    @Override
    protected void initView(View view) {
        super.initView(view);
        emptyLayout.setNoDataContent("暂无审批信息");
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        int id = v.getId();
        if (id == mTvSearch.getId()) {
            MobclickAgent.onEvent(activity, "approval_search");
            // Started with no selected_type, so taps on the search page's rows open the detail
            // page.
            ApprovingSearchFragment.openSearch(activity);
        } else if (id == mLlFilter.getId()) {
            MobclickAgent.onEvent(activity, "approval_filter");
            if (filterDialog == null) {
                filterDialog = new AttendanceListFilterDialog(activity).buildDialog();
                filterDialog.loadCategories();
                filterDialog.setSectionVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                filterDialog.setOnSelectedListener(this);
            }
            filterDialog.show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_approval_list;
    }

    @Override
    public void onFilterSelected(String categoryIds, String formIds, String status, String receivedTimeFrom, String receivedTimeTo, String proposerTimeFrom, String proposerTimeTo) {
        // The fields are replaced, not merged, before refresh reloads the list with them.
        this.categoryIds = categoryIds;
        this.formIds = formIds;
        this.receivedTimeFrom = receivedTimeFrom;
        this.receivedTimeTo = receivedTimeTo;
        this.proposerTimeFrom = proposerTimeFrom;
        this.proposerTimeTo = proposerTimeTo;

        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1014 is the code ApprovingBaseListFragment sets after a single selection; forwarding it
        // with the data and finishing passes the choice up. super runs for every result.
        if (resultCode == 1014 && null != data) {
            activity.setResult(1014, data);
            activity.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
