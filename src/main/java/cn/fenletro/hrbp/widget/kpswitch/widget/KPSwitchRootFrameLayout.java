/*
 * A FrameLayout that passes the width and height it is offered to a KPSwitchRootLayoutHandler
 * before each measure pass, then measures exactly as a plain FrameLayout. Each constructor creates
 * the handler, so it exists before the first onMeasure call.
 */
package cn.fenletro.hrbp.widget.kpswitch.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.fenletro.hrbp.widget.kpswitch.handler.KPSwitchRootLayoutHandler;

public class KPSwitchRootFrameLayout extends FrameLayout {
    private KPSwitchRootLayoutHandler handler;

    public KPSwitchRootFrameLayout(Context context) {
        super(context);
        initHandler();
    }

    public KPSwitchRootFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    public KPSwitchRootFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHandler();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KPSwitchRootFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initHandler();
    }

    private void initHandler() {
        handler = new KPSwitchRootLayoutHandler(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only the size part of each spec goes to the handler; the mode is dropped. The call comes
        // before super.onMeasure, so the handler acts on the new size before the children are
        // measured.
        handler.handleBeforeMeasure(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
