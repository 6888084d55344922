/** Stand-in for the Baidu Map SDK's BitmapDescriptor: a marker icon, from a bitmap or from an asset read when first drawn. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final String assetName;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.assetName = null;
    }

    BitmapDescriptor(String assetName) {
        this.assetName = assetName;
    }

    /** The icon; null for an asset icon not yet drawn. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The icon, reading the asset if needed; a plain pin when the asset is missing. */
    Bitmap resolve(Context context) {
        if (bitmap == null && assetName != null) {
            try (InputStream in = context.getAssets().open(assetName)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null;
            }
            if (bitmap == null) {
                bitmap = defaultPin(context.getResources().getDisplayMetrics().density);
            }
        }
        return bitmap;
    }

    private static Bitmap defaultPin(float density) {
        int size = Math.max(8, (int) (24 * density));
        Bitmap pin = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pin);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x3C, 0xA2, 0xE9));
        canvas.drawCircle(size / 2f, size / 2.5f, size / 3f, paint);
        canvas.drawRect(size / 2f - size / 16f, size / 2f, size / 2f + size / 16f, size, paint);
        return pin;
    }
}
