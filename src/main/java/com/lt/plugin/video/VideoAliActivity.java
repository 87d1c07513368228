/*
 * Hosts a video player activity that builds a local source from intent extras and hands it, with a
 * theme, to the Aliyun player view. The activity also listens to that view. Its more button opens
 * a dialog whose speed, brightness and volume controls write straight back to the player, and its
 * orientation callback closes the dialog when the player returns to small mode. Window and system
 * UI flags are recomputed from the current orientation on configuration change, resume and focus
 * change. Lifecycle callbacks stop, resume and destroy the player and toggle keep-screen-on around
 * it.
 */
package com.lt.plugin.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayerview.view.control.ControlView;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView.Theme;

import videoplugin.R;

import vodplayer.LocalSource;

import vodplayer.VodPlayer;

import helper.ActivityHelper;

import screen.ScreenMode;

import dialog.MoreDialog;

import more.MoreValue;

import more.MoreView;

import more.SpeedValue;

import toast.ToastUtil;

/**
 * 阿里云播放器视频播放Activity；
 * UI界面分离在AliyunVodPlayerView中
 */
public class VideoAliActivity extends AppCompatActivity implements ControlView.OnShowMoreClickListener, AliyunVodPlayerView.OnOrientationChangeListener, AliyunVodPlayerView.OnPlayerStateChangeListener {

    /**
     * Found in the layout in onCreate and set to null in onDestroy; the lifecycle and key handlers
     * check it for null, while showMore and its listeners use it directly.
     */
    public AliyunVodPlayerView playerView;

    // 进入页面时的屏幕常亮状态，onPause时恢复
    public boolean savedKeepScreenOn;

    /**
     * Holds the dialog most recently opened by showMore, since each call replaces it with a new
     * instance; orientationChange reads it to dismiss that dialog.
     */
    public MoreDialog moreDialog;

    /**
     * Starts as Small and changes only in orientationChange, and only when a more dialog exists
     * and the new mode is Small.
     */
    public ScreenMode screenMode = ScreenMode.Small;

    /**
     * Sets window and system UI flags from the current configuration; it does nothing while
     * playerView is null, and an orientation other than portrait or landscape changes nothing.
     */
    private void updateLayoutForOrientation() {
        if (null != playerView) {
            final int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait the fullscreen window flag is cleared and every system UI flag is
                // reset, so the status and navigation bars come back.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                ViewGroup.LayoutParams playerParams = playerView.getLayoutParams();
                playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // On devices matched by isStrangeDevice the fullscreen and immersive flags are
                // skipped, but the player is still sized to fill its parent.
                if (!isStrangeDevice()) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    int vis = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    // From API 16 the layout flags let content sit behind the bars without
                    // resizing when they show or hide; below that, only hide-navigation is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        vis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN;
                    }
                    // From API 19 sticky immersive mode is added, so bars revealed by a swipe hide
                    // again by themselves.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        vis = vis | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    }
                    playerView.setSystemUiVisibility(vis);
                }

