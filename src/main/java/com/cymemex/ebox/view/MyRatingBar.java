/*
 * Rating bar that measures exactly as AppCompatRatingBar does, then logs the intrinsic height,
 * minimum height and bounds of the first layer of its progress drawable.
 */
package com.cymemex.ebox.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;
import android.util.Log;

public class MyRatingBar extends AppCompatRatingBar {
    public MyRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRatingBar(Context context) {
        super(context);
    }

    @Override synchronized protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Assumes the progress drawable is a LayerDrawable. Any other drawable type throws
        // ClassCastException during measurement.
        LayerDrawable drawables = (LayerDrawable) getProgressDrawable();
        Drawable drawable = drawables.getDrawable(0);
        Log.d("TAG", "getIntrinsicHeight: " + drawable.getIntrinsicHeight());
        Log.d("TAG", "getMinimumHeight: " + drawable.getMinimumHeight());
        Log.d("TAG", "getBounds: " + drawable.getBounds());
    }
}
