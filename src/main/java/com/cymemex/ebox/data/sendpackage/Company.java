/*
 * id and name are plain public fields. checked is a private selection flag that SelectableItem
 * exposes to pick lists.
 */
package com.cymemex.ebox.data.sendpackage;

import com.cymemex.eboxlibrary.data.KeepFiled;
import com.cymemex.eboxlibrary.util.SelectableItem;

import java.io.Serializable;

/**
 * A courier company that a terminal supports (ProviderInfo.support_mcs).
 */
public class Company implements KeepFiled, Serializable, SelectableItem {
    public String id;
    public String name;
    private boolean checked;

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
