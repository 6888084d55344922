/*
 * Draws the water twice per frame, behind and then in front, as sine curves closed down to the
 * bottom edge. Each wave is a polyline sampled every 2 px, with one period across the view's
 * width. It is shifted by waveShiftRatio of a period, centred on the water level and swung by the
 * amplitude. Each setter stores its ratio and invalidates, so every animator update redraws.
 */
package cn.fenletro.hrbp.widget.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water with two waves, one behind the other, filling the view from the bottom to the water
 * level. The waves' horizontal shift, their height and the water level are ratios that a
 * WaveHelper animates.
 */
public class WaveView extends View {

    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    /**
     * Fraction of a wave length the waves are shifted by, 0 to 1.
     */
    private float waveShiftRatio = 0f;
    /**
     * Water height as a fraction of the view height.
     */
    private float waterLevelRatio = 0.5f;
    /**
     * Wave height as a fraction of the view height.
     */
    private float amplitudeRatio = 0.05f;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        frontPaint.setColor(Color.parseColor("#3B9BFF"));
        // Alpha is set after the colour because setColor replaces the alpha too; the front wave is
        // more opaque than the one behind.
        frontPaint.setAlpha(200);
        behindPaint.setColor(Color.parseColor("#3B9BFF"));
        behindPaint.setAlpha(90);
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Skips drawing before layout, when width 0 would make angularFrequency infinite.
        if (width == 0 || height == 0) {
            return;
        }
        // The wave behind is a quarter wave length ahead of the one in front.
        drawWave(canvas, behindPaint, waveShiftRatio + 0.25f);
        drawWave(canvas, frontPaint, waveShiftRatio);
    }

    private void drawWave(Canvas canvas, Paint paint, float shift) {
        int width = getWidth();
        int height = getHeight();
        // For example, waterLevelRatio 0.5 on a 400 px tall view centres the waves at y = 200.
        float waterTop = height * (1f - waterLevelRatio);
        float amplitude = height * amplitudeRatio;
        // One full period across the width, so shift 0 and shift 1 draw the same curve and the
        // looping shift shows no jump.
        double angularFrequency = 2 * Math.PI / width;
        path.reset();
        // The path starts at the bottom-left, so closing it fills everything below the curve.
        path.moveTo(0, height);
        // Sampled every 2 px. For an odd width such as 401 the last sample is x = 400, and
        // lineTo(width, height) covers the rest.
        for (int x = 0; x <= width; x += 2) {
            float y = waterTop + amplitude * (float) Math.sin(angularFrequency * x + 2 * Math.PI * shift);
            path.lineTo(x, y);
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
