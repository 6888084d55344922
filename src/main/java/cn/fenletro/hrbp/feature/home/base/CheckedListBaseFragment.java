/*
 * Loads pages of the already-approved list from /app_checked_list and parses each reply into
 * CheckedList items. Subclasses supply the adapter and the row actions. requestPage sends the
 * inherited selectedFilter with the page index, and the reply returns to the base class through
 * handleResponse or onLoadFailed.
 */
package cn.fenletro.hrbp.feature.home.base;

import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.home.CheckedList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.home.HomeBaseListFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 我已审批的
 */
public abstract class CheckedListBaseFragment extends HomeBaseListFragment<CheckedList.Checked> {

    /**
     * Builds a new map on each call, so the request carries the filter value as it stands at call
     * time, together with the given page index.
     */
    @Override
    protected void requestPage(int pageIndex) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("type", selectedFilter);
        maps.put("page", pageIndex);

        // Both callbacks run super first, then hand the raw text to handleResponse or call
        // onLoadFailed, which ignores the message.
        DataManage.request("/app_checked_list", true, null, maps, new RequestCallBack() {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                CheckedListBaseFragment.this.handleResponse(res);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                CheckedListBaseFragment.this.onLoadFailed();
            }
        });
    }

    /**
     * Fills a new CheckedList from the reply text. Parser.parseObject may throw
     * HttpResponseResultException, and this method passes it on to its caller.
     */
    @Override
    protected ListEntityImpl<CheckedList.Checked> parseResponse(String res) throws HttpResponseResultException {
        return Parser.parseObject(new CheckedList(), res);
    }
}
