/*
 * Shows a paginated list of field-work visit or daily-log records for the current user or for one
 * subordinate, and on a single-day view also pins those records on a Baidu map. The start method
 * packs type, range and employee into extras, and initParams reads them back under the same keys.
 * requestPage chooses the endpoint and query from those fields. Each response goes through
 * parseResponse into the shared adapter. On a refresh, onLoadComplete rebuilds the sticky headers
 * and then redraws the map markers from the adapter's items.
 */
package cn.fenletro.hrbp.feature.fieldwork.tatistical;

import android.app.Activity;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.fieldwork.RecordList;
import cn.fenletro.hrbp.bean.fieldwork.StatisticalRange;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.fieldwork.support.FieldWorkRecordAdapter;
import cn.fenletro.hrbp.service.mapapi.RecordOverlay;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersDecoration;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 拜访记录列表
 */

public class FieldWorkRecordListFragment extends LsBaseListRecyclerViewFragment
        <RecordList.RecordItem> {

    /**
     * Map view from the layout; its lifecycle is forwarded in onResume, onPause and onDestroy.
     */
    @BindView(id = R.id.v_bd_map)
    private MapView mMapView;//地图容器
    /**
     * Map handle cached in initViews; showRecordsOnMap clears and refills it.
     */
    private BaiduMap baiduMap;//百度地图
    private FieldWorkRecordAdapter recordAdapter;
    /**
     * Replaced on every refresh, so the old instance must be removed before a new one is added.
     */
    private StickyRecyclerHeadersDecoration headersDecoration;
    private String type;//拜访类型：new_customer、total 或空（日志记录）
    private StatisticalRange range;//统计区间
    private int employeeId;//员工ID
    private String employeeName;//员工姓名

    /**
     * Opens this page inside the generic back activity; the map keys must match the KEY_*
     * constants that initParams reads.
     */
    public static void start(Activity activity, String type, Parcelable range, int employeeId,
                             String employeeName) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_TYPE, type);
        params.put(KEY_RANGE, range);
        params.put(KEY_EMPLOYEE_ID, employeeId);
        params.put(KEY_EMPLOYEE_NAME, employeeName);
        LsSimpleBackActivity.start(activity, params, SimpleBackPage.FIELDWORK_RECORDS);
    }

    @Override
    protected void initParams() {
        type = getActivityIntent().getStringExtra(KEY_TYPE);
        range = getActivityIntent().getParcelableExtra(KEY_RANGE);
        if (range == null) {
            // Falls back to an empty range so requestPage and showRecordsOnMap can call
            // range.getType() without a null check.
            range = new StatisticalRange();
        }
        employeeId = getActivityIntent().getIntExtra(KEY_EMPLOYEE_ID, 0);
        employeeName = getActivityIntent().getStringExtra(KEY_EMPLOYEE_NAME);
        super.initParams();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Only "new_customer" gets its own title; any other type, such as "total", uses the
        // visit-detail title. A positive employeeId means a subordinate is being viewed, so their
        // name is put into the title.
        switch (type) {
            case "new_customer":
                //新客户拜访列表
                getTitleBuilder().setTitle(
                        employeeId > 0 ? employeeName + "拜访的新客户" : "我拜访的新客户");
                break;
            default:
                getTitleBuilder().setTitle(
                        employeeId > 0 ? employeeName + "的拜访详情" : "我的拜访详情");
                break;
        }
        baiduMap = mMapView.getMap();
    }

    @Override
    protected LsBaseRecyclerViewAdapter<RecordList.RecordItem> createAdapter() {
        recordAdapter = new FieldWorkRecordAdapter(recyclerView.getRecyclerView(),
                new ArrayList<RecordList.RecordItem>());
        recordAdapter.setup(activity, type);
        headersDecoration = new StickyRecyclerHeadersDecoration(recordAdapter);
        recyclerView.addItemDecoration(headersDecoration);
        return recordAdapter;
    }

    @Override
    protected void requestPage(int pageIndex) {
        // Endpoint precedence is: own records by default, the subordinate endpoint when employeeId
        // > 0, and the daily-log endpoint whenever type is empty. With type empty and employeeId
        // 5, the URL is /legwork_daily_records and employee_id=5 is still sent.
        String url = "/legwork_self_records";
        Map<String, Object> params = new HashMap<>();
        if (employeeId > 0) {
            //查看属下的拜访和日志
            url = "/legwork_employee_records";
            params.put("employee_id", employeeId);
        }
        // Range type 0 sends one date, 1 sends a start and end date, and 2 sends a month; any
        // other value adds no date filter.
        switch (range.getType()) {
            case 0:
                params.put("date", range.getDate());
                break;
            case 1:
                params.put("date_start", range.getDateStart());
                params.put("date_end", range.getDateEnd());
                break;
            case 2:
                params.put("month", range.getMonth());
                break;
        }
        if (TextUtils.isEmpty(type)) {//日志记录列表
            url = "/legwork_daily_records";
        } else {//拜访记录列表
            // Only these two types are forwarded to the server; any other non-empty type requests
            // visit records without a type filter.
            switch (type) {
                case "new_customer":
                case "total":
                    params.put("type", type);
                    break;
            }
        }
        params.put("page", pageIndex);
        DataManage.request(url, true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                // Hands the raw JSON to the base list logic, which parses it through
                // parseResponse.
                loadData(s);
            }

            @Override
            public void logError(String s) {
                super.logError(s);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<RecordList.RecordItem> parseResponse(String response) throws
            HttpResponseResultException {
        return Parser.parseObject(new RecordList(), response);
    }

    @Override
    protected void onItemClick(View view, RecordList.RecordItem record, int position) {
    }

    @Override
    protected void onLoadComplete(boolean refresh) {
        // The response can arrive after the page has closed; touching the views then would act on
        // a dead activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Only a refresh resets headers and the map, so pages loaded later are not drawn on the
        // map until the next refresh.
        if (refresh) {
            // Removing the old decoration first keeps exactly one sticky-header decoration
            // attached to the list.
            recyclerView.removeItemDecoration(headersDecoration);
            recordAdapter.setup(activity, type);
            headersDecoration = new StickyRecyclerHeadersDecoration(recordAdapter);
            recyclerView.addItemDecoration(headersDecoration);
            showRecordsOnMap();
        }
        super.onLoadComplete(refresh);
    }

    /**
     * Marker overlay whose click handler shows the tapped record's place in a bubble pinned to the
     * map.
     */
    private class MyPoiOverlay extends RecordOverlay {
        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onItemClick(int index) {
            super.onItemClick(index);
            RecordList.RecordItem record = (RecordList.RecordItem) getRecordItems().get(index);
            // 创建一个用于显示的自定义View
            if (popView != null) {
                mMapView.removeView(popView);
            }
            popView = new TextView(activity);
            popView.setBackgroundResource(R.drawable.pop_map);
            popView.setTextColor(0xffffffff);
            popView.setText(record.getPlace());
            // 设置layoutParams和layoutMode
            MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder()
                    .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                    .position(new LatLng(record.getLatitude(), record.getLongitude()))
                    .width(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .yOffset(-150)
                    .build();
            // 显示popupView
            mMapView.addView(popView, layoutParams);
            // Returning true marks the marker click as handled.
            return true;
        }
    }

    /**
     * Shared between marker clicks so the previous bubble can be removed.
     */
    private TextView popView = null;//当前点击Item对应的自定义View

    private void showRecordsOnMap() {
        // The map is shown only for the daily-log list or the "total" visit list when the range is
        // a single day; otherwise its visibility is left unchanged.
        if ((TextUtils.isEmpty(type) ||
                "total".equals(type))
                && range.getType() == 0) {
            //日志列表/全部拜访列表按日查看时展示地图
            mMapView.setVisibility(View.VISIBLE);
            // The 200 ms delay lets the newly visible map view lay out before markers are added
            // and the camera zoomed.
            mMapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clears markers from the previous load before the current adapter items are
                    // drawn.
                    baiduMap.clear();
                    MyPoiOverlay overlay = new MyPoiOverlay(baiduMap);
                    baiduMap.setOnMarkerClickListener(overlay);
                    overlay.setRecordItems(recordAdapter.getItems());
                    overlay.addOverlays();
                    overlay.zoomToFitMarkers();
                }
            }, 200);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fieldwork_record_list;
    }

    /**
     * Extra keys shared by start and initParams.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_RANGE = "range";
    public static final String KEY_EMPLOYEE_ID = "employee_id";
    public static final String KEY_EMPLOYEE_NAME = "employee_name";

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        // Cleared after destroy so the destroyed map view is not used again.
        mMapView = null;
        super.onDestroy();
    }
}
