/*
 * Lets a response listener stop its request and check that state.
 */
package com.cymemex.eboxlibrary.net;

interface Cancelable {
    void cancel();
    boolean isCanceled();
}
