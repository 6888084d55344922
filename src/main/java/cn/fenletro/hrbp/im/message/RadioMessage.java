/*
 * Defines a Rong IM message content carrying a title, an alert text and a radio id, plus the
 * sender's user info. encode turns the fields into UTF-8 JSON under the keys title, alert, radioID
 * and user, and the byte-array constructor reads the same keys back, so the two must change
 * together. writeToParcel and the Parcel constructor pass the same four values in a fixed order
 * for Android parceling through CREATOR. obtain builds a message and attaches the current user's
 * cached info.
 */
package cn.fenletro.hrbp.im.message;

import android.os.Parcel;
import android.util.Log;

import cn.fenletro.hrbp.common.UserManager;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value is the type name Rong stores with each message of this class.
 */
@MessageTag(value = "XY:BAletMsg", flag = 3)
public class RadioMessage extends MessageContent {

    private static final String TAG = "ContactMessage";

    private String title;
    private String alert;
    private String radio_id;

    public RadioMessage(String title, String alert, String radio_id) {
        this.title = title;
        this.alert = alert;
        this.radio_id = radio_id;
    }

    public static RadioMessage obtain(String title, String alert, String radio_id) {
        RadioMessage radioMessage = new RadioMessage(title, alert, radio_id);
        // The user info is looked up in Rong's cache under the current user id, converted to a
        // string.
        radioMessage.setUserInfo(RongUserInfoManager.getInstance().getUserInfo(String.valueOf(UserManager.getUserId())));
        return radioMessage;
    }

    /**
     * Each key is read only if present, so a missing key leaves that field null. The JSON key
     * radioID maps to radio_id.
     */
    public RadioMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("title")) {
                setTitle(jsonObj.optString("title"));
            }
            if (jsonObj.has("alert")) {
                setAlert(jsonObj.optString("alert"));
            }
            if (jsonObj.has("radioID")) {
                setRadio_id(jsonObj.optString("radioID"));
            }
            // If user is present but is not an object, getJSONObject throws and the catch below
            // logs it, while fields already read keep their values.
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }


    /**
     * JSONObject.put with a null value drops the key, so a null field is absent from the output
     * and comes back null when decoded. User info is added only when it is available.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("title", getTitle());
            jsonObj.put("alert", getAlert());
            jsonObj.put("radioID", getRadio_id());
            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Stays null if the encoding step throws.
        byte[] data = null;
        try {
            data = jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor exactly, since a Parcel holds
        // values by position, not by name.
        dest.writeString(title);
        dest.writeString(alert);
        dest.writeString(radio_id);
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
    }

    public RadioMessage(Parcel in) {
        title = in.readString();
        alert = in.readString();
        radio_id = in.readString();
        setUserInfo((UserInfo) ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public static final Creator<RadioMessage> CREATOR = new Creator<RadioMessage>() {

        @Override
        public RadioMessage createFromParcel(Parcel source) {
            return new RadioMessage(source);
        }

        @Override
        public RadioMessage[] newArray(int size) {
            return new RadioMessage[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getRadio_id() {
        return radio_id;
    }

    public void setRadio_id(String radio_id) {
        this.radio_id = radio_id;
    }
}
