/*
 * Base for a tab strip over a pager of child fragments. initView finds both views, builds one
 * adapter that links them through the child fragment manager, and registers this class for page
 * changes, tab clicks and pre-change callbacks. It then calls beforeInitAdapter and initAdapter,
 * where subclasses add their tabs, and only after that runs the parent initView.
 */
package cn.fenletro.hrbp.ui.base;

import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.ViewPageFragmentAdapter;
import cn.fenletro.hrbp.widget.HackyViewPager;
import cn.fenletro.hrbp.widget.PagerSlidingTabStrip;

public abstract class LsBaseViewPageFragment extends LsBaseFragment
        implements PagerSlidingTabStrip.OnPagerChangeBefore,
		PagerSlidingTabStrip.OnPagerChangeLis,
		PagerSlidingTabStrip.OnClickTabListener
{

	protected PagerSlidingTabStrip tabStrip;
	protected HackyViewPager viewPager;

	public ViewPageFragmentAdapter getAdapter() {
		return adapter;
	}

	protected ViewPageFragmentAdapter adapter;

	@Override
	public void onPageChangeBefore(int position) {
	}

	@Override
	public void onWidgetClick(View view) {
	}

	@Override
	protected void initView(View view) {
		tabStrip = (PagerSlidingTabStrip) findView(R.id.pager_tabstrip);
		viewPager = (HackyViewPager) findView(R.id.pager);
		adapter = new ViewPageFragmentAdapter(getChildFragmentManager(), tabStrip, viewPager);
		tabStrip.setOnPagerChange(this);
		tabStrip.setOnClickTabListener(this);
		tabStrip.setOnChangeBeforeListener(this);
		// beforeInitAdapter runs after the listeners are set and before initAdapter, so a subclass
		// can prepare any state its tabs need.
		beforeInitAdapter();
		initAdapter(adapter);
		super.initView(view);
	}

	@Override
	public void onTabClick(View view, int tabItem) {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.base_viewpage_fragment;
	}

	protected abstract void initAdapter(ViewPageFragmentAdapter adapter);

	protected void beforeInitAdapter() {};
}
