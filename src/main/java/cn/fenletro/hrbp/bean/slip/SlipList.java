/*
 * Parses a pay slip response into a message, a header with name, amount and formula, and an
 * ordered list of SlipItem groups taken from "content". Each group is parsed by
 * SlipItem.setDataFromJson, which builds its own line items.
 */
package cn.fenletro.hrbp.bean.slip;

import cn.fenletro.hrbp.bean.Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlipList extends Entity {
    private String msg;

    private String mName;
    private String mMoney;
    private String mFormula;

    List<SlipItem> mSlipList = new ArrayList<SlipItem>();

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return mName;
    }

    public String getMoney() {
        return mMoney;
    }

    public String getFormula() {
        return mFormula;
    }

    public List<SlipItem> getSlipList() {
        return mSlipList;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);
        msg = json.optString("msg");

        // 标题
        JSONObject obj = json.optJSONObject("header");
        // Without a "header" object the three header fields keep their previous values, which are
        // null on a fresh instance. Inside a header that is present, missing keys become empty
        // strings through optString.
        if (obj != null) {
            mName = obj.optString("name");
            mMoney = obj.optString("money");
            mFormula = obj.optString("formula");
        }

        // Replaced on each call, so an absent "content" array yields an empty list.
        mSlipList = new ArrayList<SlipItem>();
        JSONArray listArr = json.optJSONArray("content");
        if (listArr != null) {
            SlipItem item;
            for (int i = 0; i < listArr.length(); i++) {
                item = new SlipItem();
                item.setDataFromJson(listArr.getJSONObject(i));
                mSlipList.add(item);
            }
        }
    }
}
