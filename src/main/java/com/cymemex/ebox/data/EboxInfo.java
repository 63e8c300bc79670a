/*
 * Cabinet site description with coordinates and pricing, all kept as strings: three postage tiers
 * by weight, plus the insurance ratio and its cap.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.KeepFiled;

public class EboxInfo implements KeepFiled {

    public String number;
    public String branch;
    public String location_x;
    public String location_y;
    public String postage_s; //小于2kg快递价
    public String postage_m; //2-5kg快递价
    public String postage_l; //大于5kg快递价
    public String insured_ratio;    //保价率
    public String max_cost;         //保价上限
}
