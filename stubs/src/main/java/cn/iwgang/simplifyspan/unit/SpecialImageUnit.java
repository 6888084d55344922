/**
 * Stand-in for SimplifySpan's unit.SpecialImageUnit: a bitmap drawn inline at the given width and
 * height. b(int) is the minified setter of its vertical alignment in the line:
 * 1 bottom, 2 centre, 3 top (anything else: baseline).
 */
package cn.iwgang.simplifyspan.unit;

import android.content.Context;
import android.graphics.Bitmap;

public class SpecialImageUnit extends BaseSpecialUnit {

    public static final int GRAVITY_BOTTOM = 1;
    public static final int GRAVITY_CENTER = 2;
    public static final int GRAVITY_TOP = 3;

    private final Context context;
    private final Bitmap bitmap;
    private final int width;
    private final int height;
    private int gravity;

    public SpecialImageUnit(Context context, Bitmap bitmap, int width, int height) {
        // The image stands on one placeholder character.
        super("\uFFFC");
        this.context = context;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    /** Sets the vertical alignment (see the class comment). */
    public SpecialImageUnit b(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGravity() {
        return gravity;
    }
}
