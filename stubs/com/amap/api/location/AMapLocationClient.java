/*
 * Stand-in for the AMap location SDK's client (a device and its location server, not rebuilt): it
 * takes the device's last known position from Android's LocationManager, by the provider that the
 * mode implies, and hands it to its listener on the main thread once, or every interval until it is
 * stopped. It shows and removes the background notification it is given.
 */
package com.amap.api.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static boolean privacyShown = false;
    private static boolean privacyAgreed = false;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private int notificationId = -1;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    /** Throws until the user was shown the privacy policy and agreed to it. */
    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) {
            throw new Exception("the privacy policy was not agreed to");
        }
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    /**
     * Only posts the notification under that id. AMap's client also runs its location service in
     * the foreground with this notification so that it keeps locating in the background; this stub
     * has no service, so it changes nothing about how locating works.
     */
    public void enableBackgroundLocation(int id, Notification notification) {
        notificationId = id;
        notificationManager().notify(id, notification);
    }

    public void disableBackgroundLocation(boolean removeNotification) {
        if (removeNotification && notificationId != -1) {
            notificationManager().cancel(notificationId);
        }
        notificationId = -1;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(lastKnownLocation());
            }
            if (!option.isOnceLocation()) {
                handler.postDelayed(this, option.getInterval());
            }
        }
    };

    /**
     * AMap's client takes a fresh fix on each round. This stub only reads each provider's cached
     * last known position and keeps the newest by time. So every round repeats the same fix until
     * some other app updates the cache, and a device with nothing cached gets the error location
     * even where GPS could find a position.
     */
    private AMapLocation lastKnownLocation() {
        String[] providers;
        switch (option.getLocationMode()) {
            case Device_Sensors:
                providers = new String[]{LocationManager.GPS_PROVIDER};
                break;
            case Battery_Saving:
                providers = new String[]{LocationManager.NETWORK_PROVIDER};
                break;
            default:
                providers = new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
                break;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : providers) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(providers[0], AMapLocation.ERROR_NO_POSITION, "no location permission");
        }
        if (newest == null) {
            return new AMapLocation(providers[0], AMapLocation.ERROR_NO_POSITION, "no position known");
        }
        return new AMapLocation(newest);
    }
}
