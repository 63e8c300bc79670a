package com.cymemex.eboxlibrary.base;

import android.view.View;
import android.widget.ListView;

import com.cymemex.eboxlibrary.widget.ISimpleOnLoadListener;

/**
 * Load-more footer of a message list, with ISimpleOnLoadListener's tips. Messages read downwards,
 * so when a load has ended the newest message, the last row, is brought into sight.
 */
public abstract class IMessageListOnLoadListener extends ISimpleOnLoadListener {
    private final ListView listView;

    /**
     * contentLayout is the screen's content around the list; the footer goes into the list itself.
     */
    public IMessageListOnLoadListener(ListView listView, View contentLayout) {
        this.listView = listView;
    }

    @Override
    public void toggleFooter(boolean show) {
        super.toggleFooter(show);
        if (!show) {
            listView.setSelection(listView.getCount() - 1);
        }
    }
}
