/*
 * Turns the "data" array of a list response into Approvaling rows and fills each row's display
 * fields after the parent ListEntityImpl has parsed. Titles come from the vacate type unless the
 * row is a cancellation. The date, duration and sign type texts are formatted as in the other
 * lists. A cancellation-day text is also built from fact_cost_days.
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

/**
 * 待审批
 */
public class ApprovalingList extends ListEntityImpl<ApprovalingList.Approvaling> {
    /**
     * Returned as empty before any parse; each parse replaces it.
     */
    List<Approvaling> mApprovalingList = new ArrayList<>();

    public List<Approvaling> getList() {
        return mApprovalingList;
    }

    @Override
    public void setDataFromJson(JSONObject jsonObject) throws JSONException {
        super.setDataFromJson(jsonObject);
        mApprovalingList = GsonUtils.parseJsonArray(jsonObject.getString("data"), Approvaling.class);
        for (int i = 0; i < mApprovalingList.size(); i++) {
            Approvaling mode = mApprovalingList.get(i);
            mode.title = UserManager.getVacateTypeName(mode.vacate_type);
            // Any positive status_cancle marks a cancellation request here, whatever the
            // vacate_type, so status_cancle 1 or 2 both switch the title to "销假申请".
            if (mode.status_cancle > 0) {
                mode.title = "销假申请";
            }
            // The timestamp comes from update_at in the fixed pattern.
            mode.created_at_unix = DateUtils.parseToMillis(mode.update_at, "yyyy-MM-dd HH:mm:ss");
            mode.started_at = DateUtils.formatDateWithPeriod(mode.date_start, mode.start_flag);
            mode.ended_at = DateUtils.formatDateWithPeriod(mode.date_end, mode.end_flag);
            mode.day = DateUtils.formatDuration(mode.cost_days);
            mode.patch_type = UserManager.getSignTypeName(mode.type);
            // Built for every row, cancellation or not, by prefixing "销假后实际请假" to the formatted
            // fact_cost_days.
            mode.cancel_day = "销假后实际请假" + DateUtils.formatDuration(mode.fact_cost_days);
        }
    }


    /**
     * One row awaiting the current user's approval. check_id identifies the approval step, apart
     * from vacate_id.
     */
    public static class Approvaling extends Entity {
        private int check_id;
        private int vacate_id;
        private int vacate_type;
        private String name;
        private String avatar;
        private String title;
        private String date_start;// 开始假期时间节点
        private String start_flag; // 开始日
        private String started_at;
        private String date_end;// 结束假期时间节点
        private String end_flag; // 结束日
        private String ended_at;
        private String cost_days;
        private String day;
        /**
         * Derived from update_at; 0 until parsed.
         */
        private long created_at_unix;
        private String reason;
        private String place;
        private String update_at;
        private String card_date;
        private int status;
        private int type;
        private String patch_type;
        /**
         * Raw actual-cost text from JSON; it is shown only through cancel_day.
         */
        private String fact_cost_days;
        private String cancel_day;

        private int status_cancle;

        public int getCheck_id() {
            return check_id;
        }

        public int getVacate_id() {
            return vacate_id;
        }

        public int getVacate_type() {
            return vacate_type;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getDay() {
            return day;
        }

        public String getStarted_at() {
            return started_at;
        }

        public String getEnded_at() {
            return ended_at;
        }

        public long getCreated_at_unix() {
            return created_at_unix;
        }

        public String getTitle() {
            return title;
        }

        public String getPlace() {
            return place;
        }

        public String getReason() {
            return reason;
        }

        public String getCard_date() {
            return card_date;
        }

        public String getPatch_type() {
            return patch_type;
        }

        public String getCancel_day() {
            return cancel_day;
        }

        public int getStatus_cancle() {
            return status_cancle;
        }
    }
}
