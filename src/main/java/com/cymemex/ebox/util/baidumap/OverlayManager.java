package com.cymemex.ebox.util.baidumap;

import android.graphics.Point;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a group of overlays on a BaiduMap and takes them off again, and can fit the map to them.
 */
public abstract class OverlayManager {
    private static final float MIN_ZOOM = 3, MAX_ZOOM = 19;
    protected final BaiduMap baiduMap;
    private final List<Overlay> overlays = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    /**
     * The overlays that addToMap adds.
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    /**
     * The points that zoomToSpan brings into view.
     */
    protected abstract List<LatLng> getSpanPoints();

    /**
     * Replaces what this manager added before.
     */
    public final void addToMap() {
        removeFromMap();
        for (OverlayOptions options : getOverlayOptions()) {
            overlays.add(baiduMap.addOverlay(options));
        }
    }

    public final void removeFromMap() {
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
    }

    /**
     * Centres the map on the points, then zooms so that they all fit in the map: each zoom level
     * doubles the scale.
     */
    public void zoomToSpan() {
        List<LatLng> points = getSpanPoints();
        if (points.isEmpty())
            return;
        double south = 90, north = -90, west = 180, east = -180;
        for (LatLng p : points) {
            south = Math.min(south, p.latitude);
            north = Math.max(north, p.latitude);
            west = Math.min(west, p.longitude);
            east = Math.max(east, p.longitude);
        }
        LatLng center = new LatLng((south + north) / 2, (west + east) / 2);
        float zoom = baiduMap.getMapStatus().zoom;
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(center).zoom(zoom).build()));
        Projection projection = baiduMap.getProjection();
        // the centre of the map is half its size in pixels
        Point c = projection.toScreenLocation(center);
        if (c.x <= 0 || c.y <= 0)
            return;
        double scale = Double.MAX_VALUE;
        for (LatLng p : points) {
            Point s = projection.toScreenLocation(p);
            // a tenth of the map is kept free at the edges
            if (s.x != c.x)
                scale = Math.min(scale, c.x * 0.9 / Math.abs(s.x - c.x));
            if (s.y != c.y)
                scale = Math.min(scale, c.y * 0.9 / Math.abs(s.y - c.y));
        }
        float fit = scale == Double.MAX_VALUE ? MAX_ZOOM : zoom + (float) Math.floor(Math.log(scale) / Math.log(2));
        fit = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fit));
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(center).zoom(fit).build()));
    }
}
