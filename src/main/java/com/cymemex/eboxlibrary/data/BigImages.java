package com.cymemex.eboxlibrary.data;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder exposing a list of images and an array of package numbers.
 */
public interface BigImages extends Serializable {
	public List<String> getImages();
	public String[] getPackageNumbers();
}
