/*
 * Shows a paged list of general or leave documents, chosen by the type extra, from which the user
 * checks items to link to a request. initData reads the title and type before the base setup runs.
 * initView then builds a status filter and, for the two attendance types only, a leave-type
 * filter; every filter change stores its value and calls refresh. requestPage picks the endpoint
 * and parameters from the type and the current filters. The confirm button returns the checked
 * documents as Attachment objects under data, with result code 1002.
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

public class LinkAttendanceListFragment extends LsBaseListRecyclerViewFragment<DocumentList.Document> {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TYPE = "type";

    /**
     * Values of the type extra. They select the endpoint in requestPage and the attachment kind in
     * onClick.
     */
    public static final String TYPE_COMMON_APPLY = "common_apply";
    public static final String TYPE_COMMON_APPROVAL = "common_approval";
    public static final String TYPE_COMMON_COPY = "common_copy";
    public static final String TYPE_ATTENDANCE_APPLY = "attendance_apply";
    public static final String TYPE_ATTENDANCE_APPROVAL = "attendance_approval";

    @BindView(id = R.id.etv_menu)
    private ExpandTabView mEtvMenu;
    @BindView(id = R.id.ll_expand)
    private ViewGroup mLlMenu;

    private ArrayList<View> menuViews = new ArrayList<View>();
    private ArrayList<String> menuTitles = new ArrayList<String>();

    String title;
    String type;
    /**
     * Current filters sent with each page: status starts at 2, and an empty vacateType stands for
     * every leave type.
     */
    String status = "2";
    String vacateType = "";

    private SingleLevelMenuView statusMenu;
    private SingleLevelMenuView vacateMenu;

    @Override
    protected void initData() {
        title = getActivityIntent().getStringExtra(EXTRA_TITLE);
        type = getActivityIntent().getStringExtra(EXTRA_TYPE);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_link_documents_list;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        getTitleBar().setTitle(title);
        getTitleBar().setRightText("确定");
        getTitleBar().setRightClickListener(this);

        ArrayList<Integer> menuWidth = new ArrayList<>();

        // Width unit for the tab menu; the status tab gets three units and the leave-type tab gets
        // seven.
        int width = DensityUtils.a(AppContext.getInstance(), 45);

        // A TreeMap keeps the keys sorted, so the options are listed as 1, 2, 3 (all, in approval,
        // completed).
        final TreeMap<String, String> statusMap = new TreeMap<>();
        statusMap.put("1", "全部");
        statusMap.put("2", "审批中");
        statusMap.put("3", "审批完成");
        statusMenu = new SingleLevelMenuView(mActivity);
        statusMenu.setData(statusMap, status);
        statusMenu.setOnSelectListener(new SingleLevelMenuView.OnSelectListener() {
            @Override
            public void onSelect(String index, String content) {
                status = index;
                mEtvMenu.setTitle(statusMap.get(index), 0);
                refresh();
            }
        });
        menuViews.add(statusMenu);
        menuTitles.add(statusMap.get(status));
        menuWidth.add(3 * width);

        // The leave-type filter exists only for the attendance types. Its key 0 is the all option
        // and maps to an empty vacateType.
        if (TYPE_ATTENDANCE_APPLY.equals(type) || TYPE_ATTENDANCE_APPROVAL.equals(type)) {
            final Map vacateMap = UserManager.getVacateTypes();
            vacateMenu = new SingleLevelMenuView(mActivity);
            vacateMenu.setData(vacateMap, "0");
            vacateMenu.setOnSelectListener(new SingleLevelMenuView.OnSelectListener() {

                @Override
                public void onSelect(String index, String content) {
                    if ("0".equals(index)) {
                        vacateType = "";
                    } else {
                        vacateType = index;
                    }
                    mEtvMenu.setTitle((String) vacateMap.get(index), 1);
                    refresh();
                }
            });
            menuViews.add(vacateMenu);
            menuTitles.add((String) vacateMap.get("0"));
            menuWidth.add(7 * width);
        }
        mEtvMenu.setMenus(menuTitles, menuViews, menuWidth);


        // The copy type hides the whole filter bar, so its status stays at the default 2.
        if (TYPE_COMMON_COPY.equals(type)) {
            mLlMenu.setVisibility(View.GONE);
        }
    }

    @Override
    protected LsBaseRecyclerViewAdapter<DocumentList.Document> createAdapter() {
        return new LinkDocumentsAdapter(recyclerView.getRecyclerView(), new ArrayList<DocumentList.Document>());
    }

    @Override
    protected void requestPage(int page) {
        // The common types share one endpoint and differ only by type 1, 2 or 3. The attendance
        // types use their own endpoints and add vacate_type. Every type sends the page number as a
        // string.
        String api = "";
        Map<String, String> params = new HashMap<>();
        if (TYPE_COMMON_APPLY.equals(type)) {
            api = "/personal/api/generalAllSearch";
            params.put("type", "1");
            params.put("status", status);
        } else if (TYPE_COMMON_APPROVAL.equals(type)) {
            api = "/personal/api/generalAllSearch";
            params.put("type", "2");
            params.put("status", status);
        } else if (TYPE_COMMON_COPY.equals(type)) {
            api = "/personal/api/generalAllSearch";
            params.put("type", "3");
            params.put("status", status);
        } else if (TYPE_ATTENDANCE_APPLY.equals(type)) {
            api = "/kaoqin/api/myVacate";
            params.put("status", status);
            params.put("vacate_type", vacateType);
        } else if (TYPE_ATTENDANCE_APPROVAL.equals(type)) {
            api = "/kaoqin/api/myCheckVacate";
            params.put("status", status);
            params.put("vacate_type", vacateType);
        }

        params.put("page", "" + page);
        // Success goes to the base class's handleResponse, and failure goes to onLoadFailed.
        DataManage.get(api, true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String responseString) {
                super.onSuccess(responseString);
                handleResponse(responseString);
            }

            @Override
            public void onFailure(String responseString) {
                super.onFailure(responseString);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<DocumentList.Document> parseResponse(String responseString) throws HttpResponseResultException {
        return Parser.parseObject(new DocumentList(), responseString);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm text builds a result. Each checked document becomes kind 1 for the
        // common types or kind 2 for the attendance types, keeping its title and id. When nothing
        // is checked, an empty list is still returned.
        if (v.getId() == getTitleBar().getRightTextId()) {
            ArrayList<Attachment> chooseList = new ArrayList<>();
            for (int i = 0; i < adapter.getItems().size(); i++) {
                DocumentList.Document document = (DocumentList.Document) adapter.getItems().get(i);
                if (document.getChecked() == 1) {
                    if (TYPE_COMMON_APPLY.equals(type) || TYPE_COMMON_APPROVAL.equals(type) || TYPE_COMMON_COPY.equals(type)) {
                        chooseList.add(new Attachment(1, document.getTitle(), document.getId()));
                    } else if (TYPE_ATTENDANCE_APPLY.equals(type) || TYPE_ATTENDANCE_APPROVAL.equals(type)) {
                        chooseList.add(new Attachment(2, document.getTitle(), document.getId()));
                    }
                }
            }

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("data", chooseList);
            mActivity.setResult(1002, intent);
            mActivity.finish();
        }
        super.onClick(v);
    }

    @Override
    protected void onItemClick(View view, DocumentList.Document item, int position) {
        // Opens the matching detail page: common documents by common_id with approval_status -1,
        // and attendance documents by vacate_id.
        if (TYPE_COMMON_APPLY.equals(type) || TYPE_COMMON_APPROVAL.equals(type) || TYPE_COMMON_COPY.equals(type)) {
            Map<String, Object> bundle = new HashMap<>();
            bundle.put("common_id", item.getId());
            bundle.put("approval_status", -1);
            LsSimpleBackActivity.start(mActivity, bundle, SimpleBackPage.COMMON_APPROVAL_DETAIL);
        } else if (TYPE_ATTENDANCE_APPLY.equals(type) || TYPE_ATTENDANCE_APPROVAL.equals(type)) {
            Map<String, Object> bundle = new HashMap<>();
            bundle.put("vacate_id", item.getId());
            LsSimpleBackActivity.start(mActivity, bundle, SimpleBackPage.APPROVAL_DETAIL);
        }
    }

}
