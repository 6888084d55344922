/*
 * Parses an approval flow: a numeric type, an ordered list of check steps and a list of copy-to
 * recipients. The check steps are parsed one by one through CheckStep.setDataFromJson in array
 * order. The copy-to list is parsed by GsonUtils from "sendto" into CheckStep.Step objects.
 */
package cn.fenletro.hrbp.bean.attendance;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AttendanceFlow.java 审批流程
 */
public class AttendanceFlow extends Entity {
    private int type; //type = 0、1时为代理人，2、3 为审批人
    private List<CheckStep> mCheckStepList;
    private List<CheckStep.Step> mCopyToList;

    public int getType() {
        return type;
    }

    public List<CheckStep> getCheckStepList() {
        return mCheckStepList;
    }

    public List<CheckStep.Step> getCopyToList() {
        return mCopyToList;
    }

    @Override
    public void setDataFromJson(JSONObject jsonObject) throws JSONException {
        super.setDataFromJson(jsonObject);
        // optInt yields 0 when "type" is absent, which falls in the 0/1 group described on the
        // field.
        type = jsonObject.optInt("type");
        // Rebuilt on each parse, so the steps from an earlier call do not remain.
        mCheckStepList = new ArrayList<>();
        JSONArray arrayStep = jsonObject.getJSONArray("check_step");
        if (arrayStep != null) {
            for (int i = 0; i < arrayStep.length(); i++) {
                // Each JSON element gets its own CheckStep, and the list keeps the array's order.
                CheckStep step = new CheckStep();
                step.setDataFromJson(arrayStep.getJSONObject(i));
                mCheckStepList.add(step);
            }
        }
        // Recipients use the CheckStep.Step type, not the CopyTo class below.
        mCopyToList = GsonUtils.parseJsonArray(jsonObject.optString("sendto"), CheckStep.Step.class);
    }

    /**
     * Public fields of one recipient: name, type, org, empid, jobid and avatar.
     */
    public static class CopyTo extends Entity {
        public String name;
        public String type;
        public int org;
        public int empid;
        public int jobid;
        public String avatar;
    }


}
