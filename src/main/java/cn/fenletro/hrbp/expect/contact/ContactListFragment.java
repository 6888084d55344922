/*
 * Address book page for one level of the organization tree. loadData, also run by pull-to-refresh,
 * sends two independent requests: one for the sub-departments, shown in a list inside the header
 * view, and one for the employees, parsed into a ContactList and bound to the pinned-section list.
 * organizeId 0 means the top level, where neither request gets a parent id and the parsed contacts
 * are also pushed to SealUserInfoManager. Tapping a department opens another page of this type for
 * it, and tapping an employee row opens that employee's info page.
 */
package cn.fenletro.hrbp.expect.contact;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.StructureList;
import cn.fenletro.hrbp.bean.contact.Structure;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.expect.contact.supprot.ContactAdapter;
import cn.fenletro.hrbp.expect.contact.supprot.StructureAdapter;
import cn.fenletro.hrbp.im.SealUserInfoManager;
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

public class ContactListFragment extends LsBaseSimpleFragment implements AdapterView.OnItemClickListener, StructureAdapter.OnStructureClickListener {
    public static final String KEY_ORGANIZE_ID = "organize_id";
    public static final String KEY_SHOW_TOP = "show_top";
    public static final String KEY_IS_SORT = "is_sort";
    public static final String KEY_TITLE = "title";

    /**
     * loadArguments reads the extras back under the same keys; a null title leaves the title bar
     * unchanged.
     */
    public static void openList(Activity fromActivity, int organizeId, boolean isShowTop, boolean isSort, String title) {
        Map<String, Object> args = new HashMap<>();
        args.put(KEY_ORGANIZE_ID, organizeId);
        args.put(KEY_SHOW_TOP, isShowTop);
        args.put(KEY_IS_SORT, isSort);
        args.put(KEY_TITLE, title);
        LsSimpleBackActivity.start(fromActivity, args, SimpleBackPage.CONTACT_LIST);
    }

    protected int organizeId; // 组织ID（用于传递参数）
    protected boolean showTop; // 是否显示顶部布局
    protected boolean isSort; // 是否排序
    protected String title; // 人员列表标题

    @Override
    protected void loadArguments() {
        // Defaults when an extra is missing: organizeId 0 (top level), showTop true, isSort true,
        // title null.
        organizeId = getIntent().getIntExtra(KEY_ORGANIZE_ID, 0);
        showTop = getIntent().getBooleanExtra(KEY_SHOW_TOP, true);
        isSort = getIntent().getBooleanExtra(KEY_IS_SORT, true);
        title = getIntent().getStringExtra(KEY_TITLE);
        super.loadArguments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_list;
    }

    protected ViewGroup topLayout; // 顶部布局
    protected ViewGroup myDepartmentLayout; // 我的部门布局
    protected ViewGroup myGroupLayout; // 我的群组布局
    protected ViewGroup myHelperLayout; // 我的助手布局

    protected ViewGroup structureLayout; // 下级部门布局
    protected TextView structureText; // 下级部门文本
    protected ListView structureList; // 下级部门列表
    protected TextView totalNumText; // 单位总人数
    protected PtrClassicFrameLayout ptrFrame; // 刷新容器
    protected PinnedSectionListView contactList; // 联系人列表

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        if (!TextUtils.isEmpty(title)) {
            titleBar().setTitle(title);
        }
        // The head view is inflated without a parent and added as a list header below, so the
        // shortcut rows, department list and total count scroll with the contacts.
        View headView = View.inflate(activity, R.layout.v_contact_head_expect, null);

        // 顶部布局
        topLayout = (ViewGroup) headView.findViewById(R.id.ll_top);
        topLayout.setVisibility(showTop ? View.VISIBLE : View.GONE);

        // 我的部门
        myDepartmentLayout = (ViewGroup) headView.findViewById(R.id.ll_my_department);
        myDepartmentLayout.setOnClickListener(this);

        // 我的群组
        myGroupLayout = (ViewGroup) headView.findViewById(R.id.ll_my_group);
        myGroupLayout.setOnClickListener(this);

        // 我的助手
        myHelperLayout = (ViewGroup) headView.findViewById(R.id.ll_my_helper);
        myHelperLayout.setOnClickListener(this);

        // 下级部门
        structureLayout = (ViewGroup) headView.findViewById(R.id.ll_structure);
        structureText = (TextView) headView.findViewById(R.id.tv_structure);
        structureText.setVisibility(showTop ? View.VISIBLE : View.GONE);
        structureList = (ListView) headView.findViewById(R.id.lv_structure);

