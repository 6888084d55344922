/*
 * Parses the data array of a search response into AttendanceSearch records, then turns each
 * record's raw values into text ready to show. The raw fields come from the JSON. The derived ones
 * (title, created_at_unix, started_at, ended_at, day, patch_type, cancel_day, status_name,
 * vacate_result_name) are written only by setDataFromJson, so they stay null or zero in records
 * built any other way. getList returns an empty list before parsing.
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

public class SearchList extends ListEntityImpl<SearchList.AttendanceSearch> {
    List<AttendanceSearch> mSearchList = new ArrayList<>();

    @Override
    public List getList() {
        return mSearchList;
    }

    @Override
    public void setDataFromJson(JSONObject paramJSONObject) throws JSONException {
        super.setDataFromJson(paramJSONObject);
        // Replaces the list, so a second call discards earlier results instead of adding to them.
        mSearchList = GsonUtils.parseJsonArray(paramJSONObject.getString("data"), AttendanceSearch.class);
        for (int i = 0; i < mSearchList.size(); i++) {
            AttendanceSearch item = mSearchList.get(i);
            item.title = UserManager.getVacateTypeName(item.vacate_type);
            item.created_at_unix = DateUtils.parseToMillis(item.update_at, "yyyy-MM-dd HH:mm:ss");
            // DateUtils.formatDateWithPeriod combines the start date with its flag, and the end
            // date with its own flag, so each result is one string.
            item.started_at = DateUtils.formatDateWithPeriod(item.date_start, item.start_flag);
            item.ended_at = DateUtils.formatDateWithPeriod(item.date_end, item.end_flag);
            item.day = DateUtils.formatDuration(item.cost_days);
            // patch_type is the display name for the integer type; card_date stays raw.
            item.patch_type = UserManager.getSignTypeName(item.type);
            // The fixed label is always put in front, even when fact_cost_days is empty or null.
            // Having this text therefore says nothing about whether the leave was cancelled;
            // status_cancle holds that.
            item.cancel_day = "销假后实际请假" + DateUtils.formatDuration(item.fact_cost_days);
            // status feeds two lookups: a full status text and a short result text.
            item.status_name = UserManager.getStatusName(item.status);
            item.vacate_result_name = UserManager.getResultName(item.status);
        }
    }


    /**
     * Declared as an inner, non-static class, so each instance is tied to an enclosing SearchList.
     */
    public class AttendanceSearch extends Entity {
        private int vacate_id;// 请假记录id
        private int vacate_type;// 请假种类标识
        private int status;// 状态
        private String name;// 申请人姓名
        private String avatar;// 申请人图像地址
        private String place;// 地点
        private String reason;// 事由说明
        private String update_at;// 申请时间
        private String card_date;// 补卡日期
        private String title;// 请假种类显示副标题
        private String date_start;// 开始时间
        private String date_end;// 结束时间
        private String start_flag;// 开始时间标识
        private String end_flag;// 结束时间标识
        private String cost_days;// 耗时
        private int type;// 补卡种类
        private String fact_cost_days;// 实际天数
        private int status_cancle;// 销假状态 1已销假
        private String status_name;// 状态显示
        private String vacate_result_name;// 状态简要显示
        private String patch_type;// 补卡种类
        private String started_at;// 开始时间
        private String ended_at;// 结束时间
        private String day;// 计算后的耗时
        private long created_at_unix;// 申请时间
        private String cancel_day;// 销假后实际耗时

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

        public String getPlace() {
            return place;
        }

        public String getReason() {
            return reason;
        }

        public String getCard_date() {
            return card_date;
        }

        public String getTitle() {
            return title;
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

        public long getCreated_at_unix() {
            return created_at_unix;
        }

        public String getStatus_name() {
            return status_name;
        }

        public String getVacate_result_name() {
            return vacate_result_name;
        }

        public String getCancel_day() {
            return cancel_day;
        }

        public int getStatus_cancle() {
            return status_cancle;
        }
    }
}
