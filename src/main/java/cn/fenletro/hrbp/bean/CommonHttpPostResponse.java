/*
 * Plain holder filled through setters. Until they run, code is 0 and msg and data are null, so an
 * envelope that was never filled reads as a success with no data.
 */
package cn.fenletro.hrbp.bean;

/**
 * The envelope of every server reply: {"code": 0 on success, "msg": …, "data": …}. The data is a
 * JSONObject, JSONArray, String or Integer, as Parser found it.
 */
public class CommonHttpPostResponse {

    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
