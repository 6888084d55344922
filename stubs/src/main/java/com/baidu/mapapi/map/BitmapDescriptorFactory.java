/** Stand-in for the Baidu Map SDK's BitmapDescriptorFactory. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }

    /** An icon from the app's assets (read when the marker is first drawn). */
    public static BitmapDescriptor fromAssetWithDpi(String assetName) {
        return assetName == null ? null : new BitmapDescriptor(assetName);
    }
}
