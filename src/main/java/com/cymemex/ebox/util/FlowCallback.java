/*
 * Carries one step's value, or a non-null e that ends the Async chain.
 */
package com.cymemex.ebox.util;

public interface FlowCallback<T> {
    void onCallback(T value, Exception e);
}
