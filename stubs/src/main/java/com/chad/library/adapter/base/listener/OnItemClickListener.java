/**
 * Stand-in for BRVAH's listener.OnItemClickListener: a RecyclerView.OnItemTouchListener that turns
 * a tap on an item row into onSimpleItemClick(adapter, view, position). Add it with
 * RecyclerView.addOnItemTouchListener.
 */
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private View pressedChild;
    private float downX;
    private float downY;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedChild = rv.findChildViewUnder(e.getX(), e.getY());
                downX = e.getX();
                downY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedChild != null && moved(rv, e)) {
                    pressedChild = null;
                }
                break;
            // Any press released within the touch slop counts as a click, however long it was
            // held; the library's listener detects taps with a GestureDetector, so a long press is
            // not reported as a click there.
            case MotionEvent.ACTION_UP:
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null && child == pressedChild && !moved(rv, e)) {
                    dispatchClick(rv, child);
                }
                pressedChild = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                pressedChild = null;
                break;
        }
        // Never intercept: the rows still get their own touches.
        return false;
    }

    private boolean moved(RecyclerView rv, MotionEvent e) {
        int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
        return Math.abs(e.getX() - downX) > slop || Math.abs(e.getY() - downY) > slop;
    }

    private void dispatchClick(RecyclerView rv, View child) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (!(adapter instanceof BaseQuickAdapter)) {
            return;
        }
        BaseQuickAdapter quickAdapter = (BaseQuickAdapter) adapter;
        int position = rv.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION || position >= quickAdapter.getData().size()) {
            return;
        }
        onSimpleItemClick(quickAdapter, child, position);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
