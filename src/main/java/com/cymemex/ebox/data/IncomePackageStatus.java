/*
 * Maps the numeric income status to a label and a drawable; the order of the constants matters
 * because get looks them up by position.
 */
package com.cymemex.ebox.data;

import com.cymemex.ebox.R;

public enum IncomePackageStatus
{
    unfetch("待取", R.drawable.income_package_unfetch),
    received("已取", R.drawable.income_package_received),
    back("撤回", R.drawable.income_package_back),
    ;

    /**
     * Cached once, because values() returns a fresh copy on every call.
     */
    private static final IncomePackageStatus[] statuses = values();

    final String name;
    final int icon;

    public boolean isBack()
    {
        return this == back;
    }

    public boolean isFinished(boolean paied)
    {
        // Parsed as (received && paied) || back, so a withdrawn package is finished whether it was
        // paid or not.
        return this == received && paied || this == back;
    }

    public static IncomePackageStatus get(int status)
    {
        // 0 gives unfetch, 1 gives received and 2 gives back; any other value throws
        // ArrayIndexOutOfBoundsException.
        return statuses[status];
    }

    public boolean isUnfetch()
    {
        return this == unfetch;
    }

    IncomePackageStatus(String name, int icon)
    {
        this.name = name;
        this.icon = icon;
    }

    public int getIcon()
    {
        return icon;
    }

    public String getName()
    {
        return name;
    }
}
