/*
 * Base for the home approval lists: it adds a one-tab dropdown filter above the recycler list that
 * its parent class manages. initView fills the dropdown with approval types plus entry "7", and
 * picking an entry stores its key in selectedFilter, retitles the tab and calls refresh. Request
 * errors with code -2 start a login that refreshes once it succeeds. closeMenu lets a pager
 * collapse the dropdown.
 */
package cn.fenletro.hrbp.feature.home;

import android.view.View;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.widget.ExpandTabView;
import cn.fenletro.hrbp.widget.SingleLevelMenuView;

import java.util.ArrayList;
import java.util.Map;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 一级菜单
 */
public abstract class HomeBaseListFragment<T extends Entity> extends LsBaseListRecyclerViewFragment<T> {
    private ExpandTabView expandTabView;
    private ArrayList<View> tabViews = new ArrayList<>();
    private ArrayList<String> tabTitles = new ArrayList<>();

    /**
     * Key of the chosen filter, kept for subclasses to read; picking key "0" stores an empty
     * string instead of the key.
     */
    protected String selectedFilter = "";
    private SingleLevelMenuView menuView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attendance_list;
    }

    @Override
    protected void initView(View view) {
        expandTabView = (ExpandTabView) findView(R.id.etv_menu);

        final Map<String,String> filters = UserManager.getApproveTypes();
        filters.put("7","薪酬审批");
        menuView = new SingleLevelMenuView(activity);
        // Key "0" is passed as the initial selection, and its label also becomes the tab's
        // starting title further down.
        menuView.setData(filters, "0");
        menuView.setOnSelectListener(new SingleLevelMenuView.OnSelectListener() {

            @Override
            public void onSelect(String showType, String tag) {
                // "0" means no filter
                if ("0".equals(showType)) {
                    selectedFilter = "";
                } else {
                    selectedFilter = showType;
                }

                expandTabView.setTitle(filters.get(showType), 0);

                refresh();
            }
        });
        tabViews.add(menuView);
        tabTitles.add(filters.get("0"));

        ArrayList<Integer> tabHeights = new ArrayList<>();
        // One height per tab, in the same order as tabViews and tabTitles; here it is seven times
        // DensityUtils.a for 45.
        tabHeights.add(DensityUtils.a(AppContext.getInstance(), 45) * 7);
        expandTabView.setValue(tabTitles, tabViews, tabHeights);

        super.initView(view);
    }

    @Override
    protected void onRequestError(int code, String msg) {
        // Code 2 shows the no-data state, and every code, including these two, still reaches the
        // parent handler afterwards.
        if (code == -2) {
            LoginUtils.login(activity, new LoginResultListener() {
                @Override
                public void onLoginSuccess() {
                    refresh();
                }
            });
        } else if (code == 2) {
            emptyLayout.setErrorType(3);
        }

        super.onRequestError(code, msg);
    }

    /** Shows the no-data state of the list (type 3). */
    protected void showEmptyView() {
        emptyLayout.setErrorType(3);
    }

    public void closeMenu() {
        expandTabView.collapse();
    }
}
