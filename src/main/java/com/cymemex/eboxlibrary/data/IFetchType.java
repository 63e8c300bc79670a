package com.cymemex.eboxlibrary.data;

import com.cymemex.eboxlibrary.util.SelectableItem;

import java.io.Serializable;

/**
 * Selectable, serializable option with a name and background resource id.
 */
public interface IFetchType extends SelectableItem, Serializable{

	String getName();

	int getBackgroundResourceId();
}
