/*
 * Turns the "data" array of a list response into Approvaled rows and fills the title, timestamp,
 * status name and result name for each one. The parent ListEntityImpl parses first. Unlike the
 * pending lists, no start/end or duration text is formatted here.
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
 * 已审批
 */
public class ApprovaledList extends ListEntityImpl<ApprovaledList.Approvaled> {

    /**
     * Returned as empty before any parse; each parse replaces it.
     */
    List<Approvaled> mApprovaledList = new ArrayList<>();

    public List<Approvaled> getList() {
        return mApprovaledList;
    }

    @Override
    public void setDataFromJson(JSONObject jsonObject) throws JSONException {
        super.setDataFromJson(jsonObject);
        mApprovaledList = GsonUtils.parseJsonArray(jsonObject.getString("data"), Approvaled.class);
        for (int i = 0; i < mApprovaledList.size(); i++) {
            Approvaled mode = mApprovaledList.get(i);
            mode.title = UserManager.getVacateTypeName(mode.vacate_type);
            // The timestamp here is taken from date_check, the check time, rather than from
            // update_at as the other lists use.
            mode.created_at_unix = DateUtils.parseToMillis(mode.date_check, "yyyy-MM-dd HH:mm:ss");
            // Both names come from the same status code through two different UserManager lookups,
            // one for the state and one for the result.
            mode.status_name = UserManager.getStatusName(mode.status);
            mode.vacate_result_name = UserManager.getResultName(mode.status);
        }
    }

    /**
     * One already-handled approval row. status_name and vacate_result_name are filled only by the
     * enclosing class's loop.
     */
    public static class Approvaled extends Entity {
        /**
         * 确认ID
         */
        private int vacate_id;
        private int vacate_type;
        /**
         * 头像名称
         */
        private String name;
        private String avatar;
        private String title;
        /**
         * Derived from date_check; 0 until parsed.
         */
        private long created_at_unix;
        private String started_at;
        private String ended_at;
        private String reason;
        private String place;
        private int status;
        private String date_check;

        private String status_name;
        private String vacate_result_name;
        private int type;
        private String card_date;
        private String start_flag;// 开始日( 上/下午)
        private String date_start;// 开始假期时间节点
        private String end_flag;// 结束日
        private String date_end;// 结束假期时间节点
        private String cost_days;
        private String day;

        public int getVacate_id() {
            return vacate_id;
        }

        public int getVacate_type() {
            return vacate_type;
        }

        public String getName() {
            return name;
        }

        public String getAvatar_img() {
            return avatar;
        }

        public String getTitle() {
            return title;
        }


        public long getCreated_at_unix() {
            return created_at_unix;
        }

        public String getStatus_name() {
            return status_name;
        }

        public String getVacate_result_name() {
            return vacate_result_name;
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

        public String getPlace() {
            return place;
        }

        public int getStatus() {
            return status;
        }
    }

}
