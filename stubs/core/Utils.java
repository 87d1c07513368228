/*
 * Stand-in for the web-app shell (the host, not part of these plug-ins).
 */
package core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Utils {
    private static final Gson GSON = new Gson();

    /** The object that the JSON text holds, or null where it does not parse into that type. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static JsonBuilder jsonBuilder(int capacity) {
        return new JsonBuilder(capacity);
    }

    /** The app's launch intent, opening the given URI when there is one. */
    public static Intent launchIntent(Context context, Uri uri) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null && uri != null) {
            intent.setData(uri);
        }
        return intent;
    }

    /** Builds a JSON object in the order of its puts; a key put again keeps its last value. */
    public static final class JsonBuilder {
        private final Map<String, Object> map;

        JsonBuilder(int capacity) {
            map = new LinkedHashMap<>(capacity);
        }

        public JsonBuilder put(String key, Object value) {
            map.put(key, value);
            return this;
        }

        public Map<String, Object> toMap() {
            return map;
        }

        @Override
        public String toString() {
            return GSON.toJson(map);
        }
    }
}
