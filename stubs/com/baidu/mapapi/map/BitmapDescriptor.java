// Stand-in for the Baidu map SDK's bitmap descriptor (not served by any registry): holds a marker's Bitmap.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    // BaseMapActivity reads this field by reflection under the name "a": null means recycled.
    private Bitmap a;

    BitmapDescriptor(Bitmap bitmap) {
        a = bitmap;
    }

    public void recycle() {
        if (a != null) {
            a.recycle();
            a = null;
        }
    }
}
