package com.cymemex.eboxlibrary.widget;

import com.cymemex.eboxlibrary.BaseFragment;

/**
 * A menu entry that creates its BaseFragment and gives a dot resource id and an ordinal.
 */
public interface MenuItem {
    BaseFragment init();
    int getDotRsid();
    int ordinal();
}
