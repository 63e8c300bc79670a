/*
 * Shows paged messages for one provider terminal, loaded with the messageList command by
 * terminal_id, page and page size, starting at page 0. start passes the provider info as the
 * screen's extra. Push messages for the same terminal trigger a reload through the pull-refresh
 * helper. The activity registers on the event bus in onCreate and unregisters in onDestroy.
 */
package com.cymemex.ebox;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cymemex.ebox.data.EProviderMessage;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.PushMessage;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.BaseMessageListActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.data.IHttpCommand;
import com.cymemex.eboxlibrary.data.ISimpleProviderInfo;

import java.util.Map;

import org.simple.eventbus.Subscriber;

public class MessageListActivity extends BaseMessageListActivity<EProviderMessage, EProviderMessage.PagedResponse> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list_layout);
        h.eventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        h.eventBus.unregister(this);
    }

    public static void start(Context context, ISimpleProviderInfo simpleProviderInfo) {
        CommonBase.startActivity(context, MessageListActivity.class, simpleProviderInfo);
    }

    @Override
    public void showEboxInfo(View view) {
        ShowEboxOnMapActivity.show(context, providerInfo.getProviderId(), false);
    }

    @Override
    public PullRefreshHelper getPullRefreshHelper() {
        // Built on request by the base class, with this screen's command and request data.
        return new PullRefreshHelper(EProviderMessage.PagedResponse.class) {
            @Override
            public IHttpCommand getCommand() {
                return HttpCommand.messageList;
            }

            @Override
            protected Map<String, String> getRequestData(int page) {
                // Each request carries the terminal id, the page asked for, and the base class's
                // page size.
                return BaseActivity.keyValueMap("terminal_id", providerInfo.getProviderId(), "page", page, "pagesize", getNewPageSize());
            }
        };
    }

    @Override
    protected int getFirstPage() {
        return 0;
    }

    @Subscriber
    public void updateNewMessage(PushMessage msg) {
        // Only shop pushes for this terminal are handled. received() posts the push again as
        // cleared, which this check then ignores.
        if (msg.isShopMessage() && msg.getTerminalId().equals(providerInfo.getProviderId())) {
            msg.received();
            if (!pullRefreshHelper.isFetching()) {
                // A fetch already running is left alone. Otherwise, refreshAll is set before
                // onLoadMore asks the helper for data.
                refreshAll = true;
                pullRefreshHelper.onLoadMore();
            }
        }
    }
}
