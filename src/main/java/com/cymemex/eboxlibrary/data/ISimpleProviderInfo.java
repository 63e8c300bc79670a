package com.cymemex.eboxlibrary.data;

import java.io.Serializable;

/**
 * Minimal serializable provider identity: name, id and an ebox flag.
 */
public interface ISimpleProviderInfo extends Serializable {
	String getProviderName();

	String getProviderId();

	boolean isEbox();
}
