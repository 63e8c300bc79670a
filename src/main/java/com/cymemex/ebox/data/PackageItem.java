/*
 * Package record held in public fields that also answers as a money detail and as a terminal with
 * a map position. Status is kept as an int code starting at -1 and turned into a PackageStatus on
 * each read, while setStatus writes back the first code of a status's array.
 */
package com.cymemex.ebox.data;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.cymemex.eboxlibrary.data.KeepFiled;

public class PackageItem implements MoneyDetail, ITerminalInfo, KeepFiled {

    public String title = "青羊总部基地T5-EBOX-大箱";
    public String branch_name = "顺丰快递";

    public String send = "成都市";
    public String receiver = "重庆市";
    public float cost = 100f;
    public String receiver_name = "张三";
    public String receiver_mobile = "13800000000";
    public String receiver_addr = "示例省示例市示例区示例路1号";
    public String time = "5-26 18:24";
    int status = -1;

    public PackageStatus getPackageStatus() {
        return PackageStatus.get(status);
    }

    public void setStatus(PackageStatus status) {
        // Only the first entry of the status's code array is stored.
        this.status = status.status[0];
    }

    public String send_number = "510000";
    public String receiver_number = "410000";
    public float weight = 0.59f;
    public float postage = 12.0f;
    public float insured = 1.0f;
    public long store_time;
    public long pay_time;
    public long fetch_time;
    public long update_time;

    public String package_number;

    private int surplus_time;

    public boolean isSent() {
        // TextUtils.isEmpty counts both null and "" as not sent.
        return !TextUtils.isEmpty(package_number);
    }

    public long getRemainedTime() {
        // Scales surplus_time by 1000, so 90 gives 90000.
        return surplus_time * 1000;
    }

    public double lat;
    public double lon;
    public String company_code;
    public String img1;
    public String img2;
    public String img3;

    public String reason;

    @Override
    public float getPostage() {
        return postage;
    }

    @Override
    public float getInsureCost() {
        return insured;
    }

    @Override
    public boolean needRefresh() {
        // A package whose status is unknown or not finished always asks for a refresh.
        return super.needRefresh() || getPackageStatus() == null || !getPackageStatus().isFinished();
    }

    @Override
    public String getTerminalName() {
        return title;
    }

    @Override
    public String getTerminalNumber() {
        return title;
    }

    @Override
    public LatLng getLatLng() {
        // lat and lon are passed in LatLng's latitude, longitude order.
        return new LatLng(lat, lon);
    }
}
