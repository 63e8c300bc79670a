package com.cymemex.ebox.util.baidumap;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a walking route: a marker at its start and one at its end.
 */
public class WalkingRouteOverlay extends OverlayManager {
    private static final int ROUTE_LAYER_INDEX = 11;
    private WalkingRouteLine route;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(WalkingRouteLine route) {
        this.route = route;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        if (route != null) {
            options.add(new MarkerOptions().position(route.getStarting().getLocation())
                    .icon(getStartMarker()).zIndex(ROUTE_LAYER_INDEX));
            options.add(new MarkerOptions().position(route.getTerminal().getLocation())
                    .icon(getTerminalMarker()).zIndex(ROUTE_LAYER_INDEX));
        }
        return options;
    }

    /**
     * The way points of every step, start and end included.
     */
    @Override
    protected List<LatLng> getSpanPoints() {
        List<LatLng> points = new ArrayList<>();
        if (route != null) {
            points.add(route.getStarting().getLocation());
            for (WalkingRouteLine.WalkingStep step : route.getAllStep()) {
                points.addAll(step.getWayPoints());
            }
            points.add(route.getTerminal().getLocation());
        }
        return points;
    }

    /**
     * The icon at the start; null gives the map's default marker.
     */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /**
     * The icon at the end; null gives the map's default marker.
     */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }
}
