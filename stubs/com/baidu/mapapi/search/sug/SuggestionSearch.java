// Stand-in for the Baidu suggestion search (not served by any registry): matches the keyword against the place list in Places.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /**
     * Places whose name contains the keyword, or is contained in it, in the list's order. The list
     * knows only 成都, so another city finds nothing. The result comes later on the main thread, as
     * the SDK's does.
     */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
        if (!keyword.isEmpty() && (option.city == null || option.city.startsWith(Places.CITY))) {
            for (int i = 0; i < Places.NAMES.length; i++) {
                String name = Places.NAMES[i];
                if (name.contains(keyword) || keyword.contains(name)) {
                    SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                    info.key = name;
                    info.pt = new LatLng(Places.POINTS[i][0], Places.POINTS[i][1]);
                    found.add(info);
                }
            }
        }
        final SuggestionResult result = new SuggestionResult(found.isEmpty() ? null : found);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onGetSuggestionResult(result);
            }
        });
        return true;
    }

    /**
     * Results still on their way are dropped.
     */
    public void destroy() {
        listener = null;
    }
}
