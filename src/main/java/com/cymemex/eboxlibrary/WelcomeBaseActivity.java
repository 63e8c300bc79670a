/*
 * onCreate posts switchPage after WELCOME_MILLIS (1.5 s) and sets context for subclasses.
 * onDestroy removes the post. Subclasses only supply switchTohomePage.
 */
package com.cymemex.eboxlibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * The splash screen: it stays for a moment, then switchTohomePage moves on. Leaving it earlier
 * cancels the switch.
 */
public abstract class WelcomeBaseActivity extends Activity {
    protected static final long WELCOME_MILLIS = 1500;
    protected Context context;
    private final Handler handler = new Handler();
    /**
     * This is kept as one field so removeCallbacks can match the exact Runnable that was posted.
     */
    private final Runnable switchPage = new Runnable() {
        @Override
        public void run() {
            switchTohomePage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        handler.postDelayed(switchPage, WELCOME_MILLIS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(switchPage);
    }

    public abstract void switchTohomePage();
}
