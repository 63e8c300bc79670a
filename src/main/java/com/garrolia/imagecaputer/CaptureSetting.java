/*
 * Mutable defaults: 600 by 800 size limits, a 1 MiB cap, two request codes.
 */
package com.garrolia.imagecaputer;

public class CaptureSetting {
	public long 	maxWidth 			= 600,
						maxHeight 		= 800,
						maxSizeInBytes = 1024 * 1024;		//单位byte
	public int 		REQUEST_TAKE_PHOTO = 101,
						REQUEST_PICK_IMAGE = 102;
	
	
}
