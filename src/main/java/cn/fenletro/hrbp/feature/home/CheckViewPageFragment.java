package cn.fenletro.hrbp.feature.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.ViewPageFragmentAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseViewPageFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import org.kymjs.kjframe.ui.BindView;

/**
 * 首页-待审批
 */
public class CheckViewPageFragment extends LsBaseViewPageFragment {

    /**
     * Bundle key under which each page receives CHECKING_TYPE or CHECKED_TYPE.
     */
    public static final String TYPE_KEY = "type";

    //待审批类型
    public static final int CHECKING_TYPE = 0x1001;
    //已审批类型
    public static final int CHECKED_TYPE = 0x1002;

    /**
     * Index 0 is the pending page and index 1 the approved page. initAdapter and the search switch
     * both rely on this order.
     */
    private static String[] titles = {"待我审批的", "我已审批的"};

    @BindView(id = R.id.ll_tab)
    private ViewGroup mLlTab;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_send_viewpage;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        getTitleBar().setRightIcon(R.mipmap.icon_search);
        getTitleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions match the order of pages in initAdapter. Any other position opens
                // nothing.
                switch (viewPager.getCurrentPosition()) {
                    case 0:
                        LsSimpleBackActivity.start(activity, null, SimpleBackPage.CHECKING_SEARCH_LIST);
                        break;
                    case 1:
                        LsSimpleBackActivity.start(activity, null, SimpleBackPage.CHECKED_SEARCH_LIST);
                        break;
                }
            }
        });
    }

    @Override
    protected void initAdapter(ViewPageFragmentAdapter adapter) {
        // Page type values: 0x1001 is 4097 and 0x1002 is 4098.
        adapter.addPage(titles[0], "checking", CheckingListFragment.class, buildArgs(CHECKING_TYPE));
        adapter.addPage(titles[1], "checked", CheckedListFragment.class, buildArgs(CHECKED_TYPE));
    }

    private Bundle buildArgs(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_KEY, type);
        return bundle;
    }

    /**
     * The current page is cast to HomeBaseListFragment, so every page added in initAdapter must
     * extend it.
     */
    @Override
    public void onRefreshClick(View v) {
        if (adapter.getCurrentFragment() != null) {
            ((HomeBaseListFragment) adapter.getCurrentFragment()).closeMenu();
        }
    }
}
