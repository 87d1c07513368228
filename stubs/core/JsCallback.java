/*
 * Stand-in for the web-app shell (the host, not part of these plug-ins): the page's callback for one
 * plug-in call.
 */
package core;

public interface JsCallback {
    /** keep: the page keeps the callback for further results of the same call. */
    void onResult(int code, String text, boolean keep);
}
