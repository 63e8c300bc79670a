package com.cymemex.eboxlibrary.data;

/**
 * Names for two library settings: the APK URL and the download history.
 */
public enum LibSetting {
	apkUrl,
	downloadHistory
}
