/*
 * Shows a sign-in adjustment screen built on a Baidu map. The map draws a circle and a marker for
 * each saved sign location. A clock updates every second, and a status block turns blue when the
 * device is inside a location's range or, for sign type 3, on a listed Wi-Fi. initWidget loads
 * SignInfo, starts the clock and then the location client. Each fix reaches updateMyLocation
 * through MyLocationListener, which redraws the user marker and recomputes inRange and
 * wifiMatched. A panel lists locations by distance plus the Wi-Fi entries, and picking an entry
 * moves the camera.
 */
package cn.fenletro.hrbp.feature.card.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.LocationInfo;
import cn.fenletro.hrbp.bean.SignInfo;
import cn.fenletro.hrbp.bean.SignInfoItem;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.set.UserAgreementFragment;
import cn.fenletro.hrbp.ui.base.LsBaseActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.GeoUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.common.SysOSUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;

public class SignAdjustActivity extends LsBaseActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_HOME = "home";
    /**
     * Registered with locationClient in initMapAndLocation; its callback is the only caller of
     * updateMyLocation, so all position and range updates flow from it.
     */
    public MyLocationListener locationListener = new MyLocationListener();
    LocationClient locationClient;
    /**
     * Stays true until the first fix has centred the camera at zoom 17; later fixes move only the
     * marker, not the camera.
     */
    boolean firstFix = true;
    private AppContext appContext;
    /**
     * Subscription of the one-second clock; onDestroy disposes it so the interval stops writing to
     * mTvSignTime.
     */
    private Disposable timerDisposable;

    @BindView(id = R.id.ll_msg)
    private ViewGroup mLlMsg;
    @BindView(id = R.id.tv_sign_title)
    private TextView mTvSignTitle;
    @BindView(id = R.id.tv_sign_time)
    private TextView mTvSignTime;
    @BindView(id = R.id.tv_msg)
    private TextView mTvMsg;
    @BindView(id = R.id.v_bg)
    private View mViewBg;
    @BindView(click = true, id = R.id.rl_bg)
    private ViewGroup mRlBg;

    @BindView(id = R.id.iv_sign_bg)
    private ImageView mIvSignBg;
    @BindView(id = R.id.iv_warning)
    private ImageView mIvWaring;
    @BindView(id = R.id.iv_gps)
    private ImageView mIvGps;
    @BindView(id = R.id.iv_wifi)
    private ImageView mIvWifi;


    @BindView(id = R.id.tv_range_tip)
    private TextView mTvRangeTip;
    @BindView(id = R.id.tv_distance)
    private TextView mTvDistance;
    @BindView(click = true, id = R.id.btn_range)
    private TextView mBtnRange;

    @BindView(id = R.id.ll_range)
    private LinearLayout mLlRange;
    @BindView(id = R.id.lv_range)
    private ListView mLvRange;
    @BindView(click = true, id = R.id.btn_cancel)
    private TextView mBtnCancel;

    @BindView(id = R.id.v_bd_map)
    private MapView mMapView;
    @BindView(click = true, id = R.id.btn_location)
    private ImageView mBtnLocation;
    @BindView(click = true, id = R.id.btn_help)
    private ImageView mBtnHelp;

    @BindView(click = true, id = R.id.btn_close)
    private ImageView mBtnClose;
    @BindView(click = true, id = R.id.btn_sign)
    private ViewGroup mBtnSign;

    @BindView(click = true, id = R.id.rl_content)
    private ViewGroup mRlContent;
    private BaiduMap baiduMap;
    private boolean home;
    private String status;
    /**
     * Combined styling state, set at the end of updateMyLocation to inRange or wifiMatched.
     */
    private boolean showInRange = false;
    /**
     * Result of the previous geofence check; comparing the new result against it makes the popup
     * appear only on the change from outside to inside.
     */
    private boolean inRange = false;
    private SignInfo signInfo;
    private LatLng myLatLng;
    /**
     * Kept so each new fix removes the old user marker before adding a fresh one, leaving a single
     * marker on the map.
     */
    private Overlay myLocationMarker = null;
    private ConnectivityManager connectivityManager;  //网络管理
    private WifiManager wifiManager;

    /**
     * Wi-Fi match result from the last fix; only updated when the sign type is 3, otherwise it
     * stays false.
     */
    private boolean wifiMatched = false;
    /**
     * At most one popup label exists at a time, because showRangePopup and moveToMyLocation remove
     * any existing one before doing anything else.
     */
    private TextView rangePopup = null;

    /**
     * 分配并启动计时器
     */
    private void startTimer() {
        // 每1秒发射一个数字
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // 回到主线程更新UI
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long value) throws Exception {
                        // interval starts at 0, so the first tick comes at once. The tick count is
                        // ignored and each tick writes the current wall time as HH:mm:ss.
                        updateTime(value);
                    }

                    public void updateTime(Long value) throws Exception {
                        if (mTvSignTime != null) {
                            mTvSignTime.setText(DateUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss"));
                        }
                    }
                });
    }

    @Override
    public void initData() {
        // Extras are read here; status becomes the title text and home hides mViewBg in
        // initWidget.
        status = getIntent().getStringExtra(EXTRA_STATUS);
        home = getIntent().getBooleanExtra(EXTRA_HOME, false);

        super.initData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        appContext = AppContext.getInstance();
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

        mViewBg.setVisibility(home ? View.GONE : View.VISIBLE);
        // Adds the value from DensityUtils.f to mRlBg's existing top padding, keeping its own
        // padding as the base.
        int top = DensityUtils.f(appContext);
        mRlBg.setPadding(0, mRlBg.getPaddingTop() + top, 0, 0);

        // Row taps in the range panel are handled by onItemClick.
        mLvRange.setOnItemClickListener(this);

        mTvSignTitle.setText(status);
        // Titles shorter than four characters get the larger size. For example, a three-character
        // status is drawn at 30.72 and a five-character one at 21.12.
        if (!TextUtils.isEmpty(status)) {
            mTvSignTitle.setTextSize(status.length() < 4 ? 30.72f : 21.12f);
        }

        // signInfo may be null; map drawing, range checks and the list then skip their location
        // and Wi-Fi work.
        signInfo = UserManager.getSignInfo();

        // The clickable part of the Wi-Fi hint opens the system Wi-Fi settings screen.
        SpecialClickableUnit specialClickableUnit = new SpecialClickableUnit(mTvMsg, new OnClickableSpanListener() {

            @Override
            public void a(TextView tv, String clickText) {
                //跳转到wifi界面
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }

        });
        specialClickableUnit.a(Color.parseColor("#FAEAEA"));
        // The hint text gets an extra clickable unit in its own colour and a smaller size, wired
        // to the span listener above.
        SpannableStringBuilder spannableString = new SimplifySpanBuild("请打开Wi-Fi，Wi-Fi无需连接，即可帮助您提高定位精确准度。")
                .a(new SpecialTextUnit("打开Wi-Fi开关").b(Color.parseColor("#FB6767")).a(13.44f)
                        .a(specialClickableUnit))
                .a();
        mTvMsg.setText(spannableString);

        startTimer();

        // Runs after signInfo is loaded, because the circles and markers are drawn from it.
        initMapAndLocation();
    }

    private void initMapAndLocation() {
        Resources resources = appContext.getResources();
        mMapView.showZoomControls(false);
        baiduMap = mMapView.getMap();
        // Clears all overlays before the location circles and markers are drawn.
        baiduMap.clear();

        if (signInfo != null) {
            Bitmap bd = BitmapFactory.decodeResource(resources, R.drawable.img_location_aim);
            Matrix matrix = new Matrix();
            // The aim icon is scaled by density dpi / 800, so at 480 dpi the factor is 0.6 and a
            // 100-pixel icon becomes 60 pixels. One scaled bitmap is reused for every marker.
            float r = SysOSUtil.getDensityDpi() / 800f;
            matrix.postScale(r, r);
            Bitmap scaled = Bitmap.createBitmap(bd, 0, 0, bd.getWidth(), bd.getHeight(), matrix, true);
            List<LocationInfo> locations = signInfo.getLocationList();
            // For each location, draws a filled circle with the configured range as its radius and
            // an aim marker at its centre.
            for (int i = 0; i < locations.size(); i++) {
                LocationInfo locationInfo = locations.get(i);
                LatLng point = GeoUtils.parseLatLng(locationInfo.getPoint());
                CircleOptions circle = new CircleOptions()
                        .fillColor(0x1A0A8CE6)
                        .center(point)
                        .stroke(new Stroke(2, 0xFF3CA2E9))
                        .radius(StringUtils.a((Object) locationInfo.getRange()));
                baiduMap.addOverlay(circle);
                OverlayOptions o = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(scaled)).position(point);
                baiduMap.addOverlay(o);
            }
            bd.recycle();
        }

        // 开启定位
        locationClient = new LocationClient(AppContext.getInstance());
        // The listener must be registered before start so the first fix is delivered to it.
        locationClient.registerLocationListener(locationListener); //注册监听函数
        LocationClientOption option = new LocationClientOption();
        // GPS is on, coordinates are in bd09ll to match the map, and a fix is requested every 1000
        // ms, so updateMyLocation runs about once a second.
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    private void updateMyLocation(LatLng myLatLng) {
        // Stored for showRangeList, moveToLocationItem and moveToMyLocation, which measure
        // distances from it or move the camera to it.
        this.myLatLng = myLatLng;
        if (myLocationMarker != null) {
            myLocationMarker.remove();
        }

        Bitmap bd = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.img_location_my);
        Matrix matrix = new Matrix();
        // The user's icon is scaled by dpi / 560, so it comes out larger than the aim icons at the
        // same density; at 480 dpi the factor is about 0.857.
        float r = SysOSUtil.getDensityDpi() / 560f;
        matrix.postScale(r, r);
        Bitmap scaled = Bitmap.createBitmap(bd, 0, 0, bd.getWidth(), bd.getHeight(), matrix, true);

        myLocationMarker = baiduMap.addOverlay(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(scaled)).position(myLatLng));

        bd.recycle();

        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); //获取wifi连接状态
        // isWifi is true only when the Wi-Fi network is connected. It gates the Wi-Fi match below
        // and hides the Wi-Fi hint at the end.
        boolean isWifi = networkInfo.getState() == NetworkInfo.State.CONNECTED; //判断是否正在使用wifi网络

        if (signInfo != null) {
            List<LocationInfo> locations = signInfo.getLocationList();
            if (locations != null && locations.size() > 0) {
                int i;
                LocationInfo locationInfo;
                double compareRange = 0;
                String signName = "";
                locationInfo = locations.get(0);
                // compareRange starts as the distance to the first location, so a nearest distance
                // exists even when no later location is closer.
                compareRange = DistanceUtil.getDistance(myLatLng, GeoUtils.parseLatLng(locationInfo.getPoint()));
                boolean b = false;
                // Scans the locations in order. The first one whose distance is under its own
                // range wins and stops the scan; otherwise compareRange keeps the smallest
                // distance seen. Example: distances 300 and 120 m with ranges 100 and 200 m. The
                // first fails and leaves compareRange at 300, then the second is in range and
                // supplies signName.
                for (i = 0; i < locations.size(); i++) {
                    locationInfo = locations.get(i);
                    // A range that is not numeric makes parseDouble throw NumberFormatException.
                    double range = Double.parseDouble(locationInfo.getRange());
                    //目标点和指定坐标点的距离
                    double distance = DistanceUtil.getDistance(myLatLng, GeoUtils.parseLatLng(locationInfo.getPoint()));
                    if (distance < range) {
                        signName = locationInfo.getName();
                        b = true;
                        break;
                    } else if (distance < compareRange) {
                        compareRange = distance;
                    }
                }

                if (b) {
                    mTvRangeTip.setText("我的位置：已在考勤范围内");
                    mTvDistance.setText("考勤地点：" + signName);
                    // Since inRange still holds the previous result, the popup is shown only on
                    // entry into range, not on every fix while inside.
                    if (!inRange) {
                        showRangePopup("已在考勤范围", myLatLng);
                    }
                } else {
                    mTvRangeTip.setText("我的位置：不在考勤范围内");
                    // Under 1000 m, the distance is shown in whole metres, truncated (845.7 shows
                    // as 845). Otherwise the distance is divided by 1000, so 2350 m is passed as
                    // 2.35 to Utils.formatDouble with one decimal and shown in kilometres.
                    if (compareRange < 1000) {
                        mTvDistance.setText("距最近的考勤地点" + ((int) compareRange) + "米");
                    } else {
                        mTvDistance.setText("距最近的考勤地点" + Utils.formatDouble(compareRange / 1000, 1) + "千米");
                    }
                    // On leaving range, the popup is removed only if the previous fix was in
                    // range.
                    if (inRange && rangePopup != null) {
                        mMapView.removeView(rangePopup);
                        rangePopup = null;
                    }
                }
                inRange = b;
            }

            // Wi-Fi matching runs only for sign type 3.
            if (signInfo.getSignType() == 3 && connectivityManager != null) {
                boolean flag = false;
                if (isWifi && wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        String ssid = wifiInfo.getSSID(); //获得SSID
                        // getSSID wraps a UTF-8 network name in double quotes, so they are
                        // stripped before comparing with the map values.
                        ssid = ssid.replaceAll("\"", "");
                        String bssid = wifiInfo.getBSSID(); //获得BSSID
                        Map<String, String> wifiMap = signInfo.getWifiMap();
                        // A match needs a non-null BSSID that is a key of the Wi-Fi map and whose
                        // mapped value equals the SSID.
                        flag = bssid != null && wifiMap.containsKey(bssid) && ssid.equals(wifiMap.get(bssid));
                    }
                }
                // If the range panel is open and the match result flipped in either direction, the
                // list is rebuilt so its connection status stays current.
                if (mLlRange.getVisibility() == View.VISIBLE && ((wifiMatched && !flag) || (!wifiMatched && flag))) {
                    showRangeList();
                }
                wifiMatched = flag;
            }
        }

        // The styling treats the device as in range when either the geofence or the Wi-Fi matched.
        showInRange = inRange || wifiMatched;

        mIvSignBg.setImageResource(showInRange ? R.mipmap.img_wave_blue : R.mipmap.img_wave_white);
        mTvSignTitle.setTextColor(showInRange ? Color.WHITE : Color.parseColor("#7BC7FC"));
        mTvSignTime.setTextColor(!showInRange ? Color.parseColor("#7BC7FC") : Color.WHITE);
        mIvWaring.setVisibility(showInRange ? View.GONE : View.VISIBLE);
        // The GPS and Wi-Fi icons show separately which of the two conditions held.
        mIvGps.setVisibility(inRange ? View.VISIBLE : View.GONE);
        mIvWifi.setVisibility(wifiMatched ? View.VISIBLE : View.GONE);

        // The Wi-Fi hint shows only while Wi-Fi is not connected.
        mLlMsg.setVisibility(isWifi ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onWidgetClick(View v) {
        // The background and close button just finish. The sign button finishes with result code
        // 1026, while the other dismiss paths set no result.
        int id = v.getId();
        if (id == mRlBg.getId()) {
            finish();
        } else if (id == mBtnSign.getId()) {
            setResult(1026);
            finish();
        } else if (id == mBtnClose.getId()) {
            finish();
        } else if (id == mBtnRange.getId()) {
            // Opening the panel rebuilds the list each time, so distances reflect the latest fix.
            mLlRange.setVisibility(View.VISIBLE);
            showRangeList();
        } else if (id == mBtnLocation.getId()) {
            moveToMyLocation();
        } else if (id == mBtnHelp.getId()) {
            UserAgreementFragment.open(this, "帮助", "https://help.example/#/location_helper");
        } else if (id == mBtnCancel.getId()) {
            mLlRange.setVisibility(View.GONE);
        }
    }

    private void showRangeList() {
        if (signInfo != null) {
            // Locations enter the list sorted by ascending distance from myLatLng, then Wi-Fi
            // entries are appended in map order.
            List<SignInfoItem> list = new ArrayList<>();
            List<LocationInfo> locations = signInfo.getLocationList();
            if (locations != null && locations.size() > 0) {
                LocationInfo locationInfo = locations.get(0);
                double distance = DistanceUtil.getDistance(myLatLng, GeoUtils.parseLatLng(locationInfo.getPoint()));
                list.add(new SignInfoItem(locationInfo.getName(), locationInfo.getPoint(), distance));
                // This is an insertion sort: each location goes before the first item that is
                // strictly farther, or at the end, so equal distances keep their input order.
                // Distances 500, 200, 800 give [500], then [200, 500], then [200, 500, 800].
                for (int i = 1; i < locations.size(); i++) {
                    locationInfo = locations.get(i);
                    distance = DistanceUtil.getDistance(myLatLng, GeoUtils.parseLatLng(locationInfo.getPoint()));
                    int insertIndex = list.size();
                    for (int j = 0; j < list.size(); j++) {
                        if (distance < list.get(j).getDistance()) {
                            insertIndex = j;
                            break;
                        }
                    }
                    list.add(insertIndex, new SignInfoItem(locationInfo.getName(), locationInfo.getPoint(), distance));
                }
            }

            if (signInfo.getSignType() == 3) {
                // An entry reads as connected only when Wi-Fi is connected and the value from
                // Utils.getWifiBssid is non-empty and equals that entry's key.
                boolean isWifi = Utils.isWifiConnected(appContext);
                String currentSSID = Utils.getWifiBssid(appContext);
                Map<String, String> wifiMap = signInfo.getWifiMap();
                for (Map.Entry<String, String
                        > entry : wifiMap.entrySet()) {
                    String name = entry.getValue();
                    String bssid = entry.getKey();
                    String status = "未连接";
                    if (isWifi && !TextUtils.isEmpty(currentSSID) && currentSSID.equals(bssid)) {
                        status = "已连接";
                    }

                    // Masks the last two characters of keys longer than two characters, so ab:cd
                    // is shown as ab:**.
                    if (!TextUtils.isEmpty(bssid) && bssid.length() > 2) {
                        bssid = bssid.substring(0, bssid.length() - 2) + "**";
                    }
                    list.add(new SignInfoItem(name, bssid, status));
                }
            }
            // A new adapter is set on each call, replacing the previous rows.
            mLvRange.setAdapter(new SignInfoListAdapter(mLvRange, list, R.layout.item_sign_info));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SignInfoItem item = (SignInfoItem) adapterView.getAdapter().getItem(position);
        // Type 1 moves the camera to that location and type 2 to the user; any other type only
        // closes the panel.
        switch (item.getType()) {
            case 1:
                moveToLocationItem(item);
                break;
            case 2:
                moveToMyLocation();
                break;
            default:
                break;
        }
        // The panel closes after every tap, whatever the item type.
        mLlRange.setVisibility(View.GONE);
    }

    private void moveToLocationItem(SignInfoItem item) {
        LatLng latLng = GeoUtils.parseLatLng(item.getPoint());
        showRangePopup(item.getName(), latLng);
        double distance = DistanceUtil.getDistance(myLatLng, latLng);
        // Within 5000 m, the camera fits both the target and the user after a 200 ms delay posted
        // on the map view. Farther away, it animates to the target alone at zoom 17.
        if (distance <= 5000) {
            mMapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(latLng);
                    builder.include(myLatLng);
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                }
            }, 200);
        } else {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng).zoom(17.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    private void moveToMyLocation() {
        // Drops any popup label, then animates to the last fix at zoom 17.
        if (rangePopup != null) {
            mMapView.removeView(rangePopup);
            rangePopup = null;
        }
        MapStatus.Builder builder1 = new MapStatus.Builder();
        builder1.target(myLatLng).zoom(17.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder1.build()));
    }

    private void showRangePopup(String text, LatLng latLng) {
        // Removing the old label first keeps at most one popup on the map.
        if (rangePopup != null) {
            mMapView.removeView(rangePopup);
            rangePopup = null;
        }

        rangePopup = new TextView(this);
        rangePopup.setBackgroundResource(R.drawable.pop_map);
        rangePopup.setTextColor(Color.WHITE);

        // Text longer than 16 characters is cut to 16 plus "...", so a 20-character name is shown
        // as 19 characters.
        if (!TextUtils.isEmpty(text) && text.length() > 16) {
            text = text.substring(0, 16) + "...";
        }

        rangePopup.setText(text);
        // In mapMode the label is anchored to latLng and moves with the map, drawn with a y offset
        // of -120 from the point.
        MapViewLayoutParams mapViewLayoutParams = new MapViewLayoutParams.Builder()
                .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(latLng).width(ViewGroup.LayoutParams.WRAP_CONTENT).height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .yOffset(-120)
                .build();
        mMapView.addView(rangePopup, mapViewLayoutParams);
    }

    @Override
    public void onResume() {
        // The map view is resumed and paused along with the activity, as the Baidu MapView
        // requires.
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
        // Stops location updates and destroys the map. mMapView is set to null so a late callback
        // returns early in onReceiveLocation.
        locationClient.stop();
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();

        // Disposes the clock subscription if it is still active.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_adjust;
    }

    /**
     * 实现定位回调监听
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Skips null fixes and any fix arriving after onDestroy has set mMapView to null.
            if (location == null || mMapView == null) {
                return;
            }

            updateMyLocation(new LatLng(location.getLatitude(), location.getLongitude()));

            // Only the first fix centres the camera at zoom 17; later fixes leave the camera where
            // the user put it.
            if (firstFix) {
                firstFix = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(17.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }

        /**
         * Does nothing with the location passed in.
         */
        public void ignoreLocation(BDLocation location) {

        }
    }
}
