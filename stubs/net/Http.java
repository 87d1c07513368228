/*
 * Stand-in for the web-app shell's HTTP client (the host, not part of these plug-ins): it sends the
 * request off the main thread and leaves the answer unread.
 */
package net;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class Http {
    private String method;
    private String url;
    private int timeout;
    private byte[] body;

    public static Http with(Context context) {
        return new Http();
    }

    public Http load(String method, String url) {
        this.method = method;
        this.url = url;
        return this;
    }

    public Http setTimeout(int millis) {
        timeout = millis;
        return this;
    }

    public Http setJsonBody(Map<String, Object> json) {
        body = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        return this;
    }

    public void execute() {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                Log.w("Http", method + " " + url + " failed", e);
            }
        }).start();
    }
}
