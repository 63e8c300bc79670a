/*
 * Request body for creating or editing a sender or receiver address, adding the role, a package id
 * and a save-to-list flag to the base address fields.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.KeepFiled;

public class AddressEditRequest extends BaseAddressItem implements KeepFiled {
    int type;//1.寄件人2.收件人

    public AddressEditRequest asSender(boolean send) {
        this.type = send ? 1 : 2;
        return this;
    }

    public int package_id;

    public void setSavetolist(boolean savetolist) {
        // Stored as 1 or 0; the field defaults to 1, so the address is flagged for saving unless
        // this is called with false.
        this.savetolist = savetolist ? 1 : 0;
    }

    public int savetolist = 1;
}
