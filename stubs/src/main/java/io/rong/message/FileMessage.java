/** Stand-in for RongCloud's FileMessage: a file message body with the file's name, size and local uri. */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:FileMsg", flag = 3)
public class FileMessage extends MessageContent {

    private static final String TAG = "FileMessage";

    private String name;
    private long size;
    private Uri localPath;

    public static FileMessage obtain(Uri localUrl) {
        FileMessage message = new FileMessage();
        message.localPath = localUrl;
        if (localUrl != null) {
            // A file uri gives the file's name and size; another uri only its last segment.
            if ("file".equals(localUrl.getScheme()) && localUrl.getPath() != null) {
                File file = new File(localUrl.getPath());
                message.name = file.getName();
                message.size = file.length();
            } else {
                message.name = localUrl.getLastPathSegment();
            }
        }
        return message;
    }

    private FileMessage() {
    }

    /**
     * The SDK's FileMessage sends type and fileUrl with the name and size, and decodes itself
     * through a byte[] constructor. This stub writes its local uri instead and has no decoder.
     */
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("name", name);
            json.put("size", size);
            json.putOpt("localPath", localPath == null ? null : localPath.toString());
            json.putOpt("user", getJSONUserInfo());
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public Uri getLocalPath() {
        return localPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeParcelable(localPath, 0);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public FileMessage(Parcel in) {
        name = in.readString();
        size = in.readLong();
        localPath = in.readParcelable(Uri.class.getClassLoader());
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public static final Parcelable.Creator<FileMessage> CREATOR = new Parcelable.Creator<FileMessage>() {
        @Override
        public FileMessage createFromParcel(Parcel source) {
            return new FileMessage(source);
        }

        @Override
        public FileMessage[] newArray(int size) {
            return new FileMessage[size];
        }
    };
}
