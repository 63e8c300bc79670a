/*
 * Holds app settings as a process-wide singleton on top of BaseSettings, adding the last send
 * address, a valid flag and a host list. The first getInstance call creates the instance, points
 * HttpCommand at its host and prints the uuid. Later calls reuse it and reload only when forceGet
 * is set, and a user change clears the user-specific fields.
 */
package com.cymemex.ebox.data;

import android.content.Context;

import com.cymemex.eboxlibrary.data.BaseSettings;
import com.cymemex.eboxlibrary.util.AndroidBasicSerializable;

import java.util.ArrayList;
import java.util.List;

public class Setting extends BaseSettings<LoginResponse> {

    public boolean valid;
    public SimpleAddressItem lastSendAddress;

    @AndroidBasicSerializable.IgnoreSerializable
    private static Setting settings;
    private List<String> hosts;

    public static Setting getInstance(Context context, boolean loadFromDisk) {
        return getInstance(context, loadFromDisk, false);
    }

    /**
     * loadFromDisk matters only on the first call, when the instance is created.
     */
    public static Setting getInstance(Context context, boolean loadFromDisk, boolean forceGet) {
        if (settings == null) {
            settings = new Setting(context, loadFromDisk);
            HttpCommand.setHost(settings.getHost());
            System.out.println("uuid: " + settings.getUuid());
        } else if (forceGet)
            settings.load();
        return settings;
    }

    /**
     * Saves only when the address differs by equals; the argument must not be null, since equals
     * is called on it.
     */
    public void setLastSendAddress(SimpleAddressItem lastSendAddress) {
        if (!lastSendAddress.equals(this.lastSendAddress)) {
            this.lastSendAddress = lastSendAddress;
            save();
        }
    }

    Setting(Context context, boolean loadFromDisk) {
        super(context, loadFromDisk);
    }

    @Override
    public void onUserChanged() {
        super.onUserChanged();
        lastSendAddress = null;
        valid = false;
    }

    /**
     * Appends each HttpCommand.HOST_LIST entry not already present, keeping earlier entries first
     * and never adding duplicates.
     */
    public List<String> getHosts() {
        if (hosts == null)
            hosts = new ArrayList<>();
        for (String h : HttpCommand.HOST_LIST) {
            if (!hosts.contains(h))
                hosts.add(h);
        }
        return hosts;
    }
}
