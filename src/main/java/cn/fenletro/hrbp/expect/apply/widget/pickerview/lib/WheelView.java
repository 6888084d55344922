/*
 * Adds no behaviour to LoopView beyond its two constructors; it declares the DividerType choices
 * that WheelTime reads.
 */
package cn.fenletro.hrbp.expect.apply.widget.pickerview.lib;

import android.content.Context;
import android.util.AttributeSet;

import cn.fenletro.hrbp.widget.pickview.LoopView;

/**
 * One wheel of a WheelTime: a LoopView of texts.
 */
public class WheelView extends LoopView {

    /**
     * How the lines around the middle item are drawn: across the wheel (FILL, WRAP) or not at all
     * (NONE).
     */
    public enum DividerType {
        /**
         * WheelTime passes dividerColor for FILL and WRAP alike, and colour 0 for NONE.
         */
        FILL, WRAP, NONE
    }

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
