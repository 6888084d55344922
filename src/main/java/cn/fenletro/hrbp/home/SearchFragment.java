/*
 * Offers a keyword search over contacts and groups from the title bar's search field. When the
 * keyboard's search action or an Enter key-down arrives, onEditorAction stores the text in
 * keyword, and search sends two independent requests: one to the employee list and one to the
 * group-name search. Each request fills its own list view with a fresh adapter when it succeeds.
 * The two requests share only keyword, so neither waits for the other and either list may update
 * first. If parsing throws error code -2, that request starts a login and reruns only itself once
 * login succeeds.
 */
package cn.fenletro.hrbp.home;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.contact.support.GroupListAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.home.support.ContactAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.NoScrollListView;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class SearchFragment extends LsBaseFragment implements TextView.OnEditorActionListener {

    /**
     * Holds the last submitted search text. It is set only in onEditorAction and is read when each
     * request builds its parameters, so it stays null until the first search is submitted.
     */
    protected String keyword;

    /**
     * onClick retries the search when this view is clicked in error state 1, 3 or 5. It is also
     * the view used to post the delayed keyboard display.
     */
    @BindView(id = R.id.error_layout)
    protected EmptyLayout mEmptyLayout;

    @BindView(id = R.id.ll_contact_list)
    private ViewGroup mLlContact;
    /**
     * Each successful response gives this list a new adapter, so results replace the previous ones
     * rather than adding to them.
     */
    @BindView(id = R.id.lv_contact_list)
    private NoScrollListView mLvContact;
    @BindView(id = R.id.ll_group_list)
    private ViewGroup mLlGroup;
    @BindView(id = R.id.lv_group_list)
    private NoScrollListView mLvGroup;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        getTitleBar().getSearchLayout().setVisibility(View.VISIBLE);
        // Passing null clears the left button's listener, while cancel clicks reach onClick and
        // call onBackPressed on the host activity.
        getTitleBar().setLeftClickListener((View.OnClickListener)null);
        getTitleBar().showSearch();
        getTitleBar().getCancelText().setOnClickListener(this);
        final EditText editText = getTitleBar().getSearchEdit();
        editText.setOnEditorActionListener(this);
        editText.setHint("请输入姓名、群名称关键字");
        // The soft-keyboard request is posted on the empty layout with a 200 ms delay, so it runs
        // on the UI thread after initViews has returned rather than inside it.
        mEmptyLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftInput(mActivity,editText);
            }
        }, 200);
    }


    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == getTitleBar().getCancelText().getId()) {
            mActivity.onBackPressed();
        } else if (vId == mEmptyLayout.getId()) {
            // Only states 1, 3 and 5 lead to a retry. setErrorType(2) switches the layout before
            // search reruns both requests with the current keyword, and any other state ignores
            // the click here.
            if (mEmptyLayout.getErrorState() == 1
                    || mEmptyLayout.getErrorState() == 3
                    || mEmptyLayout.getErrorState() == 5) {
                mEmptyLayout.setErrorType(2);
                search();
            }
        }
        // The superclass handler runs for every click, after the branch above.
        super.onClick(view);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean result = false;
        // Accepts either the IME search action or a hardware Enter press. event is null for IME
        // actions, hence the null check, and requiring ACTION_DOWN stops the matching key-up from
        // submitting a second time. Returning true marks the event as consumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event!=null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // 隐藏键盘
            hideKeyboard();
            // keyword is captured before search because both request methods read the field rather
            // than taking a parameter.
            keyword = view.getText().toString();
            search();
            result = true;
        }
        return result;
    }

    private void search() {
        searchContacts();
        searchGroups();
    }

    private void searchContacts(){
        Map<String,Object> params = new HashMap<>();
        params.put("key_word", keyword);
        DataManage.request("/app2_employee_list", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // A parse failure surfaces as HttpResponseResultException. On success the
                    // parsed list goes straight into a new ContactAdapter.
                    ContactList contactList = Parser.parseObject(new ContactList(), result);
                    mLvContact.setAdapter(new ContactAdapter(mLvContact, contactList.getList(), R.layout.item_contact));
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                    // Error code -2 leads to LoginUtils.login, and after login succeeds
                    // searchContacts runs again with whatever keyword holds by then. Other error
                    // codes are only printed, and onFailure only calls super, so the list stays as
                    // it was.
                    if (e.getErrorCode() == -2) {
                        LoginUtils.login(mActivity, new LoginResultListener() {
                            @Override
                            public void onLoginSuccess() {
                                searchContacts();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
            }
        });
    }

    private void searchGroups() {
        Map<String,Object> params = new HashMap<>();
        // Follows the same flow as searchContacts, but sends the keyword as group_name and fills
        // mLvGroup.
        params.put("group_name", keyword);
        DataManage.request("/im_groupname_search", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    GroupList groupList = Parser.parseObject(new GroupList(), result);
                    mLvGroup.setAdapter(new GroupListAdapter(mLvGroup, groupList.getList(), R.layout.item_group_list));
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                    // A -2 code here retries only the group search, not the contact search.
                    if (e.getErrorCode() == -2) {
                        LoginUtils.login(mActivity, new LoginResultListener() {
                            @Override
                            public void onLoginSuccess() {
                                searchGroups();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
            }
        });
    }

}
