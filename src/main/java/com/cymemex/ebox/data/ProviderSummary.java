/*
 * Gson-filled summary of the latest message from one sender, used in a message list. message_type
 * sets the role: 1 is a courier, and any other value counts as a provider, with 3 marking a smart
 * cabinet. red_dot drives the unread marker. Data wraps the list as a paged packet whose total
 * size is always 0.
 */
package com.cymemex.ebox.data;

import android.support.annotation.NonNull;

import com.cymemex.eboxlibrary.data.ID;
import com.cymemex.eboxlibrary.data.IProviderSummary;
import com.cymemex.eboxlibrary.data.ISimpleProviderInfo;
import com.cymemex.eboxlibrary.data.PagedData;
import com.cymemex.eboxlibrary.data.ResponsePacket;

import java.util.List;

public class ProviderSummary implements IProviderSummary, ISimpleProviderInfo, ID {
    public String terminal_name;
    public String img;
    public String message_title;
    public String message_summary;
    public long last_time;//最新时间
    public String terminal_id;
    public String message_id;
    public int message_type;//1:快递员 2:包裹停放寄存点 3:智能快递柜
    public boolean red_dot;

    @Override
    public boolean isProvider() {
        return message_type != 1;
    }

    @Override
    public boolean isEbox() {
        return message_type == 3;
    }

    @Override
    public boolean isNew() {
        return red_dot;
    }

    @NonNull
    public String getIcon(String tail) {
        // An empty img yields "" so no URL is built from the tail alone.
        return img.isEmpty() ? "" : img + tail;
    }

    @Override
    public String getTitle() {
        return message_title;
    }

    @Override
    public long getDate() {
        // last_time is in seconds. Multiplying by the long 1000L yields milliseconds.
        return last_time * 1000L;
    }

    @Override
    public String getProviderId() {
        return terminal_id;
    }

    /**
     * Returns terminal_name; the message title is getTitle().
     */
    @Override
    public String getProviderName() {
        return terminal_name;
    }

    @Override
    public int getId() {
        // message_id arrives as a string. A value that is not numeric makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(message_id);
    }

    public class Data extends ResponsePacket<List<ProviderSummary>> implements PagedData<ProviderSummary> {

        @Override
        public int getTotalSize() {
            // The total is always 0 here; only the packet's own list is exposed as the page data.
            return 0;
        }

        @Override
        public List<ProviderSummary> getDatas() {
            return data;
        }
    }
}
