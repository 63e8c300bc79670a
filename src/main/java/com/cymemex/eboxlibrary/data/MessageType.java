package com.cymemex.eboxlibrary.data;

import com.cymemex.eboxlibrary.R;

/**
 * Groups detail_type codes into three display kinds, each tied to a list-item layout. Incoming
 * takes even codes 2 to 10 plus 15, outgoing takes odd codes 1 to 9 plus 14, and system takes only
 * 11, so get throws for 12, 13 or any other code. MESSAGE_TYPES holds space-separated titles
 * prefixed by their number, which BaseMessage matches by prefix.
 */
public enum MessageType {

    /**
     * {@link R.layout#incoming_message_item_layout}
     */
    incoming(R.layout.incoming_message_item_layout, 2, 4, 6, 8, 10, 15),
    /**
     * {@link R.layout#outgoing_message_item_layout}
     */
    outgoing(R.layout.outgoing_message_item_layout, 1, 3, 5, 7, 9, 14),
    /**
     * {@link R.layout#system_message_item_layout}
     */
    system(R.layout.system_message_item_layout, 11);
    public final int layoutID;
    final int[] states;

    MessageType(int id, int... states) {
        layoutID = id;
        this.states = states;
    }
    public static final String MESSAGE_TYPES = "1取件申请 2取件申请回执 3存入申请 4存入申请回执" +
            " 5揽走快件申请 6揽走快件申请回执 7撤回快件申请 8撤回快件申请回执" +
            " 9投递申请 10投递申请回执 11系统通知 12快递员活动 13用户活动" +
            " 14寄件撤回申请 15寄件撤回申请回执";
    public static MessageType get(int mtype) {
        for (MessageType en : values()) {
            for (int type : en.states) {
                if (type == mtype) {
                    return en;
                }
            }
        }
        throw new IllegalArgumentException("unkown EProviderMessage detail_type: " + mtype);
    }

    public boolean isSystem() {
        return this == system;
    }
}
