/*
 * Loads a paged list of approval documents for one category, chosen by the type extra, from one of
 * three server paths, and lets the user check documents to return as attachments. initData reads
 * the title and type extras, initWidget builds a status filter and, for attendance categories
 * only, a leave-type filter. Each filter choice stores its key in a field that requestPage reads
 * and then calls refresh. Tapping the 确定 title button packs every checked loaded document into an
 * Attachment, returns them with result code 1002 and finishes; tapping a row opens that document's
 * detail page instead.
 */
package cn.fenletro.hrbp.feature.common;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Attachment;
import cn.fenletro.hrbp.bean.DocumentList;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.common.support.LinkDocumentsAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.ExpandTabView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.SingleLevelMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 审批单证列表选择
 */
public class LinkDocumentsListFragment extends
        LsBaseListRecyclerViewFragment<DocumentList.Document> {
    /**
     * The type values must match the types array in LinkDocumentsFragment, which passes one of
     * them in under EXTRA_TYPE.
     */
    public final static String EXTRA_TITLE = "title";
    public final static String EXTRA_TYPE = "type";
    public final static String TYPE_COMMON_APPLY = "common_apply";
    public final static String TYPE_COMMON_APPROVAL = "common_approval";
    public final static String TYPE_COMMON_COPY = "common_copy";
    public final static String TYPE_ATTENDANCE_APPLY = "attendance_apply";
    public final static String TYPE_ATTENDANCE_APPROVAL = "attendance_approval";

    /**
     * If the type extra is missing or unknown, no branch in requestPage matches and the request
     * goes out with an empty path.
     */
    String title, type;
    @BindView(id = R.id.etv_menu)
    private ExpandTabView mEtvMenu;
    @BindView(id = R.id.ll_expand)
    private ViewGroup mLlMenu;
    private SingleLevelMenuView statusMenu;
    private SingleLevelMenuView vacateTypeMenu;
    private ArrayList<View> menuViews = new ArrayList<View>();
    private ArrayList<String> menuTitles = new ArrayList<String>();
    /**
     * Status starts at "2", the 审批完成 entry of the status menu; an empty vacateType sends
     * vacate_type with no value, meaning no leave-type filter.
     */
    String status = "2", vacateType = "";

    @Override
    protected void initData() {
        // Read before super.initData so the fields are set before the base setup runs.
        title = getIntent().getStringExtra(EXTRA_TITLE);
        type = getIntent().getStringExtra(EXTRA_TYPE);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_link_documents_list;
    }

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        getTitleBar().setTitle(title);
        getTitleBar().setRightText("确定");
        getTitleBar().setRightClickListener(this);
        ArrayList<Integer> widths = new ArrayList<>();
        // w is the width unit for the filter tabs: the status tab gets three units and the
        // leave-type tab seven.
        int w = DensityUtils.a(AppContext.getInstance(), 45);
        // 审批状态
        final TreeMap<String, String> statusMap = new TreeMap<String, String>();
        statusMap.put("0", "全部");
        statusMap.put("1", "审批中");
        statusMap.put("2", "审批完成");
        statusMenu = new SingleLevelMenuView(mActivity);
        statusMenu.setData(statusMap, status);
        statusMenu.setOnSelectListener(new SingleLevelMenuView.OnSelectListener() {
            @Override
            public void onSelect(String key, String text) {
                status = key;
                // Tab 0 is always the status filter, because it is added to the menu lists first.
                mEtvMenu.setTabTitle(statusMap.get(key), 0);
                refresh();
            }
        });
        menuViews.add(statusMenu);
        menuTitles.add(statusMap.get(status));
        widths.add(w * 3);

        // 假勤类型
        if (TYPE_ATTENDANCE_APPLY.equals(type) || TYPE_ATTENDANCE_APPROVAL.equals(type)) {
            final Map<String, String> vacateTypeMap = UserManager.getVacateTypes();
            vacateTypeMenu = new SingleLevelMenuView(mActivity);
            // Key "0" is the initial selection and is also looked up for the tab title; if the map
            // lacks "0", that title is null.
            vacateTypeMenu.setData(vacateTypeMap, "0");
            vacateTypeMenu.setOnSelectListener(new SingleLevelMenuView.OnSelectListener() {
                @Override
                public void onSelect(String key, String text) {
                    // Key "0" becomes an empty filter. For example, choosing key "3" sends
                    // vacate_type=3, while choosing "0" sends it empty.
                    if ("0".equals(key))
                        vacateType = "";
                    else
                        vacateType = key;
                    mEtvMenu.setTabTitle(vacateTypeMap.get(key), 1);
                    refresh();
                }
            });
            menuViews.add(vacateTypeMenu);
            menuTitles.add(vacateTypeMap.get("0"));
            widths.add(w * 7);
        }

        // The three lists are filled in step, so index i of each describes the same tab.
        mEtvMenu.setMenus(menuTitles, menuViews, widths);

        // 抄送单证没有筛选项
        if (TYPE_COMMON_COPY.equals(type)) mLlMenu.setVisibility(View.GONE);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<DocumentList.Document> createAdapter() {
        return new LinkDocumentsAdapter(recyclerView.getRecyclerView(),
                new ArrayList<DocumentList.Document>());
    }

    @Override
    protected void requestPage(int page) {
        String url = "";
        Map<String, String> params = new HashMap<>();

        // The three general categories share one path and differ only in the type parameter 1, 2
        // or 3; the attendance categories use separate paths and add vacate_type.
        if (TYPE_COMMON_APPLY.equals(type)) {
            url = "/personal/api/generalAllSearch";
            params.put("type", "1");
            params.put("status", status);
        } else if (TYPE_COMMON_APPROVAL.equals(type)) {
            url = "/personal/api/generalAllSearch";
            params.put("type", "2");
            params.put("status", status);
        } else if (TYPE_COMMON_COPY.equals(type)) {
            url = "/personal/api/generalAllSearch";
            params.put("type", "3");
            params.put("status", status);
        } else if (TYPE_ATTENDANCE_APPLY.equals(type)) {
            url = "/kaoqin/api/myVacate";
            params.put("status", status);
            params.put("vacate_type", vacateType);
        } else if (TYPE_ATTENDANCE_APPROVAL.equals(type)) {
            url = "/kaoqin/api/myCheckVacate";
            params.put("status", status);
            params.put("vacate_type", vacateType);
        }

        // For example, page 2 is sent as page=2.
        params.put("page", "" + page);

        DataManage.get(url, true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                handleResponse(result);
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<DocumentList.Document> parseResponse(String response) throws HttpResponseResultException {
        return Parser.parseObject(new DocumentList(), response);
    }

    @Override
    public void onClick(View v) {
        // Only the right title button is handled here; super.onClick still runs for every click.
        if (v.getId() == getTitleBar().getRightTextId()) {
            ArrayList<Attachment> datas = new ArrayList<>();
            // Only documents already loaded into the adapter are considered. If none is checked,
            // an empty list is still returned.
            for (int i = 0; i < adapter.getItems().size(); i++) {
                DocumentList.Document document = adapter.getItems().get(i);
                if (document.getChecked() == 1) {
                    if (TYPE_COMMON_APPLY.equals(type) || TYPE_COMMON_APPROVAL.equals(type) || TYPE_COMMON_COPY.equals(type)) {
                        // The first Attachment argument is 1 for general documents and 2 for
                        // attendance documents.
                        datas.add(new Attachment(1, document.getTitle(), document.getId()));
                    } else if (TYPE_ATTENDANCE_APPLY.equals(type) || TYPE_ATTENDANCE_APPROVAL.equals(type)) {
                        datas.add(new Attachment(2, document.getTitle(), document.getId()));
                    }
                }
            }
            Intent data = new Intent();
            data.putParcelableArrayListExtra(LinkDocumentsFragment.EXTRA_DATA, datas);
            // 1002 is the code LinkDocumentsFragment waits for before passing the data on to its
            // own caller.
            mActivity.setResult(1002, data);
            mActivity.finish();
        }
        super.onClick(v);
    }

    @Override
    protected void onItemClick(View view, DocumentList.Document bean, int position) {
        if (TYPE_COMMON_APPLY.equals(type) || TYPE_COMMON_APPROVAL.equals(type) || TYPE_COMMON_COPY.equals(type)) {
            Map<String, Object> map = new HashMap<>();
            map.put("common_id", bean.getId());
            map.put("approval_status", -1);
            LsSimpleBackActivity.start(mActivity, map, SimpleBackPage.COMMON_APPROVAL_DETAIL);
        } else if (TYPE_ATTENDANCE_APPLY.equals(type) || TYPE_ATTENDANCE_APPROVAL.equals(type)) {
            Map<String, Object> map = new HashMap<>();
            map.put("vacate_id", bean.getId());
            LsSimpleBackActivity.start(mActivity, map, SimpleBackPage.APPROVAL_DETAIL);
        }
    }
}
