package com.cymemex.eboxlibrary.data;

/**
 * Describes a request's host, tail and URL, and whether a uuid is added automatically.
 */
public interface IHttpCommand {
	String getHost();

	String getTail();

	String getUrl();

	boolean autoSetUuid();
}
