/*
 * Record-status filter options, each with a display name, an icon resource and the numeric status
 * code. The code is what is sent or matched, while the constant order is the display order, so the
 * two differ: wait is third but has code 5. The checked flag lives on the enum constants, which
 * are singletons, so it is shared by every list that shows them.
 */
package com.cymemex.ebox.data;

import com.cymemex.ebox.R;
import com.cymemex.eboxlibrary.data.PopItem;
import com.cymemex.eboxlibrary.data.TypeCode;
import com.cymemex.eboxlibrary.util.BaseListFragment;

import java.io.Serializable;

public enum StoreRecordSearchType implements PopItem, Serializable, BaseListFragment.Background, TypeCode {
    //    0：全部；1:待存入;2:待支付;3:已完成;4:拒收待取回;5:验视中;6拒收已取回
    all("全部", -1, 0),
    toStoreIn("待存入", R.drawable.filter_type_1, 1),
    wait("验视中", R.drawable.filter_type_2, 5),
    unpaied("待支付", R.drawable.filter_type_3, 2),
    rejection("拒收待取回", R.drawable.filter_type_6, 4),
    back("拒收已取回", R.drawable.filter_type_4, 6),
    finished("已完成", R.drawable.filter_type_5, 3);

    /**
     * Every constant except all, in declaration order; a new array is built on each call.
     */
    public static StoreRecordSearchType[] get4filter() {
        return new StoreRecordSearchType[]{toStoreIn, wait, unpaied, rejection, back, finished};
    }

    final String name;
    final int rid;
    /**
     * Mutable on a shared constant, so a change here shows up everywhere the constant is used in
     * the process.
     */
    private boolean checked;

    @Override
    public int getBackgroundResourceId() {
        return rid;
    }

    StoreRecordSearchType(String name, int rid, int code) {
        this.name = name;
        this.rid = rid;
        this.code = code;
    }

    @Override
    public String getName() {
        return name;
    }


    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    private final int code;

    @Override
    public int getCode() {
        return code;
    }
}
