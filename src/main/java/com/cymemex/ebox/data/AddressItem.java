/*
 * Serializable address entry whose role is set through a chainable setter.
 */
package com.cymemex.ebox.data;

import java.io.Serializable;

public class AddressItem extends SimpleAddressItem implements Serializable {
    public AddressItem setType(boolean send) {
        // true gives 1 and false gives 2.
        this.type = send ? 1 : 2;
        return this;
    }

    int type;//1.寄件人2.收件人
}
