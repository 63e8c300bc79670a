/*
 * Inflates a layout and, on KitKat and later, puts it under a coloured strip as tall as the status
 * bar. The window's status bar is made translucent, so content would otherwise draw under it. The
 * strip and the content sit in a vertical LinearLayout that the caller uses as its content view.
 * On older versions the inflated layout is returned unwrapped.
 */
package com.cymemex.eboxlibrary.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cymemex.eboxlibrary.R;

public class StatusBarUtil {


    public static View setStatusBar(Activity context, int layoutId){
        View contentView = context.getLayoutInflater().inflate(layoutId, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBarView = new View(context);
            // The strip's height comes from getStatusBarHeightOne, so it is 0 when the system
            // dimension can't be found.
            ViewGroup.LayoutParams statusBarParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeightOne(context));
            statusBarView.setLayoutParams(statusBarParams);
            statusBarView.setBackgroundResource(R.color.theme);

            LinearLayout layout = new LinearLayout(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(layoutParams);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundResource(R.color.default_bg_background);
            layout.addView(statusBarView, 0);
            // The strip is added at index 0, so it always sits above the content.
            layout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Window window = context.getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            // The translucent flag is OR-ed into the existing window flags so that the other flags
            // are kept.
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);

            SystemStatusManager tintManager = new SystemStatusManager(context);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(0);
            return layout;
        }else {
            return contentView;
        }
    }

    public static int getStatusBarHeightOne(Activity activity) {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 for an unknown resource, and then the height stays 0.
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
