/*
 * Builds its own GradientDrawable background, a transparent fill with a rounded stroke, and a
 * two-state text colour list. The setters store the new colour and apply it again to the drawable
 * or to the text.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A button drawn as a rounded outline. The outline and text colours are set in code; while
 * pressed, the text is drawn at half strength.
 */
public class StateButton extends AppCompatButton {

    private int normalTextColor = Color.parseColor("#666666");
    private int normalStrokeColor = Color.parseColor("#CCCCCC");
    private final GradientDrawable background = new GradientDrawable();
    private final int strokeWidth;

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // One pixel per whole unit of density, and at least one.
        strokeWidth = Math.max(1, (int) density);
        background.setCornerRadius(4 * density);
        background.setColor(Color.TRANSPARENT);
        background.setStroke(strokeWidth, normalStrokeColor);
        setBackground(background);
        setGravity(Gravity.CENTER);
        // Runs after super has read the XML attributes, so it replaces any text colour given
        // there.
        applyTextColor();
    }

    public int getNormalTextColor() {
        return normalTextColor;
    }

    public void setNormalTextColor(int color) {
        this.normalTextColor = color;
        applyTextColor();
    }

    public int getNormalStrokeColor() {
        return normalStrokeColor;
    }

    public void setNormalStrokeColor(int color) {
        this.normalStrokeColor = color;
        // Only the stroke changes; the fill and corners stay as they were.
        background.setStroke(strokeWidth, color);
        invalidate();
    }

    private void applyTextColor() {
        // Keeps the colour's RGB and sets alpha to 0x80, so #FF666666 becomes #80666666.
        int pressed = (normalTextColor & 0x00FFFFFF) | 0x80000000;
        setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[0]},
                new int[]{pressed, normalTextColor}));
    }
}
