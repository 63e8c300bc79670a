/*
 * Holds a single package_id value, set through the constructor.
 */
package com.cymemex.eboxlibrary.data;

public class StorePackageId {

	public int package_id;

	public StorePackageId(int package_id) {
		this.package_id = package_id;
	}

}
