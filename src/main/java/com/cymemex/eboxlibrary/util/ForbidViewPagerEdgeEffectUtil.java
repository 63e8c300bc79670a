/*
 * Turns off the overscroll glow at both ends of a ViewPager by reflection. The pager's private
 * left and right EdgeEffectCompat fields are read, and each one's IMPL field is replaced with a
 * new instance of the support library's nested base implementation. Any reflective exception is
 * printed and swallowed.
 */
package com.cymemex.eboxlibrary.util;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class ForbidViewPagerEdgeEffectUtil
{
	//禁止ViewPager展示edge效果
	public static void forbid(ViewPager mViewPager)
	{
		try
		{
			// If the left field throws, the right edge is never attempted.
			forbid(mViewPager, "mLeftEdge");
			forbid(mViewPager, "mRightEdge");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void forbid(ViewPager mViewPager, String fieldName) throws Exception
	{
		Field field = ViewPager.class.getDeclaredField(fieldName);
		field.setAccessible(true);
		setIMPL((EdgeEffectCompat) field.get(mViewPager));
	}

	static void setIMPL(EdgeEffectCompat edgeEffectCompat) throws Exception
	{
		Class<?> implClass = Class.forName("android.support.v4.widget.EdgeEffectCompat$BaseEdgeEffectImpl");
		Constructor<?> constructor = implClass.getDeclaredConstructor();
		constructor.setAccessible(true);
		// Each edge gets its own implementation object, created through the private no-argument
		// constructor.
		Object IMPL = constructor.newInstance();
		Field IMPL_filed = EdgeEffectCompat.class.getDeclaredField("IMPL");
		IMPL_filed.setAccessible(true);
		IMPL_filed.set(edgeEffectCompat, IMPL);
	}
}
