/*
 * Package found by a scan; Gson maps the JSON keys id and num onto package_id and package_num, and
 * Data wraps the returned list.
 */
package com.cymemex.ebox.data;

import com.google.gson.annotations.SerializedName;
import com.cymemex.eboxlibrary.data.KeepFiled;

import java.util.List;

public class SimplePackageByScan {
    @SerializedName("id")
    public int package_id;
    @SerializedName("num")
    public String package_num;
    public String mail_company;

    public class Data implements KeepFiled {
        public List<SimplePackageByScan> list;
    }

}
