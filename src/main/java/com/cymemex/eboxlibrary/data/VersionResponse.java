/*
 * Update-check response that accepts two field layouts: the getters prefer versionName and
 * message, and fall back to version and daily when those are null.
 */
package com.cymemex.eboxlibrary.data;

import java.io.Serializable;

@SuppressWarnings("InstanceVariableMayNotBeInitialized")
public class VersionResponse implements KeepFiled, Serializable, IVersionResponse {
    //new
    public int versionCode;
    public String url;
    private String versionName;
    private String message;
    public String packageName;
    public int size;

    //old
    private String version;
    public int type;
    private String daily;
    private int forceUpdate;
    private int error_code;

    public boolean haseNew() {
        // A new version counts as available whenever either of the two name fields is non-null.
        return getVersionName() != null;
    }

    @Override
    public boolean isForceUpdate() {
        // Only the value 1 means forced; any other value, including the default zero, does not.
        return forceUpdate == 1;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getVersionName() {
        return versionName != null ? versionName : version;
    }

    @Override
    public String getUpdateInfo() {
        return message != null ? message : daily;
    }

    @Override
    public float getFileSize() {
        return size;
    }

    public boolean isSuccess() {
        return error_code == 0;
    }
}
