/*
 * An ImageSpan whose draw moves the canvas so the image's vertical middle meets the middle of the
 * text, measured between ascent and descent at the baseline y.
 */
package cn.fenletro.hrbp.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan drawn centred on the line's text height instead of sitting on the baseline. The
 * drawable must have its bounds set.
 */
public class CenterAlignImageSpan extends ImageSpan {

    public CenterAlignImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        // Example: y 100, ascent -28 and descent 8 give a text middle of 90, so a 40 pixel tall
        // image is drawn from 70. bounds.bottom stands for the height, which holds when the bounds
        // start at 0.
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Middle of the text between ascent and descent, then half the image above it.
        int transY = (y + fm.descent + y + fm.ascent) / 2 - drawable.getBounds().bottom / 2;
        // save and restore keep the translation from moving whatever is drawn after the image.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
