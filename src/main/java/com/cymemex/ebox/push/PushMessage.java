package com.cymemex.ebox.push;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.cymemex.eboxlibrary.data.IPushMessage;

public class PushMessage extends IPushMessage {

    @SerializedName("activity_url")
    private String url;
    private PushMessageType messageType;

    /**
     * Parsed from type once and cached; never null, because parse falls back to unkown.
     */
    @NonNull
    PushMessageType getMessageType() {
        if (messageType == null) {
            messageType = PushMessageType.parse(type);
        }
        return messageType;
    }

    @NonNull
    public String getUrl() {
        return url != null ? url : "";
    }

    @Override
    public boolean isValid() {
        return getMessageType() != PushMessageType.unkown;
    }
}
