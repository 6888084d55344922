/**
 * Stand-in for MPAndroidChart's charts.PieChart: a plain view that keeps its data and settings and
 * draws the pie (slices in their data set's colours, from the top clockwise), the hole and the
 * centre text.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends View {

    private PieData data;
    private CharSequence centerText = "";
    private boolean drawCenterText = true;
    private boolean drawEntryLabels = true;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadiusPercent = 50f;
    /**
     * This is only stored, because the stub has no touch handling, so the pie never turns;
     * MPAndroidChart rotates it by dragging when this is on.
     */
    private boolean rotationEnabled = true;
    /**
     * The legend and description are kept only for their switches and are never drawn here, while
     * MPAndroidChart draws both.
     */
    private final Legend legend = new Legend();
    private final Description description = new Description();

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public boolean isDrawCenterTextEnabled() {
        return drawCenterText;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    public boolean isDrawEntryLabelsEnabled() {
        return drawEntryLabels;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return drawHole;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        this.holeRadiusPercent = percent;
    }

    public float getHoleRadius() {
        return holeRadiusPercent;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // With no data, only the hole and centre text are drawn here, where MPAndroidChart shows
        // its no-data text instead.
        PieDataSet set = data == null ? null : data.getDataSet();
        float sum = set == null ? 0 : set.getYValueSum();
        if (set != null && sum > 0) {
            float start = -90f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                PieEntry entry = set.getValues().get(i);
                float sweep = entry.getValue() / sum * 360f;
                slicePaint.setColor(set.getColor(i));
                canvas.drawArc(oval, start, sweep, true, slicePaint);
                if (data.isDrawValuesEnabled() && sweep > 0) {
                    double mid = Math.toRadians(start + sweep / 2f);
                    float r = radius * (drawHole ? (1 + holeRadiusPercent / 100f) / 2f : 0.6f);
                    String text = String.valueOf(entry.getValue());
                    // Entry labels appear only together with values here, while MPAndroidChart
                    // draws entry labels under their own switch even when values are off.
                    if (drawEntryLabels && entry.getLabel() != null && !entry.getLabel().isEmpty()) {
                        text = entry.getLabel() + " " + text;
                    }
                    canvas.drawText(text, cx + (float) (r * Math.cos(mid)) - textPaint.measureText(text) / 2f,
                            cy + (float) (r * Math.sin(mid)), textPaint);
                }
                start += sweep;
            }
        }
        if (drawHole) {
            slicePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadiusPercent / 100f, slicePaint);
        }
        if (drawCenterText && centerText.length() > 0) {
            int textWidth = (int) (2 * radius * (drawHole ? holeRadiusPercent / 100f : 1f) * 0.85f);
            if (textWidth > 0) {
                StaticLayout layout = new StaticLayout(centerText, textPaint, textWidth,
                        Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
                canvas.save();
                canvas.translate(cx - textWidth / 2f, cy - layout.getHeight() / 2f);
                layout.draw(canvas);
                canvas.restore();
            }
        }
    }
}
