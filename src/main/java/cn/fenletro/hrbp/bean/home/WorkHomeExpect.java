/*
 * Holds a work-home summary: tenant name and fixed work hours, expected start and end of work,
 * first and last card values with their statuses, a set of counters and several boolean flags.
 * setDataFromJson fills every field from top-level keys of one JSON object in a single pass, and
 * the getters only return the stored values. Times come twice, as display strings and as long
 * stamps read from separate keys, so neither form is derived from the other here.
 */
package cn.fenletro.hrbp.bean.home;

import cn.fenletro.hrbp.bean.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkHomeExpect extends Entity {

    private String tenant_name;
    private String fixed_work_start;
    private String fixed_work_end;

    /**
     * work_start and work_end hold strings and the stamp fields hold longs, each from its own key;
     * a missing string gives "" and a missing stamp gives 0, so one form can be present while the
     * other is empty.
     */
    private String work_end;
    private String work_start;
    private long work_end_stamp;
    private long work_start_stamp;

    /**
     * card_first and card_last follow the same string-plus-stamp pattern, with a separate status
     * string for each; none of the three is checked against the others.
     */
    private String card_first;
    private String card_last;
    private long card_first_stamp;
    private long card_last_stamp;
    private String card_first_status;
    private String card_last_status;

    private int notice_count;
    private int odd_count;
    private int task_count;
    private int copy_count;
    private int vacate_count;
    private int meeting_count;
    private int resume_count;
    private int report_count;
    private boolean has_report_update;
    /**
     * legwork_count is the only count stored as a String; it is read with optString, so a missing
     * key gives "" rather than 0 and callers must convert it themselves.
     */
    private String legwork_count;
    private int mail_count;

    /**
     * These fields and their getters are spelled effcet, while setDataFromJson reads them from the
     * "effect_start_time" and "effect_end_time" keys, so searching by one spelling will not find
     * the other.
     */
    private int effcet_start_time;
    private int effcet_end_time;
    private int group_id;
    private String shift_name;

    private boolean rule_is_complete;
    private boolean has_driver;
    private boolean has_resume;
    private boolean un_attend;
    private boolean no_need_out;

    public String getTenant_name() {
        return tenant_name;
    }

    public String getFixed_work_start() {
        return fixed_work_start;
    }

    public String getFixed_work_end() {
        return fixed_work_end;
    }

    public String getWork_start() {
        return work_start;
    }

    public String getWork_end() {
        return work_end;
    }

    public String getCard_first() {
        return card_first;
    }

    public String getCard_last() {
        return card_last;
    }

    public String getCard_first_status() {
        return card_first_status;
    }

    public String getCard_last_status() {
        return card_last_status;
    }

    public long getWork_start_stamp() {
        return work_start_stamp;
    }

    public long getWork_end_stamp() {
        return work_end_stamp;
    }

    public long getCard_first_stamp() {
        return card_first_stamp;
    }

    public long getCard_last_stamp() {
        return card_last_stamp;
    }

    public int getEffcet_start_time() {
        return effcet_start_time;
    }

    public int getEffcet_end_time() {
        return effcet_end_time;
    }

    public int getOdd_count() {
        return odd_count;
    }

    public int getTask_count() {
        return task_count;
    }

    public int getCopy_count() {
        return copy_count;
    }

    public int getVacate_count() {
        return vacate_count;
    }

    public int getMeeting_count() {
        return meeting_count;
    }

    public int getMail_count() {
        return mail_count;
    }

    public int getNotice_count() {
        return notice_count;
    }

    public String getLegworkCount() {
        return legwork_count;
    }

    public boolean isRuleComplete() {
        return rule_is_complete;
    }

    public boolean hasDriver() {
        return has_driver;
    }

    public boolean hasResume() {
        return has_resume;
    }

    public boolean isUnAttend() {
        return un_attend;
    }

    public boolean isNoNeedOut() {
        return no_need_out;
    }

    public boolean hasReportUpdate() {
        return has_report_update;
    }

    public int getGroupId() {
        return group_id;
    }

    public String getShiftName() {
        return shift_name;
    }

    public int getResumeCount() {
        return resume_count;
    }

    public int getReportCount() {
        return report_count;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);

        tenant_name = json.optString("tenant_name");
        fixed_work_start = json.optString("fixed_work_start");
        fixed_work_end = json.optString("fixed_work_end");

        // Defaults for absent keys: optInt and optLong give 0, optBoolean gives false and
        // optString gives an empty string, so no missing key in this block raises an exception.
        effcet_start_time = json.optInt("effect_start_time");
        effcet_end_time = json.optInt("effect_end_time");
        work_start = json.optString("work_start");
        work_end = json.optString("work_end");
        work_start_stamp = json.optLong("work_start_stamp");
        work_end_stamp = json.optLong("work_end_stamp");
        card_first = json.optString("card_first");
        card_last = json.optString("card_last");
        card_first_stamp = json.optLong("card_first_stamp");
        card_last_stamp = json.optLong("card_last_stamp");
        card_first_status = json.optString("card_first_status");
        card_last_status = json.optString("card_last_status");
        notice_count = json.optInt("notice_count");
        odd_count = json.optInt("odd_count");
        task_count = json.optInt("task_count");
        copy_count = json.optInt("copy_count");
        vacate_count = json.optInt("vacate_count");
        meeting_count = json.optInt("meeting_count");
        resume_count = json.optInt("resume_count");
        report_count = json.optInt("report_count");
        has_report_update = json.optBoolean("has_report_update");
        mail_count = json.optInt("mail_count");
        legwork_count = json.optString("legwork_count");
        rule_is_complete = json.optBoolean("rule_is_complete");
        has_driver = json.optBoolean("has_driver");
        has_resume = json.optBoolean("has_resume");
        // un_attend and no_need_out default to false when absent, which reads the same as an
        // explicit false from the server.
        un_attend = json.optBoolean("un_attend");
        no_need_out = json.optBoolean("no_need_out");
        group_id = json.optInt("group_id");
        shift_name = json.optString("shift_name");
    }

}
