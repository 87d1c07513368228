/*
 * Stand-in for the Aliyun player UI kit (a renderer, not rebuilt): the player's states and listeners.
 */
package vodplayer;

public interface VodPlayer {

    enum PlayerState {
        Idle, Prepared, Started, Paused, Stopped
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnStoppedListener {
        void onStopped();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnAutoPlayListener {
        void onAutoPlayStarted();
    }

    interface OnRePlayListener {
        void onReplay();
    }

    interface OnTimeExpiredErrorListener {
        void onTimeExpiredError();
    }

    interface OnFirstFrameStartListener {
        void onFirstFrameStart();
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(int percent);
    }

    interface OnErrorListener {
        void onError(int code, int extra, String msg);
    }
}
