/*
 * Wraps a push-registration record parsed from JSON. setDataFromJson runs the base parsing and
 * then maps the whole object onto the inner Set through Gson. The getters read from that Set and
 * return 0, an empty string or false until a parse has filled it.
 */
package cn.fenletro.hrbp.bean;

import cn.fenletro.hrbp.utils.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSet  extends Entity{
    private Set mSet;

    public int getEmployee_id() {
        return null == mSet ? 0 : mSet.getEmployee_id();
    }

    public String getRegistration_id() {
        return null == mSet ? "" : mSet.getRegistration_id();
    }

    public boolean isActive(){
        // Only an active code equal to 0 counts as active; any other code, or no parsed data,
        // gives false.
        return  null == mSet ? false : mSet.getActive() == 0;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);
        mSet = GsonUtils.fromJson2(json.toString(),Set.class);
    }

    public class Set{
        private int employee_id;
        private String registration_id;
        private int active;

        public int getEmployee_id() {
            return employee_id;
        }

        /** 推送注册id*/
        public String getRegistration_id() {
            return registration_id;
        }

        /** 推送状态*/
        /** 0 : 成功  1：  失败*/
        public int getActive() {
            return active;
        }
    }
}
