/*
 * Stand-in for the web-app shell (the host, not part of these plug-ins): the shell hands each URL
 * the page opens to its interceptors; one that returns true has taken it.
 */
package core;

import android.content.Context;

public interface UrlInterceptor {
    boolean intercept(Context context, String url);
}
