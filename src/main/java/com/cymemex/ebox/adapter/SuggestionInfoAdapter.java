/*
 * Shows map search suggestions in a list, one row per suggestion displaying its key text.
 */
package com.cymemex.ebox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.cymemex.ebox.R;
import com.cymemex.eboxlibrary.util.IBaseAdapter;

import java.util.List;

public class SuggestionInfoAdapter extends IBaseAdapter<SuggestionResult.SuggestionInfo> {

    public SuggestionInfoAdapter(Context context, List<SuggestionResult.SuggestionInfo> objects) {
        super(context, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses the row from terminal_item_layout, whose root is cast
        // to TextView, so that layout must be a single TextView.
        View view = getView(position, convertView, parent, R.layout.terminal_item_layout);
        TextView textView = (TextView) view;
        textView.setText(getItem(position).key);
        return view;
    }
}
