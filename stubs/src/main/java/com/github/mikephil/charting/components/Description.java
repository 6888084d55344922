/**
 * Stand-in for MPAndroidChart's components.Description: the chart's description label (only
 * switched on/off here).
 */
package com.github.mikephil.charting.components;

/**
 * Holds no text or styling, unlike MPAndroidChart's Description.
 */
public class Description extends ComponentBase {
}
