/*
 * Hosts two tabs of the user's own general approval requests, in progress and completed, each
 * backed by its own list fragment. Each page gets a Bundle whose EXTRA_TYPE holds TYPE_APPLYING or
 * TYPE_APPLYED. The title bar's search icon opens the search page that matches whichever tab is
 * selected.
 */
package cn.fenletro.hrbp.feature.common.apply;

import android.os.Bundle;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.ViewPageFragmentAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseViewPageFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

public class CommonApplyViewPageFragment extends LsBaseViewPageFragment {
    public final static String EXTRA_TYPE = "type";
    public final static int TYPE_APPLYING = 4097, TYPE_APPLYED = 4098;
    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        getTitleBar().setRightIcon(R.mipmap.icon_search);
        getTitleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions follow the addPage order in initAdapter: 0 is in progress and 1 is
                // completed. Any other position does nothing.
                switch (tabStrip.getCurrentPosition()) {
                    case 0:
                        LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.COMMON_APPLYING_SEARCH);
                        break;
                    case 1:
                        LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.COMMON_APPLYED_SEARCH);
                        break;
                }
            }
        });
    }
    @Override
    protected void initAdapter(ViewPageFragmentAdapter adapter) {
        String[] titles = new String[] { "审批中", "审批完成" };
        // The second argument is the page tag, separate from the visible title.
        adapter.addPage(titles[0], "applaying", CommonApplyingListFragment.class, createBundle(TYPE_APPLYING));
        adapter.addPage(titles[1], "applayed", CommonApplyedListFragment.class, createBundle(TYPE_APPLYED));
    }

    private Bundle createBundle(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, type);
        return bundle;
    }
}
