/*
 * Exposes video playback to the web layer. play opens VideoAliActivity with the URL, title, cover,
 * theme and flags from the JSON. addPlayer instead embeds an XPlayer view at a dp-positioned
 * rectangle, numbers it from a static counter and returns that number to JS. resource, start,
 * stop, pause and fullScreen take that number as "p" and send a v_action_xplayer broadcast
 * carrying the player id and an action code, while removePlayer removes the view by id. intercept
 * sends URLs ending in .mp4, .m3u8 or .flv, or using rtmp, straight to VideoAliActivity, and each
 * JSON-taking method first initializes the player SDK once per instance.
 */
package com.lt.plugin.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.AbsoluteLayout;

import com.alivc.player.AliVcMediaPlayer;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.lt.plugin.ActivityBase;

import org.json.JSONObject;

import core.CallbackUtils;
import core.JsCallback;
import core.UrlInterceptor;

public class Video implements UrlInterceptor {
    /**
     * Guards AliVcMediaPlayer.init so it runs once per Video instance.
     */
    public boolean sdkInitialized = false;
    /**
     * Static, so ids keep rising across instances for the life of the process. It is
     * pre-incremented, so the first id is 1 and 0 is never handed out, which is why the other
     * methods reject p below 1.
     */
    public static int playerIdCounter = 0;

    public void play(JSONObject params, ActivityBase activityBase, JsCallback callback) {
        ensureSdkInit(activityBase);
        Intent intent = new Intent(activityBase, VideoAliActivity.class);
        intent.putExtra("v_url", params.optString("url", ""));
        intent.putExtra("v_title", params.optString("title", ""));
        intent.putExtra("v_cover", params.optString("cover", ""));
        intent.putExtra("v_fullscreen",params.optBoolean("fullscreen",true));
        intent.putExtra("v_autoplay",params.optBoolean("autoplay",true));
        intent.putExtra("v_theme", params.optString("theme", ""));
        activityBase.startActivity(intent);
    }

    public void addPlayer(JSONObject params, ActivityBase activityBase, JsCallback callback) {
        ensureSdkInit(activityBase);
        int top = params.optInt("top", 0);
        int left = params.optInt("left", 0);
        int width = params.optInt("width", -1);
        int height = params.optInt("height", -1);
        // Positive values are dp converted to px, and zero or negative offsets become 0. For
        // sizes, negative (the default -1) means fill parent and 0 means 0 px; for example, width
        // 100 at density 2.0 gives 200 px.
        final int y = top > 0 ? dpToPx(activityBase, top) : 0;
        final int x = left > 0 ? dpToPx(activityBase, left) : 0;
        final int w = width > 0 ? dpToPx(activityBase, width) : (width < 0 ? AbsoluteLayout.LayoutParams.FILL_PARENT : 0);
        final int h = height > 0 ? dpToPx(activityBase, height) : (height < 0 ? AbsoluteLayout.LayoutParams.FILL_PARENT : 0);
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(w,h,x,y);
        boolean originalFullScreen = params.optBoolean("originalFullScreen", false);
        XPlayer player = new XPlayer(activityBase);
        activityBase.addPluginView(player, lp);
        // The same number becomes the view's id and is what JS must pass back as p.
        int id = ++playerIdCounter;
        player.setId(id);
        player.setOriginalFullScreen(originalFullScreen);
        String theme =  params.optString("theme", "");
        switch (theme) {
            case "green":
                player.setTheme(AliyunVodPlayerView.Theme.Green);
                break;
            case "orange":
                player.setTheme(AliyunVodPlayerView.Theme.Orange);
                break;
            case "red":
                player.setTheme(AliyunVodPlayerView.Theme.Red);
                break;
            default:
                player.setTheme(AliyunVodPlayerView.Theme.Blue);
                break;
        }
        // The id is returned as code 0 with the last flag true. When e is true, the same callback
        // is also handed to the player.
        CallbackUtils.callback(0,id+"",callback,true);
        if (params.optBoolean("e", false)) {
            player.setCallback(callback);
        }
    }

