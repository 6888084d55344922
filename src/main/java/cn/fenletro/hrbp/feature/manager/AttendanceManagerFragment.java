/*
 * Hosts two attendance web pages, the user's own and the team's, in a pager switched by a segment
 * control in the title bar. initWidget puts the tabTitles segments into the title bar, hands the
 * pager and segment view to the adapter, and adds one page per title with its URL in the
 * arguments. Child pages report their titles back through onTabSelected, and back presses are
 * passed to whichever child is showing.
 */
package cn.fenletro.hrbp.feature.manager;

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

    @BindView(id = R.id.hvp_fragment)
    private HackyViewPager mHvpFragment;

    private SpecialViewPagerAdapter pagerAdapter;

    /**
     * Segment labels; the same strings are the page titles in setupTabs and the values
     * onTabSelected compares against to decide whether the segment control stays visible.
     */
    String[] tabTitles;

    public AttendanceManagerFragment() {
        tabTitles = new String[]{"我的考勤", "团队考勤"};
    }

    public static void open(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.ATTENDANCE_MANAGER);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attendance_manager;
    }

    @Override
    protected void initWidget(View view) {
        super.initWidget(view);
        getTitleBar().setSegments(tabTitles, null, this);
        SegmentView segmentView = getTitleBar().getSegmentView();
        pagerAdapter = new SpecialViewPagerAdapter(getChildFragmentManager(), mActivity, mHvpFragment,
                segmentView);
        setupTabs(pagerAdapter);
        mHvpFragment.setCurrentItem(0);
        // A limit equal to the page count keeps both child pages retained by the pager while
        // switching.
        mHvpFragment.setOffscreenPageLimit(tabTitles.length);
        mHvpFragment.setLocked(true);
    }

    private void setupTabs(SpecialViewPagerAdapter adapter) {
        // Tab order must match the tabTitles indices, because onSegmentClick passes the
        // segment index straight to the pager.
        adapter.addPage(tabTitles[0], "MY", AttendanceMyFragment.class, buildTabArgs(0));
        adapter.addPage(tabTitles[1], "TEAM", AttendanceTeamFragment.class, buildTabArgs(1));
    }

    /**
     * Maps a tab index to the arguments its fragment reads in initData: 0 and 1 each get a "url"
     * entry, and any other index returns an empty bundle.
     */
    private Bundle buildTabArgs(int type) {
        Bundle bundle = new Bundle();
        switch (type) {
            case 0: // 我的考勤
                bundle.putString("url", "https://hybrid.portal.example/#/attendance_mine");
                break;
            case 1: // 团队考勤
                bundle.putString("url", "https://hybrid.portal.example/#/attendance_team");
                break;
            default:
                break;
        }
        return bundle;
    }

    @Override
    public void onSegmentClick(View v, int index) {
        // The segment index is used directly as the page index; false switches without the scroll
        // animation.
        mHvpFragment.setCurrentItem(index, false);
    }

    @Override
    public boolean handleBackPressed() {
        return ((LsBaseWebFragment) pagerAdapter.getCurrentFragment()).handleBackPressed();
    }

    /**
     * Called from either child's setTitle with the title its page reports. A tag equal to one of
     * the two tab titles shows the segment control and hides the title text; any other tag hides
     * the segments and shows the tag as the title instead.
     */
    public void onTabSelected(String tag) {
        switch (tag) {
            case "我的考勤":
            case "团队考勤":
                getTitleBar().getSegmentView().setVisibility(View.VISIBLE);
                getTitleBar().getTitleText().setVisibility(View.GONE);
                break;
            default:
                getTitleBar().getSegmentView().setVisibility(View.GONE);
                getTitleBar().setTitle(tag);
                break;
        }
    }
}
