/*
 * Holds one position request's options as plain public fields with no checks or defaults, so an
 * absent option stays false, zero or null.
 */
package location;

/**
 * The params of AmapLoc.getCurrentPosition, filled from the page's JSON.
 */
public class LocationParams {
    public boolean watch;
    // Seconds between positions of a watch
    public int watchInterval;
    // 2 device sensors, 3 battery saving, else high accuracy
    public int locationMode;
    // Seconds
    public int timeOut;
    public boolean notAddress;
    public String postToUrl;
    public String notifyTitle;
    public String notifyContent;
}
