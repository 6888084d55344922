/*
 * Hosts two tabs for picking one of my own requests: those still in approval and those already
 * completed. Each tab fragment is added with a Bundle carrying its tab id under KEY_TYPE. Tapping
 * the top bar closes the menu of the current tab's list.
 */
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
 * 我的发起
 */
public class SendChooseViewPageFragment extends LsBaseViewPageFragment{
    /**
     * Same key string as in CheckChooseViewPageFragment, so tab fragments in either pager read
     * their id under "type".
     */
    public static final String KEY_TYPE = "type";
    /**
     * These values repeat those of CheckChooseViewPageFragment, so 4097 and 4098 mean different
     * tabs depending on which pager supplied them.
     */
    public static final int SENDING_TAB_ID = 4097;//审批中的
    public static final int SENDED_TAB_ID = 4098;//审批完成的
    @BindView(id = R.id.ll_tab)
    private ViewGroup mLlTab;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_applay_viewpage;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    /**
     * Tab order follows the order of addPage calls, and each title comes from titil at the
     * matching index. Keep the titles and pages in step when adding or moving a tab.
     */
    @Override
    protected void initAdapter(ViewPageFragmentAdapter builder) {
        String[] titil = new String[]{"审批中", "审批完成"};
        builder.addPage(titil[0], "sending", SendingChooseListFragment.class, createArguments(SENDING_TAB_ID));//审批中
        builder.addPage(titil[1], "sended", SendedChooseListFragment.class, createArguments(SENDED_TAB_ID));//审批完成
    }

    /**
     * Each page gets its own new Bundle, so the two tabs' arguments stay independent.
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
