/*
 * Coupon shown in a selectable list; the numeric status drives isUsed and isExpired, while the
 * separate selected flag is toggled through SelectableItem.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.KeepFiled;
import com.cymemex.eboxlibrary.util.SelectableItem;

import java.io.Serializable;

public class Coupon implements SelectableItem, Serializable, KeepFiled
{
    public int id;
    /**
     * 1--未使用
     * 2--已使用
     * 3--过期
     */
    private int status;
    private String head;
    private String unit;
    private String expired_time;
    private String title;
    private String note;
    private boolean selected;

    public String getUnit()
    {
        return unit;
    }

    public String getCouponContent()
    {
        // Returns head as the coupon's main display text.
        return head;
    }

    public String getDate()
    {
        return expired_time;
    }

    public String getNote()
    {
        return note;
    }

    public String getTitle()
    {
        return title;
    }

    @Override
    public boolean isChecked()
    {
        // Selection does not depend on status, so a used or expired coupon still reports checked
        // if setChecked(true) was called on it.
        return selected;
    }

    @Override
    public void setChecked(boolean b)
    {
        selected = b;
    }

    public boolean isExpired()
    {
        return status == 3;
    }

    public boolean isUsed()
    {
        return status == 2;
    }
}
