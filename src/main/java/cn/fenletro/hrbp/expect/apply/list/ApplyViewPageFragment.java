/*
 * Hosts the two application lists as pages of a view pager driven by segment tabs in the title
 * bar. The create flag comes from the activity intent and is copied into each page's arguments,
 * where the list fragments read it back as ARG_CREATE. A segment click jumps the pager to that
 * page. Outside create mode, the title bar also gets a button that opens the new-application page.
 */
package cn.fenletro.hrbp.expect.apply.list;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.SpecialViewPagerAdapter;
import cn.fenletro.hrbp.expect.apply.ApplyNewFragment;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.HackyViewPager;
import cn.fenletro.hrbp.widget.SegmentView;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import org.kymjs.kjframe.ui.BindView;

public class ApplyViewPageFragment extends LsBaseFragment implements SegmentView.SegmentViewClickListener {

    /**
     * Key shared by the intent extra and the page arguments; AppliedListFragment and
     * ApplyingListFragment read it back.
     */
    public static final String ARG_CREATE = "create";

    protected boolean createMode;
    @BindView(id = R.id.hvp_fragment)
    private HackyViewPager mHvpFragment;
    String[] tabTitles = new String[]{
            "未结束",
            "已结束",
    };
    private SpecialViewPagerAdapter pagerAdapter;

    public static void start(Activity ctx) {
        LsSimpleBackActivity.start(ctx, null, SimpleBackPage.APPLY_LIST);
    }

    @Override
    protected void initData() {
        Intent intent = getActivityIntent();
        // Defaults to false when the extra is absent, which also makes initView() add the
        // new-application button.
        createMode = intent.getBooleanExtra(ARG_CREATE, false);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_apply_view_page;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBar().setSegments(tabTitles,null,this);
        SegmentView segmentView = getTitleBar().getSegmentView();
        pagerAdapter = new SpecialViewPagerAdapter(getChildFragmentManager(), mActivity, mHvpFragment, segmentView);
        // The tab order sets the pager positions that onSegmentClick uses: 0 is the APPLYING list
        // and 1 is the APPLIED list.
        addTabs(pagerAdapter);
        mHvpFragment.setCurrentItem(0);
        // The limit equals the tab count (2), so the pager keeps the other page alive instead of
        // recreating it on each switch.
        mHvpFragment.setOffscreenPageLimit(tabTitles.length);
        if (!createMode) {
            getTitleBar().setRightIcon(R.mipmap.icon_attendance_new);
            getTitleBar().setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApplyNewFragment.start(mActivity);
                }
            });
            Resources res = AppContext.getInstance().getResources();
            int i24 = res.getDimensionPixelOffset(R.dimen.space_24px);
            ImageView imageView = (ImageView) getTitleBar().getRightIcon();
            // The width is space_40px plus twice space_24px, and the padding takes space_24px on
            // each side. That leaves space_40px for the icon inside a larger tap area.
            imageView.getLayoutParams().width = res.getDimensionPixelOffset(R.dimen.space_40px) + i24 * 2;
            imageView.setPadding(i24, i24, i24, i24);
        }
    }

    private void addTabs(SpecialViewPagerAdapter adapter) {
        adapter.addTab(tabTitles[0], "APPLYING", ApplyingListFragment.class, buildTabArgs(0));
        adapter.addTab(tabTitles[1], "APPLIED", AppliedListFragment.class, buildTabArgs(1));
    }

    /**
     * Both positions get the same flag. Any other position would get an empty bundle, which reads
     * back as false.
     */
    private Bundle buildTabArgs(int position) {
        Bundle args = new Bundle();
        switch (position) {
            case 0:
                args.putBoolean(ARG_CREATE, createMode);
                break;
            case 1:
                args.putBoolean(ARG_CREATE, createMode);
                break;
        }
        return args;
    }

    @Override
    public void onSegmentClick(View view, int pos) {
        // Passing false switches pages without the scroll animation.
        mHvpFragment.setCurrentItem(pos, false);
    }
}
