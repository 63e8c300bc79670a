/*
 * Holds the app's push-service permission name as a string constant.
 */
package com.cymemex.ebox;

public final class Manifest {
    public static final class permission {
        public static final String ebox="getui.permission.GetuiService.com.cymemex.ebox";
    }
}
