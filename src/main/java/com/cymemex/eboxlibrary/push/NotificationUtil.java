/*
 * Builds and posts a high-priority notification for a pushed message. The message id serves as the
 * notification id and as the request code of both PendingIntents. A later message with the same id
 * therefore replaces the shown notification and updates its pending intents instead of adding new
 * ones. Tapping opens the given activity with the message attached. Dismissing sends the given
 * action to the given receiver. On Android 8 and later the channel is created on each call before
 * posting.
 */
package com.cymemex.eboxlibrary.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.garrolia.xintent.XIntent;
import com.cymemex.eboxlibrary.R;
import com.cymemex.eboxlibrary.data.IPushMessage;

public class NotificationUtil {
    /**
     * Must match between the builder and the NotificationChannel created in showNotification, or
     * the two refer to different channels.
     */
    private static final String CHANNEL_ID = "push";

    /**
     * 显示一个Notification
     *
     * @param context                   上下文
     * @param showActivity              点击通知时显示的activity
     * @param cancelEventReceiver       当用户删除通知时将收到启动这个类的intent
     * @param cancelEventReceiverAction 删除通知时发送的intent的action
     * @param msg                       推送来的消息
     */
    public static void showNotification(Context context, Class<? extends Activity> showActivity, Class<? extends BroadcastReceiver> cancelEventReceiver, String cancelEventReceiverAction, IPushMessage msg) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.ic_launcher)//设置小图标
                .setContentTitle(msg.getTitle())//设置通知标题
                .setContentText(msg.getContent())
                        //设置通知内容
                .setDefaults(Notification.DEFAULT_ALL)
                        //调用系统默认方式提醒(铃声、震动、指示灯)，需要权限：VIBRATE
                .setContentIntent(getContentIntent(context, showActivity, msg))//设置通知点击后的动作
                .setDeleteIntent(getDeleteIntent(context, cancelEventReceiver, cancelEventReceiverAction, msg))//当删除notification时触发的动作
                .setAutoCancel(true);//点击后通知消失


        // Public visibility lets the full title and text appear on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setCategory(Notification.CATEGORY_MESSAGE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8+ shows nothing without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Repeating this on every call is harmless, since re-creating an existing channel id
            // does not reset the importance a user has changed in settings.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // Two messages with equal ids show as one notification, the later one replacing the
        // earlier.
        int mNotificationId = msg.getMessageId();

        Notification notification = mBuilder.build();
        notificationManager.notify(mNotificationId, notification);

    }

    /**
     * 点击后出现的PendingIntent,用XIntent作为启动方式
     *
     * @param context      上下文
     * @param showActivity 点击通知时显示的activity
     * @param msg          推送来的消息
     * @return PendingIntent
     */
    private static PendingIntent getContentIntent(Context context, Class<? extends Activity> showActivity, IPushMessage msg) {
        Intent intent = new XIntent(context, showActivity, msg);
        // With FLAG_UPDATE_CURRENT and the message id as request code, an existing pending intent
        // for the same id and activity gets this message's extras, while different ids keep
        // separate pending intents.
        return PendingIntent.getActivity(context, msg.getMessageId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 当删除notification时触发的动作
     *
     * @param context                   上下文
     * @param cancelEventReceiver       当用户删除通知时将收到启动这个类的intent
     * @param cancelEventReceiverAction 删除通知时发送的intent的action
     * @param msg                       推送来的消息
     * @return PendingIntent
     */
    private static PendingIntent getDeleteIntent(Context context, Class<? extends BroadcastReceiver> cancelEventReceiver, String cancelEventReceiverAction, IPushMessage msg) {
        // The explicit component means only cancelEventReceiver gets the broadcast, and the per-id
        // request code gives each message id its own delete intent.
        Intent intentDelete = new Intent(context, cancelEventReceiver);
        intentDelete.setAction(cancelEventReceiverAction);
        return PendingIntent.getBroadcast(context, msg.getMessageId(), intentDelete,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }


}
