/*
 * Builds the company contact screen: a collapsible org-structure browser above a list of
 * employees, with pull-to-refresh. loadData fetches the full structure list and, in parallel, the
 * whole company's employees. The root department becomes the first path tab, and its children fill
 * the structure list. Tapping a child adds a path tab, lists that child's sub-departments and
 * reloads employees for it. Tapping an earlier path tab trims the path back to that tab. The
 * shared rootSelected flag tells parseList whether the parsed employees are the whole company, so
 * that only that list is saved to SealUserInfoManager.
 */
package cn.fenletro.hrbp.feature.contact.base;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import cn.fenletro.hrbp.home.support.StructureAdapter;
import cn.fenletro.hrbp.im.SealUserInfoManager;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.widget.BabushkaText;
import cn.fenletro.hrbp.widget.NoScrollListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * Implements StructureAdapter.OnItemBgClickListener so that taps on structure rows arrive in
 * onItemBgClick with the row's index into structures.
 */
public abstract class ContactHomeBaseFragment extends LsBaseSimpleFragment
        implements StructureAdapter.OnItemBgClickListener {

    // 刷新控件
    protected PtrClassicFrameLayout refreshFrame;
    // 内容主线性布局
    protected ListView listView;
    // 头顶公司部门选择器
    protected ViewGroup structureContainer;
    protected TextView structureText;
    // 构架选择对话框布局
    protected LinearLayout structureListLayout;
    // 对话框内公司名字ItemLayout
    protected ViewGroup topLayout;
    // 分割线
    protected View divider;
    // 对话框内路径构架区域
    protected LinearLayout pathLayout;
    // 对话框内结构树形AdapterView
    protected NoScrollListView structureListView;
    // Adapter和数据
    protected StructureAdapter structureAdapter;
    /**
     * The adapter holds this same list object. loadChildren refills it in place and notifies the
     * adapter, so the field must never be reassigned.
     */
    protected List<Structure> structures = new ArrayList<>();
    // 部门部分布局
    protected ViewGroup departmentContainer;
    // 数据Model
    protected StructureList structureList;

    /**
     * This is true while the employee request in flight is for the whole company, meaning an empty
     * id or the root's id. parseList reads it to decide whether to save the contacts.
     */
    protected boolean rootSelected = false;

    @Override
    protected Entity parseResponse(String s) throws HttpResponseResultException {
        return parseList(s);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_home_base;
    }

    @Override
    protected void initView(View view) {
        // 初始化
        structureContainer = (ViewGroup) bindView(R.id.ll_structure, true);
        structureText = (TextView) findView(R.id.tv_structure);
        departmentContainer = (ViewGroup) bindView(R.id.ll_department, true);

        refreshFrame = (PtrClassicFrameLayout) findView(R.id.pcfl_header_frame);
        listView = (ListView) findView(R.id.lv_contact);

        // 右侧下拉按钮
        Drawable drawable = AppContext.getInstance().getResources().getDrawable(R.drawable.bg_structure_selector);
        // setCompoundDrawables draws nothing unless bounds are set. Both sides are derived from
        // 12f through DensityUtils.a.
        drawable.setBounds(0, 0, DensityUtils.a(activity, 12f), DensityUtils.a(activity, 12f));
        // 画在右边
        structureText.setCompoundDrawables(null, null, drawable, null);

        // 添加构架选择对话框布局headView
        View headView = View.inflate(activity, R.layout.v_contact_head, null);
        structureListLayout = (LinearLayout) headView.findViewById(R.id.ll_structure_list);
        topLayout = (ViewGroup) headView.findViewById(R.id.ll_top);
        divider = headView.findViewById(R.id.v_divider);
        pathLayout = (LinearLayout) headView.findViewById(R.id.ll_path);
        structureListView = (NoScrollListView) headView.findViewById(R.id.lv_structure);
        // The structure browser is a list header, so it scrolls with the employees. Item positions
        // in listView count this header, and reading rows through parent.getAdapter() accounts for
        // that.
        listView.addHeaderView(headView);

        structureAdapter = new StructureAdapter(listView, structures, R.layout.item_structure);
        structureAdapter.setOnItemBgClickListener(this);
        structureListView.setAdapter(structureAdapter);

        // 刷新Setting
        setupRefresh();

        super.initView(view);
    }

    /**
     * 设置刷新控件
     */
    private void setupRefresh() {
        // A pull reloads everything through loadData. The header is closed in loadEmployees'
        // onFinish.
        refreshFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });
        // Resistance 1.7 slows the pull. Refresh triggers once the pull passes 1.2 times the
        // header height.
        refreshFrame.setResistance(1.7f);
        refreshFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshFrame.setDurationToClose(200);
        refreshFrame.setDurationToCloseHeader(1000);

        // With false, the refresh starts when the finger is released past the threshold, not as
        // soon as the threshold is crossed.
        refreshFrame.setPullToRefresh(false);
        refreshFrame.setKeepHeaderWhenRefresh(true);
    }

    /**
     * 需要加载的数据有：
     * 1.部门及该部门员工（默认）√
     * 2.架构数据（默认）√
     */
    @Override
    protected void loadData() {
        // The structure request and the employee request at the end of loadData run at the same
        // time, and their replies can arrive in either order.
        DataManage.request("/app_organize_list", true, null,
                null, new RequestCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // 隐藏空布局
                        emptyLayout.setErrorType(4);

                        try {
                            structureList = Parser.parseObject(new StructureList(), response);

                            // 取根部门，首次加载构架
                            pathLayout.removeAllViews();
                            Structure dept = structureList.getRootItem();
                            if (dept != null) {
                                addStructureTab(dept);
                                // false here because the whole company's employees are already
                                // requested by loadEmployees("") below.
                                loadChildren(dept.getId(), false);
                            }
                        } catch (HttpResponseResultException e) {
                            e.printStackTrace();
                            e.showToast(activity);

                            // 错误提示
                            handleErrorCode(e.getErrorCode(), e.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // A failed structure request shows no error view. Only the employee
                        // request reports network errors.
                        super.onFailure(error);
                    }
                }
        );

        // 加载员工列表数据
        loadEmployees("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == structureContainer.getId()) {
            // 切换结构显示
            structureListLayout.setVisibility(
                    structureListLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            // Selected state mirrors visibility, so the drop-down arrow drawable can switch with
            // the panel.
            structureText.setSelected(structureListLayout.getVisibility() == View.VISIBLE);
        }

        super.onClick(v);
    }

    @Override
    public void onItemBgClick(int pos) {
        Structure structure = null;
        // An index past the current children is ignored. For example, with 3 children, pos 3
        // leaves structure null and nothing happens.
        if (pos < structures.size())
            structure = structures.get(pos);

        if (structure != null) {
            // 添加到Path中去
            addStructureTab(structure);
            // 加载其子列表
            loadChildren(structure.getId(), true);
        }
    }

    /**
     * 给底部Path添加一级文本
     *
     * @param structure 部门数据
     */
    private void addStructureTab(final Structure structure) {
        // 更新Path
        BabushkaText babushkaText = new BabushkaText(activity);
        // 将其添加到Path中
        pathLayout.addView(babushkaText);

        // 设置信息Tag
        babushkaText.setTag(departmentContainer.getId(), pathLayout.getChildCount());
        babushkaText.setTag(structureContainer.getId(), structure);

        // 设置点击事件
        babushkaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with three tabs, tapping the second reads 2 and removes 3 − 2 = 1
                // view from index 2. That leaves the first two tabs, and the tapped tab becomes
                // the last.
                int pos = (int) v.getTag(departmentContainer.getId());
                // Remove 掉其它的 Path
                pathLayout.removeViews(pos, pathLayout.getChildCount() - pos);
                // 加载新点击项的Structures列表
                int target = ((Structure) v.getTag(structureContainer.getId())).getId();
                // 2.加载新的Structures
                loadChildren(target, true);
                // 3.改变顶部名称
                updateTitle(structure);
                // 4.加载Path新状态
                refreshPath();
            }
        });

        // 1.改变顶部名称
        updateTitle(structure);

        // 重新赋予状态（比如第一个将变为蓝色）
        refreshPath();
    }

    private void updateTitle(Structure structure) {
        // The company is recognised by matching the root item's id. At that level the name reads
        // "公司" and the top row and divider are hidden.
        boolean isCompany = structure.getId() == structureList.getRootItem().getId();
        structureText.setText(isCompany ? "公司" : structure.getName());
        // 2.控制顶部tab显示
        topLayout.setVisibility(isCompany ? View.GONE : View.VISIBLE);
        // 3.控制下方分割线的显示
        divider.setVisibility(isCompany ? View.GONE : View.VISIBLE);
    }

    /**
     * 刷新路径中每一级的文字与颜色
     */
    private void refreshPath() {
        // 刷新状态
        int lastIndex = pathLayout.getChildCount() - 1;
        // 确定每个Path的状态，决定是否高亮
        for (int i = 0; i < pathLayout.getChildCount(); i++) {
            BabushkaText bt = (BabushkaText) pathLayout.getChildAt(i);
            Structure structure = (Structure) bt.getTag(structureContainer.getId());

            // 先清空，再添加。有可能已经有数据
            bt.reset();
            // 设置文字
            if (i == lastIndex) {
                // A tab whose parent id is 0 shows "公司" with no separator. Every other tab is
                // prefixed with " > ".
                if (structure.getTree_pid() == 0)
                    bt.addPiece(new BabushkaText.Piece.Builder("公司")
                            .textColor(Color.parseColor("#838383")).build());
                else {
                    bt.addPiece(new BabushkaText.Piece.Builder("    >  ")
                            .textColor(Color.parseColor("#838383")).build());

                    bt.addPiece(new BabushkaText.Piece.Builder(structure.getName())
                            .textColor(Color.parseColor("#838383")).build());
                }
            } else {
                if (structure.getTree_pid() == 0)
                    bt.addPiece(new BabushkaText.Piece.Builder("公司")
                            .textColor(Color.parseColor("#0084ce")).build());
                else {
                    bt.addPiece(new BabushkaText.Piece.Builder("    >  ")
                            .textColor(Color.parseColor("#838383")).build());

                    bt.addPiece(new BabushkaText.Piece.Builder(structure.getName())
                            .textColor(Color.parseColor("#0084ce")).build());
                }
            }
            // 刷新数据
            bt.display();
        }
    }

    /**
     * 加载部门子项到列表中(结构构架的Pid)
     *
     * @param refresh 是否同时加载该部门的员工列表
     */
    private void loadChildren(int pid, boolean refresh) {
        // 2.拿到该部门的所有下级部门
        structures.clear();
        // A linear scan of the whole structure list picks every department whose parent is pid. An
        // id with no children leaves the structure list empty.
        List<Structure> list = structureList.getList();
        for (int i = 0; i < list.size(); i++) {
            Structure department = list.get(i);
            if (department.getTree_pid() == pid)
                structures.add(department);
        }
        // 3.更新Structures列表
        structureAdapter.notifyDataSetChanged();

        // 选中则获取数据
        if (refresh)
            loadEmployees(pid + "");
    }

    /**
     * 加载该Pid下的员工列表数据
     *
     * @param structureId 部门ID
     */
    private void loadEmployees(String structureId) {
        // If structureList is not loaded yet and the id is non-empty, rootSelected keeps its
        // previous value.
        if (TextUtils.isEmpty(structureId))
            rootSelected = true;
        else if (structureList != null && structureList.getRootItem() != null)
            this.rootSelected = structureId.equals(String.valueOf(structureList.getRootItem().getId()));

        Map<String, Object> map = new HashMap<>();
        map.put("organize", rootSelected ? "" : structureId);
        // The flag is captured per request because several requests can overlap on the shared
        // field.
        final boolean root = rootSelected;
        DataManage.request("/app2_employee_list", true, null,
                map, new RequestCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // Restored from the captured copy before parsing, since an earlier
                        // request's onFinish may have cleared the shared field in between.
                        rootSelected = root;
                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        showNetworkError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the pull-to-refresh header whether the request succeeded or failed.
                        refreshFrame.refreshComplete();
                        // The flag is cleared after each request, so a later parse does not save
                        // partial lists as the full contact set.
                        rootSelected = false;
                    }
                }
        );
    }

    /**
     * Overridable like the other base classes. The saving step must stay here, because it depends
     * on rootSelected being set for the current reply.
     */
    protected ContactList parseList(String response) throws HttpResponseResultException {
        ContactList contactList = Parser.parseObject(new ContactList(), response);
        // 主要用于加入到内存中去
        if (rootSelected)
            SealUserInfoManager.getInstance().saveContacts(contactList.getList());
        return contactList;
    }
}
