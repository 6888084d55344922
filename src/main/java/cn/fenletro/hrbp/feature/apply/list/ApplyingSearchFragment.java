/*
 * Search variant of the pending list, opened through LsSimpleBackActivity, where the keyword comes
 * from the title search box or an editor action. The first refreshList call is absorbed and only
 * sets the empty layout's state, so nothing loads until the user searches; later calls reload with
 * the current keyword.
 */
package cn.fenletro.hrbp.feature.apply.list;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.SearchUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

/**
 * <Pre>
 *    申请搜索
 * </>
 */

public class ApplyingSearchFragment extends ApplyingBaseListFragment implements TextView.OnEditorActionListener {

    public static void start(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.APPLYING_SEARCH);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Empty input from the title box is ignored and the previous keyword stays; cancel leaves
        // the screen.
        SearchUtils.setupSearchTitle(getTitleBuilder(), activity, "未结束", "搜索标题、单号", new SearchUtils.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                hideKeyboard();
                if (!TextUtils.isEmpty(keyword)) {
                    ApplyingSearchFragment.this.keyword = keyword;
                    refreshList();
                }
            }
            @Override
            public void onCancel() {
                activity.onBackPressed();
            }
        });

        emptyLayout.setNoDataContent("未搜到相关数据");
        emptyLayout.setNotDataImgResoure(R.mipmap.page_search_empty);
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        if (v.getId() == getTitleBuilder().getLeftIconId()) {
            activity.onBackPressed();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Either the search IME action or an Enter key-down triggers the search; empty text is
        // accepted here and clears the keyword. Returning true consumes the event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            hideKeyboard();
            keyword = v.getText().toString();
            refreshList();
            return true;
        }
        return false;
    }

    // 默认不加载数据
    boolean firstLoad = true;

    @Override
    protected void refreshList() {
        // The first call clears the flag and sets the empty layout's error type without requesting
        // data; every later call reloads normally.
        if (firstLoad) {
            firstLoad = false;
            emptyLayout.setErrorType(4);
        } else {
            super.refreshList();
        }
    }
}
