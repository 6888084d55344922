package cn.fenletro.hrbp.feature.home.choose;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.ViewPageFragmentAdapter;
import cn.fenletro.hrbp.feature.home.HomeBaseListFragment;
import cn.fenletro.hrbp.ui.base.LsBaseViewPageFragment;

import org.kymjs.kjframe.ui.BindView;

/**
 * 我的审批的
 */
public class CheckChooseViewPageFragment extends LsBaseViewPageFragment {
    /**
     * Argument key under which createArguments stores the tab id. SendChooseViewPageFragment uses
     * the same key string.
     */
    public static final String KEY_TYPE = "type";
    /**
     * The two tab ids equal the ones in SendChooseViewPageFragment (4097 and 4098), so a tab id
     * alone does not tell which pager created it.
     */
    public static final int CHECKING_TAB_ID = 4097;//待我审批的
    public static final int CHECKED_TAB_ID = 4098;//我已审批的
    @BindView(id = R.id.ll_tab)
    private ViewGroup mLlTab;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_send_viewpage;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    /**
     * The order of addPage calls sets the tab order. Each title is taken from titil by the same
     * index as its page, so reordering must keep them paired.
     */
    @Override
    protected void initAdapter(ViewPageFragmentAdapter builder) {

        String[] titil = new String[]{"待我审批的", "我已审批的"};
        builder.addPage(titil[0], "checking", CheckingChooseListFragment.class, createArguments(CHECKING_TAB_ID));//待我审批的
        builder.addPage(titil[1], "checked", CheckedChooseListFragment.class, createArguments(CHECKED_TAB_ID));//我已审批的
    }

    /**
     * Creates a new Bundle for each page so that the two tabs never share an argument object.
     */
    private Bundle createArguments(int tabId) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, tabId);
        return args;
    }

    /**
     * The cast holds only while every tab added in initAdapter extends HomeBaseListFragment. A tab of
     * another type would throw here.
     */
    @Override
    public void refreshCurrentList(View v) {
        //点击顶部条，收起当前列表的菜单
        if (adapter.getCurrentFragment() != null) {
            ((HomeBaseListFragment) adapter.getCurrentFragment()).closeMenu();
        }
    }
}
