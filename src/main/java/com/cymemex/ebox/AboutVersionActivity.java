/*
 * Sets the about layout, then fills textViewVersion with the running version name through
 * XCommon.setTextWithFormat. The layout must be set first so the view can be found.
 */
package com.cymemex.ebox;

import android.os.Bundle;

import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.util.CheckVersionUtil;
import com.garrolia.xintent.XCommon;

/**
 * The app's name and the version that runs.
 */
public class AboutVersionActivity extends IBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_version_layout);
        XCommon.setTextWithFormat(this, R.id.textViewVersion, CheckVersionUtil.getVersionName(this));
    }
}
