package com.cymemex.eboxlibrary.util;

/**
 * An item whose checked state a single-choice list keeps.
 */
public interface SelectableItem {

    boolean isChecked();

    void setChecked(boolean checked);
}
