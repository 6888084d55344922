/*
 * Lets the user search the finished-applications list, reusing the base list with its modes and
 * selection. The screen opens without loading anything and loads only once a keyword is submitted
 * from the title search box or the editor's search key. It receives the caller's mode and
 * selection through the intent, so picks continue here and return as a 1014 result.
 */
package cn.fenletro.hrbp.feature.apply.list;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.apply.AppliedList;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.SearchUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppliedSearchFragment extends AppliedBaseListFragment
        implements TextView.OnEditorActionListener {

    public static void start(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.APPLIED_SEARCH);
    }

    /**
     * Sends the mode and the current selection as extras, with request code 114.
     */
    public static void startForResult(Fragment from, int selectedType, ArrayList<AppliedList.AppliedItem> selectedItems) {
        Map<String, Object> params = new HashMap<>();
        params.put(ApplyViewPageFragment.EXTRA_SELECTED_TYPE, selectedType);
        params.put(ApplyViewPageFragment.EXTRA_SELECTED_LIST, selectedItems);
        LsSimpleBackActivity.startForResult(from, params, SimpleBackPage.APPLIED_SEARCH, 114);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attendance_search;
    }

    // 首次进入不请求数据，只显示空页面
    boolean firstLoad = true;

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        SearchUtils.setupSearchTitle(getTitleBuilder(), activity, "已结束", "搜索标题、单号", new SearchUtils.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                hideKeyboard();
                // An empty query is ignored, so the previous keyword and rows stay.
                if (!TextUtils.isEmpty(query)) {
                    keyword = query;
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

        // Shows the count right away, because a selection passed in through the intent may already
        // hold items before anything is loaded.
        updateSelectedCount();
    }

    @Override
    protected void refresh() {
        // The first call to refresh only clears the flag and shows the empty layout with error
        // type 4. Every later call loads as normal.
        if (firstLoad) {
            firstLoad = false;
            emptyLayout.setErrorType(4);
        } else {
            super.refresh();
        }
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        int id = view.getId();
        if (id == getTitleBuilder().getLeftIconId()) {
            activity.onBackPressed();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Fires on the keyboard search action or an Enter key-down. Unlike onSearch, empty text is
        // accepted here and clears the keyword filter.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            hideKeyboard();
            String keyword = v.getText().toString();
            this.keyword = keyword;
            refresh();
            return true;
        }
        return false;
    }
}
