/*
 * Describes one row of sign-in choices, either a Wi-Fi entry or a GPS location, told apart by the
 * type constant that its constructor sets. The GPS constructor builds the status text itself from
 * the distance, so only Wi-Fi items take a status from the caller.
 */
package cn.fenletro.hrbp.bean;

import cn.fenletro.hrbp.utils.Utils;

public class SignInfoItem extends Entity {
    public final static int TYPE_ITEM_GPS = 1;
    public final static int TYPE_ITEM_WIFI = 2;

    /**
     * The type is fixed by whichever constructor is used; fields set only by the other constructor
     * stay null, or 0 for distance.
     */
    private int type;
    // 名称
    private String name;
    // 摘要
    private String info;
    // 状态
    private String status;
    //经度纬度
    private String point;
    //距离
    private double distance;

    /**
     * 这是wifi
     * @param name
     * @param info
     * @param status
     */
    public SignInfoItem(String name, String info, String status) {
        this.type =TYPE_ITEM_WIFI;
        this.name = name;
        this.info = info;
        this.status = status;
    }

    /**
     * 这是地图
     * @param name
     * @param point
     * @param distance
     */
    public SignInfoItem(String name, String point, double distance) {
        this.type = TYPE_ITEM_GPS;
        this.name = name;
        this.point = point;
        this.distance = distance;
        // Distances under 1000 are cut to whole metres, so 836.7 shows as 836. Larger ones are
        // divided by 1000 and formatted by Utils.formatDouble with 1, so 2345 is passed as 2.345
        // and followed by 千米.
        if (distance < 1000){
            status = "距我" + ((int)distance)+"米";
        }else {
            status = "距我" + Utils.formatDouble(distance/1000,1) +"千米";
        }

    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getStatus() {
        return status;
    }

    public String getPoint() {
        return point;
    }

    public double getDistance() {
        return distance;
    }
}
