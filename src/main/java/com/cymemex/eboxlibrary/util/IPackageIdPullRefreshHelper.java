/*
 * Adds single-item refresh to the paging helper. When package_id is set to anything other than
 * REFRESH_ALL, the next parsed response is merged into the adapter list by package ID instead of
 * replacing the list or appending a page. package_id then returns to REFRESH_ALL, so the mode
 * lasts for one response only.
 */
package com.cymemex.eboxlibrary.util;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.cymemex.eboxlibrary.data.PackageId;
import com.cymemex.eboxlibrary.data.PagedData;
import com.cymemex.eboxlibrary.data.ResponsePacket;

import java.util.List;

public abstract class IPackageIdPullRefreshHelper<ITEM extends PackageId, PAGEDDATA extends PagedData<ITEM>> extends IPullRefreshHelper<ITEM, PAGEDDATA>
{
	public final static int REFRESH_ALL = 0;
	/**
	 * Set this to an item's package ID before fetching so that only that item is refreshed.
	 */
	public int package_id = REFRESH_ALL;

	public IPackageIdPullRefreshHelper(Context context, View swipeRefreshLayoutView, Class<PAGEDDATA> responseCls, int PAGE_SIZE, int FIRST_PAGE)
	{
		super(context, swipeRefreshLayoutView, responseCls, PAGE_SIZE, FIRST_PAGE);
	}

	@Override
	public void onSuccessResponse(int page, Gson gson, ResponsePacket packet)
	{
		try
		{
			data = gson.fromJson(packet.rawResponse, responseCls);
		} catch (Exception e)
		{
			// On a parse failure package_id is left as set, so the next successful response is
			// still handled as a single-item refresh.
			return;
		}

		List<ITEM> list = data.getDatas();
		IBaseAdapter<ITEM> adapter = getAdapter();

		if (package_id != REFRESH_ALL)
		{
			int packagePosition = -1;

			List<ITEM> orderList = adapter.getList();
			// A linear search; only the first item with a matching ID is found.
			for (int i = 0; i < orderList.size(); i++)
				if (orderList.get(i).getPackageId() == package_id)
				{
					packagePosition = i;
					break;
				}

			boolean invalidate = false;

			if (list.isEmpty()) //如果网络请求返回的是空的话就确认删除这一项
			{
				if (packagePosition != -1)
				{
					orderList.remove(packagePosition);
					invalidate = true;
				}
			} else
			{
				if (packagePosition != -1)
				{
					// Only the first returned item is used: it replaces the match in place, or, if
					// no match exists, it is inserted at the top.
					orderList.set(packagePosition, list.get(0));
					invalidate = true;
				} else
				{
					orderList.add(0, list.get(0));
					invalidate = true;
				}
			}
			package_id = REFRESH_ALL;
			if (invalidate)
				adapter.notifyDataSetChanged();
		} else if (page == FIRST_PAGE) adapter.notifyDataSetChanged(list);
		else
		{
			adapter.getList().addAll(list);
			adapter.notifyDataSetChanged();
		}
		showEmptyDataTip(adapter.isEmpty());
	}
}
