/*
 * Implemented by types that expose an integer code through getCode.
 */
package com.cymemex.eboxlibrary.data;

public interface TypeCode {

	public abstract int getCode();

}
