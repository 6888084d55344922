/*
 * Models a text row as a SuperItem plus one content string. It is Parcelable: it writes the
 * SuperItem part and then content, and the Parcel constructor reads them back in that same order.
 */
package cn.fenletro.hrbp.widget.multitype.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import cn.fenletro.hrbp.widget.multitype.item.supperclass.SuperItem;
import cn.fenletro.hrbp.widget.multitype.library.Item;

public class TextClickItem extends SuperItem implements Parcelable, Item {

	//可修改和不可修改的type
	public final static String TYPE_TEXT = "text";
	public final static String TYPE_EDIT = "edit";

	/**
	 * Carried through parceling along with the SuperItem fields; this class does nothing else with
	 * it.
	 */
	public String content;

	public TextClickItem(@NonNull String type, @NonNull String title, @NonNull String page, @NonNull String field) {
		super(type, title, page, field);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass fields go first; the Parcel constructor relies on this order when it
		// calls super(in) before reading content.
		super.writeToParcel(dest, flags);
		dest.writeString(this.content);
	}

    public TextClickItem(Parcel in) {
		super(in);
		this.content = in.readString();
	}

	@Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this so a Parcel can rebuild TextClickItem objects and allocate arrays
     * of them.
     */
    public static final Creator<TextClickItem> CREATOR = new Creator<TextClickItem>() {
        @Override
        public TextClickItem[] newArray(int size) {
            return new TextClickItem[size];
        }

        @Override
		public TextClickItem createFromParcel(Parcel in) {
            return new TextClickItem(in);
        }
    };
}
