/*
 * Hosts two list tabs, unfinished and finished, in a view pager driven by segments in the title
 * bar. The mode is read from the activity intent and handed to each tab fragment in its arguments,
 * so both tabs behave alike. The right title icon opens the new-application screen, and its size
 * and padding are set in code.
 */
package cn.fenletro.hrbp.feature.apply.list;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.SpecialViewPagerAdapter;
import cn.fenletro.hrbp.feature.apply.ApplyNewFragment;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.HackyViewPager;
import cn.fenletro.hrbp.widget.SegmentView;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import org.kymjs.kjframe.ui.BindView;

public class ApplyViewPageFragment extends LsBaseFragment
        implements SegmentView.SegmentViewClickListener {

    /**
     * These extra keys are shared by this container, the tab fragments and the search screen, for
     * the mode and for the list of already-picked items.
     */
    public static final String EXTRA_SELECTED_TYPE = "selected_type";
    public static final String EXTRA_SELECTED_LIST = "selected_list";

    public static final int MODE_VIEW = 0; //查看详情
    public static final int MODE_SELECT_SINGLE = 1; //单选
    public static final int MODE_SELECT_MULTI = 2; //多选

    @BindView(id = R.id.hvp_fragment)
    private HackyViewPager mHvpFragment;

    private int selectedType;
    private SpecialViewPagerAdapter pagerAdapter;
    String[] tabTitles = {"未结束", "已结束"};

    public static void start(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.APPLY_LIST);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_apply_view_page;
    }

    @Override
    protected void readArguments() {
        // MODE_VIEW is used when the intent has no mode extra.
        selectedType = getActivityIntent().getIntExtra(EXTRA_SELECTED_TYPE, MODE_VIEW);
        super.readArguments();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        getTitleBuilder().setSegments(tabTitles, null, this);
        SegmentView segmentView = getTitleBuilder().getSegmentView();
        pagerAdapter = new SpecialViewPagerAdapter(getChildFragmentManager(), activity, mHvpFragment, segmentView);

        addTabs(pagerAdapter);

        mHvpFragment.setCurrentItem(0);
        // The limit equals the tab count, two, so both tab fragments stay alive while the user
        // switches segments.
        mHvpFragment.setOffscreenPageLimit(tabTitles.length);
        getTitleBuilder().setRightIcon(R.mipmap.icon_attendance_new);
        getTitleBuilder().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplyNewFragment.start(activity);
            }
        });
        Resources resources = AppContext.getInstance().getResources();
        int padding = resources.getDimensionPixelOffset(R.dimen.space_24px);
        ImageView rightIcon = (ImageView) getTitleBuilder().getRightIcon();
        // The width is space_24px × 2 + space_40px, so with space_24px padding on every side the
        // icon's drawable area is space_40px wide.
        rightIcon.getLayoutParams().width = padding * 2 + resources.getDimensionPixelOffset(R.dimen.space_40px);
        rightIcon.setPadding(padding, padding, padding, padding);
    }

    private void addTabs(SpecialViewPagerAdapter pagerAdapter) {
        pagerAdapter.addPage(tabTitles[0], "APPLYING", ApplyingListFragment.class, buildArgs(0));
        pagerAdapter.addPage(tabTitles[1], "APPLIED", AppliedListFragment.class, buildArgs(1));
    }

    /**
     * Both tabs get the same bundle contents, and the mode is the only value in it.
     */
    private Bundle buildArgs(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SELECTED_TYPE, selectedType);
        return bundle;
    }

    @Override
    public void onSegmentClick(View view, int index) {
        // Passing false jumps to the page without the smooth-scroll animation.
        mHvpFragment.setCurrentItem(index, false);
    }
}
