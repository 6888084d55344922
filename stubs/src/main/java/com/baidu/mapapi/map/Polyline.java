/** Stand-in for the Baidu Map SDK's Polyline: a line through points (none of the app's code adds one). */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;

public final class Polyline extends Overlay {
    private Polyline() {
    }

    /**
     * Draws nothing in this stub; the SDK renders polylines.
     */
    @Override
    void draw(Canvas canvas, BaiduMap map, Context context) {
    }
}
