/*
 * Shows the update prompt for a VersionResponse passed as a serializable intent extra, and
 * finishes straight away when the intent carries none.
 */
package com.cymemex.eboxlibrary;

import android.os.Bundle;

import com.garrolia.xintent.XIntent;
import com.cymemex.eboxlibrary.data.VersionResponse;
import com.cymemex.eboxlibrary.util.CheckVersionUtil;

public class DownloadUpdateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VersionResponse response = XIntent.readSerializableExtra(this, VersionResponse.class);
        if (response != null) {
            CheckVersionUtil.showUpdateTip(context, response);
        } else {
            finish();
        }
    }
}
