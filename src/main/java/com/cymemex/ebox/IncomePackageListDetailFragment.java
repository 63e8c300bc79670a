/*
 * A list fragment for incoming package groups, loaded with the receiveListGroup command and
 * filtered by the types from IncomePageFetchType.get4filter. Clicking any filter type opens the
 * full IncomePackageListFragment list. When the fragment is shown and the newPackageTip flag is
 * set, that flag is posted on the event bus.
 */
package com.cymemex.ebox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.IncomePageFetchType;
import com.cymemex.ebox.data.SmartData;
import com.cymemex.eboxlibrary.BaseListActivity;
import com.cymemex.eboxlibrary.util.BaseListFragment;

public class IncomePackageListDetailFragment extends BaseListFragment<IncomePageFetchType> {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.income_package_list_detail_layout, container, false);
    }

    @Override
    public IncomePageFetchType[] getAllFetchType() {
        return IncomePageFetchType.get4filter();
    }

    @Override
    public void onClick(IncomePageFetchType incomePageFetchType) {
        // The clicked type is not used; every type opens the same list.
        BaseListActivity.start(context, IncomePackageListFragment.class);
    }

    @Override
    public HttpCommand getCommand() {
        return HttpCommand.receiveListGroup;
    }

    @Override
    protected void onShown() {
        super.onShown();
        // The tip is posted only while its stored flag is true.
        if (SmartData.newPackageTip.getBoolean(context)) {
            eventBus.post(SmartData.newPackageTip);
        }
    }
}
