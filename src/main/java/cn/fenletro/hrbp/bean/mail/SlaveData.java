/*
 * Holds one attachment for picking, upload and display, and carries it between screens by Parcel.
 * Every field has a setter and starts as null, false or 0, so callers fill only what they know.
 * writeToParcel writes id, then the strings and the long in field order, then the three flags as
 * bytes, and progress last. The Parcel constructor reads in the same order, so a new field must be
 * added to both at the same place.
 */
package cn.fenletro.hrbp.bean.mail;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenletro.hrbp.bean.Entity;

/**
 * An attachment of a mail, an approval or feedback: its name, source (local path or URL), size
 * in bytes and as text, the id the server gave it on upload (slaveId), a thumbnail URL, whether
 * it is a photo, a local file, or may be downloaded, and its upload progress in percent.
 */
public class SlaveData extends Entity implements Parcelable {

    private String name;
    private String source;
    /**
     * Bytes as a long, so files over 2 GB fit. sizeStr is not derived from it here, so a caller
     * that changes one must also set the other.
     */
    private long size;
    private String sizeStr;
    private String slaveId;
    private String thumb;
    private boolean photo;
    private boolean local;
    private boolean download;
    /**
     * Example: 512 of 2048 bytes sent is 25.
     */
    private int progress;

    public SlaveData() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSizeStr() {
        return sizeStr;
    }

    public void setSizeStr(String sizeStr) {
        this.sizeStr = sizeStr;
    }

    public String getSlaveId() {
        return slaveId;
    }

    public void setSlaveId(String slaveId) {
        this.slaveId = slaveId;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public boolean isPhoto() {
        return photo;
    }

    public void setPhoto(boolean photo) {
        this.photo = photo;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    protected SlaveData(Parcel in) {
        id = in.readInt();
        name = in.readString();
        source = in.readString();
        size = in.readLong();
        sizeStr = in.readString();
        slaveId = in.readString();
        thumb = in.readString();
        // Each boolean travels as one byte; any non-zero byte reads as true.
        photo = in.readByte() != 0;
        local = in.readByte() != 0;
        download = in.readByte() != 0;
        progress = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(source);
        dest.writeLong(size);
        dest.writeString(sizeStr);
        dest.writeString(slaveId);
        dest.writeString(thumb);
        dest.writeByte((byte) (photo ? 1 : 0));
        dest.writeByte((byte) (local ? 1 : 0));
        dest.writeByte((byte) (download ? 1 : 0));
        dest.writeInt(progress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances when it unparcels them, for example from an Intent
     * extra.
     */
    public static final Creator<SlaveData> CREATOR = new Creator<SlaveData>() {
        @Override
        public SlaveData createFromParcel(Parcel in) {
            return new SlaveData(in);
        }

        @Override
        public SlaveData[] newArray(int size) {
            return new SlaveData[size];
        }
    };
}
