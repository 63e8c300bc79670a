// Stand-in for the Baidu map SDK's map POI (not served by any registry): a place label tapped on the map; the stand-in map has none.
package com.baidu.mapapi.map;

public class MapPoi {
}
