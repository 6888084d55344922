/*
 * Hosts the clock-in card page and the attendance management page in a locked ViewPager with two
 * custom tabs. launch passes the start page through LsSimpleBackActivity, and initData reads it
 * back before the base setup. initView then opens that page. Tab clicks and page changes both go
 * through updateTabs, which sets the title bar text and the tab selection so they match the shown
 * page.
 */
package cn.fenletro.hrbp.feature.card;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.HelperActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.ViewPageFragmentAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseViewPageFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class AttendanceCardViewPage extends LsBaseViewPageFragment {
    /**
     * Shared by launch, which writes the start page, and initData, which reads it.
     */
    public static final String POSITION_KEY = "position";

    @BindView(id = R.id.v_shadow)
    private View mViewShadow;

    @BindView(click = true, id = R.id.ll_card)
    private ViewGroup mLlAttendanceCard;

    @BindView(click = true, id = R.id.ll_statistics)
    private ViewGroup mLlAttendanceMy;

    @BindView(id = R.id.tv_card)
    private TextView mTvAttendanceCard;

    @BindView(id = R.id.iv_card)
    private ImageView mIvAttendanceCard;

    @BindView(id = R.id.tv_statistics)
    private TextView mTvAttendanceMy;

    @BindView(id = R.id.iv_statistics)
    private ImageView mIvAttendanceMy;

    private int position;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fieldwork_viewpage;
    }

    public static void launch(Activity activity, int position) {
        Map<String, Object> params = new HashMap<>();
        params.put(POSITION_KEY, position);
        LsSimpleBackActivity.start(activity, params, SimpleBackPage.ATTENDANCE_CARD);
    }

    @Override
    protected void initData() {
        // Falls back to 0, the card page, when the intent has no position; it is stored before
        // super.initData runs.
        position = getActivityIntent().getIntExtra(POSITION_KEY, 0);
        super.initData();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mIvAttendanceCard.setBackgroundResource(R.drawable.bg_attendance_card_selector);
        mTvAttendanceCard.setText("考勤打卡");
        mIvAttendanceMy.setBackgroundResource(R.drawable.bg_attendance_my_selector);
        mTvAttendanceMy.setText("考勤管理");
        mViewShadow.setVisibility(View.VISIBLE);

        // The pager is set to the requested page and then locked; the tab clicks in onViewClicked
        // switch pages explicitly.
        viewPager.setCurrentItem(position);
        viewPager.setLocked(true);

        updateTabs(position);
    }

    @Override
    protected void initAdapter(ViewPageFragmentAdapter pageFragmentAdapter) {
        // Titles stay empty, since the custom tabs carry the labels; page order (card at 0,
        // management at 1) must match the cases in updateTabs.
        String[] titles = new String[]{"", ""};
        pageFragmentAdapter.addPage(titles[0], "card", AttendanceCardFragment.class, null);
        pageFragmentAdapter.addPage(titles[1], "my", AttendanceMyFragment.class, null);
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        int id = view.getId();
        if (id == mLlAttendanceCard.getId()) {
            viewPager.setCurrentItem(0);
            updateTabs(0);
        } else if (id == mLlAttendanceMy.getId()) {
            viewPager.setCurrentItem(1);
            updateTabs(1);
        }
    }

    @Override
    public void onPageChangeBefore(int position) {
        super.onPageChangeBefore(position);
        updateTabs(position);
    }

    private void updateTabs(int position) {
        // Only positions 0 and 1 are handled, and any other value leaves the title and tabs
        // unchanged; case 1 also asks HelperActivity for the "my_attendance" guide each time the
        // management page is chosen.
        switch (position) {
            case 0:
                getTitleBuilder().setTitle("考勤打卡");
                mIvAttendanceCard.setSelected(true);
                mTvAttendanceCard.setSelected(true);
                mIvAttendanceMy.setSelected(false);
                mTvAttendanceMy.setSelected(false);
                break;
            case 1:
                getTitleBuilder().setTitle("考勤管理");
                mIvAttendanceCard.setSelected(false);
                mTvAttendanceCard.setSelected(false);
                mIvAttendanceMy.setSelected(true);
                mTvAttendanceMy.setSelected(true);
                HelperActivity.checkAndShowGuide(activity, "my_attendance");
                break;
        }
    }
}
