/*
 * Clips an ImageView's drawing to a rounded rectangle with a fixed corner radius of 12 pixels.
 * onLayout records the view's size, and onDraw uses that size to build the clip path before the
 * image is drawn. Below API 18 the view is switched to a software layer so the clip takes effect.
 */
package cn.fenletro.hrbp.im.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView whose content is clipped to a rectangle with rounded corners.
 */
public class AsyncImageView extends ImageView {
    /**
     * Cached in onLayout and zero until the first layout, so any draw before then skips the clip.
     */
    float viewWidth;
    float viewHeight;
    public AsyncImageView(Context context) {
        this(context, null);
        configureLayer(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        configureLayer(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureLayer(context, attrs);
    }

    /**
     * Runs from each constructor in the chain, so every creation path gets the layer setting.
     */
    private void configureLayer(Context context, AttributeSet attrs) {
        // clipPath needs software rendering on older platforms
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    /**
     * The path runs clockwise from (12,0); on a 100x60 view it goes to (88,0), curves to (100,12),
     * down to (100,48), and so on round all four corners.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float cornerRadius = 12.0f;
        // Width may equal the radius but height must exceed it; a view 12 or fewer pixels tall is
        // drawn unclipped.
        if (viewWidth >= cornerRadius && viewHeight > cornerRadius) {
            Path path = new Path();
            path.moveTo(cornerRadius, 0);// top left
            path.lineTo(viewWidth - cornerRadius, 0);// top right
            // Using the corner itself as the quadratic control point gives a curve that bends
            // through the corner and meets both straight edges 12 pixels from it.
            path.quadTo(viewWidth, 0, viewWidth, cornerRadius);
            path.lineTo(viewWidth, viewHeight - cornerRadius);
            path.quadTo(viewWidth, viewHeight, viewWidth - cornerRadius, viewHeight);
            path.lineTo(cornerRadius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - cornerRadius);
            path.lineTo(0, cornerRadius);
            path.quadTo(0, 0, cornerRadius, 0);
            // The clip must be set before super.onDraw, or the image would be drawn with square
            // corners.
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }
}
