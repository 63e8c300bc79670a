// Stand-in for the Baidu map SDK's status update (not served by any registry): a new status, or a scroll in screen pixels.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final MapStatus status;
    private final int scrollX;
    private final int scrollY;

    MapStatusUpdate(MapStatus status, int scrollX, int scrollY) {
        this.status = status;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    /**
     * The status after this update: the given one, or the current one with its centre moved by the
     * scroll (x to the east, y to the south), at the current zoom.
     */
    MapStatus apply(MapStatus current) {
        if (status != null)
            return status;
        double degrees = Projection.degreesPerPixel(current.zoom);
        LatLng target = new LatLng(current.target.latitude - scrollY * degrees,
                current.target.longitude + scrollX * degrees);
        return new MapStatus(target, current.zoom);
    }
}
