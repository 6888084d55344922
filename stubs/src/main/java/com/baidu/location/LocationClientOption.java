/**
 * Stand-in for the Baidu Location SDK's LocationClientOption, with the real setters and the minified
 * ones that older callers use: a(LocationMode) = setLocationMode, a(String) = setCoorType,
 * a(int) = setScanSpan, a(boolean) = setIsNeedAddress, e(boolean) = setIsNeedLocationDescribe,
 * g(boolean) = setIsNeedLocationPoiList.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String coorType = "gcj02";
    private int scanSpan = 0;
    private boolean openGps;
    private boolean isNeedAddress;
    private boolean isNeedAltitude;
    private boolean isNeedLocationDescribe;
    private boolean isNeedLocationPoiList;
    private boolean locationNotify;
    private boolean ignoreKillProcess = true;
    private boolean ignoreCacheException = true;
    private boolean needDeviceDirect;

    public LocationClientOption() {
    }

    /** A copy, so that later changes to the caller's option do not reach a running client. */
    public LocationClientOption(LocationClientOption other) {
        locationMode = other.locationMode;
        coorType = other.coorType;
        scanSpan = other.scanSpan;
        openGps = other.openGps;
        isNeedAddress = other.isNeedAddress;
        isNeedAltitude = other.isNeedAltitude;
        isNeedLocationDescribe = other.isNeedLocationDescribe;
        isNeedLocationPoiList = other.isNeedLocationPoiList;
        locationNotify = other.locationNotify;
        ignoreKillProcess = other.ignoreKillProcess;
        ignoreCacheException = other.ignoreCacheException;
        needDeviceDirect = other.needDeviceDirect;
    }

    public void setLocationMode(LocationMode mode) {
        // The mode is only stored here: it never changes how LocationClient makes a fix, whereas
        // the SDK uses it to pick GPS, network or both.
        this.locationMode = mode;
    }

    public void a(LocationMode mode) {
        setLocationMode(mode);
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void a(String coorType) {
        setCoorType(coorType);
    }

    public String getCoorType() {
        return coorType;
    }

    /** Milliseconds between fixes; below 1000 there is one fix per start, as in the SDK. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void a(int scanSpan) {
        setScanSpan(scanSpan);
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        // Only stored; no fix here uses GPS, unlike the SDK, which turns GPS on when this is set.
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void a(boolean isNeedAddress) {
        setIsNeedAddress(isNeedAddress);
    }

    public boolean isNeedAddress() {
        return isNeedAddress;
    }

    public void setIsNeedAltitude(boolean isNeedAltitude) {
        // Only stored; fixes here never carry an altitude, which the SDK adds when this is set.
        this.isNeedAltitude = isNeedAltitude;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        // Only stored; fixes here carry no location description, which the SDK adds when this is
        // set.
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }

    public void e(boolean isNeedLocationDescribe) {
        setIsNeedLocationDescribe(isNeedLocationDescribe);
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
        this.isNeedLocationPoiList = isNeedLocationPoiList;
    }

    public void g(boolean isNeedLocationPoiList) {
        setIsNeedLocationPoiList(isNeedLocationPoiList);
    }

    public boolean isNeedLocationPoiList() {
        return isNeedLocationPoiList;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
        this.ignoreCacheException = ignoreCacheException;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }
}
