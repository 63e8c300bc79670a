// Stand-in for the Baidu location SDK's fix (not served by any registry): a position with its address, where known.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    String province;
    String city;
    String district;
    String street;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
