/**
 * Stand-in for MPAndroidChart's data.PieData: the data set shown by a PieChart; a(boolean) is the
 * minified setDrawValues (write each slice's value on it).
 */
package com.github.mikephil.charting.data;

public class PieData {

    private final PieDataSet dataSet;
    private boolean drawValues = true;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * This is only a flag here, while MPAndroidChart's setDrawValues passes the setting on to each
     * data set.
     */
    public void a(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
