// Stand-in for the Baidu map SDK's overlay (not served by any registry): something added to a BaiduMap that can be removed again.
package com.baidu.mapapi.map;

public abstract class Overlay {
    private final BaiduMap map;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
