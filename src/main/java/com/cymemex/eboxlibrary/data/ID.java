package com.cymemex.eboxlibrary.data;

/**
 * Anything that exposes an integer identifier through getId.
 */
public interface ID {
	int getId();
}
