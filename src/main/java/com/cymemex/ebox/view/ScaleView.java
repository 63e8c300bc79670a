/*
 * A LinearLayout that, on its first measure with a positive width, moves its center to the screen
 * center, rotates 90 degrees, and scales to fit the screen minus its left margin on each side. The
 * ok flag makes this a one-time step. The view must sit in a FrameLayout, because margin() casts
 * its layout params to that type.
 */
package com.cymemex.ebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 1,parent relative display center
 * 2,scale  relative parent outer border
 *
 */
public class ScaleView extends LinearLayout {
    boolean ok;

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleView(Context context) {
        super(context);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Skipped in the layout editor. The flag is set only once a positive width is measured, so
        // zero-width passes retry on the next measure.
        if(!isInEditMode() && !ok) {
            float w = getMeasuredWidth();
            float h = getMeasuredHeight();

            if(w > 0) {
                ok = true;
                //screen size
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int margin = margin();
                int padding = margin * 2;
                int sw = dm.widthPixels - padding;
                int sh = dm.heightPixels - padding;

                //translate to center
                setTranslationX((dm.widthPixels  - w)/2 - margin);
                setTranslationY((dm.heightPixels - h)/2 - margin);

                //scale to padding
                float scale1 = sw / h;
                float scale2 = sh / w;
                float scale = scale2 < scale1 ? scale2 : scale1;
                setScaleX(scale);
                setScaleY(scale);

                //rotate 90
                setRotation(90);
            }
        }
    }

    int margin() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        return params.leftMargin;
    }

}
