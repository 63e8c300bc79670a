/*
 * Package found by a scan, with its three fee parts; ResponseData groups such packages under one
 * terminal and totals the fees of the checked ones.
 */
package com.cymemex.ebox.data;

import com.google.gson.annotations.SerializedName;
import com.cymemex.eboxlibrary.data.KeepFiled;
import com.cymemex.eboxlibrary.util.SelectableItem;

import java.io.Serializable;
import java.util.List;

public class IncomePackageByScan implements KeepFiled, Serializable, SelectableItem {
    @SerializedName("id")
    public int package_id;
    public String mobile;
    public String mail_company;
    @SerializedName("num")
    public String package_num;
    public float expired_money;
    public float pay_money;
    public float fetch_money;

    public float getAllMoney() {
        // Sums all three fees for this one package, whether or not it is checked.
        return pay_money + fetch_money + expired_money;
    }

    /**
     * Starts as true, so every package begins selected and counts toward the total until it is
     * unchecked.
     */
    private boolean checked = true;

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean b) {
        checked = b;
    }

    public class ResponseData implements KeepFiled, Serializable {
        public String terminal_name;
        public String terminal_id;

        int terminal_type; //1为易盒，3为代驿站

        public List<IncomePackageByScan> list;

        public boolean isEbox() {
            return terminal_type == 1;
        }

        public boolean isStation() {
            return terminal_type == 3;
        }

        public float getAllMoney() {
            float money = 0;
            // list must be non-null. For example, packages totalling 3.0 and 2.5, with the second
            // one unchecked, give 3.0.
            for (IncomePackageByScan i : list) {
                if (i.isChecked()) {
                    money += i.getAllMoney();
                }
            }
            return money;
        }
    }
}
