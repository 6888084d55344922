/*
 * Top-level department ranking page. It can run as the first tab of
 * FieldWorkOrganizeViewPageFragment or as a standalone page opened through startPage. The two
 * routes deliver type and range differently, and only the standalone route sets the title itself.
 * Tapping a sub-department starts the drill-down chain of FieldWorkOrganizeNextFragment pages.
 */
package cn.fenletro.hrbp.feature.fieldwork.tatistical;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.fieldwork.OrganizeNext;
import cn.fenletro.hrbp.bean.fieldwork.OrganizePath;
import cn.fenletro.hrbp.bean.fieldwork.StatisticalRange;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 我的外勤统计-部门排行
 *
 */
public class FieldWorkOrganizeFragment extends FieldWorkOrganizeBaseFragment {

	public static void startPage(Activity activity, String type, Parcelable range) {
		Map<String, Object> params = new HashMap<>();
		params.put(KEY_TYPE, type);
		params.put(KEY_RANGE, range);
		LsSimpleBackActivity.start(activity, params, SimpleBackPage.FIELDWORK_ORGANIZE);
	}

	private boolean launchedByActivity;
	@BindView(id = R.id.tv_tip)
	private TextView mTvTip;

	@Override
	protected void readArguments() {
		Bundle args = getArguments();
		// No fragment arguments means startPage opened the page and its values arrive as activity
		// intent extras; the view-pager tab always gets a Bundle.
		if (args == null) {
			launchedByActivity = true;
			type = getActivityIntent().getStringExtra(KEY_TYPE);
			range = getActivityIntent().getParcelableExtra(KEY_RANGE);
		} else {
			type = args.getString(KEY_TYPE);
			range = args.getParcelable(KEY_RANGE);
		}
		super.readArguments();
	}

	@Override
	protected void initView(View root) {
		super.initView(root);
		// As a tab, the host pager has already set the title, so only the standalone page sets one
		// here.
		if (launchedByActivity) {
			setTitleByType();
		}
	}

	@Override
	protected void bindData() {
		super.bindData();
		mTvTip.setText(((OrganizeNext) entity).isDetail() ? ((OrganizeNext) entity).getOrganizeName() : "部门排行");
	}

	@Override
	protected void onOrganizeClick(int position, OrganizeNext.NextItem item) {
		// A fresh empty path list starts the drill-down, so the next page's path begins with the
		// clicked department.
		FieldWorkOrganizeNextFragment.startPage(activity, type, range, item.getOrganizeId(), item.getOrganizeName(), new ArrayList<OrganizePath>());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_fieldwork_organize;
	}
}
