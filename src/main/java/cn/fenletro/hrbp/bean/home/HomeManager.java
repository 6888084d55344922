/*
 * Carries the home screen's counters, feature flags and welcome text, all filled in one pass by
 * setDataFromJson and then read through getters. Counts and flags come straight from top-level
 * keys, while the three welcome strings come from a nested "welcome_message" object. Nothing is
 * computed; each getter returns what the last parse stored.
 */
package cn.fenletro.hrbp.bean.home;

import cn.fenletro.hrbp.bean.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeManager extends Entity {

    private int mTaskCount;
    private int mCopyCount;
    private int mVacateCount;
    private int mMeetingCount;
    private int resume_count;
    private int odd_count;
    private int mMailCount;
    private int mNoticeCount;

    /**
     * IsRuleComplete holds the "rule_is_complete" key, and resume_count is exposed as
     * getResumeCount; getter and field names do not always match keys, so trace a value by its key
     * string.
     */
    private boolean IsRuleComplete;
    private boolean hasDriver;
    private boolean has_resume;
    private boolean hasTeam;
    private int report_count;
    private boolean has_report_update;

    private String mWelcomeHeader;
    private String mWelcomeBackground;
    private String mWelcomeSpeech;

    public int getResumeCount() {
        return resume_count;
    }

    public int getOdd_count() {
        return odd_count;
    }

    public int getTaskCount() {
        return mTaskCount;
    }

    public int getCopyCount() {
        return mCopyCount;
    }

    public int getVacateCount() {
        return mVacateCount;
    }

    public int getMeetingCount() {
        return mMeetingCount;
    }

    public int getMailCount() {
        return mMailCount;
    }

    public int getReportCount() {
        return report_count;
    }

    public int getNoticeCount() {
        return mNoticeCount;
    }

    public boolean isRuleComplete() {
        return IsRuleComplete;
    }

    public boolean isHasDriver() {
        return hasDriver;
    }

    public boolean hasResume() {
        return has_resume;
    }

    public boolean isHasTeam() {
        return hasTeam;
    }

    public String getWelcomeHeader() {
        return mWelcomeHeader;
    }

    public String getWelcomeBackground() {
        return mWelcomeBackground;
    }

    public String getWelcomeSpeech() {
        return mWelcomeSpeech;
    }

    public boolean hasReportUpdate() {
        return has_report_update;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);
        // Every count and flag here falls back to 0 or false when its key is absent, so a response
        // that omits a key reads the same as one that reports zero or false.
        mTaskCount = json.optInt("task_count");
        mCopyCount = json.optInt("copy_count");
        mVacateCount = json.optInt("vacate_count");
        mMeetingCount = json.optInt("meeting_count");
        resume_count = json.optInt("resume_count");
        odd_count = json.optInt("odd_count");
        mMailCount = json.optInt("mail_count");
        mNoticeCount = json.optInt("notice_count");
        IsRuleComplete = json.optBoolean("rule_is_complete");
        hasDriver = json.optBoolean("has_driver");
        has_resume = json.optBoolean("has_resume");
        hasTeam = json.optBoolean("has_team");
        report_count = json.optInt("report_count");
        has_report_update = json.optBoolean("has_report_update");

        // optJSONObject returns null when "welcome_message" is missing or not an object; then the
        // three welcome fields are not touched, keeping whatever an earlier parse stored, or null
        // on a fresh instance.
        JSONObject mJsonObject = json.optJSONObject("welcome_message");
        if (mJsonObject != null) {
            mWelcomeHeader = mJsonObject.optString("header");
            mWelcomeBackground = mJsonObject.optString("background");
            mWelcomeSpeech = mJsonObject.optString("speech");
        }
    }
}
