/*
 * Generic paged message list. It is started with an ISimpleProviderInfo extra, which is read back
 * when the layout is set; that sets the title and starts a refresh through the subclass's
 * PullRefreshHelper. The helper fetches pages with the subclass's command and parses the raw
 * response into PAGEDDATA. The first page or a refreshAll load replaces the adapter's contents,
 * and later pages are appended. Loading more is allowed while the reported total exceeds the
 * adapter count. Avatars come from the latest parsed page, chosen by message direction.
 */
package com.cymemex.eboxlibrary;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.garrolia.xintent.XIntent;
import com.cymemex.eboxlibrary.base.IMessageListOnLoadListener;
import com.cymemex.eboxlibrary.base.MessageListBaseAdapter;
import com.cymemex.eboxlibrary.data.IBaseMessage;
import com.cymemex.eboxlibrary.data.IPagedMessage;
import com.cymemex.eboxlibrary.data.ISimpleProviderInfo;
import com.cymemex.eboxlibrary.data.OnDelayResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.IPullRefreshHelper;

import java.util.List;

/**
 * desc:消息通用列表Activity
 */
public abstract class BaseMessageListActivity<ITEM extends IBaseMessage, PAGEDDATA extends IPagedMessage<ITEM>> extends BaseActivity {

    protected MessageListBaseAdapter<ITEM> adapter;
    protected ISimpleProviderInfo providerInfo;
    protected PullRefreshHelper pullRefreshHelper;
    protected boolean refreshAll;

    public static <T extends Activity> void start(Context context, Class<T> msgActivity, ISimpleProviderInfo simpleProviderInfo) {
        XIntent.startActivity(context, msgActivity, simpleProviderInfo);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super.setContentView because the helper's constructor looks up views from
        // this layout.
        setProviderId(XIntent.readSerializableExtra(this, ISimpleProviderInfo.class));
    }

    void setProviderId(ISimpleProviderInfo providerInfo) {
        // Without the extra there is no title, helper or fetch, and pullRefreshHelper stays null.
        if (providerInfo != null) {
            this.providerInfo = providerInfo;
            setTitle(providerInfo.getProviderName());
            pullRefreshHelper = getPullRefreshHelper();
            pullRefreshHelper.onRefresh();
        }
    }

    public abstract PullRefreshHelper getPullRefreshHelper();

    protected abstract int getFirstPage();

    protected abstract class PullRefreshHelper extends IPullRefreshHelper<ITEM, PAGEDDATA> {

        public PullRefreshHelper(Class<PAGEDDATA> responseCls) {
            // Pages hold 20 items, and getFirstPage is called while the helper is being built.
            super(BaseMessageListActivity.this, BaseMessageListActivity.this.findViewById(R.id.swipeRefreshLayout), responseCls, 20, BaseMessageListActivity.this.getFirstPage());
            refreshLayout.setOnLoadListener(new IMessageListOnLoadListener(listView, BaseMessageListActivity.this.findViewById(R.id.contentLayout)) {
                @Override
                public boolean haseNextPage() {
                    // With a total of 45 and 40 loaded, more pages are available; with 40 of 40
                    // there are none. Before the first response data is null, so the answer is
                    // false.
                    return data != null && data.getTotalSize() > getAdapter().getCount();
                }

                @Override
                public void onLoad() {
                    PullRefreshHelper.this.onLoadMore();
                }
            });
        }

        protected int getNewPageSize() {
            // With refreshAll set this is Integer.MAX_VALUE, so a single page can hold the whole
            // list.
            return refreshAll ? Integer.MAX_VALUE : PAGE_SIZE;
        }

        @Override
        public void onRefresh() {
            // Turns the spinner on when the refresh is started from code, as in setProviderId.
            if (!refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(true);

            // When the list already has items, a refresh requests nextPageIndex instead of
            // reloading the first page.
            if (adapter == null || adapter.isEmpty()) {
                fetchData(FIRST_PAGE);
            } else {
                fetchData(nextPageIndex());
            }
        }

        @Override
        public void onLoadMore() {
            // The load-more listener requests the next page; a refreshAll load asks for FIRST_PAGE.
            fetchData(refreshAll ? FIRST_PAGE : nextPageIndex());
        }

        @Override
        protected void fetchData(final int page) {
            sendRequest(context, getCommand(), new OnDelayResponseListener(context, 1500) {
                @Override
                public void onSuccess(ResponsePacket packet) {
                    // data is replaced on every success, so hasNextPage and the avatars read the
                    // latest page.
                    data = gson.fromJson(packet.rawResponse, responseCls);
                    List<ITEM> list = data.getDatas();
                    // An empty page leaves the adapter unchanged.
                    if (!list.isEmpty()) {
                        MessageListBaseAdapter<ITEM> adapter = getAdapter();
                        if (refreshAll || page == FIRST_PAGE) {
                            adapter.notifyDataSetChanged(list);
                            if (!refreshAll)
                                listView.setSelection(list.size());
                        } else {
                            // Later pages are appended, date dividers are computed for the new
                            // items, and the adapter is set on the list again so the rows redraw.
                            adapter.getList().addAll(list);
                            adapter.initDateDivider(list);
                            adapter = getAdapter();
                            listView.setAdapter(adapter);
                        }
                    }
                }

                @Override
                public void showProgress(boolean show) {
                    // Only hiding is handled; a request to show the spinner is ignored.
                    if (!show)
                        refreshLayout.cancelProcess();
                }
            }, getRequestData(page));
        }

        @Override
        protected MessageListBaseAdapter<ITEM> getAdapter() {
            if (adapter == null) {
                // Created once, on first use; providerInfo is already set because fetching starts
                // only from setProviderId.
                adapter = new MessageListBaseAdapter<ITEM>(context, providerInfo.isEbox()){
                    @Override
                    public String getImageUrl(ITEM msg) {
                        String url = "";
                        // Incoming messages use the provider's photo, outgoing ones the user's,
                        // and any other type gets "".
                        switch (msg.getMessageType()) {
                            case incoming:
                                url = data.getProviderPhoto();
                                break;
                            case outgoing:
                                url = data.getUserPhoto();
                                break;
                        }
                        return url;
                    }
                };
            }
            return adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }

    public abstract void showEboxInfo(View view);
}
