/*
 * Common view of a terminal's name, number and map position, Serializable so implementations can
 * be written to object streams.
 */
package com.cymemex.ebox.data;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public interface ITerminalInfo extends Serializable {
    public String getTerminalName();

    public String getTerminalNumber();

    public LatLng getLatLng();
}
