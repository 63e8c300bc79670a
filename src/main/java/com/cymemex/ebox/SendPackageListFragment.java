/*
 * Lists sent packages in pages, filtered by a status chosen in a radio group. A pull-refresh
 * helper owns the list and requests sendPackageList; status is the checked button's index plus
 * one. The helper's package_id chooses between a full paged reload (0) and a single-page request
 * tied to one package. Tapping a row stores that package's id and opens its steps screen, so on
 * return onResume refreshes only around that package. Otherwise onPause clears the radio selection
 * and onResume clicks the first button, which fires the listener again and reloads everything. A
 * refresh_tag event also triggers a reload.
 */
package com.cymemex.ebox;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.PackageDetail;
import com.cymemex.ebox.util.IBaseFragment;
import com.cymemex.ebox.view.SimpleOnLoadListener;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.IHttpCommand;
import com.cymemex.eboxlibrary.util.IBaseAdapter;
import com.cymemex.eboxlibrary.util.IPackageIdPullRefreshHelper;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SendPackageListFragment extends IBaseFragment {
    MyPullRefreshHelper pullRefreshHelper;
    MyAdapter adapter;
    /**
     * Holds values from 1 upward in radio-button order and is sent as the "status" request
     * parameter.
     */
    int status;
    RadioGroup type;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.package_list_detail_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreate because its constructor looks up swipeRefreshLayout
        // and noRecordLayout in the fragment's view.
        pullRefreshHelper = new MyPullRefreshHelper(context);
        type = (RadioGroup) findViewById(R.id.radioGroupType);
        Helper.resetRadioGroup(type, 0, new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck in onPause reports NO_ID, which is ignored here so clearing causes no
                // request.
                if (checkedId != RadioGroup.NO_ID) {
                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    if (radioButton.isChecked()) {
                        // For example, the third button gives status 3; resetting package_id to 0
                        // puts the helper back into full paged loading.
                        status = group.indexOfChild(radioButton) + 1;
                        pullRefreshHelper.package_id = 0;
                        pullRefreshHelper.onRefresh();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a full-refresh pause the group was cleared, so clicking the first button re-fires
        // the listener: status returns to 1 and the list reloads. After a row tap package_id is
        // nonzero, so only a refresh runs and status is kept.
        if (type != null && pullRefreshHelper.isRefreshAll()) {
            type.getChildAt(0).performClick();
        } else {
            pullRefreshHelper.onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears only in full-refresh mode, so a package-specific return keeps the current tab.
        if (pullRefreshHelper.isRefreshAll()) {
            type.clearCheck();
        }
    }

    View noRecordsTip;
    class MyPullRefreshHelper extends IPackageIdPullRefreshHelper<PackageDetail, PackageDetail.PagedResponse> {

        MyPullRefreshHelper(Context context) {
            super(context, SendPackageListFragment.this.findViewById(R.id.swipeRefreshLayout), PackageDetail.PagedResponse.class, 10, 0);
            noRecordsTip = SendPackageListFragment.this.findViewById(R.id.noRecordLayout, true);
        }

        @Override
        protected void onSetListViewAdapter() {
            // Added before the adapter is set; this single header is why onItemClick subtracts 1
            // from the position.
            listView.addHeaderView(new ImageView(context), null, false);
            super.onSetListViewAdapter();
        }

        @Override
        public void setOnLoadListener() {
            refreshLayout.setOnLoadListener(new SimpleOnLoadListener(this));
        }

        @Override
        public IHttpCommand getCommand() {
            return HttpCommand.sendPackageList;
        }

        @Override
        protected Map<String, String> getRequestData(int page) {
            // A full refresh sends the requested page. Otherwise the request always asks for
            // FIRST_PAGE plus package_id; after tapping package 42 it sends status, FIRST_PAGE,
            // PAGE_SIZE and package_id 42.
            return isRefreshAll() ? BaseActivity.keyValueMap("status", SendPackageListFragment.this.status,
                    "page", page, "pagesize", PAGE_SIZE)
                    : BaseActivity.keyValueMap("status", SendPackageListFragment.this.status,
                            "page", FIRST_PAGE, "pagesize", PAGE_SIZE, "package_id", package_id);
        }

        @Override
        protected IBaseAdapter<PackageDetail> getAdapter() {
            // Created on first use and kept on the fragment, so repeated calls return the same
            // instance.
            return SendPackageListFragment.this.adapter == null
                    ? (SendPackageListFragment.this.adapter = new MyAdapter(context))
                    : SendPackageListFragment.this.adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is shifted by the list header
            SendPackageStepsActivity.start(context, package_id = SendPackageListFragment.this.adapter.getItem(position - 1).package_id);
        }

        /**
         * Zero means no package was picked from the list.
         */
        boolean isRefreshAll() {
            return package_id == 0;
        }

        @Override
        public void showEmptyDataTip(boolean show) {
            Helper.show(noRecordsTip, show);
        }
    }

    class MyAdapter extends IBaseAdapter<PackageDetail> {

        MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getView(position, convertView, parent, R.layout.package_receiver_layout);
            PackageDetail detail = getItem(position);
            // Rows are filled by the same routine HomeFragment uses for receiver rows.
            HomeFragment.updateReceiverLayout(view, detail);
            return view;
        }
    }

    public static final String TAG_REFRESH = "refresh_tag";

    /**
     * Only true triggers a reload, and it uses the helper's current mode, so after a row tap it
     * reloads only around that package.
     */
    @Subscriber(tag = TAG_REFRESH)
    void refresh(boolean refresh) {
        if (refresh) {
            pullRefreshHelper.onRefresh();
        }
    }
}
