/*
 * Hosts the three approval lists (pending, approved, copied to me) in a view pager that is
 * switched by a segment control in the title bar. readArguments takes the start page and the
 * create flag from the activity intent. initView builds the segment and the pager adapter, and
 * every page receives the same create flag in its arguments. The search button opens the search
 * page for the current page, for a result in create mode, and onActivityResult passes a 1014
 * result on to this activity's caller.
 */
package cn.fenletro.hrbp.expect.approval.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.SpecialViewPagerAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.HackyViewPager;
import cn.fenletro.hrbp.widget.SegmentView;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;

public class ApprovalViewPageFragment extends LsBaseFragment implements SegmentView.SegmentViewClickListener {

    /**
     * Intent extra keys. ApprovedBaseListFragment reads the same "create" key from its page
     * arguments.
     */
    public static final String KEY_POSITION = "position";
    public static final String KEY_CREATE = "create";

    @BindView(id = R.id.hvp_fragment)
    private HackyViewPager mHvpFragment;
    @BindView(id = R.id.tv_search, click = true)
    private TextView mTvSearch;

    private SpecialViewPagerAdapter pagerAdapter;

    private int initialPosition;
    private boolean createMode;

    /**
     * The order fixes the page indexes 0, 1 and 2 that bindPages, createPageArguments and onClick
     * rely on.
     */
    String[] titles = new String[]{"待审批", "已审批", "抄送我"};

    public static void start(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.APPROVAL_LIST);
    }

    @Override
    protected void readArguments() {
        // Missing extras give page 0 with create mode off.
        initialPosition = getActivityIntent().getIntExtra(KEY_POSITION, 0);
        createMode = getActivityIntent().getBooleanExtra(KEY_CREATE, false);
        super.readArguments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_approval_view_page;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        RelativeLayout.LayoutParams segmentParams =
                new RelativeLayout.LayoutParams(DensityUtils.a(mActivity, 208.80f), DensityUtils.a(mActivity, 25.92f));
        segmentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Segment taps come back through onSegmentClick below.
        getSimpleBackActivity().showSegment(titles, segmentParams, this);


        SegmentView segmentView = getSimpleBackActivity().getSegmentView();
        pagerAdapter = new SpecialViewPagerAdapter(getChildFragmentManager(), mActivity, mHvpFragment, segmentView);
        bindPages(pagerAdapter);

        // Called after bindPages, so the pages exist when the start page is selected.
        mHvpFragment.setCurrentItem(initialPosition);
        // With three pages, a limit of 3 keeps every page alive while switching, so each list
        // keeps its loaded rows.
        mHvpFragment.setOffscreenPageLimit(titles.length);
    }

    private void bindPages(SpecialViewPagerAdapter pagerAdapter) {
        pagerAdapter.addTab(titles[0], "APPROVING", ApprovingListFragment.class, createPageArguments(0));
        pagerAdapter.addTab(titles[1], "APPROVED", ApprovedListFragment.class, createPageArguments(1));
        pagerAdapter.addTab(titles[2], "CC", ApprovalCcListFragment.class, createPageArguments(2));
    }

    /**
     * Every listed position gets the same create flag; a position outside 0 to 2 gets an empty
     * Bundle.
     */
    private Bundle createPageArguments(int position) {
        Bundle bundle = new Bundle();
        switch (position) {
            case 0:
                bundle.putBoolean(KEY_CREATE, createMode);
                break;
            case 1:
                bundle.putBoolean(KEY_CREATE, createMode);
                break;
            case 2:
                bundle.putBoolean(KEY_CREATE, createMode);
                break;
        }
        return bundle;
    }

    @Override
    public void onSegmentClick(View v, int position) {
        // Passing false switches pages without the slide animation.
        mHvpFragment.setCurrentItem(position, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mTvSearch.getId()) {
            switch (mHvpFragment.getCurrentItem()) {
                // 0: 待审批 1: 已审批 2:抄送我的
                case 0:
                    if (createMode) {
                        // In create mode the search is opened for a result, so a pick made there
                        // comes back through onActivityResult.
                        ApprovingSearchFragment.launchForResult(this);
                    } else {
                        ApprovingSearchFragment.launch(mActivity);
                    }
                    break;
                case 1:
                    if (createMode) {
                        ApprovedSearchFragment.launchForResult(this);
                    } else {
                        ApprovedSearchFragment.launch(mActivity);
                    }
                    break;
                case 2:
                    if (createMode) {
                        ApprovalCcSearchFragment.startForResult(this);
                    } else {
                        ApprovalCcSearchFragment.start(mActivity);
                    }
                    break;
            }
        }
        super.onClick(v);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 1014 marks a pick. It is handed on to this activity's caller with the same intent and
        // this screen closes, so the pick travels up two levels. Other results, and a 1014 without
        // data, go only to the superclass.
        if (resultCode == 1014 && null != intent) {
            mActivity.setResult(1014, intent);
            mActivity.finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
