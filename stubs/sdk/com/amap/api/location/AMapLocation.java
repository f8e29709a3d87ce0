// Stand-in for AMap location's AMapLocation (com.amap.api.location): a position fix with its city
// code and province. Error code 0 means a good fix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String cityCode;
    private final String province;

    AMapLocation(int errorCode, double latitude, double longitude, String cityCode, String province) {
        super("amap");
        this.errorCode = errorCode;
        this.cityCode = cityCode;
        this.province = province;
        setLatitude(latitude);
        setLongitude(longitude);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getProvince() {
        return province;
    }
}
