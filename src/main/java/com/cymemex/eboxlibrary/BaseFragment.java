package com.cymemex.eboxlibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the tab and list fragments: the host's context, the view made in onCreateView, view
 * look-ups and onShown whenever the fragment comes into sight.
 */
public class BaseFragment extends Fragment {
    public static Helper h = Helper.getInstance();
    protected Context context;
    protected View contentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    /**
     * true makes the view GONE, false VISIBLE.
     */
    public View findViewById(int id, boolean gone) {
        return Helper.findViewById(contentView, id, gone);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onShown();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onShown();
        }
    }

    /**
     * Called each time the fragment comes into sight: resumed while not hidden, or shown again.
     */
    protected void onShown() {
    }

    /**
     * The hosting activity hands on the intents that it gets in its own onNewIntent.
     */
    public void onNewIntent(Intent intent) {
    }
}
