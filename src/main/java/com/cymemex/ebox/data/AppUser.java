/*
 * Holds a mobile, a uuid and a login flag. The getters turn unset strings into "" so callers never
 * get null. reset puts every field back into that empty state, with login false.
 */
package com.cymemex.ebox.data;

/**
 * The signed-in user as the requests see it; empty strings stand for "none".
 */
public class AppUser {
    private String mobile;
    private String uuid;
    private boolean login;

    public String getMobile() {
        return mobile != null ? mobile : "";
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUuid() {
        return uuid != null ? uuid : "";
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void reset() {
        mobile = null;
        uuid = null;
        login = false;
    }
}
