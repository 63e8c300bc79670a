/*
 * Each constant holds a Chinese label for the filter pop-up and a drawable that serves as the list
 * background. get4filter offers every group, in declaration order.
 */
package com.cymemex.ebox.data;

import com.cymemex.ebox.R;
import com.cymemex.eboxlibrary.data.PopItem;
import com.cymemex.eboxlibrary.util.BaseListFragment;

import java.io.Serializable;

/**
 * The groups of received packages, in the order of IncomePackageStatus (the receiveListGroup
 * counts come in this order).
 */
public enum IncomePageFetchType implements PopItem, Serializable, BaseListFragment.Background {
    unfetch("待取", R.drawable.filter_type_1),
    received("已取", R.drawable.filter_type_5),
    back("撤回", R.drawable.filter_type_4);

    public static IncomePageFetchType[] get4filter() {
        return values();
    }

    final String name;
    final int rid;
    /**
     * The flag lives on the enum constant itself. That makes it one shared checked state per group
     * for the whole process, not one per screen.
     */
    private boolean checked;

    IncomePageFetchType(String name, int rid) {
        this.name = name;
        this.rid = rid;
    }

    @Override
    public int getBackgroundResourceId() {
        return rid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
