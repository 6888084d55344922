/*
 * Carries update-check data from one JSON object: flags for showing a new version and for forcing
 * an update, an agreement URL, and the Android version name, numeric value and address read from
 * the nested version.android object.
 */
package cn.fenletro.hrbp.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于检查更新
 */
public class UserAbout extends Entity {

    //是否有新版本
    private  int isShow;
    //是否强制更新
    private int isForceUpdate;
    //服务协议url
    private String agreementUrl;


    private String mVersionNum;
    private int mVersionVal;
    private String mAddress;

    public int getIsShow() {
        return isShow;
    }

    public int getIsForceUpdate() {
        return isForceUpdate;
    }


    public String getAgreementUrl() {
        return agreementUrl;
    }

    public String getVersionNum() {
        return mVersionNum;
    }

    public int getVersionVal() {
        return mVersionVal;
    }

    public String getAddress() {
        return mAddress;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);
        // optInt yields 0 when a key is missing or not numeric, so both flags read as 0 when the
        // server leaves them out.
        isShow = json.optInt("is_show");
        isForceUpdate = json.optInt("force_update");
        agreementUrl = json.optString("agreementUrl");
        JSONObject versionObj = json.optJSONObject("version");
        // When version or version.android is absent, the three version fields keep their earlier
        // values, which are null, 0 and null on a fresh instance.
        if (versionObj != null) {
            JSONObject androidObj = versionObj.optJSONObject("android");
            if (androidObj != null) {
                mVersionNum = androidObj.optString("version_num");
                mVersionVal = androidObj.optInt("version_val");
                mAddress = androidObj.optString("address");
            }
        }
    }

}
