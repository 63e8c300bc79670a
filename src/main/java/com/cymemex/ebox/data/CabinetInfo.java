/*
 * Cabinet assignment for a package, with its timing values and an optional provider reference that
 * setProvider sets after construction.
 */
package com.cymemex.ebox.data;

import android.text.TextUtils;

import com.cymemex.eboxlibrary.data.KeepFiled;

import java.io.Serializable;

public class CabinetInfo extends AddressItemNew implements KeepFiled, Serializable
{
    public int package_id;
    public long outtime;
    public long surplus_time;

    public ProviderInfo providerInfo;

    public boolean hasSender()
    {
        // TextUtils.isEmpty treats null and "" the same way, so an absent name means there is no
        // sender.
        return !TextUtils.isEmpty(name);
    }

    public long getRemainedTime()
    {
        // surplus_time is in seconds, so a value of 90 becomes 90000 ms.
        return surplus_time * 1000;
    }

    public void setProvider(ProviderInfo providerInfo)
    {
        this.providerInfo = providerInfo;
    }
}
