/*
 * Adds load-more to the pull-to-refresh layout. After inflation it finds the child ListView with
 * id listView and listens to its scrolling. Loading starts when scrolling stops with the last
 * row's bottom within touch slop of the list's bottom, a listener is set and no load is running.
 * It marks loading, which shows the footer, selects the last row and calls onLoad. Each layout
 * pass asks the listener to set up its footer. The caller ends a load with setLoading(false).
 */
package com.cymemex.eboxlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cymemex.eboxlibrary.R;

public class RefreshLayout extends XSwipeRefreshLayout implements AbsListView.OnScrollListener {
    private OnLoadListener loadListener;
    private ListView listView;
    private boolean isLoading = false;
    private int mTouchSlop;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch slop is reused as the pixel tolerance for deciding that the list is at its bottom.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RefreshLayout(Context context) {
        this(context, null);

    }

    private boolean canLoad() {
        System.out.println("canLoad");
        return loadListener != null && isBottom() && !isLoading;
    }

    private boolean isBottom() {
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter != null && !adapter.isEmpty()) {
                return isBottom(listView.getLastVisiblePosition(), adapter.getCount());
            }
        }
        return false;
    }

    private void loadData() {
        if (loadListener != null) {
            setLoading(true);
            // Jumps to the last row so the footer with its loading tip scrolls into view.
            listView.setSelection(listView.getCount() - 1);
            loadListener.onLoad();
        }
    }

    public void cancelAutoLoading() {
        // This removes this layout as the scroll listener, so scrolling no longer starts loads;
        // setLoading still works.
        listView.setOnScrollListener(null);
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        // The flag is stored before the footer is toggled, and it also blocks canLoad from
        // starting a second load.
        isLoading = loading;
        if (loadListener != null) {
            loadListener.toggleFooter(isLoading);
        }
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && canLoad()) {
            loadData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    boolean isBottom(int lastVisibleItem, int totalItemCount) {
        // For 20 items with last visible position 19, 19 + 1 == 20 passes, and the pixel gap of
        // the last child decides.
        if (lastVisibleItem + 1 == totalItemCount && listView.getChildCount() > 0) {
            View lastItemView = listView.getChildAt(listView.getChildCount() - 1);
            // A gap smaller than slop counts as bottom, so a last row a few pixels off still
            // triggers.
            if (Math.abs(listView.getBottom() - lastItemView.getBottom()) < mTouchSlop) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            listView = (ListView) findViewById(R.id.listView);
            // Failures are swallowed. If the view is missing, listView stays null and isBottom
            // always returns false.
            listView.setOnScrollListener(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (loadListener != null) {
            loadListener.initFooter(listView);
        }

    }

    public boolean isProcessing() {
        return isRefreshing() || isLoading();
    }

    public void cancelProcess() {
        // Refresh is checked first, so if both are active one call cancels only the refresh.
        if (isRefreshing()) {
            setRefreshing(false);
        } else if (isLoading()) {
            setLoading(false);
        }
    }

    public static interface OnLoadListener {
        void initFooter(ListView listView);
        void onLoad();

        void toggleFooter(boolean loading);

        boolean haseNextPage();
    }
}
