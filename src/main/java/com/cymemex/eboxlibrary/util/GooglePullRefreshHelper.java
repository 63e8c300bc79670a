/*
 * Connects a RefreshLayout to its first child ListView and computes paging for it. Pull-down calls
 * onRefresh, which fetches FIRST_PAGE. Load-more asks nextPageIndex, which compares the pages
 * implied by the subclass's getCount and getTotalCount. fetchData does nothing here, so subclasses
 * override it to load a page.
 */
package com.cymemex.eboxlibrary.util;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cymemex.eboxlibrary.R;
import com.cymemex.eboxlibrary.widget.RefreshLayout;

public abstract class GooglePullRefreshHelper implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener
{
	protected Context context;
	final int PAGE_SIZE;
	final int FIRST_PAGE;
	public RefreshLayout swipeRefreshLayout;
	public ListView listView;

	public GooglePullRefreshHelper(Context context, View swipeRefreshLayoutView, int PAGE_SIZE, int FIRST_PAGE)
	{
		this.context = context;
		this.PAGE_SIZE = PAGE_SIZE;
		this.FIRST_PAGE = FIRST_PAGE;
		swipeRefreshLayout = (RefreshLayout) swipeRefreshLayoutView;
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.money);

		listView = (ListView) swipeRefreshLayout.getChildAt(0);
		listView.setOnItemClickListener(this);
	}

	public abstract int getTotalCount();

	public abstract int getCount();

	//下一页的Index
	public int nextPageIndex()
	{
		// Example with PAGE_SIZE 10, FIRST_PAGE 0, count 20 and total 45: page is 2, totalPage is
		// 5, ++page gives 3, and the result is 3 - 1 = 2. With count 50, page is 5 and ++page is
		// 6, which is above 5, so -1 is returned.
		int page = getPage(getCount(), PAGE_SIZE);
		int totalPage = getPage(getTotalCount(), PAGE_SIZE);
		return ++page > totalPage ? -1 : page - (1 - FIRST_PAGE);
	}

	//当前的页数
	public int getCurrentPage()
	{
		return getPage(getCount(), PAGE_SIZE) - (1 - FIRST_PAGE);
	}

	public int getPage(float count, int pageSize)
	{
		// count is a float, so the division is not truncated: 21 items of size 10 give ceil(2.1) =
		// 3. Zero items still count as page 1.
		return count == 0 ? 1 : (int) Math.ceil(count / pageSize);
	}

	//是否还有更多数据
	public boolean hasMore()
	{
		return getTotalCount() > getCount();
	}

	protected void fetchData(int page)
	{

	}

	@Override
	public void onRefresh()
	{
		// A refresh is ignored until the layout has been measured.
		if (swipeRefreshLayout.getMeasuredWidth() > 0)
		{
			if (!swipeRefreshLayout.isRefreshing())
				swipeRefreshLayout.setRefreshing(true);
			fetchData(FIRST_PAGE);
		}
	}

	//加载更多
	public void onLoadMore()
	{
		swipeRefreshLayout.setLoading(true);
		fetchData(nextPageIndex());
	}

	//上拉刷新
	public void onPullUpToRefresh()
	{
		// Load more only while the reported total exceeds the items held.
		if (hasMore())
			onLoadMore();
		else if (getCount() != 0)
		{
		}
	}
}
