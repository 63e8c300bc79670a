/*
 * Generic list adapter that holds the backing list, a LayoutInflater and the row view bound most
 * recently. A subclass's own getView calls the getView overload that takes a layout ID; it
 * inflates or reuses the row, tags it with its position and stores it in convertView. The setText,
 * setCheckBox and findViewById helpers then work on that stored row, so they must run after
 * getView for the same row. A positive testCount makes the adapter report that many rows whatever
 * the list holds.
 */
package com.cymemex.eboxlibrary.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrolia.xintent.IFindViewById;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 只是构造加载数据进行了扩展,可以继续像BaseAdapter一样使用
 *
 * <b>注意:</b>没有对getView进行赋值,所以ViewHolder模式需要自己实现
 */
public abstract class IBaseAdapter<T> extends BaseAdapter implements IFindViewById
{
	public LayoutInflater inflater;
	protected List<T> list;
	protected Context context;
	protected View convertView;
	/**
	 * Greater than zero means test mode with a fixed row count; -1 means the real list size is
	 * used.
	 */
	private final int testCount;

	public IBaseAdapter(Context context)
	{
		this(context, null, -1);
	}

	public IBaseAdapter(Context context, T[] arry)
	{
		this(context, null, -1);
		// The array's elements are copied into the fresh ArrayList made by the delegated
		// constructor.
		list.addAll(Arrays.asList(arry));
	}

	public IBaseAdapter(Context context, List<T> list)
	{
		this(context, list, -1);
	}

	/**
	 * 内部测试使用
	 */
	public IBaseAdapter(Context context, List<T> list, int testCount)
	{
		this.context = context;

		// Test mode is only allowed when no real data is passed in.
		if (testCount > 0 && (list != null && !list.isEmpty()))
			throw new IllegalArgumentException("This adapter is in TEST_MODE, remove testCount from constructor to resolve this error !");

		this.testCount = testCount;
		// A non-null list is used as given, not copied, so later changes by the caller show in the
		// adapter.
		this.list = list == null ? new ArrayList<T>() : list;
		inflater = LayoutInflater.from(context);
	}

	public List<T> getList()
	{
		return list;
	}

	/**
	 * 重新加载数据
	 */
	public void notifyDataSetChanged(List<T> newList)
	{
		if (list != null)
		{
			// Passing the adapter's own list, for example getList(), is equal to itself, so it is
			// not cleared before being copied. Any other list replaces the contents in place while
			// the list object stays the same.
			if (!list.equals(newList))
			{
				list.clear();
				if (newList != null)
					list.addAll(newList);
			}
		} else
		{
			list = newList;
		}
		notifyDataSetChanged();
	}

	/**
	 * 追加数据
	 */
	public void notifyDataSetChanged(T t)
	{
		list.add(t);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// With testCount 5 the adapter reports 5 rows even when the list is empty; getItem then
		// returns null for those rows.
		return testCount > 0 ? testCount : (list != null ? list.size() : 0);
	}

	public boolean isLastItem(int position)
	{
		return getCount() - 1 == position;
	}

	@Override
	public T getItem(int i)
	{
		T item = null;
		// An index outside the list, or a null list, yields null instead of an exception.
		try
		{
			item = list.get(i);
		} catch (Exception e)
		{
			// Ignore
		}
		return item;
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	/**
	 * View试图的代理方法
	 */

	@Override
	public View findViewById(int id)
	{
		// convertView is null until the first getView call on this adapter.
		return convertView.findViewById(id);
	}

	public View findViewById(int id, boolean gone)
	{
		View find = convertView.findViewById(id);
		// true hides the view with GONE and false makes it VISIBLE.
		if (find != null)
			find.setVisibility(gone ? View.GONE : View.VISIBLE);
		return find;
	}

	public TextView setText(int viewID, int text)
	{
		// The int is shown as its decimal text and is not read as a string resource ID.
		return setText(viewID, String.valueOf(text));
	}

	public TextView setText(int viewID, String text)
	{
		TextView t = (TextView) findViewById(viewID);
		t.setText(text);
		return t;
	}

	public void check(boolean checked, View... checkBoxes)
	{
		for (View view : checkBoxes)
		{
			CheckBox checkBox = (CheckBox) view;
			checkBox.setChecked(checked);
		}
	}

	public CompoundButton setCheckBox(int rid, boolean check)
	{
		CompoundButton checkBox = (CompoundButton) convertView.findViewById(rid);
		checkBox.setChecked(check);
		return checkBox;
	}

	public ImageView setImageResource(int viewId, int rid)
	{
		ImageView iv = (ImageView) convertView.findViewById(viewId);
		iv.setImageResource(rid);
		return iv;
	}

	public View getView(int position, View convertView, ViewGroup parent, int layoutID, boolean force)
	{
		if (convertView == null || force)
			convertView = inflater.inflate(layoutID, parent, false);
		this.convertView = convertView;
		// The position tag lets ISingleChoiseAdapter find a visible row with findViewWithTag.
		convertView.setTag(position);
		return convertView;
	}

	public View getView(int position, View convertView, ViewGroup parent, int layoutID)
	{
		return getView(position, convertView, parent, layoutID, false);
	}
}
