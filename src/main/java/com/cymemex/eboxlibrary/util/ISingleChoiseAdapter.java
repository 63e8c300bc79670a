/*
 * Keeps a single selection in a list of SelectableItem. Each item carries its own checked flag,
 * and selectItem holds the index of the checked row, with -1 meaning none. The ListView overload
 * updates only the old and new rows that are on screen, found through the position tag set by
 * IBaseAdapter.getView, and rebinds them. The index-only overload rewrites every item's flag and
 * can refresh the whole list.
 */
package com.cymemex.eboxlibrary.util;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import java.util.List;

/**
 * 单选ListView的IBaseAdapter, 确保在滚动ListView时Item的选中状态正确
 */
public abstract class ISingleChoiseAdapter<T extends SelectableItem> extends IBaseAdapter<T>
{
	private int selectItem = -1;

	public ISingleChoiseAdapter(Context context)
	{
		super(context);
	}

	public ISingleChoiseAdapter(Context context, List<T> list, int testCount)
	{
		super(context, list,testCount);
		// The starting index is the first checked item; any later checked items keep their flag
		// but are not tracked.
		if (list != null)
			for (int i = 0; i < list.size(); i++)
				if (list.get(i).isChecked())
				{
					selectItem = i;
					break;
				}
	}

	public ISingleChoiseAdapter(Context context, List<T> list)
	{
		this(context, list, -1);
	}

	/**
	 * 传入ListView对象,如果position处的Item在显示中则立刻改变选中状态
	 */
	public synchronized void selectItem(ListView listview, int position)
	{
		if (position != selectItem)
		{
			// When nothing is selected, getItem(-1) returns null, so there is nothing to uncheck.
			selectItem(listview, selectItem, false);
			selectItem(listview, position, true);
			selectItem = position;
		}
	}

	/**
	 * 修改position处Item的选中状态,如果该Item在显示中,手动调用getView()刷新它
	 */
	private synchronized void selectItem(final ListView listview, int position, boolean check)
	{
		T t;
		if ((t = getItem(position)) != null)
		{
			t.setChecked(check);
			View convertView = listview.findViewWithTag(position);
			if (convertView != null)
				getView(position, convertView, listview);
		}
	}

	public synchronized void selectItem(int position, boolean invalidate)
	{
		if (position != selectItem)
		{
			selectItem = position;
			List<T> list = getList();
			for (int i = 0; i < list.size(); i++)
				list.get(i).setChecked(position == i);
			if (invalidate)
				notifyDataSetChanged();
		}
	}

	public void selectItem(int position)
	{
		selectItem(position, true);
	}

	public int getSelectItemIndex()
	{
		return selectItem;
	}

	public T getSelectedItem()
	{
		return getItem(selectItem);
	}

	//判断当前是否有可用的元素
	public boolean hasEnabledItem()
	{
		// isEnabled is BaseAdapter's per-row check, which returns true unless a subclass overrides
		// it.
		for (int i = 0; i < list.size(); i++)
			if (isEnabled(i))
				return true;
		return false;
	}

	//判断当前是否有选中的元素
	public boolean hasCheckedItem()
	{
		for (int i = 0; i < list.size(); i++)
			if (getItem(i).isChecked())
				return true;
		return false;
	}

	//如果当前有可用的元素并且没有选中任何一个元素,默认选中第一个可用的元素并返回true
	public boolean selectOne()
	{
		if (hasEnabledItem() && !hasCheckedItem())
		{
			int index = -1;
			for (int i = 0; i < list.size(); i++)
				if (isEnabled(i))
				{
					index = i;
					break;
				}
			// This refreshes the whole list, because selectItem(int) passes invalidate as true.
			selectItem(index);
			return true;
		}
		return false;
	}

	//删除当前选中项
	public boolean removeSelectedOne()
	{
		// The index is reset even when nothing is removed. The loop returns right after the
		// remove, so iteration never goes on over the changed list.
		selectItem = -1;
		if (list != null && !list.isEmpty())
			for (T t : list)
				if (t.isChecked())
				{
					list.remove(t);
					notifyDataSetChanged();
					return true;
				}
		return false;
	}
}
