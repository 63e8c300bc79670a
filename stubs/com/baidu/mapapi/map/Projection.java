// Stand-in for the Baidu map SDK's projection (not served by any registry): linear between degrees and pixels around the map's centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    /**
     * Degrees per screen pixel at a zoom level: the whole 360 degrees span 256 pixels at level 0,
     * and each level doubles that.
     */
    static double degreesPerPixel(float zoom) {
        return 360 / (256 * Math.pow(2, zoom));
    }

    public Point toScreenLocation(LatLng point) {
        double degrees = degreesPerPixel(status.zoom);
        int x = (int) Math.round(width / 2.0 + (point.longitude - status.target.longitude) / degrees);
        int y = (int) Math.round(height / 2.0 - (point.latitude - status.target.latitude) / degrees);
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        double degrees = degreesPerPixel(status.zoom);
        return new LatLng(status.target.latitude - (point.y - height / 2.0) * degrees,
                status.target.longitude + (point.x - width / 2.0) * degrees);
    }
}
