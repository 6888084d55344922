/*
 * Searches a group's members by keyword. The title bar becomes a search box, and pressing search
 * or Enter stores the text in keyword and posts it with the group id to /im_group_search. Each
 * result is parsed into a GroupMemberList and shown through a new GroupMemberAdapter. mEmptyLayout
 * tracks the state: 1 after a failure, 3 for no hits and 4 when rows appear. Tapping the layout in
 * state 1, 3 or 5 retries with the stored keyword, and a -2 error retries after a re-login.
 */
package cn.fenletro.hrbp.im.chat;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.contact.GroupMemberList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;
import cn.fenletro.hrbp.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class GroupMemberSearchFragment extends LsBaseFragment implements TextView.OnEditorActionListener {
    public static final String EXTRA_ID = "id";

    @BindView(id = R.id.lv_member_list) protected ListView mLvMemberList;
    @BindView(id = R.id.error_layout) protected EmptyLayout mEmptyLayout;

    /**
     * Kept between calls so that retries from the empty layout or after login reuse the last text
     * typed.
     */
    protected String keyword;

    private String groupId;
    private GroupMemberList members;

    @Override
    protected void a() {
        groupId = getIntent().getStringExtra(EXTRA_ID);
        super.a();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_member_list;
    }
    @Override
    protected void a(View view) {
        super.a(view);
        // Shows the search box, clears the left action, and routes Cancel to onClick, which backs
        // out of the screen.
        getTitleBar().getSearchLayout().setVisibility(View.VISIBLE);
        getTitleBar().setLeftClickListener((View.OnClickListener) null);
        getTitleBar().showSearch();
        getTitleBar().getCancelText().setOnClickListener(this);
        final EditText editText = getTitleBar().getSearchEdit();
        editText.setOnEditorActionListener(this);
        editText.setHint("请搜索姓名、组织关键字");
        mEmptyLayout.setNoDataContent("未搜到相关数据");
        mEmptyLayout.setNotDataImgResoure(R.mipmap.page_search_empty);
        // The soft keyboard is requested 200 ms later through a post on mEmptyLayout.
        mEmptyLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftInput(y, editText);
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == getTitleBar().getCancelText().getId()) {
            y.onBackPressed();
        }
        else if (id == mEmptyLayout.getId()) {
            // Retries only from states 1, 3 or 5; the layout switches to state 2 first, then
            // searchMembers repeats the stored keyword.
            if (mEmptyLayout.getErrorState() == 1
                    || mEmptyLayout.getErrorState() == 3
                    || mEmptyLayout.getErrorState() == 5) {
                mEmptyLayout.setErrorType(2);
                searchMembers();
            }
        }
        super.onClick(v);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Triggers on the IME search action or a hardware Enter key-down; key-up events fall
        // through and return false, so one press searches once.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            hideKeyboard();
            keyword = v.getText().toString();
            searchMembers();
            return true;
        }
        return false;
    }

    private void searchMembers(){
        Map<String,Object> params = new HashMap<>();
        // Sends the EXTRA_ID group id and the last keyword; no loading dialog is shown for this
        // request.
        params.put("group_id", groupId);
        params.put("name", keyword);
        DataManage.request("/im_group_search", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String responseBody) {
                super.onSuccess(responseBody);
                try {
                    members = Parser.parseObject(new GroupMemberList(), responseBody);
                    showMembers();
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                    e.showToast(y);
                    mEmptyLayout.setErrorType(1);
                    if (e.getErrorCode() == -2) {
                        LoginUtils.login(y, new LoginResultListener() {
                            @Override
                            public void onLoginSuccess() {
                                searchMembers();
                            }
                        });
                    }
                }
            }
            @Override
            public void onFailure(String errorBody) {
                super.onFailure(errorBody);
                // A failed request also ends in state 1, which makes the empty layout tappable for
                // a retry.
                mEmptyLayout.setErrorType(1);
            }
        });
    }
    private void showMembers() {
        // A new adapter replaces the list on every search; state 3 is chosen for zero rows and
        // state 4 otherwise.
        mLvMemberList.setAdapter(new GroupMemberAdapter(mLvMemberList, members.getList(), R.layout.item_contact));
        if (mLvMemberList.getAdapter().getCount() == 0)
            mEmptyLayout.setErrorType(3);
        else
            mEmptyLayout.setErrorType(4);
    }
}
