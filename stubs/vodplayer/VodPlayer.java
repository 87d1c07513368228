/*
 * Stand-in for the Aliyun player UI kit (a renderer, not rebuilt): the player's states and listeners.
 */
package vodplayer;

public interface VodPlayer {

    enum PlayerState {
        Idle, Prepared, Started, Paused, Stopped
    }

    interface l_2 {
        void onPrepared();
    }

    interface p_2 {
        void onStopped();
    }

    /** Completion */
    interface f_2 {
        void ʻ();
    }

    /** Auto play */
    interface b {
        void ʻ();
    }

    /** Replay */
    interface m_2 {
        void ʻ();
    }

    /** Time expired */
    interface q_2 {
        void ʻ();
    }

    /** First frame */
    interface h_2 {
        void ʻ();
    }

    /** Seek complete */
    interface n_2 {
        void ʻ();
    }

    /** Buffering, in percent */
    interface c {
        void ʻ(int percent);
    }

    /** Error */
    interface g_2 {
        void ʻ(int code, int extra, String msg);
    }
}
