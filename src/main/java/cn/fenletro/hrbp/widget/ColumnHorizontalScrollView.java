/*
 * Keeps the two edge shades in step with the scroll position. setParams stores the views it needs
 * and schedules a first update. After that, every scroll change and layout recomputes both shades
 * from the scroll offset, the visible width and the measured width of the column row. Until
 * setParams has been called, the updates do nothing.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The scrolling row of column tabs. It shows a shade at the left edge while columns are hidden
 * to the left and one at the right edge while columns are hidden to the right; when all columns
 * fit, neither shows.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    private Context hostContext;
    /**
     * Fallback visible width while this view still has zero width.
     */
    private int screenWidth;
    private LinearLayout content;
    private ImageView leftShade;
    private ImageView rightShade;
    private LinearLayout moreColumns;
    private RelativeLayout columnLayout;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param context      the host screen
     * @param screenWidth  the screen width in pixels, used until this view has been laid out
     * @param content      the row of columns inside this view
     * @param leftShade    shown while columns are hidden on the left
     * @param rightShade   shown while columns are hidden on the right
     * @param moreColumns  the area beside the row (not changed here)
     * @param columnLayout the layout holding the row, the shades and moreColumns
     */
    public void setParams(Context context, int screenWidth, LinearLayout content,
                          ImageView leftShade, ImageView rightShade,
                          LinearLayout moreColumns, RelativeLayout columnLayout) {
        this.hostContext = context;
        this.screenWidth = screenWidth;
        this.content = content;
        this.leftShade = leftShade;
        this.rightShade = rightShade;
        this.moreColumns = moreColumns;
        this.columnLayout = columnLayout;
        // Posted so the first check runs after the pending layout, when the row has its measured
        // width.
        post(new Runnable() {
            @Override
            public void run() {
                updateShades();
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShades();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layouts follow changes to the columns, which can make the row fit or stop fitting.
        updateShades();
    }

    private void updateShades() {
        if (content == null || leftShade == null || rightShade == null) {
            return;
        }
        int visibleWidth = getWidth() > 0 ? getWidth() : screenWidth;
        int contentWidth = content.getMeasuredWidth();
        int scrollX = getScrollX();
        // Visible width 360, row 600: at scroll 0 only the right shade shows. At scroll 240, 240
        // plus 360 is not below 600, so only the left shade shows.
        leftShade.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
        rightShade.setVisibility(scrollX + visibleWidth < contentWidth ? View.VISIBLE : View.GONE);
    }
}
