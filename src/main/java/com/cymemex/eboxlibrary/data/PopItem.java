package com.cymemex.eboxlibrary.data;

/**
 * An entry of the filter popup (PopupWindowHelper), so it is an IFetchType.
 */
public interface PopItem extends IFetchType {

    String getName();
}
