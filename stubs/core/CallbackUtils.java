/*
 * Stand-in for the web-app shell (the host, not part of these plug-ins).
 */
package core;

import android.app.Activity;

public final class CallbackUtils {

    /** Whether the activity can still take results: it exists, and is neither finishing nor destroyed. */
    public static boolean isAvailable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void callback(int code, String text, JsCallback callback) {
        callback(code, text, callback, false);
    }

    public static void callback(int code, String text, JsCallback callback, boolean keep) {
        if (callback != null) {
            callback.onResult(code, text, keep);
        }
    }
}
