/*
 * Draws a heart and, while a check animation runs, a ring of fading dots, all driven by one
 * progress value. setChecked cancels any running animator. When checking, it starts a linear
 * ValueAnimator from 0 to 1 over DURATION ms, and each update stores progress and invalidates.
 * onDraw derives the dots' distance, size and alpha and the heart's scale from progress.
 * Unchecking sets progress to 1, so only the static outline is drawn. The animator is cancelled on
 * detach, so it stops redrawing a view that has left its window.
 */
package cn.fenletro.hrbp.widget.shinebuttonlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A heart that can be checked. Checking it plays a short "shine": the filled heart pops up from
 * small and a ring of dots bursts out from it and fades. Unchecked it is a grey outline.
 */
public class LikeView extends View {

    /**
     * The dots are spread evenly round the circle: with 8 of them, one every 45 degrees.
     */
    private static final int DOTS = 8;
    private static final long DURATION = 800;

    private final Paint heartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();
    private final int checkedColor = Color.parseColor("#FF6A5C");
    private final int uncheckedColor = Color.parseColor("#CCCCCC");
    private boolean checked;
    /**
     * 0 to 1 while the shine plays; 1 when it is over.
     */
    private float progress = 1f;
    private ValueAnimator animator;

    public LikeView(Context context) {
        this(context, null);
    }

    public LikeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke width only shows on the unchecked outline, because a checked heart is drawn
        // with FILL; 2 dp in pixels.
        heartPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        dotPaint.setColor(checkedColor);
    }

    /**
     * Checking starts the shine; unchecking shows the outline at once.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Cancelling first means a quick re-check restarts the shine from 0, so two animators
        // never write progress at once.
        if (animator != null) {
            animator.cancel();
        }
        if (checked) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(DURATION);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            // Set before start so the first frame already draws the smallest heart, not the
            // finished one.
            progress = 0f;
            animator.start();
        } else {
            progress = 1f;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is 60 dp. resolveSize returns that size when unconstrained, caps it
        // under AT_MOST and gives way entirely to an EXACTLY spec.
        int size = (int) (60 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the shorter side, so the heart and dots stay inside a view that is not square.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float heartSize = radius * 0.6f;

        if (checked && progress < 1f) {
            // The dots travel from the heart's edge to the view's edge and fade out.
            float distance = heartSize * 0.8f + (radius - heartSize * 0.8f) * progress;
            // With radius 90 at progress 0.5, the dots are 90 * 0.08 * 0.5 + 1 = 4.6 px with alpha
            // 127. The extra 1 px keeps them visible until alpha reaches 0.
            float dotRadius = radius * 0.08f * (1f - progress) + 1f;
            dotPaint.setAlpha((int) (255 * (1f - progress)));
            for (int i = 0; i < DOTS; i++) {
                // Angle 0 is the right-hand side; because screen y grows downward, the dots go
                // round clockwise.
                double angle = 2 * Math.PI * i / DOTS;
                canvas.drawCircle(cx + (float) (Math.cos(angle) * distance),
                        cy + (float) (Math.sin(angle) * distance), dotRadius, dotPaint);
            }
        }

        float scale = 1f;
        // Worked values: progress 0 gives 0.3, 0.25 gives 0.75, 0.5 gives 1.2 and 1 gives 1.0, so
        // the two pieces meet at 1.2 and end at full size.
        if (checked && progress < 1f) {
            // Grows to 120 % in the first half, then settles back to full size.
            scale = progress < 0.5f ? 0.3f + 0.9f * (progress / 0.5f) : 1.2f - 0.2f * ((progress - 0.5f) / 0.5f);
        }
        // The path is rebuilt every frame because its size depends on scale.
        buildHeart(cx, cy, heartSize * scale);
        heartPaint.setColor(checked ? checkedColor : uncheckedColor);
        heartPaint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawPath(heart, heartPaint);
    }

    private void buildHeart(float cx, float cy, float size) {
        // The same Path object is reused, so the previous frame's contour must be cleared.
        heart.reset();
        float top = cy - size * 0.45f;
        // The path starts at the bottom point, 0.75 size below centre. Two mirrored cubics run up
        // to the notch at top and back down, forming the two lobes.
        heart.moveTo(cx, cy + size * 0.75f);
        heart.cubicTo(cx - size * 1.2f, cy, cx - size * 0.6f, top - size * 0.6f, cx, top);
        heart.cubicTo(cx + size * 0.6f, top - size * 0.6f, cx + size * 1.2f, cy, cx, cy + size * 0.75f);
        heart.close();
    }
}
