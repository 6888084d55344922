/*
 * Shows a sign-in screen with a ticking clock and a map that draws a circle and marker for each
 * configured attendance location, then follows the device with a marker updated from location
 * fixes requested every second. Each fix goes through updateMyLocation, which checks whether the
 * device is inside any location's radius and, for sign type 3, whether the connected Wi-Fi's BSSID
 * and SSID match a configured pair, then restyles the header. The fields inRange, wifiMatched,
 * myLatLng and mapPopup are shared by that method, the range list panel and the map-moving
 * helpers. Tapping the sign button returns result code 1026 and finishes. setupViews must run
 * before any fix arrives, since it sets signInfo, appContext, the system managers and the location
 * client.
 */
package cn.fenletro.hrbp.feature.home;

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
import android.os.Handler;
import android.os.Message;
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
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 签到页面
 */
public class SignAdjustActivity extends LsBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra key whose string value becomes the header title; readStatusExtra reads it and
     * setupViews displays it.
     */
    public static final String EXTRA_STATUS = "status";
    @BindView(id = R.id.v_bd_map)
    private MapView mMapView;
    @BindView(id = R.id.iv_sign_bg)
    private ImageView mIvSignBg;
    @BindView(id = R.id.iv_warning)
    private ImageView mIvWaring;
    @BindView(id = R.id.iv_gps)
    private ImageView mIvGps;
    @BindView(id = R.id.iv_wifi)
    private ImageView mIvWifi;

    @BindView(id = R.id.ll_msg)
    private ViewGroup mLlMsg;
    @BindView(id = R.id.tv_msg)
    private TextView mTvMsg;
    @BindView(id = R.id.tv_range_tip)
    private TextView mTvRangeTip;
    @BindView(id = R.id.tv_distance)
    private TextView mTvDistance;
    @BindView(id = R.id.tv_sign_time)
    private TextView mTvSignTime;
    @BindView(id = R.id.tv_sign_title)
    private TextView mTvSignTitle;



    @BindView(id = R.id.btn_help, click = true)
    private ImageView mBtnHelp;

    @BindView(id = R.id.btn_location, click = true)
    private ImageView mBtnLocation;

    @BindView(id = R.id.rl_bg, click = true)
    private ViewGroup mRlBg;

    @BindView(id = R.id.rl_content, click = true)
    private ViewGroup mRlContent;

    @BindView(id = R.id.btn_close, click = true)
    private ImageView mBtnClose;

    @BindView(id = R.id.btn_sign, click = true)
    private ViewGroup mBtnSign;

    @BindView(id = R.id.ll_range)
    private LinearLayout mLlRange;

    @BindView(id = R.id.btn_range, click = true)
    private TextView mBtnRange;
    @BindView(id = R.id.lv_range)
    private ListView mLvRange;

    @BindView(id = R.id.btn_cancel, click = true)
    private TextView mBtnCancel;

    private String status;

    private AppContext appContext; // 应用上下文
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;

    private SignInfo signInfo;


    @Override
    public void readStatusExtra() {
        // May be null when the extra is absent; setupViews then sets no title text size.
        status = getIntent().getStringExtra(EXTRA_STATUS);
        super.readStatusExtra();
    }

    /**
     * Recomputed on every fix as inRange || wifiMatched; drives the blue or white header styling.
     */
    private boolean highlighted = false; // 高亮：在考勤范围内
    /**
     * Result of the previous fix, compared with the new one so the popup is added or removed only
     * when the state flips, not every second.
     */
    private boolean inRange = false;
    /**
     * Last Wi-Fi match result; updateMyLocation compares it with the new one to rebuild an open
     * range list only on a change.
     */
    private boolean wifiMatched = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_adjust;
    }

    @Override
    public void setupViews() {
        super.setupViews();
        appContext = AppContext.getInstance();
        // Both managers come from the application context rather than from this activity.
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager =  (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        mLvRange.setOnItemClickListener(this);
        mTvSignTitle.setText(status);
        if(!TextUtils.isEmpty(status))
        mTvSignTitle.setTextSize(status.length() < 4 ? 24 * 1.28f : 21.12f);
        // Can be null; every later use of signInfo in this class checks for null first.
        this.signInfo = UserManager.getSignInfo();
        // Hint text with an extra red clickable span that opens the system Wi-Fi settings; mLlMsg
        // shows it only while Wi-Fi is not connected.
        SpannableStringBuilder builder = new SimplifySpanBuild("请打开Wi-Fi，Wi-Fi无需连接，即可帮助您提高定位精确准度。")
                .a(new SpecialTextUnit("打开Wi-Fi开关").b(Color.parseColor("#FB6767")).a(13.44f)
                        .a(new SpecialClickableUnit(mTvMsg, new OnClickableSpanListener() {
                                @Override public void a(TextView clickableTv, String clickableStr) {
                                    Intent myIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                    SignAdjustActivity.this.startActivity(myIntent);
                                }
                            }).a(Color.parseColor("#FAEAEA"))))
                .a();
        mTvMsg.setText(builder);

        // Clock first, then the map, whose setup also starts the location client that feeds
        // updateMyLocation.
        startClock();
        setupMap();
    }

    /**
     * Created on the UI thread, so messages from the Timer's background thread are handled where
     * views may be updated.
     */
    private  Handler messageHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // Guards against a tick arriving when the view is no longer bound.
                    if(mTvSignTime != null) {
                        mTvSignTime.setText(DateUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss"));
                    }
                    break;
            }
            super.handleMessage(msg);

        }

    };

    private Timer timer;

    /**
     * Cancels any earlier timer so clocks never stack; the new one ticks at once and then every
     * 1000 ms, each tick posting a message with what = 1.
     */
    private void startClock() {

        if(timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs off the UI thread, so it only posts a message and leaves the view
                // to the handler.
                Message message = new Message();
                message.what = 1;
                messageHandler.sendMessage(message);
            }
        }, 0, 1000);

    }

    private void setupMap() {
        Resources resources = appContext.getResources();

        mMapView.showZoomControls(false);
        baiduMap = mMapView.getMap();
        // Clears leftover overlays before the location circles are drawn again.
        baiduMap.clear();


        if(signInfo != null) { // 添加考勤范围

            Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.img_location_aim);
            Matrix matrix = new Matrix();
            // Icon scale relative to 800 dpi: a 480-dpi screen gives 0.6, so a 100-pixel icon is
            // drawn 60 pixels wide.
            float f_density = (float)SysOSUtil.getDensityDpi() / (float)800;
            matrix.postScale(f_density, f_density);

            // Scaled copy used by every location marker; the filter flag smooths the resize.
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);



            List<LocationInfo> locationInfoList = signInfo.getLocationList();
            for (int i=0; i<locationInfoList.size(); i++) {
                LocationInfo locationInfo = locationInfoList.get(i);

                LatLng latLng = GeoUtils.parseLatLng(locationInfo.getPoint());



                // One translucent circle per location, with a 2-pixel blue stroke and a radius
                // taken from the location's range.
                CircleOptions options = new CircleOptions()
                        .fillColor(0x1A0A8CE6)
                        .center(latLng)
                        .stroke(new Stroke(2, 0xFF3CA2E9))
                        .radius(StringUtils.a((Object) locationInfo.getRange()));

                baiduMap.addOverlay(options);
                MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(scaledBitmap)).position(latLng);

                // Marker drawn on top of the circle at the same centre.
                baiduMap.addOverlay(markerOptions);
            }

            // Only the unscaled source is recycled; the markers use scaledBitmap.
            bitmap.recycle();

        }

        // 定位我的位置
        locationClient = new LocationClient(AppContext.getInstance());
        // The listener's onReceiveLocation calls updateMyLocation for every fix.
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Fixes are requested as bd09ll latitude/longitude.
        option.setCoorType("bd09ll");
        // A scan span of 1000 ms asks for a fix about once a second, so the range and Wi-Fi checks
        // repeat at that rate.
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();

    }


    private LatLng myLatLng;
    /**
     * Runs on every fix: replaces the own-position marker, recomputes inRange and, for sign type
     * 3, wifiMatched, then restyles the header from the results.
     */
    private void updateMyLocation(LatLng latLng) {
        myLatLng  = latLng;

        // Removes the previous marker so only one own-position marker stays on the map.
        if(myLocationOverlay != null) {
            myLocationOverlay.remove();
        }


        Resources resources = appContext.getResources();

        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.img_location_my);
        Matrix matrix = new Matrix();
        // Scaled against 560 dpi instead of 800, so this marker is larger: a 480-dpi screen gives
        // about 0.857.
        float f_density = (float)SysOSUtil.getDensityDpi() / (float)560;
        matrix.postScale(f_density, f_density);

        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(scaledBitmap)).position(latLng);
        myLocationOverlay = baiduMap.addOverlay(markerOptions);
        bitmap.recycle();

        // True only when Wi-Fi is connected, not merely switched on; it hides the Wi-Fi hint and
        // gates the Wi-Fi match.
        boolean wifiOpened = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;

        if(signInfo != null) {

            //当前位置是否在考勤范围内
            List<LocationInfo> locationInfoList = signInfo.getLocationList();
            if(locationInfoList != null && locationInfoList.size() > 0) {

                // Seeded with the first location's distance so the loop can keep the nearest
                // centre with a plain less-than test.
                double minDis = DistanceUtil.getDistance(latLng, GeoUtils.parseLatLng(locationInfoList.get(0).getPoint()));

                boolean found = false;
                String foundRangeName = "";

                for (int i=0; i<locationInfoList.size(); i++) {
                    LocationInfo locationInfo = locationInfoList.get(i);

                    // Range is parsed as a number of metres; a non-numeric value throws
                    // NumberFormatException.
                    double range = Double.parseDouble(locationInfo.getRange());
                    double tmpDis = DistanceUtil.getDistance(latLng, GeoUtils.parseLatLng(locationInfo.getPoint()));

                    // The first location whose centre is strictly closer than its range wins and
                    // the loop stops; e.g. 80 m against a range of 100 counts as inside, 100 m
                    // does not.
                    if(tmpDis < range) {

                        found = true;
                        foundRangeName = locationInfo.getName();

                        break;
                    }

                    // Tracks the nearest centre whatever its radius; used only for the "not in
                    // range" distance text.
                    if(tmpDis < minDis) {
                        minDis = tmpDis;
                    }


                }


                if(found) {
                    mTvRangeTip.setText("我的位置：已在 ");
                    mTvDistance.setText("考勤地点：" + foundRangeName);
                    if(inRange != found) {
                        // Shown only on the transition from outside to inside, not on every fix
                        // while staying inside.
                        showMapPopup("已在考勤范围", latLng);
                    }
                } else {
                    mTvRangeTip.setText("我的位置：不在 ");
                    // Under 1000 m the distance is shown in whole metres (734.6 becomes 734);
                    // otherwise in kilometres, e.g. 2345 m passes 2.345 to Utils.formatDouble with
                    // one digit.
                    if(minDis < 1000) {
                        mTvDistance.setText("距最近的考勤地点" + (int) minDis + "米");
                    } else {
                        mTvDistance.setText("距最近的考勤地点" + Utils.formatDouble(minDis/ 1000.0f, 1) + "千米");
                    }

                    // Removes the popup only on the transition from inside to outside.
                    if(inRange != found && mapPopup != null) {
                        mMapView.removeView(mapPopup);
                        mapPopup = null;
                    }

                }

                // Stored so the next fix can detect a change.
                inRange = found;

            }


            // Wi-Fi matching applies only to sign type 3; for other types the wifiMatched field
            // keeps its current value.
            if(signInfo.getSignType() == 3 && connectivityManager != null) { // Wi-Fi判断

                // Local result, compared below with the field of the same name before the field is
                // overwritten.
                boolean wifiMatched = false;

                if(wifiOpened && this.wifiManager != null) { // Wi-Fi 开启

                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if(wifiInfo != null) {
                        // getSSID returns the name wrapped in quotes; they are stripped before
                        // comparing with the configured SSID.
                        String ssid = wifiInfo.getSSID().replaceAll("\"", "");
                        String bssid = wifiInfo.getBSSID();
                        Map<String, String> wifiMap = signInfo.getWifiMap();
                        // A match needs the BSSID to be a key of the map and the SSID to equal
                        // that key's value.
                        if(bssid != null && wifiMap.containsKey(bssid) && ssid.equals(wifiMap.get(bssid))) { // wifi 匹配
                            wifiMatched = true;
                        }
                    }

                }


                if(mLlRange.getVisibility() == View.VISIBLE) { // 如果面板已经显示，需要更新信息
                    // True exactly when the old and new results differ, so the open list is
                    // rebuilt only on a change.
                    if(this.wifiMatched && !wifiMatched || !this.wifiMatched && wifiMatched) {
                        showRangeList();
                    }
                }

                this.wifiMatched = wifiMatched;

            }


        }

        // Highlighting follows location range or a matched Wi-Fi network.
        this.highlighted = inRange || wifiMatched;


        // 更新样式
        mIvSignBg.setImageResource(highlighted ? R.mipmap.img_wave_blue : R.mipmap.img_wave_white);
        // White text when highlighted, light blue otherwise.
        mTvSignTitle.setTextColor(highlighted ? 0xFFFFFFFF : Color.parseColor("#7BC7FC"));
        mTvSignTime.setTextColor(highlighted ? 0xFFFFFFFF : Color.parseColor("#7BC7FC"));
        // The warning shows only when neither the range nor Wi-Fi condition holds; the GPS and
        // Wi-Fi icons below show each condition on its own.
        mIvWaring.setVisibility(highlighted ? View.GONE : View.VISIBLE);
        mIvGps.setVisibility(inRange ? View.VISIBLE : View.GONE);
        mIvWifi.setVisibility(wifiMatched ? View.VISIBLE : View.GONE);
        mLlMsg.setVisibility(wifiOpened ? View.GONE : View.VISIBLE);

    }


    /**
     * Receives location fixes from locationClient; fixes are ignored when null or after onDestroy
     * has set mMapView to null.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            //Receive Location
            if (location == null || mMapView == null)
                return;

            updateMyLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            // Only the first fix centres the map on the device at zoom 17; later fixes just move
            // the marker.
            if (firstLocation) {
                firstLocation = false;
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(latLng).zoom(17.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));


            }

        }

        /**
         * Intentionally does nothing.
         */
        public void onLocationIgnored(BDLocation location) {

        }




    }

    /**
     * Created and started in setupMap, stopped in onDestroy.
     */
    LocationClient locationClient;
    public MyLocationListener locationListener = new MyLocationListener();
    boolean firstLocation = true;
    private BaiduMap baiduMap;


    @Override
    public void onClick(View v) {
        // Dispatches by view id; both the background and the close button simply finish.
        int id = v.getId();

        if(id == mRlBg.getId()) {
            finish();
        } else if(id == mBtnSign.getId()) {
            // Result code 1026 tells the caller that sign-in was requested.
            setResult(1026);
            finish();
        } else if(id == mBtnClose.getId()) {
            finish();
        } else if(id == mBtnRange.getId()) {
            // Panel is made visible before the list is built so the Wi-Fi check in
            // updateMyLocation sees it as open.
            mLlRange.setVisibility(View.VISIBLE);
            showRangeList();
        } else if(id == mBtnLocation.getId()) {
            moveToMyLocation();
        } else if (id == mBtnHelp.getId()) {
            UserAgreementFragment.open(this, "帮助", "https://hybrid.example/#/location_helper");
        } else if (id == mBtnCancel.getId()) {
            mLlRange.setVisibility(View.GONE);
        }
    }

    private Overlay myLocationOverlay = null;

    /**
     * Builds the panel list: locations ordered by distance from myLatLng, nearest first, followed
     * by the Wi-Fi entries in map iteration order.
     */
    private void showRangeList() {
        if(this.signInfo != null) {

            List<SignInfoItem> signInfoItemList = new ArrayList<>();

            // 增加Location的数据
            List<LocationInfo> locationInfoList = this.signInfo.getLocationList();
            if(locationInfoList != null && locationInfoList.size() > 0) {
                LocationInfo locationInfo = locationInfoList.get(0);
                double distance = DistanceUtil.getDistance(myLatLng, GeoUtils.parseLatLng(locationInfo.getPoint()));
                signInfoItemList.add(new SignInfoItem(locationInfo.getName(), locationInfo.getPoint(), distance));

                // Insertion sort: each location goes before the first item farther away, or at the
                // end; e.g. distances 300, 100, 300 end up as 100, 300, 300, with equal distances
                // kept in input order.
                for (int i=1; i<locationInfoList.size(); i++) { // 排序逻辑

                    LocationInfo tmpLocationInfo = locationInfoList.get(i);
                    double tmpDistance = DistanceUtil.getDistance(myLatLng, GeoUtils.parseLatLng(tmpLocationInfo.getPoint()));

                    int position = signInfoItemList.size();

                    for (int j=0; j<signInfoItemList.size(); j++) {

                        if(tmpDistance < signInfoItemList.get(j).getDistance()) {
                            position = j;
                            break;
                        }

                    }

                    signInfoItemList.add(position, new SignInfoItem(tmpLocationInfo.getName(), tmpLocationInfo.getPoint(), tmpDistance));

                }


            }

            // wifi的数据

            if(this.signInfo.getSignType() == 3) { // Wi-Fi

                boolean wifiOpened = Utils.isWifiEnabled(appContext);

                // Holds the current BSSID, which is compared with the map keys below.
                String currentSSID = Utils.getWifiBssid(appContext);


                for (Map.Entry<String, String> entry : this.signInfo.getWifiMap().entrySet()) {
                    String name = entry.getValue();
                    String key = entry.getKey();

                    String info = "未连接";
                    // Marked connected only when Wi-Fi is enabled and the current BSSID equals
                    // this entry's key.
                    if(wifiOpened && !TextUtils.isEmpty(currentSSID) && currentSSID.equals(key)) {
                        info = "已连接";
                    }

                    if(!TextUtils.isEmpty(key) && key.length() > 2) {
                        // Masks the last two characters, so a key ending "ee:ff" is shown ending
                        // "ee:**".
                        key = key.substring(0, key.length() - 2) + "**";
                    }

                    signInfoItemList.add(new SignInfoItem(name, key, info));

                }
            }

            // A new adapter on each call replaces whatever the list showed before.
            SignInfoListAdapter baseAdapter = new SignInfoListAdapter(mLvRange, signInfoItemList, R.layout.item_sign_info);
            mLvRange.setAdapter(baseAdapter);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Type 1 pans to the item's point, type 2 to the device position; any other type only
        // closes the panel.
        SignInfoItem signInfoItem = (SignInfoItem)parent.getAdapter().getItem(position);
        switch (signInfoItem.getType()) {
            case 1: { // 移动到指定位置
                moveToItem(signInfoItem);
            } break;
            case 2: { // 移动到自己位置
                moveToMyLocation();
            } break;
        }

        mLlRange.setVisibility(View.GONE);
    }



    /**
     * Shows a popup with the item's name at its point, then fits both points in view when they are
     * within 5000 m, or centres on the item at zoom 17 otherwise.
     */
    private void moveToItem(SignInfoItem signInfoItem) {

        final LatLng latLng = GeoUtils.parseLatLng(signInfoItem.getPoint());

        showMapPopup(signInfoItem.getName(), latLng);

        // E.g. 3200 m fits both points in view; 6000 m zooms to the item alone.
        if(DistanceUtil.getDistance(myLatLng, latLng) <= 5000) { // 5000米以内同时显示两个位置
            mMapView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    LatLngBounds.Builder builder1 = new LatLngBounds.Builder();
                    builder1.include(latLng);
                    builder1.include(myLatLng);
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder1.build()));

                }
            }, 200);

        } else {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng).zoom(17.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }


    }

    /**
     * Removes any popup and animates to the last fix at zoom 17; myLatLng stays null until the
     * first fix arrives.
     */
    private void moveToMyLocation() {

        if(mapPopup != null) {
            mMapView.removeView(mapPopup);
            mapPopup = null;

        }

        MapStatus.Builder builder = new MapStatus.Builder();

        builder.target(myLatLng).zoom(17.0f);

        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

    }

    /**
     * At most one popup exists; showMapPopup, moveToMyLocation and leaving the range remove the
     * old one.
     */
    private TextView mapPopup = null;

    private void showMapPopup(String title, LatLng latLng) {

        if(mapPopup != null) {
            mMapView.removeView(mapPopup);
            mapPopup = null;
        }

        mapPopup = new TextView(this);

        mapPopup.setBackgroundResource(R.drawable.pop_map);
        mapPopup.setTextColor(0xFFFFFFFF);


        String displayText = title;
        // Titles longer than 16 characters are cut to 16 plus "...", so a 20-character name shows
        // 16 characters and the ellipsis.
        if(!TextUtils.isEmpty(title) && title.length() > 16) {
            displayText = title.substring(0, 16) + "...";
        }

        mapPopup.setText(displayText);

        // mapMode anchors the popup to a geographic position so it moves with the map; the -120 y
        // offset lifts it above the marker.
        MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder()
                .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                .position(latLng)
                .width(ViewGroup.LayoutParams.WRAP_CONTENT)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .yOffset(-120).build();

        mMapView.addView(mapPopup, layoutParams);

    }




    @Override
    public void onResume() {
        // Map view lifecycle is forwarded so the map pauses and resumes with the activity.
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
        // Location updates stop before the map is destroyed; the listener's null check on mMapView
        // covers a fix that is already on its way.
        locationClient.stop();
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
        // Cancelling the timer stops the clock ticks.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
