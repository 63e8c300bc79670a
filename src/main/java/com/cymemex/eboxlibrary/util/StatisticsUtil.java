/*
 * Forwards events and page pause and resume to the statistics service. Every event goes through
 * StatService.onEvent with a text label, so a name, a number or a map all become label text.
 */
package com.cymemex.eboxlibrary.util;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobstat.StatService;

import java.util.HashMap;

/**
 * Usage events and page times, handed on to the statistics service.
 */
public class StatisticsUtil {

    public static void onEvent(Context context, String name) {
        // The name doubles as the label.
        StatService.onEvent(context, name, name);
    }

    /**
     * The data goes as the event's label, e.g. {type=handle}.
     */
    public static void onEvent(Context context, String name, MapData data) {
        // HashMap's toString gives {key=value, ...}, and with several keys the order follows the
        // map, not the order of insertion.
        StatService.onEvent(context, name, data.toString());
    }

    public static void onEventValue(Context context, String name, int value) {
        // The value travels as label text, so 3 is sent as "3".
        StatService.onEvent(context, name, String.valueOf(value));
    }

    public static void onPause(Activity activity) {
        StatService.onPause(activity);
    }

    public static void onResume(Activity activity) {
        StatService.onResume(activity);
    }

    public static class MapData extends HashMap<String, String> {
        /**
         * Starts with one pair; put adds more.
         */
        public MapData(String key, String value) {
            put(key, value);
        }
    }
}
