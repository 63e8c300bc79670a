// Stand-in for the Baidu map SDK's descriptor factory (not served by any registry): decodes images with BitmapFactory.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {
    /**
     * Null when the resource is no decodable image.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        Context context = SDKInitializer.getContext();
        if (context == null)
            throw new IllegalStateException("SDKInitializer.initialize was not called");
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        return bitmap != null ? new BitmapDescriptor(bitmap) : null;
    }
}
