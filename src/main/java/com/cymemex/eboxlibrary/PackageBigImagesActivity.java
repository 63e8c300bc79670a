/*
 * Reads the BigImages extra that start set and writes its package numbers one per line. It then
 * fills imageLayout with its image urls at the big image size through
 * CommonBase.initPackageDetailIamges.
 */
package com.cymemex.eboxlibrary;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.garrolia.xintent.XIntent;
import com.cymemex.eboxlibrary.data.BigImages;

import java.util.ArrayList;

/**
 * Shows a package's photos large, with its package numbers.
 */
public class PackageBigImagesActivity extends BaseActivity {

    public static void start(Context context, BigImages images) {
        XIntent.startActivity(context, PackageBigImagesActivity.class, images);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_big_images_layout);
        BigImages images = XIntent.readSerializableExtra(this, BigImages.class);
        h.setText(this, R.id.textViewPackageNumber, TextUtils.join("\n", images.getPackageNumbers()));
        // A missing image list becomes an empty one, so the helper always gets a list.
        CommonBase.initPackageDetailIamges(context, (ViewGroup) findViewById(R.id.imageLayout),
                images.getImages() != null ? images.getImages() : new ArrayList<String>(), R.dimen.package_big_image_size);
    }
}
