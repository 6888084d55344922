/**
 * Stand-in for the Baidu Map SDK's BaiduMap: the map of a MapView. It keeps its overlays in a list
 * (drawn by the view in the order added), its status (centre and zoom; no animation) and the
 * marker click listener that the view calls when a marker's icon is tapped. The projection is a
 * local flat one around the centre: at zoom z one dp is 2^(18-z) metres.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    private static final double METERS_PER_DEGREE_LAT = 110574;
    private static final double METERS_PER_DEGREE_LNG_AT_EQUATOR = 111320;
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 21;

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private LatLngBounds pendingBounds;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        redraw();
        return overlay;
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        redraw();
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        if (update.bounds != null) {
            pendingBounds = update.bounds;
            fitPendingBounds();
        } else {
            pendingBounds = null;
            LatLng target = update.status.target != null ? update.status.target : status.target;
            float zoom = Float.isNaN(update.status.zoom) ? status.zoom : clampZoom(update.status.zoom);
            status = new MapStatus(target, zoom);
        }
        redraw();
    }

    /** As setMapStatus: the stand-in does not animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    /** The markers whose position lies in the bounds, in the order added. */
    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && bounds != null && bounds.contains(((Marker) overlay).getPosition())) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlay.map = null;
            redraw();
        }
    }

    void redraw() {
        view.invalidate();
        view.requestLayout();
    }

    /** The view's size is known (or changed): a waiting "fit these bounds" can be done now. */
    void onSizeChanged() {
        fitPendingBounds();
    }

    private void fitPendingBounds() {
        if (pendingBounds == null) {
            return;
        }
        LatLng center = pendingBounds.getCenter();
        double northSouth = (pendingBounds.northeast.latitude - pendingBounds.southwest.latitude) * METERS_PER_DEGREE_LAT;
        double eastWest = (pendingBounds.northeast.longitude - pendingBounds.southwest.longitude)
                * METERS_PER_DEGREE_LNG_AT_EQUATOR * Math.cos(Math.toRadians(center.latitude));
        int width = view.getWidth();
        int height = view.getHeight();
        float zoom = status.zoom;
        if (width > 0 && height > 0) {
            double metersPerPx = Math.max(eastWest / (width * 0.8), northSouth / (height * 0.8));
            zoom = metersPerPx <= 0 ? MAX_ZOOM - 3
                    : clampZoom((float) (18 - Math.log(metersPerPx * density()) / Math.log(2)));
            pendingBounds = null;
        }
        status = new MapStatus(center, zoom);
    }

    double metersPerPixel() {
        return Math.pow(2, 18 - status.zoom) / density();
    }

    PointF toScreen(LatLng point) {
        double mpp = metersPerPixel();
        double north = (point.latitude - status.target.latitude) * METERS_PER_DEGREE_LAT;
        double east = (point.longitude - status.target.longitude)
                * METERS_PER_DEGREE_LNG_AT_EQUATOR * Math.cos(Math.toRadians(status.target.latitude));
        return new PointF((float) (view.getWidth() / 2.0 + east / mpp), (float) (view.getHeight() / 2.0 - north / mpp));
    }

    void draw(Canvas canvas, Context context) {
        for (Overlay overlay : new ArrayList<>(overlays)) {
            overlay.draw(canvas, this, context);
        }
    }

    /** Calls the marker click listener for the topmost marker under the point; true if it handled the tap. */
    boolean onTap(float x, float y, Context context) {
        if (markerClickListener == null) {
            return false;
        }
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker) {
                RectF r = ((Marker) overlay).bounds(this, context);
                if (r != null && r.contains(x, y)) {
                    return markerClickListener.onMarkerClick((Marker) overlay);
                }
            }
        }
        return false;
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
