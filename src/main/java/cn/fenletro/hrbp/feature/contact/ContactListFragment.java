/*
 * Shows a contact directory for one organization node, built from a header with shortcut rows, a
 * list of child organization units and a pinned-section list of employees. The static start
 * methods pack arguments into a map for LsSimpleBackActivity, and readArguments reads them back as
 * intent extras, each with its own default. initView builds the header and the pull-to-refresh
 * frame from those values. loadData sends the organization-list request and then the employee-list
 * request, and either reply may arrive first. Tapping a child unit opens a new instance of this
 * screen for that unit's id, so browsing moves down the tree one screen at a time.
 */
package cn.fenletro.hrbp.feature.contact;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.StructureList;
import cn.fenletro.hrbp.bean.contact.Structure;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.contact.home.EmployeeInfoFragment;
import cn.fenletro.hrbp.feature.contact.home.MyDepartmentFragment;
import cn.fenletro.hrbp.feature.contact.home.MyGroupFragment;
import cn.fenletro.hrbp.feature.contact.home.MyHelperFragment;
import cn.fenletro.hrbp.feature.contact.select.multi.ContactMultiSearchFragment;
import cn.fenletro.hrbp.feature.contact.supprot.ContactAdapter;
import cn.fenletro.hrbp.feature.contact.supprot.StructureAdapter;
import cn.fenletro.hrbp.im.UserInfoManager;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.ui.base.PinnedSectionListView;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactListFragment extends LsBaseSimpleFragment implements AdapterView.OnItemClickListener,
        StructureAdapter.OnStructureClickListener {

    /**
     * Keys shared by the start methods and readArguments; the start methods set only the first
     * five, so the choose-self and mail keys fall back to their readArguments defaults unless some
     * other caller supplies them.
     */
    public static final String TITLE = "title";
    public static final String ORGANIZE_ID = "organize_id";
    public static final String SHOW_TOP = "show_top";
    public static final String IS_SHOW_SEARCH = "isShowSearch";
    public static final String IS_SORT = "is_sort";
    public static final String CHOOSE_SELF = "choose_self";
    public static final String IS_MAIL_GROUP = "isMailGroup";
    public static final String IS_WRITE_MAIL = "isWriteMail";

    public static final String CONTACT_LIST = "contactList";
    public static final String CONTACT_LIST_SIZE = "contactList_size";

    //传递参数
    protected String title;
    /**
     * 0 means no parent filter: both requests then omit their organization parameter, and
     * parseContacts pushes the result into UserInfoManager only in this case.
     */
    protected int organizeId;
    protected boolean showTop;

    protected boolean showSearch;
    protected boolean sortEnabled;
    protected boolean chooseSelf;
    protected boolean mailGroupMode;
    protected boolean writeMailMode;

    protected ViewGroup topLayout, myDepartmentLayout, myGroupLayout, myHelperLayout;

    protected ViewGroup structureLayout;
    protected TextView structureTitleView;
    protected ListView structureListView;
    protected StructureAdapter structureAdapter;

    protected ViewGroup recentLayout, mailGroupLayout;
    protected TextView recentTitleView, totalNumView;
    protected ListView recentListView, mailGroupListView;
    //头部刷新
    protected PtrClassicFrameLayout headerFrame;
    //公司通讯录列表
    protected PinnedSectionListView contactListView;

    /**
     * Same as startWithSearch with the search icon turned off.
     */
    public static void start(Activity activity, String title, int organizeId, boolean showTop, boolean isSort) {
        startWithSearch(activity, title, organizeId, showTop, isSort, false);
    }

    /**
     * The map becomes the intent extras that readArguments later reads by these same keys.
     */
    public static void startWithSearch(Activity activity, String title, int organizeId, boolean showTop, boolean isSort, boolean showSearch) {
        Map<String, Object> map = new HashMap<>();
        map.put(TITLE, title);
        map.put(ORGANIZE_ID, organizeId);
        map.put(SHOW_TOP, showTop);
        map.put(IS_SORT, isSort);
        map.put(IS_SHOW_SEARCH, showSearch);

        LsSimpleBackActivity.start(activity, map, SimpleBackPage.CONTACT_LIST);
    }

    @Override
    protected void readArguments() {
        // Absent extras default to showTop and sortEnabled true and to every other flag false,
        // except chooseSelf, which defaults to true.
        title = getIntent().getStringExtra(TITLE);
        organizeId = getIntent().getIntExtra(ORGANIZE_ID, 0);
        showTop = getIntent().getBooleanExtra(SHOW_TOP, true);
        showSearch = getIntent().getBooleanExtra(IS_SHOW_SEARCH, false);
        sortEnabled = getIntent().getBooleanExtra(IS_SORT, true);
        chooseSelf = getIntent().getBooleanExtra(CHOOSE_SELF, true);
        mailGroupMode = getIntent().getBooleanExtra(IS_MAIL_GROUP, false);
        writeMailMode = getIntent().getBooleanExtra(IS_WRITE_MAIL, false);

        super.readArguments();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The search icon is tied to a non-empty title, so showSearch has no effect when the title
        // is null or empty.
        if (!TextUtils.isEmpty(title)) {
            getTitleBar().setTitle(title);
            if (showSearch) {
                getTitleBar().setRightIcon(R.mipmap.icon_home_search);
                getTitleBar().setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The search is scoped to the current unit, whose id is passed as a
                        // string.
                        ContactMultiSearchFragment.startSearchInMode(ContactListFragment.this,
                                chooseSelf, false, String.valueOf(organizeId));
                    }
                });
            }
        }

        View headView = View.inflate(activity, R.layout.v_contact_head_expect, null);
        topLayout = (ViewGroup) headView.findViewById(R.id.ll_top);
        // showTop hides both the shortcut row here and the structure title below, and
        // onStructureClick always opens child screens with it off.
        topLayout.setVisibility(showTop ? View.VISIBLE : View.GONE);
        myDepartmentLayout = (ViewGroup) headView.findViewById(R.id.ll_my_department);
        // All three rows share this fragment as listener, and onViewClicked tells them apart by
        // view id.
        myDepartmentLayout.setOnClickListener(this);
        myGroupLayout = (ViewGroup) headView.findViewById(R.id.ll_my_group);
        myGroupLayout.setOnClickListener(this);
        myHelperLayout = (ViewGroup) headView.findViewById(R.id.ll_my_helper);
        myHelperLayout.setOnClickListener(this);

        structureLayout = (ViewGroup) headView.findViewById(R.id.ll_structure);
        structureTitleView = (TextView) headView.findViewById(R.id.tv_structure);
        structureTitleView.setVisibility(showTop ? View.VISIBLE : View.GONE);
        structureListView = (ListView) headView.findViewById(R.id.lv_structure);

        totalNumView = (TextView) headView.findViewById(R.id.tv_total_num);

        recentLayout = (ViewGroup) headView.findViewById(R.id.ll_recent);
        recentTitleView = (TextView) headView.findViewById(R.id.tv_recent);
        recentListView = (ListView) headView.findViewById(R.id.lv_recent);
        mailGroupListView = (ListView) headView.findViewById(R.id.lv_mail_group);
        mailGroupLayout =  (ViewGroup) headView.findViewById(R.id.ll_mail_group);


        headerFrame = (PtrClassicFrameLayout) findView(R.id.pcfl_header_frame);

        contactListView = (PinnedSectionListView) findView(R.id.lv_contact);
        contactListView.setOnItemClickListener(this);
        // The header is added before any adapter is set, because bindData only sets one after data
        // arrives. Older ListView versions reject addHeaderView after setAdapter.
        contactListView.addHeaderView(headView);

        initRefreshHeader();

        // Starts with an empty list, so the structure section stays hidden until the organization
        // response replaces it.
        showStructures(new ArrayList<Structure>());
    }

    private void initRefreshHeader() {

        // Mail group mode has nothing to load, so the header is closed at once; otherwise it stays
        // open until the employee request completes.
        headerFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (!mailGroupMode) loadData();
                else headerFrame.refreshComplete();
            }
        });
        headerFrame.setResistance(1.7f);
        headerFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        headerFrame.setDurationToClose(200);
        headerFrame.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, a refresh starts when the user releases rather than while
        // pulling, and the header stays visible until refreshComplete.
        headerFrame.setPullToRefresh(false);
        headerFrame.setKeepHeaderWhenRefresh(true);
    }

    protected void showStructures(List<Structure> structureList) {
        // The section is shown only for a non-empty list, and each call builds a fresh adapter
        // instead of updating the old one.
        structureLayout.setVisibility(structureList.size() > 0 ? View.VISIBLE : View.GONE);

        structureAdapter = new StructureAdapter(structureListView, structureList, R.layout.item_structure_expect);
        structureAdapter.setStructureClickListener(this);
        structureListView.setAdapter(structureAdapter);
    }

    @Override
    protected void loadData() {
        if (mailGroupMode) {
            // No request is made in this mode, so nothing here closes the refresh header; the
            // handler in initRefreshHeader does that.
            emptyLayout.setErrorType(4);
        } else {
            Map<String, Object> paramMap = new HashMap<>();
            // A positive id filters to that unit's children; 0 or a negative id requests without a
            // parent.
            if (organizeId > 0) {
                paramMap.put("tree_pid", organizeId);
            }
            // A parse error in this reply shows a toast and goes to handleErrorCode, while a
            // network error is only logged; the error view and the refresh-complete call come from
            // the employee request alone.
            DataManage.request("/app_organize_list", true, null, paramMap, new RequestCallBack() {
                @Override
                public void onNext(String response) {
                    super.onNext(response);
                    try {
                        StructureList list = Parser.parseObject(new StructureList(), response);
                        showStructures(list.getList());
                    } catch (HttpResponseResultException e) {
                        e.printStackTrace();
                        e.showToast(activity);
                        handleErrorCode(e.getErrorCode(), e.getErrorMsg());
                    }
                }

                @Override
                public void logError(String error) {
                    super.logError(error);
                }
            });

            // Sent without waiting for the organization reply, so the structure list and the
            // employee list can fill in either order.
            loadEmployees();
        }
    }

    private void loadEmployees() {
        if (mailGroupMode) return;
        Map<String, Object> paramMap = new HashMap<>();
        if (organizeId > 0) {
            paramMap.put("organize", organizeId);
        }
        // onCompleted closes the refresh header, and logError shows the network error view for
        // this screen.
        DataManage.request("/app2_employee_list", true, null, paramMap, new RequestCallBack() {
            @Override
            public void onNext(String response) {
                super.onNext(response);
                handleResponse(response);
            }

            @Override
            public void logError(String error) {
                super.logError(error);
                showNetworkError();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                headerFrame.refreshComplete();
            }
        });
    }

    protected ContactList parseContacts(String json) throws HttpResponseResultException {
        ContactList list = new ContactList();
        // The sort flag is set on the instance before parsing, because Parser fills this same
        // object and the flag must already be there.
        list.setSort(sortEnabled);
        list = Parser.parseObject(list, json);
        if (organizeId == 0) {
            // Only the root list feeds UserInfoManager; lists for a single unit never reach it.
            UserInfoManager.getInstance().updateUsers(list.getList());
        }
        return list;
    }

    @Override
    protected Entity parseResponse(String response) throws HttpResponseResultException {
        // Delegates to parseContacts so a subclass can change parsing by overriding that one
        // method.
        return parseContacts(response);
    }

    @Override
    protected void bindData() {
        // Reads the inherited entity as a ContactList, which holds as long as parseResponse is
        // what produced it; each bind builds a new adapter. A size of 42 gives the text "全员(42)人".
        ContactAdapter contactAdapter = new ContactAdapter(contactListView,
                ((ContactList) entity).getList(), R.layout.item_contact_expect);
        contactListView.setAdapter(contactAdapter);
        totalNumView.setText("全员(" + ((ContactList) entity).getSize() + ")人");
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        // super runs first, and each row is matched against its own view id; a click from any
        // other view falls through untouched.
        if (v.getId() == myDepartmentLayout.getId()) {
            MyDepartmentFragment.start(activity);
        } else if (v.getId() == myGroupLayout.getId()) {
            MyGroupFragment.start(activity);
        } else if (v.getId() == myHelperLayout.getId()) {
            MyHelperFragment.startMyHelperPage(activity);
        }
    }

    @Override
    public void onStructureClick(Structure structure) {
        // Child screens always open with the shortcut rows hidden, sorting off and no search icon.
        ContactListFragment.start(activity, structure.getName(), structure.getId(), false, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the parent's adapter, which with a header attached also covers
        // the header position and yields null there; the null check ignores such taps, and only
        // contacts of type 0 open employee info.
        ContactList.Contact contact = (ContactList.Contact) parent.getAdapter().getItem(position);
        if (contact != null && contact.getType() == 0) {
            EmployeeInfoFragment.openEmployeeInfo(activity, contact.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the group row follows the current IM setting each time the
        // user comes back.
        myGroupLayout.setVisibility(AppContext.getInstance().isImEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_list;
    }
}
