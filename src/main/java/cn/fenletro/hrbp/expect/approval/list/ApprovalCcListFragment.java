/*
 * Copied-to-me page of the approval pager. It adds a filter dialog, built on the first tap of the
 * filter bar and filled with the send list from the stored approval config, and it reloads the
 * list whenever a filter is picked.
 */
package cn.fenletro.hrbp.expect.approval.list;

import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ApprovalConfig;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.expect.approval.widget.AttendanceListFilterDialog;
import cn.fenletro.hrbp.feature.approval.list.ApprovalCcBaseFragment;

import org.kymjs.kjframe.ui.BindView;

public class ApprovalCcListFragment
        extends ApprovalCcBaseFragment
        implements AttendanceListFilterDialog.OnSelectedListener {

    @BindView(id = R.id.ll_filter, click = true)
    private ViewGroup mLlFilter;

    private AttendanceListFilterDialog filterDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_approval_list;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mTipLayout.setNoDataContent("暂无审批信息");
    }

    @Override
    public void onClick(View v) {
        // 筛选
        if (v.getId() == mLlFilter.getId()) {
            // The dialog is made once and reused; later taps only reset it.
            if (filterDialog == null) {
                filterDialog = new AttendanceListFilterDialog(mActivity).build();
                filterDialog.setOnSelectedListener(this);

                // 初始化数据
                ApprovalConfig config = UserManager.getApprovalConfig();
                // Without a stored config the dialog is left without bound data.
                if (config != null) {
                    filterDialog.bind(config.getSendList());
                }
            }
            filterDialog.reset();
        }
        super.onClick(v);
    }

    @Override
    public void onSelected(int type_id, int status_id) {
        // Only status_id drives the request: 99 maps to "app", and any other value maps to its
        // digits, so 2 becomes "2". type_id plays no part here.
        type = 99 == status_id ? "app" : String.valueOf(status_id);
        loadData();
    }
}
