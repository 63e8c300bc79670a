/*
 * Holds the paging state of a pull-to-refresh list: the current page, a refresh flag and the page
 * size. Subclasses supply the command, request data, parsing and adapter, and override fetchData,
 * which does nothing here. onLoad restarts at page 1. onRefresh starts at page 1 when the list is
 * empty and otherwise moves to the next page.
 */
package com.cymemex.eboxlibrary.util;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.cymemex.eboxlibrary.data.IBaseMessage;
import com.cymemex.eboxlibrary.data.IHttpCommand;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.widget.RefreshLayout;

import java.util.List;
import java.util.Map;

public abstract class SimplePullRefreshHelper<T extends IBaseMessage> implements RefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {

    IBaseAdapter<T> adapter;
    ListView listView;
    protected boolean pushRefresh;

    protected Context context;
    protected RefreshLayout refreshLayout;
    boolean refresh;
    int page = 0;
    private static final int PAGE_SIZE = 20;

    public SimplePullRefreshHelper(Context context) {
        this.context = context;
    }

    @Override
    public void onLoad() {
        refresh = true;
        page = 1;
        fetchData();
    }

    @Override
    public void onRefresh() {
        // refresh is true only for the first fetch, while page is still 0.
        refresh = page == 0;
        if (adapter == null || adapter.getCount() == 0) page = 1;
        else page++;
        fetchData();
    }


    int getPage() {
        // A push refresh always asks for page 1.
        return pushRefresh ? 1 : page;
    }

    int getPageSize() {
        // A push refresh reloads everything shown in one page: with 45 items shown it asks for 45
        // rather than 20, but never fewer than 20.
        return pushRefresh && adapter != null ? Math.max(PAGE_SIZE, adapter.getCount()) : PAGE_SIZE;
    }


    abstract Map<String, String> getRequestData();

    protected void fetchData() {
    }

    public abstract IHttpCommand getMessageCommand();

    abstract List<T> parseResponse(ResponsePacket packet);

    abstract IBaseAdapter<T> getAdapter(Context context, List<T> list);

}
