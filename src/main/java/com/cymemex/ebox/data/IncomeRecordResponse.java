/*
 * Page of incoming package records, with the total count and the page number.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.KeepFiled;

import java.util.List;

public class IncomeRecordResponse implements KeepFiled
{
    public int count;
    public List<IncomePackage> list;
    public int page;
}
