/*
 * Address data with name and phone, plus helpers that join its parts into one string.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.KeepFiled;
import com.cymemex.eboxlibrary.util.MapHelper;

public class BaseAddressItem extends MapHelper implements KeepFiled {


    public String addr;
    public String city;
    public String district;
    public String name;
    public String province;
    public String telphone;

    public String getAddress() {
        // Plain concatenation with no separators, e.g. "P"+"C"+"D"+"Street 1" gives "PCDStreet 1";
        // a null part is appended as the text "null".
        return getAddressWithoutDistrict() + addr;
    }

    public String getAddressWithoutDistrict() {
        // Returns province, city and district joined, so the district is included.
        return province + city + district;
    }
}
