/*
 * Base for attendance search screens. It turns the title bar into a search box and opens the
 * keyboard shortly after the view is built. On the search key it stores the text in keyword and
 * calls the subclass's search. The cancel text goes back, and a click on the empty layout in error
 * state 1 repeats the last search. refresh is overridden so it only sets the empty layout type and
 * starts no request.
 */
package cn.fenletro.hrbp.feature.attendance;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.utils.Utils;

/**
 * 考勤搜索基类
 */

public abstract class AttendanceSearchBaseListFragment<T extends Entity> extends LsBaseListRecyclerViewFragment<T> implements TextView.OnEditorActionListener {
    /**
     * Last submitted search text, null until the first search action. Subclasses send it with each
     * page request.
     */
    protected String keyword;

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBar().getSearchLayout().setVisibility(View.VISIBLE);
        // The left button's listener is set to null, so backing out goes through the cancel text
        // instead.
        getTitleBar().setLeftClickListener((View.OnClickListener) null);
        getTitleBar().showSearch();
        getTitleBar().getCancelText().setOnClickListener(this);

        final EditText searchEdit = getTitleBar().getSearchEdit();
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setHint("请搜索发起人关键字");
        // The soft keyboard is opened 200 ms later, posted through emptyLayout, rather than
        // directly during initView.
        emptyLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftInput(mActivity, searchEdit);
            }
        }, 200L);
    }

    protected void initHeaderView(View view) {

    }

    @Override
    protected void refresh() {
        // No request is made here, so base-class refreshes and the post-login callback below do
        // not reload results.
        emptyLayout.setErrorType(4);
    }

    @Override
    protected void onRequestError(final int consequence, String errorMsg) {
        if (consequence == -2) {// 退出登录
            LoginUtils.login(mActivity, new LoginResultListener() {
                @Override
                public void onLoginSuccess() {
                    refresh();
                }
            });
        }

        super.onRequestError(consequence, errorMsg);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == getTitleBar().getCancelText().getId()) {
            mActivity.onBackPressed();
        } else if (id == emptyLayout.getId() && emptyLayout.getErrorState() == 1) {
            // Repeats the search with the last submitted keyword, not the text currently in the
            // box.
            search(keyword);
        }
        super.onClick(view);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the IME search action and an Enter key-down start a search, and returning true
        // consumes the event. Other actions, including Enter key-up, return false.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            hideKeyboard();
            keyword = v.getText().toString();
            search(keyword);
            return true;
        }
        return false;
    }

    public abstract void search(String kw);
}
