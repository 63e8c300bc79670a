/*
 * Drives a ListView's "load more" footer. It asks the pull-refresh helper whether a next page
 * exists and tells it to load one, while the footer shows a progress view and one of three tips.
 * The first initFooter call inflates the footer and fills the tips. Later calls refresh the tip
 * only when the row count changed and no load is running. toggleFooter switches between the
 * loading and idle states and records the state in loading.
 */
package com.cymemex.ebox.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cymemex.ebox.R;
import com.cymemex.eboxlibrary.util.IPullRefreshHelper;
import com.cymemex.eboxlibrary.widget.ISimpleOnLoadListener;

public class SimpleOnLoadListener extends ISimpleOnLoadListener {
    IPullRefreshHelper pullRefreshHelper;

    /** footer view */
    protected View footer;
    private final int footerLayoutId = R.layout.loading_more_item_layout;
    protected TextView tip;
    protected View imageLoading;
    /**
     * Index 0 is the default prompt shown when more can load, 1 is the loading text, and 2 is the
     * no-more-data text.
     */
    protected String[] tips = new String[3];
    protected boolean loading;
    /**
     * Row count seen at the last tip refresh, starting at 0, so unchanged lists skip updateTip.
     */
    int lastCount;

    public SimpleOnLoadListener(IPullRefreshHelper pullRefreshHelper) {
        this.pullRefreshHelper = pullRefreshHelper;
    }

    @Override public boolean haseNextPage() {
        return pullRefreshHelper.haseNextPage();
    }

    @Override public void onLoad() {
        pullRefreshHelper.onLoadMore();
    }

    @Override public void initFooter(ListView listView) {
        if(footer != null){
            if(!loading && listView.getCount() != lastCount) {
                lastCount = listView.getCount();
                updateTip(listView);
            }
        }else{
            footer = LayoutInflater.from(listView.getContext()).inflate(footerLayoutId, null);
            tip = (TextView) footer.findViewById(R.id.textViewFooterTip);

            imageLoading = footer.findViewById(R.id.progressBar);
            imageLoading.setVisibility(View.GONE);
            listView.addFooterView(footer, null, false);

            tips[0] = listView.getResources().getString(R.string.loading_more_data_default);
            tips[1] = listView.getResources().getString(R.string.loading_more_data);
            tips[2] = listView.getResources().getString(R.string.no_more_data);
            // Blank until updateTip finds the list longer than one screen.
            tip.setText("");
        }
    }

    @Override
    protected void updateTip(ListView listView) {
        // A list that fits on one screen shows no prompt at all, and the text is set only when it
        // actually changes.
        String s = isMoreThanOnePage(listView) ? tips[0] : "";
        if(!tip.getText().toString().equals(s)){
            tip.setText(s);
        }
    }

    boolean isMoreThanOnePage(ListView listView) {
        // An empty list is false. For example, with 10 rows and first visible 0, last visible 9
        // fits and gives false, while last visible 6 gives true.
        return listView.getCount() == 0 ? false :  listView.getFirstVisiblePosition() > 0 || listView.getLastVisiblePosition() != listView.getCount() - 1;
    }

    @Override public void toggleFooter(boolean show) {
        // Requires initFooter to have run, since tip and imageLoading are created there.
        imageLoading.setVisibility(show? View.VISIBLE : View.GONE);

        if(show){
            tip.setText(tips[1]);
        }else {
            // After a load, the tip shows the default prompt if the helper reports another page,
            // and otherwise the no-more-data text.
            tip.setText(tips[haseNextPage()? 0 : 2]);
        }

        loading = show;
    }
}
