// Stand-in for Fresco's SoLoader: its native libraries can't load under Robolectric, so nothing is loaded and Fresco falls back to what runs on the JVM.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, int flags) {
    }

    public static boolean loadLibrary(String name) {
        throw new UnsatisfiedLinkError("no native library " + name + " here");
    }
}
