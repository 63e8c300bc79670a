package com.cymemex.eboxlibrary.base;

/**
 * Called back with one result.
 */
public interface CallbackOne<T> {

    void onCallback(T t);
}
