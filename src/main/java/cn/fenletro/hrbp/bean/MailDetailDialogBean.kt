/*
 * Parcelable pair of a title and a drawable id. The parcel constructor reads the fields in the
 * same order that writeToParcel writes them.
 */
package cn.fenletro.hrbp.bean

import android.os.Parcel
import android.os.Parcelable

data class MailDetailDialogBean(val title: String,
                           val iconDrawable: Int) : Parcelable {
    /**
     * Reads the title, then the icon. This must match the writeToParcel order. A null title in the
     * parcel throws through !!.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(iconDrawable)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework can find it when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<MailDetailDialogBean> {
        override fun createFromParcel(parcel: Parcel): MailDetailDialogBean {
            return MailDetailDialogBean(parcel)
        }

        override fun newArray(size: Int): Array<MailDetailDialogBean?> {
            return arrayOfNulls(size)
        }
    }
}
