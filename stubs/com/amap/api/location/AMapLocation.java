/*
 * Stand-in for the AMap location SDK (a device and its location server, not rebuilt): a position
 * from Android's LocationManager, or an error. With no location server there is no address, so its
 * fields are empty.
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
    public static final int ERROR_NO_POSITION = 12;
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_OTHER = 0;

    private final int errorCode;
    private final String errorInfo;

    AMapLocation(Location location) {
        super(location);
        errorCode = 0;
        errorInfo = "success";
    }

    AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? LOCATION_TYPE_GPS : LOCATION_TYPE_OTHER;
    }

    /** 1 good (a GPS fix within 50 m), 0 bad (a worse GPS fix), -1 unknown (no GPS fix). */
    public int getGpsAccuracyStatus() {
        if (getLocationType() != LOCATION_TYPE_GPS) {
            return -1;
        }
        return hasAccuracy() && getAccuracy() <= 50 ? 1 : 0;
    }

    public String getBuildingId() { return ""; }

    public String getFloor() { return ""; }

    public String getAddress() { return ""; }

    public String getStreet() { return ""; }

    public String getStreetNum() { return ""; }

    public String getDistrict() { return ""; }

    public String getCity() { return ""; }

    public String getProvince() { return ""; }

    public String getCountry() { return ""; }

    public String getCityCode() { return ""; }

    public String getAdCode() { return ""; }

    public String getPoiName() { return ""; }

    public String getAoiName() { return ""; }

    public String getLocationDetail() { return ""; }
}
