/*
 * Terminal location record whose community and number fields back the ITerminalInfo name and
 * number.
 */
package com.cymemex.ebox.data;

import com.baidu.mapapi.model.LatLng;
import com.cymemex.eboxlibrary.data.KeepFiled;

public class TerminalInfo implements ITerminalInfo, KeepFiled {
    public double location_x;
    public double location_y;
    public String community;
    public String number;

    @Override
    public String getTerminalName() {
        return community;
    }

    @Override
    public String getTerminalNumber() {
        return number;
    }

    @Override
    public LatLng getLatLng() {
        // location_y is used as latitude and location_x as longitude.
        return new LatLng(location_y, location_x);
    }
}
