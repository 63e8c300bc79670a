/*
 * Editable address that adds an id and a number; isNew tells whether the id is still absent.
 */
package com.cymemex.ebox.data;

public class AddressItemEdit extends AddressItemBase {
    public String id;
    public String number;

    public boolean isNew() {
        return id == null;
    }

}
