/**
 * Stand-in for MPAndroidChart's components.Legend: the chart legend (only switched on/off here).
 */
package com.github.mikephil.charting.components;

/**
 * Holds no entries or styling, unlike MPAndroidChart's Legend.
 */
public class Legend extends ComponentBase {
}
