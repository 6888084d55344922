/*
 * Models an avatar form row: a SuperItem plus one avatar string. It is Parcelable, writing the
 * SuperItem part and then the avatar, and reading both back in that same order in the Parcel
 * constructor.
 */
package cn.fenletro.hrbp.widget.multitype.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import cn.fenletro.hrbp.widget.multitype.item.supperclass.SuperItem;
import cn.fenletro.hrbp.widget.multitype.library.Item;

public class AvatarItem extends SuperItem implements Parcelable, Item {

    /**
     * A type string callers can pass in; the constructor accepts any type without checking it.
     */
    public final static String TYPE_AVATAR = "avatar";

    /**
     * AvatarItemViewProvider passes this, together with the item value, to
     * CircleTextImageView.setAvatar.
     */
    public String avatar;

    public AvatarItem(@NonNull String type, @NonNull String title, @NonNull String page, @NonNull String field) {
        super(type, title, page, field);
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.avatar);
    }

    /**
     * Must read exactly what writeToParcel wrote, in the same order; otherwise every later field
     * would be read from the wrong position.
     */
    public AvatarItem(Parcel in) {
        super(in);
        this.avatar = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<AvatarItem> CREATOR = new Creator<AvatarItem>() {
        @Override
        public AvatarItem[] newArray(int size) {
            return new AvatarItem[size];
        }

        @Override
        public AvatarItem createFromParcel(Parcel in) {
            return new AvatarItem(in);
        }
    };
}
