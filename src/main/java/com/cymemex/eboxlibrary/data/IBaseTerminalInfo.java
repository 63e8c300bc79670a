package com.cymemex.eboxlibrary.data;

public interface IBaseTerminalInfo extends IProviderInfo {
	/**
	 * Format for the shown name, built from two parts.
	 */
	String SHOW_NAME_FORMAT = "%1s %2s";
}
