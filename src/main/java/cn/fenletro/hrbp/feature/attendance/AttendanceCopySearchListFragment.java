/*
 * Keyword search over copied leave requests. The base class stores the search box text in keyword
 * and calls search. search resets paging and loads page 1 from /adapp_vacate_copy_to_list_search.
 * Results are parsed as a CopyList, and tapping an entry opens the approval detail page. An
 * optional vacate_type extra narrows the search.
 */
package cn.fenletro.hrbp.feature.attendance;

import android.view.View;

import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.attendance.CopyList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.attendance.support.AttendanceCopyAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 抄送搜索
 */

public class AttendanceCopySearchListFragment extends AttendanceSearchBaseListFragment<CopyList.Copy> {

    public static final String KEY_VACATE_TYPE = "vacate_type";
    /**
     * 0 is the default when the extra is absent and means no type filter; only values above 0 are
     * sent.
     */
    private int vacateType;

    @Override
    protected void initData() {
        vacateType = getIntent().getIntExtra(KEY_VACATE_TYPE, 0);
        super.initData();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<CopyList.Copy> createAdapter() {
        return new AttendanceCopyAdapter(recyclerView.getRecyclerView(), new ArrayList<CopyList.Copy>());
    }

    @Override
    public void search(String kw) {
        // 重置分页后从第一页加载
        currentPage = 0;
        maxPage = 0;
        totalCount = 0;
        emptyLayout.setErrorType(2);
        requestPage(1);
    }

    @Override
    protected void requestPage(int index) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", index);
        // Example: an extra of 0, or no extra at all, leaves vacate_type out of the request.
        if (vacateType > 0) {
            params.put("vacate_type", vacateType);
        }
        // keyword is sent with every page, so later pages keep the last searched text.
        params.put("keyword", keyword);
        DataManage.request("/adapp_vacate_copy_to_list_search", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                handleResponse(response);
            }

            @Override
            public void onFailure(String response) {
                super.onFailure(response);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<CopyList.Copy> parseResponse(String response) throws HttpResponseResultException {
        return Parser.parseObject(new CopyList(), response);
    }

    @Override
    protected void onItemClick(View view, CopyList.Copy entity, int pos) {
        Map<String, Object> args = new HashMap<>();
        // As in the copy list, the entry's vacate id is passed, and no check_id is sent.
        args.put("vacate_id", entity.getVacate_id());
        LsSimpleBackActivity.start(mActivity, args, SimpleBackPage.APPROVAL_DETAIL);
    }
}
