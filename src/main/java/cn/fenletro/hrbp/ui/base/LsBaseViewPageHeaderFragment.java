/*
 * Base for a page with a header above a tab pager, wrapped in a pull-to-refresh frame. initView
 * binds the views, builds the adapter, lets the subclass fill the header, sets up the refresh
 * frame and then lets the subclass add tabs. A pull refresh or a tap on the empty layout calls
 * loadData, and subclasses call refreshComplete to close the frame. Each time the adapter reports
 * a new current fragment, that fragment becomes the scrollable layout's container, so scrolling
 * follows the visible tab.
 */
package cn.fenletro.hrbp.ui.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.ViewPageFragmentAdapter;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;
import cn.fenletro.hrbp.ui.scrollablelayout.ScrollableHelper;
import cn.fenletro.hrbp.ui.scrollablelayout.ScrollableLayout;
import cn.fenletro.hrbp.widget.HackyViewPager;
import cn.fenletro.hrbp.widget.PagerSlidingTabStrip;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 带有header的FragmentTabs
 */
public abstract class LsBaseViewPageHeaderFragment extends LsBaseFragment
		implements ViewPageFragmentAdapter.OnCurrentFragmentChanged,
		PagerSlidingTabStrip.OnClickTabListener,
		PagerSlidingTabStrip.OnPagerChangeLis
{

	protected PagerSlidingTabStrip tabStrip;
	protected HackyViewPager viewPager;

	protected ViewPageFragmentAdapter adapter;
	protected PtrClassicFrameLayout headerFrame;
	protected ScrollableLayout scrollableLayout;
	protected EmptyLayout emptyLayout;
	private LinearLayout headerLayout;

	@Override
	public void onPageChangeBefore(int position) {
	}

	@Override
	protected void initView(View view) {
		tabStrip = (PagerSlidingTabStrip) findView(R.id.pager_tabstrip);
		viewPager = (HackyViewPager) findView(R.id.pager);
		headerFrame = (PtrClassicFrameLayout) findView(R.id.pcfl_header_frame);
		scrollableLayout = (ScrollableLayout) findView(R.id.scrollable_layout);
		headerLayout = (LinearLayout) findView(R.id.ll_header);
		emptyLayout = (EmptyLayout) findView(R.id.error_layout);
		emptyLayout.setOnClickListener(this);
		emptyLayout.setErrorType(2);

		adapter = new ViewPageFragmentAdapter(getChildFragmentManager(), tabStrip, viewPager);
		// This listener is what delivers onFragmentChanged; without it the scrollable container
		// would never follow tab switches.
		adapter.setOnCurrentFragmentChangedListener(this);
		tabStrip.setOnPagerChange(this);
		tabStrip.setOnClickTabListener(this);

		// initHeader runs before initAdapter, so the header content is in place before any tab
		// fragment is added.
		initHeader(headerLayout);
		setupRefreshFrame();
		beforeInitAdapter();
        initAdapter(adapter);

		super.initView(view);
	}

	private void setupRefreshFrame() {
		// A pull refresh is allowed only while scrollableLayout.canPullToRefresh() returns true, and starting one
		// calls loadData.
		headerFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return scrollableLayout.canPullToRefresh();
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData();
			}
		});
		// A refresh starts only after a pull of 1.2 times the header height under a resistance of
		// 1.7. Because pull-to-refresh is off, the refresh begins on release rather than mid-pull,
		// and the header stays visible until refreshComplete is called.
		headerFrame.setResistance(1.7f);
		headerFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		headerFrame.setDurationToClose(200);
		headerFrame.setDurationToCloseHeader(1000);
		headerFrame.setPullToRefresh(false);
		headerFrame.setKeepHeaderWhenRefresh(true);
	}

	protected void refreshComplete() {
		headerFrame.refreshComplete();
	}

	protected abstract void loadData();

	protected void showLoading() {
		emptyLayout.setErrorType(4);
	}

    protected void showErrorType(int errorType) {
        // Values outside 1 to 7 are ignored, so for example showErrorType(0) leaves the current
        // state as it is.
        if (errorType <= 7 && errorType >= 1)
            emptyLayout.setErrorType(errorType);
    }

	@Override
	public void onTabClick(View view, int tabItem) {
	}

	@Override
	protected void onViewClicked(View v){
		if (v.getId() == emptyLayout.getId()) {
			// Any tap on the empty layout reloads, whatever its current state, and the click is
			// then still passed to the parent.
			emptyLayout.setErrorType(2);
			loadData();
		}
		super.onViewClicked(v);
	}

    @Override
    protected int getLayoutId() {
        return R.layout.base_viewpage_header_fragment;
    }

	protected abstract void initHeader(LinearLayout headerLayout);

	protected abstract void initAdapter(ViewPageFragmentAdapter adapter);

	protected void beforeInitAdapter() {}

	protected abstract void onHeaderBound(Object data);

	@Override
	public void onFragmentChanged(Fragment fragment) {
		// The fragment argument is not used; the adapter's current fragment is read and cast, so
		// every tab fragment must implement ScrollableContainer or this throws ClassCastException.
		scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer)adapter.getCurrentFragment());
	}

	@Override
	public void onDestroy(){
		if (emptyLayout != null) {
			emptyLayout.release();
		}
		super.onDestroy();
	}
}
