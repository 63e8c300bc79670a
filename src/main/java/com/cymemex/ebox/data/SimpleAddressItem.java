/*
 * Address book entry with contact, region and street parts, plus a selection flag for lists; the
 * string-coded fields carry server flags.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.KeepFiled;
import com.cymemex.eboxlibrary.util.MapHelper;
import com.cymemex.eboxlibrary.util.SelectableItem;

import java.io.Serializable;

public class SimpleAddressItem extends MapHelper implements KeepFiled, Serializable, SelectableItem {

    public Integer id;
    public String name;
    public String telphone;
    public String province;
    public String city;
    public String district;
    public String addr;
    public String type;
    public String savetolist;
    public String package_id;

    private boolean checked;

    public void markAsNew() {
        id = null;
    }

    /**
     * An entry without an id has not been saved; markAsNew clears id to reach that state.
     */
    public boolean isNew() {
        return id == null;
    }

    /**
     * type is "1" for a sender; asSender writes "1" or "2".
     */
    public boolean isSender() {
        return type != null && type.equals("1");
    }

    public void asSender(boolean sender) {
        type = String.valueOf(sender ? 1 : 2);
    }

    /**
     * Stored as "1" or "0".
     */
    public void setSavetolist(boolean savetolist) {
        this.savetolist = String.valueOf(savetolist ? 1 : 0);
    }

    /**
     * Joins the parts with no separator: province, city and district, then the street addr.
     */
    public String getAddress() {
        return getAddressWithoutDistrict() + addr;
    }

    public String getAddressWithoutDistrict() {
        return province + city + district;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
