/*
 * Base for pages with a pull-to-refresh frame around a ScrollableLayout that has a header and a
 * sticky header, plus an EmptyLayout for states. View setup binds these views and hands the two
 * headers to the subclass. It then configures the frame so that a pull is allowed only when the
 * ScrollableLayout permits it, and so that a refresh calls requestData. showContent,
 * showErrorState and finishRefresh let the subclass set the state and close the refresh header.
 */
package cn.fenletro.hrbp.ui.base;

import android.view.View;
import android.widget.LinearLayout;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;
import cn.fenletro.hrbp.ui.scrollablelayout.ScrollableLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 使用PtrFrameLayout下拉刷新和ScrollableLayout的基类
 *
 */
public abstract class LsBaseScrollavleContentViewFragment extends LsBaseFragment {
    protected PtrClassicFrameLayout ptrFrame;
    protected ScrollableLayout scrollableLayout;
    protected LinearLayout contentLayout;
    private LinearLayout headerLayout;
    private LinearLayout stickyHeaderLayout;
    protected EmptyLayout emptyLayout;

    @Override
    protected void a(View view) {
        ptrFrame = (PtrClassicFrameLayout) e(R.id.pcfl_header_frame);
        scrollableLayout = (ScrollableLayout) e(R.id.scrollable_layout);
        headerLayout = (LinearLayout) e(R.id.ll_header);
        stickyHeaderLayout = (LinearLayout) e(R.id.ll_stick_header);

        emptyLayout = (EmptyLayout) e(R.id.error_layout);
        // Taps on the empty layout reach onClick and, once past the fast-click check,
        // onViewClicked below.
        emptyLayout.setOnClickListener(this);
        emptyLayout.setErrorType(2);

        // Both header hooks run before initPtr and super.a(view), so the headers are filled before
        // refresh is configured.
        onHeaderCreated(headerLayout);
        onStickyHeaderCreated(stickyHeaderLayout);

        initPtr();
        super.a(view);
    }

    protected abstract void onHeaderCreated(LinearLayout headerLayout);

    protected abstract void onStickyHeaderCreated(LinearLayout stickyHeaderLayout);

    protected void showContent() {
        emptyLayout.setErrorType(4);
    }

    protected void showErrorState(int stateType) {
        // Values outside 1 to 7 are ignored. Example: 0 or 8 leaves the current state unchanged.
        if (stateType <= 7 && stateType >= 1) {
            emptyLayout.setErrorType(stateType);
        }
    }

    private void initPtr() {
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull can start a refresh only while canPullToRefresh returns true.
                return scrollableLayout.canPullToRefresh();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The frame keeps its header shown while refreshing, and finishRefresh ends the
                // refresh.
                requestData();
            }
        });
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        // Both durations are in milliseconds.
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
    }

    protected abstract void requestData();

    protected void finishRefresh() {
        ptrFrame.refreshComplete();
    }

    protected abstract void onDataReceived(Object obj);

    @Override
    protected void onViewClicked(View v) {
        // Unlike the list bases, any tap on the empty layout retries, whatever its current state.
        if (v.getId() == emptyLayout.getId()) {
            emptyLayout
                    .setErrorType(2);
            requestData();
        }
        super.onViewClicked(v);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_scrollrecycler_heard_fragment;
    }

    @Override
    public void onDestroy() {
        if(emptyLayout != null) {
            emptyLayout.release();
        }
        super.onDestroy();
    }
}
