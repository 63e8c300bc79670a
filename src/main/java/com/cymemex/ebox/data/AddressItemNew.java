/*
 * Address that records in a private string whether it belongs to the sender or the receiver.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.KeepFiled;

public class AddressItemNew extends AddressItemBase implements KeepFiled
{
    private String type;

    public AddressItemNew asSender(boolean sender)
    {
        // Stores "1" for sender and "2" otherwise, and returns this so calls can be chained.
        type = String.valueOf(sender ? 1 : 2);
        return this;
    }

    public boolean isSender()
    {
        // Returns false while type is unset, that is, before any call to asSender.
        return type != null && type.equals("1");
    }
}
