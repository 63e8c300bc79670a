/*
 * Page transformer for a ViewPager that turns neighbouring pages around the Y axis by up to 30
 * degrees, shifts them by padding per unit of position, and fades them to 0.7 alpha at positions
 * -1 and 1. The page width w and height h passed in set the pivots, so each page turns on the edge
 * nearer the centered page.
 */
package com.cymemex.ebox.view;

import android.support.v4.view.ViewPager;
import android.view.View;

public class TerminalTransformerPager implements ViewPager.PageTransformer{

    final float maxRotation = 30;
    final float w;
    final float h;
    final int padding;

    public TerminalTransformerPager(float w, float h, int padding) {
        this.w = w;
        this.h = h;
        this.padding = padding;
    }

    /**
     * Positions in (-2,-1) and (1,2) are held at -1 and 1. Positions of -2 and below, and of 2
     * and above, are left untouched.
     */
    @Override public void transformPage(View view, float position) {
        if (position > -2 && position < -1) { // (-2,-1)
            setRotationY(view, -1);
        } else if (position >= -1 && position <= 1) { // [-1,1]
            setRotationY(view, position);
        } else if (position < 2) { // (1,2)
            setRotationY(view, 1);
        }
    }

    void setRotationY(View view, float position) {
        // Left-hand pages pivot on their right edge and right-hand pages on their left edge. For
        // example, at position 0.5 the page gets rotationY -15, translationX 0.5 times padding,
        // and alpha 0.85.
        view.setPivotX(position < 0 ? w : 0);
        view.setPivotY(h/2);
        view.setRotationY(-position * maxRotation);
        view.setTranslationX(padding * position);
        view.setAlpha(1 - 0.3f * Math.abs(position));
    }
}
