package com.cymemex.eboxlibrary.data;

import android.support.annotation.NonNull;

/**
 * Summary row data: a title, a date, flags, and an icon for a given host that must not be null.
 */
public interface IProviderSummary {
	String getTitle();
	long getDate();
	boolean isEbox();

	@NonNull
	String getIcon(String host);

	boolean isProvider();

	boolean isNew();
}
