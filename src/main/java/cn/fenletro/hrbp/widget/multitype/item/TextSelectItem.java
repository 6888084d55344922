/*
 * A selectable row item. value holds the selected key, and values maps each key to its display
 * text, which the view provider shows and offers in a choice dialog. The item round-trips through
 * a Parcel.
 */
package cn.fenletro.hrbp.widget.multitype.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import cn.fenletro.hrbp.widget.multitype.item.supperclass.SuperItem;
import cn.fenletro.hrbp.widget.multitype.library.Item;

import java.util.HashMap;
import java.util.Map;

public class TextSelectItem extends SuperItem implements Parcelable, Item {

    /**
     * The constructor and the setter keep the caller's map reference as it is, so later changes
     * the caller makes to that map show up here.
     */
    public Map<String, String> values = new HashMap<>();

    public TextSelectItem(@NonNull String ename, @NonNull String type,
                          @NonNull String name, @NonNull String value,
                          Map<String, String> values) {
        super(ename, type, name, value);
        this.values = values;
    }

    public Map<String, String> getValues() {
        return values;
    }

    public void setValues(Map<String, String> values) {
        this.values = values;
    }


    // --- Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeMap(values);
    }

    public static final Parcelable.Creator<TextSelectItem> CREATOR
            = new Parcelable.Creator<TextSelectItem>() {
        @Override
        public TextSelectItem createFromParcel(Parcel in) {
            return new TextSelectItem(in);
        }

        @Override
        public TextSelectItem[] newArray(int size) {
            return new TextSelectItem[size];
        }
    };

    public TextSelectItem(Parcel in) {
        super(in);
        // Field initializers run after super(in) and before this line, so readMap fills the fresh
        // HashMap after the superclass fields have been read.
        in.readMap(values, Map.class.getClassLoader());

    }
}
