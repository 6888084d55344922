/*
 * Shows one list of attendance records for a date, an organization id and a record type, all taken
 * from the arguments bundle. readArguments fills the fields and loadData posts them to the
 * daily-detail endpoint. On success the body goes to handleResponse, and parseResponse turns raw
 * text into an AttendanceList. showData then reads that list from the inherited entity field and
 * picks a row layout and adapter by type.
 */
package cn.fenletro.hrbp.feature.query;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.query.AttendanceList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.query.support.AttendanceComplexityAdapter;
import cn.fenletro.hrbp.feature.query.support.AttendanceSimpleListAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;

import java.util.HashMap;
import java.util.Map;

public class AttendanceDetailListFragment extends LsBaseSimpleFragment {

    protected String title;
    protected String date;
    protected int organizeId;
    protected String type;

    protected ListView listView;

    @Override
    protected Entity parseResponse(String rawResponse) throws HttpResponseResultException {
        return parseAttendance(rawResponse);
    }

    @Override
    protected void readArguments() {
        Bundle bundle = getArguments();
        // Each value falls back to its default, "" or 0, when the key is missing or holds null, so
        // type is never null in the switch in showData.
        title = bundle.getString("title", "");
        date = bundle.getString("date", "");
        organizeId = bundle.getInt("id", 0);
        type = bundle.getString("type", "");
        super.readArguments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attendance_detail_list;
    }

    @Override
    protected void initView(View view) {
        listView = (ListView) findView(R.id.lv_detail);
        super.initView(view);
        // Pages built by AttendanceSignDetailViewPage pass no title, so title stays "" and the
        // title bar keeps whatever the base class set.
        if (!TextUtils.isEmpty(title)) {
            getTitleBar().setTitle(title);
        }
    }

    @Override
    protected void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("date", date);
        params.put("organize_id", organizeId);
        // The server keys differ from the bundle keys: the bundle's "id" is sent as "organize_id".
        params.put("type", type);

        DataManage.request("/attendance_daily_detail", true, null,
                params, new RequestCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        showNetworkError();
                    }
                });
    }

    protected AttendanceList parseAttendance(String rawData) throws HttpResponseResultException {
        // A fresh AttendanceList is filled for every response, so nothing carries over from an
        // earlier load.
        return Parser.parseObject(new AttendanceList(), rawData);
    }

    @Override
    protected void showData() {
        // Four types get the simple row layout and four get the complex one; any other type,
        // including "" from a missing argument, sets no adapter at all.
        switch (type) {
            case "signed" :
            case "un_sign" :
            case "late" :
            case "early" :
                listView.setAdapter(new AttendanceSimpleListAdapter(listView, ((AttendanceList) entity).getItemList(),
                        R.layout.item_attendance_simple, type));
                break;
            case "holiday" :
            case "business" :
            case "out" :
            case "ot" :
                listView.setAdapter(new AttendanceComplexityAdapter(listView, ((AttendanceList) entity).getItemList(),
                        R.layout.item_attendance_complexity, type));
                break;
        }

        // The empty check runs after the adapter is set and whatever the type, so an empty list
        // still switches emptyLayout to state 3.
        if (((AttendanceList) entity).getItemList().isEmpty()) {
            emptyLayout.setErrorType(3);
        }
    }

}