                ViewGroup.LayoutParams playerParams = playerView.getLayoutParams();
                playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This callback runs only when the activity handles the change itself instead of being
        // recreated, so the flags for the new orientation must be applied here.
        updateLayoutForOrientation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_ali);
        ActivityHelper.init(this);

        Intent intent = getIntent();

        LocalSource.Builder builder = new LocalSource.Builder();
        // An absent extra gives null for the URL, title or cover, and it is passed to the builder
        // as it is.
        builder.setUrl(intent.getStringExtra("v_url")) ;
        builder.setTitle(intent.getStringExtra("v_title"));
        builder.setCover(intent.getStringExtra("v_cover"));
        playerView = findViewById(R.id.player);
        playerView.setOnShowMoreClickListener(this);
        playerView.setOrientationChangeListener(this);
        playerView.setOnPlayerStateChangeListener(this);
        playerView.setLocalSource(builder.build());
        // Autoplay and fullscreen both default to true when their extra is absent.
        playerView.setAutoPlay(intent.getBooleanExtra("v_autoplay", true));
        boolean isFullscreen = intent.getBooleanExtra("v_fullscreen", true);
        if (isFullscreen) {
            playerView.changeScreenMode(ScreenMode.Full);
        }

        String theme = intent.getStringExtra("v_theme");
        // A switch on a null String throws NullPointerException, so null becomes an empty string,
        // which, like any unrecognized name, falls through to Blue.
        if (theme == null) theme = "";
        switch (theme) {
            case "green":
                playerView.setTheme(Theme.Green);
                break;
            case "orange":
                playerView.setTheme(Theme.Orange);
                break;
            case "red":
                playerView.setTheme(Theme.Red);
                break;
            default:
                playerView.setTheme(Theme.Blue);
        }

        // Hides the download button in the player's title bar, found by id inside the player view.
        playerView.findViewById(R.id.alivc_title_download).setVisibility(View.GONE);
        // Read before onResume forces keep-screen-on to true, so onPause can restore the value the
        // view had from the layout.
        savedKeepScreenOn = playerView.getKeepScreenOn();
    }

    @Override
    public void onDestroy() {
        if (playerView != null) {
            // Clearing the field after release makes the null checks in the key and lifecycle
            // handlers skip the player once it is destroyed.
            playerView.onDestroy();
            playerView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no player view the key goes straight to the superclass.
        if (playerView != null && !playerView.onKeyDown(keyCode, event)) {
            return false;
        } else {
            //播放器返回false时拦截按键，否则交给父类处理
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            // Restores the keep-screen-on value saved in onCreate and stops playback; onResume
            // turns keep-screen-on back on and resumes the player.
            playerView.setKeepScreenOn(savedKeepScreenOn);
            playerView.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Flags are reapplied before the player resumes, so the window matches the current
        // orientation on return.
        updateLayoutForOrientation();
        if (playerView != null) {
            playerView.setKeepScreenOn(true);
            playerView.onResume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Android clears the hide-navigation flag on user interaction, so regaining focus is used
        // as a point to hide the bars again.
        updateLayoutForOrientation();
    }
    @Override
    public void showMore() {
        // A new dialog is built on each call and seeded from the player's current speed, volume
        // and brightness, so its controls open at the live values.
        moreDialog = new MoreDialog(this);
        MoreValue moreValue = new MoreValue();
        moreValue.setSpeed(playerView.getCurrentSpeed());
        moreValue.setVolume(playerView.getCurrentVolume());
        moreValue.setBrightness(playerView.getCurrentScreenBrigtness());
        MoreView moreView = new MoreView(this, moreValue);
        //隐藏下载、投屏、弹幕三个按钮
        moreView.findViewById(R.id.tv_download).setVisibility(View.GONE);
        moreView.findViewById(R.id.tv_cast_screen).setVisibility(View.GONE);
        moreView.findViewById(R.id.tv_barrage).setVisibility(View.GONE);

        moreDialog.setContentView(moreView);
        moreDialog.show();

        moreView.setOnDownloadButtonClickListener(new MoreView.OnDownloadButtonClickListener() {
            @Override
            public void onDownloadClick() {
                ToastUtil.showToast(VideoAliActivity.this, "功能开发中, 敬请期待...");
            }
        });

        moreView.setOnScreenCastButtonClickListener(new MoreView.OnScreenCastButtonClickListener() {
            @Override
            public void onScreenCastClick() {
                ToastUtil.showToast(VideoAliActivity.this, "功能开发中, 敬请期待...");
            }
        });


        moreView.setOnBarrageButtonClickListener(new MoreView.OnBarrageButtonClickListener() {
            @Override
            public void onBarrageClick() {
                ToastUtil.showToast(VideoAliActivity.this, "功能开发中, 敬请期待...");
            }
        });

        moreView.setOnSpeedCheckedChangedListener(new MoreView.OnSpeedCheckedChangedListener() {
            @Override
            public void onSpeedChecked(RadioGroup group, int checkedId) {
                // Each of the four radio ids maps to one speed value; any other id leaves the
                // speed unchanged.
                if (checkedId == playerui.R.id.rb_speed_normal) {
                    playerView.changeSpeed(SpeedValue.One);
                } else if (checkedId == playerui.R.id.rb_speed_onequartern) {
                    playerView.changeSpeed(SpeedValue.OneQuartern);
                } else if (checkedId == playerui.R.id.rb_speed_onehalf) {
                    playerView.changeSpeed(SpeedValue.OneHalf);
                } else if (checkedId == playerui.R.id.rb_speed_twice) {
                    playerView.changeSpeed(SpeedValue.Twice);
                }
            }
        });


        moreView.setOnLightSeekChangeListener(new MoreView.OnLightSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is passed to the player unscaled as the brightness on every change,
                // whether it came from the user or from code.
                playerView.setCurrentScreenBrigtness(progress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        moreView.setOnVoiceSeekChangeListener(new MoreView.OnVoiceSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is likewise passed unscaled as the player volume on every change.
                playerView.setCurrentVolume(progress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Returns true when Build.DEVICE equals one of a fixed list of names, ignoring case; two of
     * the names count only with a matching Build.MANUFACTURER. A true result makes
     * updateLayoutForOrientation skip the fullscreen flags.
     */
    public boolean isStrangeDevice() {
        boolean bBadDevice = false;
        String strDeviceName = Build.DEVICE;
        if ("mx5".equalsIgnoreCase(strDeviceName)
                || "Redmi Note2".equalsIgnoreCase(strDeviceName)
                || "Z00A_1".equalsIgnoreCase(strDeviceName)
                || "hwH60-L02".equalsIgnoreCase(strDeviceName)
                || "hermes".equalsIgnoreCase(strDeviceName)
                || ("V4".equalsIgnoreCase(strDeviceName) && "Meitu".equalsIgnoreCase(Build.MANUFACTURER))
                || ("m1metal".equalsIgnoreCase(strDeviceName) && "Meizu".equalsIgnoreCase(Build.MANUFACTURER))
                ) {
            bBadDevice = true;
        }
        // Logs the device name and the result on each call, which happens on every landscape
        // layout update.
        VcPlayerLog.e("lfj1115 ", " Build.Device = " + Build.DEVICE + " , isStrange = " + bBadDevice);
        return bBadDevice;
    }

    @Override
    public void orientationChange(boolean isFullScreen, ScreenMode screenMode) {
        // Only a return to small mode while a dialog exists dismisses it and records the mode;
        // other changes leave both the dialog and the field as they are.
        if (moreDialog != null && screenMode == ScreenMode.Small) {
            moreDialog.dismiss();
            this.screenMode = screenMode;
        }
    }

    @Override
    public void onPlayerStateChange(VodPlayer.PlayerState playerState) {
    }

}
