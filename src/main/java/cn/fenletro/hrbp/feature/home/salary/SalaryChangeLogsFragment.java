/*
 * Shows the salary change logs passed in through the activity intent under EXTRA_CHANGE_LOGS. When
 * that extra is missing or empty, the empty layout is set to error type 3 and no adapter is
 * attached.
 */
package cn.fenletro.hrbp.feature.home.salary;

import android.view.View;
import android.widget.ListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.home.support.SalaryChangeLogAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;

import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * HRBP工资条变更日志表
 */
public class SalaryChangeLogsFragment extends LsBaseFragment {

    /**
     * SalaryCheckDetailFragment uses this key to pass getChangeLogs() when it opens
     * SALARY_CHANGE_LOGS.
     */
    public static final String EXTRA_CHANGE_LOGS = "change_logs";

    @BindView(id = R.id.lv_log_list)
    private ListView mLvLogList;

    @BindView(id = R.id.error_layout)
    private EmptyLayout mEmptyLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_salary_change_logs;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);

        // The raw List is not type-checked here; it goes to SalaryChangeLogAdapter as it is.
        List logs = getActivityIntent().getParcelableArrayListExtra(EXTRA_CHANGE_LOGS);
        if (logs == null || logs.isEmpty()) {
            mEmptyLayout.setErrorType(3);
        } else {
            mLvLogList.setAdapter(new SalaryChangeLogAdapter(mLvLogList, logs, R.layout.item_salary_change_log));
        }
    }
}