        totalNumText = (TextView) headView.findViewById(R.id.tv_total_num);
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.pcfl_header_frame);
        contactList = (PinnedSectionListView) findViewById(R.id.lv_contact);
        contactList.setOnItemClickListener(this);
        contactList.addHeaderView(headView);

        initPtrFrame();
        // Starts with an empty department list, which hides the department section until the
        // request returns.
        showStructures(new ArrayList<Structure>());
    }

    private void initPtrFrame() {
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        // Refresh starts when the user releases the pull, not while pulling past the threshold.
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true); // 刷新时头部不消失
    }

    protected StructureAdapter structureAdapter;

    protected void showStructures(List<Structure> structures) {
        // An empty list hides the whole section. Each call builds a new adapter, and
        // structureAdapter points at the latest one.
        structureLayout.setVisibility(structures.size() > 0 ? View.VISIBLE : View.GONE);
        structureAdapter = new StructureAdapter(structureList, structures, R.layout.item_structure_expect);
        structureAdapter.setOnStructureClickListener(this);
        structureList.setAdapter(structureAdapter);
    }

    @Override
    protected void loadData() {
        Map<String, Object> params = new HashMap<>();
        // Only a positive id narrows the query; 0 asks for the top level.
        if (organizeId > 0) {
            params.put("tree_pid", organizeId);
        }
        // This request and the employee request run independently. A network failure here does
        // nothing beyond super.onFailure, and only the employee request closes the refresh header.
        DataManage.request("/app_organize_list", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String responseBody) {
                super.onSuccess(responseBody);
                try {
                    StructureList structureList = Parser.parseObject(new StructureList(), responseBody);
                    showStructures(structureList.getList());
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                    // A parse error shows a toast and switches the page to the error state for its
                    // code.
                    e.showToast(activity);
                    showError(e.getErrorCode());
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
            }
        });

        loadEmployees();
    }

    private void loadEmployees() {
        Map<String, Object> params = new HashMap<>();
        if (organizeId > 0) {
            // Same id rule as in loadData, under the parameter name organize.
            params.put("organize", organizeId);
        }
        DataManage.request("/app2_employee_list", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String responseBody) {
                super.onSuccess(responseBody);
                // Success is handed to the base class with the raw body; this page's own parsing
                // lives in parseResponse.
                onEmployeesLoaded(responseBody);
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                onEmployeesFailed();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the pull-to-refresh header when the employee request finishes; the
                // department request plays no part in this.
                ptrFrame.refreshComplete();
            }
        });
    }

    @Override
    protected Entity parseResponse(String responseBody) throws HttpResponseResultException {
        return parseContacts(responseBody);
    }

    protected ContactList parseContacts(String responseBody) throws HttpResponseResultException {
        ContactList data = new ContactList();
        // The sort flag is set on the empty object before parsing, so the parse result carries the
        // page's sort setting.
        data.setSort(isSort);
        ContactList contactList = Parser.parseObject(data, responseBody);
        // Only the top-level list updates SealUserInfoManager; department pages do not.
        if (organizeId == 0) {
            SealUserInfoManager.getInstance().updateContacts(contactList.getList());
        }
        return contactList;
    }

    @Override
    protected void bindData() {
        // With sorting on, the first list entry is dropped before the adapter sees it.
        if (isSort) {
            ((ContactList) data).getList().remove(0);
        }
        contactList.setAdapter(new ContactAdapter(contactList, ((ContactList) data).getList(), R.layout.item_contact_expect));
        // For a size of 25 this shows 全员(25)人.
        totalNumText.setText("全员(" + ((ContactList) data).getSize() + ")人");
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == myDepartmentLayout.getId()) {
            // 我的部门
            MyDepartmentFragment.openPage(activity);
        } else if (viewId == myGroupLayout.getId()) {
            // 我的群组
            MyGroupFragment.openPage(activity);
        } else if (viewId == myHelperLayout.getId()) {
            // 我的助手
            MyHelperFragment.openPage(activity);
        }
        // super.onClick runs for every click, after any page opened above.
        super.onClick(v);
    }

    @Override
    public void onStructureClick(Structure structure) {
        // Sub-department pages hide the top block, turn sorting off and use the department name as
        // their title.
        openList(activity, structure.getId(), false, false, structure.getName()); // 不显示顶部的部门信息
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the head view, for which the header-wrapped adapter returns null. The
        // check below skips that null along with every row whose type is not 0, such as the type 1
        // rows that carry index letters.
        ContactList.Contact contact = (ContactList.Contact) parent.getAdapter().getItem(position);
        if (contact == null || contact.getType() != 0) {
            return;
        }
        EmployeeInfoFragment.openEmployeeInfo(activity, contact.getId());
    }
}
