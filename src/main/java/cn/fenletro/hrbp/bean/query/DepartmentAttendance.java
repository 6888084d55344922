/*
 * Summarises a department's attendance for one query. setDataFromJson reads the "data" key as a
 * JSON array of DepartmentItem counts and uses only its first element. From that element it builds
 * six labelled display entries and three headline numbers. DepartmentItem therefore plays two
 * roles: a parse target holding raw counts, and a display entry holding a title, value, type and
 * colour. StructureItem is a separate node for the organisation structure, built directly through
 * its constructor.
 */
package cn.fenletro.hrbp.bean.query;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.ColorUtils;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentAttendance extends Entity {

    /**
     * Filled from the first element's ontime count, not from its attendance field.
     */
    private int real_attendance;
    private int num;
    private int attendance;
    /**
     * Stays "" until a non-empty array is parsed, then becomes the label for the headcount
     * figures.
     */
    private String title = "";

    List<DepartmentItem> mItemList = new ArrayList<>();

    public int getReal_attendance() {
        return real_attendance;
    }

    public int getNum() {
        return num;
    }

    public int getAttendance() {
        return attendance;
    }

    public String getTitle() {
        return title;
    }

    public List<DepartmentItem> getItemList() {
        return mItemList;
    }

    @Override
    public void setDataFromJson(JSONObject data) throws JSONException {
        super.setDataFromJson(data);
        List<DepartmentItem> itemList = GsonUtils.parseJsonArray(data.optString("data"),DepartmentItem.class);
        // With an empty array nothing changes: the list stays empty, the three counts stay 0 and
        // title stays "".
        if (itemList.size() > 0){
            DepartmentItem item = itemList.get(0);
            // The order of these six entries is their display order. Each type string names the
            // count field its value came from. For example, an element with late = 3 gives the
            // entry ("迟到", 3, "late").
            mItemList.add(new DepartmentItem("迟到",item.late,"late"));
            mItemList.add(new DepartmentItem("请假",item.holiday,"holiday"));
            mItemList.add(new DepartmentItem("早退",item.early,"early"));
            mItemList.add(new DepartmentItem("出差",item.business,"business"));
            mItemList.add(new DepartmentItem("外出",item.out,"out"));
            mItemList.add(new DepartmentItem("加班",item.ot,"ot"));

            real_attendance = item.ontime;
            num = item.total;
            attendance = item.attendance;
            title = "出勤人数";
        }
    }

    public static class StructureItem extends Entity{
        /**
         * "id":24,
         * "name":"人力系统",
         * "level":2,
         * "employee_count":5
         */
        private String name;
        private int employee_count;
        private int level;

        /**
         * id is not declared in this class, so it comes from Entity and is assigned here along
         * with the three local fields.
         */
        public StructureItem(int id,String name,int employee_count,int level){
            this.id = id;
            this.name = name;
            this.employee_count = employee_count;
            this.level = level;
        }

        public String getName() {
            return name;
        }

        public int getEmployee_count() {
            return employee_count;
        }

        public int getLevel() {
            return level;
        }
    }


    public static class DepartmentItem extends Entity{

        private String type;
        private String title;
        private int value;
        private int color;

        public DepartmentItem(String title,int value,String type){
            this.title = title;
            this.value = value;
            // Each constructed entry gets its own colour from ColorUtils.randomColor, and setColor
            // can replace it later.
            this.color = ColorUtils.randomColor();
            this.type = type;
        }

        /** 加班 */
        private int ot;
        /** 迟到 */
        private int late;
        /** 早退 */
        private int early;
        /** 出勤 */
        private int attendance;
        /** 补签人数 */
        private int sign_after;
        /**
         * The on-time count, copied into real_attendance.
         */
        private int ontime;
        /** 外出 */
        private int out;
        /** 出差 */
        private int business;
        /** 未打卡人数 */
        private int un_sign;
        /** 打卡异常人数 */
        private int un_sign_out;
        /**
         * The overall headcount, copied into num.
         */
        private int total;
        /** 休假 */
        private int holiday;
        /** 缺席 */
        private int sign_out;


        public String getTitle() {
            return title;
        }

        public int getValue() {
            return value;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public String getType() {
            return type;
        }
    }
}
