// Stand-in for ParallaxImageView (com.nvanbenschoten.motion), which no registry serves: the device's motion sensor is not rebuilt, so the image stays still.
package com.nvanbenschoten.motion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ParallaxImageView extends ImageView {
    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerSensorManager() {
    }

    public void unregisterSensorManager() {
    }
}
