/*
 * Push payload whose type code decides how the single value field is read (package id or terminal
 * id) and which is posted on the default EventBus once received.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.KeepFiled;

import org.simple.eventbus.EventBus;

public class PushMessage implements KeepFiled {
    int type;//1：新包裹；4:普通消息；6：shoplist；-6：清除shop列表；
    public String content;
    private String value;

    public void clearShopMessage() {
        type = -6;
    }

    public boolean isMessageOnly() {
        return type == 4;
    }

    public boolean isNewPackage() {
        return type == 1;
    }

    public String getPackageID() {
        // getPackageID and getTerminalId both return this same field; which one applies depends on
        // the type.
        return value;
    }

    public boolean isShopMessage() {
        return type == 6;
    }

    public boolean isClearShopMessage() {
        return type == -6;
    }

    public String getTerminalId() {
        return value;
    }

    public void received() {
        // Sets type to the clear-shop code before posting, so subscribers see isClearShopMessage()
        // as true whatever type arrived.
        clearShopMessage();
        EventBus.getDefault().post(this);
    }
}
