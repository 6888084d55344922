/*
 * Shows a menu of helper entries and opens the matching message or work-order list when one of
 * them is tapped. The six entry rows are bound and made clickable through annotations.
 * onViewClicked matches the tapped view's id against each row and starts the right page. The page
 * itself is opened with startMyHelperPage.
 */
package cn.fenletro.hrbp.feature.contact.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.message.notification.OtherListFragment;
import cn.fenletro.hrbp.feature.message.notification.SalaryListFragment;
import cn.fenletro.hrbp.feature.message.notification.WorkListFragment;
import cn.fenletro.hrbp.feature.message.notification.WorkListViewPageFragment;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import org.kymjs.kjframe.ui.BindView;

/**
 * 我的小助手
 */
public class MyHelperFragment extends LsBaseFragment {

    /**
     * Each row is bound by resource id with click = true, so its taps reach onViewClicked.
     */
    @BindView(id = R.id.ll_sheet, click = true)
    private ViewGroup mLlSheet;
    @BindView(id = R.id.ll_notice, click = true)
    private ViewGroup mLlNotice;
    @BindView(id = R.id.ll_helper, click = true)
    private ViewGroup mLlHelper;
    @BindView(id = R.id.ll_work, click = true)
    private ViewGroup mLlWork;
    @BindView(id = R.id.ll_archives, click = true)
    private ViewGroup mLlArchives;
    @BindView(id = R.id.ll_employee, click = true)
    private ViewGroup mLlEmployee;


    /**
     * Opens this page inside LsSimpleBackActivity, passing no arguments and the MY_HELPER page
     * key.
     */
    public static void startMyHelperPage(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.MY_HELPER);
    }

    @Override
    public void onViewClicked(View v) {
        int id = v.getId();
        // Only the first matching row runs. An id that matches no row opens nothing.
        if (id == mLlSheet.getId()) {
            // 我的薪资单
            SalaryListFragment.start(activity);
        } else if (id == mLlNotice.getId()) {
            // 我的通知
            OtherListFragment.open(activity, OtherListFragment.TYPE_ACTIVITY);
        } else if (id == mLlHelper.getId()) {
            //我的小秘书
            OtherListFragment.open(activity, OtherListFragment.TYPE_ASSISTANT);
        } else if (id == mLlArchives.getId()) {
            // 我的档案
            OtherListFragment.open(activity, OtherListFragment.TYPE_ARCHIVE);
        } else if (id == mLlEmployee.getId()) {
            //我的员工关系
            OtherListFragment.open(activity, OtherListFragment.TYPE_STAFF_CARE);
        } else if (id == mLlWork.getId()) {
            // 我的工单
            WorkListViewPageFragment.start(activity, 0, WorkListFragment.TYPE_ALL_NOTICE);
        }
        // Runs after the row handling for every click, whether or not a row matched.
        super.onViewClicked(v);
    }

    /**
     * Supplies the layout that holds the six rows bound above.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_helper;
    }

}
