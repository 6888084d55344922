/*
 * Hosts a two-page pager of leave applications: a pending-approval list and a completed list. Each
 * page gets a Bundle whose TYPE_KEY entry holds TYPE_APPLYING or TYPE_APPLYED. The boolean quick
 * extra, read from the intent in readIntentExtras, makes initView hide the tab strip.
 * refreshCurrentPage only closes the menu of the page being shown.
 */
package cn.fenletro.hrbp.feature.attendance.apply;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.ViewPageFragmentAdapter;
import cn.fenletro.hrbp.feature.attendance.AttendanceBaseListFragment;
import cn.fenletro.hrbp.ui.base.LsBaseViewPageFragment;

import org.kymjs.kjframe.ui.BindView;

public class AttendanceApplyViewPageFragment extends LsBaseViewPageFragment {

	public static final String QUICK_KEY = "quick";

	/**
	 * Argument key under which initAdapter passes each page its type constant.
	 */
	public static final String TYPE_KEY = "type";
	public static final int TYPE_APPLYING = 0x1001;
	public static final int TYPE_APPLYED = 0x1002;

	@BindView(id = R.id.ll_tab)
	private ViewGroup mLlTab;

	private boolean quick;

	@Override
	protected void readIntentExtras() {
		// A missing extra counts as false, so the tab strip stays visible.
		quick = getIntent().getBooleanExtra(QUICK_KEY, false);
		super.readIntentExtras();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_applay_viewpage;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mLlTab.setVisibility(quick ? ViewGroup.GONE : ViewGroup.VISIBLE);	// 隐藏顶部Tab
	}

	@Override
	protected void initAdapter(ViewPageFragmentAdapter adapter) {
		String[] titles = new String[] {"审批中", "审批完成"};
		adapter.addPage(titles[0], "applaying", AttendanceApplyingListFragment.class, buildArgs(TYPE_APPLYING));
		adapter.addPage(titles[1], "applayed", AttendanceApplyedListFragment.class, buildArgs(TYPE_APPLYED));
	}

	private Bundle buildArgs(int type) {
		Bundle bundle = new Bundle();
		bundle.putInt(TYPE_KEY, type);
		return bundle;
	}

	@Override
	public void refreshCurrentPage(View view) {
		// No page may be current yet, so a null fragment is skipped rather than cast.
		if (null != adapter.getCurrentFragment()) {
			// The cast holds because both pages added in initAdapter extend
			// AttendanceBaseListFragment; any page added later must extend it too.
			AttendanceBaseListFragment fragment = (AttendanceBaseListFragment) adapter.getCurrentFragment();
			fragment.closeMenu();
		}
	}

}
