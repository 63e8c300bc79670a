package com.cymemex.eboxlibrary.data;

import java.io.Serializable;

/**
 * Serializable event with a time, title, link URL, summary and thumbnail URL.
 */
public interface EboxEvent extends Serializable{
	public long getTime();
	public String getTitle();
	public String getUrl();
	public String getSummary();
	public String getThumbUrl();
}
