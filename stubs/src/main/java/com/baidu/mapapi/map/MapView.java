/**
 * Stand-in for the Baidu Map SDK's MapView: a plain FrameLayout with no map tiles. It draws a
 * plain background and its BaiduMap's overlays (circles and marker icons) around the map centre,
 * places child views added with MapViewLayoutParams at their map point, and hands taps on a
 * marker's icon to the map's marker click listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class MapView extends FrameLayout {
    private static final int BACKGROUND = Color.rgb(0xF2, 0xEF, 0xE9);
    private static final int GRID = Color.rgb(0xE0, 0xDC, 0xD4);

    private final BaiduMap map = new BaiduMap(this);
    private final Map<View, MapViewLayoutParams> placed = new HashMap<>();
    private final Paint gridPaint = new Paint();
    private boolean zoomControlsShown = true;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        gridPaint.setColor(GRID);
        gridPaint.setStrokeWidth(1);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        invalidate();
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
        removeAllViews();
    }

    public void showZoomControls(boolean show) {
        // Only stored: this view draws no zoom buttons, while the SDK's view shows or hides them
        // according to this flag.
        zoomControlsShown = show;
    }

    /** Lays the view out and draws it again. */
    public void renderMap() {
        requestLayout();
        invalidate();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (params instanceof MapViewLayoutParams) {
            placed.put(child, (MapViewLayoutParams) params);
            params = new FrameLayout.LayoutParams(params.width, params.height);
        }
        super.addView(child, index, params);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        placed.remove(child);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onSizeChanged();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Map.Entry<View, MapViewLayoutParams> entry : placed.entrySet()) {
            View child = entry.getKey();
            MapViewLayoutParams params = entry.getValue();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (params.layoutMode == MapViewLayoutParams.ELayoutMode.mapMode && params.position != null) {
                PointF p = map.toScreen(params.position);
                int x = Math.round(p.x - w / 2f);
                int y = Math.round(p.y - h + params.yOffset);
                child.layout(x, y, x + w, y + h);
            } else {
                child.layout(0, params.yOffset, w, params.yOffset + h);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        float step = 64 * getResources().getDisplayMetrics().density;
        for (float x = 0; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
        }
        for (float y = 0; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }
        map.draw(canvas, getContext());
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps reach the map: unlike the SDK's view, dragging or pinching never pans or zooms
        // it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            return map.onTap(event.getX(), event.getY(), getContext()) || super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
