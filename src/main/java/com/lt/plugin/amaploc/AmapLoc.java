/*
 * Serves location requests from the web layer through the AMap location SDK. getCurrentPosition
 * parses the JSON into LocationParams and asks for location permissions, plus background and
 * notification permissions when watching on newer Android. It then calls startLocation, which
 * reuses or creates the one shared AMapLocationClient, sets up one-shot or periodic updates, and
 * installs a fresh LocationCallback. Each fix or error goes to the JS callback and, when an
 * absolute http(s) postToUrl results, is also POSTed there as JSON. The client, the current
 * listener and the privacy flag persist across calls on the same instance, and stop halts the
 * shared client.
 */
package com.lt.plugin.amaploc;

import notification.NotificationHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;

import net.Http;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lt.plugin.ActivityBase;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import location.LocationParams;

import org.json.JSONObject;

import core.CallbackUtils;
import core.JsCallback;
import core.Plugin;
import core.Utils;

import app.R;

public class AmapLoc implements Plugin {
    /**
     * Privacy consent is reported to the SDK once per instance, before the first client is
     * constructed.
     */
    public boolean privacyAgreed = false;
    /**
     * One client shared by all requests on this instance. A new startLocation replaces the
     * previous request's options and listener rather than running beside them.
     */
    public AMapLocationClient locationClient = null;
    /**
     * Kept so the next startLocation can unregister it from the client before installing its
     * replacement.
     */
    public LocationCallback locationCallback = null;

    public void getCurrentPosition(JSONObject params, ActivityBase activityBase, JsCallback callback) {
        // A null result from parsing ends the call here.
        final LocationParams paramsObj = Utils.fromJson(params.toString(), LocationParams.class);
        if (paramsObj == null) {
            return;
        }
        if (!CallbackUtils.isAvailable(activityBase)) {
            // An unavailable activity is reported as code 0 with a success-false body, passing
            // paramsObj.watch as the last argument.
            CallbackUtils.callback(0, "{\"success\": false}", callback, paramsObj.watch);
            return;
        }
        final List<String> permissions = new ArrayList<>(2);
        permissions.add("android.permission.ACCESS_FINE_LOCATION");
        permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        // Background location is asked for only when watching, and only on Android 10 (Q) and
        // later.
        if (paramsObj.watch && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        }
        String[] permissionsArray = new String[permissions.size()];
        permissions.toArray(permissionsArray);
        activityBase.requestPermissions((allGranted, deniedPerms) -> {
            if (allGranted) {
                // On Android 13 (TIRAMISU) and later a watch also asks for notification
                // permission. startLocation runs whatever the answer; the notification check
                // inside it then decides whether background mode is enabled.
                if (paramsObj.watch && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activityBase.requestPermissions((allGranted2, deniedPerms2) -> {
                        startLocation(paramsObj, activityBase, callback);
                    }, new String[]{"android.permission.POST_NOTIFICATIONS"});
                } else {
                    startLocation(paramsObj, activityBase, callback);
                }
            } else {
                // Code 1 is used when any permission in the set is denied, including background
                // location for a watch.
                CallbackUtils.callback(1, "没有地理定位权限", callback);
            }
        }, permissionsArray);
    }

