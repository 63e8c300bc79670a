// Stand-in for the Baidu map SDK's marker (not served by any registry): a point overlay kept in memory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private String title;
    private BitmapDescriptor icon;
    private LatLng position;
    private int zIndex;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map);
        icon = options.icon;
        position = options.position;
        zIndex = options.zIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}
