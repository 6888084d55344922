/** Stand-in for the Baidu Map SDK's Marker: an icon whose bottom centre sits on a point. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final LatLng position;
    private final BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Where the icon is drawn on the map view; null when it has no icon. */
    RectF bounds(BaiduMap map, Context context) {
        Bitmap bitmap = icon == null ? null : icon.resolve(context);
        if (bitmap == null) {
            return null;
        }
        PointF p = map.toScreen(position);
        return new RectF(p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(), p.x + bitmap.getWidth() / 2f, p.y);
    }

    @Override
    void draw(Canvas canvas, BaiduMap map, Context context) {
        RectF r = bounds(map, context);
        if (r != null) {
            canvas.drawBitmap(icon.resolve(context), r.left, r.top, null);
        }
    }
}
