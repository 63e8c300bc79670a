// Stand-in for the Baidu search SDK's driving result (not served by any registry): never produced, only named by the listener.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}
