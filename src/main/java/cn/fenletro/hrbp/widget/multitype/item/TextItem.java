/*
 * Holds one text-field row: the shared SuperItem data plus an inputType that the view provider
 * maps to a keyboard mode. It can be written to a Parcel and rebuilt from one.
 */
package cn.fenletro.hrbp.widget.multitype.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import cn.fenletro.hrbp.widget.multitype.item.supperclass.SuperItem;
import cn.fenletro.hrbp.widget.multitype.library.Item;

public class TextItem extends SuperItem implements Parcelable, Item {

    /**
     * setInputType expects one of these three values. Because inputType starts at 0, an item that
     * is never given one counts as TYPE_TEXT.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_NUMBER = 1;
    public static final int TYPE_MONEY = 2;

    private int inputType;

    public TextItem(@NonNull String ename, @NonNull String type, @NonNull String name, @NonNull String value) {
        super(ename, type, name, value);
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }// --- Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first and inputType last; the Parcel constructor below must
        // read them back in this same order.
        super.writeToParcel(dest, flags);
        dest.writeInt(inputType);
    }

    public static final Parcelable.Creator<TextItem> CREATOR
            = new Parcelable.Creator<TextItem>() {
        @Override
        public TextItem createFromParcel(Parcel in) {
            return new TextItem(in);
        }

        @Override
        public TextItem[] newArray(int size) {
            return new TextItem[size];
        }
    };


    public TextItem(Parcel in) {
        super(in);
        inputType = in.readInt();
    }


}
