/*
 * Checks AmapLoc's one-shot and watched positions against Robolectric's simulated location
 * service. Before each test a local HTTP server starts, standing in for the page's origin and
 * queuing every request, and an ActivityBase opens on its page. call records each answer as its
 * code, a space and its text. idleFor moves the main looper's clock, so watch intervals pass
 * without real waiting, while posts arrive on the server's own threads.
 */
package com.lt.plugin.amaploc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.lt.plugin.ActivityBase;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.R;

@RunWith(RobolectricTestRunner.class)
public class AmapLocTest {
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    /**
     * Filled on the server's handler threads and read by the test thread, so it is a blocking
     * queue polled with a timeout.
     */
    private final BlockingQueue<String> posted = new LinkedBlockingQueue<>();
    private final List<String> results = new ArrayList<>();
    private final AmapLoc amapLoc = new AmapLoc();
    private HttpServer server;
    private long positionTime = 0;
    private ActivityBase activity;

    @Before
    public void startPage() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posted.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        Uri page = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/app/index.html");
        activity = Robolectric.buildActivity(ActivityBase.class, new Intent(Intent.ACTION_VIEW, page)).setup().get();
    }

    @After
    public void stopPage() {
        server.stop(0);
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private void putPosition(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(8);
        // The time counts up as 1, 2, 3 in call order, so a later position is always newer; mode
        // 3's test relies on that to make the GPS fix newer than the network one.
        location.setTime(++positionTime);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    private void call(String params) throws Exception {
        amapLoc.getCurrentPosition(new JSONObject(params), activity, (code, text, keep) -> results.add(code + " " + text));
        // Idling runs what the call posted to the main thread, so tests check results right after
        // call returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Notification notification() {
        // The notification posted under id 2001, or null when none is showing.
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(2001);
    }

    @Test
    public void onceGivesThePositionAndPostsItToAUrlRelativeToThePage() throws Exception {
        grant(LOCATION_PERMISSIONS);
        putPosition(LocationManager.GPS_PROVIDER, 30.25, 120.5);

        call("{\"postToUrl\": \"/loc\"}");
        // Ten seconds of looper time leave room for the answer and the post; a one-shot call gives
        // exactly one answer.
        idleFor(10);

        assertEquals(1, results.size());
        assertTrue(results.get(0).startsWith("0 "));
        // substring(2) drops the code and its space, leaving the position's JSON text.
        JSONObject position = new JSONObject(results.get(0).substring(2));
        assertTrue(position.getBoolean("success"));
        assertEquals(30.25, position.getDouble("latitude"), 0);
        assertEquals(120.5, position.getDouble("longitude"), 0);
        assertEquals(8, position.getDouble("accuracy"), 0);
        assertEquals("GPS_ACCURACY_GOOD", position.getString("gpsAccuracyStatus"));
        // The post comes on a server thread, so it is awaited for up to five seconds.
        String post = posted.poll(5, TimeUnit.SECONDS);
        assertNotNull(post);
        assertTrue(post, post.startsWith("POST /loc "));
        JSONObject body = new JSONObject(post.substring("POST /loc ".length()));
        assertEquals(30.25, body.getDouble("latitude"), 0);
        // Without watch, no notification is posted.
        assertNull(notification());
    }

    private void startWatch() throws Exception {
        grant(LOCATION_PERMISSIONS);
        grant(Manifest.permission.POST_NOTIFICATIONS);
        putPosition(LocationManager.GPS_PROVIDER, 30.25, 120.5);
        // A five-second watch with a title but no notifyContent, so the text checked below comes
        // from the string resource.
        call("{\"watch\": true, \"watchInterval\": 5, \"notifyTitle\": \"Tracking\"}");
    }

    @Test
    public void watchGivesAPositionEveryIntervalWithItsNotification() throws Exception {
        startWatch();
        // The first position answers at once, before any interval passes.
        assertEquals(1, results.size());
        putPosition(LocationManager.GPS_PROVIDER, 30.5, 120.75);
        // Four seconds is one short of the interval, so there is no second answer yet; the fifth
        // second completes it and brings the newer 30.5 fix.
        idleFor(4);
        assertEquals(1, results.size());
        idleFor(1);
        assertEquals(2, results.size());
        assertEquals(30.5, new JSONObject(results.get(1).substring(2)).getDouble("latitude"), 0);

        Notification notification = notification();
        assertEquals("Tracking", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.p_amaploc_notify_content),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void stopEndsAWatchAndRemovesItsNotification() throws Exception {
        startWatch();
        amapLoc.stop(new JSONObject(), activity, (code, text, keep) -> results.add(code + " " + text));

        // stop answers code 0 with empty text, after the watch's first position.
        assertEquals("0 ", results.get(1));
        assertNull(notification());
        // Twenty seconds, four intervals, pass without a new answer, so the watch has ended.
        idleFor(20);
        assertEquals(2, results.size());
    }

    @Test
    public void modeChoosesTheProviderAndAMissingPositionIsAnErrorThatIsPosted() throws Exception {
        grant(LOCATION_PERMISSIONS);
        putPosition(LocationManager.NETWORK_PROVIDER, 31.0, 121.0);

        // Mode 2 uses the device's sensors: GPS knows no position
        call("{\"locationMode\": 2, \"postToUrl\": \"http://127.0.0.1:" + server.getAddress().getPort() + "/err\"}");
        // A full URL on the same server is posted to as given; the error body carries the same
        // code and message as the answer.
        assertEquals("2 12:no position known", results.get(0));
        String post = posted.poll(5, TimeUnit.SECONDS);
        assertNotNull(post);
        JSONObject body = new JSONObject(post.substring("POST /err ".length()));
        assertEquals(2, body.getInt("errorCode"));
        assertEquals("12:no position known", body.getString("errorMessage"));

        // Mode 3 saves battery: the network's position, though GPS has a newer one
        putPosition(LocationManager.GPS_PROVIDER, 30.25, 120.5);
        call("{\"locationMode\": 3}");
        // results.get(1) is this call's answer, since the mode 2 error came first.
        assertEquals(31.0, new JSONObject(results.get(1).substring(2)).getDouble("latitude"), 0);
    }

    @Test
    public void refusedPermissionsAFinishingPageAndBadParams() throws Exception {
        // With nothing granted, the call asks for permissions and answers nothing until their
        // result arrives.
        call("{}");
        assertTrue(results.isEmpty());
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        // The recorded request code is fed back with background location denied; that one denial
        // is enough to bring the code 1 answer.
        activity.onRequestPermissionsResult(requestCode, LOCATION_PERMISSIONS, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("1 没有地理定位权限", results.get(0));

        // A watchInterval that is not a number gives no answer.
        call("{\"watchInterval\": \"often\"}");
        assertEquals(1, results.size());

        activity.finish();
        // Once the page is finishing, the call answers code 0 with success false, though
        // permissions are still not granted.
        call("{}");
        assertEquals("0 {\"success\": false}", results.get(1));
    }
}
