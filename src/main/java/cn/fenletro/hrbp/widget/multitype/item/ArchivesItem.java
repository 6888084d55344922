/*
 * Models one archive form row as a SuperItem plus an input kind, a second hint and text, a dual
 * flag and a value-to-label map. ArchivesItemViewProvider reads these fields to decide how the row
 * is shown and edited. It is Parcelable: writeToParcel writes the SuperItem part and then its own
 * fields, and the Parcel constructor reads them back in the same order, so the two must change
 * together.
 */
package cn.fenletro.hrbp.widget.multitype.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import cn.fenletro.hrbp.widget.multitype.item.supperclass.SuperItem;
import cn.fenletro.hrbp.widget.multitype.library.Item;

import java.util.LinkedHashMap;
import java.util.Map;

public class ArchivesItem extends SuperItem implements Parcelable, Item {

    public int type;//输入类型:1-input 2-date 3-select
    /**
     * In the view provider, hint and text fill the second field of a dual date row, while the
     * first field uses the SuperItem title and value.
     */
    public String hint;//提示
    public String text;//内容
    public String secondHint;
    /**
     * The provider writes a picked end date into both text and secondText.
     */
    public String secondText;
    public boolean dual;//是不是两个item合一起 开始时间和结束时间

    /**
     * For select rows (type 3), the provider shows extras.get(value), so this maps a stored value
     * to its display label. A value with no entry shows as empty text.
     */
    public LinkedHashMap<String, String> extras = new LinkedHashMap<>();

    public ArchivesItem(@NonNull String type, @NonNull String title, @NonNull String page, @NonNull String field) {
        super(type, title, page, field);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isDual() {
        return dual;
    }

    public void setDual(boolean dual) {
        this.dual = dual;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSecondHint() {
        return secondHint;
    }

    public void setSecondHint(String secondHint) {
        this.secondHint = secondHint;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public LinkedHashMap<String, String> getExtras() {
        return extras;
    }

    public void setExtras(LinkedHashMap<String, String> extras) {
        this.extras = extras;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data is written first, so the Parcel constructor must call super(in)
        // before reading the fields below.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.type);
        dest.writeString(this.hint);
        dest.writeString(this.text);
        dest.writeString(this.secondHint);
        dest.writeString(this.secondText);
        dest.writeInt(this.dual ? 1 : 0);
        dest.writeMap(this.extras);
    }

    public ArchivesItem(Parcel in) {
        super(in);
        this.type = in.readInt();
        this.hint = in.readString();
        this.text = in.readString();
        this.secondHint = in.readString();
        this.secondText = in.readString();
        // writeToParcel stores the flag as 1 or 0, so a value above 0 restores true.
        this.dual = in.readInt() > 0;
        // Entries are read into the map created by the field initializer. That initializer has
        // already run once super(in) returns, so the map is filled in place rather than replaced.
        in.readMap(this.extras, Map.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this so a Parcel can rebuild ArchivesItem objects and allocate arrays of
     * them.
     */
    public static final Creator<ArchivesItem> CREATOR = new Creator<ArchivesItem>() {
        @Override
        public ArchivesItem[] newArray(int size) {
            return new ArchivesItem[size];
        }

        @Override
        public ArchivesItem createFromParcel(Parcel in) {
            return new ArchivesItem(in);
        }
    };
}