    public void removePlayer(JSONObject params, ActivityBase activityBase, JsCallback callback) {
        ensureSdkInit(activityBase);
        int id = params.optInt("p", 0);
        if (id < 1) {
            return;
        }
        activityBase.removePluginView(id);
    }

    public void resource(JSONObject params, ActivityBase activityBase, JsCallback callback) {
        ensureSdkInit(activityBase);
        int id = params.optInt("p", 0);
        if (id < 1) {
            return;
        }
        Intent intent = buildPlayerIntent(id);
        // Action codes sent by these methods are 1 for resource, 5 for start, 7 for stop, 6 for
        // pause and 8 for fullScreen.
        intent.putExtra("v_action", 1);
        intent.putExtra("v_url", params.optString("url", ""));
        intent.putExtra("v_title",params.optString("title",""));
        intent.putExtra("v_cover",params.optString("cover",""));
        intent.putExtra("v_theme", params.optString("theme", ""));
        activityBase.sendBroadcast(intent);
    }

    public void start(JSONObject params, ActivityBase activityBase, JsCallback callback) {
        ensureSdkInit(activityBase);
        int id = params.optInt("p",0);
        if (id<1) {
            return;
        }
        Intent intent = buildPlayerIntent(id);
        intent.putExtra("v_action",5);
        activityBase.sendBroadcast(intent);
    }

    public void stop(JSONObject params, ActivityBase activityBase, JsCallback callback) {
        ensureSdkInit(activityBase);
        int id = params.optInt("p",0);
        if (id<1) {
            return;
        }
        Intent intent = buildPlayerIntent(id);
        intent.putExtra("v_action",7);
        activityBase.sendBroadcast(intent);
    }

    public void pause(JSONObject params, ActivityBase activityBase, JsCallback callback) {
        ensureSdkInit(activityBase);
        int id = params.optInt("p",0);
        if (id<1) {
            return;
        }
        Intent intent = buildPlayerIntent(id);
        intent.putExtra("v_action",6);
        activityBase.sendBroadcast(intent);
    }

    public void fullScreen(JSONObject params, ActivityBase activityBase, JsCallback callback) {
        ensureSdkInit(activityBase);
        int id = params.optInt("p",0);
        if (id<1) {
            return;
        }
        Intent intent = buildPlayerIntent(id);
        intent.putExtra("v_action",8);
        activityBase.sendBroadcast(intent);
    }

    @Override
    public boolean intercept(Context context, String url) {
        // Only the lowercased path is checked, so a query string does not hide the extension: a
        // path ending in .MP4 followed by a query still matches. Returning true tells the caller
        // the URL was handled.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            String path = uri.getPath()!=null ? uri.getPath().toLowerCase() : "";

            boolean isVideo = !TextUtils.isEmpty(path) && (path.endsWith(".mp4") || path.endsWith(".m3u8") || path.endsWith(".flv"));
            if (isVideo || "rtmp".equals(uri.getScheme())) {
                Intent intent = new Intent(context, VideoAliActivity.class);
                intent.putExtra("v_url", url);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            // A parse failure is printed, and intercept then returns false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, which
     * truncates to 26.
     */
    public static int dpToPx(Context context, float dp){
        final float scale = context.getResources().getDisplayMetrics().density;
        return  (int) (dp*scale + 0.5f);
    }

    /**
     * Broadcasts use the action v_action_xplayer and identify the target player by v_player_id.
     */
    private Intent buildPlayerIntent(int id) {
        Intent intent = new Intent("v_action_xplayer");
        intent.putExtra("v_player_id",id);
        return intent;
    }

    private void ensureSdkInit(Context context) {
        if (sdkInitialized) {
            return;
        }
        // The SDK is initialized with the application context rather than the calling activity.
        AliVcMediaPlayer.init(context.getApplicationContext());
        sdkInitialized = true;
    }
}
