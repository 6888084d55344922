/*
 * Shows two attendance web pages as tabs of a pager, and a segment control in the title bar
 * switches between them. initView gives the segment control the tab titles and sets this fragment
 * as its click listener. It then adds one tab per title through the adapter, and each tab's bundle
 * carries its page URL. Child pages report title changes through onTabSelected, and back presses
 * go to whichever child page is current.
 */
package cn.fenletro.hrbp.expect.manager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.SpecialViewPagerAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsBaseWebFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.HackyViewPager;
import cn.fenletro.hrbp.widget.SegmentView;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import org.kymjs.kjframe.ui.BindView;

public class AttendanceManagerFragment extends LsBaseFragment implements SegmentView.SegmentViewClickListener {
    /**
     * Order matters: addTabs and buildTabArgs use these titles by index, and onTabSelected matches
     * their exact text.
     */
    String[] tabTitles = {"我的考勤", "团队考勤"};

    @BindView(id = R.id.hvp_fragment)
    private HackyViewPager mHvpFragment;

    private SpecialViewPagerAdapter pagerAdapter;

    public static void launch(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.ATTENDANCE_MANAGER);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attendance_manager;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBar().setSegments(tabTitles, null, this);
        //添加Tabs
        SegmentView segmentView = getTitleBar().getSegmentView();
        pagerAdapter = new SpecialViewPagerAdapter(getChildFragmentManager(), mActivity, mHvpFragment, segmentView);
        addTabs(pagerAdapter);
        mHvpFragment.setCurrentItem(0);
        // The limit equals the tab count, 2, so both web pages stay alive while the other tab is
        // shown.
        mHvpFragment.setOffscreenPageLimit(tabTitles.length);
        //点击不允许直接切换
        mHvpFragment.setLocked(true);
    }

    /**
     * 添加Tab
     */
    private void addTabs(SpecialViewPagerAdapter adapter) {
        adapter.addTab(tabTitles[0], "MY", AttendanceMyFragment.class, buildTabArgs(0));
        adapter.addTab(tabTitles[1], "TEAM", AttendanceTeamFragment.class, buildTabArgs(1));
    }

    /**
     * Index 0 gives the personal page URL and 1 the team page URL; any other index returns an
     * empty bundle.
     */
    private Bundle buildTabArgs(int index) {
        Bundle bundle = new Bundle();
        switch (index) {
            case 0:
                bundle.putString("url", "https://hybrid.example/#/attendance_mine");
                break;
            case 1:
                bundle.putString("url", "https://hybrid.example/#/attendance_team");
                break;
            default:
                break;
        }
        return bundle;
    }

    @Override
    public void onSegmentClick(View v, int position) {
        // Passing false skips the scroll animation, so the pager jumps straight to the clicked
        // segment.
        mHvpFragment.setCurrentItem(position, false);
    }

    @Override
    public boolean onBackPressed() {
        // The cast relies on both pages added in addTabs being web fragments; the child page
        // decides whether it consumed the back press.
        LsBaseWebFragment fragment = (LsBaseWebFragment) pagerAdapter.getCurrentFragment();
        return fragment.onBackPressed();
    }

    /**
     * A title equal to either tab title brings the segment control back. Any other title hides the
     * segments and shows that title instead.
     */
    public void onTabSelected(String title) {
        switch (title) {
            case "我的考勤":
            case "团队考勤":
                getTitleBar().getSegmentView().setVisibility(View.VISIBLE);
                getTitleBar().getTitleText().setVisibility(View.GONE);
                break;
            default:
                getTitleBar().getSegmentView().setVisibility(View.GONE);
                getTitleBar().setTitle(title);
                break;
        }
    }

}
