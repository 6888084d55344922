/*
 * Holds one file's name, path, size, modification time and two flags. It travels between
 * components as a Parcelable and serves as a file-type row in the expandable adapter. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them.
 */
package cwj.androidfilemanage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One local file as the picker shows and returns it: name, path, size in bytes, last change time,
 * and whether it is an image and whether it is ticked. It is a child row of SubItem in
 * ExpandableItemAdapter.
 */
public class FileInfo implements Parcelable, MultiItemEntity {

    private String fileName;
    private String filePath;
    private long fileSize;
    /**
     * Milliseconds from File.lastModified when built by FileUtil.getFileInfo.
     */
    private long time;
    /**
     * Per instance only; AllMainFragment builds a fresh FileInfo on each tap and sets this flag
     * from the host's selection.
     */
    private boolean isChecked;
    private boolean isPhoto;

    public FileInfo() {
    }

    /**
     * Must read the same types in the same order as writeToParcel: two strings, two longs, then
     * two flag bytes. Reordering either side shifts every later field.
     */
    protected FileInfo(Parcel in) {
        fileName = in.readString();
        filePath = in.readString();
        fileSize = in.readLong();
        time = in.readLong();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        isChecked = in.readByte() != 0;
        isPhoto = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeLong(fileSize);
        dest.writeLong(time);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeByte((byte) (isPhoto ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild FileInfo objects and arrays from a Parcel, for example one carried in
     * an Intent or Bundle.
     */
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    @Override
    public int getItemType() {
        // Always the file row type, so ExpandableItemAdapter binds this item with the file layout.
        return SubItem.TYPE_FILE;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isPhoto() {
        return isPhoto;
    }

    public void setPhoto(boolean photo) {
        isPhoto = photo;
    }
}
