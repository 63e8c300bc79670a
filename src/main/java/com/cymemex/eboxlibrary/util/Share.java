package com.cymemex.eboxlibrary.util;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.DrawableRes;

import com.cymemex.ebox.util.MessageUtil;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.R;

/**
 * Shares a link: the choice of WeChat, QQ, SMS and copy, sent by MessageUtil.
 */
public class Share {

    /**
     * The drawable is the app's own icon: QQ takes only an image URL, and WeChat gets
     * MessageUtil's thumbnail when an image URL is given, so it goes as no image.
     */
    public static void show(Activity activity, String title, String text, @DrawableRes int drawable, String url) {
        show(activity, title, text, null, url);
    }

    public static void show(Activity activity, String title, String text, String imgUrl, String url) {
        Dialog dialog = CommonBase.showDialog(activity, R.layout.choose_send_type_layout);
        MessageUtil.showChooseSendTypeDialog(activity, dialog, "Share", imgUrl, url, title, text);
    }
}
