/*
 * Search page for copied approvals, shown in the host activity's search bar. initView switches the
 * bar to search mode, wires the cancel view and the editor action, and asks for the keyboard. The
 * first loadData only sets the tip state, so nothing is fetched until the user submits a keyword.
 * That keyword is stored in the inherited field and used by the inherited request.
 */
package cn.fenletro.hrbp.expect.approval.list;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.approval.list.ApprovalCcBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

public class ApprovalCcSearchFragment extends ApprovalCcBaseFragment implements TextView.OnEditorActionListener {

    /**
     * Cleared by the first loadData call, so only that one call is skipped.
     */
    boolean firstLoad = true;

    public static void start(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.APPROVAL_CC_SEARCH);
    }

    public static void startForResult(Fragment fragment) {
        Map<String, Object> args = new HashMap<>();
        args.put("create", true);
        // 114 is the request code that comes back to the calling fragment's onActivityResult.
        LsSimpleBackActivity.startForResult(fragment, args, SimpleBackPage.APPROVAL_CC_SEARCH, 114);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getSimpleBackActivity().getSearchLayout().setVisibility(View.VISIBLE);
        getSimpleBackActivity().setTitleClickListener((View.OnClickListener) null);
        getSimpleBackActivity().setSearchMode(true);
        getSimpleBackActivity().getSearchCancelView().setOnClickListener(this);

        final EditText editText = getSimpleBackActivity().getSearchEditText();
        editText.setOnEditorActionListener(this);
        editText.setHint("搜索发起人");
        mTipLayout.setNoDataContent("未搜到相关数据");
        mTipLayout.setNotDataImgResoure(R.mipmap.page_search_empty);

        // Posting through mTipLayout defers the keyboard request until 200 ms after initView
        // returns.
        mTipLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftInput(mActivity, editText);
            }
        }, 200);
    }

    @Override
    protected void loadData() {
        if (firstLoad) {
            firstLoad = false;
            // Skips the fetch on the initial call, so the page opens with the empty-search tip
            // instead of a full list.
            mTipLayout.setErrorType(4);
        } else {
            super.loadData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getSimpleBackActivity().getSearchCancelView().getId()) {
            mActivity.onBackPressed();
        }
        super.onClick(v);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the keyboard's search action, or a hardware Enter on key-down only, so the
        // key-up of the same press does not search a second time.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            hideKeyboard();
            keyword = v.getText().toString();
            loadData();
            // Returning true consumes the action, so the editor skips its default handling.
            return true;
        }
        return false;
    }
}
