/*
 * start names the fragment class in the intent. On a fresh start onCreate builds that fragment.
 * After recreation it finds the fragment the manager restored into android.R.id.content.
 * onNewIntent passes the intent to the current fragment when the class matches, and otherwise
 * swaps in a new one. The fragment field follows what is shown so that this class check works.
 */
package com.cymemex.eboxlibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts one list fragment, named by its class, and hands it the intents of onNewIntent.
 */
public class BaseListActivity extends FragmentActivity {
    private static final String KEY_FRAGMENT = "fragment";
    private BaseFragment fragment;

    /**
     * An open list screen is brought back (and its fragment refreshed) instead of stacking another.
     */
    public static void start(Context context, Class<? extends BaseFragment> fragment) {
        Intent intent = new Intent(context, BaseListActivity.class);
        intent.putExtra(KEY_FRAGMENT, fragment.getName());
        // CLEAR_TOP together with SINGLE_TOP sends a repeated start to onNewIntent of the existing
        // instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A context that is not an activity, such as the application, needs NEW_TASK to start an
        // activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            show(getIntent());
        } else {
            // Reading back the restored fragment sets the field without replacing the state the
            // manager has already rebuilt.
            fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (fragment != null && fragment.getClass().getName().equals(intent.getStringExtra(KEY_FRAGMENT))) {
            fragment.onNewIntent(intent);
        } else {
            show(intent);
        }
    }

    private void show(Intent intent) {
        fragment = (BaseFragment) Fragment.instantiate(this, intent.getStringExtra(KEY_FRAGMENT));
        // replace drops whatever fragment held the content view before.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
