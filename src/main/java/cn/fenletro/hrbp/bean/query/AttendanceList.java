/*
 * Holds a list of attendance records read from a JSON array. setDataFromJson first passes the
 * array to the base Entity handling. It then parses the array's text again into AttendanceItem
 * objects, one per element. Each item exposes read-only string fields for clock-in, leave,
 * business-trip and overtime details, so getItemList has content only after setDataFromJson has
 * run.
 */
package cn.fenletro.hrbp.bean.query;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AttendanceList extends Entity {

    /**
     * Stays null until setDataFromJson runs, and each call replaces it instead of merging into it.
     */
    private List<AttendanceItem> mItemList;

    public List<AttendanceItem> getItemList() {
        return mItemList;
    }

    @Override
    public void setDataFromJson(JSONArray data) throws JSONException {
        super.setDataFromJson(data);
        // The whole array is turned back into text and parsed again, so each array element becomes
        // one AttendanceItem in the same order.
        mItemList = GsonUtils.parseJsonArray(data.toString(),AttendanceItem.class);
    }

    /**
     * Every field is a string, including counts such as cost_days. None has a setter, so in this
     * code the parser is the only thing that fills them.
     */
    public class AttendanceItem extends Entity{

        private String sn;
        private String avatar;
        private String card_time;
        private String organize_name;
        private String employee_name;

        private String date_end;
        private String date_start;
        private String reason;
        private String cost_days;
        private String holiday_type;
        private String place;

        private String card_status;

        private String overwork_time;

        public String getSn() {
            return sn;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCard_time() {
            return card_time;
        }

        public String getOrganize_name() {
            return organize_name;
        }

        public String getEmployee_name() {
            return employee_name;
        }

        public String getDate_end() {
            return date_end;
        }

        public String getDate_start() {
            return date_start;
        }

        public String getReason() {
            return reason;
        }

        public String getCost_days() {
            return cost_days;
        }

        public String getHoliday_type() {
            return holiday_type;
        }

        public String getPlace() {
            return place;
        }

        public String getCard_status() {
            return card_status;
        }

        public String getOverwork_time() {
            return overwork_time;
        }
    }
}
