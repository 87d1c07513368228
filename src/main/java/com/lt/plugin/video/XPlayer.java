/*
 * Wraps the base video player view as a plugin view that reports player events to a JavaScript
 * callback as JSON and takes commands from broadcasts addressed to its view id. init wires each
 * player listener to postEvent, which sends a JSON object with the view id, an event code and
 * optional data, but only once a callback has been set. Fullscreen works in two ways. When
 * originalFullScreen is set, changeScreenMode moves the view into a FullScreenDialog and back;
 * otherwise it defers to the base class, and a rotation to landscape or portrait opens or closes
 * the dialog. The dialog detaches the player from its parent on create, reattaches it with its
 * saved layout params on dismiss, then calls onResult to clear fullScreenDialog.
 */
package com.lt.plugin.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayerview.view.control.ControlView;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.lt.plugin.ActivityBase;

import more.MoreValue;
import more.MoreView;
import more.SpeedValue;

import screen.ScreenMode;

import org.json.JSONException;
import org.json.JSONObject;

import core.CallbackUtils;
import core.JsCallback;

import plugin.BroadcastUtils;
import plugin.PluginView;
import plugin.ResultListener;

import toast.ToastUtil;

import dialog.MoreDialog;

import videoplugin.R;

import vodplayer.LocalSource;
import vodplayer.VodPlayer;

/**
 * 视频播放器
 */
public class XPlayer extends AliyunVodPlayerView implements PluginView, ResultListener<DialogFragment> {

    /**
     * Broadcast action registered in init; the receiver also requires the v_player_id extra to
     * equal this view's getId().
     */
    public static final String ACTION_XPLAYER = "v_action_xplayer";

    /**
     * Event codes sent as the "e" field of every callback JSON; renumbering them changes what the
     * receiving script gets.
     */
    public static final int EVENT_PLAY = 1;
    public static final int EVENT_PAUSE = 2;
    public static final int EVENT_STOP = 3;
    public static final int EVENT_ENTER_FULLSCREEN = 4;
    public static final int EVENT_EXIT_FULLSCREEN = 5;
    public static final int EVENT_PREPARED = 10;
    public static final int EVENT_COMPLETION = 11;
    public static final int EVENT_AUTO_PLAY = 12;
    public static final int EVENT_REPLAY = 13;
    public static final int EVENT_TIME_EXPIRED = 14;
    public static final int EVENT_FIRST_FRAME = 15;
    public static final int EVENT_SEEK_COMPLETE = 16;
    public static final int EVENT_BUFFERING = 17;
    public static final int EVENT_ERROR = 99;

    /**
     * Replaced by a new dialog each time the more menu opens; the orientation listener dismisses
     * it when the mode becomes Small.
     */
    public MoreDialog moreDialog;
    /**
     * Written only by the orientation listener, and only when it switches to Small while a more
     * dialog exists.
     */
    public ScreenMode screenMode;

    /**
     * Non-null while the fullscreen dialog is showing; changeScreenMode and toggleFullScreenDialog
     * use this null check to decide between opening and closing, and onResult resets it.
     */
    public FullScreenDialog fullScreenDialog = null;

    /**
     * While null, postEvent returns early, so player events are dropped, not queued.
     */
    public JsCallback callback = null;
    /**
     * Keep-screen-on value captured before init forces it on; onDestroy writes it back.
     */
    public boolean savedKeepScreenOn = false;

    /**
     * When true, changeScreenMode(mode) toggles the fullscreen dialog instead of switching the base
     * view's mode.
     */
    public boolean originalFullScreen = false;

    public XPlayer(Context context) {
        super(context);
        init();
    }

