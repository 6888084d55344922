/*
 * Adds a filter to the pending-approval list. Tapping the filter bar builds one
 * AttendanceListFilterDialog, filled from the wait list in the stored approval config. Each choice
 * made in the dialog updates only the request type and then reloads the list.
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
 * 待我审批的请假列表Fragment
 *
 */

public class ApprovingListFragment extends ApprovingBaseListFragment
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
			// The dialog is built and bound only on the first tap and reused after that; without a
			// stored config no list is bound. reset runs on every tap.
			if(filterDialog == null) {
				filterDialog = new AttendanceListFilterDialog(activity).build();
				filterDialog.setOnSelectedListener(this);
				ApprovalConfig config = UserManager.getApprovalConfig();
				if(config != null) {
					filterDialog.bind(config.getWaitList());
				}
			}
			filterDialog.reset();
		}
		super.onClick(v);
	}

	@Override
	public void onSelected(int statusId, int typeId) {
		// statusId is ignored here. Type 99 maps to "app", the field's starting value; any other
		// id is sent as its number, so 3 becomes "3".
		type = typeId==99?"app":String.valueOf(typeId);
		loadData();
	}
}
