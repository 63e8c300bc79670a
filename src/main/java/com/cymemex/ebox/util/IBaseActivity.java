/*
 * Base activity that, after the base onCreate, creates a SignHelper for signUtil only when none is
 * set yet.
 */
package com.cymemex.ebox.util;

import android.os.Bundle;

import com.cymemex.eboxlibrary.BaseActivity;

public abstract class IBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (signUtil == null) {
            signUtil = new SignHelper(context);
        }
    }

}
