/** Stand-in for the Baidu Location SDK's BDLocation: one location fix (real and minified getter names). */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int locType = TypeNetWorkLocation;
    private double latitude;
    private double longitude;
    private String addrStr;
    private String coorType = "bd09ll";
    private String time;
    private List<Poi> poiList = new ArrayList<>();

    public BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    /** Minified name of getLocType. */
    public int t() {
        return getLocType();
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    /** Minified name of getLatitude. */
    public double k() {
        return getLatitude();
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Minified name of getLongitude. */
    public double l() {
        return getLongitude();
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /** Minified name of getAddrStr. */
    public String B() {
        return getAddrStr();
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }

    /** Minified name of getPoiList. */
    public List<Poi> a() {
        return getPoiList();
    }

    public void setPoiList(List<Poi> poiList) {
        this.poiList = poiList;
    }

    public String getCoorType() {
        return coorType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "BDLocation{type=" + locType + ", " + latitude + "," + longitude + ", " + addrStr + "}";
    }
}
