/*
 * Implemented by objects that expose an integer package id through getPackageId.
 */
package com.cymemex.eboxlibrary.data;

public interface PackageId {

	public abstract int getPackageId();

}
