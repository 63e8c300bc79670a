// Stand-in for the Baidu map SDK's map options (not served by any registry): the status a MapView opens at.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    MapStatus mapStatus = new MapStatus.Builder().build();

    public BaiduMapOptions mapStatus(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
        return this;
    }
}
