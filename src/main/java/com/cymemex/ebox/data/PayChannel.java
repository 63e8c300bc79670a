package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.util.SelectableItem;

/**
 * 支付方式：图标和名称
 */
public class PayChannel implements SelectableItem {
    public int icon;
    public String name;
    private boolean checked;

    public PayChannel(int icon, String name) {
        this.icon = icon;
        this.name = name;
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
