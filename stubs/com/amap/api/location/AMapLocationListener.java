/*
 * Stand-in for the AMap location SDK (a device and its location server, not rebuilt).
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
