/*
 * Contract for a package that has an amount to pay and a refresh flag that callers set and query.
 */
package com.cymemex.ebox.data;

import java.io.Serializable;

public interface MoneyDetail extends Serializable {
    float getToPayMoney();
    int getPackageId();

    void setRefreshFlag();
    boolean needRefresh();
}
