/*
 * Stand-in for Baidu's location SDK (not served here): a location result. The stand-in client has
 * no fix to give, so its results carry no address.
 */
package com.baidu.location;

public class BDLocation {

    public static final int TypeServerError = 167;

    int locType;
    String province;
    String city;
    String district;

    public int getLocType() {
        return locType;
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
}
