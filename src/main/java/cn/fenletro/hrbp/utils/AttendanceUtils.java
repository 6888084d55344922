/*
 * Turns numeric attendance type codes into fixed Chinese display text: a short label per type, and
 * a fuller description that for most types appends DateUtils.formatDuration of the date. Any type
 * outside 1 to 6 yields an empty string.
 */
package cn.fenletro.hrbp.utils;

public class AttendanceUtils {
    /**
     * 获取审批类型名称
     */
    public static String getAttendanceTypeName(int type) {
        String result = "";
        switch (type) {
            // Types 1 and 2 share the leave label; the description method tells them apart.
            case 1:
            case 2:
                result = "请假";
                break;
            case 3:
                result = "出差";
                break;
            case 4:
                result = "外出";
                break;
            case 5:
                result = "补签";
                break;
            case 6:
                result = "加班";
                break;
        }
        return result;
    }

    /**
     * 获取考勤描述文字
     */
    public static String getAttendanceDescription(int type, int subType, int vacateType, double workHours, int days, String date) {
        String des = "";
        switch (type) {
            case 1:
                des = "请假" + DateUtils.formatDuration(date);
                // Sub-type 11 replaces the date-based text with hours and a day span, e.g.
                // workHours 3.5 and days 2 give the leave prefix, the formatted hours, then a span
                // of 2 days.
                if (subType == 11) {
                    des = "请假" + Utils.formatDouble(workHours) + "小时，范围" + days + "天";
                }
                break;
            case 2:
                des = "请假" + DateUtils.formatDuration(date);
                // vacateType 1 adds the revoke prefix and 2 the modify prefix; any other value
                // keeps the plain leave text.
                if (vacateType == 1) {
                    des = "[撤销]请假" + DateUtils.formatDuration(date);
                } else if (vacateType == 2) {
                    des = "[修改]请假" + DateUtils.formatDuration(date);
                }
                break;
            case 3:
                des = "申请出差" + DateUtils.formatDuration(date);
                break;
            case 4:
                // Outing and re-sign requests carry no date part, so date is not used for types 4
                // and 5.
                des = "申请外出";
                break;
            case 5:
                des = "申请补签";
                break;
            case 6:
                des = "申请加班" + DateUtils.formatDuration(date);
                break;
        }
        return des;
    }
}
