/*
 * Stand-in for the web-app shell (the host, not part of these plug-ins): the shell hands a payment
 * plug-in the page's pay calls and the URLs the page opens.
 */
package core;

import android.app.Activity;

public interface PayPlugin {
    /** Whether the plug-in takes the URL; the callback may get a URL to open afterwards. */
    boolean interceptUrl(Activity activity, String url, ResultCallback<String> callback);

    void pay(Activity activity, String orderInfo, ResultCallback<String> callback);
}
