/*
 * Provides a tag from the class's simple name and two static logging entry points, one for plain
 * messages and one taking a context.
 */
package com.cymemex.eboxlibrary.util;

import android.content.Context;

public class DebugUtil {
    final static String TAG = DebugUtil.class.getSimpleName();

    // 日志输出已关闭，不做任何事
    public static void log(String msg) {
    }

    public static void loge(Context context, String msg) {
    }

}
