package com.cymemex.ebox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.InputStream;

/**
 * Robolectric's BitmapFactory ignores inBitmap, which Fresco's decoder gives and checks that it
 * gets back: this one decodes into it, as Android does.
 */
@Implements(BitmapFactory.class)
public class ReusingBitmapFactory extends ShadowBitmapFactory {
    @Implementation
    protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        Bitmap decoded = ShadowBitmapFactory.decodeStream(is, outPadding, opts);
        Bitmap into = opts == null ? null : opts.inBitmap;
        if (decoded == null || into == null) {
            return decoded;
        }
        int w = decoded.getWidth(), h = decoded.getHeight();
        int[] pixels = new int[w * h];
        decoded.getPixels(pixels, 0, w, 0, 0, w, h);
        into.reconfigure(w, h, decoded.getConfig());
        into.setPixels(pixels, 0, w, 0, 0, w, h);
        return into;
    }
}
