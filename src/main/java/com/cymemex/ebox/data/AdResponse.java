/*
 * Response packet whose payload is a list of AdItem; IAdResponse gets the list by returning the
 * inherited data field.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.IAdResponse;
import com.cymemex.eboxlibrary.data.ResponsePacket;

import java.util.List;

public class AdResponse extends ResponsePacket<List<AdItem>> implements IAdResponse<AdItem> {

    @Override
    public List<AdItem> getAdList() {
        return data;
    }
}
