package com.cymemex.eboxlibrary.data;

/**
 * Reports whether a record list should be reloaded.
 */
public interface IRecordRefresh {
	boolean needRefresh();
}
