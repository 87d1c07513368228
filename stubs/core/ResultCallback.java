/*
 * Stand-in for the web-app shell (the host, not part of these plug-ins).
 */
package core;

public interface ResultCallback<T> {
    void onResult(T result);
}
