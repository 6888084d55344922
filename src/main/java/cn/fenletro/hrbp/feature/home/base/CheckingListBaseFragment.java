/*
 * Loads pages of the list still waiting for my approval from /app_wait_check_list and parses them
 * into CheckingList items. Subclasses add the adapter and the row handling. Each page request
 * carries the inherited selectedFilter and the page index, and the reply goes back to the base
 * class through handleResponse or onLoadFailed.
 */
package cn.fenletro.hrbp.feature.home.base;

import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.home.CheckingList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.home.HomeBaseListFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 待我审批的
 */
public abstract class CheckingListBaseFragment extends HomeBaseListFragment<CheckingList.Checking> {

    /**
     * Builds a new parameter map on each call with "type" taken from selectedFilter and "page"
     * from the argument. Stale values never carry over between pages.
     */
    @Override
    protected void requestPage(int pageIndex) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("type", selectedFilter);
        maps.put("page", pageIndex);

        // Both callbacks run super first, then hand the raw text to handleResponse or call
        // onLoadFailed, which ignores the message.
        DataManage.request("/app_wait_check_list", true, null, maps, new RequestCallBack() {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                CheckingListBaseFragment.this.handleResponse(str);
            }

            @Override
            public void onFailure(String str) {
                super.onFailure(str);
                CheckingListBaseFragment.this.onLoadFailed();
            }
        });
    }

    /**
     * Parses into a new CheckingList instance each time. Any HttpResponseResultException from
     * Parser.parseObject propagates out.
     */
    @Override
    protected ListEntityImpl<CheckingList.Checking> parseResponse(String res) throws HttpResponseResultException {
        return Parser.parseObject(new CheckingList(), res);
    }
}
