/*
 * Hosts two tabs of approval lists and a search button in the title bar. initAdapter adds the
 * pending list first and the approved list second, each with its own Bundle holding a type code
 * under TYPE_KEY. The search click maps the current tab position to the matching search page, so
 * tab order and the switch cases must change together.
 */
package cn.fenletro.hrbp.feature.common.approval;

import android.os.Bundle;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.ViewPageFragmentAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseViewPageFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

public class CommonApprovalViewPageFragment extends LsBaseViewPageFragment {

    /**
     * Bundle key under which each tab page's type code is stored.
     */
    public static final String TYPE_KEY = "type";

    /**
     * Type codes placed in the tab bundles: APPROVING for the first tab and APPROVED for the
     * second.
     */
    public static final int TYPE_APPROVING = 0x1001;
    public static final int TYPE_APPROVED = 0x1002;

    @Override
    protected void initView(View view) {
        super.initView(view);

        getTitleBar().setRightIcon(R.mipmap.icon_search);
        getTitleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Positions follow the tab order in initAdapter; any other position does nothing.
                switch (tabStrip.getCurrentPosition()) {
                    case 0:
                        LsSimpleBackActivity.start(activity, null, SimpleBackPage.COMMON_APPROVALING_SEARCH);
                        break;

                    case 1:
                        LsSimpleBackActivity.start(activity, null, SimpleBackPage.COMMON_APPROVALED_SEARCH);
                        break;
                }
            }
        });
    }

    @Override
    protected void initAdapter(ViewPageFragmentAdapter adapter) {
        // The order of these addPage calls fixes the positions the search click relies on: 0 is
        // the pending list and 1 is the approved list.
        String titles[] = new String[] {"待我审批的", "我已审批的"};
        adapter.addPage(titles[0], "all", CommonApprovalingListFragment.class, createTypeBundle(TYPE_APPROVING));
        adapter.addPage(titles[1], "no_payed", CommonApprovaledListFragment.class, createTypeBundle(TYPE_APPROVED));
    }

    /**
     * Builds a new Bundle on each call, so the two pages never share one.
     */
    private Bundle createTypeBundle(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(CommonApprovalViewPageFragment.TYPE_KEY, type);
        return bundle;
    }
}
