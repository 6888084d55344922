package cn.fenletro.hrbp.bean;

import cn.fenletro.hrbp.utils.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherInfo extends Entity {

    private Info mInfo;

    @Override
    public int getId() {
        return mInfo.id;
    }

    public String getPhone() {
        return mInfo.phone;
    }


    public String getSign() {
        return mInfo.sign;
    }


    public String getAvatar_img() {

        return mInfo.avatar;
    }


    public String getEmail() {
        return mInfo.email;
    }


    public String getCompany() {
        return mInfo.organize;
    }


    public String getName() {
        return mInfo.name;
    }


    public String getGender() {
        return mInfo.gender;
    }


    public String getTitle_name() {
        return mInfo.title;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {

        mInfo = GsonUtils.fromJson2(json.toString(), Info.class);
    }

    public static class Info {

        public int id;
        public String phone;
        public String sign;
        public String avatar;
        public String email;
        public String gender;
        public String name;
        public String organize;
        public String title;
    }
}
