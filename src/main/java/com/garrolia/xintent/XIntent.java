package com.garrolia.xintent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

/**
 * An Intent that carries its Serializable extras in the order given. Readers find an extra by
 * type (the first one that is an instance of the class, also among extras put under other keys)
 * or by its position among those passed.
 */
public class XIntent extends Intent {
    private static final String KEY = "xintent_";
    private static final String KEY_COUNT = "xintent_count";

    public XIntent(Context context, Class<?> cls, Serializable... extras) {
        super(context, cls);
        // A null extra keeps its position, so later ones are still found by index.
        for (int i = 0; i < extras.length; i++) {
            putExtra(KEY + i, extras[i]);
        }
        putExtra(KEY_COUNT, extras.length);
    }

    public static void startActivity(Context context, Class<?> cls, Serializable... extras) {
        XIntent intent = new XIntent(context, cls, extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static <T> T readSerializableExtra(Intent intent, Class<T> cls) {
        int count = intent.getIntExtra(KEY_COUNT, 0);
        for (int i = 0; i < count; i++) {
            Serializable extra = intent.getSerializableExtra(KEY + i);
            if (cls.isInstance(extra)) {
                return cls.cast(extra);
            }
        }
        // Extras put under other keys, such as the target's class name, are found by type too.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object extra = bundle.get(key);
                if (!key.startsWith(KEY) && cls.isInstance(extra)) {
                    return cls.cast(extra);
                }
            }
        }
        return null;
    }

    public static <T> T readSerializableExtra(Activity activity, Class<T> cls) {
        return readSerializableExtra(activity.getIntent(), cls);
    }

    public static <T> T readSerializableExtra(Activity activity, Class<T> cls, T defaultValue) {
        T extra = readSerializableExtra(activity.getIntent(), cls);
        return extra != null ? extra : defaultValue;
    }

    /**
     * The extra at position index, or defaultValue when it is absent or not a T.
     */
    public static <T> T readSerializableExtra(Activity activity, Class<T> cls, int index, T defaultValue) {
        Serializable extra = readSerializableExtra(activity, index);
        return cls.isInstance(extra) ? cls.cast(extra) : defaultValue;
    }

    public static Serializable readSerializableExtra(Activity activity, int index) {
        return activity.getIntent().getSerializableExtra(KEY + index);
    }

    public static Serializable readSerializableExtra(Activity activity) {
        return readSerializableExtra(activity, 0);
    }

    public static void putSerializableExtra(Activity activity, Serializable extra) {
        putSerializableExtra(activity.getIntent(), extra);
    }

    /**
     * Replaces the extra of the same class, or adds it after the others.
     */
    public static void putSerializableExtra(Intent intent, Serializable extra) {
        int count = intent.getIntExtra(KEY_COUNT, 0);
        int index = count;
        for (int i = 0; i < count; i++) {
            Serializable old = intent.getSerializableExtra(KEY + i);
            if (old != null && old.getClass() == extra.getClass()) {
                index = i;
                break;
            }
        }
        intent.putExtra(KEY + index, extra);
        if (index == count) {
            intent.putExtra(KEY_COUNT, count + 1);
        }
    }
}
