/*
 * Emulates per-view transform properties (alpha, pivot, rotation, scale, translation, scroll, x/y)
 * by attaching a zero-duration, fill-after Animation to a view and applying the stored values as a
 * transformation on each draw. forView keeps one proxy per view in a weak map and replaces it
 * whenever the view's current animation is no longer that proxy. Each transform setter records the
 * view's transformed bounds before the change, stores the new value, then invalidates the union of
 * old and new bounds in the parent, so both the vacated and the newly covered areas redraw.
 * applyMatrix builds the one matrix used both for those bounds and for drawing.
 */
package cn.fenletro.hrbp.nineoldandroids.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class AnimatorProxy extends Animation {
    /**
     * Parses the SDK string and is true for platform levels below 11.
     */
    public static final boolean PRE_HONEYCOMB = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;

    /**
     * Keys are held weakly, so an entry disappears once its view is collected; the proxy refers
     * back to its view only through viewRef, so the value never keeps its own key alive.
     */
    private static final WeakHashMap<View, AnimatorProxy> PROXIES = new WeakHashMap<>();

    public static AnimatorProxy forView(View view) {
        AnimatorProxy proxy = PROXIES.get(view);
        // A cached proxy is reused only while it is still the view's active animation; if anything
        // else was set via setAnimation, a new proxy installs itself in its constructor and
        // replaces the entry, starting again from default values (alpha 1, scale 1, no rotation or
        // translation).
        if (proxy == null || proxy != view.getAnimation()) {
            proxy = new AnimatorProxy(view);
            PROXIES.put(view, proxy);
        }
        return proxy;
    }

    private final Camera camera = new Camera();
    /**
     * Stays false until a pivot setter runs; until then applyMatrix uses the view's center as
     * pivot, while getPivotX/getPivotY still report 0.
     */
    private boolean hasPivot;

    private float alpha = 1;
    private float pivotX;
    private float pivotY;
    private float rotation;
    private float rotationX;
    private float rotationY;
    private float scaleX = 1;
    private float scaleY = 1;
    private float translationX;
    private float translationY;

    /**
     * Scratch rectangles and matrix reused on every change to avoid allocation; boundsBefore must
     * be filled before a field changes, because invalidateAfterChange unions it with the bounds
     * computed after the change.
     */
    private final RectF boundsBefore = new RectF();
    private final RectF boundsAfter = new RectF();
    private final Matrix matrix = new Matrix();

    private final WeakReference<View> viewRef;

    private AnimatorProxy(View view) {
        // Together with fill-after, a zero duration makes applyTransformation take effect at once
        // and keep applying after the animation ends.
        setDuration(0); //perform transformation immediately
        setFillAfter(true); //persist transformation beyond duration
        view.setAnimation(this);
        viewRef = new WeakReference<>(view);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        // Alpha does not move the view's bounds, so only the view itself is invalidated rather
        // than a region of the parent.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        // The first call always proceeds, even with the default value 0, because it switches the
        // pivot from the view's center to the explicit value.
        if (!hasPivot || this.pivotX != pivotX) {
            updateBoundsBefore();
            hasPivot = true;
            this.pivotX = pivotX;
            invalidateAfterChange();
        }
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        if (!hasPivot || this.pivotY != pivotY) {
            updateBoundsBefore();
            hasPivot = true;
            this.pivotY = pivotY;
            invalidateAfterChange();
        }
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        if (this.rotation != rotation) {
            updateBoundsBefore();
            this.rotation = rotation;
            invalidateAfterChange();
        }
    }

    public float getRotationX() {
        return rotationX;
    }

    public void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            updateBoundsBefore();
            this.rotationX = rotationX;
            invalidateAfterChange();
        }
    }

    public float getRotationY() {
        return rotationY;
    }

    public void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            updateBoundsBefore();
            this.rotationY = rotationY;
            invalidateAfterChange();
        }
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            updateBoundsBefore();
            this.scaleX = scaleX;
            invalidateAfterChange();
        }
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            updateBoundsBefore();
            this.scaleY = scaleY;
            invalidateAfterChange();
        }
    }

    public int getScrollX() {
        View view = viewRef.get();
        if (view == null) {
            return 0;
        }
        return view.getScrollX();
    }

    /**
     * Scroll is not part of the matrix; the value goes straight to the view, keeping the other
     * axis unchanged.
     */
    public void setScrollX(int value) {
        View view = viewRef.get();
        if (view != null) {
            view.scrollTo(value, view.getScrollY());
        }
    }

    public int getScrollY() {
        View view = viewRef.get();
        if (view == null) {
            return 0;
        }
        return view.getScrollY();
    }

    public void setScrollY(int value) {
        View view = viewRef.get();
        if (view != null) {
            view.scrollTo(view.getScrollX(), value);
        }
    }

    public float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            updateBoundsBefore();
            this.translationX = translationX;
            invalidateAfterChange();
        }
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            updateBoundsBefore();
            this.translationY = translationY;
            invalidateAfterChange();
        }
    }

    /**
     * x is the layout left plus translation; e.g. left 100 and translationX 20 give 120, and
     * setX(150) sets translationX to 50.
     */
    public float getX() {
        View view = viewRef.get();
        return view == null ? 0 : view.getLeft() + translationX;
    }

    public void setX(float x) {
        View view = viewRef.get();
        if (view != null) {
            setTranslationX(x - view.getLeft());
        }
    }

    public float getY() {
        View view = viewRef.get();
        return view == null ? 0 : view.getTop() + translationY;
    }

    public void setY(float y) {
        View view = viewRef.get();
        if (view != null) {
            setTranslationY(y - view.getTop());
        }
    }

    private void updateBoundsBefore() {
        View view = viewRef.get();
        if (view != null) {
            computeBounds(boundsBefore, view);
        }
    }

    /**
     * Skips all work when the view is collected or detached, because the region is invalidated in
     * the parent.
     */
    private void invalidateAfterChange() {
        View view = viewRef.get();
        if (view == null || view.getParent() == null) {
            return; //don't bother with the logic when the view is already dead
        }

        RectF after = boundsAfter;
        computeBounds(after, view);
        after.union(boundsBefore);

        ((View)view.getParent()).invalidate(
            (int)Math.floor(after.left),
            (int)Math.floor(after.top),
            (int)Math.ceil(after.right),
            (int)Math.ceil(after.bottom));
    }

    /**
     * Starts from the view's local rectangle (0, 0, width, height), maps it through the current
     * transform, then offsets by left/top to get parent coordinates.
     */
    private void computeBounds(RectF bounds, View view) {
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = view.getWidth();
        bounds.bottom = view.getHeight();

        Matrix matrix = this.matrix;
        matrix.reset();
        applyMatrix(matrix, view);
        matrix.mapRect(bounds);

        bounds.offset(view.getLeft(), view.getTop());

        // In case the scale is negative
        if (bounds.right < bounds.left) {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    /**
     * Composes rotation about the pivot, then scale about the pivot, then translation; with no
     * explicit pivot the center is used, e.g. a 100x40 view pivots at (50, 20).
     */
    private void applyMatrix(Matrix matrix, View view) {
        float viewWidth = view.getWidth();
        float viewHeight = view.getHeight();
        boolean hasPivot = this.hasPivot;
        float pivotX = hasPivot ? this.pivotX : viewWidth / 2;
        float pivotY = hasPivot ? this.pivotY : viewHeight / 2;
        float rotationX = this.rotationX;
        float rotationY = this.rotationY;
        float rotation = this.rotation;

        if (rotationX != 0 || rotationY != 0 || rotation != 0) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotation);
            camera.getMatrix(matrix);
            camera.restore();

            // The camera rotates about the origin, so moving the pivot to the origin first and
            // back afterwards makes the rotation turn around the pivot.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }

        float scaleX = this.scaleX;
        float scaleY = this.scaleY;
        if (scaleX != 1.0f || scaleY != 1.0f) {
            matrix.postScale(scaleX, scaleY);
            // After scaling about the origin, this shift equals pivot times (1 - scale), keeping
            // the pivot fixed; e.g. width 100, pivotX 50, scaleX 2 shifts by -50, so point 50 maps
            // to 100 - 50 = 50.
            matrix.postTranslate(-(pivotX / viewWidth) * (scaleX * viewWidth - viewWidth),
                -(pivotY / viewHeight) * (scaleY * viewHeight - viewHeight));
        }

        matrix.postTranslate(translationX, translationY);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        View view = viewRef.get();
        if (view == null) {
            return;
        }
        transformation.setAlpha(alpha);
        applyMatrix(transformation.getMatrix(), view);
    }
}
