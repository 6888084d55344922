/*
 * A LinearLayout that passes the width and height it is offered to a KPSwitchRootLayoutHandler
 * before each measure pass, then measures as a plain LinearLayout. Each constructor ends by
 * creating the handler, so onMeasure can rely on it being set.
 */
package cn.fenletro.hrbp.widget.kpswitch.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.fenletro.hrbp.widget.kpswitch.handler.KPSwitchRootLayoutHandler;

public class KPSwitchRootLinearLayout extends LinearLayout {
    private KPSwitchRootLayoutHandler handler;

    public KPSwitchRootLinearLayout(Context context) {
        super(context);
        initHandler();
    }

    public KPSwitchRootLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    /**
     * The annotation only silences the lint API-level check; it adds no runtime guard, so callers
     * must be on that API level or later.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public KPSwitchRootLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHandler();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KPSwitchRootLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
        // Size only, without the spec mode, is handed over before the children are measured. The
        // handler therefore sees each new size ahead of the layout pass that uses it.
        handler.handleBeforeMeasure(width, height);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
