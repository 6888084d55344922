/*
 * Shows the field-work screen as two locked pages, check-in and attendance statistics, which the
 * user switches only through two custom tab buttons. The static start method puts the starting
 * page and the leader flag into a map for the generic back activity. initData reads them back from
 * the activity intent under the same keys. isLeader decides both the argument for the statistics
 * page and the title bar. switchTab keeps the title, the right-hand button and the tab highlight
 * in step with the visible page, and runs on launch, on tab clicks and before page changes.
 */
package cn.fenletro.hrbp.feature.fieldwork;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.ViewPageFragmentAdapter;
import cn.fenletro.hrbp.feature.fieldwork.card.FieldWorkCardFragment;
import cn.fenletro.hrbp.ui.base.LsBaseViewPageFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 外勤管理
 */
public class FieldWorkViewPageFragment extends LsBaseViewPageFragment {

    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_IS_LEADER = "is_leader";

    /**
     * position is the page index to open, 0 for check-in and 1 for statistics; isLeader selects
     * team statistics instead of personal ones.
     */
    public static void start(Activity activity, int position, boolean isLeader) {
        Map<String, Object> map = new HashMap<>();
        map.put(EXTRA_POSITION, position);
        map.put(EXTRA_IS_LEADER, isLeader);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.FIELDWORK_VIEW_PAGE);
    }

    @BindView(id = R.id.ll_card, click = true)
    private ViewGroup mLlCard;
    @BindView(id = R.id.ll_statistics, click = true)
    private ViewGroup mLlStatistics;
    @BindView(id = R.id.iv_card)
    private ImageView mIvCard;
    @BindView(id = R.id.iv_statistics)
    private ImageView mIvStatistics;
    @BindView(id = R.id.tv_card)
    private TextView mTvCard;
    @BindView(id = R.id.tv_statistics)
    private TextView mTvStatistics;

    private boolean isLeader;
    private int currentPosition;

    @Override
    protected void initData() {
        // When an extra is missing, the screen opens on the check-in page as a non-leader.
        currentPosition = getActivityIntent().getIntExtra(EXTRA_POSITION, 0);
        isLeader = getActivityIntent().getBooleanExtra(EXTRA_IS_LEADER, false);
        super.initData();
    }

    @Override
    protected void initView(View root) {
        super.initView(root);

        viewPager.setCurrentItem(currentPosition);
        viewPager.setLocked(true);

        // switchTab is called here directly so that the title and tab highlight match the starting
        // page on launch.
        switchTab(currentPosition);
    }

    @Override
    protected void initAdapter(ViewPageFragmentAdapter adapter) {
        // Titles are empty because the bound TextViews in the layout carry the visible tab labels.
        String[] titles = new String[]{
                "",
                "",
        };
        adapter.addPage(titles[0], "card", FieldWorkCardFragment.class, buildArgs(0));
        adapter.addPage(titles[1], "check", FieldWorkStatisticalFragment.class, buildArgs(1));
    }

    private Bundle buildArgs(int index) {
        Bundle args = new Bundle();

        // Only the statistics page takes an argument: a leader gets type 0 (team statistics) and
        // anyone else gets type 1 (own statistics). Page 0 gets an empty Bundle.
        if (index == 1) {
            // 领导: 团队统计 | 其他: 我的统计
            int type = isLeader ? 0 : 1;
            args.putInt("type", type);
        }
        return args;
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        // A click updates both the pager and switchTab, so the title and highlight change along
        // with the page.
        if (view.getId() == mLlCard.getId()) {
            viewPager.setCurrentItem(0);
            switchTab(0);

        } else if (view.getId() == mLlStatistics.getId()) {
            viewPager.setCurrentItem(1);
            switchTab(1);

        }
    }

    @Override
    public void onPageChangeBefore(int position) {
        super.onPageChangeBefore(position);
        switchTab(position);
    }

    /**
     * 切换 Tab, 当前只有两个页面, 合在一起处理
     */
    private void switchTab(int position) {
        switch (position) {
            case 0:
                getTitleBuilder().setTitle("签到");
                // Clearing the right text and listener removes the leader-only 我的 button that page
                // 1 may have set.
                getTitleBuilder().setRightText("").setRightClickListener(null);
                mIvCard.setSelected(true);
                mTvCard.setSelected(true);
                mIvStatistics.setSelected(false);
                mTvStatistics.setSelected(false);
                break;
            case 1:
                getTitleBuilder().setTitle(isLeader ? "团队外勤统计" : "我的外勤统计");
                // 主管角色提供我的统计入口
                if (isLeader) {
                    // The button opens personal statistics as a separate page, while this pager's
                    // statistics page keeps showing team data.
                    getTitleBuilder().setRightText("我的").setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FieldWorkStatisticalFragment.open(activity, FieldWorkStatisticalFragment.TYPE_PERSONAL);
                        }
                    });
                }
                // The selected states of the icons and labels drive the highlighted look of the
                // active tab. Positions other than 0 and 1 change nothing.
                mIvCard.setSelected(false);
                mTvCard.setSelected(false);
                mIvStatistics.setSelected(true);
                mTvStatistics.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fieldwork_viewpage;
    }
}
