/*
 * Turns the "data" array of a list response into Applyed rows and then fills each row's display
 * fields from its raw ones. Titles and sign type names come from UserManager lookups. The
 * timestamp and the date and duration texts come from DateUtils. The parent ListEntityImpl parses
 * first, and then this class replaces mApplyedList wholesale. Display fields such as title,
 * started_at and day are only valid after setDataFromJson has run.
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

public class ApplyedList extends ListEntityImpl<ApplyedList.Applyed> {

    /**
     * The empty list is what getList returns before any parse; each parse swaps in the list that
     * GsonUtils builds rather than adding to this one.
     */
    List<Applyed> mApplyedList = new ArrayList<>();

    public List<Applyed> getList() {
        return mApplyedList;
    }

    @Override
    public void setDataFromJson(JSONObject jsonObject) throws JSONException {
        super.setDataFromJson(jsonObject);
        mApplyedList = GsonUtils.parseJsonArray(jsonObject.getString("data"), Applyed.class);
        for (int i = 0; i < mApplyedList.size(); i++) {
            Applyed mode = mApplyedList.get(i);
            // The title comes only from vacate_type, with no special case for cancellation
            // requests, unlike ApplyingList.
            mode.title = UserManager.getVacateTypeName(mode.vacate_type);
            // The sort/display timestamp comes from update_at, not from any creation field, and
            // the pattern must match the server text such as "2020-01-02 09:30:00".
            mode.created_at_unix = DateUtils.parseToMillis(mode.update_at, "yyyy-MM-dd HH:mm:ss");
            // Each end combines a date with its half-day flag, so start and end are each formatted
            // from their own pair.
            mode.started_at = DateUtils.formatDateWithPeriod(mode.date_start, mode.start_flag);
            mode.ended_at = DateUtils.formatDateWithPeriod(mode.date_end, mode.end_flag);
            // The day text is built from the raw cost_days string; the numeric days field is left
            // as parsed.
            mode.day = DateUtils.formatDuration(mode.cost_days);
            // patch_type is filled for every row from type, whatever the vacate_type is.
            mode.patch_type = UserManager.getSignTypeName(mode.type);
        }
    }

    /**
     * One application row. Fields are private and are set either by GsonUtils from JSON keys of
     * the same names or by the enclosing class's loop, which can reach them because it is the
     * outer class.
     */
    public static class Applyed extends Entity {
        private int vacate_id;
        private int vacate_type;
        /**
         * 头像名称
         */
        private String name;
        private String avatar;
        private String title;
        /**
         * Derived millisecond value; it is 0 until setDataFromJson fills it.
         */
        private long created_at_unix;
        private String started_at;
        private String ended_at;
        private String date_start; // 开始假期时间节点
        private String start_flag; // 开始日( 上/下午)
        private String date_end;
        private String end_flag;
        private String reason;
        private String day;
        private String cost_days;
        private double days;
        private String place;
        private String update_at;
        private int status;
        private String card_date;
        private String patch_type;
        private String length_cancel;
        private int status_cancle;
        private int type;
        /**
         * Set only through setShowEnd by the caller, never from JSON, so it is view state that
         * stays false after parsing.
         */
        private boolean isShowEnd;

        public int getVacate_id() {
            return vacate_id;
        }

        public int getVacate_type() {
            return vacate_type;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the avatar field despite the getter's name.
         */
        public String getAvatar_img() {
            return avatar;
        }

        public String getTitle() {
            return title;
        }

        public long getCreated_at_unix() {
            return created_at_unix;
        }

        public String getStarted_at() {
            return started_at;
        }

        public String getEnded_at() {
            return ended_at;
        }

        public String getReason() {
            return reason;
        }

        public String getDay() {
            return day;
        }

        public double getDays() {
            return days;
        }

        public String getPlace() {
            return place;
        }

        public boolean isShowEnd() {
            return isShowEnd;
        }

        public void setShowEnd(boolean showEnd) {
            isShowEnd = showEnd;
        }

        public int getStatus() {
            return status;
        }

        public int getStatus_cancle() {
            return status_cancle;
        }

        public String getCard_date() {
            return card_date;
        }

        public String getPatch_type() {
            return patch_type;
        }

        public int getType() {
            return type;
        }

        public String getDate_start() {
            return date_start;
        }

        public String getStart_flag() {
            return start_flag;
        }

        public String getDate_end() {
            return date_end;
        }

        public String getEnd_flag() {
            return end_flag;
        }

        public String getLength_cancel() {
            return length_cancel;
        }

        public void setLength_cancel(String length_cancel) {
            this.length_cancel = length_cancel;
        }
    }
}
