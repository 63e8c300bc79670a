/*
 * Parses a yyyy-MM-dd day into epoch milliseconds and reads the current screen size in pixels from
 * the default display.
 */
package com.cymemex.ebox.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilsTools {
    public static Long getMillisecondFromApointDay(String stringDate) {
        // Uses the default locale and time zone, so the result is midnight of that day in device
        // time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Long millSeconds = null;
        try {
            Date date = formatter.parse(stringDate);
            millSeconds = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millSeconds;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // The width and height reflect the current orientation of the default display.
        mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }

    public static int getCurScreenWidth(Context context) {
        DisplayMetrics outMetrics = getDisplayMetrics(context);
        return outMetrics.widthPixels;
    }

    public static int getCurScreenHeight(Context context) {
        DisplayMetrics outMetrics = getDisplayMetrics(context);
        return outMetrics.heightPixels;
    }
}