    public void stop(JSONObject params, ActivityBase activityBase, JsCallback callback) {
        // This halts updates and turns off background mode but keeps the client and listener, so a
        // later startLocation reuses them.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.disableBackgroundLocation(true);
        }
        CallbackUtils.callback(0, "", callback);
    }

    private void startLocation(final LocationParams paramsObj, final ActivityBase activityBase, final JsCallback callback) {
        // When reusing the client, the running request is stopped and its listener detached before
        // reconfiguring.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.setLocationListener(null);
        } else {
            try {
                //初始化定位
                if (!privacyAgreed) {
                    // Privacy status is reported before the client is constructed. If any step
                    // throws, the error is printed and the method returns with no location
                    // started.
                    AMapLocationClient.updatePrivacyShow(activityBase, true, true);
                    AMapLocationClient.updatePrivacyAgree(activityBase, true);
                    privacyAgreed = true;
                }
                locationClient = new AMapLocationClient(activityBase.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        //设置定位参数
        final AMapLocationClientOption locationOption = new AMapLocationClientOption();
        if (paramsObj.watch) {
            locationOption.setOnceLocation(false);
            // Background mode is enabled with a notification only when notifications are allowed;
            // otherwise the watch still runs without it.
            if (NotificationHelper.from(activityBase).areNotificationsEnabled()) {
                locationClient.enableBackgroundLocation(2001, buildNotification(paramsObj, activityBase));
            }
            // watchInterval is in seconds, and zero or negative becomes 1 s. For example, 5 gives
            // 5000 ms, and the long literal keeps the multiply in long arithmetic.
            locationOption.setInterval((paramsObj.watchInterval <= 0 ? 1 : paramsObj.watchInterval) * 1000L);
        } else {
            // A one-shot request turns off any background mode left on the shared client by an
            // earlier watch.
            locationClient.disableBackgroundLocation(true);
            locationOption.setOnceLocation(true);
        }
        // locationMode 2 selects device sensors and 3 selects battery saving; any other value
        // falls back to high accuracy.
        switch (paramsObj.locationMode) {
            case 2:
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                break;
            case 3:
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                break;
            default:
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                break;
        }

        // timeOut is in seconds, limited to 1..60 with a 30 s default. Both 0 and 90 give 30000
        // ms, and 10 gives 10000 ms.
        locationOption.setHttpTimeOut((paramsObj.timeOut < 1 || paramsObj.timeOut > 60 ? 30 : paramsObj.timeOut) * 1000);
        locationOption.setSensorEnable(true);
        locationOption.setNeedAddress(!paramsObj.notAddress);
        locationOption.setMockEnable(true);

        // A relative postToUrl is resolved against the URL currently loaded in the WebView; for
        // example, a path-only value on an https page becomes an https URL on that page's host. If
        // resolving throws, the value is left as it was.
        if (!TextUtils.isEmpty(paramsObj.postToUrl)) {
            if (!URLUtil.isHttpsUrl(paramsObj.postToUrl) && !URLUtil.isHttpUrl(paramsObj.postToUrl)) {
                WebView wv = activityBase.getWebView();
                if (wv != null) {
                    try {
                        paramsObj.postToUrl = new URL(new URL(wv.getUrl()),paramsObj.postToUrl).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Posting is enabled only when the URL is now absolute http(s). Otherwise context stays
        // null, LocationCallback gets no URL, and nothing is posted.
        Context context = null;
        if (!TextUtils.isEmpty(paramsObj.postToUrl) && (URLUtil.isHttpsUrl(paramsObj.postToUrl) || URLUtil.isHttpUrl(paramsObj.postToUrl))) {
            context = activityBase.getApplicationContext();
        }

        if (locationCallback!=null) {
            //清空之前的监听器
            locationClient.unRegisterLocationListener(locationCallback);
        }
        locationCallback = new LocationCallback(callback, context, context != null ? paramsObj.postToUrl : null);
        // The options and listener are set before startLocation so the new request uses them.
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationCallback);
        locationClient.startLocation();
    }

    /**
     * Builds the notification used for background watches. On Android 8 (O) and later it first
     * creates the low-importance AMAP_LOC channel, which is allowed even when the channel already
     * exists.
     */
    private Notification buildNotification(final LocationParams paramsObj, Context context) {
        final Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel("AMAP_LOC", "定位", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, "AMAP_LOC");
        } else {
            builder = new Notification.Builder(context);
        }

        // Tapping the notification opens the app via Utils.launchIntent, and FLAG_IMMUTABLE is
        // required for PendingIntents on Android 12 and later. An empty title or text falls back
        // to string resources.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, Utils.launchIntent(context, (Uri) null), PendingIntent.FLAG_IMMUTABLE))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(TextUtils.isEmpty(paramsObj.notifyTitle) ? context.getString(R.string.app_name) : paramsObj.notifyTitle)
                        .setContentText(TextUtils.isEmpty(paramsObj.notifyContent) ? context.getString(R.string.p_amaploc_notify_content) : paramsObj.notifyContent);
        return builder.build();
    }

    /**
     * Listener for one startLocation request. shouldPost fixes at construction whether each result
     * is also POSTed, so it needs both a context and a non-empty URL.
     */
    public static class LocationCallback implements AMapLocationListener {
        public final JsCallback callback;
        public final Context context;
        public final String postUrl;
        public final boolean shouldPost;

        public LocationCallback(JsCallback callback, Context context, String postUrl) {
            this.callback = callback;
            this.context = context;
            this.postUrl = postUrl;
            this.shouldPost = context != null && !TextUtils.isEmpty(postUrl);
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation == null) {
                return;
            }

            Map<String, Object> postData = null;

            // Error code 0 means a usable fix. It is sent as code 0 with coordinates, motion,
            // address parts and a GPS accuracy label.
            if (aMapLocation.getErrorCode() == 0) {
                Utils.JsonBuilder buf = Utils.jsonBuilder(24)
                        .put("success", true)
                        .put("latitude", aMapLocation.getLatitude())
                        .put("longitude", aMapLocation.getLongitude())
                        .put("accuracy", aMapLocation.getAccuracy())
                        .put("altitude", aMapLocation.getAltitude())
                        .put("speed", aMapLocation.getSpeed())
                        .put("bearing", aMapLocation.getBearing())
                        .put("buildingId", aMapLocation.getBuildingId())
                        .put("floor", aMapLocation.getFloor())
                        .put("address", aMapLocation.getAddress())
                        .put("street", aMapLocation.getStreet())
                        .put("streetNumber", aMapLocation.getStreetNum())
                        .put("street", aMapLocation.getStreet())
                        .put("district", aMapLocation.getDistrict())
                        .put("city", aMapLocation.getCity())
                        .put("province", aMapLocation.getProvince())
                        .put("country", aMapLocation.getCountry())
                        .put("cityCode", aMapLocation.getCityCode())
                        .put("adCode", aMapLocation.getAdCode())
                        .put("poiName", aMapLocation.getPoiName())
                        .put("aoiName", aMapLocation.getAoiName())
                        .put("locationDetail", aMapLocation.getLocationDetail())
                        .put("locationType", aMapLocation.getLocationType());
                // GPS accuracy status 1 is labelled good and 0 bad; any other value is labelled
                // unknown.
                switch (aMapLocation.getGpsAccuracyStatus()) {
                    case 1:
                        buf.put("gpsAccuracyStatus", "GPS_ACCURACY_GOOD");
                        break;
                    case 0:
                        buf.put("gpsAccuracyStatus", "GPS_ACCURACY_BAD");
                        break;
                    default:
                        buf.put("gpsAccuracyStatus", "GPS_ACCURACY_UNKNOWN");
                        break;
                }

                CallbackUtils.callback(0, buf.toString(), callback, true);
                if (shouldPost) {
                    // The same builder is converted to a map, so the POST body carries the same
                    // fields as the callback JSON.
                    postData = buf.toMap();
                }
            } else {
                // Errors are sent as code 2 with text made of the SDK error code, a colon and the
                // SDK message. The POST body carries that text with errorCode 2.
                String errMsg = aMapLocation.getErrorCode() + ":" + aMapLocation.getErrorInfo();
                CallbackUtils.callback(2, errMsg, callback, true);
                if (shouldPost) {
                    postData = new HashMap<>(2);
                    postData.put("errorCode", 2);
                    postData.put("errorMessage", errMsg);
                }
            }

            if (postData != null) {
                // The POST uses a 5 s timeout, and its response is not read here.
                Http.with(context).load("POST", postUrl).setTimeout(5000).setJsonBody(postData).execute();
            }
        }
    }
}
