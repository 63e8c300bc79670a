// Stand-in for the Baidu map SDK's overlay options (not served by any registry): what BaiduMap.addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
