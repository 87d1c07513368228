/*
 * Stand-in for the AMap location SDK (a device and its location server, not rebuilt). It asks no
 * server and finds no address, so the timeout, sensor, address and mock settings change nothing.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private boolean onceLocation = false;
    private long interval = 2000;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long millis) {
        interval = millis;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setHttpTimeOut(long millis) {
    }

    public void setSensorEnable(boolean enable) {
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setMockEnable(boolean enable) {
    }
}
