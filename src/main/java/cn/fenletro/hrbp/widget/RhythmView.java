/*
 * Draws nine pill-shaped bars centred in the view. Each bar's height is a share of the content
 * height, built from the level, the bar's PATTERN weight and an alternating wobble. setPerHeight
 * is the only input: it stores the clamped level, advances phase and redraws.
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
 * Voice-input level meter: a row of rounded vertical bars whose heights follow the latest level
 * (0 to 1). Each new level shifts the bars' pattern, so they move while someone speaks.
 */
public class RhythmView extends View {

    private static final int BAR_COUNT = 9;
    /**
     * Relative bar heights, highest in the middle.
     */
    private static final float[] PATTERN = {0.35f, 0.55f, 0.75f, 0.9f, 1f, 0.9f, 0.75f, 0.55f, 0.35f};
    /**
     * Share of the height that every bar keeps at silence, so the row never disappears.
     */
    private static final float MIN_FRACTION = 0.12f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private double perHeight;
    private int phase;

    public RhythmView(Context context) {
        this(context, null);
    }

    public RhythmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#3FB9F1"));
    }

    /**
     * @param perHeight the input level, 0 (silence) to 1 (loudest); it scales the bars' height
     */
    public void setPerHeight(double perHeight) {
        this.perHeight = Math.max(0, Math.min(1, perHeight));
        // Moving phase by one changes the parity of i + phase, and that parity decides which bars
        // get the lower wobble.
        phase = (phase + 1) % BAR_COUNT;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing to draw before the view has a size, or when padding takes all of it.
        if (width <= 0 || height <= 0) {
            return;
        }
        float slot = width / BAR_COUNT;
        // Each bar fills half its slot and is centred in it, leaving a quarter slot on each side.
        float barWidth = slot * 0.5f;
        float centerY = getPaddingTop() + height / 2;
        for (int i = 0; i < BAR_COUNT; i++) {
            // Neighbouring bars take turns being tall, which makes the row ripple.
            float wobble = ((i + phase) % 2 == 0) ? 1f : 0.7f;
            // At level 0.5 with phase 0, the middle bar (PATTERN 1, wobble 1) gets 0.12 + 0.88 ×
            // 0.5 = 0.56 of the height. At silence every bar gets 0.12.
            float fraction = (float) (MIN_FRACTION + (1 - MIN_FRACTION) * perHeight * PATTERN[i] * wobble);
            float barHeight = height * fraction;
            float left = getPaddingLeft() + slot * i + (slot - barWidth) / 2;
            rect.set(left, centerY - barHeight / 2, left + barWidth, centerY + barHeight / 2);
            // A radius of half the width gives the bars round ends.
            canvas.drawRoundRect(rect, barWidth / 2, barWidth / 2, paint);
        }
    }
}
