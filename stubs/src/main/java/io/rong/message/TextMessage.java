/** Stand-in for RongCloud's TextMessage: a text message body. */
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:TxtMsg", flag = 3)
public class TextMessage extends MessageContent {

    private static final String TAG = "TextMessage";

    private String content;

    public static TextMessage obtain(String content) {
        TextMessage message = new TextMessage();
        message.content = content;
        return message;
    }

    private TextMessage() {
    }

    /**
     * The SDK's TextMessage also writes an extra field and rebuilds itself from these bytes
     * through a byte[] constructor. This stub has neither.
     */
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("content", content);
            json.putOpt("user", getJSONUserInfo());
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public TextMessage(Parcel in) {
        content = in.readString();
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public static final Parcelable.Creator<TextMessage> CREATOR = new Parcelable.Creator<TextMessage>() {
        @Override
        public TextMessage createFromParcel(Parcel source) {
            return new TextMessage(source);
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };
}
