/*
 * Search variant of the cc list: it reuses ApprovalCcBaseFragment, replaces the title bar with a
 * search box, and loads data only after a non-empty keyword is submitted. start packs the
 * selection type and the current picks into the launch arguments and opens the page for a result.
 * That lets ApprovalCcListFragment forward a confirmed pick to its own caller.
 */
package cn.fenletro.hrbp.feature.approval.list;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.approval.ApprovalCcList;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.SearchUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：抄送我 - 搜索
 */
public class ApprovalCcSearchFragment extends ApprovalCcBaseFragment {

    /**
     * Used up by the first refresh call, so the screen opens on an empty state instead of loading
     * an unfiltered list.
     */
    boolean firstLoad = true;

    /**
     * 启动
     */
    public static void start(Fragment fragment, int selectedType,
                             ArrayList<ApprovalCcList.ApprovalCcItem> selectedItems) {
        Map<String, Object> args = new HashMap<>();
        args.put("selected_type", selectedType);
        args.put("selected_list", selectedItems);
        // Opened for a result, so the calling fragment's onActivityResult receives whatever code
        // this page finishes with.
        LsSimpleBackActivity.startForResult(fragment, args,
                SimpleBackPage.APPROVAL_CC_SEARCH, 114);
    }

    @Override
    protected void initView(View root) {
        super.initView(root);

        SearchUtils.setupSearchTitle(getTitleBuilder(), activity, "抄送我",
                "搜索姓名、标题、部门、单号", new SearchUtils.OnSearchListener() {
                    @Override
                    public void onSearch(String keyword) {
                        hideKeyboard();
                        // A blank submission leaves both the keyword and the list unchanged.
                        if (!TextUtils.isEmpty(keyword)) {
                            ApprovalCcSearchFragment.this.keyword = keyword;
                            refresh();
                        }
                    }

                    @Override
                    public void onCancel() {
                        activity.onBackPressed();
                    }
                });

        emptyLayout.setNoDataContent("未搜到相关数据");
        emptyLayout.setNotDataImgResoure(R.mipmap.page_search_empty);

        // Shows the count of picks passed in at launch before any search has run.
        updateSelectedCount();
    }

    @Override
    protected void refresh() {
        // 首次调用时不加载数据
        if (firstLoad) {
            firstLoad = false;
            // Puts the empty layout into state 4 instead of requesting data.
            emptyLayout.setErrorType(4);
        } else {
            super.refresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attendance_search;
    }
}
