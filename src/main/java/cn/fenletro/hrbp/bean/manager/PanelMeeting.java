/*
 * One schedule entry, meeting or otherwise, read-only and built by ScheduleList through
 * GsonUtils.parseJsonArray.
 */
package cn.fenletro.hrbp.bean.manager;

import cn.fenletro.hrbp.bean.Entity;

public class PanelMeeting extends Entity {
    private String type;
    private String date;
    private String title;
    private String end_at;
    private String start_at;
    private int meeting_id;
    private int status;
    private int employee_id;
    private int resume_id;

    public String getDate() {
        return date;
    }

    public String getStartAt() {
        return start_at;
    }

    public String getEndAt() {
        return end_at;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public int getMeetingId() {
        return meeting_id;
    }

    public int getEmployeeId() {
        return employee_id;
    }

    public int getResumeId() {
        return resume_id;
    }

    public String getType() {
        // Null becomes "", so callers can compare or display the type without a null check.
        return type == null ? "" : type;
    }

    public boolean isMeeting() {
        // Case-insensitive, so "Meeting" counts; a null type gives false.
        return "meeting".equalsIgnoreCase(type);
    }

}
