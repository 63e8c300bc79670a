/*
 * List adapter for the vertical choice dialog that shows each string as a button-style row and
 * picks a top, middle or bottom background by the row's position.
 */
package com.cymemex.eboxlibrary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymemex.eboxlibrary.util.IBaseAdapter;

import java.util.List;

public class DialogItemAdapter extends IBaseAdapter<String> {
    /**
     * Set when the list starts at the dialog's top edge, so the first row needs the rounded top
     * background.
     */
    final boolean topCorner;

    public DialogItemAdapter(Context context, List<String> list, boolean topCorner) {
        super(context, list);
        this.topCorner = topCorner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = getView(position, convertView, parent, R.layout.vertical_dialog_button_item_layout);
        TextView textView = (TextView) convertView;
        textView.setText(getItem(position));
        setBackground(position, convertView);
        return convertView;
    }

    void setBackground(int position, View convertView) {
        int rid;
        // The checks run in order: with topCorner a single row gets the first background, and
        // without it a single row, being last, gets the last one.
        if (position == 0 && topCorner) {
            rid = R.drawable.vertical_dialog_button_first;
        } else if (position == getCount() - 1) {
            rid = R.drawable.vertical_dialog_button_last;
        } else {
            rid = R.drawable.vertical_dialog_button_middle;
        }
        convertView.setBackgroundResource(rid);
    }
}
