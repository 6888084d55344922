/*
 * Only observes touches. Every event is fed to a GestureDetector from onInterceptTouchEvent, and
 * the method never intercepts, so scrolling and the rows' own handlers get every event unchanged.
 * The detector's tap and long-press callbacks resolve the row under the finger and call the
 * matching listener.
 */
package cn.fenletro.hrbp.widget.refreshrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on the rows of a RecyclerView into item clicks: the row under the
 * finger, its holder and its adapter position go to the listeners. The rows' own click listeners
 * still run.
 */
public class RefreshRecyclerViewAdapter implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final GestureDetector gestureDetector;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public RefreshRecyclerViewAdapter(Context context, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Finds the child under the touch coordinates, which are relative to the
                // RecyclerView. A tap between rows or on padding gives null, and nothing is
                // reported.
                View child = childUnder(e);
                if (child != null && itemClickListener != null) {
                    RecyclerView.ViewHolder holder = RefreshRecyclerViewAdapter.this.recyclerView.getChildViewHolder(child);
                    int position = holder.getAdapterPosition();
                    // The holder has no adapter position while its row is being removed or the
                    // adapter has changed since the last layout, so the tap is dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(child, holder, position);
                    }
                }
                // The detector's return value is ignored by onInterceptTouchEvent, so this has no
                // effect on touch handling.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = childUnder(e);
                if (child != null && itemLongClickListener != null) {
                    RecyclerView.ViewHolder holder = RefreshRecyclerViewAdapter.this.recyclerView.getChildViewHolder(child);
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // The listener's boolean result is not used.
                        itemLongClickListener.onItemLongClick(child, holder, position);
                    }
                }
            }
        });
    }

    private View childUnder(MotionEvent e) {
        return recyclerView.findChildViewUnder(e.getX(), e.getY());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Because false is always returned, the RecyclerView never sends this listener its
        // onTouchEvent, which is why that method is empty.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        void onItemClick(View v, RecyclerView.ViewHolder holder, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position);
    }
}
