/*
 * Base for attendance list screens that puts a one-level vacate-type filter above the paged list.
 * initView fills the filter menu from UserManager.getVacateTypes and treats key "0" as all types.
 * Each selection stores filterType, retitles the tab and refreshes, and subclasses read filterType
 * when they build requests. onRequestError answers code -2 with a re-login followed by refresh,
 * and code 2 by changing the empty layout type; it then passes the error to the base class.
 */
package cn.fenletro.hrbp.feature.attendance;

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
 * 考勤列表基类
 */

public abstract class AttendanceBaseListFragment<T extends Entity> extends LsBaseListRecyclerViewFragment<T> {
    private ExpandTabView expandTabView;
    private SingleLevelMenuView menuView;
    // 筛选数据源
    private ArrayList<View> menuViews = new ArrayList<View>();
    private ArrayList<String> menuTitles = new ArrayList<String>();
    /**
     * Empty means no type filter. The copy list still sends it as vacate_type when it is empty.
     */
    protected String filterType = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attendance_list;
    }

    @Override
    protected void initView(View view) {
        expandTabView = (ExpandTabView) findView(R.id.etv_menu);

        final Map<String, String> filterMap = UserManager.getVacateTypes();
        menuView = new SingleLevelMenuView(mActivity);
        menuView.setData(filterMap, "0");
        menuView.setOnSelectListener(new SingleLevelMenuView.OnSelectListener() {
            @Override
            public void onSelect(String key, String text) {
                // Key "0" is the all-types entry, so it clears the filter instead of storing "0".
                if ("0".equals(key)) {
                    filterType = "";
                } else {
                    filterType = key;
                }
                expandTabView.setTitle(filterMap.get(key), 0);
                refresh();

            }
        });
        menuViews.add(menuView);
        // The tab starts with the title of the "0" entry, which matches the "0" preselected in
        // setData.
        menuTitles.add(filterMap.get("0"));
        ArrayList<Integer> widths = new ArrayList<>();
        // There is one width per tab: seven times the value DensityUtils.a returns for 45.
        widths.add(DensityUtils.a(AppContext.getInstance(), 45.0F) * 7);
        expandTabView.setValue(menuTitles, menuViews, widths);
        // super.initView runs last, after the filter tab is wired up.
        super.initView(view);
    }

    /**
     * 处理错误
     *
     * @param consequence errorno
     */
    @Override
    protected void onRequestError(final int consequence, String errorMsg) {
        if (consequence == -2) {// 退出登录
            LoginUtils.login(mActivity, new LoginResultListener() {
                @Override
                public void onLoginSuccess() {
                    refresh();
                }
            });
        } else if (consequence == 2) {
            emptyLayout.setErrorType(3);
        }

        super.onRequestError(consequence, errorMsg);
    }

    /**
     * Lets callers collapse the open filter dropdown.
     */
    public void closeMenu() {
        expandTabView.closeView();
    }
}
