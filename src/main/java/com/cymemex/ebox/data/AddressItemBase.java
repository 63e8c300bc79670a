/*
 * Serializable address with a contact name and phone; the address methods join the region fields
 * by plain concatenation, with no separators between them.
 */
package com.cymemex.ebox.data;

import android.text.TextUtils;

import com.cymemex.eboxlibrary.data.KeepFiled;
import com.cymemex.eboxlibrary.util.MapHelper;

import java.io.Serializable;

public class AddressItemBase extends MapHelper implements KeepFiled, Serializable
{
    public String name;
    public String telphone;
    public String province;
    public String city;
    public String district;
    public String addr;

    public String getAddress()
    {
        // Concatenation renders null fields as the text "null", so this result is empty only when
        // all four parts are empty strings, and isNotEmpty depends on that.
        return getAddressWithoutDistrict() + addr;
    }

    public String getAddressWithoutDistrict()
    {
        return province + city + district;
    }

    public boolean isNotEmpty()
    {
        return !TextUtils.isEmpty(getAddress());
    }
}
