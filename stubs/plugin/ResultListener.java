/*
 * Stand-in for the web-app shell (the host, not part of these plug-ins).
 */
package plugin;

public interface ResultListener<T> {
    void onResult(T result);
}
