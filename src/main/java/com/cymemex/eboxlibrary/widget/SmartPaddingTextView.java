/*
 * A TextView whose left padding grows from two custom attributes. The first is a fraction of an
 * anchor drawable's minimum width, used only when an anchor is set. The second is an extra
 * dimension. Both are added on top of the padding already set.
 */
package com.cymemex.eboxlibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cymemex.eboxlibrary.R;

public class SmartPaddingTextView extends TextView {

	public SmartPaddingTextView(Context context) {
		this(context, null);
	}

	public SmartPaddingTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public SmartPaddingTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SmartPaddingTextView);
		Drawable anchor = a.getDrawable(R.styleable.SmartPaddingTextView_anchor);
		if (anchor != null) {
			// With base 1 and pbase 2, "50%" gives 0.5 and "50%p" gives 1.0. When absent, the
			// default 1 uses the full width.
			float percent = a.getFraction(
					R.styleable.SmartPaddingTextView_percent, 1, 2, 1);
			// A 40 px anchor at 50% adds 20 px.
			percent = anchor.getMinimumWidth() * percent;
			addLeftPadding(percent);
		}
		float additionalLeftPadding = a.getDimension(
				R.styleable.SmartPaddingTextView_additionalLeftPadding, 0);
		addLeftPadding(additionalLeftPadding);
		a.recycle();
	}

	private void addLeftPadding(float p) {
		// The fraction is truncated to whole pixels.
		setPadding(getPaddingLeft() + (int) p, getPaddingTop(),
				getPaddingRight(), getPaddingBottom());
	}
}
