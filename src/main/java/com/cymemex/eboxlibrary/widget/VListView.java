/*
 * A ListView that builds its own adapter from the class name in its adapter XML attribute, through
 * a public constructor taking a Context. Any failure is printed and swallowed, including a missing
 * attribute, an unknown class, no such constructor or a type that is not a BaseAdapter. The list
 * is then left without an adapter.
 */
package com.cymemex.eboxlibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cymemex.eboxlibrary.R;

import java.lang.reflect.Constructor;

public class VListView extends ListView {

	public VListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.VListView);
			String adapterName = a.getString(R.styleable.VListView_adapter);
			a.recycle();
			Class<?> adapterClass = Class.forName(adapterName);
			@SuppressWarnings("unchecked")
			Constructor<BaseAdapter> constructor = (Constructor<BaseAdapter>) adapterClass.getConstructor(Context.class);
			BaseAdapter adapter = constructor.newInstance(getContext());
			setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
