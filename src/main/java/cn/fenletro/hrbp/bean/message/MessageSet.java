/*
 * Reads two on/off settings from a JSON object: isTop is true only when key "1" holds 1, and isMsg
 * only when key "2" holds 1; a missing key or any other value gives false.
 */
package cn.fenletro.hrbp.bean.message;

import cn.fenletro.hrbp.bean.Entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息设置信息
 */

public class MessageSet extends Entity {

    private boolean isTop;
    private boolean isMsg;

    public boolean isTop() {
        return isTop;
    }

    public boolean isMsg() {
        return isMsg;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);
        isTop = json.optInt("1", 0) == 1;
        isMsg = json.optInt("2", 0) == 1;
    }
}
