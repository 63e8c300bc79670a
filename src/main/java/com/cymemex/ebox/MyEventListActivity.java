/*
 * Shows events built from messages that belong to no terminal, requested with terminal_id -1.
 * fetchData asks for messageList with that id, turns each message into an event, and starts this
 * activity with the list. The push subscriber repeats that fetch for shop messages whose terminal
 * id is "-1".
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.cymemex.ebox.data.EProviderMessage;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.PushMessage;
import com.cymemex.eboxlibrary.EventListActivity;
import com.cymemex.eboxlibrary.data.EboxEvent;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;

import java.util.List;

import org.simple.eventbus.Subscriber;

public class MyEventListActivity extends EventListActivity {

    public static <T extends EboxEvent> void start(Context context, List<T> list) {
        start(context, list, MyEventListActivity.class);
    }

    @Subscriber
    void onReceiveNewMessage(PushMessage pushMessage) {
        Log.i("GetuiSdkDemo", "MyEventListActivity onReceiveNewMessage");
        // The string "-1" matches the -1 terminal id sent by fetchData.
        if (pushMessage.isShopMessage() && pushMessage.getTerminalId().equals("-1")) {
            pushMessage.received();
            // Fetches again and starts this activity with the new list.
            fetchData(this);
        }
    }

    public static void fetchData(final Context context) {
        sendRequest(context, HttpCommand.messageList, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket packet, Dialog progressDialog) {
                // The packet data is written back to JSON and read as a list of EProviderMessage,
                // using a TypeToken to carry the generic type.
                String data = gson.toJson(packet.data);
                List<EProviderMessage> list = gson.fromJson(data, new TypeToken<List<EProviderMessage>>() {
                }.getType());
                for (EProviderMessage message : list) {
                    // Each message must be set up as an event before the list is handed to the
                    // screen.
                    message.initEboxEvent();
                }
                MyEventListActivity.start(context, list);
                return false;
            }
        }, "terminal_id", -1);
    }
}
