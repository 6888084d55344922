/*
 * Draws a grey track, a blue fill over it whose length is the progress share of the track, and the
 * label right-aligned after both. setProgress, or its alias showProgress, stores the values and
 * invalidates, and onDraw recomputes all geometry from the current size each time.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded horizontal bar filled to a percentage, with an optional label drawn at its end (for
 * example "42%"). An empty label draws the bar alone.
 */
public class ProgressView extends View {

    private static final int TRACK_COLOR = Color.parseColor("#E8E8E8");
    private static final int FILL_COLOR = Color.parseColor("#3FB9F1");
    private static final int TEXT_COLOR = Color.parseColor("#666666");

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private String text = "";
    private float progress;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(TRACK_COLOR);
        fillPaint.setColor(FILL_COLOR);
        textPaint.setColor(TEXT_COLOR);
        // 12 times density gives 12dp in pixels, for example 24px at density 2.
        textPaint.setTextSize(12 * density);
    }

    /**
     * @param text     label drawn after the bar; "" for none
     * @param progress 0 to 100; values outside are drawn as empty or full
     */
    public void setProgress(String text, float progress) {
        this.text = text == null ? "" : text;
        this.progress = progress;
        invalidate();
    }

    public void showProgress(String text, float progress) {
        setProgress(text, progress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 16dp plus padding; resolveSize lets an exact or smaller parent height win.
        int desiredHeight = (int) (16 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float textWidth = text.isEmpty() ? 0 : textPaint.measureText(text);
        float gap = text.isEmpty() ? 0 : 6 * getResources().getDisplayMetrics().density;
        // The label and a 6dp gap are taken from the right end first. At density 2 with width 300,
        // no padding and a label measured at 40px, barRight = 300 - 40 - 12 = 248.
        float barRight = right - textWidth - gap;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // 8dp tall but never taller than the content height, so a short view still gets round
        // ends.
        float barHeight = Math.min(8 * getResources().getDisplayMetrics().density,
                getHeight() - getPaddingTop() - getPaddingBottom());
        float radius = barHeight / 2;

        rect.set(left, centerY - barHeight / 2, barRight, centerY + barHeight / 2);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);

        // Clamped to 0..1. With barRight 248, progress 42 ends the fill at 248 × 0.42 ≈ 104, and
        // 150 fills all the way to 248.
        float fraction = Math.max(0, Math.min(100, progress)) / 100f;
        // Skips the fill at zero, where the rect would have no width.
        if (fraction > 0) {
            // Reuses the track's rect with only the right edge moved, so the fill shares the
            // track's height and left end.
            rect.right = left + (barRight - left) * fraction;
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
        }

        if (!text.isEmpty()) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Shifting the baseline by half of ascent plus descent centres the text on the bar's
            // middle line.
            canvas.drawText(text, right - textWidth, centerY - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }
}
