/*
 * On a click, removes the row whose position is tagged on lastAnchor, refreshes the adapter and
 * dismisses the popup. It then sends the hide command with the removed item's ID under
 * "message_id" and ignores the success response.
 */
package com.cymemex.eboxlibrary.util;

import android.content.Context;
import android.view.View;

import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.data.IHttpCommand;
import com.cymemex.eboxlibrary.data.OnNewResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;

public abstract class ListviewPopHelper<T> extends SimplePopHelper
{

	public ListviewPopHelper(Context context)
	{
		super(context);
	}

	@Override
	public void onClick(View v)
	{
		Integer position = (Integer) lastAnchor.getTag();
		// intValue() makes this the remove-by-index call; passing the Integer itself would select
		// remove(Object).
		final T removeMessage = getAdapter().getList().remove(position.intValue());
		//刷新界面
		getAdapter().notifyDataSetChanged();
		//隐藏提示信息框
		pop.dismiss();

		//请求服务器
		BaseActivity.sendRequest(context, getHideMessageCommand(), new OnNewResponseListener(context)
		{
			@Override
			public void onSuccess(ResponsePacket packet)
			{

			}
		}, "message_id", getMessageId(removeMessage));
	}

	public abstract String getMessageId(T removeMessage);

	public abstract IHttpCommand getHideMessageCommand();

	public abstract IBaseAdapter<T> getAdapter();
}
