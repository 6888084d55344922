/*
 * Menu page of four rows, each opening a message list. The sheet row opens the salary list, and
 * the notice, helper and secretary rows open the general list with 3, 4 and 5 as its argument. The
 * base class's onClick runs after whichever row was handled.
 */
package cn.fenletro.hrbp.expect.contact;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.expect.message.OtherListFragment;
import cn.fenletro.hrbp.expect.message.SalaryListFragment;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import org.kymjs.kjframe.ui.BindView;

public class MyHelperFragment extends LsBaseFragment {

    @BindView(click = true, id = R.id.ll_sheet)
    private ViewGroup mLlSheet;
    @BindView(click = true, id = R.id.ll_notice)
    private ViewGroup mLlNotice;
    @BindView(click = true, id = R.id.ll_helper)
    private ViewGroup mLlHelper;
    @BindView(click = true, id = R.id.ll_secretary)
    private ViewGroup mLlSecretary;

    /**
     * No arguments are needed; the page is static rows whose clicks are bound through BindView.
     */
    public static void openPage(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.MY_HELPER);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_helper;
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view's id against the four bound rows; a click on any other view
        // only reaches super.onClick.
        int viewId = v.getId();
        if (viewId == mLlSheet.getId()) {
            SalaryListFragment.launch(activity);
        } else if (viewId == mLlNotice.getId()) {
            OtherListFragment.launch(activity, 3);
        } else if (viewId == mLlHelper.getId()) {
            OtherListFragment.launch(activity, 4);
        } else if (viewId == mLlSecretary.getId()) {
            OtherListFragment.launch(activity, 5);
        }
        super.onClick(v);
    }
}
