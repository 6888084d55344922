/*
 * Attendance summary for a panel: counts and detail text for missing-card, early and late records,
 * plus a list of OrganizeItem tabs, all read in setDataFromJson.
 */
package cn.fenletro.hrbp.bean.manager;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PanelDriver extends Entity {
    private int mUnCardCount;
    private int mEarlyCount;
    private int mLateCount;
    private String mUnCardDetail;
    private String mEarlyDetail;
    private String mLateDetail;
    private List<OrganizeItem> mOrganizeList;

    public int getUnCardCount() {
        return mUnCardCount;
    }

    public int getLateCount() {
        return mLateCount;
    }

    public int getEarlyCount() {
        return mEarlyCount;
    }

    public String getUnCardDetail() {
        return mUnCardDetail;
    }

    public String getLateDetail() {
        return mLateDetail;
    }

    public String getEarlyDetail() {
        return mEarlyDetail;
    }

    public List<OrganizeItem> getOrganizeList() {
        return mOrganizeList;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);
        // optInt gives 0 and optString gives "" when a key is absent, so a partial response leaves
        // zero counts and empty details instead of throwing.
        mEarlyCount = json.optInt("early_count");
        mEarlyDetail = json.optString("early_detail");
        mLateCount = json.optInt("late_count");
        mLateDetail = json.optString("late_detail");
        mUnCardCount = json.optInt("un_card_count");
        mUnCardDetail = json.optString("un_card_detail");
        // If "tab" is a nested array, optString returns its JSON text; if it is a string, it
        // returns it unchanged. Either way GsonUtils receives text.
        mOrganizeList = GsonUtils.parseJsonArray(json.optString("tab"), OrganizeItem.class);
    }
}
