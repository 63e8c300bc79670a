/*
 * Shows one counter tile per enum fetch type and refreshes all counts with a single request.
 * initView finds the tiles in the layout by content description and gives each tile its type's
 * ordinal as a view id, in depth-first order. After that, update(type, count) and clicks find a
 * tile by ordinal. A tap posts the type as a sticky EventBus event before the subclass handles it,
 * so a screen opened next can read the type.
 */
package com.cymemex.eboxlibrary.util;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.BaseFragment;
import com.cymemex.eboxlibrary.R;
import com.cymemex.eboxlibrary.data.IHttpCommand;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.PopItem;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.widget.XSwipeRefreshLayout;

import java.io.Serializable;
import java.util.List;

import org.simple.eventbus.EventBus;

public abstract class BaseListFragment<FetchType extends Enum & BaseListFragment.Background & Serializable & PopItem> extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    protected FetchType[] fetchTypes;
    protected ViewGroup itemLayout;
    protected XSwipeRefreshLayout refreshLayout;
    private int idIndex;
    /**
     * Static and assigned in every onCreate, so all instances share the default bus.
     */
    protected static EventBus eventBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout = (XSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.money);
        initView();
    }

    @Override
    public void onRefresh() {
        onShown();
    }

    protected void initView() {
        itemLayout = (ViewGroup) findViewById(R.id.itemLayout);
        fetchTypes = getAllFetchType();
        idIndex = 0;
        // Ids are handed out in depth-first layout order, so the tiles must appear in the same
        // order as getAllFetchType(). More tagged tiles than types throws
        // ArrayIndexOutOfBoundsException.
        findView(itemLayout, getString(R.string.filter_item));
        int padding = getResources().getDimensionPixelOffset(R.dimen.spacing_large);
        for (FetchType type : fetchTypes) {
            // A negative background id is rejected, so every type must supply a real drawable.
            if (type.getBackgroundResourceId() < 0)
                throw new IllegalArgumentException("unused BackgroundResourceId please remove it");
            View view = itemLayout.findViewById(type.ordinal());
            h.setText(view, R.id.textViewName, type.getName());
            h.setText(view, R.id.textViewCount, "-");
            view.setBackgroundResource(type.getBackgroundResourceId());
            // Padding is set after the background, because setting a background can replace the
            // view's padding with the drawable's.
            view.setPadding(padding, padding, padding, padding);
            view.setOnClickListener(this);
            view.setTag(type);
        }
    }

    protected void findView(ViewGroup itemLayout, String tag) {
        CharSequence description = itemLayout.getContentDescription();
        // A matching group becomes a tile and its children are not searched; any other group is
        // searched recursively.
        if (description != null && description.toString().equals(tag))
            itemLayout.setId(fetchTypes[idIndex++].ordinal());
        else {
            for (int i = 0; i < itemLayout.getChildCount(); i++) {
                View view = itemLayout.getChildAt(i);
                if (view instanceof ViewGroup) findView((ViewGroup) view, tag);
            }
        }
    }


    public void update(FetchType type, int count) {
        View view = itemLayout.findViewById(type.ordinal());
        h.setText(view, R.id.textViewCount, count);
    }

    @Override
    public void onClick(View v) {
        FetchType type = (FetchType) v.getTag();
        // Posted sticky so that a receiver created after this click still gets the type.
        eventBus.postSticky(type);
        onClick(type);
    }

    public abstract void onClick(FetchType type);


    public abstract IHttpCommand getCommand();

    public abstract FetchType[] getAllFetchType();

    @Override
    protected void onShown() {
        update();
    }

    void update() {
        // The spinner is started for calls that don't come from a pull gesture, such as onShown.
        if (!refreshLayout.isRefreshing()) refreshLayout.setRefreshing(true);
        BaseActivity.sendRequest(context, getCommand(), new OnResponseListener(context, false, false) {
            @Override
            public boolean onResponse(ResponsePacket packet, Dialog progressDialog) {
                if (packet.isSuccess()) {
                    String json = gson.toJson(packet.data);
                    // When the data serializes to an object, the first array is cut out of the
                    // JSON text; e.g. {"c":[3,0,5]} becomes [3,0,5].
                    if (json.contains("{"))
                        json = json.substring(json.indexOf("["), json.indexOf("]") + 1);
                    List<Integer> data = gson.fromJson(json, new TypeToken<List<Integer>>() {
                    }.getType());
                    BaseListFragment.this.update(data);
                } else BaseActivity.onRequestFailed(context, packet);
                refreshLayout.setRefreshing(false);
                return false;
            }
        });
    }

    protected void update(List<Integer> data) {
        // Counts are matched to types by index, so the reply needs at least one number per type,
        // or get throws IndexOutOfBoundsException.
        for (int i = 0; i < fetchTypes.length; i++) {
            update(fetchTypes[i], data.get(i));
        }
    }

    public interface Background {
        public int getBackgroundResourceId();
    }
}
