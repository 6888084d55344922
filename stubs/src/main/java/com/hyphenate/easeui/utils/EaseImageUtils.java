/** Stand-in for EaseUI's utils.EaseImageUtils: thumbnail paths and scaled decoding of chat images. */
package com.hyphenate.easeui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class EaseImageUtils {
    /** The thumbnail of an image: "th" + its name, in the same folder. */
    public static String getThumbnailImagePath(String imagePath) {
        if (imagePath == null) {
            return "";
        }
        File file = new File(imagePath);
        File dir = file.getParentFile();
        String name = "th" + file.getName();
        return dir == null ? name : new File(dir, name).getAbsolutePath();
    }

    /** Decodes the image subsampled so that it is not much larger than reqWidth x reqHeight; null if it cannot be read. */
    public static Bitmap decodeScaleImage(String imagePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sampleSize = 1;
        if (options.outWidth > 0 && options.outHeight > 0 && reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(imagePath, options);
    }
}
