/*
 * Adds a filter to the inherited approved-request list. Tapping the filter bar builds one
 * AttendanceListFilterDialog, filled from the checked list in the stored approval config. Each
 * choice made in the dialog writes the inherited status and type fields and then reloads the list.
 */
package cn.fenletro.hrbp.expect.approval.list;

import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ApprovalConfig;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.expect.approval.widget.AttendanceListFilterDialog;

import org.kymjs.kjframe.ui.BindView;

/**
 * 我审批的请假列表Fragment
 *
 */

public class ApprovedListFragment extends ApprovedBaseListFragment
        implements AttendanceListFilterDialog.OnSelectedListener {

	@BindView(id = R.id.ll_filter, click = true)
	private ViewGroup mLlFilter;

    private AttendanceListFilterDialog filterDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_approval_list;
	}

	@Override
	protected void initViews(View root) {
		super.initViews(root);
		emptyLayout.setNoDataContent("\u6682\u65e0\u5ba1\u6279\u4fe1\u606f");
	}

    @Override
    public void onClick(View v) {
        if(v.getId() == mLlFilter.getId()) {
            // The dialog is built and bound only on the first tap and reused after that; with no
            // stored config it gets no list at all.
            if(filterDialog == null) {
                filterDialog = new AttendanceListFilterDialog(activity).build();
                filterDialog.setOnSelectedListener(this);
                ApprovalConfig config = UserManager.getApprovalConfig();
                if(config != null) {
                    filterDialog.bind(config.getCheckedList());
                }
            }
            // reset runs on every filter tap, the first one included.
            filterDialog.reset();
        }
        // Runs for every click, so the base class still handles views other than the filter bar.
        super.onClick(v);
    }

    @Override
    public void onSelected(int statusId, int typeId) {
        // A status of 99 is sent as 0 and a type of 99 as "app"; for example, the pair (3, 7)
        // gives status 3 and type "7".
        status = statusId==99?0:statusId;
        type = typeId==99?"app":String.valueOf(typeId);
        loadData();
    }

}
