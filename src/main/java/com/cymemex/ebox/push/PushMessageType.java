package com.cymemex.ebox.push;

import java.io.Serializable;

public enum PushMessageType implements Serializable{
    /**
     * Several server codes map to one type: 1 to 4 and 14 all mean sendPackageDetail.
     */
    sendPackageDetail(1, 2, 3, 4,14),
    fetchPackageDetail(5, 6),
    coupon(7, 8),
    web(9),
    unkown;

    private final int[] types;

    PushMessageType(int... types) {
        this.types = types;
    }

    /**
     * First match wins; an unmatched code reaches unkown, whose list is empty, and is returned as
     * unkown.
     */
    public static PushMessageType parse(int type) {
        for (PushMessageType messageType : PushMessageType.values()) {
            for (int t : messageType.types) {
                if (t == type) {
                    return messageType;
                }
            }
        }
        return unkown;
    }
}
