/**
 * Stand-in for SimplifySpan's unit.SpecialClickableUnit: makes a SpecialTextUnit clickable in the
 * given TextView; a tap calls the listener with the TextView and the text. a(int) is the minified
 * setter of the background colour shown while the text is pressed.
 */
package cn.iwgang.simplifyspan.unit;

import android.widget.TextView;

import cn.iwgang.simplifyspan.other.OnClickableSpanListener;

public class SpecialClickableUnit {

    private final TextView textView;
    private final OnClickableSpanListener listener;
    private int pressBgColor;

    public SpecialClickableUnit(TextView textView, OnClickableSpanListener listener) {
        this.textView = textView;
        this.listener = listener;
    }

    /** Sets the background colour shown while the text is pressed. */
    public SpecialClickableUnit a(int pressBgColor) {
        this.pressBgColor = pressBgColor;
        return this;
    }

    public TextView getTextView() {
        return textView;
    }

    public OnClickableSpanListener getListener() {
        return listener;
    }

    public int getPressBgColor() {
        return pressBgColor;
    }
}
