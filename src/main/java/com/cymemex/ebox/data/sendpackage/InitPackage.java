/*
 * Starting data for a package: id, name, telphone, addr, province, city, district, number,
 * discount and type, all public and Serializable, with no logic.
 */
package com.cymemex.ebox.data.sendpackage;

import com.cymemex.eboxlibrary.data.KeepFiled;

import java.io.Serializable;

public class InitPackage implements KeepFiled,Serializable{
    public int package_id;
    public String name;
    public String telphone;
    public String addr;
    public String province;
    public String city;
    public String district;
    public String number;
    public String discount;
    public String type;
}
