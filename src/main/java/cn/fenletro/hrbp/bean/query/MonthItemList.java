/*
 * Builds a monthly attendance summary from two nested JSON strings, "total" and "vacate_holiday",
 * each parsed into its own holder class. setDataFromJson turns the raw counts into a headline
 * string and three lists of MonthItem rows: work-day figures, attendance exceptions and leave
 * types. Each row's value is the raw count with a day or times unit appended. mDetailPostion
 * records which row of the first list is highlighted.
 */
package cn.fenletro.hrbp.bean.query;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.EntityDescribe;
import cn.fenletro.hrbp.utils.ColorUtils;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthItemList extends Entity {

    /**
     * Index in getUpList of the highlighted leave-days row. It must match the position where
     * vacateItem is added.
     */
    private int mDetailPostion;
    private String mAttendanceStr;

    public int getDetailPostion() {
        return mDetailPostion;
    }

    public String getAttendanceStr() {
        return mAttendanceStr;
    }

    List<MonthItem> mUpItems = new ArrayList<>();
    List<MonthItem> mDownItems = new ArrayList<>();
    List<MonthItem> mLeaveItems = new ArrayList<>();

    public List<MonthItem> getUpList() {
        return mUpItems;
    }

    public List<MonthItem> getDownList() {
        return mDownItems;
    }

    public List<MonthItem> getLeaveList() {
        return mLeaveItems;
    }

    @Override
    public void setDataFromJson(JSONObject data) throws JSONException {
        super.setDataFromJson(data);
        Holiday holiday = GsonUtils.fromJson2(data.optString("vacate_holiday"), Holiday.class);
        // Both keys are read with optString, so the nested objects arrive as JSON text and are
        // parsed one at a time.
        Total total = GsonUtils.fromJson2(data.optString("total"), Total.class);
        /** 应出勤 */
        mAttendanceStr = "应出勤" + total.addtentance + "天";
        /** 上班 */
        mUpItems = new ArrayList<>();
        // Values are built by string concatenation, so a null field shows as "null" followed by
        // its unit. For example, addtenace_act = "20" gives "20天", and addtentance = "22" gives
        // the headline "应出勤22天".
        mUpItems.add(new MonthItem("实际出勤天数", total.addtenace_act + "天", ColorUtils.randomColor()));
        MonthItem vacateItem = new MonthItem("请假天数", total.vacate_holiday + "天", ColorUtils.randomColor());
        // The leave-days row is the only row given showbg and a background colour string.
        vacateItem.setShowbg(true);
        vacateItem.setColorbg("#fef1eb");
        // This is set before vacateItem is added, but it already matches the index that row will
        // take: the list holds one row at this point, so vacateItem lands at index 1.
        this.mDetailPostion = 1;
        mUpItems.add(vacateItem);
        mUpItems.add(new MonthItem("出差天数", total.vacate_business + "天", ColorUtils.randomColor()));
        mUpItems.add(new MonthItem("外出次数", total.vacate_out + "次", ColorUtils.randomColor()));
        mUpItems.add(new MonthItem("加班天数", total.vacate_ot + "天", ColorUtils.randomColor()));
        mUpItems.add(new MonthItem("补签次数", total.vacate_sign + "次", ColorUtils.randomColor()));

        /** 考勤 */
        mDownItems = new ArrayList<>();
        // The exception rows read late, early, un_sign and absent from Total, in that display
        // order.
        mDownItems.add(new MonthItem("迟到次数", total.late+ "次", ColorUtils.randomColor()));
        mDownItems.add(new MonthItem("早退次数", total.early+ "次", ColorUtils.randomColor()));
        mDownItems.add(new MonthItem("未签退次数", total.un_sign+ "次", ColorUtils.randomColor()));
        mDownItems.add(new MonthItem("旷工天数", total.absent+ "天", ColorUtils.randomColor()));


        /** 假期 */
        mLeaveItems = new ArrayList<>();
        mLeaveItems.add(new MonthItem("事假", holiday.holiday_leave + "天", ColorUtils.randomColor()));
        mLeaveItems.add(new MonthItem("病假", holiday.holiday_ill + "天", ColorUtils.randomColor()));
        // The "other" row reads Total.vacate_holiday_other, not Holiday, so its value comes from
        // the "total" object.
        mLeaveItems.add(new MonthItem("其他", total.vacate_holiday_other + "天",ColorUtils.randomColor()));
    }

    /**
     * A display row holding title and value text plus an int colour. colorbg stays null unless
     * setColorbg is called.
     */
    public class MonthItem extends Entity {
        private int color;
        private String colorbg;
        @EntityDescribe(name = "title", needOpt = true)
        private String title;
        @EntityDescribe(name = "value", needOpt = true)
        private String value;

        public MonthItem(String title, String value, int color) {
            this.title = title;
            this.value = value;
            this.color = color;
        }

        // 背景色
        private boolean showbg;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public boolean isShowbg() {
            return showbg;
        }

        public void setShowbg(boolean showbg) {
            this.showbg = showbg;
        }

        public String getColorbg() {
            return colorbg;
        }

        public void setColorbg(String colorbg) {
            this.colorbg = colorbg;
        }
    }


    /**
     * Parse target for "vacate_holiday". Only holiday_leave and holiday_ill are read in this file.
     */
    public class Holiday {

//        holiday_leave:事假，holiday_ill:病假,holiday_mar:婚假,holiday_mater:计生假,holiday_occin:陪产假,holiday_parturition:产假

        private String holiday_leave;
        private String holiday_ill;
        private String holiday_mar;
        private String holiday_mater;
        private String holiday_occin;
        private String holiday_parturition;
        private String vacate_ot;

        private String holiday_funeral;
    }

    /**
     * Parse target for "total". Every count is a string, so each value is shown exactly as the
     * JSON gives it.
     */
    public class Total {
        private String addtentance;
        private String addtenace_act;
        private String vacate_holiday;
        private String vacate_business;
        private String vacate_ot;
        private String vacate_out;
        private String vacate_sign;
        private String vacate_holiday_other;


        /** 迟到次数 */
        private String late;
        /** 早退次数 */
        private String early;
        /** 旷工天数 */
        private String absent;
        /** 未签退次数 */
        private String un_sign;
    }
}
