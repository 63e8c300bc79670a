/*
 * Gson-filled contact record in which the JSON keys "name" and "pack_name" fill terminal_num and
 * package_num.
 */
package com.cymemex.ebox.data;

import com.google.gson.annotations.SerializedName;
import com.cymemex.eboxlibrary.data.KeepFiled;

public class Precontact implements KeepFiled {
    public String phone;
    public String mobile;
    public String wx_time;
    public String p_time;
    @SerializedName("name")
    public String terminal_num;
    public String terminal_name;
    @SerializedName("pack_name")
    public String package_num;
}
