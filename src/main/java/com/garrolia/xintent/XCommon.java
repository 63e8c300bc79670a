package com.garrolia.xintent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Text and settings helpers. A formatted TextView takes its format from the text that it had
 * before the first format (its layout text), so later calls format the same original.
 */
public class XCommon {
    private static final Map<TextView, String> formats = new WeakHashMap<>();

    public static TextView setText(Activity activity, int id, Object text) {
        return setText((TextView) activity.findViewById(id), text);
    }

    public static TextView setText(Activity activity, int id, Object text, boolean visible) {
        return show(setText(activity, id, text), visible);
    }

    public static TextView setText(View view, int id, Object text) {
        return setText((TextView) view.findViewById(id), text);
    }

    public static TextView setText(View view, int id, Object text, boolean visible) {
        return show(setText(view, id, text), visible);
    }

    public static TextView setText(Dialog dialog, int id, Object text) {
        return setText((TextView) dialog.findViewById(id), text);
    }

    public static TextView setText(Dialog dialog, int id, Object text, boolean visible) {
        return show(setText(dialog, id, text), visible);
    }

    public static TextView setText(TextView textView, Object text) {
        textView.setText(text == null || text instanceof CharSequence ? (CharSequence) text : String.valueOf(text));
        return textView;
    }

    /**
     * The context is an Activity, also where the caller holds it as a Context.
     */
    public static TextView setTextWithFormat(Context activity, int id, Object... args) {
        return setTextWithFormat((TextView) ((Activity) activity).findViewById(id), args);
    }

    public static TextView setTextWithFormat(Context activity, int id, Object arg, boolean visible) {
        return show(setTextWithFormat(activity, id, arg), visible);
    }

    public static TextView setTextWithFormat(View view, int id, Object... args) {
        return setTextWithFormat((TextView) view.findViewById(id), args);
    }

    public static TextView setTextWithFormat(Dialog dialog, int id, Object... args) {
        return setTextWithFormat((TextView) dialog.findViewById(id), args);
    }

    public static TextView setTextWithFormat(IFindViewById finder, int id, Object... args) {
        return setTextWithFormat((TextView) finder.findViewById(id), args);
    }

    public static TextView setTextWithFormat(TextView textView, Object arg, boolean visible) {
        return show(setTextWithFormat(textView, arg), visible);
    }

    public static TextView setTextWithFormat(TextView textView, Object... args) {
        String format = formats.get(textView);
        if (format == null) {
            // The layout's format: its android:tag when it has one (the code may clear the text
            // before the first call), else its text.
            format = textView.getTag() instanceof String ? (String) textView.getTag() : textView.getText().toString();
            formats.put(textView, format);
        }
        textView.setText(String.format(format, args));
        return textView;
    }

    private static TextView show(TextView textView, boolean visible) {
        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return textView;
    }

    public static String getSetting(Context context, Enum<?> key) {
        return getPreferences(context, key).getString(key.name(), null);
    }

    public static void updateSetting(Context context, Enum<?> key, String value) {
        getPreferences(context, key).edit().putString(key.name(), value).apply();
    }

    // One preferences file per enum, so keys of different enums never meet.
    private static SharedPreferences getPreferences(Context context, Enum<?> key) {
        return context.getSharedPreferences(key.getDeclaringClass().getName(), Context.MODE_PRIVATE);
    }
}
