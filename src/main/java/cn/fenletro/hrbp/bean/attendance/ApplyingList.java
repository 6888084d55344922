/*
 * Turns the "data" array of a list response into Applying rows and fills each row's display fields
 * after the parent ListEntityImpl has parsed. Titles and status names come from UserManager
 * lookups keyed by vacate_type and status. Dates and durations are formatted through DateUtils.
 * Cancellation requests get their title and status text overridden. The approver name is copied
 * out of a nested CheckNodeInfo.
 */
package cn.fenletro.hrbp.bean.attendance;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyingList extends ListEntityImpl<ApplyingList.Applying> {
    /**
     * Holds the empty list until the first parse, which replaces it with the parsed list.
     */
    List<Applying> mApplyingList = new ArrayList<>();

    public List<Applying> getList() {
        return mApplyingList;
    }

    @Override
    public void setDataFromJson(JSONObject jsonObject) throws JSONException {
        super.setDataFromJson(jsonObject);
        mApplyingList = GsonUtils.parseJsonArray(jsonObject.getString("data"), Applying.class);
        for (int i = 0; i < mApplyingList.size(); i++) {
            Applying mode = mApplyingList.get(i);
            mode.title = UserManager.getVacateTypeName(mode.vacate_type);
            mode.created_at_unix = DateUtils.parseToMillis(mode.update_at, "yyyy-MM-dd HH:mm:ss");
            // Set before the cancellation check below, which may overwrite it, so this order must
            // stay.
            mode.status_name = UserManager.getStatusName(mode.status);
            // A cancellation is a vacate_type 1 row with status_cancle 1 or 2. With status_cancle
            // 2 the row shows the type-2 title and "审批通过"; with 1 it shows "待审批". With 0 it keeps
            // the normal title and status name.
            if (mode.vacate_type == 1 && (mode.status_cancle == 1 || mode.status_cancle == 2)) { // 销假申请
                mode.title = UserManager.getVacateTypeName(2); //销假申请
                mode.status_name = mode.status_cancle == 2 ? "审批通过" : "待审批";
            }
            // check_node_info is optional in the JSON; without it check_name stays null.
            if (mode.check_node_info != null) {
                mode.check_name = mode.check_node_info.name;
            }
            // Each end is formatted from its own date and half-day flag.
            mode.started_at = DateUtils.formatDateWithPeriod(mode.date_start, mode.start_flag);
            mode.ended_at = DateUtils.formatDateWithPeriod(mode.date_end, mode.end_flag);
            // Uses the raw cost_days string; the result goes into the display field day.
            mode.day = DateUtils.formatDuration(mode.cost_days);
            mode.patch_type = UserManager.getSignTypeName(mode.type);
        }
    }

    /**
     * One pending application row. The enclosing class writes its private derived fields (title,
     * status_name, check_name, started_at, ended_at, day, patch_type, created_at_unix) directly.
     */
    public static class Applying extends Entity {
        private int vacate_id;
        private int vacate_type;
        /**
         * 头像名称
         */
        private String name;
        private String avatar;
        private String title;
        /**
         * Derived from update_at, and 0 until parsed.
         */
        private long created_at_unix;
        private String started_at;
        private String ended_at;
        private String reason;
        private String day;
        private String cost_days;
        private String place;
        // 补签 key
        private String card_date;
        private String status_name;
        private String check_name;
        /**
         * Nested approver node parsed from JSON; only its name is read here.
         */
        private CheckNodeInfo check_node_info;
        private String date_start;
        private String start_flag;
        private String date_end;
        private String end_flag;
        private String update_at;
        private int status;
        private String patch_type;
        private int type;
        private int status_cancle;

        public String getAvatar() {
            return avatar;
        }

        public int getVacate_type() {
            return vacate_type;
        }

        public int getVacate_id() {
            return vacate_id;
        }

        public int getStatus() {
            return status;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getStatus_name() {
            return status_name;
        }

        public String getCheck_name() {
            return check_name;
        }

        public long getCreated_at_unix() {
            return created_at_unix;
        }

        public String getCard_date() {
            return card_date;
        }

        public String getPlace() {
            return place;
        }

        public String getReason() {
            return reason;
        }

        public String getStarted_at() {
            return started_at;
        }

        public String getEnded_at() {
            return ended_at;
        }

        public String getDay() {
            return day;
        }

        public String getPatch_type() {
            return patch_type;
        }

    }
}
