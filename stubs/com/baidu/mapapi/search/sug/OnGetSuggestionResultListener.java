// Stand-in for the Baidu search SDK's suggestion listener (not served by any registry): receives suggestion results.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
