/*
 * Contract for a key that saves a value and reads it back as one of several types, each call
 * needing a Context.
 */
package com.cymemex.eboxlibrary.util;

import android.content.Context;

import java.util.Set;

public interface ISmartKey
{
	void save(Context context,Object value);
	boolean getBoolean(Context context);
	float getFloat(Context context);
	int getInt(Context context);
	long getLong(Context context);
	String getString(Context context);
	Set<String> getStringSet(Context context);
}
