/*
 * Pager for the requests the user has sent, with an in-progress tab and a completed tab. Each page
 * gets a Bundle whose "type" key holds sendingType or sendedType. Clicking a tab collapses the
 * filter dropdown of the page currently shown.
 */
package cn.fenletro.hrbp.feature.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.ViewPageFragmentAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseViewPageFragment;

import org.kymjs.kjframe.ui.BindView;

/**
 * 我发出的列表
 */
public class SendViewPageFragment extends LsBaseViewPageFragment {
    public static final String typeKey = "type";
    public final static int sendingType = 4097;
    public final static int sendedType = 4098;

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

    @Override
    protected void initAdapter(ViewPageFragmentAdapter adapter) {
        String[] tags = new String[]{"审批中", "审批完成"};

        adapter.addPage(tags[0], "sending", SendingListFragment.class, createArguments(sendingType));
        adapter.addPage(tags[1], "sended", SendedListFragment.class, createArguments(sendedType));
    }

    private Bundle createArguments(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(typeKey, type);
        return bundle;
    }


    @Override
    public void onTabClick(View v) {
        // The current page is cast to HomeBaseListFragment, so every page added in initAdapter
        // needs to be one; with no current page nothing happens.
        if (adapter.getCurrentFragment() != null) {
            ((HomeBaseListFragment) adapter.getCurrentFragment()).closeMenu();
        }
    }
}
