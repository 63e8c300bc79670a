/*
 * Base load-more listener for RefreshLayout. It manages a list footer made of a tip text and an
 * animated loading image. The first initFooter inflates the footer and loads three tip strings;
 * later calls only refresh the tip, and only when not loading and the item count has changed.
 * toggleFooter swaps between the loading state and the resting tip, chosen by haseNextPage.
 * Subclasses provide onLoad and haseNextPage.
 */
package com.cymemex.eboxlibrary.widget;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cymemex.eboxlibrary.R;

public abstract class ISimpleOnLoadListener implements RefreshLayout.OnLoadListener {
    /**
     * The item count at the last tip update. initFooter runs on every layout pass, so this skips
     * repeat work.
     */
    int lastCount;
    protected TextView tip;
    protected View imageLoading;
    protected boolean loading;
    protected View footer;
    /**
     * Index 0 is the default tip, 1 is "loading", 2 is "no more data".
     */
    protected String[] tips = new String[3];
    private final int footerLayoutId;

    public ISimpleOnLoadListener(int footerLayoutId) {
        this.footerLayoutId = footerLayoutId;
    }

    public ISimpleOnLoadListener() {
        this(R.layout.loading_more_item_layout);
    }

    @Override
    public void initFooter(ListView listView) {
        if (footer != null) {
            //这里是为了防止重复调用
            if (!loading && listView.getCount() != lastCount) {
                lastCount = listView.getCount();
                updateTip(listView);
            }
            return;
        }
        footer = LayoutInflater.from(listView.getContext()).inflate(footerLayoutId, null);
        tip = (TextView) footer.findViewById(R.id.textViewFooterTip);
        imageLoading = footer.findViewById(R.id.imageViewLoading);
        // The animation is started while hidden, so it is already running when toggleFooter shows
        // it.
        imageLoading.setVisibility(View.GONE);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageLoading.getBackground();
        animationDrawable.start();
        // false makes the footer non-selectable.
        listView.addFooterView(footer, null, false);
        tips[0] = listView.getResources().getString(R.string.loading_more_data_default);
        tips[1] = listView.getResources().getString(R.string.loading_more_data);
        tips[2] = listView.getResources().getString(R.string.no_more_data);
        tip.setText("");
    }

    protected void updateTip(ListView listView) {
        String text = "";
        // The default tip shows only when the list does not fit on screen. For 10 rows with first
        // visible 0 and last visible 9 it stays blank.
        if (isMoreThanOnePage(listView)) {
            text = tips[0];
        }
        if (!tip.getText().toString().equals(text)) {
            tip.setText(text);
        }
    }

    boolean isMoreThanOnePage(ListView listView) {
        return listView.getCount()!=0 && (listView.getFirstVisiblePosition() > 0
                || listView.getLastVisiblePosition() != listView.getCount() - 1);
    }

    @Override
    public void toggleFooter(boolean show) {
        // initFooter must have run first, since tip and imageLoading are only set there.
        imageLoading.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            tip.setText(tips[1]);
        } else {
            // With no next page the "no more data" tip shows, otherwise the default tip.
            tip.setText(tips[!haseNextPage() ? 2 : 0]);
        }
        loading = show;
    }

}
