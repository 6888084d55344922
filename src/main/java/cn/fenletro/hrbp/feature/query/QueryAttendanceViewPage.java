/*
 * Hosts the attendance query tabs: a daily tab, a monthly tab and, only when the launching intent
 * carries is_leader as true, a team tab. createArgs returns a new empty Bundle for each page.
 */
package cn.fenletro.hrbp.feature.query;

import android.os.Bundle;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.ViewPageFragmentAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseViewPageFragment;

public class QueryAttendanceViewPage extends LsBaseViewPageFragment {

    /**
     * Intent extra read in initAdapter; when it is absent the default of false leaves out the team
     * tab.
     */
    public static final String IS_LEADER_KEY = "is_leader";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_query_attendance;
    }

    @Override
    protected void initViews(View container) {
        super.initViews(container);
    }

    @Override
    protected void beforeInitAdapter() {
        // With a limit of 3 and at most three pages, swiping between tabs does not destroy their
        // fragments, so each tab keeps its loaded data.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    protected void initAdapter(ViewPageFragmentAdapter mViewpagerAdapter) {
        String[] labels = new String[] {"日考勤", "月度统计", "团队考勤"};
        mViewpagerAdapter.addPage(labels[0], "day", QueryAttendanceDayFragment.class, createArgs(1));
        mViewpagerAdapter.addPage(labels[1], "month", QueryAttendanceMonthFragment.class, createArgs(2));
        if (getIntent().getBooleanExtra(IS_LEADER_KEY, false)) {
            mViewpagerAdapter.addPage(labels[2], "department", QueryAttendanceDepartmentFragment.class, createArgs(3));
        }
    }

    private Bundle createArgs(int type) {
        Bundle args = new Bundle();
        return args;
    }
}
