package cn.fenletro.hrbp.feature.attendance;

import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.attendance.CopyList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;

import java.util.HashMap;
import java.util.Map;

/**
 * 抄送
 */

public abstract class AttendanceCopyBaseListFragment extends AttendanceBaseListFragment<CopyList.Copy> {
    /**
     * Loads one page of copied items. vacate_type is always sent, and it is empty when no filter
     * is chosen. Results go to handleResponse and failures go to onLoadFailed.
     */
    @Override
    protected void requestPage(int index) {
        Map<String, Object> params = new HashMap<>();
        params.put("vacate_type", filterType);
        params.put("page", index);
        DataManage.request("/adapp_vacate_copy_list", true, null, params, new RequestCallBack() {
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
        // Both copy list screens parse the response into a CopyList.
        return Parser.parseObject(new CopyList(), response);
    }
}
