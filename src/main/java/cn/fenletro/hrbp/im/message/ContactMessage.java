/*
 * A custom IM message content that carries an employee card (id, avatar URL and name) plus the
 * sender's user info, registered under the tag XY:PcardMsg. obtain builds outgoing cards and
 * attaches the current user's cached info. The byte[] constructor parses the JSON that encode
 * produces, and the Parcel constructor reads what writeToParcel writes. The JSON keys employeeID,
 * avartarUrl, name and user must be spelled the same on both sides, and the Parcel read order must
 * match the write order.
 */
package cn.fenletro.hrbp.im.message;

import android.os.Parcel;
import android.os.Parcelable;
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

@MessageTag(value = "XY:PcardMsg", flag = 3)
public class ContactMessage extends MessageContent {
    private static final String TAG = "ContactMessage";

    /**
     * Each of these three fields stays null when the incoming JSON lacks its key.
     */
    private String employee_id;
    private String employee_avatar;
    private String employee_name;


    public static ContactMessage obtain(String id, String icon, String name) {
        ContactMessage model = new ContactMessage(id, icon, name);
        // The user id is turned into a string for the cache lookup, so the card carries the
        // current user's profile as its sender info.
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(String.valueOf(UserManager.getUserId()));
        model.setUserInfo(userInfo);
        return model;
    }

    public ContactMessage(String id, String icon, String name) {
        this.employee_id = id;
        this.employee_avatar = icon;
        this.employee_name = name;
    }

    public ContactMessage(byte[] data) {

        String jsonStr = null;
        try {
            // UTF-8 is a standard charset on every Java platform, so this catch is not reached in
            // practice.
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {

            JSONObject jsonObj = new JSONObject(jsonStr);
            // The has() guards leave a field untouched, and so null, when its key is missing.
            if (jsonObj.has("employeeID"))
                setEmployee_id(jsonObj.optString("employeeID"));
            if (jsonObj.has("avartarUrl"))
                setEmployee_avatar(jsonObj.optString("avartarUrl"));
            if (jsonObj.has("name"))
                setEmployee_name(jsonObj.optString("name"));
            if (jsonObj.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));

        } catch (JSONException e) {
            // On malformed JSON the error is only logged, and fields already set before the
            // failure keep their values.
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }


    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key. A null field is therefore left out
            // of the JSON, and decoding then leaves it null again.
            jsonObj.put("employeeID", getEmployee_id());
            jsonObj.put("avartarUrl", getEmployee_avatar());
            jsonObj.put("name", getEmployee_name());
            // User info is added only when present, so cards built without it encode without a
            // user key.
            if (this.getJSONUserInfo() != null)
                jsonObj.putOpt("user", this.getJSONUserInfo());

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when UTF-8 encoding throws.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, avatar, name, user info. The Parcel constructor must read in this
        // exact order.
        dest.writeString(employee_id);
        dest.writeString(employee_avatar);
        dest.writeString(employee_name);
        ParcelUtils.writeToParcel(dest, getUserInfo());

    }

    public ContactMessage(Parcel in) {
        employee_id = in.readString();
        employee_avatar = in.readString();
        employee_name = in.readString();
        setUserInfo((UserInfo) ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    /**
     * Android uses this creator to rebuild the message from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ContactMessage> CREATOR = new Parcelable.Creator<ContactMessage>() {

        @Override
        public ContactMessage createFromParcel(Parcel source) {
            return new ContactMessage(source);
        }

        @Override
        public ContactMessage[] newArray(int size) {
            return new ContactMessage[size];
        }
    };


    public void setEmployee_id(String content) {
        this.employee_id = content;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public String getEmployee_avatar() {
        return employee_avatar;
    }

    public void setEmployee_avatar(String employee_avatar) {
        this.employee_avatar = employee_avatar;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }
}
