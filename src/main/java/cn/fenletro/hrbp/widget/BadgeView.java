/*
 * A count badge built in code. The constructor styles the view as a rounded red pill in dp units
 * and hides it. Given a target, it moves the target into a new FrameLayout with the badge on top.
 * setBadgePosition changes the corner through the FrameLayout gravity, and show and hide toggle
 * visibility. The count itself is set with the inherited setText.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * A small red count bubble pinned to a corner of another view. The constructor puts the target
 * view into a FrameLayout at the target's place in its parent and lays the badge over it; a
 * target that has no parent yet gets no badge on screen. The badge starts hidden.
 */
public class BadgeView extends AppCompatTextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private static final int BADGE_COLOR = Color.parseColor("#F23C3C");

    private int badgePosition = POSITION_TOP_RIGHT;

    public BadgeView(Context context, View target) {
        super(context);
        // Sizes are in dp scaled by density: at density 2, the padding is 10 by 2 pixels and the
        // minimum width is 32.
        float density = context.getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        int paddingH = (int) (5 * density);
        int paddingV = (int) (1 * density);
        setPadding(paddingH, paddingV, paddingH, paddingV);
        setMinWidth((int) (16 * density));
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(BADGE_COLOR);
        // The 8dp radius is half the 16dp minimum width, so the pill's ends are rounded.
        background.setCornerRadius(8 * density);
        setBackground(background);
        // Starts hidden; nothing shows until show() is called.
        setVisibility(View.GONE);
        // With a null target, the badge is attached nowhere and the caller must add it to a
        // layout.
        if (target != null) {
            attachTo(target);
        }
    }

    private void attachTo(View target) {
        ViewParent parent = target.getParent();
        // A target not yet in a ViewGroup is left alone, and the badge stays unattached.
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        // The index and layout params are read before the removal, so the container takes the
        // target's exact slot and size rules in the parent.
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        // The target must leave its parent before it can be added to the container.
        group.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        container.setId(View.NO_ID);
        group.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The badge is added after the target, so it is drawn over it.
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                gravityOf(badgePosition)));
    }

    /**
     * One of the POSITION_ constants: the corner (or the centre) of the target that the badge sits
     * on.
     */
    public void setBadgePosition(int position) {
        this.badgePosition = position;
        ViewGroup.LayoutParams params = getLayoutParams();
        // Until the badge sits in a FrameLayout, only the stored position changes.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = gravityOf(position);
            setLayoutParams(params);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private static int gravityOf(int position) {
        switch (position) {
            case POSITION_TOP_LEFT:
                return Gravity.LEFT | Gravity.TOP;
            case POSITION_BOTTOM_LEFT:
                return Gravity.LEFT | Gravity.BOTTOM;
            case POSITION_BOTTOM_RIGHT:
                return Gravity.RIGHT | Gravity.BOTTOM;
            case POSITION_CENTER:
                return Gravity.CENTER;
            case POSITION_TOP_RIGHT:
            default:
                // Unknown values fall back to the top right corner.
                return Gravity.RIGHT | Gravity.TOP;
        }
    }
}
