/*
 * Loads pages of my initiated requests whose approval is finished, from /app_my_send_checked_list,
 * and parses them into SendedList items. Concrete subclasses provide the adapter and the click
 * handling. The inherited selectedFilter and the page index form the query, and results come back
 * through handleResponse or onLoadFailed.
 */
package cn.fenletro.hrbp.feature.home.base;

import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.home.SendedList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.home.HomeBaseListFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 我已发起审批的
 */
public abstract class SendedListBaseFragment extends HomeBaseListFragment<SendedList.Sended> {

    /**
     * Creates a new map on each call. "type" is read from selectedFilter when the request is made,
     * so a filter changed earlier is reflected in the next page.
     */
    @Override
    protected void requestPage(int pageIndex) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("type", selectedFilter);
        maps.put("page", pageIndex);

        // Both callbacks run super first, then hand the raw text to handleResponse or call
        // onLoadFailed, which ignores the message.
        DataManage.request("/app_my_send_checked_list", true, null, maps, new RequestCallBack() {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                SendedListBaseFragment.this.handleResponse(res);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                SendedListBaseFragment.this.onLoadFailed();
            }
        });
    }

    /**
     * Returns a new SendedList filled from the reply text. An HttpResponseResultException from
     * Parser.parseObject is not caught here.
     */
    @Override
    protected ListEntityImpl<SendedList.Sended> parseResponse(String res) throws HttpResponseResultException {
        return Parser.parseObject(new SendedList(), res);
    }
}
