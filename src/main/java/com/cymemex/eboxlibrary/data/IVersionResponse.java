package com.cymemex.eboxlibrary.data;

/**
 * Update-check result: force flag, version name, file size, notes and download URL.
 */
public interface IVersionResponse {
	boolean isForceUpdate();

	String getVersionName();

	float getFileSize();

	String getUpdateInfo();

	String getUrl();
}
