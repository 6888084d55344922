/*
 * Hosts a two-page pager of leave-approval lists: requests waiting for the user's approval and
 * requests the user has already handled. Each page is a list fragment that gets a Bundle holding
 * only its type constant. A "quick" flag from the hosting activity's intent hides the tab strip.
 * The title bar's search icon opens the attendance search page with a status picked from the
 * current pager position. refreshCurrentList does not reload data; it only closes the menu of the
 * page on screen.
 */
package cn.fenletro.hrbp.feature.attendance.approval;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.ViewPageFragmentAdapter;
import cn.fenletro.hrbp.feature.attendance.AttendanceBaseListFragment;
import cn.fenletro.hrbp.ui.base.LsBaseViewPageFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class AttendanceApprovalViewPageFragment extends LsBaseViewPageFragment {
    /**
     * KEY_TYPE carries one of the TYPE_ constants into each page's Bundle, while KEY_QUICK is read
     * as an extra on the activity intent.
     */
    public static final String KEY_TYPE = "type", KEY_QUICK = "quick";
    public static final int TYPE_APPROVING = 4097, TYPE_APPROVED = 4098;

    @BindView(id = R.id.ll_tab)
    private ViewGroup mLlTab;
    private boolean isQuick;

    @Override
    protected void readArguments() {
        // Read from the activity intent, not the fragment arguments, and defaults to false, so the
        // tab strip shows unless the caller sets the extra.
        isQuick = getActivityIntent().getBooleanExtra(KEY_QUICK, false);
        super.readArguments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_approval_viewpage;
    }


    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // In quick mode only the tab row is hidden; initAdapter still adds both pages.
        mLlTab.setVisibility(isQuick ? View.GONE : View.VISIBLE);
        getTitleBar().setRightIcon(R.mipmap.icon_search);
        getTitleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // Position 0, the pending page, opens search with status 1, and position 1, the
             // approved page, opens it with status 2. Any other position does nothing. Positions
             // follow the order of the addPage calls in initAdapter.
             switch (viewPager.getCurrentPosition()){
                 case 0:
                     Map<String, Object> map = new HashMap<>();
                     map.put("status", 1);
                     LsSimpleBackActivity.start(mContext, map, SimpleBackPage.ATTENDANCE_SEARCH);
                     break;
                 case 1:
                     Map<String, Object> map1 = new HashMap<>();
                     map1.put("status", 2);
                     LsSimpleBackActivity.start(mContext, map1, SimpleBackPage.ATTENDANCE_SEARCH);
                     break;
             }

            }
        });

    }

    @Override
    protected void initAdapter(ViewPageFragmentAdapter adapter) {
        String[] strings = {"待我审批的", "我已审批的"};
        // Page order matters: index 0 here must stay the pending list, because the search click
        // maps position 0 to status 1.
        adapter.addPage(strings[0], "all", AttendanceApprovalingListFragment.class, createArgs(TYPE_APPROVING));
        adapter.addPage(strings[1], "no_payed", AttendanceApprovaledListFragment.class, createArgs(TYPE_APPROVED));

    }

    /**
     * Each page gets a new Bundle holding only KEY_TYPE; for example, createArgs(4097) builds the
     * pending page's arguments.
     */
    private Bundle createArgs(int type) {
        Bundle b = new Bundle();
        b.putInt(KEY_TYPE, type);
        return b;
    }

    @Override
    public void refreshCurrentList(View view) {
        // The null check skips the call when no page is current. The cast relies on every page
        // extending AttendanceBaseListFragment, which both pages added in initAdapter do.
        if (adapter.getCurrentFragment() != null) {
            ((AttendanceBaseListFragment) adapter.getCurrentFragment()).closeMenu();
        }
    }

}
