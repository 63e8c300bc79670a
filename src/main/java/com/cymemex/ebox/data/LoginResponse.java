/*
 * A plain holder of the uuid, the mobile and the photo, with getters and setters for
 * ILoginResponse. Unlike AppUser, no getter replaces null with "", so unset fields come back as
 * null.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.ILoginResponse;
import com.cymemex.eboxlibrary.data.KeepFiled;

import java.io.Serializable;

/**
 * The data of the login reply, kept in Setting (so it must stay Serializable).
 */
public class LoginResponse implements ILoginResponse, KeepFiled, Serializable {
    private String uuid;
    private String mobile;
    private String photo;

    @Override
    public String getUUID() {
        return uuid;
    }

    @Override
    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public String getPhoto() {
        return photo;
    }

    @Override
    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
