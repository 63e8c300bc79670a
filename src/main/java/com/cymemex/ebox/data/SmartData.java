/*
 * Stores small flags and values in SharedPreferences, one key per constant named by name(), in a
 * file named after this enum class and shared by all constants. save picks the typed putter from
 * the value's runtime class and applies it asynchronously. The getters return fixed defaults when
 * a key is absent.
 */
package com.cymemex.ebox.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.cymemex.eboxlibrary.util.ISmartKey;

import java.util.Set;

public enum SmartData implements ISmartKey {
    reminded, storeTip, newPackageTip, video;

    @Override
    public void save(Context context, Object value) {

        SharedPreferences preferences = context.getSharedPreferences(getClass().getName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        // A null value, or any type not listed, falls through to the IllegalArgumentException.
        if (value instanceof String)
            editor.putString(name(), (String) value).apply();
        else if (value instanceof Integer)
            editor.putInt(name(), (Integer) value).apply();
        else if (value instanceof Boolean)
            editor.putBoolean(name(), (Boolean) value).apply();
        else if (value instanceof Long)
            editor.putLong(name(), (Long) value).apply();
        else if (value instanceof Float)
            editor.putFloat(name(), (Float) value).apply();
        else if (value instanceof Set)
            editor.putStringSet(name(), (Set) value).apply();
        else
            throw new IllegalArgumentException("unkown data type");
    }

    /**
     * Defaults are null for the string set, -1 for int, long and float, false for boolean, and an
     * empty string for strings.
     */
    @Override
    public Set<String> getStringSet(Context context) {
        return get(context).getStringSet(name(), null);
    }

    @Override
    public int getInt(Context context) {
        return get(context).getInt(name(), -1);
    }

    @Override
    public boolean getBoolean(Context context) {
        return get(context).getBoolean(name(), false);
    }

    @Override
    public long getLong(Context context) {
        return get(context).getLong(name(), -1);
    }

    @Override
    public float getFloat(Context context) {
        return get(context).getFloat(name(), -1);
    }

    @Override
    public String getString(Context context) {
        try {    //stored value may have another type
            return get(context).getString(name(), "");
        } catch (Exception e) {
            return "";
        }
    }

    private SharedPreferences get(Context context) {
        return context.getSharedPreferences(getClass().getName(), Context.MODE_MULTI_PROCESS);
    }

}
