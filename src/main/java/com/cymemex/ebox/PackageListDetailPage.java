/*
 * Fragment listing the store-record filter types from StoreRecordSearchType.get4filter(), loaded
 * with the sendListGroup command. Picking any entry opens the full PackageListPage, without
 * passing the chosen type. Each time the page is shown it posts the storeTip flag to the event bus
 * while that stored flag is true.
 */
package com.cymemex.ebox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.SmartData;
import com.cymemex.ebox.data.StoreRecordSearchType;
import com.cymemex.eboxlibrary.BaseListActivity;
import com.cymemex.eboxlibrary.util.BaseListFragment;

public class PackageListDetailPage extends BaseListFragment<StoreRecordSearchType> {

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.package_list_detail_layout, container, false);
	}

    @Override
    public StoreRecordSearchType[] getAllFetchType() {
        return StoreRecordSearchType.get4filter();
    }

    @Override
    public void onClick(StoreRecordSearchType type) {
        // The chosen type is not passed on; the list page opens with its own default filter.
        BaseListActivity.start(context, PackageListPage.class);
    }

    @Override
    public HttpCommand getCommand() {
        return HttpCommand.sendListGroup;
    }

    @Override
    protected void onShown() {
        super.onShown();
        // The tip event is posted on every showing while the stored flag stays true.
        if (SmartData.storeTip.getBoolean(context)) {
            eventBus.post(SmartData.storeTip);
        }
    }
}
