package com.cymemex.eboxlibrary.base;

/**
 * Called back with any number of results, or none.
 */
public interface Callback {

    void onCallback(Object... objects);
}
