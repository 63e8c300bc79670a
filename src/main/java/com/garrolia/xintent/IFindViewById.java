package com.garrolia.xintent;

import android.view.View;

/**
 * Anything that looks up its views by id, as an Activity or a View does.
 */
public interface IFindViewById {

    View findViewById(int id);
}
