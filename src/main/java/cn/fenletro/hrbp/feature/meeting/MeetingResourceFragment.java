/*
 * Pages through meeting resources from the /meeting_resource_list endpoint and hands the tapped
 * one back to the fragment that opened this page. requestPage sends the page index, passes a
 * successful response to loadData and reports failure through onLoadFailed. parseResponse turns a
 * response into a MeetingResource through Parser. A tap puts the item into the result Intent under
 * EXTRA_DATA with result code 1020, then finishes the host activity.
 */
package cn.fenletro.hrbp.feature.meeting;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.meeting.MeetingResource;
import cn.fenletro.hrbp.bean.meeting.ResourceItem;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.meeting.support.MeetingResourceListAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 会议资源选择列表
 */
public class MeetingResourceFragment extends LsBaseListRecyclerViewFragment<ResourceItem> {

    /**
     * Extra key under which onItemClick stores the chosen ResourceItem, so the caller reads the
     * pick back with this same key.
     */
    public static final String EXTRA_DATA = "data";

    public static void launchPicker(Fragment fragment) {
        // Opened for a result with request code 120 and no arguments, so the picked item arrives
        // in the calling fragment's onActivityResult.
        LsSimpleBackActivity.startForResult(fragment, null, SimpleBackPage.MEETING_SELECTED, 120);
    }

    @Override
    protected ListEntityImpl parseResponse(String response) throws HttpResponseResultException {
        return startParser(response);
    }

    @Override
    protected void requestPage(int pageIndex) {

        Map<String, Object> params = new HashMap<>();

        params.put("page", pageIndex);

        DataManage.request("/meeting_resource_list", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String response) {
                super.onNext(response);
                loadData(response);

            }

            @Override
            public void logError(String msg) {
                super.logError(msg);
                onLoadFailed();

            }
        });

    }

    @Override
    protected LsBaseRecyclerViewAdapter<ResourceItem> createAdapter() {
        // The adapter starts with an empty list and is bound to the recycler view held by the base
        // class.
        return new MeetingResourceListAdapter(recyclerView.getRecyclerView(), new ArrayList<ResourceItem>());
    }

    protected MeetingResource startParser(String response) throws HttpResponseResultException {
        return Parser.parseObject(new MeetingResource(), response);
    }

    @Override
    protected void onItemClick(View v, ResourceItem data, int position) {

        Intent intent = new Intent();
        // The cast requires each ResourceItem to be Parcelable; otherwise it throws
        // ClassCastException before any result is set.
        intent.putExtra(EXTRA_DATA, (Parcelable) data);
        activity.setResult(1020, intent);
        activity.finish();
    }

}
