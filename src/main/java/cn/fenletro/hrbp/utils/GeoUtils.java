/*
 * Matches a position against configured areas and measures great-circle distances.
 * findLocationName measures with the map SDK's DistanceUtil against each LocationInfo's
 * "longitude,latitude" point, parsed by parseLatLng. computeDistance works the haversine formula
 * itself with EARTH_RADIUS.
 */
package cn.fenletro.hrbp.utils;

import android.text.TextUtils;

import cn.fenletro.hrbp.bean.LocationInfo;

import com.baidu.mapapi.model.LatLng;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.kymjs.kjframe.utils.StringUtils;

public class GeoUtils {
    public static final double EARTH_RADIUS = 6370996.81;

    /**
     * Scans in list order and returns for the first area whose distance is strictly below its
     * range. The result is the area's name; when StringUtils.a(name) is true, recommendation is
     * returned instead, or "unknown location" when StringUtils.a(recommendation) is also true. A
     * null list or no match gives "". A range that isn't numeric throws NumberFormatException.
     */
    public static String findLocationName(String recommendation, double longitude, double latitude, List<LocationInfo> locationInfos){
        if (locationInfos == null){
            return "";
        }
        for (int i=0; i<locationInfos.size(); i++){
            LocationInfo locationInfo = locationInfos.get(i);
            double range = Double.parseDouble(locationInfo.getRange());
            if (com.baidu.mapapi.utils.DistanceUtil.getDistance(new LatLng(latitude, longitude), parseLatLng(locationInfo.getPoint())) < range){
                if (StringUtils.a(locationInfo.getName())){
                    if (StringUtils.a(recommendation)){
                        return "unknown location";
                    } else {
                        return recommendation;
                    }
                } else {
                    return locationInfo.getName();
                }
            }
        }

        return "";
    }

    /**
     * Longitude comes first in the string, the reverse of LatLng's argument order. A missing part
     * stays 0, so "120.1" gives LatLng(0, 120.1), and null or empty gives (0, 0). Non-numeric
     * parts throw NumberFormatException.
     */
    public static LatLng parseLatLng(String rawPoint){
        double longitude = 0;
        double latitude = 0;

        String points[];

        if (!TextUtils.isEmpty(rawPoint)){
            points = rawPoint.split(",");
            if (points != null){
                longitude = points.length>0?Double.parseDouble(points[0]):0;
                latitude = points.length>1?Double.parseDouble(points[1]):0;
            }
        }

        return new LatLng(latitude, longitude);
    }

    /**
     * Compute the distance from a point to a point given as "longitude,latitude"
     */
    public static long computeDistanceToRange(double longitude, double latitude, String range) {
        long distance = 0;
        String points[] = range.split(",");
        // Fewer than two comma parts return 0, which looks the same as a zero distance.
        if (points.length >= 2){
            distance = computeDistance(longitude, latitude, Double.parseDouble(points[0]), Double.parseDouble(points[1]));
        }
        Logger.a("location distance:", distance+"");
        return distance;
    }

    /**
     * Compute the distance between two GPS points
     */
    public static long computeDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        // a and b are half the latitude and longitude differences, turned into radians inside sin.
        // Math.min(1, …) keeps rounding from pushing asin's argument above 1, which would give
        // NaN. For one degree of latitude at the same longitude, the angle is about 0.0174533, and
        // times EARTH_RADIUS this rounds to 111195.
        double radLat1 = toRadians(latitude1);
        double radLat2 = toRadians(latitude2);
        double a = (latitude2 - latitude1) / 2;
        double b = (longitude2 - longitude1) / 2;
        long s = Math.round(2 * Math.asin(Math.min(1, Math.sqrt(
                Math.sin(toRadians(a)) * Math.sin(toRadians(a)) +
                        Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(toRadians(b)) * Math.sin(toRadians(b))
        ))) * EARTH_RADIUS);
        return s;
    }

    private static double toRadians(double angle) {
        return angle * Math.PI / 180;
    }

}
