/*
 * Holds five integer counts, count1 through count5, filled from a response.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.KeepFiled;

public class ListDetail implements KeepFiled
{
    public int count1;
    public int count2;
    public int count3;
    public int count4;
    public int count5;
}
