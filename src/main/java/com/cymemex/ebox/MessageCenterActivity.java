/*
 * Lists message providers for the current account with pull-to-refresh. The list reloads on every
 * resume and on each shop push. PullRefreshHelper supplies the providerList command, the account
 * request data, the empty tip and item clicks. The activity registers on the event bus in onCreate
 * and unregisters in onDestroy.
 */
package com.cymemex.ebox;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.ProviderSummary;
import com.cymemex.ebox.data.PushMessage;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.base.MessageCenterBaseHelper;
import com.cymemex.eboxlibrary.data.IHttpCommand;

import java.util.Map;

import org.simple.eventbus.Subscriber;

public class MessageCenterActivity extends IBaseActivity {
    PullRefreshHelper pullRefreshHelper;
    View noRecordTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        noRecordTip = findViewById(R.id.textViewTip, true);
        // The helper gets the response data class, the hideMessage command and first page 0.
        pullRefreshHelper = new PullRefreshHelper(context, findViewById(R.id.swipeRefreshLayout), ProviderSummary.Data.class, HttpCommand.hideMessage, 0);
        h.eventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        h.eventBus.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pullRefreshHelper.onRefresh();
    }

    @Subscriber
    public void updateNewMessage(PushMessage msg) {
        if (msg.isShopMessage()) {
            msg.received();
            // A fetch already running is not restarted; the push only clears its notice.
            if (!pullRefreshHelper.isFetching()) {
                pullRefreshHelper.onRefresh();
            }
        }
    }

    class PullRefreshHelper extends MessageCenterBaseHelper<ProviderSummary, ProviderSummary.Data> {
        public PullRefreshHelper(Context context, View swipeRefreshLayoutView, Class<ProviderSummary.Data> responseCls, IHttpCommand hideMessage, int FIRST_PAGE) {
            super(context, swipeRefreshLayoutView, responseCls, hideMessage, FIRST_PAGE);
            // Load-more is switched off, so only a refresh fetches the list.
            refreshLayout.setOnLoadListener(null);
        }

        @Override
        public IHttpCommand getCommand() {
            return HttpCommand.providerList;
        }

        @Override
        public void showEmptyDataTip(boolean empty) {
            BaseActivity.h.show(noRecordTip, empty);
        }

        @Override
        protected Map<String, String> getRequestData(int page) {
            // The page number is ignored; only the account's mobile is sent.
            return BaseActivity.keyValueMap("account", Common.getMobile(context));
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The red dot is cleared locally and the list redrawn without a refetch. Providers
            // open their message list; any other entry fetches the event list.
            ProviderSummary item = adapter.getItem(position);
            item.red_dot = false;
            if (item.isProvider()) {
                MessageListActivity.start(context, item);
            } else {
                MyEventListActivity.fetchData(context);
            }
            adapter.notifyDataSetChanged();
        }
    }

}
