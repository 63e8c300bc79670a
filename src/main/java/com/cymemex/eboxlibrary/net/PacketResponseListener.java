/*
 * Turns raw response text into a ResponsePacket and routes it by its success flag to the
 * packet-based onResponse or onFailed. Transport failures are wrapped in a packet with error_code
 * -1 and the message text, so subclasses handle every outcome through the two abstract packet
 * methods.
 */
package com.cymemex.eboxlibrary.net;

import android.content.Context;

import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.ResponsePacket;

public abstract class PacketResponseListener extends StringResponseListener {
    public PacketResponseListener(Context context) {
        super(context);
    }

    @Override
    public void onResponse(String response) {
        ResponsePacket packet = Helper.parseResponse(response);
        if (packet.isSuccess()) {
            onResponse(packet);
        } else {
            onFailed(packet);
        }
    }

    @Override
    public void onFailed(String message) {
        ResponsePacket packet = new ResponsePacket();
        packet.setMessage(message);
        packet.error_code = -1;
        onFailed(packet);
    }

    public abstract void onResponse(ResponsePacket packet);

    public abstract void onFailed(ResponsePacket packet);
}
