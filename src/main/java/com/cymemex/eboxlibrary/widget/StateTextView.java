package com.cymemex.eboxlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView with an on/off state: the state is its enabled flag, so a colour or drawable
 * selector in the layout shows it (on: enabled).
 */
public class StateTextView extends TextView {

    public StateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(boolean on) {
        setEnabled(on);
    }
}
