/*
 * Two-tab pager page that shows the department ranking and the employee ranking for the same
 * statistic type and date range. startPage sends the title, type, range and first tab as intent
 * extras. readArguments reads them, and initAdapter passes type and range to each tab in a Bundle.
 */
package cn.fenletro.hrbp.feature.fieldwork.tatistical;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import cn.fenletro.hrbp.bean.fieldwork.StatisticalRange;
import cn.fenletro.hrbp.common.adapter.ViewPageFragmentAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseViewPageFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的外勤统计-部门排行
 *
 */
public class FieldWorkOrganizeViewPageFragment extends LsBaseViewPageFragment {

	public static final String KEY_TITLE = "title",
			KEY_TYPE = "type",
			KEY_RANGE = "range",
			KEY_POSITION = "position";
	private String title, type;
	private StatisticalRange range;
	private int position;

	public static void startPage(Activity activity, String title, String type, Parcelable range, int position) {
		Map<String, Object> params = new HashMap<>();
		params.put(KEY_TITLE, title);
		params.put(KEY_TYPE, type);
		params.put(KEY_RANGE, range);
		params.put(KEY_POSITION, position);
		LsSimpleBackActivity.start(activity, params, SimpleBackPage.FIELDWORK_ORGANIZE_VIEW_PAGE);
	}

	@Override
	protected void readArguments() {
		title = getActivityIntent().getStringExtra(KEY_TITLE);
		type = getActivityIntent().getStringExtra(KEY_TYPE);
		range = getActivityIntent().getParcelableExtra(KEY_RANGE);
		// Defaults to the first tab, index 0, when no position extra is present.
		position = getActivityIntent().getIntExtra(KEY_POSITION, 0);
		super.readArguments();
	}

	@Override
	protected void initView(View root) {
		super.initView(root);
		getTitleBuilder().setTitle(title);
		viewPager.setCurrentItem(position);
	}

	@Override
	protected void initAdapter(ViewPageFragmentAdapter adapter) {
		String[] titles = { "部门排行", "员工排行" };
		// These tabs receive a non-null Bundle, so FieldWorkOrganizeFragment takes its argument
		// route and does not replace this page's title.
		adapter.addPage(titles[0], "organize", FieldWorkOrganizeFragment.class, createArgs(0));
		adapter.addPage(titles[1], "employee", FieldWorkEmployeeFragment.class, createArgs(1));
	}

	private Bundle createArgs(int position) {
		Bundle b = new Bundle();
		// Position 0 uses the organize fragment's keys and 1 the employee fragment's keys; any
		// other position returns an empty Bundle.
		switch (position) {
			case 0:
				b.putString(FieldWorkOrganizeFragment.KEY_TYPE, type);
				b.putParcelable(FieldWorkOrganizeFragment.KEY_RANGE, range);
				break;
			case 1:
				b.putString(FieldWorkEmployeeFragment.KEY_TYPE, type);
				b.putParcelable(FieldWorkEmployeeFragment.KEY_RANGE, range);
				break;
		}
		return b;
	}
}
