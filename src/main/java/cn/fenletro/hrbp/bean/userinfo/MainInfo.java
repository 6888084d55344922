/*
 * Builds a user profile from a JSON object with optional "user", "education", "family" and "work"
 * sections and a "score". The "user" object is mapped whole onto the nested Info record, which
 * most getters read through. Each other section contributes a summary string and a flag that is
 * true when its can_update is 0. Sections absent from the JSON leave their fields as they were.
 */
package cn.fenletro.hrbp.bean.userinfo;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MainInfo extends Entity {

    /**
     * Stays null until setDataFromJson sees a "user" object, so every getter that reads it needs
     * that call first.
     */
    private Info mInfo;
    private String mEduStr;
    private boolean mEduCheck;
    private String mFamilyStr;
    private boolean mFamilyCheck;
    private String mWorkStr;
    private boolean mWorkCheck;
    private int mScore;
    private String gender_name;

    public String getOrganize() {
        return mInfo.organize_id;
    }

    public String getOrganize_name() {
        return mInfo.organize;
    }

    public boolean isChecking() {
        // Reads can_update of 0 as still under check, the same convention the three section flags
        // use.
        return mInfo.can_update == 0;
    }

    public String getName() {
        return mInfo.name;
    }

    public String getPassport() {
        return mInfo.passport;
    }

    public String getGender() {
        return mInfo.gender;
    }

    public String getGender_name() {
        return gender_name;
    }

    public String getTitle_name() {
        return mInfo.title;
    }

    public String getPhone() {
        return mInfo.phone;
    }

    public String getEmail() {
        return mInfo.email;
    }

    public String getAddress() {
        return mInfo.address;
    }

    public String getAvatar_img() {
        return mInfo.avatar;
    }

    public void setAvatar_img(String avatar) {
        mInfo.avatar = avatar;
    }

    public String getFamilyStr() {
        return mFamilyStr;
    }

    public boolean isFamilyCheck() {
        return mFamilyCheck;
    }

    public String getEduStr() {
        return mEduStr;
    }

    public boolean isEduCheck() {
        return mEduCheck;
    }

    public String getWorkStr() {
        return mWorkStr;
    }

    public boolean isWorkCheck() {
        return mWorkCheck;
    }

    public int getScore() {
        return mScore;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        JSONObject user = null;
        user = json.optJSONObject("user");
        if (user != null) {
            id = user.optInt("id");
            // The same "user" node is read again as raw JSON text so it can be mapped field by
            // field onto Info.
            String str = json.getString("user");
            mInfo = GsonUtils.fromJson2(str, Info.class);
            // Gender code "1" gives 男; any other code, including a missing one, gives 女.
            if ("1".equals(getGender())) {
                gender_name = "男";
            } else {
                gender_name = "女";
            }
        }

        JSONObject education = null;
        education = json.optJSONObject("education");
        if (education != null) {
            mEduStr = education.optString("string");
            // optInt yields 0 when can_update is missing, so a section without it counts as
            // checking.
            mEduCheck = education.optInt("can_update") == 0;
        }

        JSONObject family = null;
        family = json.optJSONObject("family");
        if (family != null) {
            mFamilyStr = family.optString("string");
            mFamilyCheck = family.optInt("can_update") == 0;
        }

        JSONObject work = null;
        work = json.optJSONObject("work");
        if (work != null) {
            mWorkStr = work.optString("string");
            mWorkCheck = work.optInt("can_update") == 0;
        }

        // Defaults to 0 when the score key is absent.
        mScore = json.optInt("score");
    }

    public static class Info {
        public String organize_id;
        public String organize;
        public int can_update;
        public String name;
        public String passport;
        public String phone;
        public String address;
        public String avatar;
        public String email;
        public String gender;
        public String title;
    }
}
