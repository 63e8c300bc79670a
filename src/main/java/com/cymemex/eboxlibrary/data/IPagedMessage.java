package com.cymemex.eboxlibrary.data;

/**
 * Paged data that also carries provider and user photos.
 */
public interface IPagedMessage<Data> extends PagedData<Data> {
	String getProviderPhoto();

	String getUserPhoto();
}
