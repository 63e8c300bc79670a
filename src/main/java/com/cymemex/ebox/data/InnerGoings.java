/*
 * Tracking entry built from a millisecond timestamp, with an enable flag.
 */
package com.cymemex.ebox.data;

import com.cymemex.ebox.util.Kuaidi100Util;

public class InnerGoings extends Kuaidi100Util.Goings
{
    public boolean enable;

    public InnerGoings(long millisecond, String info, boolean enable)
    {
        // The parent constructor receives the formatted text, and the inherited date is then
        // overwritten with the raw milliseconds.
        super(f.format(millisecond), info);
        this.date = millisecond;
        this.enable = enable;
    }
}
