package com.cymemex.eboxlibrary.base;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cymemex.eboxlibrary.FrescoConfig;
import com.cymemex.eboxlibrary.R;
import com.cymemex.eboxlibrary.data.IBaseMessage;
import com.cymemex.eboxlibrary.data.MessageType;
import com.cymemex.eboxlibrary.util.IBaseAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of a message list, oldest first as a chat reads: incoming and outgoing messages with their
 * sender's photo, system notices, and the date above the first message of each day. A row's layout
 * is its MessageType's layoutID.
 */
public abstract class MessageListBaseAdapter<ITEM extends IBaseMessage> extends IBaseAdapter<ITEM> {
    private final boolean isEbox;
    private final Set<ITEM> firstOfDay = new HashSet<>();
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy年M月d日");

    public MessageListBaseAdapter(Context context, boolean isEbox) {
        super(context);
        this.isEbox = isEbox;
    }

    /** The photo of the message's sender. */
    public abstract String getImageUrl(ITEM msg);

    /**
     * Orders all rows by their compareTo and marks the first message of each day, once rows are
     * added (the new rows change their neighbours' dividers too).
     */
    @SuppressWarnings("unchecked")
    public void initDateDivider(List<ITEM> added) {
        Collections.sort((List) list);
        firstOfDay.clear();
        String last = null;
        for (ITEM msg : list) {
            String date = day.format(msg.getTime());
            if (!date.equals(last)) {
                firstOfDay.add(msg);
            }
            last = date;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        initDateDivider(list);
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return MessageType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getMessageType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ITEM msg = getItem(position);
        MessageType type = msg.getMessageType();
        View view = getView(position, convertView, parent, type.layoutID);
        setText(R.id.textViewDate, day.format(msg.getTime())).setVisibility(firstOfDay.contains(msg) ? View.VISIBLE : View.GONE);
        setText(R.id.textViewTitle, msg.getTitle());
        setText(R.id.textViewContent, msg.getContent());
        setText(R.id.textViewTime, msg.getDateString());
        if (!type.isSystem()) {
            SimpleDraweeView photo = (SimpleDraweeView) findViewById(R.id.imageView);
            if (type == MessageType.incoming) {
                FrescoConfig.setProviderPlaceHolder(context.getResources(), photo, isEbox);
            }
            String url = getImageUrl(msg);
            photo.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
        }
        return view;
    }
}
