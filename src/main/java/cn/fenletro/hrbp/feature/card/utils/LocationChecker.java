/*
 * Gets one location fix from the app's shared LocationService, turns it into the name of a
 * configured attendance location and hands that name to SignUtils.handleResult. The constructor
 * configures the service and registers the listener; setCheckParams must supply the SignUtils and
 * the location list before requestLocation starts the service. The listener reports a name, or ""
 * when the fix is unusable, and then stops the service. A 5-second timer in requestLocation stops
 * the service and shows a weak-signal toast if no callback has stopped it yet.
 */
package cn.fenletro.hrbp.feature.card.utils;

import android.os.Handler;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.LocationInfo;
import cn.fenletro.hrbp.service.location.LocationService;
import cn.fenletro.hrbp.utils.GeoUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;

import java.util.List;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * 坐标检查
 */

public class LocationChecker {
    /**
     * Receives the results; while it is null (before setCheckParams), reportResult drops them.
     */
    private SignUtils signUtils;
    private LocationService locationService;
    /**
     * Configured attendance locations that GeoUtils.findLocationName matches the fix against.
     */
    private List<LocationInfo> locationInfos;
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // Only GPS, offline and network fixes are turned into a name; any other type code
                // is reported as "".
                int errorCode = location.getLocType();
                if (errorCode == BDLocation.TypeGpsLocation
                        || errorCode == BDLocation.TypeOffLineLocation
                        || errorCode == BDLocation.TypeNetWorkLocation) {
                    String address = location.getAddrStr();
                    if (StringUtils.a(address)) {
                        // 有的时候拿到的地址字段是空字符串，这个时候该从pois中取地址信息
                        List<Poi> poiList = location.getPoiList();
                        // Uses the first POI's name as the address; when there are no POIs, the
                        // address is left as it was.
                        if (poiList != null && poiList.size() > 0) {
                            address = poiList.get(0).getName();
                        }
                    }
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();
                    // GeoUtils does the matching against locationInfos, and its result is passed
                    // on unchanged.
                    String name = GeoUtils.findLocationName(address, longitude, latitude, locationInfos);
                    reportResult(name);
                } else {
                    reportResult("");
                }
            } else {
                reportResult("");
            }

            // The service is stopped after every callback, failures included, which keeps this a
            // single-shot request; the timeout in requestLocation checks this through isStarted.
            locationService.stop(); // 停止定位
        }
    };


    public LocationChecker() {
        // The service instance comes from AppContext, so the options set here apply to that shared
        // service.
        locationService = AppContext.getInstance().getLocationService();
        locationService.setLocationOption(createLocationOption());
        locationService.registerListener(locationListener);
    }

    public void setCheckParams(SignUtils signUtils, List<LocationInfo> locationInfos) {
        this.signUtils = signUtils;
        this.locationInfos = locationInfos;
    }

    private LocationClientOption createLocationOption() {
        LocationClientOption mOption = new LocationClientOption();

        // 高精度定位模式：同时使用网络定位和GPS定位
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        // 返回坐标系类型 bd09ll 百度经纬度坐标
        mOption.setCoorType("bd09ll");

        // 设置定位请求间隔，设置为0的话，就不会定时定位了
        mOption.setScanSpan(0);

        // 设置返回地址信息
        mOption.setIsNeedAddress(true);

        // 设置返回位置语义化信息
        mOption.setIsNeedLocationDescribe(true);

        // 设置不需要设备方向
        mOption.setNeedDeviceDirect(false);

        mOption.setLocationNotify(false);

        // 设置退出时是否杀死百度服务进程
        mOption.setIgnoreKillProcess(true);

        // 设置返回位置语义化信息
        mOption.setIsNeedLocationDescribe(true);

        // 设置返回周边POI信息
        mOption.setIsNeedLocationPoiList(true);

        // 不忽略缓存异常
        mOption.SetIgnoreCacheException(false);

        // 设置打开GPS
        mOption.setOpenGps(true);

        // 设置在线定位模式是否需要高度信息。
        mOption.setIsNeedAltitude(false);

        return mOption;

    }

    public void requestLocation() {
        locationService.start();
        // new Handler() binds to the calling thread's Looper, so requestLocation must run on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A service still started after 5000 ms means no callback has stopped it; on this
                // path only the toast is shown and no result reaches SignUtils.
                if (locationService.isStarted()) { // 定位未结束
                    locationService.stop();
                    CheckerUtils.showLocationFailureToast(R.mipmap.notice,"定位信号弱，请稍后重试！");
                }
            }
        }, 5000);

    }

    private void reportResult(String locationName) {
        // Null until setCheckParams has run; the result is dropped in that case.
        if (signUtils != null) {
            signUtils.handleResult(locationName);
        }
    }


}
