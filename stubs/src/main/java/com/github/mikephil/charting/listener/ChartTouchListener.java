/**
 * Stand-in for MPAndroidChart's listener.ChartTouchListener: a touch listener bound to a chart;
 * the app subclasses it with its own onTouch.
 */
package com.github.mikephil.charting.listener;

import android.view.View;

import com.github.mikephil.charting.charts.PieChart;

/**
 * Has no gesture detector or touch state, unlike MPAndroidChart's ChartTouchListener.
 */
public abstract class ChartTouchListener implements View.OnTouchListener {

    protected PieChart mChart;

    public ChartTouchListener(PieChart chart) {
        this.mChart = chart;
    }
}
