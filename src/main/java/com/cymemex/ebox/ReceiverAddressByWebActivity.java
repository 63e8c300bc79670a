/*
 * Collects a sender name and a message, asks the server for a share link for the package, and then
 * either previews the page or passes the link to a chooser for how to send it. fetchUrl sends
 * name, message, package_id and type 1 for a preview or 2 for an invitation, and the response's
 * type picks which URL comes back. Once an invitation has been handed to the chooser, the name and
 * message are posted on the EventBus under TAG_INVITE_MSG.
 */
package com.cymemex.ebox;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garrolia.xintent.XIntent;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.ebox.util.MessageUtil;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.base.CallbackOne;
import com.cymemex.eboxlibrary.data.KeepFiled;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;

import org.simple.eventbus.EventBus;

/**
 * 网页获取收货人信息
 */
public class ReceiverAddressByWebActivity extends IBaseActivity {
    /**
     * Tag for the String[2] of name and message that saveData posts.
     */
    public static final String TAG_INVITE_MSG = "tag_invite_msg";
    EditText name;
    EditText msg;

    /**
     * Package id passed in as an Integer extra; 0 when it is missing.
     */
    int package_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receiver_address_by_web_layout);

        name = (EditText) findViewById(R.id.editTextName);
        msg = (EditText) findViewById(R.id.editTextMessage);

        // Optional String[] holding an earlier name and message; when present it needs at least
        // two entries, and empty entries leave the fields as they are.
        String[] data = (String[]) XIntent.readSerializableExtra(this, 0);
        package_id = XIntent.readSerializableExtra(this, Integer.class, 0);
        if (data != null) {
            if (!TextUtils.isEmpty(data[0]))
                name.setText(data[0]);
            if (!TextUtils.isEmpty(data[1]))
                msg.setText(data[1]);
        }
    }

    public void preView(View v) {
        fetchUrl(false, new CallbackOne<String>() {
            @Override
            public void onCallback(String s) {
                // Opens the page with the same greeting text that an invitation would carry.
                WebPageActivity.start(context, getMessage(), s);
            }
        });
    }

    String getMessage() {
        String[] nameMsg = getData();
        // Puts the name first and the message second into a fixed greeting sentence.
        return String.format("我是%1$s，%2$s", nameMsg[0], nameMsg[1]);
    }

    void fetchUrl(boolean invite, final CallbackOne<String> callback) {
        String[] nameMsg = getData();

        sendRequest(HttpCommand.shareAddress, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket rp, Dialog progressDialog) {
                ShareResponse r = Helper.parseResponse(rp, ShareResponse.class);
                // The callback gets whichever URL ShareResponse.getUrl picks for the returned
                // type.
                callback.onCallback(r.getUrl());
                return false;
            }
        }, "name", nameMsg[0], "msg", nameMsg[1], "type", invite ? 2 : 1, "package_id", package_id);
    }

    public void commit(View v) {
        Helper.setInputMethod(this);

        fetchUrl(true, new CallbackOne<String>() {
            @Override
            public void onCallback(String dat) {
                Dialog send = CommonBase.showDialog(context, R.layout.choose_send_type_invite_layout);
                MessageUtil.showChooseSendTypeDialog((Activity) context, send, "WebAddress"
                        , dat
                        , getMessage(), "点击链接填写您的收货地址");
                // Runs inside the callback, only after the chooser dialog for the invitation link
                // has been shown.
                saveData();
            }
        });
    }

    String[] getData() {
        String n = name.getText().toString();
        String m = msg.getText().toString();
        // An empty message falls back to the field's hint, so untyped text is sent as the hint;
        // the name may still be empty.
        if (m.isEmpty())
            m = msg.getHint().toString();

        return new String[]{n, m};
    }

    void saveData() {
        EventBus.getDefault().post(getData(), TAG_INVITE_MSG);
    }

    class ShareResponse implements KeepFiled {
        int type;
        String preview;
        String share_comp;

        /**
         * Type 2, the invitation request, returns share_comp; any other value returns preview.
         */
        String getUrl() {
            return type == 2 ? share_comp : preview;
        }
    }
}
