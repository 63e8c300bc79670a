/*
 * Builds on IPullRefreshHelper with pages of 20 and a list adapter that binds each item's icon,
 * title, date and unread dot. The constructor wires the long-press listener after super returns.
 * Hiding a row passes through a confirm dialog and then BaseActivity.sendRequest with message_id.
 * The reply removes the item from the local list and updates the empty tip.
 */
package com.cymemex.eboxlibrary.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.FrescoConfig;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.R;
import com.cymemex.eboxlibrary.data.ID;
import com.cymemex.eboxlibrary.data.IHttpCommand;
import com.cymemex.eboxlibrary.data.IProviderSummary;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.PagedData;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.IBaseAdapter;
import com.cymemex.eboxlibrary.util.IPullRefreshHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;

/**
 * Message summaries, one row per provider: icon, title, date and a red dot while unread. A long
 * press offers to hide the row, which sends hideCmd with the row's id and then drops it.
 */
public abstract class MessageCenterBaseHelper<ITEM extends IProviderSummary & ID, PAGED extends PagedData<ITEM>>
        extends IPullRefreshHelper<ITEM, PAGED> implements AdapterView.OnItemLongClickListener {
    private final IHttpCommand hideCmd;
    /** Made by getAdapter while the super constructor runs, so it has no initialiser. */
    protected IBaseAdapter<ITEM> adapter;

    public MessageCenterBaseHelper(Context context, View swipeRefreshLayoutView, Class<PAGED> responseCls, IHttpCommand hideCmd, int FIRST_PAGE) {
        // FIRST_PAGE is passed on unchanged to the base class.
        super(context, swipeRefreshLayoutView, responseCls, 20, FIRST_PAGE);
        this.hideCmd = hideCmd;
        // listView belongs to the base class, so it can only be used after super has run.
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected IBaseAdapter<ITEM> getAdapter() {
        // The adapter is built once, and later calls return the same one. The list that hide edits
        // is therefore the list on screen.
        if (adapter == null) {
            adapter = new IBaseAdapter<ITEM>(context) {
                // tail is worked out once per adapter and passed to each item's getIcon for the
                // message_photo_size_medium size.
                final String tail = FrescoConfig.cropImageTail(context, R.dimen.message_photo_size_medium);
                // Example: 5 March 14:07 prints as 3月5日 14:07. One instance is shared by every
                // row, since getView runs on the UI thread.
                final SimpleDateFormat format = new SimpleDateFormat("M月d日 HH:mm");

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ITEM item = getItem(position);
                    View view = getView(position, convertView, parent, R.layout.message_center_item_layout);
                    SimpleDraweeView icon = (SimpleDraweeView) findViewById(R.id.imageView);
                    // The placeholder depends on isEbox and is set again on each bind, because
                    // convertView may be a recycled row.
                    FrescoConfig.setProviderPlaceHolder(context.getResources(), icon, item.isEbox());
                    String url = item.getIcon(tail);
                    // A null or empty url clears the image and leaves the placeholder, instead of
                    // parsing an empty Uri.
                    icon.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
                    setText(R.id.textViewTitle, item.getTitle());
                    setText(R.id.textViewDate, format.format(item.getDate()));
                    // Rows are recycled, so the dot is both shown and hidden on every bind.
                    Helper.show(findViewById(R.id.viewRedDot), item.isNew());
                    return view;
                }
            };
        }
        return adapter;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is captured now because the position may point elsewhere by the time the dialog
        // closes.
        final ITEM item = adapter.getItem(position);
        CommonBase.showVerticalDecisionDialog(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // which 0 is the first button, the hide choice. The other button only closes the
                // dialog.
                if (which == 0) {
                    hide(item);
                }
            }
        }, "隐藏该消息", "取消").setCanceledOnTouchOutside(true);
        // Returning true consumes the long press so that no item click follows.
        return true;
    }

    void hide(final ITEM item) {
        // The row is removed only inside onResponse, not when the request is sent.
        BaseActivity.sendRequest(context, hideCmd, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket response, Dialog progressDialog) {
                // remove finds the captured item by equals rather than by position, so it still
                // works if rows have shifted since the long press.
                adapter.getList().remove(item);
                adapter.notifyDataSetChanged();
                // The empty tip comes back when the last row is removed.
                showEmptyDataTip(adapter.isEmpty());
                return false;
            }
        }, "message_id", item.getId());
    }
}
