/*
 * Describes a service point shown on a map and in lists: its address, images, opening hours,
 * supported companies and map icon. Distance text, cached distance and sorting all measure against
 * one static reference location shared by every instance. setLatLon must be called before
 * getDistance(), getSimpleDistance or compareTo, because each of them reads that shared location.
 * isOpen reads business_time as an "HH:mm-HH:mm" range.
 */
package com.cymemex.ebox.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.cymemex.ebox.R;
import com.cymemex.ebox.data.sendpackage.Company;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.data.IProviderInfo;
import com.cymemex.eboxlibrary.data.KeepFiled;
import com.cymemex.eboxlibrary.util.SelectableItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProviderInfo implements IProviderInfo, Comparable<ProviderInfo>, IApplyCabinetInfo, KeepFiled, SelectableItem {
    public String /*本地标识id*/ terminal_id;
    public String terminal_number;//1001(智能柜或包裹停放寄存点)，2002(包裹停放寄存点)，3003(各进驻商)
    public String terminal_name;
    public int terminal_type;//1:智能柜，2:便利店，3:柜点
    public String province_name;
    public String city_name;
    public String area_name;
    public String detail_address;
    public double latitude;
    public double longitude;
    public List<String> terminal_imgs;
    public String contact;
    public String business_time;
    public boolean delivery_oauth;//是否开通快递员安全运送
    public boolean mail_oauth;//是否支持邮寄
    public boolean send_flag;//是否支持上门寄件点
    private List<Company> support_mcs;
    private boolean checked;

    @NonNull
    public List<Company> getCompanyList() {
        // When the server sent no list, a new empty list is returned, so anything added to it is
        // not kept on this object.
        return support_mcs != null ? support_mcs : new ArrayList<Company>();
    }

    @Deprecated
    public String getInstallAddress() {
        throw new IllegalStateException("Deprecated");
    }

    public String getDetailAddress() {
        // The city is left out: only province, area and detail address are joined.
        return province_name + area_name + detail_address;
    }

    public String getShortAddress() {
        return area_name + detail_address;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public String getProviderName() {
        return terminal_name;
    }

    public String getImgUrl(String tail) {
        // Uses the first non-empty image with tail appended, and returns "" if no image is
        // non-empty.
        for (String image : terminal_imgs) {
            if (!TextUtils.isEmpty(image)) {
                return image + tail;
            }
        }
        return "";
    }

    @Override
    public List<String> getImages() {
        return terminal_imgs;
    }

    @Override
    public String getOpenTime() {
        return business_time;
    }

    public boolean isOpen() {
        final Calendar c = Calendar.getInstance();
        // Current time as minutes since midnight, for example 9:30 gives 570.
        int t = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        String[] times = business_time.split("-");
        long start_time = parseTime(times[0]);
        long stop_time = parseTime(times[1]);
        // For "08:00-22:00" the bounds are 480 and 1320. Both are exclusive, so exactly 08:00
        // counts as closed.
        return start_time < t && t < stop_time;
    }

    private int parseTime(String time) {
        String[] ms = time.split(":");
        return Integer.parseInt(ms[0]) * 60 + Integer.parseInt(ms[1]);
    }

    public String getProviderId() {
        return terminal_id;
    }

    public String getProviderNumber() {
        return terminal_number;
    }

    public boolean isEbox() {
        return terminal_type == 1;
    }

    public int getIconId(boolean selected) {
        final int id;
        // Type 1 and type 2 get their own icons, and every other type falls back to the third.
        if (terminal_type == 1) {
            // 智能柜
            id = R.drawable.map_location;
        } else if (terminal_type == 2) {
            // 便利店
            id = R.drawable.shop_location;
        } else {
            // 寄存快递点
            id = R.drawable.station_location;
        }
        return id;
    }

    public static int[] getAllIcons() {
        return new int[]{R.drawable.map_location, R.drawable.shop_location, R.drawable.station_location};
    }

    public String getContact() {
        return contact;
    }

    /**
     * One reference location shared by all instances and written only through setLatLon.
     */
    private static LatLng latLon;

    public static void setLatLon(LatLng latLon) {
        ProviderInfo.latLon = latLon;
    }

    public String getDistance() {
        return getDistance(latLon.latitude, latLon.longitude);
    }

    private int distance = -1;

    public int getSimpleDistance() {
        // -1 marks "not yet computed". The value is computed once and is not refreshed if
        // setLatLon is later given a new location.
        if (distance == -1) {
            distance = (int) CommonBase.getDistance(latitude, longitude, latLon.latitude, latLon.longitude);
        }
        return distance;
    }

    public String getDistance(double latitude1, double longitude1) {
        double a = CommonBase.getDistance(latitude, longitude, latitude1, longitude1);
        // The distance is treated as meters. Below 1000 it prints whole meters, so 850.4 gives
        // "850米". Otherwise it prints kilometers to two places, so 2345 gives "2.35千米".
        return a < 1000 ? String.format("%.0f米", a) : String.format("%.2f千米", a / 1000);
    }

    public String getMarkerTitle() {
        return terminal_id;
    }

    @Override
    public int compareTo(@NonNull ProviderInfo another) {
        // Both distances are recomputed on every comparison. The nearer point sorts first, and
        // equal distances return 0.
        double a = CommonBase.getDistance(latitude, longitude, latLon.latitude, latLon.longitude);
        double b = CommonBase.getDistance(another.latitude, another.longitude, latLon.latitude, latLon.longitude);
        return a < b ? -1 : (a > b ? 1 : 0);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean check) {
        checked = check;
    }

}
