/*
 * Fills a TextView with the text that the subclass's getText computes from the view's tag; every
 * constructor funnels into the View one. Because getText runs inside the constructor, the
 * subclass's own fields are not yet initialized. The tag must be a String or null.
 */
package com.cymemex.eboxlibrary.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

public abstract class TextSetter {
    protected TextView textView;

    public TextSetter(View contentView, int rid) {
        this(contentView.findViewById(rid));
    }

    public TextSetter(Activity activity, int rid) {
        this(activity.findViewById(rid));
    }

    public TextSetter(Dialog dialog, int rid) {
        this(dialog.findViewById(rid));
    }

    public TextSetter(View textView) {
        this.textView = (TextView) textView;
        this.textView.setText(getText((String) textView.getTag()));
    }

    public abstract String getText(String tag);
}
