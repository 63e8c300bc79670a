/*
 * Static click hook whose body is empty, so it has no effect.
 */
package com.cymemex.ebox.util;

import android.view.View;

public class OnClickUtil {
    public static void onClick(View v) {
    }
}
