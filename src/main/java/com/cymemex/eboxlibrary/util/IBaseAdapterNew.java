/*
 * Shows a list whose rows all use one layout: getView gets the row view from IBaseAdapter's
 * four-argument getView for layoutRes, then lets the subclass fill it through updateItemView.
 */
package com.cymemex.eboxlibrary.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * An IBaseAdapter that inflates one row layout and hands each row to updateItemView.
 */
public abstract class IBaseAdapterNew<T> extends IBaseAdapter<T> {
    private final int layoutRes;

    public IBaseAdapterNew(Context context, int layoutRes, List<T> list) {
        super(context, list);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getView(position, convertView, parent, layoutRes);
        // Runs for each row shown, so updateItemView must set every part of the row that it may
        // have set for another item.
        updateItemView(view, getItem(position), position);
        return view;
    }

    public abstract void updateItemView(@NonNull View view, @NonNull T data, int position);
}
