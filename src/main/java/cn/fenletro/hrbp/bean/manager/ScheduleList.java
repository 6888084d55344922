/*
 * Day schedule summary: the meeting and resume counts sent by the server, the schedule entries,
 * and a list of is_affair flags, all filled by setDataFromJson.
 */
package cn.fenletro.hrbp.bean.manager;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleList extends Entity {
    private int meeting_count;
    private int resume_count;
    private List<PanelMeeting> mMeetingList = new ArrayList<>();
    private List<Boolean> mMeetingFeature = new ArrayList<>();

    public int getMeetingCount() {
        return meeting_count;
    }

    public int getResumeCount() {
        return resume_count;
    }

    /**
     * This is the size of the parsed list, which can differ from the server's meeting_count.
     */
    public int getScheduleCount() {
        return mMeetingList.size();
    }

    public List<PanelMeeting> getMeetingList() {
        return mMeetingList;
    }

    public List<Boolean> getMeetingFeature() {
        return mMeetingFeature;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);
        meeting_count = json.optInt("meeting_count");
        resume_count = json.optInt("resume_count");

        JSONObject object = json.optJSONObject("meeting_list");
        // Without a meeting_list object the list keeps its earlier value, which starts empty, so
        // getScheduleCount then returns 0.
        if (object != null) {
            String data = object.optString("data");
            mMeetingList = GsonUtils.parseJsonArray(data, PanelMeeting.class);
        }
        JSONArray jsonArray = json.optJSONArray("meeting_feature");
        if (jsonArray != null) {
            // getJSONObject and getBoolean throw JSONException on a non-object element or on a
            // missing or non-boolean is_affair, unlike the opt calls above.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object1 = jsonArray.getJSONObject(i);
                // Appends without clearing, so parsing twice into the same object keeps the
                // earlier flags.
                mMeetingFeature.add(object1.getBoolean("is_affair"));
            }
        }
    }
}
