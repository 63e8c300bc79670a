/*
 * Drives paged loading of a ListView inside a RefreshLayout. Pull-down calls onRefresh, which
 * fetches FIRST_PAGE. Reaching the end triggers the load listener, which checks haseNextPage and
 * calls onLoadMore with nextPageIndex. fetchData sends the subclass's command and parameters
 * through BaseActivity.sendRequest. On success, onSuccessResponse parses the raw response into
 * data, whose total size drives haseNextPage, then replaces or appends the adapter rows. When the
 * progress is hidden, refreshLayout's indicator is cancelled.
 */
package com.cymemex.eboxlibrary.util;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.R;
import com.cymemex.eboxlibrary.data.IHttpCommand;
import com.cymemex.eboxlibrary.data.OnNewResponseListener;
import com.cymemex.eboxlibrary.data.PagedData;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.widget.ISimpleOnLoadListener;
import com.cymemex.eboxlibrary.widget.RefreshLayout;

import java.util.List;
import java.util.Map;

/**
 * 封装RefreshLayout的分页加载
 */
public abstract class IPullRefreshHelper<ITEM, PAGEDDATA extends PagedData<ITEM>> implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener
{
	protected Context context;
	protected final int PAGE_SIZE;
	protected final int FIRST_PAGE;
	public RefreshLayout refreshLayout;
	public ListView listView;
	/**
	 * Holds the last parsed page and is null until the first success, so getTotalCount is 0 and
	 * haseNextPage is false before then.
	 */
	protected PAGEDDATA data;
	protected Class<PAGEDDATA> responseCls;

	public IPullRefreshHelper(Context context, View swipeRefreshLayoutView, Class<PAGEDDATA> responseCls, int PAGE_SIZE, int FIRST_PAGE)
	{
		this.context = context;
		this.PAGE_SIZE = PAGE_SIZE;
		this.FIRST_PAGE = FIRST_PAGE;
		this.responseCls = responseCls;
		refreshLayout = (RefreshLayout) swipeRefreshLayoutView;
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.money);
		// These calls, and getAdapter through onSetListViewAdapter, run inside this constructor,
		// before any subclass field initialisers have run.
		setOnLoadListener();
		// The ListView is looked up by the R.id.listView ID inside the layout, not by child
		// position.
		listView = (ListView) refreshLayout.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		onSetListViewAdapter();
	}

	public void setOnLoadListener()
	{
		refreshLayout.setOnLoadListener(new ISimpleOnLoadListener()
		{
			@Override
			public boolean haseNextPage()
			{
				return IPullRefreshHelper.this.haseNextPage();
			}

			@Override
			public void onLoad()
			{
				IPullRefreshHelper.this.onLoadMore();
			}
		});
	}

	protected void onSetListViewAdapter()
	{
		listView.setAdapter(getAdapter());
	}

	protected abstract IBaseAdapter<ITEM> getAdapter();

	public int getTotalCount()
	{
		return data != null ? data.getTotalSize() : 0;
	}

	public int getCount()
	{
		return getAdapter().getCount();
	}

	//下一页的Index
	public int nextPageIndex()
	{
		int page = getPage(getCount(), PAGE_SIZE);
		// Example with PAGE_SIZE 10 and FIRST_PAGE 1: 20 items give page 2, so 3 is returned; 25
		// items give ceil(2.5) = 3, so 4 is returned. There is no upper bound here, so the caller
		// must check haseNextPage first.
		return ++page - (1 - FIRST_PAGE);
	}

	public int getPage(float count, int pageSize)
	{
		return count == 0 ? 1 : (int) Math.ceil(count / pageSize);
	}

	//是否还有更多数据
	public boolean haseNextPage()
	{
		return getTotalCount() > getCount();
	}

	@Override
	public void onRefresh()
	{
		if (!refreshLayout.isRefreshing())
			refreshLayout.setRefreshing(true);
		fetchData(FIRST_PAGE);
	}

	//请求某一页的数据
	protected void fetchData(final int page)
	{
		// The empty tip is hidden before each request and shown again only if the adapter ends up
		// empty.
		showEmptyDataTip(false);
		BaseActivity.sendRequest(context, getCommand(), new OnNewResponseListener(context)
		{
			@Override
			public void onSuccess(ResponsePacket packet)
			{
				// page is captured as final, so each response is applied as the page that was
				// requested; gson comes from the listener.
				IPullRefreshHelper.this.onSuccessResponse(page, gson, packet);
			}

			@Override
			public void showProgress(boolean show)
			{
				IPullRefreshHelper.this.onShowProgress(show);
			}
		}, getRequestData(page));
	}

	/**
	 * 可重写请求成功之后的数据处理
	 */
	public void onSuccessResponse(int page, Gson gson, ResponsePacket packet)
	{
		try
		{
			data = gson.fromJson(packet.rawResponse, responseCls);
		} catch (Exception e)
		{
			// A parse failure leaves both data and the adapter rows unchanged.
			return;
		}

		List<ITEM> list = data.getDatas();
		IBaseAdapter<ITEM> adapter = getAdapter();

		// The first page replaces all rows through notifyDataSetChanged(List); any other page is
		// appended to the existing list.
		if (page == FIRST_PAGE)
			adapter.notifyDataSetChanged(list);
		else
		{
			adapter.getList().addAll(list);
			adapter.notifyDataSetChanged();
		}
		showEmptyDataTip(adapter.isEmpty());
	}

	public void onShowProgress(boolean show)
	{
		// Only hiding is acted on; a request to show progress does nothing here.
		if (!show)
			refreshLayout.cancelProcess();
	}

	protected abstract Map<String, String> getRequestData(int page);

	public abstract IHttpCommand getCommand();

	/**
	 * Does nothing here; subclasses override it to show or hide an empty-state view.
	 */
	public void showEmptyDataTip(boolean show)
	{

	}

	public void onLoadMore()
	{
		refreshLayout.setLoading(true);
		fetchData(nextPageIndex());
	}

	public boolean isFetching()
	{
		return refreshLayout.isProcessing();
	}

	@Override
	public abstract void onItemClick(AdapterView<?> adapterView, View view, int position, long id);
}
