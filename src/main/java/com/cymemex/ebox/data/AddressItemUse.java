/*
 * Address attached to a package, carrying the package id and a flag that says whether to keep the
 * address in the list.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.KeepFiled;
import com.cymemex.eboxlibrary.util.MapHelper;

public class AddressItemUse extends AddressItemNew implements KeepFiled {
    public int package_id;
    public String savetolist;

    public AddressItemUse() {
    }

    /**
     * Sets package_id, the sender type and savetolist before it calls MapHelper.loadData with the
     * source address and AddressItemBase.class.
     */
    public AddressItemUse(AddressItemBase address, int package_id, boolean sender, boolean savetolist) {
        this.package_id = package_id;
        asSender(sender);
        setSavetolist(savetolist);
        MapHelper.loadData(address, this, AddressItemBase.class);
    }

    public void setSavetolist(boolean save) {
        // Encodes the flag as the string "1" or "0".
        savetolist = String.valueOf(save ? 1 : 0);
    }
}
