/*
 * Hosts the field-work statistics screen: a tab strip over a locked pager with three tabs, each a
 * FieldWorkStatisticalBarFragment. open starts it through LsSimpleBackActivity with the panel type
 * in a map. readArguments takes the type from the fragment arguments when present and otherwise
 * from the activity intent, defaulting to organization. Each tab's fragment receives that type
 * together with a range code.
 */
package cn.fenletro.hrbp.feature.fieldwork;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.widget.PagerSlidingTabStrip;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.HackyViewPager;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 数据统计
 */
public class FieldWorkStatisticalFragment extends LsBaseFragment {

    /**
     * Panel types. The bar fragment only compares against TYPE_PERSONAL, so any other value gets
     * organization endpoints and routes.
     */
    public static final int TYPE_ORGANIZE = 0;
    public static final int TYPE_PERSONAL = 1;
    public static final String KEY_TYPE = "type";

    @BindView(id = R.id.tab_strip)
    private PagerSlidingTabStrip mTabStrip;
    @BindView(id = R.id.vp_fragment)
    private HackyViewPager mHvpFragment;

    private int type;

    public static void open(Activity activity, int type) {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, type);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.FIELDWORK_STATISTICAL);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fieldwork_statistical;
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        Bundle args = getArguments();
        if (args == null) {
            type = getActivityIntent().getIntExtra(KEY_TYPE, TYPE_ORGANIZE);
        } else {
            type = args.getInt(KEY_TYPE, TYPE_ORGANIZE);
        }
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        mHvpFragment.setLocked(true);
        mHvpFragment.setAdapter(new TimePagerAdapter(getChildFragmentManager()));
        mTabStrip.setViewPager(mHvpFragment);
    }

    public class TimePagerAdapter extends FragmentPagerAdapter {
        /**
         * The tab order of day, week, month must match the positions createArguments maps to
         * ranges.
         */
        private String[] titles = new String[]{"日", "周", "月"};

        public TimePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each tab is built by Fragment.instantiate from the class name and a fresh argument
            // bundle.
            return Fragment.instantiate(activity, FieldWorkStatisticalBarFragment.class.getName(), createArguments(position));
        }

        /**
         * 创建柱状图页面的参数
         *
         * @param position
         * @return bundle
         */
        private Bundle createArguments(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_TYPE, type);
            // Positions 0, 1 and 2 map to RANGE_DAY, RANGE_WEEK and RANGE_MONTH. Any other
            // position leaves the range unset, and the bar fragment's getInt then reads 0, the day
            // range.
            switch (position) {
                case 0:
                    bundle.putInt(FieldWorkStatisticalBarFragment.KEY_RANGE, FieldWorkStatisticalBarFragment.RANGE_DAY);
                    break;
                case 1:
                    bundle.putInt(FieldWorkStatisticalBarFragment.KEY_RANGE, FieldWorkStatisticalBarFragment.RANGE_WEEK);
                    break;
                case 2:
                    bundle.putInt(FieldWorkStatisticalBarFragment.KEY_RANGE, FieldWorkStatisticalBarFragment.RANGE_MONTH);
                    break;
            }
            return bundle;
        }
    }
}
