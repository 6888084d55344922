/*
 * Describes one work shift. Its annotated fields are tied to JSON keys through @EntityDescribe,
 * and setDataFromJson builds a short list of labelled attendance times for display. Only the
 * shift's start and end times reach that list; the rest-break fields are available through getters
 * alone.
 */
package cn.fenletro.hrbp.bean.query;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.EntityDescribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.StringUtils;

public class ShiftInfo extends Entity {

    @EntityDescribe(name = "work_type", needOpt = true)
    private String work_type;// 类型

    @EntityDescribe(name = "name", needOpt = true)
    private String shift_name;// 班次

    @EntityDescribe(name = "shift_num", needOpt = true)
    private int shift_num;// 第几班

    /**
     * The field names differ from their keys. started_at1 and ended_at2 hold "date_start" and
     * "date_end", while ended_at1 and started_at2 hold the break's "rest_start" and "rest_end".
     */
    @EntityDescribe(name = "date_start", needOpt = true)
    private String started_at1;// 考勤时间_上
    @EntityDescribe(name = "rest_start", needOpt = true)
    private String ended_at1;// 休息开始时间
    @EntityDescribe(name = "rest_end", needOpt = true)
    private String started_at2;// 休息结束时间
    @EntityDescribe(name = "date_end", needOpt = true)
    private String ended_at2;// 考勤时间_下

    List<ShiftItem> mShiftList = new ArrayList<>();

    public String getShift_name() {
        return shift_name;
    }

    public int getShift_num() {
        return shift_num;
    }

    public String getStarted_at1() {
        return started_at1;
    }

    public String getEnded_at1() {
        return ended_at1;
    }

    public String getStarted_at2() {
        return started_at2;
    }

    public String getEnded_at2() {
        return ended_at2;
    }

    public List<ShiftItem> getShiftList() {
        return mShiftList;
    }

    public String getWork_type() {
        return work_type;
    }

    @Override
    public void setDataFromJson(JSONObject data) throws JSONException {
        // Runs before the list is built, so the checks below read started_at1 and ended_at2 as
        // they stand after the base call. The list is rebuilt from scratch on every call.
        super.setDataFromJson(data);
        mShiftList = new ArrayList<>();
        // A row is added only when StringUtils.a returns false for its value. The list therefore
        // holds zero, one or two rows, with start always before end.
        if (!StringUtils.a(started_at1)) {
            mShiftList.add(new ShiftItem("上班考勤时间：", started_at1));
        }
        if (!StringUtils.a(ended_at2)) {
            mShiftList.add(new ShiftItem("下班考勤时间：", ended_at2));
        }
    }

    /**
     * A label and time pair, for example ("上班考勤时间：", started_at1).
     */
    public static class ShiftItem extends Entity {
        private String name;
        private String time;

        public ShiftItem(String name, String time) {
            this.name = name;
            this.time = time;
        }

        public String getTime() {
            return time;
        }

        public String getName() {

            return name;
        }
    }
}
