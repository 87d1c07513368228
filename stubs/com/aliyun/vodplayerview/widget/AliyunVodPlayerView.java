/*
 * Stand-in for the Aliyun player UI kit's player view (a renderer, not rebuilt): it plays nothing but
 * keeps a player's state (source, autoplay, idle, prepared, started, paused, stopped), screen mode,
 * speed, volume and brightness, and tells its listeners as a player would. Its title bar holds plain
 * back, title, download and "more" views, coloured by the theme.
 */
package com.aliyun.vodplayerview.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.vodplayerview.view.control.ControlView;

import more.SpeedValue;
import playerui.R;
import screen.ScreenMode;
import vodplayer.LocalSource;
import vodplayer.VodPlayer;

public class AliyunVodPlayerView extends FrameLayout {

    public enum Theme {
        Blue, Green, Orange, Red
    }

    /** Told when the screen mode changes. */
    public interface OnOrientationChangeListener {
        void orientationChange(boolean isFullScreen, ScreenMode screenMode);
    }

    /** Told when the player's state changes. */
    public interface OnPlayerStateChangeListener {
        void onPlayerStateChange(VodPlayer.PlayerState playerState);
    }

    public static final int ERROR_NO_URL = 1;
    private static final int[] THEME_COLORS = {0xff1565c0, 0xff2e7d32, 0xffe65100, 0xffc62828};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LinearLayout titleBar;
    private TextView title;
    private LocalSource source;
    private boolean autoPlay = false;
    private VodPlayer.PlayerState state = VodPlayer.PlayerState.Idle;
    private ScreenMode screenMode = ScreenMode.Small;
    private SpeedValue speed = SpeedValue.One;
    private int volume = 100;
    private int brightness = 50;

    private OnOrientationChangeListener orientationChangeListener;
    private OnPlayerStateChangeListener stateChangeListener;
    private ControlView.OnShowMoreClickListener showMoreClickListener;
    private VodPlayer.OnPreparedListener preparedListener;
    private VodPlayer.OnStoppedListener stoppedListener;
    private VodPlayer.OnAutoPlayListener autoPlayListener;
    private VodPlayer.OnErrorListener errorListener;

    public AliyunVodPlayerView(Context context) {
        super(context);
        init();
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        titleBar = new LinearLayout(getContext());
        addTitleBarView(R.id.alivc_title_back, "Back", 0);
        title = addTitleBarView(NO_ID, "", 1);
        addTitleBarView(R.id.alivc_title_download, "Download", 0);
        addTitleBarView(NO_ID, "More", 0).setOnClickListener(v -> {
            if (showMoreClickListener != null) {
                showMoreClickListener.showMore();
            }
        });
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setTheme(Theme.Blue);
    }

    private TextView addTitleBarView(int id, String text, float weight) {
        TextView view = new TextView(getContext());
        view.setId(id);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(16, 16, 16, 16);
        int width = weight > 0 ? 0 : LayoutParams.WRAP_CONTENT;
        titleBar.addView(view, new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    public void setTheme(Theme theme) {
        titleBar.setBackgroundColor(THEME_COLORS[theme.ordinal()]);
    }

    /** Takes the source; it is prepared on the main looper, and started then when autoplay is on. */
    public void setLocalSource(LocalSource source) {
        this.source = source;
        title.setText(source.getTitle());
        setState(VodPlayer.PlayerState.Idle);
        handler.post(this::prepare);
    }

    private void prepare() {
        if (source == null || state != VodPlayer.PlayerState.Idle) {
            return;
        }
        if (TextUtils.isEmpty(source.getUrl())) {
            if (errorListener != null) {
                errorListener.onError(ERROR_NO_URL, 0, "no url");
            }
            return;
        }
        setState(VodPlayer.PlayerState.Prepared);
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
        if (autoPlay) {
            setState(VodPlayer.PlayerState.Started);
            if (autoPlayListener != null) {
                autoPlayListener.onAutoPlayStarted();
            }
        }
    }

    private void setState(VodPlayer.PlayerState state) {
        this.state = state;
        if (stateChangeListener != null) {
            stateChangeListener.onPlayerStateChange(state);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public VodPlayer.PlayerState getPlayerState() {
        return state;
    }

    public void start() {
        if (state != VodPlayer.PlayerState.Idle) {
            setState(VodPlayer.PlayerState.Started);
        }
    }

    public void pause() {
        if (state == VodPlayer.PlayerState.Started) {
            setState(VodPlayer.PlayerState.Paused);
        }
    }

    public void stop() {
        if (state == VodPlayer.PlayerState.Idle || state == VodPlayer.PlayerState.Stopped) {
            return;
        }
        setState(VodPlayer.PlayerState.Stopped);
        if (stoppedListener != null) {
            stoppedListener.onStopped();
        }
    }

    /** Full turns the screen to landscape; Small lets it turn freely again. */
    public void changeScreenMode(ScreenMode mode) {
        screenMode = mode;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(mode == ScreenMode.Full
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        if (orientationChangeListener != null) {
            orientationChangeListener.orientationChange(mode == ScreenMode.Full, mode);
        }
    }

    public void changeSpeed(SpeedValue speed) {
        this.speed = speed;
    }

    public SpeedValue getCurrentSpeed() {
        return speed;
    }

    public int getCurrentVolume() {
        return volume;
    }

    public void setCurrentVolume(int volume) {
        this.volume = volume;
    }

    public int getCurrentScreenBrigtness() {
        return brightness;
    }

    public void setCurrentScreenBrigtness(int brightness) {
        this.brightness = brightness;
    }

    /** The kit's set-up for a player that sits in a page; the stand-in has nothing to set up. */
    public void ʽ() {
    }

    /** Nothing is drawn, so there is nothing to restore. */
    public void onResume() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        source = null;
        state = VodPlayer.PlayerState.Idle;
    }

    /** Back in full screen returns to small and is kept (false); any other key is left (true). */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && screenMode == ScreenMode.Full) {
            changeScreenMode(ScreenMode.Small);
            return false;
        }
        return true;
    }

    public void setOrientationChangeListener(OnOrientationChangeListener listener) {
        orientationChangeListener = listener;
    }

    public void setOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        stateChangeListener = listener;
    }

    public void setOnShowMoreClickListener(ControlView.OnShowMoreClickListener listener) {
        showMoreClickListener = listener;
    }

    public void setOnPreparedListener(VodPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnStoppedListener(VodPlayer.OnStoppedListener listener) {
        stoppedListener = listener;
    }

    public void setOnAutoPlayListener(VodPlayer.OnAutoPlayListener listener) {
        autoPlayListener = listener;
    }

    public void setOnErrorListener(VodPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    // Nothing is played, so no completion, replay, expiry, frame, seek or buffering ever comes.

    public void setOnCompletionListener(VodPlayer.OnCompletionListener listener) {
    }

    public void setOnRePlayListener(VodPlayer.OnRePlayListener listener) {
    }

    public void setOnTimeExpiredErrorListener(VodPlayer.OnTimeExpiredErrorListener listener) {
    }

    public void setOnFirstFrameStartListener(VodPlayer.OnFirstFrameStartListener listener) {
    }

    public void setOnSeekCompleteListener(VodPlayer.OnSeekCompleteListener listener) {
    }

    public void setOnBufferingUpdateListener(VodPlayer.OnBufferingUpdateListener listener) {
    }
}
