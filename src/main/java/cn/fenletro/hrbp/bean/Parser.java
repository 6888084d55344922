package cn.fenletro.hrbp.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

    /**
     * 普通Http POST请求返回数据解析
     *
     * @throws HttpResponseResultException，解析错误或者返回错误状态码
     */
    public static <T extends Entity> T parseObject(T mEntity, String result) throws HttpResponseResultException {
        try {
            CommonHttpPostResponse response = parseCommonHttpPostResponse(result);

            if (response.getCode() == 0) {
                // 解析数据节点,并完成注入
                if (response.getData() instanceof JSONObject) {
                    mEntity.setDataFromJson((JSONObject) response.getData());
                } else if (response.getData() instanceof JSONArray) {
                    mEntity.setDataFromJson((JSONArray) response.getData());
                }
            } else {
                throw new HttpResponseResultException(response.getCode(), response.getMsg());
            }
            return mEntity;
        } catch (JSONException e) {
            throw new HttpResponseResultException(HttpResponseResultException.JSON_PARSE_ERROR_CODE,
                    e.getMessage());
        }
    }

    public static CommonHttpPostResponse parseCommonHttpPostResponse(String result) throws JSONException {
        CommonHttpPostResponse response = new CommonHttpPostResponse();
        JSONObject json;
        result = result.replaceAll("\n", "");
        //兼容http协议存在特殊字符
        json = new JSONObject(result);
        response.setCode(json.getInt("code"));
        if (json.has("msg")) {
            response.setMsg(json.getString("msg"));
            response.setData(json.getString("msg"));
        }

        if (json.has("data")) {
            if (json.optJSONArray("data") != null) {
                response.setData(json.optJSONArray("data"));
            } else if (json.optJSONObject("data") != null) {
                response.setData(json.getJSONObject("data"));
            } else if (json.optString("data") != null) {
                response.setData(json.getString("data"));
            } else if (json.optInt("data") > 0) {
                response.setData(json.getInt("data"));
            }
        }


        return response;
    }
}
