/*
 * Before init is set on the first draw, setRefreshing only records the value and isRefreshing
 * reports it. After that, calls go straight to SwipeRefreshLayout.
 */
package com.cymemex.eboxlibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 在首次 onDraw 之前调用的 setRefreshing 会被暂存, 到 onDraw 时再启动刷新
 */
public class XSwipeRefreshLayout extends SwipeRefreshLayout {
	private boolean init;
	private boolean refreshing;

	public XSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		refresh();
	}

	void refresh() {
		init = true;
		if (refreshing) {
			// The pending flag is cleared before the replay, so isRefreshing no longer reports the
			// stored value and the call, now with init true, reaches the superclass.
			refreshing = false;
			setRefreshing(true);
		}

	}

	@Override
	public void setRefreshing(boolean refreshing) {
		if (init) {
			super.setRefreshing(refreshing);
		} else {
			// A later false before the first draw cancels a pending true.
			this.refreshing = refreshing;
		}
	}

	@Override
	public boolean isRefreshing() {
		// A pending request counts as refreshing, so RefreshLayout.isProcessing sees it before the
		// first draw.
		return refreshing || super.isRefreshing();
	}
}
