/*
 * Message exchanged with a provider, built on BaseMessage; times arrive in seconds and are
 * converted to milliseconds for getTime and for display. PagedResponse wraps one page of these
 * messages together with the two avatar URLs carried in the private Data payload.
 */
package com.cymemex.ebox.data;

import android.support.annotation.NonNull;

import com.cymemex.eboxlibrary.data.BaseMessage;
import com.cymemex.eboxlibrary.data.IPagedMessage;
import com.cymemex.eboxlibrary.data.KeepFiled;
import com.cymemex.eboxlibrary.data.PagedData;
import com.cymemex.eboxlibrary.data.ResponsePacket;

import java.text.SimpleDateFormat;
import java.util.List;

public class EProviderMessage extends BaseMessage<EProviderMessage>
{
    /**
     * One static formatter, shared by all instances, renders only hour and minute in the default
     * time zone.
     */
    private static final SimpleDateFormat f = new SimpleDateFormat("HH:mm");

    public String user_id;
    public String terminal_id;
    public int id;
    public String img;
    public String message_id;
    int matter_id;

    public long time;

    @Override
    public int getRequestId()
    {
        // The request id comes from the package-private matter_id field.
        return matter_id;
    }

    @Override
    public long getTime()
    {
        // Converts seconds to milliseconds, so 1600 becomes 1600000.
        return time * 1000;
    }

    @Override
    public int compareTo(@NonNull EProviderMessage another)
    {
        // Sorts messages by time, earliest first; equal times compare as 0.
        return time > another.time ? 1 : (time < another.time ? -1 : 0);
    }

    @Override
    public String getDateString()
    {
        // Formats the same millisecond value that getTime returns, so a message shows only its
        // clock time and never its date.
        return f.format(time * 1000);
    }

    @Override
    public String getImageUrl()
    {
        return img;
    }

    /**
     * Adds the two avatar fields to the generic paged payload, which supplies count and list.
     */
    private class Data extends ResponseData<EProviderMessage>
    {
        public String user_head;
        public String terminal_head;
    }

    /**
     * Inner, non-static class, so each instance is tied to an enclosing EProviderMessage; every
     * getter reads through data and needs data to be non-null.
     */
    public class PagedResponse extends ResponsePacket<Data> implements PagedData<EProviderMessage>, KeepFiled, IPagedMessage<EProviderMessage>
    {
        @Override
        public int getTotalSize()
        {
            return data.count;
        }

        @Override
        public List<EProviderMessage> getDatas()
        {
            return data.list;
        }

        @Override
        public String getUserPhoto()
        {
            return data.user_head;
        }

        @Override
        public String getProviderPhoto()
        {
            return data.terminal_head;
        }
    }
}
