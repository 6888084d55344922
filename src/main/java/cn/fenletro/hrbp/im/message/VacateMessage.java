/*
 * Custom chat message that carries an approval form summary (avatar URL, form ids and type, title,
 * sender name, department, creation date) plus the sender's UserInfo. It crosses two boundaries.
 * encode writes the fields as UTF-8 JSON and the byte[] constructor reads the same keys back.
 * writeToParcel and the Parcel constructor move the message between Android components in a fixed
 * field order. obtain is the factory VacatePlugin uses when sending, and it attaches the current
 * user's UserInfo.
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

/**
 * The tag value is the type name carried with the payload; sender and receiver must register the
 * same string for the SDK to rebuild this class.
 */
@MessageTag(value = "XY:CSteamMsg", flag = 3)
public class VacateMessage extends MessageContent {
    private static final String TAG = "VacateMessage";
    /**
     * 头像
     */
    private String mEmployeeAvatar;

    /**
     * 审批单id
     */
    private String mVacateId;

    /**
     * 请假单id
     */
    private String mCheckId;

    /**
     * 请假单类型
     */
    private String mCheckType;

    /**
     * 请假单标题
     */
    private String mCheckTitle;

    /**
     * 姓名
     */
    private String mSendName;

    /**
     * 部门
     */
    private String mDepartmentName;

    /**
     * 申请日期
     */
    private String mCreatedDate;


    /**
     * Arguments come in the order vacateId, avatar, name, department, date, title, type. The
     * UserInfo comes from RongUserInfoManager, looked up by UserManager.getUserId() converted to a
     * string.
     */
    public static VacateMessage obtain(String vacateId, String employeeAvatar, String sendName, String departmentName,
                                       String createdDate, String checkTitle, String checkType) {
        VacateMessage vacateMessage = new VacateMessage(vacateId, employeeAvatar, sendName, departmentName, createdDate, checkTitle, checkType);
        vacateMessage.setUserInfo(RongUserInfoManager.getInstance().getUserInfo(String.valueOf(UserManager.getUserId())));
        return vacateMessage;

    }


    public VacateMessage(String vacateId, String employeeAvatar, String sendName, String departmentName,
                         String createdAt, String checkTitle, String checkType) {
        mVacateId = vacateId;
        mEmployeeAvatar = employeeAvatar;
        mSendName = sendName;
        mDepartmentName = departmentName;
        mCreatedDate = createdAt;
        mCheckTitle = checkTitle;
        mCheckType = checkType;
        // checkId has no parameter. It starts as an empty string, so encode writes checkID as ""
        // instead of omitting the key.
        mCheckId = "";

    }


    /**
     * Decodes the JSON produced by encode. Each key is applied only if present, so a missing key
     * leaves that field null; this includes checkId, because this path skips the other
     * constructor. A JSONException stops parsing at that point and is logged, and fields already
     * set are kept. user is read last, so a malformed user object loses no other field.
     */
    public VacateMessage(byte[] data) {

        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }


        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("avartarUrl"))
                setEmployeeAvatar(jsonObj.optString("avartarUrl"));
            if (jsonObj.has("checkTitle"))
                setCheckTitle(jsonObj.optString("checkTitle"));
            if (jsonObj.has("vacateID"))
                setVacateId(jsonObj.optString("vacateID"));
            if (jsonObj.has("checkID"))
                setCheckId(jsonObj.optString("checkID"));
            if (jsonObj.has("checkType"))
                setCheckType(jsonObj.optString("checkType"));
            if (jsonObj.has("senderName"))
                setSendName(jsonObj.optString("senderName"));
            if (jsonObj.has("departmentName"))
                setDepartmentName(jsonObj.optString("departmentName"));
            if (jsonObj.has("createdDate"))
                setCreatedDate(jsonObj.optString("createdDate"));
            if (jsonObj.has("user"))
                setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));

        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        // Keys mirror the byte[] constructor, including the spelling avartarUrl. org.json's put
        // removes a key whose value is null, so unset fields are absent from the payload and
        // decode back to null.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("avartarUrl", getEmployeeAvatar());
            jsonObj.put("checkTitle", getCheckTitle());
            jsonObj.put("vacateID", getVacateId());
            jsonObj.put("checkID", getCheckId());
            jsonObj.put("checkType", getCheckType());
            jsonObj.put("senderName", getSendName());
            jsonObj.put("departmentName", getDepartmentName());
            jsonObj.put("createdDate", getCreatedDate());


            // The user key is written only when getJSONUserInfo returns an object.
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());

        } catch (Exception e) {
            // A failure here is only logged; the keys put before it are still encoded below.
            Log.e(TAG, e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 encoding throws, in which case the message has no payload.
        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (eight strings, then UserInfo) must match the read order in the Parcel
     * constructor. A mismatch would put every later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEmployeeAvatar);
        dest.writeString(mVacateId);
        dest.writeString(mCheckId);
        dest.writeString(mCheckType);
        dest.writeString(mCheckTitle);
        dest.writeString(mSendName);
        dest.writeString(mDepartmentName);
        dest.writeString(mCreatedDate);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Reads in writeToParcel's order, so a change to one method needs the same change to the
     * other.
     */
    public VacateMessage(Parcel in) {
        mEmployeeAvatar = in.readString();
        mVacateId = in.readString();
        mCheckId = in.readString();
        mCheckType = in.readString();
        mCheckTitle = in.readString();
        mSendName = in.readString();
        mDepartmentName = in.readString();
        mCreatedDate = in.readString();
        setUserInfo((UserInfo) ParcelUtils.readFromParcel(in, UserInfo.class));

    }


    /**
     * Parcelable requires this static CREATOR, which rebuilds instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<VacateMessage> CREATOR = new Parcelable.Creator<VacateMessage>() {
        @Override
        public VacateMessage createFromParcel(Parcel source) {
            return new VacateMessage(source);
        }

        @Override
        public VacateMessage[] newArray(int size) {
            return new VacateMessage[size];
        }
    };


    public String getEmployeeAvatar() {
        return mEmployeeAvatar;
    }

    public void setEmployeeAvatar(String mEmployeeAvatar) {
        this.mEmployeeAvatar = mEmployeeAvatar;
    }

    public String getVacateId() {
        return mVacateId;
    }

    public void setVacateId(String mVacateId) {
        this.mVacateId = mVacateId;
    }

    public String getCheckId() {
        return mCheckId;
    }

    /**
     * Only the JSON constructor and this setter change checkId; messages built through obtain keep
     * the empty string.
     */
    public void setCheckId(String mCheckId) {
        this.mCheckId = mCheckId;
    }

    public String getCheckType() {
        return mCheckType;
    }

    public void setCheckType(String mCheckType) {
        this.mCheckType = mCheckType;
    }

    public String getCheckTitle() {
        return mCheckTitle;
    }

    public void setCheckTitle(String mCheckTitle) {
        this.mCheckTitle = mCheckTitle;
    }

    public String getSendName() {
        return mSendName;
    }

    public void setSendName(String mSendName) {
        this.mSendName = mSendName;
    }

    public String getDepartmentName() {
        return mDepartmentName;
    }

    public void setDepartmentName(String mDepartmentName) {
        this.mDepartmentName = mDepartmentName;
    }

    public String getCreatedDate() {
        return mCreatedDate;
    }

    public void setCreatedDate(String mCreatedDate) {
        this.mCreatedDate = mCreatedDate;
    }


}
