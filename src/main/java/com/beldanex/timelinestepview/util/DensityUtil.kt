/*
 * Converts dp to whole pixels using the display density.
 */
package com.beldanex.timelinestepview.util

import android.content.Context

/**
 * dp to px, rounded to the nearest pixel.
 */
fun dpToPx(context: Context, dp: Int): Int {
    // Adding 0.5 before toInt rounds halves up: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
    return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}

/**
 * Minified name of dpToPx.
 */
fun a(context: Context, dp: Int): Int = dpToPx(context, dp)
