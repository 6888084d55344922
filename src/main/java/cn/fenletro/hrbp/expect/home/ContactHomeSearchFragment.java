/*
 * A search screen that looks up employees and chat groups by a keyword typed in the title bar. It
 * also shows shortcut rows when the keyword is part of one of four fixed helper names. Pressing
 * search on the keyboard stores the text in searchKeyword and calls search, which sends two
 * independent requests. Each callback swaps in a new adapter, shows or hides its own section and
 * then calls updateEmptyState, so the empty layout reflects whichever response arrived last. The
 * quick-jump panel is hidden once a non-empty keyword is searched. The quick-jump rows and the
 * helper result rows open the same salary or other list pages.
 */
package cn.fenletro.hrbp.expect.home;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.expect.contact.EmployeeInfoFragment;
import cn.fenletro.hrbp.expect.contact.supprot.ContactAdapter;
import cn.fenletro.hrbp.expect.contact.supprot.MyGroupAdapter;
import cn.fenletro.hrbp.expect.message.OtherListFragment;
import cn.fenletro.hrbp.expect.message.SalaryListFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.NoScrollListView;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class ContactHomeSearchFragment extends LsBaseFragment implements TextView.OnEditorActionListener {
    @BindView(id = R.id.v_line1)
    private View mLine1;

    @BindView(id = R.id.v_line2)
    private View mLine2;

    @BindView(id = R.id.v_line3)
    private View mLine3;

    @BindView(id = R.id.ll_contact_list)
    private ViewGroup mLlContact;

    @BindView(id = R.id.lv_contact_list)
    private NoScrollListView mLvContact;

    @BindView(id = R.id.ll_group_list)
    private ViewGroup mLlGroup;

    @BindView(id = R.id.lv_group_list)
    private NoScrollListView mLvGroup;

    @BindView(click = true, id = R.id.ll_salary)
    private ViewGroup mLlSalary;

    @BindView(click = true, id = R.id.ll_events)
    private ViewGroup mLlEvents;

    @BindView(click = true, id = R.id.ll_helper)
    private ViewGroup mLlHelper;

    @BindView(id = R.id.ll_helper_result)
    private ViewGroup mLlHelperResult;

    @BindView(click = true, id = R.id.ll_helper1)
    private ViewGroup mLlHelper1;

    @BindView(click = true, id = R.id.ll_helper2)
    private ViewGroup mLlHelper2;

    @BindView(click = true, id = R.id.ll_helper3)
    private ViewGroup mLlHelper3;

    @BindView(click = true, id = R.id.ll_helper4)
    private ViewGroup mLlHelper4;

    @BindView(click = true, id = R.id.ll_other)
    private ViewGroup mLlOther;

    @BindView(id = R.id.ll_quick_jump)
    private ViewGroup mLlQuickJump;

    @BindView(id = R.id.error_layout)
    protected EmptyLayout mEmptyLayout;

    protected String searchKeyword;

    /**
     * Opens this fragment inside LsSimpleBackActivity through the CONTACT_HOME_SEARCH page, with
     * no arguments.
     */
    public static void start(Activity context) {
        LsSimpleBackActivity.start(context, null, SimpleBackPage.CONTACT_HOME_SEARCH);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_home_search;
    }

    @Override
    protected void initViews(final View root) {
        super.initViews(root);
        getTitleBar().getSearchLayout().setVisibility(View.VISIBLE);
        getTitleBar().setRightClickListener((View.OnClickListener) null);
        getTitleBar().setBackEnabled(true);
        getTitleBar().getCancelText().setOnClickListener(this);
        // Empty adapters are set up front because the first response to arrive counts both lists
        // in updateEmptyState, so the other list must already have an adapter.
        mLvContact.setAdapter(new ContactAdapter(mLvContact, new ArrayList<ContactList.Contact>(), R.layout.item_contact_expect));
        mLvGroup.setAdapter(new MyGroupAdapter(mLvGroup, new ArrayList<GroupList.Group>(), R.layout.item_my_group));
        final EditText editText = getTitleBar().getSearchEdit();
        editText.setOnEditorActionListener(this);
        editText.setHint("找人");
        mEmptyLayout.setNoDataContent("未搜到相关数据");
        mEmptyLayout.setNotDataImgResoure(R.mipmap.page_search_empty);
        // Posting on the empty layout delays showing the soft keyboard by 200 ms after the views
        // are set up.
        mEmptyLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftInput(mActivity, editText);
            }
        }, 200L);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each quick-jump row shares its target with one helper result row. Salary and helper1
        // open the salary list; the other pairs pass 3, 4 or 5 to OtherListFragment.launch.
        if (id == getTitleBar().getCancelText().getId()) {
            mActivity.onBackPressed();
        } else if (id == mLlSalary.getId() || id == mLlHelper1.getId()) {
            SalaryListFragment.launch(mActivity);
        } else if (id == mLlEvents.getId() || id == mLlHelper2.getId()) {
            OtherListFragment.launch(mActivity, 3);
        } else if (id == mLlHelper.getId() || id == mLlHelper3.getId()) {
            OtherListFragment.launch(mActivity, 4);
        } else if (id == mLlOther.getId() || id == mLlHelper4.getId()) {
            OtherListFragment.launch(mActivity, 5);
        }
        // super.onClick runs after the dispatch for every click, the cancel text included.
        super.onClick(v);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts either the IME search action or an Enter key-down. The event is null for some
        // IME actions, hence the null check before reading it. Returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            hideKeyboard();
            searchKeyword = v.getText().toString();
            search();
            return true;
        }
        return false;
    }

    private void search() {
        // An empty keyword only switches the empty layout to type 3. The lists and helper rows
        // keep whatever the previous search left in them.
        if (TextUtils.isEmpty(searchKeyword)) {
            mEmptyLayout.setErrorType(3);
        } else {
            // Type 4 is set first; updateEmptyState may set it back to 3 when the responses
            // return.
            mEmptyLayout.setErrorType(4);
            mLlQuickJump.setVisibility(View.GONE);
            searchContacts();
            // Helper rows are matched locally and show at once, while the two requests answer
            // later in either order.
            updateHelperVisibility();
            searchGroups();
        }
    }

    private void searchContacts() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("key_word", searchKeyword);
        DataManage.request("/app2_employee_list", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // An HttpResponseResultException thrown while parsing or updating the list is
                    // handled in the catch below.
                    ContactList contactList = Parser.parseObject(new ContactList(), t);
                    mLvContact.setAdapter(new ContactAdapter(mLvContact, contactList.getList(), R.layout.item_contact_expect));
                    mLvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ContactList.Contact contact = (ContactList.Contact) parent.getAdapter().getItem(position);
                            // Only contacts of type 0 open the employee info page. Null items and
                            // other types do nothing on tap.
                            if (contact != null && contact.getType() == 0) {
                                EmployeeInfoFragment.openEmployeeInfo(mActivity, contact.getId());
                            }
                        }
                    });
                    // This section hides when its own new list is empty, even if the group search
                    // found results.
                    mLlContact.setVisibility(mLvContact.getAdapter().getCount() > 0 ? View.VISIBLE : View.GONE);
                    updateEmptyState();
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                    // For error code -2 the user goes through LoginUtils.login, and a successful
                    // login repeats this request with the searchKeyword current at that time.
                    // Other codes are only logged.
                    if (e.getErrorCode() == -2) {
                        LoginUtils.login(ContactHomeSearchFragment.this.mActivity, new LoginResultListener() {
                            @Override
                            public void onLoginSuccess() {
                                searchContacts();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String t) {
                // A failed request goes only to the base callback, and the section keeps its
                // previous list.
                super.onFailure(t);
            }
        });
    }

    private void updateHelperVisibility() {
        if (!TextUtils.isEmpty(searchKeyword)) {
            // Each flag is true when the keyword is a substring of the fixed name, not the other
            // way round. The keyword "工资" shows helper1, while the longer keyword "工资条查询" shows
            // nothing.
            boolean showHelper1 = "工资条".contains(searchKeyword);
            boolean showHelper2 = "活动公告".contains(searchKeyword);
            boolean showHelper3 = "云助理".contains(searchKeyword);
            boolean showHelper4 = "小秘书".contains(searchKeyword);
            mLlHelper1.setVisibility(showHelper1 ? View.VISIBLE : View.GONE);
            mLlHelper2.setVisibility(showHelper2 ? View.VISIBLE : View.GONE);
            mLlHelper3.setVisibility(showHelper3 ? View.VISIBLE : View.GONE);
            mLlHelper4.setVisibility(showHelper4 ? View.VISIBLE : View.GONE);
            // Each divider shows when any row after its number is visible. For example, if only
            // helper2 matches, line1 shows and line2 and line3 stay hidden.
            mLine1.setVisibility(showHelper2 || showHelper3 || showHelper4 ? View.VISIBLE : View.GONE);
            mLine2.setVisibility(showHelper3 || showHelper4 ? View.VISIBLE : View.GONE);
            mLine3.setVisibility(showHelper4 ? View.VISIBLE : View.GONE);
            mLlHelperResult.setVisibility(showHelper1 || showHelper2 || showHelper3 || showHelper4 ? View.VISIBLE : View.GONE);
        }
    }

    private void searchGroups() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("group_name", searchKeyword);
        DataManage.request("/im_groupname_search", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    GroupList contactList = Parser.parseObject(new GroupList(), t);
                    mLvGroup.setAdapter(new MyGroupAdapter(mLvGroup, contactList.getList(), R.layout.item_my_group));
                    mLvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            GroupList.Group contact = (GroupList.Group) parent.getAdapter().getItem(position);
                            // Opens a group chat through RongIM with the item's group_id and a
                            // fixed title string.
                            RongIM.getInstance().startGroupChat(getActivity(), contact.group_id, "标题");
                        }
                    });
                    mLlGroup.setVisibility(mLvGroup.getAdapter().getCount() > 0 ? View.VISIBLE : View.GONE);
                    updateEmptyState();
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                    // Same -2 handling as in searchContacts, except that the group search is
                    // repeated after login.
                    if (e.getErrorCode() == -2) {
                        LoginUtils.login(ContactHomeSearchFragment.this.mActivity, new LoginResultListener() {
                            @Override
                            public void onLoginSuccess() {
                                searchGroups();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String t) {
                super.onFailure(t);
            }
        });
    }

    private void updateEmptyState() {
        // Both adapters are counted, so this works whichever response came first. The other list
        // still holds its initial adapter or the one from the last search.
        boolean empty = mLvContact.getAdapter().getCount() == 0 && mLvGroup.getAdapter().getCount() == 0;
        boolean helper1 = "工资条".contains(searchKeyword);
        boolean helper2 = "活动公告".contains(searchKeyword);
        boolean helper3 = "云助理".contains(searchKeyword);
        boolean helper4 = "小秘书".contains(searchKeyword);
        // noResult is true when the keyword matches any helper name. Type 3 is chosen only when
        // both lists are empty and no helper matches. For example, the keyword "云" with no
        // contacts and no groups still gets type 4, because it matches helper3.
        boolean noResult = helper1 || helper2 || helper3 || helper4;
        if (empty && !noResult) {
            mEmptyLayout.setErrorType(3);
        } else {
            mEmptyLayout.setErrorType(4);
        }
    }
}
