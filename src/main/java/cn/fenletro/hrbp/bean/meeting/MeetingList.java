/*
 * One page of meetings: setDataFromJson lets the base class read its fields first, then parses the
 * "data" array into MeetingItem entries that getList returns.
 */
package cn.fenletro.hrbp.bean.meeting;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingList extends ListEntityImpl<MeetingList.MeetingItem> {
    List<MeetingItem> mItemList;

    @Override
    public List<MeetingItem> getList() {
        // Null until setDataFromJson has run.
        return mItemList;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);
        String data = json.optString("data");
        // optString yields the array's JSON text when "data" is a nested array, and "" when it is
        // absent.
        mItemList = GsonUtils.parseJsonArray(data, MeetingItem.class);
    }

    /**
     * Summary row of one meeting, with read-only fields set by GsonUtils; week and status come
     * from the server as given.
     */
    public static class MeetingItem extends Entity {
        private String title;
        private String date;
        private String week;
        private String start_at;
        private String end_at;
        private String room_name;
        private String employee_name;
        private int status;

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

        public String getWeek() {
            return week;
        }

        public String getStart_at() {
            return start_at;
        }

        public String getEnd_at() {
            return end_at;
        }

        public String getRoom_name() {
            return room_name;
        }

        public String getEmployee_name() {
            return employee_name;
        }

        public int getStatus() {
            return status;
        }
    }
}
