/**
 * Stand-in for RelativePopupWindow: a PopupWindow shown at a position relative to an anchor view.
 * a(anchor, vertPos, horizPos, x, y) is the minified showOnAnchor; showAtView(anchor, vertPos,
 * horizPos) shows with no extra offset (through a, so an override of a runs).
 * Vertical positions: 0 centre, 1 above, 2 below, 3 top edges aligned, 4 bottom edges aligned.
 * Horizontal positions: 0 centre, 1 left of, 2 right of, 3 left edges aligned, 4 right edges
 * aligned.
 */
package com.labo.kaji.relativepopupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class RelativePopupWindow extends PopupWindow {

    public static final int CENTER = 0;

    public static final int ABOVE = 1;
    public static final int BELOW = 2;
    public static final int ALIGN_TOP = 3;
    public static final int ALIGN_BOTTOM = 4;

    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int ALIGN_LEFT = 3;
    public static final int ALIGN_RIGHT = 4;

    public RelativePopupWindow() {
        super();
    }

    public RelativePopupWindow(Context context) {
        super(context);
    }

    public RelativePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public void showAtView(View anchor, int vertPos, int horizPos) {
        a(anchor, vertPos, horizPos, 0, 0);
    }

    /** Shows the popup next to anchor (minified showOnAnchor); x and y are extra offsets in px. */
    public void a(View anchor, int vertPos, int horizPos, int x, int y) {
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = getWidth() > 0 ? getWidth() : content.getMeasuredWidth();
        int popupHeight = getHeight() > 0 ? getHeight() : content.getMeasuredHeight();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        // showAsDropDown places the popup's top-left at the anchor's bottom-left, plus offsets.
        switch (vertPos) {
            case ABOVE:
                y -= anchorHeight + popupHeight;
                break;
            case ALIGN_BOTTOM:
                y -= popupHeight;
                break;
            case ALIGN_TOP:
                y -= anchorHeight;
                break;
            case BELOW:
                break;
            case CENTER:
            default:
                y -= anchorHeight / 2 + popupHeight / 2;
                break;
        }
        switch (horizPos) {
            case LEFT:
                x -= popupWidth;
                break;
            case ALIGN_RIGHT:
                x += anchorWidth - popupWidth;
                break;
            case RIGHT:
                x += anchorWidth;
                break;
            case ALIGN_LEFT:
                break;
            case CENTER:
            default:
                x += anchorWidth / 2 - popupWidth / 2;
                break;
        }
        showAsDropDown(anchor, x, y, Gravity.NO_GRAVITY);
    }
}
