/*
 * Base fragment for a paged, pull-to-refresh record list that can be filtered by a fetch type and
 * refresh a single record after the user returns from it. The subclass supplies the
 * BasePullRefreshHelper, the request data and the list of types. The chosen type is kept in
 * fetchType and mirrored as a sticky EventBus event keyed by its class, which is read in
 * onActivityCreated and removed on a new choice or on destroy. Tapping a row stores its key in
 * package_id and its needRefresh flag in refreshRecord. onResume then either skips the reload or
 * lets fetchData treat the reply as that one record.
 */
package com.cymemex.eboxlibrary.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.BaseApplication;
import com.cymemex.eboxlibrary.BaseFragment;
import com.cymemex.eboxlibrary.R;
import com.cymemex.eboxlibrary.data.IRecordRefresh;
import com.cymemex.eboxlibrary.data.OnDelayResponseListener;
import com.cymemex.eboxlibrary.data.PagedData;
import com.cymemex.eboxlibrary.data.PopItem;
import com.cymemex.eboxlibrary.data.PopupWindowHelper;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.data.TypeCode;
import com.cymemex.eboxlibrary.widget.ISimpleOnLoadListener;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public abstract class BaseGooglePullListFragment<Data extends DataKey<Integer> & IRecordRefresh, PAGEDDATA extends PagedData<Data>, FetchType extends Serializable & PopItem & TypeCode>
        extends BaseFragment {
    /**
     * Key of the last tapped record, or -1 when no record is awaiting a return-time update.
     */
    protected int package_id = -1;
    protected IBaseAdapter<Data> adapter;
    protected LinearLayout noRecordTip; //无数据提示
    protected final int PAGE_SIZE;
    protected final int FIRST_PAGE;
    private final int showTypeRid;
    protected FetchType fetchType;
    protected TextView typeName;
    protected BasePullRefreshHelper pullRefreshHelper;
    /**
     * Set from the tapped item's needRefresh(); when false, the next onResume skips reloading.
     */
    protected boolean refreshRecord;// 返回后是否需要刷新标志
    private StringRequest request;

    public void setFetchType(FetchType fetchType) {
        setFetchType(fetchType, false);
    }

    /**
     * With refresh true and the helper already built, the list reloads at once for the new type.
     */
    public void setFetchType(FetchType fetchType, boolean refresh) {
        this.fetchType = fetchType;
        updateFetchTypeName();
        if (refresh && pullRefreshHelper != null) {
            pullRefreshHelper.onRefresh();
        }
    }

    /**
     * defaultFetchType must not be null, because onActivityCreated and onDestroy use its class as
     * the sticky event key.
     */
    public BaseGooglePullListFragment(int PAGE_SIZE, int FIRST_PAGE, FetchType defaultFetchType, int showTypeRid) {
        this.PAGE_SIZE = PAGE_SIZE;
        this.FIRST_PAGE = FIRST_PAGE;
        this.showTypeRid = showTypeRid;
        fetchType = defaultFetchType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void updateFetchType(FetchType fetchType) {
        if (fetchType != null) {
            this.fetchType = fetchType;
            // The title text is changed only for types other than "全部", and it gets the name plus
            // a suffix; a null argument leaves the type unchanged but still refreshes the label.
            if (!fetchType.getName().equals("全部"))
                h.setText(contentView, R.id.titleTextview, fetchType.getName() + "快件");
        }
        updateFetchTypeName();
    }

    public void showType(View v) {
        // The popup is built once per anchor view and cached in its tag, so later taps reuse it
        // together with its selection state.
        PopupWindowHelper<FetchType> popupWindowHelper = (PopupWindowHelper<FetchType>) v.getTag();
        if (popupWindowHelper == null) {
            popupWindowHelper = new PopupWindowHelper<FetchType>(context, getAllFetchType()) {

                @Override
                public void onItemClick(FetchType checkItem) {
                    // Choosing the type that is already active does nothing, so no request is
                    // sent.
                    if (checkItem.getName().equals(fetchType.getName())) {
                        return;
                    }
                    // The old sticky event is dropped so that a stale selection is not restored
                    // when the fragment is created again.
                    h.eventBus.removeStickyEvent(fetchType.getClass());
                    updateFetchType(checkItem);
                    pullRefreshHelper.onRefresh();
                }
            };
            v.setTag(popupWindowHelper);
        }
        popupWindowHelper.show(v);
        // FetchType must also implement SelectableItem, since these casts rely on it; with no
        // type, the first one is chosen and checked.
        if (fetchType == null) {
            fetchType = getAllFetchType()[0];
            ((SelectableItem) fetchType).setChecked(true);
        }
        // The popup's selection is matched by name, so a type instance that differs from the
        // list's own entry still highlights the right row.
        if (!((SelectableItem) fetchType).isChecked()) {
            List<FetchType> list = popupWindowHelper.typeAdapter.getList();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getName().equals(fetchType.getName())) {
                    popupWindowHelper.typeAdapter.selectItem(i);
                    break;
                }
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noRecordTip = (LinearLayout) findViewById(R.id.noRecordLayout, true);
        pullRefreshHelper = getPullRefreshHelper();
        View view = findViewById(showTypeRid);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showType(v);
                }
            });
            typeName = (TextView) view.findViewById(R.id.textViewTypeName);
        }
        // The type posted as a sticky event by another screen wins over the default; when no event
        // is present, peek returns null and the current type stays.
        updateFetchType((FetchType) h.eventBus.peekStickyEvent(fetchType.getClass()));
    }

    protected void updateFetchTypeName(PopItem fetchType) {
        if (typeName != null && fetchType != null)
            this.typeName.setText(fetchType.getName());
    }


    final void updateFetchTypeName() {
        updateFetchTypeName(fetchType);
    }

    protected abstract BasePullRefreshHelper getPullRefreshHelper();

    protected abstract FetchType[] getAllFetchType();

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments don't reload; a visible one asks needRefresh whether a full or
        // single-record fetch is due.
        if (!isHidden() && needRefresh()) {
            pullRefreshHelper.onRefresh();
        }
    }

    private void resetPackageId() {
        package_id = -1;
    }

    /**
     * Returns false only when a record was tapped and doesn't need refreshing, clearing package_id
     * at the same time; e.g. key 42 with refreshRecord false gives false and -1. With
     * refreshRecord true, package_id stays 42, so fetchData updates only that row.
     */
    public boolean needRefresh() {
        boolean refresh = true;
        if (package_id != -1 && !refreshRecord) {
            resetPackageId();
            refresh = false;
        }
        return refresh;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pullRefreshHelper.onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the sticky event lets the next instance start from its default type.
        h.eventBus.removeStickyEvent(fetchType.getClass());
        if (request != null) request.cancel();
    }

    public abstract class BasePullRefreshHelper extends IPullRefreshHelper<Data, PAGEDDATA> {
        final long minRefresh;
        final boolean haseHeader;

        public BasePullRefreshHelper(Class<PAGEDDATA> responseCls) {
            this(responseCls, false);
        }

        public BasePullRefreshHelper(Class<PAGEDDATA> responseCls, boolean haseHeader) {
            super(getActivity(), findViewById(R.id.swipeRefreshLayout), responseCls, BaseGooglePullListFragment.this.PAGE_SIZE, BaseGooglePullListFragment.this.FIRST_PAGE);
            // Passed as the delay argument to OnDelayResponseListener on every fetch.
            minRefresh = 1500;
            this.haseHeader = haseHeader;
            // Load-more is driven by the inherited haseNextPage and onLoadMore, with a footer
            // layout that has no top padding.
            refreshLayout.setOnLoadListener(new ISimpleOnLoadListener(R.layout.loading_more_item_layout_without_top_padding) {

                @Override
                public boolean haseNextPage() {
                    return BasePullRefreshHelper.this.haseNextPage();
                }

                @Override
                public void onLoad() {
                    BasePullRefreshHelper.this.onLoadMore();
                }
            });
        }

        @Override
        protected void fetchData(final int page) {
            // The empty tip is hidden while loading and shown again only after a reply leaves the
            // adapter empty.
            showEmptyDataTip(false);
            // The key is captured when the request is sent, so the reply is handled in the same
            // mode (single record or page) as it was requested in.
            final int package_id = BaseGooglePullListFragment.this.package_id;
            BaseActivity.sendRequest(context, getCommand(), new OnDelayResponseListener(context, minRefresh) {

                @Override
                public void onSuccess(ResponsePacket packet) {
                    data = gson.fromJson(packet.rawResponse, responseCls);
                    List<Data> list = data.getDatas();
                    IBaseAdapter<Data> adapter = getAdapter();
                    // A pending key means the reply is that record; otherwise the first page
                    // replaces the list and a later page is appended.
                    if (package_id != -1) {
                        updateRecord(list);
                        resetPackageId();
                    } else if (page == FIRST_PAGE) {
                        adapter.notifyDataSetChanged(list);
                    } else {
                        adapter.getList().addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    showEmptyDataTip(adapter.isEmpty());
                }

                @Override
                public void showProgress(boolean isShow) {
                    // Only the end of loading is handled here: the spinner is stopped and never
                    // started.
                    if (!isShow) refreshLayout.setRefreshing(false);
                }
            }, getRequestData(page));
        }

        @Override
        protected abstract Map<String, String> getRequestData(int page);

        @Override
        public void showEmptyDataTip(boolean b) {
            h.show(noRecordTip, b);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With a header view, list positions are one ahead of adapter positions, so position 1
            // maps to item 0.
            if (haseHeader) position--;
            // Positions past the data, such as a load-more footer, are ignored.
            if (position < BaseGooglePullListFragment.this.adapter.getCount()) {
                onItemClick(parent, view, position);
                Data item = BaseGooglePullListFragment.this.adapter.getItem(position);
                // Kept so that onResume and fetchData can update or drop just this record after
                // the user comes back.
                package_id = item.getKey();
                refreshRecord = item.needRefresh();
            }
        }

        protected void updateRecord(Data record) {
            // A reply record with the pending key replaces the matching row in place; the Integer
            // key is unboxed for this comparison.
            if (record != null && record.getKey() == package_id) {
                List<Data> list = BaseGooglePullListFragment.this.adapter.getList();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Data d = list.get(i);
                    if (d.getKey().equals(record.getKey())) {
                        list.set(i, record);
                        BaseGooglePullListFragment.this.adapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else if (package_id != -1) {
                List<Data> list = BaseGooglePullListFragment.this.adapter.getList();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Data d = list.get(i);
                    if (d.getKey().equals(BaseGooglePullListFragment.this.package_id)) {
                        list.remove(i);
                        BaseGooglePullListFragment.this.adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        /**
         * An empty or null reply removes the pending row and one record replaces it. Several
         * records are rejected with an exception only in debuggable builds and ignored otherwise.
         */
        protected void updateRecord(List<Data> datas) {
            if (datas == null || datas.isEmpty()) {
                updateRecord((Data) null);
            } else if (datas.size() == 1) {
                updateRecord(datas.get(0));
            } else if (BaseApplication.isDebuggable())
                throw new IllegalArgumentException("update record response error, can't be multiple records");
        }

        public abstract void onItemClick(AdapterView<?> parent, View view, int position);

    }

}
