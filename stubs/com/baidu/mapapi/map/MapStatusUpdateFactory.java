// Stand-in for the Baidu map SDK's update factory (not served by any registry): makes MapStatusUpdates.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus mapStatus) {
        return new MapStatusUpdate(mapStatus, 0, 0);
    }

    public static MapStatusUpdate scrollBy(int xPixel, int yPixel) {
        return new MapStatusUpdate(null, xPixel, yPixel);
    }
}
