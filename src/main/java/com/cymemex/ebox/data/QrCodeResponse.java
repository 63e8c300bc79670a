package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.KeepFiled;

/**
 * Gson-filled QR code string with its expiry time in seconds.
 */
public class QrCodeResponse implements KeepFiled {
    public String code;
    /** 截止时间(s) */
    public long outtime;
}
