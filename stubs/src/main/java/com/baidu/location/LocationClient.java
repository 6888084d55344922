/**
 * Stand-in for the Baidu Location SDK's LocationClient. There is no positioning service here: the
 * fix comes from settings, Java system properties read at each fix:
 * <ul>
 * <li>{@code hrbp.location.latitude}, {@code hrbp.location.longitude}: bd09ll degrees
 * (default 39.915, 116.404);</li>
 * <li>{@code hrbp.location.address}: the address (default 北京市东城区东长安街), given only when the
 * option asks for it (setIsNeedAddress);</li>
 * <li>{@code hrbp.location.pois}: comma-separated names of nearby places, given when the option asks
 * for the POI list (default none);</li>
 * <li>{@code hrbp.location.type}: the result code, 61 GPS, 161 network (default), 66 offline, or a
 * failure code such as 62, 63, 167 (then no coordinates).</li>
 * </ul>
 * As the SDK does, start() posts a fix for every registered listener to the main looper,
 * then again every scan span while started when the span is at least 1000 ms; stop() ends that.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    public static final String PROP_LATITUDE = "hrbp.location.latitude";
    public static final String PROP_LONGITUDE = "hrbp.location.longitude";
    public static final String PROP_ADDRESS = "hrbp.location.address";
    public static final String PROP_POIS = "hrbp.location.pois";
    public static final String PROP_TYPE = "hrbp.location.type";

    private static final double DEFAULT_LATITUDE = 39.915;
    private static final double DEFAULT_LONGITUDE = 116.404;
    private static final String DEFAULT_ADDRESS = "北京市东城区东长安街";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final List<BDAbstractLocationListener> abstractListeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fixTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            deliver(currentFix());
            int span = option.getScanSpan();
            if (started && span >= 1000) {
                handler.postDelayed(this, span);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public LocationClient(Context context, LocationClientOption option) {
        this(context);
        setLocOption(option);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !abstractListeners.contains(listener)) {
            abstractListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        abstractListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? new LocationClientOption(option) : new LocationClientOption();
    }

    public LocationClientOption getLocOption() {
        return new LocationClientOption(option);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.removeCallbacks(fixTask);
        handler.post(fixTask);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fixTask);
    }

    public void restart() {
        stop();
        start();
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for one more fix now; 0 when the request was made, 1 when the client is not started. */
    public int requestLocation() {
        // This stub never returns 2 (no listener) or 6 (requested too often), both of which the
        // SDK can return.
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    deliver(currentFix());
                }
            }
        });
        return 0;
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
        for (BDAbstractLocationListener listener : abstractListeners) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation currentFix() {
        BDLocation location = new BDLocation();
        int type = intProperty(PROP_TYPE, BDLocation.TypeNetWorkLocation);
        location.setLocType(type);
        location.setCoorType(option.getCoorType());
        location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        boolean ok = type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
                || type == BDLocation.TypeOffLineLocation;
        if (!ok) {
            location.setLatitude(4.9E-324);
            location.setLongitude(4.9E-324);
            return location;
        }
        location.setLatitude(doubleProperty(PROP_LATITUDE, DEFAULT_LATITUDE));
        location.setLongitude(doubleProperty(PROP_LONGITUDE, DEFAULT_LONGITUDE));
        if (option.isNeedAddress()) {
            location.setAddrStr(System.getProperty(PROP_ADDRESS, DEFAULT_ADDRESS));
        }
        List<Poi> pois = new ArrayList<>();
        String names = System.getProperty(PROP_POIS, "");
        if (option.isNeedLocationPoiList() && !TextUtils.isEmpty(names)) {
            int i = 0;
            for (String name : names.split(",")) {
                if (!name.trim().isEmpty()) {
                    pois.add(new Poi(String.valueOf(i), 1.0 - i * 0.1, name.trim()));
                    i++;
                }
            }
        }
        location.setPoiList(pois);
        return location;
    }

    private static double doubleProperty(String key, double def) {
        try {
            return Double.parseDouble(System.getProperty(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int intProperty(String key, int def) {
        try {
            return Integer.parseInt(System.getProperty(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
