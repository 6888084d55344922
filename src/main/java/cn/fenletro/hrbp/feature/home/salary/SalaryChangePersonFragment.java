/*
 * Shows the list of people affected by a salary change, read from the activity intent under
 * EXTRA_CHANGE_PERSON. A missing or empty list switches the empty layout to error type 3 instead
 * of setting an adapter.
 */
package cn.fenletro.hrbp.feature.home.salary;

import android.view.View;
import android.widget.ListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.home.support.SalaryChangePersonAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;

import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * HRBP工资条变更人员表
 */
public class SalaryChangePersonFragment extends LsBaseFragment {

    /**
     * SalaryCheckDetailFragment uses this key to pass getChangePerson() when it opens
     * SALARY_CHANGE_PERSON.
     */
    public static final String EXTRA_CHANGE_PERSON = "change_person";

    @BindView(id = R.id.lv_person_list)
    private ListView mLvPersonList;

    @BindView(id = R.id.error_layout)
    private EmptyLayout mEmptyLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_salary_change_person;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);

        // The raw List is handed to SalaryChangePersonAdapter without checking its element type.
        List people = getActivityIntent().getParcelableArrayListExtra(EXTRA_CHANGE_PERSON);
        if (people == null || people.isEmpty()) {
            mEmptyLayout.setErrorType(3);
        } else {
            mLvPersonList.setAdapter(new SalaryChangePersonAdapter(mLvPersonList, people, R.layout.item_salary_change_person));
        }
    }
}
