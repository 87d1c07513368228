/*
 * Checks the Video plugin on a live ActivityBase: opening the full player screen, intercepting
 * video URLs, and adding, driving and removing players laid over the page. call runs a job by name
 * through reflection and records each answer as code, space and text. It then idles the main
 * looper so work posted there finishes before the asserts. addPlayer takes the new player's view
 * id from its first answer and finds the XPlayer by it, and event builds the exact answer text a
 * player event gives.
 */
package com.lt.plugin.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.lt.plugin.ActivityBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import more.SpeedValue;
import vodplayer.VodPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private final ActivityBase activity = Robolectric.setupActivity(ActivityBase.class);
    private final Video video = new Video();
    private final List<String> results = new ArrayList<>();

    /**
     * All jobs share the (JSONObject, ActivityBase, JsCallback) signature; an exception a job
     * throws comes out wrapped in InvocationTargetException.
     */
    private void call(String job, String params) throws Exception {
        Video.class.getMethod(job, JSONObject.class, ActivityBase.class, core.JsCallback.class)
                .invoke(video, new JSONObject(params), activity, (core.JsCallback) (code, text, keep) -> results.add(code + " " + text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a player and returns it; its id came back as the first result. */
    private XPlayer addPlayer(String params) throws Exception {
        // Cleared first so the id is the first answer, and cleared again after so later checks see
        // only what follows.
        results.clear();
        call("addPlayer", params);
        // substring(2) skips the code and its space, so "0 7" gives id 7.
        int id = Integer.parseInt(results.get(0).substring(2));
        results.clear();
        return (XPlayer) activity.findViewById(id);
    }

    private XPlayer addPlayingPlayer() throws Exception {
        // Passes e as every event-checking test does, then loads a video; the prepared and
        // auto-play answers that follow are cleared so each test sees only its own events.
        XPlayer player = addPlayer("{\"e\": true}");
        call("resource", "{\"p\": " + player.getId() + ", \"url\": \"https://cdn.test/a.mp4\"}");
        results.clear();
        return player;
    }

    private static String event(XPlayer player, int event) {
        // Builds the exact answer text, so player 7 with event 3 gives "0 {\"p\":7,\"e\":3}"; key
        // order and the lack of spaces must match what the plugin sends.
        return "0 {\"p\":" + player.getId() + ",\"e\":" + event + "}";
    }

    /**
     * Walks the tree depth first, parent before children, so found holds views in layout order;
     * the tests rely on that order for the two seek bars.
     */
    private static <T extends View> List<T> viewsOf(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                viewsOf(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static void clickMore(View player) {
        ArrayList<View> more = new ArrayList<>();
        // Finds views whose text contains More in any case and clicks the first; if none is found,
        // get(0) throws IndexOutOfBoundsException.
        player.findViewsWithText(more, "More", View.FIND_VIEWS_WITH_TEXT);
        more.get(0).performClick();
    }

    @Test
    public void playOpensThePlayerScreenWithItsSource() throws Exception {
        call("play", "{\"url\": \"https://cdn.test/a.mp4\", \"title\": \"A\", \"cover\": \"https://cdn.test/a.jpg\", \"theme\": \"red\"}");
        // play starts a separate screen, with its source in v_ extras, rather than placing a
        // player on the page.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoAliActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://cdn.test/a.mp4", intent.getStringExtra("v_url"));
        assertEquals("A", intent.getStringExtra("v_title"));
        assertEquals("https://cdn.test/a.jpg", intent.getStringExtra("v_cover"));
        assertEquals("red", intent.getStringExtra("v_theme"));

        // The recorded intent is used to build that screen, since Robolectric only records starts
        // and does not open them.
        VideoAliActivity screen = Robolectric.buildActivity(VideoAliActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VodPlayer.PlayerState.Started, screen.playerView.getPlayerState());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(View.GONE, screen.findViewById(videoplugin.R.id.alivc_title_download).getVisibility());
    }

    @Test
    public void thePlayerScreensMoreDialogChangesThePlayerAndBackClosesIt() throws Exception {
        call("play", "{\"url\": \"https://cdn.test/a.mp4\"}");
        VideoAliActivity screen = Robolectric.buildActivity(VideoAliActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        clickMore(screen.playerView);
        // getRootView climbs from a known item to the dialog's whole tree, so its other items and
        // seek bars can be searched.
        View more = screen.moreDialog.findViewById(videoplugin.R.id.tv_download).getRootView();
        assertEquals(View.GONE, more.findViewById(videoplugin.R.id.tv_download).getVisibility());
        assertEquals(View.GONE, more.findViewById(videoplugin.R.id.tv_cast_screen).getVisibility());
        assertEquals(View.GONE, more.findViewById(videoplugin.R.id.tv_barrage).getVisibility());
        ((RadioGroup) more.findViewById(playerui.R.id.rb_speed_twice).getParent()).check(playerui.R.id.rb_speed_twice);
        // By tree order the first seek bar is brightness and the second is volume, as the asserts
        // below show.
        List<SeekBar> bars = viewsOf(more, SeekBar.class, new ArrayList<>());
        bars.get(0).setProgress(30);
        bars.get(1).setProgress(70);
        assertEquals(SpeedValue.Twice, screen.playerView.getCurrentSpeed());
        assertEquals(30, screen.playerView.getCurrentScreenBrigtness());
        assertEquals(70, screen.playerView.getCurrentVolume());

        // Back leaves full screen, which the screen hears as its player's listener
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.moreDialog.isShowing());
    }

    @Test
    public void interceptOpensThePlayerScreenForVideoUrlsOnly() {
        // Upper-case extensions and query strings still count, as do flv and rtmp links.
        for (String url : new String[]{"https://cdn.test/a.MP4?t=1", "https://cdn.test/b.m3u8", "http://cdn.test/c.flv", "rtmp://live.test/d"}) {
            assertTrue(url, video.intercept(activity, url));
            assertEquals(url, shadowOf(activity).getNextStartedActivity().getStringExtra("v_url"));
        }
        // Only the path counts: a .mp4 inside the query of a page URL is not a video.
        assertFalse(video.intercept(activity, "https://cdn.test/page.html?f=a.mp4"));
        // No screen was started for the page URL, and the four starts above were already taken.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void addPlayerLaysAPlayerOverThePageAtItsPlace() throws Exception {
        // xhdpi has density 2, so the page's values double: left 20 gives x 40, top 10 gives y 20,
        // and width 100 gives 200; with no height, the height is MATCH_PARENT.
        XPlayer player = addPlayer("{\"top\": 10, \"left\": 20, \"width\": 100}");
        AbsoluteLayout.LayoutParams place = (AbsoluteLayout.LayoutParams) player.getLayoutParams();
        assertEquals(40, place.x);
        assertEquals(20, place.y);
        assertEquals(200, place.width);
        assertEquals(AbsoluteLayout.LayoutParams.MATCH_PARENT, place.height);
        // The player's own parent is a layer that shares the web view's parent, not the web view
        // itself.
        assertSame(activity.getWebView().getParent(), ((View) player.getParent()).getParent());
        assertEquals(View.GONE, player.findViewById(videoplugin.R.id.alivc_title_back).getVisibility());
    }

    @Test
    public void resourceReachesOnlyThePlayerWithThatIdAndSendsItsEvents() throws Exception {
        XPlayer first = addPlayer("{\"e\": true}");
        XPlayer second = addPlayer("{\"e\": true}");
        call("resource", "{\"p\": " + first.getId() + ", \"url\": \"https://cdn.test/a.mp4\"}");

        // Both players send events, yet only the first, whose id matches p, answers and starts.
        assertEquals(List.of(event(first, XPlayer.EVENT_PREPARED), event(first, XPlayer.EVENT_AUTO_PLAY)), results);
        assertEquals(VodPlayer.PlayerState.Started, first.getPlayerState());
        // The second player never got a source, so it stays Idle.
        assertEquals(VodPlayer.PlayerState.Idle, second.getPlayerState());
    }

    @Test
    public void pauseAndStartSendTheirEvents() throws Exception {
        XPlayer player = addPlayingPlayer();

        call("pause", "{\"p\": " + player.getId() + "}");
        assertEquals(VodPlayer.PlayerState.Paused, player.getPlayerState());
        call("start", "{\"p\": " + player.getId() + "}");
        assertEquals(VodPlayer.PlayerState.Started, player.getPlayerState());
        assertEquals(List.of(event(player, XPlayer.EVENT_PAUSE), event(player, XPlayer.EVENT_PLAY)), results);
    }

    @Test
    public void stopStopsThePlayer() throws Exception {
        XPlayer player = addPlayingPlayer();

        call("stop", "{\"p\": " + player.getId() + "}");
        assertEquals(VodPlayer.PlayerState.Stopped, player.getPlayerState());
        assertEquals(List.of(event(player, XPlayer.EVENT_STOP)), results);
    }

    @Test
    public void fullScreenTogglesTheFullScreenDialog() throws Exception {
        XPlayer player = addPlayer("{\"e\": true, \"originalFullScreen\": true}");
        // Keeps the first parent so the test can check that the player returns to it.
        ViewGroup page = (ViewGroup) player.getParent();

        call("fullScreen", "{\"p\": " + player.getId() + "}");
        // The first call builds the full-screen dialog and moves the player into its container;
        // the second drops the dialog and puts the player back.
        assertNotNull(player.fullScreenDialog);
        assertSame(player.fullScreenDialog.container, player.getParent());
        call("fullScreen", "{\"p\": " + player.getId() + "}");
        assertNull(player.fullScreenDialog);
        assertSame(page, player.getParent());
        assertEquals(List.of(event(player, XPlayer.EVENT_ENTER_FULLSCREEN), event(player, XPlayer.EVENT_EXIT_FULLSCREEN)), results);
    }

    @Test
    public void thePlayersMoreDialogChangesItsSpeed() throws Exception {
        XPlayer player = addPlayer("{}");
        clickMore(player);
        View more = player.moreDialog.findViewById(videoplugin.R.id.tv_download).getRootView();
        assertEquals(View.GONE, more.findViewById(videoplugin.R.id.tv_barrage).getVisibility());
        ((RadioGroup) more.findViewById(playerui.R.id.rb_speed_onehalf).getParent()).check(playerui.R.id.rb_speed_onehalf);
        assertEquals(SpeedValue.OneHalf, player.getCurrentSpeed());
    }

    @Test
    public void removePlayerTakesThePlayerOffThePageAndDestroysIt() throws Exception {
        XPlayer player = addPlayer("{\"e\": true}");
        call("removePlayer", "{\"p\": " + player.getId() + "}");
        assertNull(player.getParent());

        // Once removed, a player's id no longer reaches it: resource gives no answer at all.
        call("resource", "{\"p\": " + player.getId() + ", \"url\": \"https://cdn.test/a.mp4\"}");
        assertTrue(results.isEmpty());
    }
}
