/*
 * Hosts the three approval lists as pages of a view pager, switched by a segment control in the
 * title bar. The launch intent supplies the starting page and a selection type. initData reads
 * both, and initView then builds the segments, adds the pages in title order and jumps to the
 * starting page. Segment taps switch pages directly, and the pager adapter is also given the
 * segment view.
 */
package cn.fenletro.hrbp.feature.approval.list;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.SpecialViewPagerAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.HackyViewPager;
import cn.fenletro.hrbp.widget.SegmentView;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 描述：审批滑动列表主页
 */
public class ApprovalViewPageFragment extends LsBaseFragment
        implements SegmentView.SegmentViewClickListener {

    /**
     * KEY_SELECTED_TYPE and KEY_SELECTED_LIST match the "selected_type" and "selected_list"
     * strings that the list fragments read.
     */
    public static final String KEY_POSITION = "position";
    public static final String KEY_SELECTED_TYPE = "selected_type";
    public static final String KEY_SELECTED_LIST = "selected_list";

    /**
     * 已批准的
     */
    public static final int TYPE_APPROVED = 1;
    /**
     * 待我批准的
     */
    public static final int TYPE_APPROVING = 0;
    /**
     * 抄送我的
     */
    public static final int TYPE_CC = 2;

    @BindView(id = R.id.hvp_fragment)
    private HackyViewPager mHvpFragment;

    private SpecialViewPagerAdapter pagerAdapter;

    /**
     * Indexed by the TYPE_ constants, so titles[TYPE_CC] is the third label; the array order must
     * stay in step with those values.
     */
    String[] titles;

    private int initialPosition;
    private int selectedType;


    /**
     * 启动
     */
    public static void start(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.APPROVAL_LIST);
    }

    public ApprovalViewPageFragment() {
        titles = new String[]{"待审批", "已审批", "抄送我"};
    }

    @Override
    protected void initData() {
        // Missing extras default to the first page and type 0.
        initialPosition = getActivityIntent().getIntExtra(KEY_POSITION, 0);
        selectedType = getActivityIntent().getIntExtra(KEY_SELECTED_TYPE, 0);

        // Both fields are read before super.initData, so they are already set when the base class
        // continues.
        super.initData();
    }

    @Override
    protected void initView(View root) {
        super.initView(root);

        // 初始化标题栏
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                DensityUtils.a(activity, 208.8F),
                DensityUtils.a(activity, 25.92F));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        getTitleBuilder().setSegments(titles, lp, this);

        // 初始化ViewPager
        SegmentView segmentView = getTitleBuilder().getSegmentView();
        pagerAdapter = new SpecialViewPagerAdapter(getChildFragmentManager(), activity, mHvpFragment, segmentView);
        setupPages(pagerAdapter);
        // initialPosition is used as given and indexes the three pages added in setupPages.
        mHvpFragment.setCurrentItem(initialPosition);
        // A limit equal to the page count keeps all three list fragments attached while switching
        // tabs.
        mHvpFragment.setOffscreenPageLimit(titles.length);
    }

    private void setupPages(SpecialViewPagerAdapter adapter) {
        // Adding pages in TYPE_ order makes each pager index equal to its list type.
        adapter.addPage(titles[TYPE_APPROVING], "APPROVING", ApprovingListFragment.class,
                buildArguments(TYPE_APPROVING));
        adapter.addPage(titles[TYPE_APPROVED], "APPROVED", ApprovedListFragment.class,
                buildArguments(TYPE_APPROVED));
        adapter.addPage(titles[TYPE_CC], "CC", ApprovalCcListFragment.class,
                buildArguments(TYPE_CC));
    }

    /**
     * Every page receives, in its bundle, the same selectedType read from the launch intent.
     */
    private Bundle buildArguments(int section) {
        Bundle args = new Bundle();
        args.putInt(KEY_SELECTED_TYPE, selectedType);
        return args;
    }

    @Override
    public void onSegmentClick(View view, int index) {
        // Passing false switches pages without the scroll animation.
        mHvpFragment.setCurrentItem(index, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_approval_view_page;
    }

}
