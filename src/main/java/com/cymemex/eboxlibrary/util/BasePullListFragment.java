/*
 * Base for list fragments that load pages from a server with pull-to-refresh and let the user pick
 * a fetch type from a popup. onActivityCreated takes the refresh helper from the subclass and
 * wires the type button. After that, onResume, onNewIntent and each popup choice call onRefresh on
 * the helper. The inner helper's fetchData posts the subclass's command with its request data, and
 * a packet that reports success reaches the subclass's update.
 */
package com.cymemex.eboxlibrary.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.BaseFragment;
import com.cymemex.eboxlibrary.R;
import com.cymemex.eboxlibrary.data.IHttpCommand;
import com.cymemex.eboxlibrary.data.PopItem;
import com.cymemex.eboxlibrary.data.PopupWindowHelper;
import com.cymemex.eboxlibrary.data.ResponsePacket;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public abstract class BasePullListFragment<Data, FetchType extends Serializable & PopItem> extends BaseFragment {

    private final int showTypeRid;
    protected final int PAGE_SIZE;
    protected final int FIRST_PAGE;
    protected IBaseAdapter<Data> adapter;

    protected PopupWindowHelper<FetchType> popupWindowHelper;
    protected PullRefreshHelper pullRefreshHelper;

    protected FetchType fetchType;

    public void setFetchType(FetchType fetchType) {
        setFetchType(fetchType, false);
    }

    public void setFetchType(FetchType fetchType, boolean refresh) {
        this.fetchType = fetchType;
        // Before onActivityCreated the helper is null, so the type is only stored and no refresh
        // starts.
        if (refresh && pullRefreshHelper != null) {
            pullRefreshHelper.onRefresh();
        }
    }

    public BasePullListFragment(int PAGE_SIZE, int FIRST_PAGE, FetchType defaultFetchType, int showTypeRID) {
        this.PAGE_SIZE = PAGE_SIZE;
        this.FIRST_PAGE = FIRST_PAGE;
        showTypeRid = showTypeRID;
        fetchType = defaultFetchType;
    }

    public void showType(View v) {
        // Built once on first use over getAllFetchType; a chosen item replaces fetchType and
        // triggers onRefresh.
        if (popupWindowHelper == null)
            popupWindowHelper = new PopupWindowHelper<FetchType>(context, getAllFetchType()) {

                @Override
                public void onItemClick(FetchType item) {
                    fetchType = item;
                    pullRefreshHelper.onRefresh();
                }
            };
        popupWindowHelper.show(v);

        if (fetchType == null) {
            // With no type yet, the first of getAllFetchType becomes current; FetchType must also
            // be a SelectableItem, or these casts throw ClassCastException.
            fetchType = getAllFetchType()[0];
            ((SelectableItem) fetchType).setChecked(true);
        }

        // A type set through setFetchType may not be checked in the popup, so the entry with the
        // same getName is selected to match it; matching is by name, not identity.
        if (!((SelectableItem) fetchType).isChecked()) {
            // 改变checked
            List<FetchType> list = popupWindowHelper.typeAdapter.getList();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getName().equals(fetchType.getName())) {
                    popupWindowHelper.typeAdapter.selectItem(i);
                    break;
                }
            }
        }
    }

    protected abstract FetchType[] getAllFetchType();

    protected abstract int getFetchTypeCode(FetchType type);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set here, because onResume, which runs later, calls onRefresh on it.
        pullRefreshHelper = getPullRefreshHelper();
        findViewById(showTypeRid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showType(v);
            }
        });
    }

    protected abstract PullRefreshHelper getPullRefreshHelper();

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh())
            pullRefreshHelper.onRefresh();
    }

    public boolean needRefresh() {
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pullRefreshHelper.onRefresh();
    }

    protected abstract void update(ResponsePacket response);

    public abstract class BasePullRefreshHelper extends PullRefreshHelper {
        private final IHttpCommand command;

        public BasePullRefreshHelper(IHttpCommand command, View refreshListView) {
            this(command, refreshListView, 1000);
        }

        /**
         * Holds the request start time, then the elapsed time once a response arrives.
         */
        long time;
        /**
         * Response held back until the minimum refresh time has passed.
         */
        private String stringResponse;
        long minRefresh;

        public BasePullRefreshHelper(IHttpCommand command, View refreshListView, long minRefresh) {
            // getActivity() is called here, so the helper must be built while the fragment is
            // attached, as when getPullRefreshHelper runs from onActivityCreated.
            super(getActivity(), refreshListView, PAGE_SIZE, FIRST_PAGE);
            this.command = command;
            this.minRefresh = minRefresh;
        }


        @Override
        public int getCount() {
            return adapter != null ? adapter.getCount() : 0;
        }

        @Override
        protected void fetchData(int page) {
            // A pull in progress already shows its own indicator; any other load calls
            // h.showProgressDialog, which the success and failure handlers pair with
            // h.dismissProgressDialog.
            if (!refreshListView.isRefreshing())
                h.showProgressDialog(context);
            // Clearing the held response means a deferred completion from an earlier request finds
            // nothing to parse.
            stringResponse = null;
            time = System.currentTimeMillis();
            RequestParams params = BaseActivity.getAsyncHttpClientParams(command, getRequestData(page));
            BaseActivity.getAsyncHttpClient().post(context, command.getUrl(), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    if (refreshListView.isRefreshing()) {
                        time = System.currentTimeMillis() - time;
                        // A pulled refresh stays visible for at least minRefresh: with 1000 ms and
                        // a reply after 300 ms, the reply is stored and completion is posted 700
                        // ms later, while a reply after 1200 ms is parsed at once.
                        if (time >= minRefresh) {
                            refreshListView.onRefreshComplete();
                            parseData(response);
                        } else {
                            stringResponse = response;
                            postRefreshComplete(minRefresh - time);
                        }
                    } else {
                        h.dismissProgressDialog(context);
                        parseData(response);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Either the pull or the dialog is ended before the failure toast, so neither
                    // stays open.
                    if (refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                    } else {
                        h.dismissProgressDialog(context);
                    }
                    Toast.makeText(context, getString(R.string.request_failed_tip), Toast.LENGTH_LONG).show();
                }
            });
        }

        void parseData(String response) {
            ResponsePacket packet = h.parseResponse(response);
            if (packet.isSuccess()) {
                update(packet);
            } else {
                // Packets that do not report success go to onRequestFailed instead of update.
                BaseActivity.onRequestFailed(context, packet);
            }
        }

        @Override
        public void onRefreshCompleteByPost() {
            // Parses the response held back by onSuccess, then clears it so a repeated call does
            // nothing.
            if (stringResponse != null) {
                parseData(stringResponse);
                stringResponse = null;
            }
        }

        /**
         * Subclasses supply the form fields for the given page, which fetchData passes with the
         * command to BaseActivity.getAsyncHttpClientParams.
         */
        protected abstract Map<String, String> getRequestData(int page);
    }
}
