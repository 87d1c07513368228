/*
 * Runs every plugin job once under Robolectric and prints each answer rather than checking it. A
 * local HTTP server plays the page's origin and prints each request, so the location post shows in
 * the output. The jobs run in turn on an ActivityBase opened at that page. The main looper is
 * pumped between steps so that work posted to it gets to run.
 */
package com.lt.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.lt.plugin.alipay.Alipay;
import com.lt.plugin.amaploc.AmapLoc;
import com.lt.plugin.video.Video;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import core.JsCallback;

/**
 * The example: plays the shell's part under Robolectric, calls every job and prints what comes back.
 * Run it with: mvn test -Dtest=ShellExample
 */
@RunWith(RobolectricTestRunner.class)
public class ShellExample {
    private ActivityBase activity;

    /**
     * Prints the job's name with each code and text; the keep flag is ignored.
     */
    private static JsCallback printer(String job) {
        return (code, text, keep) -> System.out.println(job + " -> code " + code + ": " + text);
    }

    /**
     * Sleeps in 50 ms steps and idles the main looper after each, so other threads get time and
     * what they post back runs; run(100) makes two passes, and run(120) makes three.
     */
    private void run(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void printStartedScreen(String job) {
        // Takes the oldest recorded screen start that has not been handed out yet; null means the
        // job started none.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println(job + " started " + (started == null ? "no screen" : started.getComponent().getShortClassName()
                + " for " + started.getStringExtra("v_url")));
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            System.out.println("server got " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        Uri page = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/app/index.html");
        activity = Robolectric.buildActivity(ActivityBase.class, new Intent(Intent.ACTION_VIEW, page)).setup().get();
        System.out.println("page " + activity.getWebView().getUrl());

        Video video = new Video();
        JsCallback events = printer("Video.addPlayer, then its events");
        // A one-slot array lets the callback keep the first text it gets, which becomes the
        // player's id.
        String[] id = new String[1];
        video.addPlayer(new JSONObject("{\"top\": 40, \"height\": 200, \"e\": true, \"originalFullScreen\": true}"), activity,
                (code, text, keep) -> {
                    id[0] = id[0] == null ? text : id[0];
                    events.onResult(code, text, keep);
                });
        // This parse needs addPlayer to have answered before returning; otherwise id[0] is still
        // null and parseInt throws.
        JSONObject player = new JSONObject().put("p", Integer.parseInt(id[0]));
        // Copied through its text so url and title go only into resource, leaving player with just
        // p for the jobs below.
        JSONObject resource = new JSONObject(player.toString()).put("url", "https://media.test/a.mp4").put("title", "A");
        System.out.println("Video.resource " + resource);
        video.resource(resource, activity, null);
        run(100);
        // fullScreen appears twice because each call toggles it, as VideoTest checks; removePlayer
        // comes last.
        for (String job : new String[]{"start", "pause", "stop", "fullScreen", "fullScreen", "removePlayer"}) {
            System.out.println("Video." + job + " " + player);
            // Each job is found by name with the shared signature; a name lacking it throws
            // NoSuchMethodException.
            Video.class.getMethod(job, JSONObject.class, ActivityBase.class, JsCallback.class).invoke(video, player, activity, printer("Video." + job));
            run(100);
        }
        System.out.println("player still on the page: " + (activity.findViewById(player.getInt("p")) != null));
        video.play(new JSONObject("{\"url\": \"https://media.test/b.m3u8\", \"title\": \"B\"}"), activity, printer("Video.play"));
        printStartedScreen("Video.play");
        System.out.println("Video.intercept a .mp4 URL: " + video.intercept(activity, "https://media.test/c.mp4?t=1"));
        printStartedScreen("Video.intercept");
        System.out.println("Video.intercept a page URL: " + video.intercept(activity, "https://media.test/page.html"));
        printStartedScreen("Video.intercept");

        // Granted up front; without them AmapLoc asks for permissions and answers only after their
        // result.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.2741);
        location.setLongitude(120.1551);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        AmapLoc amapLoc = new AmapLoc();
        // A relative postToUrl resolves against the page, so the post reaches the local server.
        amapLoc.getCurrentPosition(new JSONObject("{\"postToUrl\": \"/location\"}"), activity, printer("AmapLoc.getCurrentPosition once"));
        run(500);
        amapLoc.getCurrentPosition(new JSONObject("{\"watch\": true, \"watchInterval\": 2}"), activity, printer("AmapLoc.getCurrentPosition watch"));
        // With watchInterval 2, four seconds of looper time span two intervals before stop ends
        // the watch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        amapLoc.stop(new JSONObject(), activity, printer("AmapLoc.stop"));

        Alipay alipay = new Alipay();
        // The PayTask stub answers unpaid here; run(500) gives its answer time to reach the lambda
        // on the main thread.
        alipay.pay(activity, "app_id=1&out_trade_no=42&total_amount=9.90", result -> System.out.println("Alipay.pay -> " + result));
        run(500);
        // A host under alipay.com makes the stub take the URL and answer on its own thread; when
        // unpaid, AlipayTest expects no callback.
        System.out.println("Alipay.interceptUrl a cashier URL: " + alipay.interceptUrl(activity,
                "https://mclient.alipay.com/cashier/mobilepay.htm?return_url=https%3A%2F%2Fshop.test%2Fdone",
                url -> System.out.println("Alipay.interceptUrl -> " + url)));
        System.out.println("Alipay.interceptUrl a plain URL: " + alipay.interceptUrl(activity, "https://shop.test/cart",
                url -> System.out.println("Alipay.interceptUrl -> " + url)));
        run(500);
        server.stop(0);
    }
}
