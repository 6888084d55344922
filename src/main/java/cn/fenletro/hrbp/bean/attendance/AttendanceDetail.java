/*
 * Holds the detail of one attendance application: the applicant's request plus the approval route.
 * setDataFromJson parses the "applyer" object into a VacateDetail and derives its display texts.
 * It then builds the route by concatenating the main and the cancellation flow nodes. Getters read
 * the parsed VacateDetail directly, so they must be called after setDataFromJson.
 */
package cn.fenletro.hrbp.bean.attendance;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceDetail extends Entity {
    /**
     * Parsed from "applyer"; it stays null until setDataFromJson runs.
     */
    private VacateDetail mVacateDetail;

    /**
     * Main flow nodes first, then the cancellation flow nodes.
     */
    private List<AttendanceRoute> mRouteList;
    /**
     * 申请者明细
     */
    public int getVacate_type() {
        return mVacateDetail.vacate_type;
    }

    public String getAvatar() {
        return mVacateDetail.avatar;
    }

    public String getName() {
        return mVacateDetail.uname;
    }

    public String getTitle() {
        return mVacateDetail.title;
    }

    public String getStatus_name() {
        return mVacateDetail.status_name;
    }

    public long getCreated_at_unix() {
        return mVacateDetail.created_at_unix;
    }

    public String getNumber() {
        return mVacateDetail.number;
    }

    /**
     * Returns VacateDetail.name, which differs from the applicant's uname that getName returns.
     */
    public String getOrganize_name() {
        return mVacateDetail.name;
    }

    public String getStarted_at() {
        return mVacateDetail.started_at;
    }

    public String getEnded_at() {
        return mVacateDetail.ended_at;
    }

    public String getSign_at() {
        return mVacateDetail.card_date;
    }

    public String getPlace() {
        return mVacateDetail.place;
    }

    public String getReason() {
        return mVacateDetail.reason;
    }

    public int getStatus() {
        return mVacateDetail.status;
    }

    public int getEmployee_id() {
        return mVacateDetail.employee_id;
    }

    /**
     * The raw status_cancle code, exposed under a different name.
     */
    public int getCanceled() {
        return mVacateDetail.status_cancle;
    }

    public String getDay() {
        return mVacateDetail.day;
    }

    public String getLeave_type_name() {
        return mVacateDetail.leave_type_name;
    }

    public String getOverwork_type_name() {
        return mVacateDetail.overwork_type_name;
    }

    public String getCard_type_name() {
        return mVacateDetail.card_type_name;
    }

    public String getPatch_type() {
        return mVacateDetail.patch_type;
    }

    /**
     * The next three getters return the same type field; which meaning applies depends on the
     * vacate_type of the record.
     */
    public int getType() {
        return mVacateDetail.type;
    }

    public int getLeave_type() {
        return mVacateDetail.type;
    }

    public int getOverwork_type() {
        return mVacateDetail.type;
    }

    public int getCard_type() {
        return mVacateDetail.type;
    }

    public String getDate_start() {
        return mVacateDetail.date_start;
    }

    public String getStart_flag() {
        return mVacateDetail.start_flag;
    }

    public String getDate_end() {
        return mVacateDetail.date_end;
    }

    public String getEnd_flag() {
        return mVacateDetail.end_flag;
    }

    public String getCancel_end() {
        return mVacateDetail.cancel_end;
    }

    public String getCancel_day() {
        return mVacateDetail.cancel_day;
    }

    public boolean isIf_check() {
        return mVacateDetail.if_check;
    }


    /**
     * 申请者流程
     */

    public List<AttendanceRoute> getRouteList() {
        return mRouteList;
    }

    @Override
    public void setDataFromJson(JSONObject jsonObject) throws JSONException {
        // Reads the id from "applyer" into the inherited id field, since super.setDataFromJson is
        // not called here.
        JSONObject applyer = jsonObject.optJSONObject("applyer");
        if (applyer != null) {
            id = applyer.optInt("id");
        }
        // Parses the same "applyer" object a second time, this time into the typed detail.
        mVacateDetail = GsonUtils.fromJson2(jsonObject.getString("applyer"), VacateDetail.class);
        if (mVacateDetail != null) {
            // The title joins the applicant name, "的" and the type name, for example uname
            // followed by "的" and the type-1 name.
            mVacateDetail.title = mVacateDetail.uname + "的" + UserManager.getVacateTypeName(mVacateDetail.vacate_type);
            // Any status above 1 counts as "已完成"; 0 or 1 give "审批中".
            mVacateDetail.status_name = mVacateDetail.status > 1 ? "已完成" : "审批中";
            // The detail's timestamp uses create_at, unlike the lists, which use update_at or
            // date_check.
            mVacateDetail.created_at_unix = DateUtils.parseToMillis(mVacateDetail.create_at, "yyyy-MM-dd HH:mm:ss");
            mVacateDetail.started_at = DateUtils.formatDateWithPeriod(mVacateDetail.date_start, mVacateDetail.start_flag);
            mVacateDetail.ended_at = DateUtils.formatDateWithPeriod(mVacateDetail.date_end, mVacateDetail.end_flag);
            mVacateDetail.day = DateUtils.formatDuration(mVacateDetail.cost_days);
            // When fact_cost_days is exactly the string "0d0" the text reads "取消请假"; otherwise it
            // shows the formatted actual end date and half-day flag.
            mVacateDetail.cancel_end = "结束时间（销假）："
                    + ("0d0".equals(mVacateDetail.fact_cost_days) ? "取消请假" : DateUtils.formatDateWithPeriod(mVacateDetail.fact_date_end, mVacateDetail.fact_end_flag));
            mVacateDetail.cancel_day = "实际请假天数：" + DateUtils.formatDuration(mVacateDetail.fact_cost_days);
            // All four type names are derived from the same type code through different lookups;
            // the caller picks the one that fits the vacate_type.
            mVacateDetail.leave_type_name = UserManager.getHolidayTypeName(mVacateDetail.type);
            mVacateDetail.overwork_type_name = UserManager.getOverworkTypeName(mVacateDetail.type);
            mVacateDetail.card_type_name = UserManager.getCardFreeTypeName(mVacateDetail.type);
            mVacateDetail.patch_type = UserManager.getSignTypeName(mVacateDetail.type);
            // Runs after the title and status lines above so that it can override them for
            // cancellation requests; status_cancle 2 gives "已完成" and 1 gives "审批中".
            if (mVacateDetail.vacate_type == 1 && (mVacateDetail.status_cancle == 1 || mVacateDetail.status_cancle == 2)) { // 销假申请
                mVacateDetail.title = mVacateDetail.uname + "的" + UserManager.getVacateTypeName(2); //查看流程：销假申请
                mVacateDetail.status_name = mVacateDetail.status_cancle == 2 ? "已完成" : "审批中";
            }
        }

        // A missing key gives optString's empty string to the parser.
        mRouteList = GsonUtils.parseJsonArray(jsonObject.optString("oaflow_node"), AttendanceRoute.class);
        // Cancellation flow nodes are appended in their own order after the main nodes.
        List<AttendanceRoute> list = GsonUtils.parseJsonArray(jsonObject.optString("oaflow_node_canle"), AttendanceRoute.class);
        for (int i = 0; i < list.size(); i++) {
            mRouteList.add(list.get(i));
        }
    }


    /**
     * Raw and derived fields of the applicant's request. The derived ones (title, status_name,
     * started_at, ended_at, day, cancel_end, cancel_day and the type names) are set only by
     * AttendanceDetail.setDataFromJson.
     */
    public static class VacateDetail extends Entity {
        private int vacate_type;
        private String avatar;
        private String title;
        /**
         * Derived from create_at; 0 until parsed.
         */
        private long created_at_unix;
        private String name;
        private String number;
        private String uname;
        private String status_name;
        private String create_at;
        private String started_at;
        private String ended_at;
        private String reason;
        private String place;
        private String card_date;
        private String day;
        private String cost_days;
        private String leave_type_name;
        private String card_type_name;
        private String overwork_type_name;
        private String patch_type;
        private boolean if_check; //是否有图片或附件
        private int status;
        private int type;
        private int employee_id;
        private int status_cancle;

        private String cancel_end;
        private String cancel_day;

        private String date_start; // 开始假期时间节点
        private String start_flag; // 开始日( 上/下午)
        private String date_end;// 结束假期时间节点
        private String end_flag; // 结束日
        /**
         * The actual end date, half-day flag and cost after cancellation feed cancel_end and
         * cancel_day.
         */
        private String fact_date_end;
        private String fact_end_flag;
        private String fact_cost_days;
    }

    /**
     * One approver or node in the route, as parsed from the flow arrays.
     */
    public static class AttendanceRoute extends Entity {
        private String avatar;
        private String uname;
        private String name;
        private int jobid;
        private int org;
        private String type;//流程审批
        private int status; // 1：未接收，2：待审批，3：已审批，4：不批准, 5: 取消
        private String date_check;
        private int empid;

        public int getEmpid() {
            return empid;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getType() {
            return type;
        }

        public int getStatus() {
            return status;
        }

        public String getUname() {
            return uname;
        }

        public String getName() {
            return name;
        }

        public int getJobid() {
            return jobid;
        }

        public int getOrg() {
            return org;
        }

        public String getDate_check() {
            return date_check;
        }
    }
}
