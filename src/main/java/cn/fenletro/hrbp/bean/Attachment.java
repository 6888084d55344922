/*
 * Describes one attachment of a general approval and carries it between screens by Parcel. It is
 * built either by a constructor, for a picked link given by id or for a local image, or from a
 * reply row through setDataFromJson. writeToParcel writes id, type, name, url and path in that
 * order, and the Parcel constructor must read them back in the same order.
 */
package cn.fenletro.hrbp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An attachment of a general approval. Type 0 is an image (url on the server, or path of a local
 * file not yet sent), 1 a linked general approval and 2 a linked attendance approval (both by id).
 */
public class Attachment extends Entity implements Parcelable {

    private int type;
    private String name;
    private String url;
    private String path;

    public Attachment() {
    }

    /**
     * Used for linked approvals: url and path stay null.
     */
    public Attachment(int type, String name, int id) {
        this.type = type;
        this.name = name;
        this.id = id;
    }

    public Attachment(int type, String name, String url, String path) {
        this.type = type;
        this.name = name;
        this.url = url;
        this.path = path;
    }

    /**
     * Reads id, type, name and url of one entry of the detail's "attachment" array.
     */
    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        // super first reads id and the annotated fields. The line below then sets id again with a
        // default of 0, so a row without "id" gives 0 even if an id was set before. path is never
        // read from JSON and keeps its earlier value.
        super.setDataFromJson(json);
        id = json.optInt("id");
        type = json.optInt("type");
        name = json.optString("name");
        url = json.optString("url");
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    protected Attachment(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        name = in.readString();
        url = in.readString();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild attachments from a Parcel, for example an Intent extra.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
