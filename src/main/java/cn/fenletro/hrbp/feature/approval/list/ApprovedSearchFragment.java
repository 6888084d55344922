/*
 * Search page for approved items that reuses ApprovedBaseListFragment's list and requests,
 * narrowed by a keyword. openSearch starts it for a result, with the caller's list type and
 * selected items as arguments. The first refresh makes no request and shows an empty state. Later
 * searches from the title bar or the keyboard set keyword and call refresh.
 */
package cn.fenletro.hrbp.feature.approval.list;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.approval.ApprovedList;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.SearchUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 审批-单据搜索
 */
public class ApprovedSearchFragment extends ApprovedBaseListFragment implements TextView.OnEditorActionListener {

    /**
     * Set false by the first refresh call; until then no request has been made.
     */
    boolean firstSearch = true;

    /**
     * Arguments travel as a map under "selected_type" and "selected_list"; 114 is the request code
     * the calling fragment gets back in onActivityResult.
     */
    public static void openSearch(Fragment fragment, int selectedType, ArrayList<ApprovedList.ApprovedItem> items) {
        Map<String, Object> args = new HashMap<>();
        args.put("selected_type", selectedType);
        args.put("selected_list", items);
        LsSimpleBackActivity.startForResult(fragment, args, SimpleBackPage.APPROVED_SEARCH, 114);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        SearchUtils.setupSearchTitle(getTitleBuilder(), activity,
                "已审批", "搜索姓名、标题、部门、单号", new SearchUtils.OnSearchListener() {
                    @Override
                    public void onSearch(String text) {
                        hideKeyboard();
                        // Blank input is ignored here, so the previous keyword and results stay on
                        // screen.
                        if (!TextUtils.isEmpty(text)) {
                            keyword = text;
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
        updateSelectedCount();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attendance_search;
    }

    /**
     * Whatever path first calls refresh gets only the empty layout set to error type 4 and no
     * request; every later call reaches the base refresh.
     */
    @Override
    protected void refresh() {
        // 首次进入不请求，只显示空状态
        if (firstSearch) {
            firstSearch = false;
            emptyLayout.setErrorType(4);
        } else {
            super.refresh();
        }
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        // Besides the base handling, the title's left icon acts as back.
        if (v.getId() == getTitleBuilder().getLeftIconId()) {
            activity.onBackPressed();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the IME search action or an Enter key-down. Unlike onSearch, it takes the text
        // even when empty, which clears keyword before refreshing. Returning true consumes the
        // event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            hideKeyboard();
            keyword = v.getText().toString();
            refresh();
            return true;
        }
        return false;
    }
}
