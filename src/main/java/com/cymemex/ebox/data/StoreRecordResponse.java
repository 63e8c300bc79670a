/*
 * One page of stored package records: the total count, the page number and the items.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.KeepFiled;

import java.util.List;

public class StoreRecordResponse implements KeepFiled {

    public int count;
    public int page;

    public List<SimplePackageItem> list;
}
