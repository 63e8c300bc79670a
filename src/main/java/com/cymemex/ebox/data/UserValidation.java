/*
 * Identity check result; isOK is true only when valid == 1.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.KeepFiled;

public class UserValidation implements KeepFiled {
    public String name;
    public String id_card;
    public int valid;

    public boolean isOK () {
        return valid == 1;
    }
}
