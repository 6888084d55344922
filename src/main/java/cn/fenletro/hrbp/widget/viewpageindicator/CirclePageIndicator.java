/*
 * Draws one unfilled dot per page plus a filled dot at currentPage + pageOffset, so the fill
 * slides between positions while the pager scrolls. setViewPager registers page-change and
 * adapter-change listeners. observe() moves the DataSetObserver to each new adapter. The measured
 * width depends on the page count, so data changes call requestLayout as well as invalidate.
 */
package cn.fenletro.hrbp.widget.viewpageindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled. The filled dot
 * follows the finger while the pager scrolls. The row is centred, or right-aligned with
 * setStayRight(true).
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    /**
     * The adapter that currently holds dataSetObserver, kept so the observer can be unregistered
     * when the pager switches adapters.
     */
    private PagerAdapter observedAdapter;
    private int currentPage;
    /**
     * Fraction, 0 to 1, of the way from currentPage to the next page, as the ViewPager reports it.
     */
    private float pageOffset;
    private boolean stayRight;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The page count may have changed, so the width must be measured again, not just
            // redrawn.
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = 3 * getResources().getDisplayMetrics().density;
        pagePaint.setColor(Color.parseColor("#D8D8D8"));
        fillPaint.setColor(Color.parseColor("#0A8CE6"));
    }

    public void setViewPager(ViewPager viewPager) {
        // Passing the same pager again does nothing, so its page listener is not added twice.
        if (this.viewPager == viewPager) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Follows later setAdapter calls on the pager, so the observer moves along with the
        // adapter.
        viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                observe(newAdapter);
            }
        });
        observe(viewPager.getAdapter());
        // Starts from the pager's current item; page callbacks keep it up to date afterwards.
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private void observe(PagerAdapter adapter) {
        // Unregistering first means the observer sits on one adapter at a time.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        requestLayout();
        invalidate();
    }

    public void setStayRight(boolean stayRight) {
        this.stayRight = stayRight;
        invalidate();
    }

    private int pageCount() {
        // No pager or no adapter counts as zero pages: the view then measures to its padding alone
        // and onDraw draws nothing.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // count dots 2 radii wide plus count - 1 gaps of 2 radii, and 1 px to absorb truncation.
        // For example, 3 pages at radius 6 px give 36 + 24 + 1 = 61 px plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * 2 * radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        // Dots are 2 radii wide with 2 radii between them.
        float spacing = 4 * radius;
        float rowWidth = (count - 1) * spacing + 2 * radius;
        // With stayRight the row's right end touches the right padding; otherwise the row is
        // centred in the padded width.
        float left = stayRight ? getWidth() - getPaddingRight() - rowWidth
                : getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + radius + i * spacing, cy, radius, pagePaint);
        }
        // Clamped to the last dot so the fill never leaves the row. For example, page 1 with
        // offset 0.5 of 3 pages draws at 1.5, halfway between the second and third dots.
        float filled = Math.min(count - 1, currentPage + pageOffset);
        canvas.drawCircle(left + radius + filled * spacing, cy, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, position is the page at the left and positionOffset the fraction towards
        // the next page, so their sum follows the finger.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Selection clears the offset, so the fill snaps onto the chosen dot until scrolling
        // reports again.
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
