/** Stand-in for RongCloud's ParcelUtils: writes and reads a nullable Parcelable (the sender's UserInfo of a message). */
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtils {

    /** Writes the model, or a null marker, so that readFromParcel gives back an equal object or null. */
    public static void writeToParcel(Parcel out, Parcelable model) {
        out.writeParcelable(model, 0);
    }

    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> cls) {
        return cls.cast(in.readParcelable(cls.getClassLoader()));
    }
}
