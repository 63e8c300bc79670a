/*
 * Enumerates setting keys; the only one is crash.
 */
package com.cymemex.ebox.data;

public enum SettingKey {
    crash
}