    public XPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Every constructor calls this, so each instance captures and forces keep-screen-on, installs
     * listeners that map each player callback to an event code, hides the title back button and
     * registers the action receiver. Buffering and error events carry a payload (the percent and
     * the message); all other events send none. Because the receiver is registered here, each
     * instance relies on onDestroy to unregister it.
     */
    private void init() {
        savedKeepScreenOn = getKeepScreenOn();
        setKeepScreenOn(true);
        ʽ();
        setOrientationChangeListener(new AliyunVodPlayerView.OnOrientationChangeListener() {
            @Override
            public void orientationChange(boolean isFullScreen, ScreenMode screenMode) {
                // Only a switch to Small closes the menu, and the screenMode field is updated only
                // in that case.
                if (moreDialog != null && screenMode == ScreenMode.Small) {
                    moreDialog.dismiss();
                    XPlayer.this.screenMode = screenMode;
                }
            }
        });
        setOnPreparedListener(new VodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                sendEvent(EVENT_PREPARED);
            }
        });
        setOnStoppedListener(new VodPlayer.OnStoppedListener() {
            @Override
            public void onStopped() {
                sendEvent(EVENT_STOP);
            }
        });
        setOnCompletionListener(new VodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                sendEvent(EVENT_COMPLETION);
            }
        });
        setOnAutoPlayListener(new VodPlayer.OnAutoPlayListener() {
            @Override
            public void onAutoPlayStarted() {
                sendEvent(EVENT_AUTO_PLAY);
            }
        });
        setOnRePlayListener(new VodPlayer.OnRePlayListener() {
            @Override
            public void onReplay() {
                sendEvent(EVENT_REPLAY);
            }
        });
        setOnTimeExpiredErrorListener(new VodPlayer.OnTimeExpiredErrorListener() {
            @Override
            public void onTimeExpiredError() {
                sendEvent(EVENT_TIME_EXPIRED);
            }
        });
        setOnFirstFrameStartListener(new VodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                sendEvent(EVENT_FIRST_FRAME);
            }
        });
        setOnSeekCompleteListener(new VodPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                sendEvent(EVENT_SEEK_COMPLETE);
            }
        });
        setOnBufferingUpdateListener(new VodPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                postEvent(EVENT_BUFFERING, percent);
            }
        });
        setOnErrorListener(new VodPlayer.OnErrorListener() {
            @Override
            public void onError(int code, int extra, String msg) {
                postEvent(EVENT_ERROR, msg);
            }
        });
        setOnShowMoreClickListener(new ControlView.OnShowMoreClickListener() {
            @Override
            public void showMore() {
                // A new MoreDialog is built on each tap and seeded with the current speed, volume
                // and brightness, so its controls open at the live values.
                final Context context = getContext();
                moreDialog = new MoreDialog(context);
                MoreValue moreValue = new MoreValue();
                moreValue.setSpeed(getCurrentSpeed());
                moreValue.setVolume(getCurrentVolume());
                moreValue.setBrightness(getCurrentScreenBrigtness());
                MoreView moreView = new MoreView(context, moreValue);
                // Download, screen-cast and barrage entries are hidden from the menu.
                moreView.findViewById(R.id.tv_download).setVisibility(View.GONE);                  //下载
                moreView.findViewById(R.id.tv_cast_screen).setVisibility(View.GONE);               //投屏
                moreView.findViewById(R.id.tv_barrage).setVisibility(View.GONE);                   //弹幕
                moreDialog.setContentView(moreView);
                moreDialog.show();

                moreView.setOnDownloadButtonClickListener(new MoreView.OnDownloadButtonClickListener() {
                    @Override
                    public void onDownloadClick() {
                        ToastUtil.showToast(context, "功能开发中, 敬请期待...");
                    }
                });
                moreView.setOnScreenCastButtonClickListener(new MoreView.OnScreenCastButtonClickListener() {
                    @Override
                    public void onScreenCastClick() {
                        ToastUtil.showToast(context, "功能开发中, 敬请期待...");
                    }
                });
                moreView.setOnBarrageButtonClickListener(new MoreView.OnBarrageButtonClickListener() {
                    @Override
                    public void onBarrageClick() {
                        ToastUtil.showToast(context, "功能开发中, 敬请期待...");
                    }
                });
                moreView.setOnSpeedCheckedChangedListener(new MoreView.OnSpeedCheckedChangedListener() {
                    @Override
                    public void onSpeedChecked(RadioGroup group, int checkedId) {
                        // Each radio id maps to one SpeedValue; any other id leaves the speed
                        // unchanged.
                        if (checkedId == playerui.R.id.rb_speed_normal) {
                            XPlayer.this.changeSpeed(SpeedValue.One);
                        } else if (checkedId == playerui.R.id.rb_speed_onequartern) {
                            XPlayer.this.changeSpeed(SpeedValue.OneQuartern);
                        } else if (checkedId == playerui.R.id.rb_speed_onehalf) {
                            XPlayer.this.changeSpeed(SpeedValue.OneHalf);
                        } else if (checkedId == playerui.R.id.rb_speed_twice) {
                            XPlayer.this.changeSpeed(SpeedValue.Twice);
                        }
                    }
                });
                moreView.setOnLightSeekChangeListener(new MoreView.OnLightSeekChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress is passed straight through as brightness, and fromUser is not
                        // checked, so programmatic changes apply too.
                        setCurrentScreenBrigtness(progress);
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
                        // Same pass-through for volume: the seek bar progress becomes the player
                        // volume as is.
                        setCurrentVolume(progress);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }
        });
        //关闭按钮
        findViewById(R.id.alivc_title_back).setVisibility(View.GONE);
        //注册广播
        BroadcastUtils.register(getContext(), actionReceiver, ACTION_XPLAYER);
    }

    /**
     * Sends an event without a "d" field.
     */
    private void sendEvent(int event) {
        postEvent(event, null);
    }

    /**
     * Example: with a callback set, a view with id 5 that gets 40% buffering builds p=5, e=17,
     * d=40. If a put throws, the exception is printed and the partly filled object is still sent.
     */
    private void postEvent(int event, Object data) {
        if (callback == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("p", getId());
            jsonObject.put("e", event);
            if (data != null) {
                jsonObject.put("d", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallbackUtils.callback(0, jsonObject.toString(), callback, true);
    }

    /**
     * Builds a local source from the v_url, v_title and v_cover extras; v_autoplay defaults to
     * true when the extra is absent. The source is set before the auto-play flag.
     */
    private void playFromIntent(Intent intent) {
        LocalSource.Builder builder = new LocalSource.Builder();
        builder.setUrl(intent.getStringExtra("v_url"));
        builder.setTitle(intent.getStringExtra("v_title"));
        builder.setCover(intent.getStringExtra("v_cover"));
        setLocalSource(builder.build());
        setAutoPlay(intent.getBooleanExtra("v_autoplay", true));
    }

    /**
     * Until this is called, no events leave the view.
     */
    public void setCallback(JsCallback callback) {
        this.callback = callback;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void ʼ() {

    }

    /**
     * Restores the keep-screen-on value saved in init and unregisters the action receiver
     * registered there.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        setKeepScreenOn(savedKeepScreenOn);
        getContext().unregisterReceiver(actionReceiver);
    }

    /**
     * Filters first by action, then by player id; a missing v_player_id reads as 0. Command codes
     * are 1 to play from extras, 5 to start, 6 to pause, 7 to stop and 8 for fullscreen; any other
     * code is ignored.
     */
    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_XPLAYER.equals(intent.getAction())) {
                //播放器ID不对直接返回
                if (intent.getIntExtra("v_player_id", 0) != getId()) {
                    return;
                }
                switch (intent.getIntExtra("v_action", 0)) {
                    case 1: {
                        //播放 {v_url,v_title,v_cover,v_autoplay}
                        playFromIntent(intent);
                        break;
                    }
                    case 6: {
                        //暂停
                        XPlayer.this.pause();
                        break;
                    }
                    case 7: {
                        //停止
                        XPlayer.this.stop();
                        break;
                    }
                    // With originalFullScreen set this call toggles, so a second action 8 closes
                    // the dialog again.
                    case 8: {
                        //全屏
                        XPlayer.this.changeScreenMode(ScreenMode.Full);
                        break;
                    }
                    // In the Idle state it only enables auto play and does not call start, so
                    // EVENT_PLAY is not sent on that path.
                    case 5: {
                        //开始播放
                        if (getPlayerState() == VodPlayer.PlayerState.Idle)
                            setAutoPlay(true);
                        else XPlayer.this.start();
                        break;
                    }
                }
            }
        }
    };

    /**
     * When originalFullScreen is set, mode is ignored and each call flips between opening and
     * closing based on fullScreenDialog. The context cast needs the view to be created with an
     * ActivityBase; any other context throws ClassCastException.
     */
    @Override
    public void changeScreenMode(ScreenMode mode) {
        if (originalFullScreen) {
            FullScreenDialog dialog = fullScreenDialog;
            if (dialog == null) {
                ActivityBase context = (ActivityBase) getContext();
                fullScreenDialog = new FullScreenDialog();
                fullScreenDialog.showFullScreen(context.getSupportFragmentManager(), this, this);
                sendEvent(EVENT_ENTER_FULLSCREEN);
            } else {
                // Dismissing runs the dialog's onDismiss, which reattaches the player and calls
                // onResult before the field is cleared here.
                dialog.dismiss();
                fullScreenDialog = null;
                sendEvent(EVENT_EXIT_FULLSCREEN);
            }
        } else {
            super.changeScreenMode(mode);
        }
    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * Called from the dialog's onDismiss after the player has been put back in its parent. Outside
     * originalFullScreen mode it returns the base view to Small, which covers dismissals started
     * by rotation or the back key; clearing the field lets the next toggle open a new dialog.
     */
    @Override
    public void onResult(DialogFragment dialog) {
        if (!originalFullScreen) {
            changeScreenMode(ScreenMode.Small);
        }
        fullScreenDialog = null;
    }

    /**
     * The event is sent after the base pause, so every caller, including the broadcast receiver,
     * reports it.
     */
    @Override
    public void pause() {
        super.pause();
        sendEvent(EVENT_PAUSE);
    }

    /**
     * Reports EVENT_PLAY after the base start, whether the call comes from the receiver or from
     * the view's own controls.
     */
    @Override
    public void start() {
        super.start();
        sendEvent(EVENT_PLAY);

    }

    /**
     * Each configuration change runs the toggle, which reads the current orientation from
     * resources, not from newConfig.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        toggleFullScreenDialog();
    }

    /**
     * Portrait closes an open dialog and landscape opens one if none exists; any other orientation
     * value does nothing. The null check keeps repeated landscape changes from stacking dialogs.
     */
    private void toggleFullScreenDialog() {
        int orientation = getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            FullScreenDialog dialog = fullScreenDialog;
            if (dialog != null) {
                dialog.dismiss();
                fullScreenDialog = null;
                sendEvent(EVENT_EXIT_FULLSCREEN);
            }
        } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            if (fullScreenDialog == null) {
                ActivityBase context = (ActivityBase) getContext();
                fullScreenDialog = new FullScreenDialog();
                fullScreenDialog.showFullScreen(context.getSupportFragmentManager(), this, this);
                sendEvent(EVENT_ENTER_FULLSCREEN);
            }
        }
    }

    public void setOriginalFullScreen(boolean fullScreen) {
        originalFullScreen = fullScreen;
    }

    /**
     * DialogFragment that hosts the player in a black, full-screen FrameLayout. It must be shown
     * through showFullScreen so that player and dismissListener are set before onCreateView runs.
     */
    public static class FullScreenDialog extends DialogFragment implements DialogInterface.OnKeyListener {
        public XPlayer player;
        public ViewGroup.LayoutParams originalLayoutParams;
        public ViewGroup originalParent;
        public ViewGroup container;

        public ResultListener<DialogFragment> dismissListener;

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Every key is consumed, since true is returned in all cases. Back acts only when the
            // player's onKeyDown returns true: in originalFullScreen mode it dismisses the dialog,
            // otherwise it switches the player to Small.
            boolean playerHandle = player.onKeyDown(keyCode, event);
            if (playerHandle) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (player.originalFullScreen) {
                        dismiss();
                    } else {
                        player.changeScreenMode(ScreenMode.Small);
                    }
                }
            }
            return true;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            if (getDialog() != null) {
                getDialog().setOnKeyListener(this);
            }
            if (container != null) {
                container.setBackgroundColor(Color.BLACK);
            }
            // Parent and params are saved before removal because a view can have only one parent;
            // onDismiss uses both to restore the player.
            originalLayoutParams = player.getLayoutParams();
            originalParent = (ViewGroup) player.getParent();
            originalParent.removeView(player);

            FrameLayout frameLayout = new FrameLayout(inflater.getContext());
            frameLayout.setBackgroundColor(Color.BLACK);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frameLayout.addView(player, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.container = frameLayout;
            return frameLayout;

        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fullscreen theme with no title bar is set in onCreate, before the dialog is
            // built.
            setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The player is removed from the dialog's layout first; adding it to the original
            // parent while it still has a parent would throw IllegalStateException. The listener
            // is told only after the player is back.
            container.removeView(player);
            originalParent.addView(player, originalLayoutParams);
            if (dismissListener != null) {
                dismissListener.onResult(this);
            }
            super.onDismiss(dialog);
        }

        /**
         * Stores the player and listener, then shows the dialog under the tag v_fullscreen.
         */
        public void showFullScreen(FragmentManager fragmentManager, XPlayer player, ResultListener<DialogFragment> dismissListener) {
            this.player = player;
            this.dismissListener = dismissListener;
            super.show(fragmentManager, "v_fullscreen");
        }


    }

    /**
     * Returns true when Build.DEVICE matches one of a fixed set of names, ignoring case; two of
     * the names count only when Build.MANUFACTURER also matches. The result is logged on every
     * call.
     */
    public boolean isStrangeDevice() {
        boolean isStrangeDevice = false;
        if ("mx5".equalsIgnoreCase(Build.DEVICE) ||
                "Redmi Note2".equalsIgnoreCase(Build.DEVICE) ||
                "Z00A_1".equalsIgnoreCase(Build.DEVICE) ||
                "hwH60-L02".equalsIgnoreCase(Build.DEVICE) ||
                ("hermes".equalsIgnoreCase(Build.DEVICE)) ||
                ("V4".equalsIgnoreCase(Build.DEVICE) && "Meitu".equalsIgnoreCase(Build.MANUFACTURER)) ||
                ("m1metal".equalsIgnoreCase(Build.DEVICE) && "Meizu".equalsIgnoreCase(Build.MANUFACTURER))) {
            isStrangeDevice = true;
        }
        VcPlayerLog.e("lfj1115 ", " Build.Device = " + Build.DEVICE + " , isStrange = " + isStrangeDevice);
        return isStrangeDevice;
    }
}
