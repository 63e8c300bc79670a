/*
 * Shows a bottom share dialog and sends a link with its title and description by WeChat, QQ, SMS
 * or the clipboard. The public static entry points build a short-lived instance holding the
 * activity, the statistics event name and an optional image URL, then attach one click listener to
 * every TextView in the dialog's send-type layout. Each channel method builds its own payload,
 * hands it to the system or SDK, and then logs a statistics event tagged with that channel.
 */
package com.cymemex.ebox.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cymemex.ebox.R;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.util.StatisticsUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class MessageUtil {
    Activity context;
    private String statisticsName;
    /**
     * When null, QQ shares fall back to a fixed remote image and WeChat messages carry no
     * thumbnail.
     */
    private final String imageUrl;
    private IWXAPI iwxapi;

    private MessageUtil(Activity context, String statisticsName, String imageUrl) {
        this.context = context;
        this.statisticsName = statisticsName;
        this.imageUrl = imageUrl;
        String appid = context.getString(R.string.wechat_pay_app_id);
        iwxapi = WXAPIFactory.createWXAPI(context, appid, true);
        // The WeChat API object is still created when the app is absent, but it is registered only
        // if the app is installed.
        if (iwxapi.isWXAppInstalled()) {
            iwxapi.registerApp(appid);
        }
    }

    public static void showChooseSendTypeDialog(Activity activity, Dialog dialog, String statisticsName, String url, String title, String description) {
        // Passes a null image URL, which gives the fallback behaviour described on the field.
        showChooseSendTypeDialog(activity, dialog, statisticsName, null, url, title, description);
    }

    public static void showChooseSendTypeDialog(Activity activity, Dialog dialog, String statisticsName, String imageUrl, String url, String title, String description) {
        MessageUtil util = new MessageUtil(activity, statisticsName, imageUrl);
        util.showChooseSendTypeDialog(dialog, url, title, description);
    }

    private void showChooseSendTypeDialog(final Dialog dialog, final String url, final String title, final String description) {
        // Hides the WeChat option when the app is missing, so only installed targets are offered.
        dialog.findViewById(R.id.textViewWechat).setVisibility(iwxapi.isWXAppInstalled() ?
                View.VISIBLE : View.GONE);
        Helper.bottomDialog(dialog);
        dialog.setCanceledOnTouchOutside(true);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the dialog for any tapped child, including ids the
                // switch ignores.
                dialog.dismiss();
                switch (v.getId()) {
                    case R.id.textViewWechat:
                        sendByWechat(url, title, description);
                        break;
                    case R.id.textViewQQ:
                        sendByQQ(url, title, description);
                        break;
                    case R.id.textViewMessage:
                        sendByMessage(url, title, description);
                        break;
                    case R.id.textViewCopy:
                        copy(url, title, description);
                        break;
                }
            }
        };

        ViewGroup group = (ViewGroup) dialog.findViewById(R.id.sendTypeLayout);
        // Every TextView child of the layout gets the same listener, and the switch on view id
        // picks the channel.
        Helper.setOnClickListenerForChild(group, TextView.class, listener);
    }

    public void copy(String url, String title, String description) {
        // Builds the text as title in corner brackets, then the description, a space, a newline
        // and the URL, matching the SMS body.
        Helper.copy(context, "share", "「" + title + "」" + description + " \n" + url);
        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
        statisticsSendType("Copy");
    }

    public void sendByMessage(String url, String title, String description) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", "「" + title + "」" + description + " \n" + url);
        // This MIME type asks the system for an SMS/MMS composer that reads the "sms_body" extra.
        intent.setType("vnd.android-dir/mms-sms");
        context.startActivity(intent);
        statisticsSendType("SMS");
    }

    public void sendByQQ(String url, String title, String description) {
        String appid = context.getString(R.string.qq_app_id);
        Tencent tencent = Tencent.createInstance(appid, context.getApplicationContext());
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        // An explicit image URL wins over the built-in fallback image.
        params.putString("imageUrl", imageUrl != null ? imageUrl :
                "http://img1.sharehost.example/avatar/c9e72792d39eecb13ad81ffd60efb25d.jpg");
        params.putString("appName", context.getString(R.string.app_name));
        // The callbacks are empty, so the share result is ignored.
        tencent.shareToQQ(context, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });
        // The event is logged when the share is dispatched, not when it completes.
        statisticsSendType("QQ");
    }

    public void sendByWechat(String url, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        if (imageUrl != null) {
            // The thumbnail is a bundled drawable; the image URL only decides whether one is
            // attached.
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_thumb);
            msg.setThumbImage(thumb);
        }
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as a transaction id for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Targets a chat session rather than the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        iwxapi.sendReq(req);
        statisticsSendType("Wechat");
    }

    private void statisticsSendType(String sendWith) {
        // Records one event under the caller's statistics name, with key "by" set to the channel,
        // for example "QQ".
        StatisticsUtil.onEvent(context, statisticsName,
                new StatisticsUtil.MapData("by", sendWith));
    }
}
