/*
 * Lets the user pick the exact place for a field-work check-in: a map marks the coordinates passed
 * in, and a list below starts with that place and fills with nearby places once one location fix
 * arrives. Tapping a list row drops a second marker there and moves the map to it. Tapping "确定"
 * returns the first checked row to the caller. The map view is told about resume, pause and
 * destroy. After destroy it is set to null, so a fix that arrives late is dropped.
 */
package cn.fenletro.hrbp.feature.fieldwork.card;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.fieldwork.FieldworkPoi;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 位置微调：地图上标出当前位置，下面列出附近的地点供选择。
 * "确定" hands the checked place back as a FieldworkPoi under FieldWorkCardFragment.EXTRA_LOCATION
 * with result code 1022.
 */
public class FieldWorkAdjustLocationFragment extends LsBaseFragment
        implements FieldWorkPoiAdapter.OnResultClickListener {

    /**
     * Extra keys that start() writes and readIntentExtras() reads back from the activity intent.
     */
    public static final String NAME_KEY = "name";
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";

    @BindView(id = R.id.v_bd_map)
    private MapView mMapView;
    @BindView(id = R.id.rv_poi)
    private RecyclerView mRvPoi;

    private BaiduMap baiduMap;
    private LocationClient locationClient;
    private FieldWorkPoiAdapter poiAdapter;
    /**
     * Backs the list adapter. Index 0 is always the current place, which starts out checked.
     */
    private final List<FieldworkPoi> pois = new ArrayList<>();
    /**
     * The marker of the row last tapped. It is kept so the next tap can remove it, so the map
     * never shows more than one picked marker.
     */
    private Overlay poiOverlay;

    private String name;
    private double latitude;
    private double longitude;

    /**
     * Opens the page from the place the card screen shows; the pick comes back with result 1022.
     */
    public static void start(Fragment fragment, String name, double latitude, double longitude) {
        Map<String, Object> params = new HashMap<>();
        params.put(NAME_KEY, name);
        params.put(LATITUDE_KEY, latitude);
        params.put(LONGITUDE_KEY, longitude);
        // The page opens with request code 122, while the result it sends back uses code 1022.
        LsSimpleBackActivity.startForResult(fragment, params, SimpleBackPage.FIELDWORK_ADJUST_LOCATION, 122);
    }

    @Override
    protected void readIntentExtras() {
        name = getActivityIntent().getStringExtra(NAME_KEY);
        // A missing coordinate reads as 0, so the marker and the map centre fall at 0,0.
        latitude = getActivityIntent().getDoubleExtra(LATITUDE_KEY, 0);
        longitude = getActivityIntent().getDoubleExtra(LONGITUDE_KEY, 0);
        super.readIntentExtras();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fieldwork_adjust_location;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBuilder().setRightText("确定");

        // The "my location" marker sits at the passed coordinates and stays there for the page's
        // whole life. Later taps add a separate overlay and never move this one.
        baiduMap = mMapView.getMap();
        LatLng point = new LatLng(latitude, longitude);
        baiduMap.addOverlay(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap(R.drawable.img_location_my)))
                .position(point));
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(point).zoom(17.0f);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        // Until the nearby places arrive, the list holds the current place, already checked.
        FieldworkPoi current = new FieldworkPoi(name == null ? "" : name, "", point);
        current.setChecked(true);
        pois.add(current);
        poiAdapter = new FieldWorkPoiAdapter(mRvPoi, pois);
        poiAdapter.setOnResultClickListener(this);
        mRvPoi.setLayoutManager(new LinearLayoutManager(activity));
        mRvPoi.setAdapter(poiAdapter);

        startLocation();
    }

    /**
     * Asks for one fix with its address and nearby places.
     */
    private void startLocation() {
        // Must run after the adapter is set, because showPlaces refreshes poiAdapter.
        locationClient = new LocationClient(activity);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stops the client on the first callback, so each page visit asks for one fix
                // only.
                locationClient.stop();
                // mMapView is null once onDestroy has run, so a fix that arrives after the page
                // closed is ignored.
                if (location == null || mMapView == null) {
                    return;
                }
                showPlaces(location);
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // A scan span of 0 asks the location SDK for a single fix rather than periodic updates.
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        // Turns on the address, location description and nearby-place list that showPlaces reads
        // from the fix.
        option.setIsNeedLocationPoiList(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * The current place first, then each nearby place; each carries the fix's address.
     */
    private void showPlaces(BDLocation location) {
        String address = location.getAddrStr() == null ? "" : location.getAddrStr();
        // With no name passed in, the address names the current place. For example, name "" and
        // address "X Rd 1" gives a first row called "X Rd 1".
        String currentName = TextUtils.isEmpty(name) ? address : name;
        // Clearing the list drops the placeholder row from initView, so index 0 is again the
        // current place.
        pois.clear();
        // The current place keeps the coordinates passed in, not the fix's own.
        FieldworkPoi current = new FieldworkPoi(currentName, address, new LatLng(latitude, longitude));
        current.setChecked(true);
        pois.add(current);
        List<Poi> poiList = location.getPoiList();
        if (poiList != null) {
            // Every nearby place gets the fix's coordinates and address, so tapping any of them
            // moves the map to the same point.
            LatLng fix = new LatLng(location.getLatitude(), location.getLongitude());
            for (Poi poi : poiList) {
                // Skips places with no name and a place whose name matches the first row. For
                // example, a nearby "X Rd 1" is dropped when the first row is already "X Rd 1".
                if (!TextUtils.isEmpty(poi.getName()) && !poi.getName().equals(currentName)) {
                    pois.add(new FieldworkPoi(poi.getName(), address, fix));
                }
            }
        }
        // The list was changed in place, so the adapter is told to redraw all rows.
        poiAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResultClick(FieldworkPoi item, int position) {
        // Removes the previous pick's marker before adding a new one.
        if (poiOverlay != null) {
            poiOverlay.remove();
        }
        poiOverlay = baiduMap.addOverlay(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap(R.drawable.img_location_all)))
                .position(item.getLocation()));
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(item.getLocation()).zoom(17.0f);
        // Animates to the tapped place at the same zoom of 17 that initView used.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    @Override
    public void onViewClicked(View v) {
        if (v.getId() == getTitleBuilder().getRightTextId()) {
            FieldworkPoi checked = null;
            // The first checked row wins. The check state comes from the FieldworkPoi objects, not
            // from this method.
            for (FieldworkPoi poi : pois) {
                if (poi.isChecked()) {
                    checked = poi;
                    break;
                }
            }
            // Rejects an empty name as well, which covers the unnamed placeholder row.
            if (checked == null || TextUtils.isEmpty(checked.getName())) {
                ToastUtils.show(activity, "请选择位置");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra(FieldWorkCardFragment.EXTRA_LOCATION, (Parcelable) checked);
            // Result code 1022 carries the pick, and finish() returns to the page that started
            // this one.
            activity.setResult(1022, intent);
            activity.finish();
            return;
        }
        // Other clicks, such as the title bar's left button, go to the base class.
        super.onViewClicked(v);
    }

    /**
     * The marker icon drawn from a drawable resource, 32 dp when the drawable has no size.
     */
    private Bitmap markerBitmap(int resId) {
        Drawable drawable = ContextCompat.getDrawable(activity, resId);
        // Shape or colour drawables report -1 as intrinsic size, so they fall back to 32 dp. At
        // density 2.0 that gives a 64×64 px bitmap.
        int defaultSize = DensityUtils.dip2px(activity, 32f);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : defaultSize;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : defaultSize;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw, or the drawable paints into a zero-sized area.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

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
        if (locationClient != null) {
            locationClient.stop();
        }
        mMapView.onDestroy();
        // Nulling the map view is what makes the location callback drop late fixes.
        mMapView = null;
        super.onDestroy();
    }
}
