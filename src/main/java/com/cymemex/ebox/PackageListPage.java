/*
 * Paged, pull-to-refresh list of the user's packages, filtered by StoreRecordSearchType and loaded
 * with sendPackageList. Tapping a row fetches that package's full detail and handleSwitch picks
 * the screen for its status. The static showPage and handleSwitch helpers are also used by other
 * screens: both fetch the detail first and then start an activity with it, setting its newPackage
 * flag. package_id decides whether requests page normally (-1) or are pinned to the first page
 * with a package id; onNewIntent resets it to -1.
 */
package com.cymemex.ebox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.PackageDetail;
import com.cymemex.ebox.data.PackageStatus;
import com.cymemex.ebox.data.SimplePackageItem;
import com.cymemex.ebox.data.StoreRecordSearchType;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.BaseFragment;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.data.IHttpCommand;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.BaseGooglePullListFragment;
import com.cymemex.eboxlibrary.util.IBaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 包裹列表
 */
public class PackageListPage extends BaseGooglePullListFragment<SimplePackageItem, SimplePackageItem.PagedResponse, StoreRecordSearchType> {

    /**
     * The row the user tapped last, set in onItemClick.
     */
    protected SimplePackageItem p;

    public PackageListPage() {
        // The -1 matches the package_id value that getRequestData treats as no chosen package and
        // that onNewIntent resets to.
        super(10, 0, StoreRecordSearchType.all, -1);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.package_list_layout, container, false);
	}

    @Override
    protected StoreRecordSearchType[] getAllFetchType() {
        // This list offers every filter type, while PackageListDetailPage offers only
        // get4filter().
        return StoreRecordSearchType.values();
    }

    class MyAdapter extends IBaseAdapter<SimplePackageItem> {

        Resources resources = PackageListPage.this.getResources();

        public MyAdapter(Context context, List<SimplePackageItem> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter inflates the row layout or reuses convertView.
            View view = getView(position, convertView, parent, R.layout.package_list_item_layout);
            SimplePackageItem record = getItem(position);
            PackageStatus status = record.getPackageStatus();

            // The creation time is shown as received, without formatting.
            h.setText(view, R.id.textViewStatusDate, record.create_time);

            // 是否超时
            h.show(findViewById(R.id.textViewTimeout), record.outtime_flag && status.is2Store());
            h.setText(view, R.id.textViewToCity, record.receiver_city);
            h.setText(view, R.id.textViewName, record.receiver_name);
            h.setText(view, R.id.textViewStatus, status.getName());

            return view;
        }
    }

    @Override
    protected BasePullRefreshHelper getPullRefreshHelper() {
        return new MyPullRefreshHelper();
    }

    class MyPullRefreshHelper extends BasePullRefreshHelper {

        public MyPullRefreshHelper() {
            // Pages are parsed as SimplePackageItem.PagedResponse.
            super(SimplePackageItem.PagedResponse.class, true);
        }

        @Override
        protected void onSetListViewAdapter() {
            // The divider is set up before the base class attaches the adapter.
            CommonBase.setListviewDividerInHeader(listView, R.color.item_divider_large, R.dimen.list_item_divider_height_large);
            super.onSetListViewAdapter();
        }

        @Override
        protected Map<String, String> getRequestData(int page) {
            Map<String, String> data = null;

            // With package_id -1 the requested page is used; any other value pins the request to
            // the first page and adds the package_id of the tapped item.
            if (package_id == -1)
                data = BaseActivity.keyValueMap("status", fetchType.getCode(), "page", page, "pagesize", PAGE_SIZE);
            else
                data = BaseActivity.keyValueMap("status", fetchType.getCode(), "page", FIRST_PAGE, "pagesize", PAGE_SIZE, "package_id", p.package_id);

            return data;
        }

        @Override
        public IHttpCommand getCommand() {
            return HttpCommand.sendPackageList;
        }

        @Override
        protected IBaseAdapter<SimplePackageItem> getAdapter() {
            // The adapter is created once with no list and attached to the list view; later calls
            // return the same instance.
            if (adapter == null) {
                adapter = new MyAdapter(context, null);
                listView.setAdapter(adapter);
            }
            return adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position) {
            // Kept in p so getRequestData can read its package_id later.
            p = adapter.getItem(position);
            handleSwitch(context, p.package_id, false);
        }
    }

    /**
     * Same as the three-argument form with newPackage false.
     */
    public static void handleSwitch(final Context context, int package_id) {
        handleSwitch(context, package_id, false);
    }

    /**
     * Fetches the detail, copies newPackage onto it and opens the screen for its status: uncode,
     * back and finished open the detail screen, unpaied opens payment, toStore the store screen
     * and reject the return screen; any other status opens nothing.
     */
    public static void handleSwitch(final Context context, int package_id, final boolean newPackage) {
        BaseActivity.sendRequest(context, HttpCommand.sendPackageDetail, new OnResponseListener(context) {

            @Override
            public boolean onResponse(ResponsePacket packet, Dialog progressDialog) {
                PackageDetail p = BaseFragment.h.parseResponse(packet, PackageDetail.class);
                p.newPackage = newPackage;
                switch (p.getPackageStatus()) {
                    case uncode:
                    case back:
                    case finished:
                        CommonBase.startActivity(context, PackageDetailActivity.class, p);
                        break;
                    // 待支付
                    case unpaied:
                        CommonBase.startActivity(context, PayActivity.class, p);
                        break;
                    case toStore:
                        CommonBase.startActivity(context, ToStorePackageActivity.class, p);
                        break;
                    case reject:
                        CommonBase.startActivity(context, GetPackageBackActivity.class, p);
                        break;
                    default:
                        break;
                }
                return false;
            }
        }, "package_id", package_id);
    }

    public static void showPage(final Context context, final Class<? extends Activity> activity, int package_id) {
        showPage(context, activity, package_id, false);
    }

    /**
     * Like handleSwitch, but always opens the given activity whatever the status.
     */
    public static void showPage(final Context context, final Class<? extends Activity> activity, int package_id, final boolean newPackage) {
        BaseActivity.sendRequest(context, HttpCommand.sendPackageDetail, new OnResponseListener(context) {

            @Override
            public boolean onResponse(ResponsePacket packet, Dialog progressDialog) {
                PackageDetail p = BaseFragment.h.parseResponse(packet, PackageDetail.class);
                p.newPackage = newPackage;
                CommonBase.startActivity(context, activity, p);
                return false;
            }
        }, "package_id", package_id);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Reset before the base handling so that it sees no chosen package.
        package_id = -1;// 重置
        super.onNewIntent(intent);
    }

    /**
     * Only starts MainActivity; any list reload comes from what MainActivity does when started.
     */
    public static void updatePackageListview(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }
}
